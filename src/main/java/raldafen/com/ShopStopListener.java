/*
 * Reads activity.dialog when the click happens, not at construction, so a dialog that later
 * replaces it is the one a click affects.
 */
package raldafen.com;

import android.view.View;

/**
 * Cancels the activity's current dialog.
 */
final class ShopStopListener implements View.OnClickListener {
    final ShopActivity activity;

    ShopStopListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ShopActivity.cancelDialog(activity.dialog);
    }
}
