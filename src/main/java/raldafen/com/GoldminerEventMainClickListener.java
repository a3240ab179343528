/*
 * Click listener that leaves the event: it closes the dialog, opens Main_Activity from the
 * activity's context and finishes the event activity so it is not kept behind.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;

final class GoldminerEventMainClickListener implements View.OnClickListener {
    final GoldminerEventActivity activity;

    GoldminerEventMainClickListener(GoldminerEventActivity goldminerEventActivity1) {
        activity = goldminerEventActivity1;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissDialog();
        Intent intent = new Intent(activity.context, Main_Activity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
