/*
 * Sends a reply to a received friend message. It reads the text typed into the reply field, and if
 * the text is non-empty it shows a success toast, sends the text to the message's sender and
 * closes the dialog.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import raldafen.com.core.GameContext;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.ToastHelper;

final class FriendReplyClickListener implements View.OnClickListener {

FriendReplyClickListener(FriendProfileActivity activity, View view,
		Message message, Dialog dialog) {
	this.activity = activity;
	this.view = view;
	this.message = message;
	this.dialog = dialog;
}

final FriendProfileActivity	activity;
private final View		view;
private final Message		message;
private final Dialog	dialog;

@Override
public final void onClick(View v) {
	EditText edit = (EditText) view.findViewById(R.id.msg_reply_edit);
	// If the view has no reply field, the click does nothing.
	if (edit != null) {
		// Concatenating with an empty string turns the editable text into a String.
		String text = "" + edit.getText();
		if (text.length() > 0) {
			// The toast appears before the send request is made, not after any server reply.
			ToastHelper.getInstance().showToast(activity.context,
					5000L,
					activity.getString(R.string.sendsmssuccess));
			ServerConnection.getInstance().sendMessage(
					GameContext.getInstance().getProgress().getId(),
					message.getSender(), text);
			dialog.dismiss();
		}
	}
}
}
