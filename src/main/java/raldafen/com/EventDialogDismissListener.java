/*
 * Closes the dialog passed in at construction when its view is clicked; a null dialog makes the
 * click do nothing.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;

final class EventDialogDismissListener implements View.OnClickListener {

EventDialogDismissListener(EventActivity activity, Dialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
}

final EventActivity	activity;
private final Dialog	dialog;

@Override
public final void onClick(View v) {
	if (dialog != null) {
		dialog.dismiss();		
	}
}
}
