/*
 * Forwards local broadcasts to its BaseActivity: the closed-connection action shows the dialog
 * unless keep-alive is suppressed, in which case it is only logged, and any other action goes to
 * handleIntent. Any exception, including one from a null action, is caught and printed.
 */
package raldafen.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import raldafen.com.net.request.ServerConnection;

public class BaseStateReceiver extends BroadcastReceiver{
	final BaseActivity activity;
	
	public BaseStateReceiver(BaseActivity activity){
		this.activity = activity;
	}	
	
	@Override
	public void onReceive(Context cxt, Intent intent) {
		try{
		
			if (intent.getAction().equals("ACTION_CLOSED_CONN")) {
				if(!ServerConnection.getInstance().isKeepAliveSuppressed()){
					activity.showConnectionClosedDialog();
				}else{
					Log.i("connection", "connection closed but in background");
				}
			}else{
				activity.handleIntent(intent);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
	}
}
