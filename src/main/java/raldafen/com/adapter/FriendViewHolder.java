/*
 * Holds the views of one friend grid cell so recycled cells can skip findViewById;
 * FriendListAdapter stores it in the cell's tag.
 */
package raldafen.com.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class FriendViewHolder 
{
	public ImageView avatarView;
	public Button sendButton, cancelButton;
	public TextView levelNameView;
	public TextView levelNumView;
	public TextView nameView;
}
