/*
 * Fills a grid with one cell per Mission. Each cell is drawn either locked or open, and an open
 * cell shows its number, target price and a marker for missions not cleared. setMissions swaps in
 * the caller's list by reference, replacing the old list rather than merging with it. Every
 * getView call inflates a new cell and ignores the recycled view, so each binding starts from the
 * layout's default state.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Mission;
import raldafen.com.ui.TextViewPlus;

/**
 * Mission grid adapter. Every item is a Mission.
 */
public final class MissionAdapter extends BaseAdapter
{
  /**
   * Starts empty; after setMissions it is the caller's own list, so changes made outside show in
   * the grid. setMissions must not receive null, because getCount calls size() on this list.
   */
  private List     missions = new ArrayList();
  private Context context;


  public MissionAdapter(Context paramContext) {
    this.context = paramContext;
  }


  public final void setMissions(List paramList) {
    this.missions = paramList;
  }


  public final int getCount() {
    return this.missions.size();
  }


  public final Object getItem(int paramInt) {
    // An index at or past size() returns null instead of throwing.
    if (paramInt > this.missions.size() - 1) {
      return null;
    }
    return this.missions.get(paramInt);
  }


  public final long getItemId(int paramInt) {
    // Every cell reports id 0.
    return 0L;
  }


  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

    View v = null;

    // An out-of-range position returns no view before anything is inflated.
    if (paramInt > this.missions.size() - 1) {
      return null;
    }

    LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    v = inflater.inflate(R.layout.mission_item, null);
    ImageView notPass = (ImageView) v.findViewById(R.id.notpass);
    LinearLayout cell_bg = (LinearLayout) v.findViewById(R.id.miss_cell);
    ImageView lock = (ImageView) v.findViewById(R.id.miss_lock);
    TextViewPlus id = (TextViewPlus) v.findViewById(R.id.miss_text1);
    TextViewPlus price = (TextViewPlus) v.findViewById(R.id.miss_text2);

    Mission mission = (Mission) this.missions.get(paramInt);
    // When isLocked() is true, the cell is drawn locked and the number and price are hidden.
    // Otherwise it shows the zero-based position and getTarget() plus "$", for example 250 becomes
    // "250$".
    if (!mission.isLocked()) {
      cell_bg.setBackgroundResource(R.drawable.miss_normal);
      lock.setVisibility(View.GONE);
      id.setText(String.valueOf(paramInt));
      price.setText(String.valueOf(mission.getTarget()) + "$");
      id.setVisibility(View.VISIBLE);
      price.setVisibility(View.VISIBLE);
      // The notPass marker shows only when isCleared() is false.
      if (mission.isCleared()) {
        notPass.setVisibility(View.GONE);
      } else {
        notPass.setVisibility(View.VISIBLE);
      }

    } else {
      // A locked cell also hides the not-cleared marker, whatever isCleared returns.
      notPass.setVisibility(View.GONE);
      id.setVisibility(View.GONE);
      price.setVisibility(View.GONE);
      lock.setVisibility(View.VISIBLE);
      cell_bg.setBackgroundResource(R.drawable.miss_lock_cell);
    }
    return v;
  }
}
