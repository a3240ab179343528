/*
 * Answers a dialog button by cancelling that dialog; the held activity and the index of the
 * pressed button are never used.
 */
package raldafen.com;

import android.content.DialogInterface;

final class GoldminerEventDismissListener implements android.content.DialogInterface.OnClickListener {
    final GoldminerEventActivity activity;

    GoldminerEventDismissListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.cancel();
    }
}
