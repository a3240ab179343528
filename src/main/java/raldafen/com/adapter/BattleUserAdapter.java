/*
 * Feeds a list view with one row per Inventory, showing display name, level, money, avatar and a
 * play button. Callers fill it with addUser and empty it with clear; neither method calls
 * notifyDataSetChanged itself. getView reuses rows through a BattleUserHolder kept in the view's
 * tag. On each bind it hands the row position and this adapter to a new PlayClickListener.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import raldafen.com.R;
import raldafen.com.core.GameContext;
import raldafen.com.listener.ProgressListener;
import raldafen.com.model.Inventory;
import raldafen.com.ui.FontManager;

public final class BattleUserAdapter extends BaseAdapter
{
  private List                  users = new ArrayList();
  /**
   * Package-visible rather than private, so other classes in this package can read it; it is set
   * once in the constructor.
   */
  ProgressListener              listener;
  private Context               context;
  /**
   * Holds the row currently being bound and is replaced on every getView call.
   */
  private BattleUserHolder      holder;


  public BattleUserAdapter(Context paramContext,
      ProgressListener listener) {
    this.context = paramContext;
    this.listener = listener;
  }


  public final void clear() {
    this.users.clear();
  }


  public final void addUser(Inventory inventory) {
    this.users.add(inventory);
  }


  public final int getCount() {
    return this.users.size();
  }


  public final Object getItem(int paramInt) {
    // An index at or past size() returns null instead of throwing.
    if (paramInt > this.users.size() - 1) {
      return null;
    }
    return this.users.get(paramInt);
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
      this.holder = new BattleUserHolder();
      v = inflater.inflate(R.layout.battle_user_item, null);

      this.holder.avatar = ((ImageView) v
          .findViewById(R.id.battle_user_avatar));
      this.holder.userId = ((TextView) v
          .findViewById(R.id.battle_user_userid));
      this.holder.level = ((TextView) v
          .findViewById(R.id.battle_user_level));
      this.holder.money = ((Button) v
          .findViewById(R.id.battle_user_money));
      this.holder.play = ((Button) v
          .findViewById(R.id.battle_user_play));

      FontManager.getInstance().applyToButtons(
          FontManager.azukiFontPath, new Button[] { this.holder.money });
      FontManager.getInstance().applyToTextViews(
          FontManager.verdanaFontPath, new TextView[] {
              this.holder.userId, this.holder.level });

      v.setTag(this.holder);
    } else {
      v = paramView;
      this.holder = (BattleUserHolder) paramView.getTag();
    }

    // The position must lie within the list, because unlike getItem this method does no bounds
    // check before List.get.
    Inventory i = (Inventory) this.users.get(paramInt);
    // Integer division, so an experience of 1250 gives level 12. Money is shown with a space, as "300
    // $".
    int lev = i.getExperience() / 100;
    int money = i.getMoney();

    this.holder.userId.setText(i.getDisplayName());

    this.holder.money.setText(String.valueOf(money) + " $");
    this.holder.level.setText(String.valueOf(lev));
    // The returned instance is discarded; getAvatarResId below is a static call whose result is
    // used as a drawable resource id.
    GameContext.getInstance();
    this.holder.avatar
        .setBackgroundResource(GameContext
            .getAvatarResId(i.getAvatar()));

    // A fresh listener is set on every bind, so a recycled row's button carries the position it
    // shows now, not the one it was inflated for.
    this.holder.play.setOnClickListener(new PlayClickListener(this, paramInt));

    return v;
  }
}
