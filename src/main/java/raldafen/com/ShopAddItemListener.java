/*
 * Dialog button that appends the chosen item id to the item list from GameContext's Progress,
 * sends the whole list to the server for the stored player id, then opens UserProfile and finishes
 * the shop.
 */
package raldafen.com;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;

final class ShopAddItemListener implements DialogInterface.OnClickListener {
    final ShopActivity activity;

    private final String playerId;
	private final int itemId;

    ShopAddItemListener(final ShopActivity activity, final int itemId, final String playerId) {
        this.activity = activity;
        this.itemId = itemId;
        this.playerId = playerId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        ArrayList<Integer> items = GameContext.getInstance().getProgress().getItems();
		// No duplicate check is made, so an id already in the list is appended a second time.
		items.add(itemId);
		ServerConnection.getInstance().updateItemUsing(playerId, items);
		
		// display profile intent
		Intent myIntent = new Intent(activity.getApplicationContext(), UserProfile.class);
		activity.startActivity(myIntent);
		activity.finish();
	}
}
