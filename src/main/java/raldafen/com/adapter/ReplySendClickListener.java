/*
 * Sends the text typed in the reply pop-up to the message's sender, with the current player's id
 * from GameContext as the source. Blank input does nothing and leaves the dialog open. Otherwise a
 * five-second success toast appears, the server call is made and the dialog closes.
 */
package raldafen.com.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import raldafen.com.R;
import raldafen.com.core.GameContext;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.ToastHelper;

final class ReplySendClickListener implements View.OnClickListener 
{
	final FriendListAdapter adapter;
	private final View replyView;
	private final Message friendMessage;
	private final Dialog dialog;

	ReplySendClickListener(FriendListAdapter adapter, View replyView, 
							Message friendMessage, Dialog dialog){
		super();
		this.adapter = adapter;
		this.replyView = replyView;
		this.friendMessage = friendMessage;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) 
	{
		//Send to server
		EditText replyContentView = (EditText) replyView.findViewById(R.id.msg_reply_edit);
		
		if(replyContentView!=null){
			// Prefixing with an empty string turns the editable text into a plain String.
			String replyContent = "" + replyContentView.getText();
			
			if(replyContent.length()>0){
				//Show toast
				ToastHelper.getInstance().showToast(adapter.context, 5*1000, adapter.context.getString(R.string.sendsmssuccess));
				
				ServerConnection
						.getInstance()
						.sendMessage(
								GameContext.getInstance().getProgress().getId(),
								friendMessage.getSender(), replyContent);
				
				dialog.dismiss();
			}
		}
	}
}
