package raldafen.com.listener;

import raldafen.com.game.GameSprite;

/**
 * Callbacks for the local hook's pulls, catches, steals, item uses, finished pulls, misses and returns.
 */
public interface GameEventListener {
	void onPullHook(int frame);

	void onHookReturned();

	void onUseItem(int itemId);

	void onCatchItem(int itemId);

	void onStealItem(int itemId);

	void onPullItemDone(GameSprite sprite);

	void onHookMissed();

}
