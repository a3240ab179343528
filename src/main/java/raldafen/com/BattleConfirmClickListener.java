/*
 * Accepts an incoming battle request by showing a progress dialog, then asking the server to
 * confirm a battle with the requesting user in the current room.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class BattleConfirmClickListener implements View.OnClickListener {
BattleConfirmClickListener(BattleActivity battleActivity) {
	activity = battleActivity;
}

final BattleActivity	activity;

@Override
public final void onClick(View v) {
	activity.showProgressDialog();

	ServerConnection.getInstance().confirmBattleRequest(
			GameContext.getInstance().getProgress().getId(),
			activity.incomingRequest.getUserId(), activity.currentRoomId);
}
}
