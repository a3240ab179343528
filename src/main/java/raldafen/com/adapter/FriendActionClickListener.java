/*
 * Handles the second button of a friend row and chooses its action from the adapter's mode when
 * clicked, not when the row was bound. In mode 1 it asks for confirmation before unfriending. In
 * modes 2 and 3 it calls the server at once to cancel or ignore a request, using the current
 * player's id from GameContext.
 */
package raldafen.com.adapter;

import android.app.AlertDialog;
import android.view.View;

import raldafen.com.R;
import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class FriendActionClickListener implements View.OnClickListener 
{
	final FriendListAdapter adapter;
    private final String userId;

    FriendActionClickListener(FriendListAdapter adapter, final String userId)
    {
		super();
		
		this.adapter = adapter;
		this.userId = userId;
	}

	@Override
    public final void onClick(View v) 
    {
		if(adapter.mode==1){
			//Show message confirm 
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
			builder.setTitle("");
			// The user id is appended directly after the string resource and is followed by a
			// question mark.
			builder.setMessage(adapter.context.getString(R.string.confirm_unfriend) + userId + " ?")
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new UnfriendConfirmListener(adapter, userId))
					.setNegativeButton(R.string.cancel, new CancelDialogListener(adapter));
			
			AlertDialog alert = builder.create();
			
			alert.show();
		}else if(adapter.mode==2){
			ServerConnection
					.getInstance()
					.cancelFriendRequest(
							GameContext.getInstance().getProgress().getId(), userId);
		}else if(adapter.mode==3){
			ServerConnection
					.getInstance()
					.ignoreFriendRequest(
							GameContext.getInstance().getProgress().getId(), userId);
		}
	}
}
