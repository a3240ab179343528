package raldafen.com.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import raldafen.com.R;

/**
 * Shows messages in a custom toast, cancelling the previous one.
 */
public final class ToastHelper {
	
	/** Unique instance of ToastHelper. */
	private static ToastHelper instance = null;
	/** The text toast. */
	private Toast toast;
	
	private ToastHelper() {
	}
	
	/**
	 * @return Unique instance of ToastHelper.
	 */
	public final static ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}
	
	/**
	 * Shows a message with a duration.
	 * @param duration Toast duration.
	 * @param info Message to display.
	 */
	public final void showToast(Context context, long duration, String info) {
		try {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View info_view = inflater.inflate(R.layout.mcustom_toast, null);
			TextView messageText = (TextView) info_view.findViewById(R.id.lblMessageToast);
			messageText.setText(info);
			
			toast = new Toast(context);
			
			toast.setView(info_view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration((int)duration);
			toast.show();
		}		
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
}
