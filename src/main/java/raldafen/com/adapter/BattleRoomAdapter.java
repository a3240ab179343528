/*
 * Feeds a list view with one row per Dimension added through addRoom, and each row shows only that
 * entry's bid on a button. When no view is passed in, getView inflates the row, sets the button's
 * font and stores a BattleRoomHolder in the view's tag. Later calls reuse that tag instead of
 * looking the button up again.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Dimension;
import raldafen.com.ui.FontManager;

public final class BattleRoomAdapter extends BaseAdapter
{
  /**
   * Holds the row being bound and is replaced on every getView call, so it only means something
   * during that call.
   */
  private BattleRoomHolder holder;
  /**
   * Dimension entries in the order they were added; list index n is row n.
   */
  private List             rooms = new ArrayList();
  private Context context;


  public BattleRoomAdapter(Context paramContext) {
    this.context = paramContext;
  }


  public final void addRoom(Dimension dimension) {
    this.rooms.add(dimension);
  }


  public final int getCount() {
    return this.rooms.size();
  }


  public final Object getItem(int paramInt) {

    // An index equal to or past size() returns null instead of throwing.
    if (paramInt > this.rooms.size() - 1) {
      return null;
    }
    return this.rooms.get(paramInt);
  }


  public final long getItemId(int paramInt) {
    // Every row reports id 0.
    return 0;
  }


  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = null;
    if (paramView == null) {
      this.holder = new BattleRoomHolder();
      v = inflater.inflate(R.layout.battle_room_item, null);

      this.holder.bidButton = ((Button) v.findViewById(R.id.battle_btn_bid));

      FontManager.getInstance().applyToButtons(
          FontManager.azukiFontPath, new Button[] { this.holder.bidButton });

      v.setTag(this.holder);
    } else {
      v = paramView;
      this.holder = (BattleRoomHolder) paramView.getTag();
    }

    // A position at or past size() returns no view; the holder has already been set up by then.
    if (paramInt > this.rooms.size() - 1) {
      return null;
    }

    Dimension mDimension = (Dimension) this.rooms.get(paramInt);
    // The bid shows getBid() plus "$", for example 500 becomes "500$".
    this.holder.bidButton.setText(String.valueOf(mDimension.getBid())
        + "$");

    return v;
  }
}
