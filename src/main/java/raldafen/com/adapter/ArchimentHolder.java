package raldafen.com.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ArchimentHolder 
{
	public ImageView imageView;
    public TextView enTextView, viTextView;
}
