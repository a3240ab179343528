package raldafen.com;

/**
 * Posted to apply one deferred cell update for the row and column captured at creation.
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
        GoldminerPlayOnline.updateCell(game, false, false, row, column);
    }
}
