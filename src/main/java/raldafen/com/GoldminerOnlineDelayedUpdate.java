package raldafen.com;

final class GoldminerOnlineDelayedUpdate implements Runnable {    
	final private int amount,gold;
	final GoldminerPlayOnline activity;

    /**
     * amount and gold are captured now, so the delayed run calls showEndGameDialog with flags false, true.
     */
    GoldminerOnlineDelayedUpdate(GoldminerPlayOnline online, int amount1, int gold1) {
        activity = online;
        amount = amount1;
        gold = gold1;
    }

	@Override
	public final void run() {
		activity.showEndGameDialog(false, true, amount, gold);		
	}
	
	
}
