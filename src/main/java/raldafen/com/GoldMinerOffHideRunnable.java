package raldafen.com;

final class GoldMinerOffHideRunnable implements Runnable {
private final int	score;
private final int	exp;

GoldMinerOffHideRunnable(GoldMinerOff_Activity goldMinerOff_Activity, int exp, int score) {
	activity = goldMinerOff_Activity;
	this.exp = exp;
	this.score = score;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showEndGameDialog(exp, score, false);
}
}
