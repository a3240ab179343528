/*
 * Dialog button that cancels its dialog and passes the stored address to an ACTION_VIEW intent, so
 * whichever app handles it opens it.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MainOpenUrlListener implements DialogInterface.OnClickListener {
    final Main_Activity activity;
    private final String url;

    MainOpenUrlListener(final Main_Activity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // If no installed app handles the address, startActivity throws ActivityNotFoundException.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browser);
    }
}
