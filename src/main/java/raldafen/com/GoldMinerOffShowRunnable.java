package raldafen.com;

final class GoldMinerOffShowRunnable implements Runnable {
private final int	score;
private final int	exp;

GoldMinerOffShowRunnable(GoldMinerOff_Activity goldMinerOff_Activity, int exp, int score) {
	activity = goldMinerOff_Activity;
	this.exp = exp;
	this.score = score;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	activity.showEndGameDialog(exp, score, true);
}
}
