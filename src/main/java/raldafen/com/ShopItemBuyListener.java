package raldafen.com;

import android.view.View;

/**
 * Buys the item at the position fixed when this listener was created.
 */
final class ShopItemBuyListener implements View.OnClickListener {
    final ShopActivity activity;

    private final int position;

    ShopItemBuyListener(final ShopActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ShopActivity.buyItem(activity, position);
    }
}
