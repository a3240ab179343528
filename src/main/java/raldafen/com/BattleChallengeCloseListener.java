/*
 * Closes the battle screen's opponent dialog on click, with no server request.
 */
package raldafen.com;

import android.view.View;

final class BattleChallengeCloseListener implements View.OnClickListener {
BattleChallengeCloseListener(BattleActivity battleActivity) {
	activity = battleActivity;
}

final BattleActivity	activity;

@Override
public final void onClick(View v) {
	activity.dismissOpponentDialog();
}
}
