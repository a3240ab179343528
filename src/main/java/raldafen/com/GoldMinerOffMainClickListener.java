/*
 * Closes the activity's dialog and returns to the main activity, finishing the game screen so that
 * pressing back does not reopen it.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;

final class GoldMinerOffMainClickListener implements View.OnClickListener {
GoldMinerOffMainClickListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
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
