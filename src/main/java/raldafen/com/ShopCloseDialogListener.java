/*
 * Dialog button handler for ShopActivity whose sole action is cancelling the dialog that was
 * clicked.
 */
package raldafen.com;

import android.content.DialogInterface;

final class ShopCloseDialogListener implements DialogInterface.OnClickListener {
    final ShopActivity activity;

    ShopCloseDialogListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
