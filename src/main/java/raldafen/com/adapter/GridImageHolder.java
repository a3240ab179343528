/*
 * Caches the single image view of a grid cell inside the cell's tag.
 */
package raldafen.com.adapter;

import android.widget.ImageView;

public final class GridImageHolder 
{
	public ImageView imageView;
}
