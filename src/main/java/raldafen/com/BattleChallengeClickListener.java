/*
 * Sends a battle challenge to the opponent picked on the battle screen, playing a click and
 * showing a progress dialog while the request runs.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class BattleChallengeClickListener implements View.OnClickListener {
BattleChallengeClickListener(BattleActivity battleActivity) {
	activity = battleActivity;
}

final BattleActivity	activity;

@Override
public final void onClick(View v) {
	SoundEffects.getInstance();
	SoundEffects.playClick();
	activity.showProgressDialog();
	// The request carries the player's id, the chosen opponent's user id and the room the player
	// is in.
	ServerConnection.getInstance().requestBattle(
			GameContext.getInstance().getProgress().getId(), activity.selectedOpponent.getUserId(),
			activity.currentRoomId);
}
}
