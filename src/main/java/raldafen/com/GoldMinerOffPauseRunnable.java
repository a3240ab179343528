/*
 * Runnable that, when run, shows the pause dialog of the activity it holds.
 */
package raldafen.com;

final class GoldMinerOffPauseRunnable implements Runnable {
GoldMinerOffPauseRunnable(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showPauseDialog();
}
}
