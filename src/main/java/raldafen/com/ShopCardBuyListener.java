/*
 * Checks a card top-up form and submits it. The carrier comes from the spinner position, the
 * serial needs at least 9 characters and the card number at least 12, and the first check that
 * fails shows a five-second toast giving its minimum. When both pass, progress is shown and
 * sendCardCharging gets the player id, the upper-cased serial, the card number,
 * GameContext.refCode, the carrier code and the player's provider id.
 */
package raldafen.com;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.MessageFormat;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.ToastHelper;

final class ShopCardBuyListener implements View.OnClickListener {
    final ShopActivity activity;

    private final EditText cardNumberInput;
    private final EditText serialInput;
    private final Spinner spinner;

    ShopCardBuyListener(final ShopActivity activity, final Spinner spinner, final EditText serialInput, final EditText cardNumberInput) {
        this.activity = activity;
        this.spinner = spinner;
        this.serialInput = serialInput;
        this.cardNumberInput = cardNumberInput;
    }

    @Override
	public final void onClick(View v) {
		final int position = spinner.getSelectedItemPosition();
		final String serial = "" + serialInput.getText();
		final String cardValue = "" + cardNumberInput.getText();
		String phoneCode = "viettel";
		// Position 0 maps to viettel, 1 to vinaphone, and any other position, including -1 when
		// nothing is selected, to mobifone.
		if (position == 0) {
			phoneCode = "viettel";
		} else if (position == 1) {
			phoneCode = "vinaphone";
		} else {
			phoneCode = "mobifone";
		}

		// An 8-character serial stops here even when the card number is long enough, so only the
		// serial message appears.
		if (serial.length() < 9) {
			final String msg = MessageFormat.format(
					activity.getString(raldafen.com.R.string.cardserialminlen), 9);
			ToastHelper.getInstance().showToast(activity.context, 5000, msg);
		} else if (cardValue.length() < 12) {
			final String msg = MessageFormat.format(
					activity.getString(raldafen.com.R.string.cardnumberminlen),
					12);
			ToastHelper.getInstance().showToast(activity.context, 5000, msg);
		} else {
			activity.showProgressDialog();
			ServerConnection
					.getInstance()
					.sendCardCharging(
							GameContext.getInstance().getProgress().getId(),
							serial.toUpperCase(),
							cardValue,
							GameContext.refCode,
							phoneCode,
							GameContext.getInstance().getProgress().getProviderId());
		}
	}
}
