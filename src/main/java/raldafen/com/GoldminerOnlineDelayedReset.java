package raldafen.com;

final class GoldminerOnlineDelayedReset implements Runnable {
	final private int amount,gold;
	final GoldminerPlayOnline activity;

    /**
     * Same as the delayed update, but showEndGameDialog gets flags true, false.
     */
    GoldminerOnlineDelayedReset(GoldminerPlayOnline online, int amount1, int gold1) {
        activity = online;
        amount = amount1;
        gold = gold1;}

	@Override
	public final void run() {
		activity.showEndGameDialog(true, false, amount, gold);		
	}
}
