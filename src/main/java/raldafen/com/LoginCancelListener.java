/*
 * Dialog button handler for LoginActivity dialogs whose only effect is cancelling the clicked
 * dialog.
 */
package raldafen.com;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginCancelListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
