package raldafen.com;

final class GoldminerEventRunnable implements Runnable {
    final GoldminerEventActivity activity;

    GoldminerEventRunnable(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    /**
     * Shows the activity's pause dialog.
     */
    @Override
    public final void run() {
        activity.showPauseDialog();
    }
}
