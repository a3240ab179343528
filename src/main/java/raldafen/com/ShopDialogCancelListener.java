/*
 * Dialog button handler for ShopActivity that cancels the clicked dialog and does nothing else.
 */
package raldafen.com;

import android.content.DialogInterface;

final class ShopDialogCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final ShopActivity activity;

	ShopDialogCancelListener(final ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
