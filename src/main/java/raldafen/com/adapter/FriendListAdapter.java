/*
 * Binds ItemInfo entries to friend grid cells and wires click handlers on each row for the avatar,
 * the send button and the cancel button. The mode field is read here and by the listeners when
 * they are clicked, and it decides both the button labels and the action: 1 shows send and
 * unfriend, 2 send and cancel, 3 accept and ignore. Changing the mode with setMode does not redraw
 * the rows until the next notifyDataSetChanged.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import raldafen.com.R;
import raldafen.com.model.ItemInfo;

public final class FriendListAdapter extends BaseAdapter
{	
	private List friends;
	Context context;
	/**
	 * Package-visible so the listeners can read it at click time; it starts at 1.
	 */
	int mode;

	public FriendListAdapter(Context c, List inviteFriends) 
	{
		friends  = inviteFriends;			
		context = c;
		mode = 1;
	}
	
	public final void setMode(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Clears the previous list in place, unless it is the one passed, then keeps the new one by
	 * reference without copying it.
	 */
	public final void setFriends(List friends)
	{
		if (this.friends != friends) this.friends.clear();
		this.friends = friends;
		
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null list shows as empty rather than throwing.
		return friends != null ? friends.size() : 0;
	}

	@Override
	public final Object getItem(int index) {
		return null;
	}

	@Override
	public final long getItemId(int index) {
		return 0;
	}

	@Override
	public final View getView(int index, View v, ViewGroup parent) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		ItemInfo item = (ItemInfo) friends.get(index);
		
		FriendViewHolder holder;		
		
		if(v == null)
		{		
			holder = new FriendViewHolder();
			
			v = inflater.inflate(R.layout.friend_grid_item, null);
			
			holder.avatarView = (ImageView) v.findViewById(R.id.friend_avatar_id);
			holder.sendButton = (Button) v.findViewById(R.id.friend_sendmess_id);
			holder.cancelButton = (Button) v.findViewById(R.id.friend_cancel_id);
			holder.levelNameView = (TextView) v.findViewById(R.id.friend_level_name);
			holder.levelNumView = (TextView) v.findViewById(R.id.friend_level_num);
			holder.nameView = (TextView) v.findViewById(R.id.friend_username_id);
			
			v.setTag(holder);
		}else{

			holder = (FriendViewHolder) v.getTag();
		}
		
		// The item's id is used directly as a drawable resource for the avatar background.
		holder.avatarView.setBackgroundResource(item.getId());			
		holder.nameView.setText(item.getTitle());
		
		holder.levelNameView.setText(context.getString(R.string.header_level));
		holder.levelNumView.setText(item.getLabel());
		
		// The title also serves as the user id passed to every listener, so the displayed name is
		// what the server calls receive.
		String userId = item.getTitle();
		
		// New listeners are made on each bind, so a recycled cell acts on the user it now shows,
		// not the one it first held.
		holder.avatarView.setOnClickListener(new FriendProfileClickListener(this, userId));
		holder.sendButton.setOnClickListener(new SendMessageClickListener(this, userId));		
		holder.cancelButton.setOnClickListener(new FriendActionClickListener(this, userId));
		
		// Modes other than 1, 2 and 3 leave whatever labels the cell already had.
		if(mode==1){
			holder.sendButton.setText(R.string.sendsms);
			holder.cancelButton.setText(R.string.unfriend);
		}
		
		if(mode==2){
			holder.sendButton.setText(R.string.sendsms);
			holder.sendButton.setVisibility(View.VISIBLE);
			
			holder.cancelButton.setText(R.string.cancelfriend);
		}else if(mode==3){
			
			holder.sendButton.setText(R.string.acceptfriend);
			holder.cancelButton.setText(R.string.ignorefriend);
		}
		
		return v;
	}
}
