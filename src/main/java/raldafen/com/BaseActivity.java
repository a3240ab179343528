/*
 * Base screen for the game: it locks landscape orientation and, from onStart to onStop, listens on
 * the local broadcast bus for a closed-connection action plus one action named by the subclass.
 * Both go through BaseStateReceiver. A closed connection shows a dialog whose OK button runs
 * BaseLogoutListener, and every other matching intent goes to handleIntent. Pause and resume
 * toggle ServerConnection's keep-alive suppression, which the receiver checks. onStop hides the
 * progress dialog, saves the current energy to UserPrefs and unregisters the receiver.
 */
package raldafen.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import raldafen.com.core.GameContext;
import raldafen.com.net.channel.Broadcaster;
import raldafen.com.util.UserPrefs;
import raldafen.com.net.request.ServerConnection;

public abstract class BaseActivity extends Activity {

	/**
	 * Set by showProgressDialog and cleared only when hideProgressDialog cancels it; a second show
	 * replaces the reference without closing the first dialog.
	 */
	private ProgressDialog progressDialog;
	private BaseStateReceiver stateReceiver;
	private AlertDialog errorDialog = null;
	
	/**
	 * Called from onStop; the field is not cleared.
	 */
	private void unregisterStateReceiver() {
		if (stateReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					stateReceiver);
	}
	
	
	/**
	 * Only one action is supported: onStart wraps this result in a one-element array.
	 */
	protected abstract String getReceiverActions();
	
	public abstract void handleIntent(Intent intent);

	protected final void showProgressDialog() {
		try {
			// Empty title and message, not indeterminate, cancelable; if show throws, the error is
			// printed and the field keeps its old value.
			progressDialog = ProgressDialog.show(BaseActivity.this, "", "", false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected final void showConnectionClosedDialog(){
		// Cancels any earlier dialog first so repeated closed-connection broadcasts do not stack
		// dialogs.
		if (errorDialog != null) {
			errorDialog.cancel();
			errorDialog = null;
		}

		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(getString(R.string.connection_closed))
					.setCancelable(true)
					.setPositiveButton(R.string.ok, new BaseLogoutListener(this));
			errorDialog = builder.create();
			errorDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Each creation re-inits the shared Broadcaster with the new activity.
		Broadcaster.getInstance().init(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("BaseActivity", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.i("BaseActivity", "onPause");
		// While this is suppressed, BaseStateReceiver only logs a closed connection instead of
		// showing the dialog.
		ServerConnection.getInstance().setKeepAliveSuppressed(true);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("BaseActivity", "onResume");
		ServerConnection.getInstance().setKeepAliveSuppressed(false);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("BaseActivity", "OnStart");
		// Start listening to broadcasts
		String[] actions = new String[] { getReceiverActions() };
		try {
			stateReceiver = new BaseStateReceiver(BaseActivity.this);
			// The same receiver is registered once per filter; the closed-connection filter is
			// registered first, so it stays in place even if the subclass action fails.
			IntentFilter filter = new IntentFilter("ACTION_CLOSED_CONN");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(stateReceiver, filter);

			if (actions.length > 0) {
				for (int i = 0; i < actions.length; i++) {
					// Errors for one action are swallowed so they cannot stop the remaining
					// registrations.
					try {
						IntentFilter filter0 = new IntentFilter(actions[i]);
						filter0.addCategory(Intent.CATEGORY_DEFAULT);
						LocalBroadcastManager.getInstance(BaseActivity.this).
								registerReceiver(stateReceiver, filter0);
					} catch (Exception ex) {
					}
				}
			}

		} catch (Exception ex) {}
	}
	
	@Override
	protected void onStop() {
		hideProgressDialog();
		// Energy is saved only when progress exists; otherwise nothing is written.
		if(GameContext.getInstance().getProgress() != null){
			UserPrefs.getInstance().saveEnergy(GameContext.getInstance().getProgress().getEnergy());
		}
		// unregisterReceiver removes this receiver for every filter registered in onStart.
		unregisterStateReceiver();
		Log.i("BaseActivity", "OnStop");
		super.onStop();
	}
	
}
