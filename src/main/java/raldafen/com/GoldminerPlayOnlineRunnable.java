package raldafen.com;

/**
 * Posted to show the lost-battle dialog with the money (row) and experience (column) captured at creation.
 */
final class GoldminerPlayOnlineRunnable implements Runnable {
    final GoldminerPlayOnline game;

    private final int row, column;

    GoldminerPlayOnlineRunnable(GoldminerPlayOnline game, int row, int column) {
        this.game = game;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void run() {
        game.showEndGameDialog(false, false, row, column);
    }
}
