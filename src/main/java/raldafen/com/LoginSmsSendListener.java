/*
 * Dialog button that sends the stored message, trimmed, as an SMS to the stored number and then
 * cancels the dialog.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.telephony.SmsManager;

final class LoginSmsSendListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;
    private final String message;
    private final String phoneNumber;

    LoginSmsSendListener(final LoginActivity activity, final String phoneNumber, final String message) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // No sent or delivery intents are passed, so the outcome of this send is not reported
        // back.
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message.trim(), null, null);
        dialog.cancel();
    }
}
