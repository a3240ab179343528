/*
 * Receives SMS send results for the shop: a successful send shows the activity's progress dialog,
 * the four listed SmsManager errors show a three-second failure toast, and any other code is
 * ignored.
 */
package raldafen.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import raldafen.com.ui.ToastHelper;

final class ShopSmsResultReceiver extends BroadcastReceiver {
    final ShopActivity activity;

    ShopSmsResultReceiver(final ShopActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
	public final void onReceive(Context context, final Intent intent) {
		// The outcome is read from the broadcast's result code, not from the intent's data.
		switch (getResultCode()) {
			case android.app.Activity.RESULT_OK:
				activity.showProgressDialog();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				ToastHelper.getInstance().showToast(activity.context, 3000,
						activity.getString(R.string.sendSMSFailed));
				break;
			default:
				break;
		}
	}
}
