package raldafen.com.listener;

/**
 * Game layer notifications: a game ended, with its exp and score, and the pause button was pressed.
 */
public interface ViewListener {
	public void onGameEnded(int exp, int score);

	public void onPauseRequested();

}
