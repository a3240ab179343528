/*
 * Dialog button handler that cancels the clicked dialog and has no other effect on the
 * Main_Activity it holds.
 */
package raldafen.com;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener {
    final Main_Activity activity;

    MainDialogCancelListener(final Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
