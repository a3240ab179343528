/*
 * Handles a tap in UserProfile by updating its info text; only the position is used, while parent,
 * view and id are ignored.
 */
package raldafen.com;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the archimentAdapter label for the tapped position in the info label.
 */
final class UserProfileAchievementClickListener implements AdapterView.OnItemClickListener {
    final UserProfile activity;

    UserProfileAchievementClickListener(final UserProfile activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
                                  final int position, final long id) {
        // The position goes straight to getLabel, so it must index the adapter's current item
        // list.
        activity.magicDeInfoLabel.setText(activity.archimentAdapter.getLabel(position));
    }
}
