/*
 * Moves the inbox one page back and requests messages from offset page times five, so leaving page
 * 2 requests offset 5; on page zero a click does nothing, not even show progress.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class InboxPrevPageListener implements View.OnClickListener {
    final InboxActivity activity;

    InboxPrevPageListener(final InboxActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
        if (activity.currentPage > 0) {
            activity.currentPage--;
			activity.showProgressDialog();
			ServerConnection
					.getInstance()
					.requestMessageList(GameContext.getInstance().getProgress()
							.getId(),
                            (activity.currentPage * 5));
		}
	}
}
