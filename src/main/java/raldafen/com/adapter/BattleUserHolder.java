/*
 * Caches the five views of a battle user row for recycled rows.
 */
package raldafen.com.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class BattleUserHolder
{
  Button   money;
  TextView level;
  ImageView avatar;
  Button   play;
  TextView userId;
}
