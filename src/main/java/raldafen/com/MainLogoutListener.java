/*
 * Logout dialog button: cancels the dialog, disconnects the shared ServerConnection, then starts
 * LoginActivity and finishes Main_Activity so that it leaves the back stack.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

import raldafen.com.net.request.ServerConnection;

final class MainLogoutListener implements DialogInterface.OnClickListener {
    final Main_Activity activity;

    MainLogoutListener(final Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ServerConnection.getInstance().disconnect();
        Intent myIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(myIntent);
        activity.finish();
    }
}
