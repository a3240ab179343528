/*
 * Caches a room row's bid button so recycled rows skip findViewById.
 */
package raldafen.com.adapter;

import android.widget.Button;

final class BattleRoomHolder
{
  public Button bidButton;
}
