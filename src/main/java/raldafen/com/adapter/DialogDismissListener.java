/*
 * View click handler that dismisses the dialog given at construction; it serves as the Cancel
 * button of the message reply pop-up.
 */
package raldafen.com.adapter;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener 
{
	final FriendListAdapter adapter;
	private final Dialog dialog;

	DialogDismissListener(FriendListAdapter adapter, Dialog dialog){
		super();
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) 
	{						
		//Close the dialog
		dialog.dismiss();
	}
}
