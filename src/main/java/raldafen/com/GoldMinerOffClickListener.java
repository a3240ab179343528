package raldafen.com;

import android.view.View;

final class GoldMinerOffClickListener implements View.OnClickListener{
	final GoldMinerOff_Activity activity;

    GoldMinerOffClickListener(GoldMinerOff_Activity goldminerActivity) {
        activity = goldminerActivity;
    }
	/**
	 * Dismisses the activity's dialog and resumes the round; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View v) {
		activity.dismissDialog();
		activity.playLayer.resumeGame();
	}

}
