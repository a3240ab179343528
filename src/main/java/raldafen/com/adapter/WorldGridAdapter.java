/*
 * Fills a grid with one cell per Account added through addStage, and each cell shows a stage name.
 * When the cell is open, it also shows a reward image and a reward amount. Every getView call
 * inflates a new cell and does not use the recycled view, so each cell starts from the layout's
 * defaults. The reward image is chosen from the account's reward type, and the lock state decides
 * which views are visible.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Account;
import raldafen.com.ui.TextViewPlus;

public final class WorldGridAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Account entries in the order they were added; the i-th addStage call, counted from zero, fills
   * cell i.
   */
  private List    stages = new ArrayList();


  public WorldGridAdapter(Context paramContext) {
    this.context = paramContext;
  }


  public final void addStage(Account account) {
    this.stages.add(account);
  }


  public final int getCount() {
    return this.stages.size();
  }


  public final Object getItem(int i) {
    // An index at or past size() returns null instead of throwing.
    if (i > this.stages.size() - 1)
      return null;
    return this.stages.get(i);
  }


  public final long getItemId(int i) {
    // Every cell reports id 0.
    return 0L;
  }


  public final View getView(int i, View view, ViewGroup viewgroup) {

    View v = null;

    // An out-of-range position returns no view before anything is inflated.
    if (i > this.stages.size() - 1)
      return null;
    LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    v = inflater.inflate(R.layout.world_grid_item, null);
    ImageView lock = (ImageView) v.findViewById(R.id.stage_lock);
    ImageView stageimg = (ImageView) v.findViewById(R.id.image_view2);
    ImageView bg = (ImageView) v.findViewById(R.id.image_bgworld);
    TextViewPlus stageName = (TextViewPlus) v
        .findViewById(R.id.stage_name_id);
    TextViewPlus level = (TextViewPlus) v.findViewById(R.id.stage_taget_id);
    TextViewPlus reward = (TextViewPlus) v.findViewById(R.id.textview1);

    Account acc = (Account) this.stages.get(i);
    stageName.setText(acc.getName());

    // The label text comes from a string resource and is the same for every account.
    reward.setText(R.string.reward);
    int id = 0;
    // Maps the reward type to a drawable: 1 to item2, 2 to item3, 4 to item4, and 3 or any other
    // value to item1.
    switch (acc.getRewardType()) {

      case 1:
        id = R.drawable.item2;
        break;

      case 2:
        id = R.drawable.item3;
        break;

      case 3:
        id = R.drawable.item1;
        break;

      case 4:
        id = R.drawable.item4;
        break;

      default:
        id = R.drawable.item1;
        break;
    }

    // When isLocked() is true, the cell is drawn locked and the reward and level are hidden.
    // Otherwise they are shown.
    if (!acc.isLocked()) {
      bg.setImageResource(R.drawable.stage_cell);
      lock.setVisibility(View.GONE);
      stageimg.setVisibility(View.VISIBLE);
      stageimg.setBackgroundResource(id);
      level.setVisibility(View.VISIBLE);
      reward.setVisibility(View.VISIBLE);
    } else {
      bg.setImageResource(R.drawable.stage_cell_lock);
      lock.setVisibility(View.VISIBLE);
      stageimg.setVisibility(View.GONE);
      level.setVisibility(View.GONE);
      reward.setVisibility(View.GONE);
    }

    // The reward amount is set in both states, for example 5 becomes "+5".
    level.setText("+" + acc.getRewardAmount());
    return v;
  }
}
