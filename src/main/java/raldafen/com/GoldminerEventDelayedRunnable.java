package raldafen.com;

final class GoldminerEventDelayedRunnable implements Runnable {
    private final int exp;
    final GoldminerEventActivity activity;

    GoldminerEventDelayedRunnable(GoldminerEventActivity goldminerEventActivity1, int exp) {
        activity = goldminerEventActivity1;
        this.exp = exp;
    }

    @Override
    public final void run() {
        activity.showEndEventDialog(exp);
    }
}
