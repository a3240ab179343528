package raldafen.com.listener;

/**
 * Tells the battle lobby which opponent in the list was chosen, by position.
 */
public interface ProgressListener {
    public void onOpponentSelected(int position);
}
