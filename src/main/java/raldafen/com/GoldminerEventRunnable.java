package raldafen.com;

final class GoldminerEventRunnable implements Runnable {
    final GoldminerEventActivity activity;

    GoldminerEventRunnable(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    /**
     * When run, unregisters the activity's state receiver and does nothing else.
     */
    @Override
    public final void run() {
        activity.unregisterStateReceiver();
    }
}
