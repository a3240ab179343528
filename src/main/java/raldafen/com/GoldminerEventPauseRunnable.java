/*
 * Runnable that binds the event activity at construction, so showing its pause dialog can be
 * handed off as a task.
 */
package raldafen.com;

final class GoldminerEventPauseRunnable implements Runnable {
    final GoldminerEventActivity activity;

    GoldminerEventPauseRunnable(GoldminerEventActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the activity's pause dialog.
     */
    @Override
    public final void run() {
        activity.showPauseDialog();
    }
}
