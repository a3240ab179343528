package raldafen.com.adapter;

import android.widget.TextView;

/**
 * Caches the sender, preview and time views of one inbox row.
 */
final class InboxHolder
{
  TextView userId;
  TextView content;
  TextView time;
}
