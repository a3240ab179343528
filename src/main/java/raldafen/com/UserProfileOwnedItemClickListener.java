/*
 * On a tap in the owned-items grid, sets the tapped cell's image to the matching entry of
 * selectedItemImages through the view's TitledImageHolder tag, then maps the position to an item
 * id with UserProfile.toItemId and selects that item.
 */
package raldafen.com;

import android.view.View;
import android.widget.AdapterView;

import raldafen.com.adapter.TitledImageHolder;

final class UserProfileOwnedItemClickListener implements AdapterView.OnItemClickListener {
    final UserProfile activity;

    UserProfileOwnedItemClickListener(UserProfile activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
                                  final int position, final long id) {
        if (view != null) {
            // The cell view is expected to carry a TitledImageHolder as its tag.
            final TitledImageHolder holder = (TitledImageHolder) view.getTag();
            holder.image.setImageResource((Integer) activity.selectedItemImages
                    .get(position));
            final int itemId = UserProfile.toItemId(position);
            // An item id of 0 shows the image but equips nothing.
            if (itemId != 0) {
                activity.selectItem(itemId, position);
            }
        }
    }
}
