package raldafen.com;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
    final HeaderActivity activity;

    ActivityMessageHandler(HeaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Any message refreshes the activity's header; the message content is ignored.
     */
    @Override
    public final void handleMessage(Message message) {
        activity.updateHeader();
    }
}
