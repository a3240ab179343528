package raldafen.com;

import android.view.View;

final class GoldMinerOffClickListener implements View.OnClickListener{
	final GoldMinerOff_Activity activity;

    GoldMinerOffClickListener(GoldMinerOff_Activity goldminerActivity) {
        activity = goldminerActivity;
    }
	/**
	 * Only dismisses the activity's dialog; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View v) {
		activity.dismissDialog();
	}

}
