/*
 * Handles the cancel button on an incoming battle request by declining the request and closing its
 * dialog.
 */
package raldafen.com;

import android.view.View;

final class BattleCancelClickListener implements View.OnClickListener {
BattleCancelClickListener(BattleActivity battleActivity) {
	activity = battleActivity;
}

final BattleActivity	activity;

@Override
public final void onClick(View v) {
	activity.declineBattleRequest();
	activity.dismissRequestDialog();
	if (activity.countdownTimer != null) {
		// Cancelling stops the timer's onFinish from declining the same request a second time.
		activity.countdownTimer.cancel();
		activity.countdownTimer = null;
	}
}
}
