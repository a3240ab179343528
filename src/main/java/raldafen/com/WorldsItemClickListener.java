/*
 * Opens the missions list for a tapped world. For an unlocked world it stores the world's
 * background in the shared user info, starts the missions screen with the world id, and finishes
 * the world list.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import raldafen.com.core.GameContext;
import raldafen.com.model.Account;

final class WorldsItemClickListener implements AdapterView.OnItemClickListener {
WorldsItemClickListener(WorldsActivity activity) {
	this.activity = activity;
}

final WorldsActivity	activity;

@Override
public final void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// Each adapter item is cast to Account, so a null item would fail at isLocked.
	Account acc = (Account) activity.worldAdapter.getItem(position);
	// Only unlocked entries navigate; tapping a locked one does nothing.
	if (!acc.isLocked()) {
		GameContext.getInstance().userInfo.setBackground(acc.getBackground());
		Intent i = new Intent(activity.context, Missions_Activity.class);
		i.putExtra("worldid", acc.getId());
		activity.startActivity(i);
		activity.finish();
	}

}
}
