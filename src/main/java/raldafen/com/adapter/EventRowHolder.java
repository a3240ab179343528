/*
 * Caches the two text views of one event row inside the row's tag.
 */
package raldafen.com.adapter;

import android.widget.TextView;

final class EventRowHolder
{
	TextView timeView;
	TextView titleView;
}
