/*
 * Sends the text typed in a message dialog's reply field to that message's sender under the
 * current player's id, then dismisses the dialog; an empty reply sends nothing and leaves the
 * dialog open.
 */
package raldafen.com;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import raldafen.com.core.GameContext;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;

final class InboxReplySendListener implements View.OnClickListener {
    final InboxActivity activity;

    private final View rootView;
	private final Message message;
	private final Dialog dialog;
	
	InboxReplySendListener(final InboxActivity activity, final View rootView,
                           final Message message, final Dialog dialog) {
        this.activity = activity;
		this.rootView = rootView;
		this.message = message;
		this.dialog = dialog;
    }

    @Override
	public final void onClick(View v) {
		final EditText replyEdit = (EditText) rootView
				.findViewById(R.id.msg_reply_edit);
		if (replyEdit != null) {
			// Concatenating with an empty string turns the editable text into a String.
			String msg = "" + replyEdit.getText();
			if (msg.length() > 0) {
				ServerConnection.getInstance().sendMessage(
						GameContext.getInstance().getProgress().getId(),
						message.getSender(), msg);
				dialog.dismiss();
			}
		}
	}
}
