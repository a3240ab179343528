/*
 * Runnable that, when run, shows the event's end dialog with the experience value captured at
 * construction.
 */
package raldafen.com;

final class GoldminerEventEndRunnable implements Runnable {
    private final int exp;
    final GoldminerEventActivity activity;

    GoldminerEventEndRunnable(GoldminerEventActivity activity, int exp) {
        this.activity = activity;
        this.exp = exp;
    }

    @Override
    public final void run() {
        activity.showEndEventDialog(exp);
    }
}
