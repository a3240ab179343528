/*
 * Caches the seven views of a ranking row; frame holds both the avatar and its rank frame.
 */
package raldafen.com.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class RankHolder
{
  public Button   money;
  public TextView level;
  public TextView wins;
  public TextView losses;
  public TextView draws;
  public TextView username;
  public ImageView frame;
}
