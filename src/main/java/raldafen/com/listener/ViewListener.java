package raldafen.com.listener;

/**
 * Scroll notifications with a row count and delta, plus a reset signal.
 */
public interface ViewListener {
	public void onScroll(int rowCount, int delta);

	public void onReset();

}
