/*
 * View click handler bound to one dialog at construction, so each dialog needs its own instance; a
 * click dismisses that dialog.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;

final class InboxDismissListener implements View.OnClickListener {
    final InboxActivity activity;
    private final Dialog dialog;

    InboxDismissListener(final InboxActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
