/*
 * Cancels the dialog it belongs to when the button is pressed and leaves the game screen as it is.
 */
package raldafen.com;

import android.content.DialogInterface;

final class GoldMinerOffCancelDialogListener implements
		DialogInterface.OnClickListener {
GoldMinerOffCancelDialogListener(GoldMinerOff_Activity activity) {
	this.activity = activity;
}

final GoldMinerOff_Activity	activity;

@Override
public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
}
}
