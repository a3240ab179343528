/*
 * Runnable that, when run, shows the end-game dialog with the experience and score it captured,
 * marked as a failed round.
 */
package raldafen.com;

final class GoldMinerOffFailedRunnable implements Runnable {
private final int	score;
private final int	exp;

GoldMinerOffFailedRunnable(GoldMinerOff_Activity activity, int exp, int score) {
	this.activity = activity;
	this.exp = exp;
	this.score = score;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showEndGameDialog(exp, score, false);
}
}
