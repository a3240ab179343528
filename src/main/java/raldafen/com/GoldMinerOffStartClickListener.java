package raldafen.com;

import android.content.Intent;
import android.view.View;

final class GoldMinerOffStartClickListener implements View.OnClickListener {
GoldMinerOffStartClickListener(GoldMinerOff_Activity goldMinerOff_Activity) {
	activity = goldMinerOff_Activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	// Despite the start name, this returns to the main screen after closing the dialog.
	activity.dismissDialog();
	Intent i = new Intent(activity.context, Main_Activity.class);
	activity.startActivity(i);
	activity.finish();
}
}
