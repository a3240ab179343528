/*
 * Lists ChargingItem entries as two-text cells showing a gold amount and a name, both in the Azuki
 * font. Items are appended with addItem, which does not notify the view. A recycled cell gets its
 * views from the holder in its tag.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.ChargingItem;
import raldafen.com.ui.FontManager;

public final class GoldListAdapter extends BaseAdapter {

	private Context context;
	private List items = new ArrayList();
	
	/**
	 * Reassigned on every getView call, so it holds the holder of the cell bound last.
	 */
	private TwoTextHolder holder;

	public GoldListAdapter(Context c) {
		context = c;
	}

	public final void addItem(ChargingItem item) {
		items.add(item);
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public final long getItemId(int index) {
		return 0;
	}

	@Override
	public final View getView(int index, View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null) {
			holder = new TwoTextHolder();
			v = inflater.inflate(R.layout.mgrid_item_naptien, null);
			
			holder.first = (TextView) v.findViewById(R.id.lblGold);
			holder.second = (TextView) v.findViewById(R.id.lblName);
			
			v.setTag(holder);
		} else {

			holder = (TwoTextHolder) v.getTag();
		}

		if (items.size() <= index) {
			return null;
		}

		ChargingItem product = (ChargingItem) items.get(index);

		//Applying font
		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath, holder.first, holder.second);
		
		// Type 1 items leave the gold label blank. Other types show the amount, so 500 gold
		// becomes the text 500.
		if(product.getType()==1){
			holder.first.setText("");
		}else{
			holder.first.setText(product.getGold() + "");
		}
		
		// Concatenating with an empty string turns a null name into the text null instead of
		// failing.
		holder.second.setText(product.getName() + "");

		return v;
	}
}
