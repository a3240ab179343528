/*
 * Second ranking tab: enables topLevelButton, disables topMoneyButton and, only when
 * selectedPosition is not already 1, sets it to 1, shows progress and requests ranking type 1 for
 * the player.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class RankingSecondTabListener implements View.OnClickListener {
    final Ranking_Activity activity;

    RankingSecondTabListener(final Ranking_Activity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
		activity.topLevelButton.setEnabled(true);
		activity.topMoneyButton.setEnabled(false);
		if (activity.selectedPosition != 1) {
            activity.selectedPosition = 1;
			activity.showProgressDialog();
			ServerConnection.getInstance().requestRanking(
					GameContext.getInstance().getProgress().getId(),
                    activity.selectedPosition);
		}
	}
}
