/*
 * Click handler that shows the activity's progress dialog and then asks the server to reset energy
 * for the current player, identified by the progress id held in the shared game context.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class GoldminerEventResetEnergyClickListener
    implements android.view.View.OnClickListener {
    final GoldminerEventActivity activity;

    GoldminerEventResetEnergyClickListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    @Override
    public final void onClick(View view) {
        activity.showProgressDialog();
        ServerConnection.getInstance().resetEnergy(GameContext.getInstance().getProgress().getId());
    }
}
