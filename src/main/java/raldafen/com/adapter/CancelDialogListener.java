/*
 * Negative-button handler that only cancels the dialog it receives, ignoring which button was
 * pressed and the stored adapter.
 */
package raldafen.com.adapter;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final FriendListAdapter adapter;

	CancelDialogListener(FriendListAdapter adapter) {
		super();

		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
