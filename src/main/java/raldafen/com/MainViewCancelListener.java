/*
 * View click handler tied to one dialog at construction; a click cancels it, which, unlike
 * dismiss, also fires that dialog's cancel listener.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;

final class MainViewCancelListener implements View.OnClickListener {
    final Main_Activity activity;
    private final Dialog dialog;

    MainViewCancelListener(final Main_Activity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
