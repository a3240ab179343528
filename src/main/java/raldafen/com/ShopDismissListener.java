/*
 * Despite the name, cancels rather than dismisses the clicked dialog, so any cancel listener on it
 * also fires.
 */
package raldafen.com;

import android.content.DialogInterface;

final class ShopDismissListener implements DialogInterface.OnClickListener {
    final ShopActivity activity;

    ShopDismissListener(final ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
