/*
 * Leaves the game screen for the shop by closing the activity's dialog, opening the shop activity,
 * and finishing this one so back does not return here.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;

final class GoldMinerOffShopClickListener implements View.OnClickListener {
GoldMinerOffShopClickListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(View v) {
	activity.dismissDialog();
	Intent i = new Intent(activity.context, ShopActivity.class);
	activity.startActivity(i);
	activity.finish();
}
}
