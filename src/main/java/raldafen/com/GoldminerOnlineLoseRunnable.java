package raldafen.com;

/**
 * Posted to show the lost-battle dialog with the money and experience captured at creation.
 */
final class GoldminerOnlineLoseRunnable implements Runnable {
    final GoldminerPlayOnline game;

    private final int money, exp;

    GoldminerOnlineLoseRunnable(GoldminerPlayOnline game, int money, int exp) {
        this.game = game;
        this.money = money;
        this.exp = exp;
    }

    @Override
    public final void run() {
        game.showEndGameDialog(false, false, money, exp);
    }
}
