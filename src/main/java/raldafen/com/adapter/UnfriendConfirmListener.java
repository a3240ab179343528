/*
 * Positive-button handler of the unfriend confirmation. It closes the dialog first, then asks the
 * server to remove the friendship between the current player, taken from GameContext, and the
 * stored user id.
 */
package raldafen.com.adapter;

import android.content.DialogInterface;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class UnfriendConfirmListener implements DialogInterface.OnClickListener
{
	final FriendListAdapter adapter;
	private final String userId;

	UnfriendConfirmListener(FriendListAdapter adapter, String userId)
	{
		super();
		
		this.adapter = adapter;
		this.userId = userId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
		//Send confirm
		ServerConnection.getInstance().unfriend(GameContext.getInstance().getProgress().getId(), userId);
	}
}
