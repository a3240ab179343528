/*
 * Forwards a click on a shop item's price button to the adapter's SelectionCallback. The row
 * position is fixed when the row is bound, and the handler is read at click time.
 */
package raldafen.com.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final ItemGridAdapter adapter;
	private final int position;

	ItemClickListener(ItemGridAdapter adapter, int position) {
		super();

		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.handler.onSelected(position);
	}
}
