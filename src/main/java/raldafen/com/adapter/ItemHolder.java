/*
 * Caches the image view and the price button of one shop cell inside its tag.
 */
package raldafen.com.adapter;

import android.widget.Button;
import android.widget.ImageView;

final class ItemHolder 
{
	ImageView imageView;
	Button button;
}
