/*
 * Handles taps on ranking rows, each backed by an Inventory from rankAdapter. The player's own row
 * opens their UserProfile; any other row stores that user's id in the shared GameContext and opens
 * FriendProfileActivity on top, leaving the ranking list on the stack.
 */
package raldafen.com;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import raldafen.com.core.GameContext;
import raldafen.com.model.Inventory;

final class RankingItemClickListener implements AdapterView.OnItemClickListener {
    final Ranking_Activity activity;

    RankingItemClickListener(final Ranking_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Inventory inv = (Inventory) activity.rankAdapter.getItem(position);

        // Rows for which the adapter returns null are ignored.
        if (inv != null) {
            // A row whose user id equals the player's id is the player's own. It opens UserProfile
            // and finishes this screen.
            if (inv.getUserId().equals(
                    GameContext.getInstance().getProgress().getId())) {
                // start profile intent
                final Intent myIntent = new Intent(activity.context,
                        UserProfile.class);
                activity.startActivity(myIntent);
                activity.finish();
            } else {
                // display profile intent
                GameContext.getInstance().setUserId(inv.getUserId());
                final Intent myIntent = new Intent(activity.context,
                        FriendProfileActivity.class);
                activity.startActivity(myIntent);
            }
        }
    }
}
