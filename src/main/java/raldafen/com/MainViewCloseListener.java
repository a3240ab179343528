/*
 * Close button for a dialog supplied at construction; a click cancels that dialog, so any cancel
 * listener set on it also runs.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;

final class MainViewCloseListener implements View.OnClickListener {
    final Main_Activity activity;
    private final Dialog dialog;

    MainViewCloseListener(final Main_Activity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
