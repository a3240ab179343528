package raldafen.com;

final class GoldminerOnlineDrawRunnable implements Runnable {    
	final private int money, exp;
	final GoldminerPlayOnline activity;

    /**
     * money and exp are captured now, so the delayed run calls showEndGameDialog with flags false, true.
     */
    GoldminerOnlineDrawRunnable(GoldminerPlayOnline online, int money, int exp) {
        activity = online;
        this.money = money;
        this.exp = exp;
    }

	@Override
	public final void run() {
		activity.showEndGameDialog(false, true, money, exp);		
	}
	
	
}
