package raldafen.com;

import android.view.View;

final class ShopCancelTimerListener implements View.OnClickListener {
    final ShopActivity activity;

    ShopCancelTimerListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Without a dialog nothing happens and the timer is not reset.
        if (activity.dialog != null) {
            activity.dialog.cancel();
            ShopActivity.clearDialog(activity);
        }
    }
}
