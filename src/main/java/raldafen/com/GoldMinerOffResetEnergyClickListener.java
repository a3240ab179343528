/*
 * Shows a progress dialog, then asks the server to reset energy for the player whose progress id
 * is current; the click does nothing else.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class GoldMinerOffResetEnergyClickListener implements View.OnClickListener {
GoldMinerOffResetEnergyClickListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	activity.showProgressDialog();
	ServerConnection.getInstance().resetEnergy(
			GameContext.getInstance().getProgress().getId());
}
}
