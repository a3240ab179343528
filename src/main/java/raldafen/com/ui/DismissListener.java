/*
 * Click listener that closes whichever dialog its button belongs to, ignoring which button.
 */
package raldafen.com.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
