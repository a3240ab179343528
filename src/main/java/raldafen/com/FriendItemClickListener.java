/*
 * Listens for taps on the rows of the friend list and keeps a reference to the friend screen.
 */
package raldafen.com;

import android.view.View;
import android.widget.AdapterView;

final class FriendItemClickListener implements AdapterView.OnItemClickListener {
FriendItemClickListener(FriendActivity friendActivity) {
	activity = friendActivity;
}

final FriendActivity	activity;

@Override
public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}
}
