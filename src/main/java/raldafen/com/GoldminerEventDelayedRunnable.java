package raldafen.com;

final class GoldminerEventDelayedRunnable implements Runnable {
    private final int todo;
    final GoldminerEventActivity activity;

    GoldminerEventDelayedRunnable(GoldminerEventActivity goldminerEventActivity1, int state) {
        activity = goldminerEventActivity1;
        todo = state;
    }

    @Override
    public final void run() {
        activity.showEndEventDialog(todo);
    }
}
