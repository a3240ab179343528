package raldafen.com;

import android.view.View;

final class GoldminerEventResumeClickListener implements android.view.View.OnClickListener{
	 final GoldminerEventActivity activity;
	 
	 GoldminerEventResumeClickListener(GoldminerEventActivity goldminerEventActivity1) {
		 activity = goldminerEventActivity1;
	 }

	/**
	 * Dismisses the dialog, resumes the round and leaves the activity open.
	 */
	@Override
	public final void onClick(View view) {
		activity.dismissDialog();
		activity.eventLayer.resumeGame();
	}

}
