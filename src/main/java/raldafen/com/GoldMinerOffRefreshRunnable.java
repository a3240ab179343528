package raldafen.com;

final class GoldMinerOffRefreshRunnable implements Runnable {
GoldMinerOffRefreshRunnable(GoldMinerOff_Activity goldMinerOff_Activity) {
	activity = goldMinerOff_Activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showPauseDialog();
}
}
