/*
 * Counts down fifteen seconds for answering a battle request, showing the seconds left on each
 * tick and declining the request when time runs out.
 */
package raldafen.com;

import android.os.CountDownTimer;
import android.widget.TextView;

final class BattleCountdownTimer extends CountDownTimer {

BattleCountdownTimer(BattleActivity activity, TextView timerText) {
	super(15000L, 1000L);
	this.activity = activity;
	this.timerText = timerText;
	// This starts at 15, so the first tick shows 14.
	secondsLeft = 15;
}
final BattleActivity	activity;

int			secondsLeft;
private final TextView		timerText;

@Override
public final void onFinish() {
	activity.declineBattleRequest();
	activity.dismissRequestDialog();
	// Clearing the reference tells the cancel handler there is no timer left to stop.
	activity.countdownTimer = null;

}

@Override
public final void onTick(long millisUntilFinished) {
	secondsLeft--;
	if (secondsLeft >= 0) {
		timerText.setText(secondsLeft + "");
	} else {
		timerText.setText("0");

	}

}
}
