package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

import raldafen.com.core.GameContext;

final class GoldMinerOffExitConfirmListener implements DialogInterface.OnClickListener {
GoldMinerOffExitConfirmListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
	activity.dismissDialog();
	Intent i = new Intent(activity.context, Missions_Activity.class);
	// Reopens missions for the mission's current world; finishing removes this game screen from
	// the back stack.
	i.putExtra("worldid", GameContext.getInstance().getMission().getWorldId());
	activity.startActivity(i);
	activity.finish();
}
}
