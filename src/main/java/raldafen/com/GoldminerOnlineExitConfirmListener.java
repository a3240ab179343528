/*
 * Dialog button listener that ends an online battle: it notifies the server, closes the dialog,
 * opens BattleActivity and finishes the game activity.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class GoldminerOnlineExitConfirmListener implements android.content.DialogInterface.OnClickListener {
    final GoldminerPlayOnline activity;

    GoldminerOnlineExitConfirmListener(GoldminerPlayOnline gold) {
        activity = gold;
    }

    /**
     * Reports exitBattle with the battle's master, slave and room before leaving, then opens
     * BattleActivity and finishes this screen.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        // GameContext.session must already hold this battle, since its ids are read here with no
        // null check, together with the player's progress id.
        ServerConnection.getInstance().exitBattle(GameContext.getInstance().getProgress().getId(), GameContext.session.getMasterId(), GameContext.session.getSlaveId(), GameContext.session.getRoomId());
        dialoginterface.cancel();
        Intent intent = new Intent(activity.getApplicationContext(), BattleActivity.class);
        activity.startActivity(intent);
        // Finishing after startActivity removes the game screen, so back from BattleActivity does
        // not return to the ended match.
        activity.finish();
    }

}
