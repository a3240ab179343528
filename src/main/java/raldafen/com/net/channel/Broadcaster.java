/*
 * Lazily created singleton that sends status broadcasts inside the app through
 * LocalBroadcastManager. init must be called with a Context before sendStatus, because the manager
 * is null until then.
 */
package raldafen.com.net.channel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class Broadcaster {

	private static Broadcaster instance = null;

	private LocalBroadcastManager manager;

	public static Broadcaster getInstance() {
		if (instance == null) {
			instance = new Broadcaster();
		}
		return instance;
	}

	public final void init(Context context) {
		manager = LocalBroadcastManager.getInstance(context);
	}

	public final void sendStatus(String log, String action) {
		Intent localIntent = new Intent();
		localIntent.setAction(action);
		// The status extra is always -1 here, and the log text travels under EXTENDED_STATUS_LOG.
		localIntent.putExtra("EXTENDED_DATA_STATUS", -1);
		localIntent.putExtra("EXTENDED_STATUS_LOG", log);
		// Broadcasts the Intent to receivers in this app.
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		manager.sendBroadcast(localIntent);
	}

}
