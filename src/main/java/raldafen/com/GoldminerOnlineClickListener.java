package raldafen.com;

import android.view.View;

final class GoldminerOnlineClickListener implements android.view.View.OnClickListener{
    final GoldminerPlayOnline activity;

    GoldminerOnlineClickListener(GoldminerPlayOnline gold) {
        activity = gold;
    }

	/**
	 * Calls continueBattle on the activity; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View view) {
		activity.continueBattle();		
	}
}
