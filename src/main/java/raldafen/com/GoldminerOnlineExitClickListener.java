package raldafen.com;

import android.view.View;

final class GoldminerOnlineExitClickListener implements View.OnClickListener{
    final GoldminerPlayOnline activity;

    GoldminerOnlineExitClickListener(GoldminerPlayOnline gold) {
        activity = gold;
    }

	/**
	 * Calls exitToBattleRoom on the activity; the clicked view is ignored.
	 */
	@Override
	public final void onClick(View view) {
		activity.exitToBattleRoom();		
	}
}
