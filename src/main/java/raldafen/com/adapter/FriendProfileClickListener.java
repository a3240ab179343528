/*
 * Opens the friend profile screen for a row's user: it stores the id in the shared GameContext,
 * then starts FriendProfileActivity with an intent that carries no extras.
 */
package raldafen.com.adapter;

import android.content.Intent;
import android.view.View;

import raldafen.com.FriendProfileActivity;
import raldafen.com.core.GameContext;

final class FriendProfileClickListener implements View.OnClickListener
{
	final FriendListAdapter adapter;
	private final String userId;

	FriendProfileClickListener(FriendListAdapter adapter, String userId)
	{
		super();
		
		this.adapter = adapter;
		this.userId = userId;
	}

	@Override
	public final void onClick(View v) 
	{				
		//Open the friend's profile
		GameContext.getInstance().setUserId(userId);
		
		Intent fh = new Intent(this.adapter.context, FriendProfileActivity.class);
		
		adapter.context.startActivity(fh);
	}
}
