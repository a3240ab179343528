/*
 * First ranking tab: enables topMoneyButton, disables topLevelButton and, only when
 * selectedPosition is not already 0, sets it to 0, shows progress and requests ranking type 0 for
 * the player.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class RankingFirstTabListener implements View.OnClickListener {
    final Ranking_Activity activity;

    RankingFirstTabListener(final Ranking_Activity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
		activity.topMoneyButton.setEnabled(true);
		activity.topLevelButton.setEnabled(false);

		if (activity.selectedPosition != 0) {
            activity.selectedPosition = 0;
			activity.showProgressDialog();
			ServerConnection.getInstance().requestRanking(
					GameContext.getInstance().getProgress().getId(),
                    activity.selectedPosition);
		}
	}
}
