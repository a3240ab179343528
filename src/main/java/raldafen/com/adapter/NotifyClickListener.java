/*
 * On each click, tells the given TitledImageAdapter its data changed, so its list redraws.
 */
package raldafen.com.adapter;

import android.view.View;

final class NotifyClickListener implements View.OnClickListener
{
  final TitledImageAdapter adapter;


  NotifyClickListener(TitledImageAdapter adapter) {
    this.adapter = adapter;
  }


  @Override
  public final void onClick(View paramView) {
    this.adapter.notifyDataSetChanged();
  }
}
