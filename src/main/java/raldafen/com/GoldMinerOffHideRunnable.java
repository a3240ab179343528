package raldafen.com;

final class GoldMinerOffHideRunnable implements Runnable {
private final int	column;
private final int	row;

GoldMinerOffHideRunnable(GoldMinerOff_Activity goldMinerOff_Activity, int i, int j) {
	activity = goldMinerOff_Activity;
	row = i;
	column = j;
}

final GoldMinerOff_Activity	activity;

@Override
public final void run() {
	// Calls showEndGameDialog with false for the stored row and column; the show runnable passes true.
	activity.showEndGameDialog(row, column, false);
}
}
