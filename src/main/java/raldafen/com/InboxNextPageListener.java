/*
 * Moves the inbox one page forward, shows progress and requests messages from offset page times
 * five, wrapping to page zero at pageCount.
 */
package raldafen.com;

import android.view.View;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class InboxNextPageListener implements View.OnClickListener {
    final InboxActivity activity;

    InboxNextPageListener(final InboxActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(View v) {
		activity.showProgressDialog();
		// With pageCount 3, clicks move through pages 0, 1, 2, 0 and request offsets 5, 10, 0.
		if (activity.currentPage == 0) {
			activity.currentPage = 1;
		} else {
            activity.currentPage++;
            if (activity.currentPage >= activity.pageCount) {
                activity.currentPage = 0;
            }
		}

		ServerConnection.getInstance().requestMessageList(GameContext
				.getInstance().getProgress().getId(),
                (activity.currentPage * 5));
	}
}
