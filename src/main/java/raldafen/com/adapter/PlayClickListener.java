/*
 * Per-row click listener holding a BattleUserAdapter and a fixed row position.
 */
package raldafen.com.adapter;

import android.view.View;

/**
 * Forwards the bound position to the adapter's listener.
 */
final class PlayClickListener implements View.OnClickListener {
	final BattleUserAdapter adapter;
	private final int position;

	PlayClickListener(BattleUserAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// listener is read at click time, so it must be set on the adapter before any click.
		adapter.listener.onOpponentSelected(position);
	}
}
