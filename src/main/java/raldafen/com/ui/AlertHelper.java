/*
 * Shows a titled message dialog whose only exit is one button, labelled from the ok string, that
 * DismissListener closes.
 */
package raldafen.com.ui;

import android.app.AlertDialog;
import android.content.Context;

import raldafen.com.R;

public final class AlertHelper {
	
	public final static void showAlert(Context context, String title, String message) {
		String btnCloseText = context.getString(R.string.ok);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		// Cancelable false: back and outside taps are ignored, so the button is the only way to
		// close the dialog.
		alert.setMessage(message).setCancelable(false).
				setNegativeButton(btnCloseText, new DismissListener());
		
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
}
