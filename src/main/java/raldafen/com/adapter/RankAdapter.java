/*
 * Lists players in a ranking with one row per Inventory added through addRank. Each row shows
 * avatar, display name, money, level and the counts of wins, losses and draws. Rows are reused
 * through a RankHolder kept in the view's tag. Ranks 1 to 3 get a distinct frame image drawn over
 * the avatar.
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
import raldafen.com.model.Inventory;

public final class RankAdapter extends BaseAdapter
{
  /**
   * Holds the row being bound and is replaced on every getView call.
   */
  private RankHolder   holder;
  /**
   * Inventory entries in the order they were added; the frame is chosen from each entry's getRank
   * value, not from its list position.
   */
  private List         ranks = new ArrayList();
  private Context context;


  public RankAdapter(Context paramContext) {
    this.context = paramContext;
  }


  public final void addRank(Inventory paramInventory) {
    this.ranks.add(paramInventory);
  }


  public final int getCount() {
    return this.ranks.size();
  }


  public final Object getItem(int paramInt) {
    // An index at or past size() returns null instead of throwing.
    if (paramInt > this.ranks.size() - 1)
      return null;
    return this.ranks.get(paramInt);
  }


  public final long getItemId(int paramInt) {
    // Every row reports id 0.
    return 0L;
  }


  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

    View v = null;

    // An out-of-range position returns no view before anything is inflated.
    if (paramInt > this.ranks.size() - 1) {
      return null;
    }

    LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (paramView == null) {
      v = inflater.inflate(R.layout.rank_item, null);
      this.holder = new RankHolder();
      this.holder.frame = (ImageView) v.findViewById(R.id.rank_avatar_id);
      this.holder.draws = (TextView) v.findViewById(R.id.rank_hoa_id);
      this.holder.level = (TextView) v.findViewById(R.id.rank_level_id);
      this.holder.losses = (TextView) v.findViewById(R.id.rank_lost_id);
      this.holder.money = (Button) v.findViewById(R.id.rank_money_id);
      this.holder.wins = (TextView) v.findViewById(R.id.rank_win_id);
      this.holder.username = (TextView) v.findViewById(R.id.username_id);
      v.setTag(this.holder);
    } else {
      v = paramView;
      this.holder = (RankHolder) paramView.getTag();
    }

    Inventory rank = (Inventory) this.ranks.get(paramInt);
    // The returned instance is discarded; getAvatarResId is called on the class as a static
    // method.
    GameContext.getInstance();
    // The avatar becomes the background. Ranks 1 to 3 get a frame drawable as the
    // foreground, and every other rank gets the avatar again.
    this.holder.frame.setBackgroundResource(GameContext
        .getAvatarResId(rank.getAvatar()));
    // The rank comes from getRank, not from the row position, so an entry ranked 1 gets the first
    // frame wherever it sits in the list.
    if (rank.getRank() == 1) {
      this.holder.frame.setImageResource(R.drawable.khung_vang);
    } else if (rank.getRank() == 2) {
      this.holder.frame.setImageResource(R.drawable.khung_bac);
    } else if (rank.getRank() == 3) {
      this.holder.frame.setImageResource(R.drawable.khung_dong);
    } else
      try {
        // Any exception here is caught and ignored, so a recycled row keeps the foreground image
        // it showed before.
        GameContext.getInstance();
        this.holder.frame
            .setImageResource(GameContext
                .getAvatarResId(rank.getAvatar()));
      } catch (Exception localException) {
        ;
      }
    this.holder.username.setText(rank.getDisplayName());
    // Money is shown with no space, for example 300 becomes "300$".
    String money = String.valueOf(rank.getMoney()) + "$";
    this.holder.money.setText(money);
    // Integer division by 100, so an experience of 99 gives level 0 and 300 gives level 3.
    int lev = rank.getExperience() / 100;
    this.holder.level.setText(String.valueOf(lev));
    this.holder.wins.setText(String.valueOf(rank.getWins()));
    this.holder.losses.setText(String.valueOf(rank.getLosses()));
    this.holder.draws.setText(String.valueOf(rank.getDraws()));

    return v;
  }
}
