/*
 * Click listener that takes the player back into the current round through the activity's
 * playLayer, keeping the game screen open.
 */
package raldafen.com;

import android.view.View;

final class GoldMinerOffResumeClickListener implements View.OnClickListener {
GoldMinerOffResumeClickListener(GoldMinerOff_Activity goldMinerOff_Activity) {
	activity = goldMinerOff_Activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	// Closes the dialog and resumes the round.
	activity.dismissDialog();
	activity.playLayer.resumeGame();
}
}
