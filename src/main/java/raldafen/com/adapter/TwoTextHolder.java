/*
 * Holds a pair of text views, first and second, for reuse in a row.
 */
package raldafen.com.adapter;

import android.widget.TextView;

final class TwoTextHolder
{
  TextView first;
  TextView second;
}
