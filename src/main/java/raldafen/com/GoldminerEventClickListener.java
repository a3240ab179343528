package raldafen.com;

import android.view.View;

final class GoldminerEventClickListener implements View.OnClickListener{
    final GoldminerEventActivity activity;

    GoldminerEventClickListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }
	/**
	 * Dismisses the activity's dialog and resumes the round; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View view) {
		activity.dismissDialog();
		activity.eventLayer.resumeGame();
	}
}
