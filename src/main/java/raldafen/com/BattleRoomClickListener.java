/*
 * Handles a tap on a battle room row by checking that the player can afford the room's bid,
 * highlighting the row, and asking the server for a page of that room's players. Tapping the same
 * room again moves on by ten players and wraps back to the start. Tapping a different room starts
 * again at the first page.
 */
package raldafen.com;

import android.view.View;
import android.widget.AdapterView;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.model.Dimension;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.ToastHelper;

final class BattleRoomClickListener implements AdapterView.OnItemClickListener {
BattleRoomClickListener(BattleActivity battleActivity) {
	activity = battleActivity;
}

final BattleActivity	activity;

@Override
public final void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	if (activity.roomAdapter.getItem(position) != null) {
		Dimension room = (Dimension) activity.roomAdapter.getItem(position);
		// The bid is stored before the money check, so it changes even when joining is refused.
		activity.bidAmount = room.getBid();
		if (room.getBid() > GameContext
				.getInstance().getProgress().getMoney()) {
			ToastHelper.getInstance().showToast(
					activity.context,
					3000L,
					activity
							.getString(R.string.not_enough_gold_join_room));
			return;
		}

		// selectedRoomView tracks the last selected row so only one room stays highlighted.
		if (activity.selectedRoomView == null) {
			activity.selectedRoomView = view;
		} else {
			activity.selectedRoomView.setSelected(false);
		}
		view.setSelected(true);
		activity.selectedRoomView = view;

		activity.showProgressDialog();
		// page through the room's players ten at a time, wrapping at the end
		if ((activity.playerPage + 1) * 10 >= activity.playerCount) {
			// With 25 players, page 2 wraps because (2 + 1) * 10 = 30 is at least 25, so the page
			// becomes 0. Page 1 gives 20, which is below 25, so the page becomes 2.
			activity.playerPage = 0;
		} else {
			activity.playerPage++;
		}
		// A change of room overrides the paging above and always resets to page zero.
		if (activity.currentRoomId != position) {
			activity.playerPage = 0;
		}
		// Offset sent is playerPage times ten, e.g. counter 2 gives 20.
		ServerConnection.getInstance().joinRoom(
				position, GameContext
						.getInstance().getProgress()
						.getId(), activity.playerPage * 10);

		// This is stored after the request so the next tap can compare the room against it.
		activity.currentRoomId = position;
		
		SoundEffects.getInstance();
		SoundEffects.playClick();

	}
}
}
