/*
 * Shows ShopItem entries as cells with an item image and a price button that reports its position
 * to a SelectionCallback. Items come in through addItem without a view refresh. setHandler must be
 * called before any button is clicked, because the listener reads the handler at that moment. Each
 * bind maps the item id to a drawable, writes the price followed by a dollar sign, and enables the
 * button only when the player's level reaches the item's requirement.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.common.SelectionCallback;
import raldafen.com.core.GameContext;
import raldafen.com.model.ShopItem;
import raldafen.com.ui.FontManager;

public final class ItemGridAdapter extends BaseAdapter {

	/**
	 * Package-visible so ItemClickListener can reach it.
	 */
	SelectionCallback handler;

	public final void setHandler(SelectionCallback handler) {
		this.handler = handler;
	}

	private Context context;
	private List items = new ArrayList();
	
	/**
	 * Reassigned on every getView call, so it holds the holder of the cell bound last.
	 */
	private ItemHolder holder;

	public ItemGridAdapter(Context c) {
		context = c;
	}

	public final void addItem(ShopItem item) {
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
			holder = new ItemHolder();
			
			v = inflater.inflate(R.layout.mgrid_item_baoboi, null);

			holder.button = (Button) v.findViewById(R.id.grid_item_label);
			holder.imageView = (ImageView) v.findViewById(R.id.grid_item_image);

			//Applying font
			FontManager.getInstance().applyToButtons(FontManager.azukiFontPath, holder.button);
			
			v.setTag(holder);
		} else {

			holder = (ItemHolder) v.getTag();
		}

		if (items.size() <= index) {
			return null;
		}

		ShopItem item = (ShopItem) items.get(index);

		int id = item.getItemId();

		// Item ids 1 to 4 pick fixed drawables, not in order: 3 maps to item1, 1 to item2, 2 to
		// item3 and 4 to item4.
		switch (id) {
		case 3:
			id = R.drawable.item1;
			break;

		case 1:
			id = R.drawable.item2;
			break;

		case 2:
			id = R.drawable.item3;
			break;

		case 4:
			id = R.drawable.item4;
			break;
		}

		holder.imageView.setImageResource(id);
		holder.button.setText(item.getPrice() + "$");
		// A fresh listener on each bind ties a recycled cell to the position it now shows. Below,
		// a level-5 requirement with a player at level 4 gives false and a disabled button.
		holder.button.setOnClickListener(new ItemClickListener(this, index));

		//Recycled rows must be re-enabled when the requirement is met
		holder.button.setEnabled(item.getLevelRequire() <= GameContext.getInstance().getProgress().getLevel());

		return v;
	}

	
}
