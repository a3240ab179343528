/*
 * Dialog button handler for the online game screen that only cancels the dialog; the held activity
 * and the button index go unused.
 */
package raldafen.com;

import android.content.DialogInterface;

final class GoldminerOnlineDismissListener implements android.content.DialogInterface.OnClickListener {
    final GoldminerPlayOnline activity;

    GoldminerOnlineDismissListener(GoldminerPlayOnline gold) {
        activity = gold;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.cancel();
    }
	
}
