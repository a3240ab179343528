package raldafen.com;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
    final Base1Activity activity;

    ActivityMessageHandler(Base1Activity base1activity) {
        activity = base1activity;
    }

    /**
     * Any message refreshes the activity's header; the message content is ignored.
     */
    @Override
    public final void handleMessage(Message message) {
        activity.updateHeader();
    }
}
