package raldafen.com;

import android.view.View;

final class GoldminerEventClickListener implements View.OnClickListener{
    final GoldminerEventActivity activity;

    GoldminerEventClickListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }
	/**
	 * Only dismisses the activity's dialog; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View view) {
		activity.dismissDialog();
	}
}
