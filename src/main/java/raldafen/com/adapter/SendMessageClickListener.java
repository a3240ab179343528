/*
 * Handles the first button of a friend row and acts on the adapter's mode when clicked. In mode 1
 * it builds a reply pop-up from the inbox_reply layout, addressed to the row's user. It sets the
 * pop-up's labels, stamps the current time and opens it as a dialog whose Send and Cancel buttons
 * get their own listeners. In mode 3 it accepts the friend request straight away, and in mode 2 a
 * click does nothing.
 */
package raldafen.com.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import raldafen.com.R;
import raldafen.com.core.GameContext;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;

final class SendMessageClickListener implements View.OnClickListener 
{
	final FriendListAdapter adapter;
	private final String userId;

	SendMessageClickListener(FriendListAdapter adapter, String userId){
		super();
		this.adapter = adapter;
		this.userId = userId;
	}

	@Override
	public final void onClick(View v) 
	{				
		if(adapter.mode==1){
			//Show message pop up
			Message friendMessage = new Message();
							
			// Only the sender is set, so the body shown below is whatever a fresh Message holds.
			friendMessage.setSender(userId);
			
			LayoutInflater li = LayoutInflater.from(adapter.context);
			View pview = li.inflate(R.layout.inbox_reply, null);
			
			TextView fromView = (TextView) pview.findViewById(R.id.msg_from);
			fromView.setText(R.string.from);
			
			TextView replyView = (TextView) pview.findViewById(R.id.msg_traloi);
			replyView.setText(R.string.reply);
			
			Button replySendButton = (Button)pview.findViewById(R.id.reply_button_send);
			replySendButton.setText(R.string.send);
			
			Button replyCancelButton = (Button)pview.findViewById(R.id.reply_button_cancel);
			replyCancelButton.setText(R.string.cancel);
			
			TextView fromUserIdView = (TextView) pview.findViewById(R.id.msg_from_userid);
			// A leading space separates the id from the From label.
			fromUserIdView.setText(" " + friendMessage.getSender());
			
			TextView replyTimeView = (TextView) pview.findViewById(R.id.msg_reply_time);
			// The time shown is the moment of the click in UTC, with the year first and a 24-hour
			// clock.
			SimpleDateFormat replySimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			replySimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			replyTimeView.setText(replySimpleDateFormat.format(new Date()));
			
			TextView replyDetailView = (TextView) pview.findViewById(R.id.msg_reply_detail);
			replyDetailView.setText(friendMessage.getBody());
			
			ServerConnection.getInstance().readMessage(friendMessage.getType());
			
			Dialog dialog = new Dialog(adapter.context, R.style.NewDialog);
			
			dialog.setContentView(pview);
			dialog.show();
						
			//Wire the dialog buttons
			replySendButton.setOnClickListener(new ReplySendClickListener(adapter, pview, friendMessage, dialog));
			// Cancel only dismisses the dialog. Send, wired just above, also needs the inflated
			// view so it can read the typed reply. Both listeners are set after show and receive
			// the dialog so they can close it.
			replyCancelButton.setOnClickListener(new DialogDismissListener(adapter, dialog));
		}else if(adapter.mode==3){
			//Send accept message
			ServerConnection.getInstance().acceptFriendRequest(GameContext.getInstance().getProgress().getId(), userId);
		}
	}
}
