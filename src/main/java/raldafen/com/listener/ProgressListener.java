package raldafen.com.listener;

/**
 * Passes an integer progress value to the implementer.
 */
public interface ProgressListener {
    public void onProgress(int progress);
}
