/*
 * Dialog button that opens ShopActivity with the boolean extra UserprofileToShopActivity set to
 * true, then finishes the profile; the dialog itself is not cancelled here.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

final class UserProfileShopListener implements DialogInterface.OnClickListener {
    final UserProfile activity;

    UserProfileShopListener(final UserProfile activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // open shop to update points
        final Intent myIntent = new Intent(activity.getApplicationContext(),
                ShopActivity.class);
        myIntent.putExtra("UserprofileToShopActivity", true);
        activity.startActivity(myIntent);
        activity.finish();
    }
}
