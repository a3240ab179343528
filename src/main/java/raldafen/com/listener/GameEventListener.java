package raldafen.com.listener;

import raldafen.com.game.GameSprite;

/**
 * Callbacks for level, damage, timeout, score, sprite touch and pause events.
 */
public interface GameEventListener {
	void onLevelChanged(int level);

	void onReelStopped();

	void onDamage(int damage);

	void onTimeout(int timeLimit);

	void onScoreChanged(int score);

	void onSpriteTouched(GameSprite sprite);

	void onPause2();

}
