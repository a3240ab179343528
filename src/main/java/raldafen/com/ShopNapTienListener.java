/*
 * Dialog button that cancels its dialog, then calls the activity's btnNaptienClick directly with a
 * null view in place of a real click.
 */
package raldafen.com;

import android.content.DialogInterface;

final class ShopNapTienListener implements DialogInterface.OnClickListener {
    final ShopActivity activity;

    ShopNapTienListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.btnNaptienClick(null);
    }
}
