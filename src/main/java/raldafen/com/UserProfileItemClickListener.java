/*
 * Keeps tap timing in two static UserProfile fields, so every instance of this listener shares it;
 * each tap shifts lastTapTime into previousTapTime before recording the current time.
 */
package raldafen.com;

import android.view.View;
import android.widget.AdapterView;

final class UserProfileItemClickListener implements AdapterView.OnItemClickListener {
    final UserProfile activity;

    UserProfileItemClickListener(final UserProfile activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            // a second click within one second uses the item, otherwise its label is shown
            UserProfile.previousTapTime = UserProfile.lastTapTime;
            UserProfile.lastTapTime = System.currentTimeMillis();
            // Taps at 10,000 and 10,600 ms are 600 apart, so the second removes the item; a tap at
            // 12,000 ms is 1,400 after that and shows the label. Two taps in the same millisecond
            // fall to the label branch.
            if (UserProfile.previousTapTime < UserProfile.lastTapTime) {
                final long miliLast = UserProfile.lastTapTime - UserProfile.previousTapTime;
				if (miliLast <= 1000) {
                    activity.removeItem(position);
                    UserProfile.previousTapTime = UserProfile.lastTapTime;
                } else {
                    activity.magicDeInfoLabel.setText(activity.itemAdapter.getLabel(position));
                }
            } else {
                activity.magicDeInfoLabel.setText(activity.itemAdapter.getLabel(position));
            }
        }
    }
}
