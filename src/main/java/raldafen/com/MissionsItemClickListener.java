package raldafen.com;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import raldafen.com.core.GameContext;
import raldafen.com.model.Mission;

/**
 * Starts the offline game for the clicked Mission entry and finishes this list.
 */
final class MissionsItemClickListener implements AdapterView.OnItemClickListener {
    final Missions_Activity activity;

    MissionsItemClickListener(final Missions_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Mission stage = (Mission) activity.missionAdapter.getItem(position);
        // Entries whose isLocked() is true do nothing when clicked.
        if (!stage.isLocked()) {
            // start new game
            Intent intent = new Intent(activity, GoldMinerOff_Activity.class);
            // The selection is stored in GameContext before the game activity starts.
            GameContext.getInstance().setMission(stage);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
