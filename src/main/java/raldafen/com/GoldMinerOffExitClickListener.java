/*
 * Click listener that closes the dialog, starts Main_Activity from the activity's context, then
 * finishes the game screen so it is not left behind the main screen.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;

final class GoldMinerOffExitClickListener implements View.OnClickListener {
GoldMinerOffExitClickListener(GoldMinerOff_Activity goldMinerOff_Activity) {
	activity = goldMinerOff_Activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	activity.dismissDialog();
	Intent i = new Intent(activity.context, Main_Activity.class);
	activity.startActivity(i);
	activity.finish();
}
}
