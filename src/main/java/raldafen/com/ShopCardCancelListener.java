/*
 * Click listener that cancels the shop's open dialog and then drops the activity's reference to
 * it.
 */
package raldafen.com;

import android.view.View;

final class ShopCardCancelListener implements View.OnClickListener {
    final ShopActivity activity;

    ShopCardCancelListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Without a dialog nothing happens.
        if (activity.dialog != null) {
            activity.dialog.cancel();
            // Clearing the reference after cancel makes a repeated click find no dialog and do
            // nothing.
            ShopActivity.clearDialog(activity);
        }
    }
}
