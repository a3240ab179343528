package raldafen.com;

final class GoldminerOnlineDelayedReset implements Runnable {
	final private int money, exp;
	final GoldminerPlayOnline activity;

    /**
     * Same as the delayed update, but showEndGameDialog gets flags true, false.
     */
    GoldminerOnlineDelayedReset(GoldminerPlayOnline online, int money, int exp) {
        activity = online;
        this.money = money;
        this.exp = exp;}

	@Override
	public final void run() {
		activity.showEndGameDialog(true, false, money, exp);		
	}
}
