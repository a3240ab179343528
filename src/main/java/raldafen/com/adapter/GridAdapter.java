/*
 * Shows a grid of Tag entries, where each cell has a label with the tag's name and an image taken
 * from its index. The list is supplied at construction and used as given, and a null list gives an
 * empty grid. Recycled cells are rebound in place instead of being inflated again.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Tag;
import raldafen.com.ui.FontManager;

public final class GridAdapter extends BaseAdapter
{
  private Context                context;
  /**
   * Tag objects, kept by reference and not copied, so the caller's later changes show after the
   * next refresh.
   */
  private List items;

  public GridAdapter(Context context, List items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns null for every position, so code that needs a cell's Tag must read the list
    // directly.
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Every cell reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A view is inflated only when none is recycled; either way it is bound to this position's
    // label and image.
    if (convertView == null) {
      v = inflater.inflate(R.layout.mgrid_avata, null);
    }

    Tag tag = (Tag) items.get(position);
    TextView textView = (TextView) v.findViewById(R.id.grid_item_label);
    textView.setText(tag.getName());
    // The font is applied on every bind, recycled cells included.
    FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath, textView);

    ImageView imageView = (ImageView) v.findViewById(R.id.grid_item_image);
    // getIndex is passed as an image resource id, so it must hold a drawable id.
    imageView.setImageResource(tag.getIndex());
    return v;
  }
}
