/*
 * Counts down to an event's expiry with one tick per second and writes the remaining time into the
 * activity's event-expiry label. Each tick splits the milliseconds into days, hours, minutes and
 * seconds; once all four are zero it reports expiry through Main_Activity.onEventExpired and
 * clears eventid.
 */
package raldafen.com;

import android.os.CountDownTimer;

final class MainCountdownTimer extends CountDownTimer {
    final Main_Activity activity;

    MainCountdownTimer(final Main_Activity activity, final long millisInFuture) {
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    /**
     * Runs a last tick at zero, which handles expiry.
     */
    @Override
    public final void onFinish() {
        onTick(0);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000 % 60;
        long minutes = millisUntilFinished / (60 * 1000) % 60;
        long hours = millisUntilFinished / (60 * 60 * 1000) % 24;
        long days = millisUntilFinished / (24 * 60 * 60 * 1000);
        // For example, 90,061,000 ms gives 1 day, 01:01:01 and takes this branch, while 3,725,000
        // ms gives 0 days and shows 01:02:05.
        if (days > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(days).append(" ")
                    .append(activity.getString(R.string.day))
                    .append(", ")
                    .append(String.format("%02d", hours))
                    .append(":")
                    .append(String.format("%02d", minutes))
                    .append(":")
                    .append(String.format("%02d", seconds));
            activity.lblenventexpdatevalue.setText(sb.toString());
        } else if (days <= 0 && hours <= 0 && minutes <= 0 && seconds <= 0) {
            Main_Activity.onEventExpired(activity);
            activity.eventid = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":")
                    .append(String.format("%02d", seconds));
            activity.lblenventexpdatevalue.setText(sb.toString());
        }
    }
}
