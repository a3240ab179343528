/*
 * Holds one achievement cell's image and two text views so a reused cell skips the lookups.
 */
package raldafen.com.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class AchievementHolder 
{
	public ImageView imageView;
    public TextView enTextView, viTextView;
}
