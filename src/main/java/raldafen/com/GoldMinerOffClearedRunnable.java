/*
 * Runnable that, when run, shows the end-game dialog with the experience and score it captured,
 * marked as a cleared round.
 */
package raldafen.com;

final class GoldMinerOffClearedRunnable implements Runnable {
private final int	score;
private final int	exp;

GoldMinerOffClearedRunnable(GoldMinerOff_Activity activity, int exp, int score) {
	this.activity = activity;
	this.exp = exp;
	this.score = score;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showEndGameDialog(exp, score, true);
}
}
