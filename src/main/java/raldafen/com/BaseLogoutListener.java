/*
 * Dialog button handler that cancels the dialog, starts LoginActivity from the application context
 * and then finishes the owning BaseActivity, so that activity leaves the back stack.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

final class BaseLogoutListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseLogoutListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Intent myIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(myIntent);
        activity.finish();
    }
}
