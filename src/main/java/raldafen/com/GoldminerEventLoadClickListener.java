/*
 * Click handler that shows the activity's progress dialog and then asks the server for the event
 * map of the current player, identified by the progress id from the shared game context.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class GoldminerEventLoadClickListener
    implements android.view.View.OnClickListener {
    final GoldminerEventActivity activity;

    GoldminerEventLoadClickListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    @Override
    public final void onClick(View view) {
        activity.showProgressDialog();
        ServerConnection.getInstance().requestEventMap(GameContext.getInstance().getProgress().getId());
    }
}
