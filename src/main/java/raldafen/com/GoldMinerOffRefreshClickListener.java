package raldafen.com;

import android.view.View;

final class GoldMinerOffRefreshClickListener implements View.OnClickListener {
GoldMinerOffRefreshClickListener(GoldMinerOff_Activity goldMinerOff_Activity) {
	activity = goldMinerOff_Activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	// Only closes the dialog; no refresh request is made here.
	activity.dismissDialog();
}
}
