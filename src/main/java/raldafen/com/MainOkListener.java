/*
 * OK button handler for Main_Activity dialogs whose only effect is cancelling the clicked dialog.
 */
package raldafen.com;

import android.content.DialogInterface;

final class MainOkListener implements DialogInterface.OnClickListener {
    final Main_Activity activity;

    MainOkListener(final Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
