package raldafen.com;

import android.content.Intent;
import android.view.View;

import raldafen.com.core.GameContext;

final class GoldMinerOffMissionsClickListener implements View.OnClickListener {
GoldMinerOffMissionsClickListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	activity.dismissDialog();
	Intent i = new Intent(activity.context, Missions_Activity.class);
	// Passes the mission's world id so the missions screen opens on the same world.
	i.putExtra("worldid",
			GameContext.getInstance().getMission().getWorldId());
	activity.startActivity(i);
	activity.finish();
}
}
