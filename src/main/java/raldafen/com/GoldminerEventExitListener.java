/*
 * Dialog button handler that leaves the event screen: it cancels the clicked dialog, dismisses the
 * activity's own dialog, then opens Main_Activity.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

final class GoldminerEventExitListener implements android.content.DialogInterface.OnClickListener {
    final GoldminerEventActivity activity;

    GoldminerEventExitListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.cancel();
        activity.dismissDialog();
        Intent intent = new Intent(activity.context, Main_Activity.class);
        activity.startActivity(intent);
        // finish runs after startActivity, so the event screen closes once the main screen is
        // launched.
        activity.finish();
    }
}
