/*
 * Lists titles with images, where row i takes its title and image resource from index i of two
 * parallel lists the caller supplies. getView reuses rows through a TitledImageHolder kept in the
 * view's tag. Tapping an image asks the whole list to redraw.
 */
package raldafen.com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import raldafen.com.R;

public final class TitledImageAdapter extends BaseAdapter
{
  /**
   * The row count comes from titles, so images must have at least as many entries, each an Integer
   * drawable id.
   */
  private ArrayList titles;
  private ArrayList images;
  private Activity  activity;


  public TitledImageAdapter(Activity activity, ArrayList titles,
      ArrayList images) {
    this.titles = titles;
    this.images = images;
    this.activity = activity;
  }


  public final int getCount() {
    return this.titles.size();
  }


  public final Object getItem(int paramInt) {
    return this.titles.get(paramInt);
  }


  public final long getItemId(int paramInt) {
    // Every row reports id 0.
    return 0L;
  }


  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    View localView = paramView;
    TitledImageHolder holder = null;
    LayoutInflater inflater = this.activity.getLayoutInflater();

    if (paramView == null) {
      holder = new TitledImageHolder();
      localView = inflater.inflate(R.layout.viewitem, null);
      holder.title = ((TextView) localView.findViewById(R.id.title));
      holder.image = ((ImageView) localView.findViewById(R.id.imgitemUser));
      localView.setTag(holder);
    } else {
      holder = (TitledImageHolder) paramView.getTag();
    }

    // Concatenating with "" turns any element into text; a null title shows as "null".
    holder.title.setText("" + this.titles.get(paramInt));

    // A new listener is attached on every bind and replaces the one set on the recycled view.
    holder.image.setOnClickListener(new NotifyClickListener(this));

    int imageId = ((Integer) this.images.get(paramInt)).intValue();
    holder.image.setImageResource(imageId);
    return localView;
  }
}
