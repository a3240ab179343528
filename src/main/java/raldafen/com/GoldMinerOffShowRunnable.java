package raldafen.com;

final class GoldMinerOffShowRunnable implements Runnable {
private final int	column;
private final int	row;

GoldMinerOffShowRunnable(GoldMinerOff_Activity goldMinerOff_Activity, int i, int j) {
	activity = goldMinerOff_Activity;
	row = i;
	column = j;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	// Calls showEndGameDialog with true for the stored row and column; the hide runnable passes false.
	activity.showEndGameDialog(row, column, true);
}
}
