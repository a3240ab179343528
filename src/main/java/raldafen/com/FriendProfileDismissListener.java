/*
 * Dismisses the dialog passed in at construction on click; that dialog must be non-null because it
 * is dismissed without a check.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;

final class FriendProfileDismissListener implements View.OnClickListener {

FriendProfileDismissListener(FriendProfileActivity activity, Dialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
}

final FriendProfileActivity	activity;
private final Dialog	dialog;

@Override
public final void onClick(View v) {
	dialog.dismiss();
}

}
