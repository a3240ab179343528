package raldafen.com;

final class GoldminerOnlineWinRunnable implements Runnable {
	final private int money, exp;
	final GoldminerPlayOnline activity;

    /**
     * Same as the draw runnable, but showEndGameDialog gets flags true, false.
     */
    GoldminerOnlineWinRunnable(GoldminerPlayOnline online, int money, int exp) {
        activity = online;
        this.money = money;
        this.exp = exp;}

	@Override
	public final void run() {
		activity.showEndGameDialog(true, false, money, exp);		
	}
}
