/*
 * Caches the title and image views of one titled image row.
 */
package raldafen.com.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class TitledImageHolder
{
  public ImageView image;
  public TextView  title;
}
