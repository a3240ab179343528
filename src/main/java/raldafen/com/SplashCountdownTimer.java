/*
 * Three-second splash timer whose one-second ticks do nothing; on finish it opens LoginActivity
 * and finishes the splash so back cannot return to it.
 */
package raldafen.com;

import android.content.Intent;
import android.os.CountDownTimer;

final class SplashCountdownTimer extends CountDownTimer {
    final SplashActivity activity;

    SplashCountdownTimer(final SplashActivity activity) {
        super(3000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        Intent mainIntent = new Intent(activity.context, LoginActivity.class);
        activity.startActivity(mainIntent);
        activity.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
