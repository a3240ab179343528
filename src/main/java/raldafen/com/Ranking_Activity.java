/*
 * Shows a horizontal ranking list and the player's own standing, filled from a server reply.
 * onCreate binds the views and the two tab buttons; onStart either shows a connection-closed
 * dialog or shows a progress dialog and asks ServerConnection for the ranking, passing the current
 * player's id and selectedPosition. handleIntent later gets the reply as a JSON string broadcast
 * under the action returned by getReceiverActions, and uses it to fill myRank, the standing label
 * and a new RankAdapter. Back and home both start Main_Activity and finish this screen.
 */
package raldafen.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.RankAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.model.Inventory;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;

public class Ranking_Activity extends HeaderActivity {
    /**
     * Sent as the second argument of requestRanking in onStart; it starts at 0 and nothing in this
     * class changes it.
     */
    int selectedPosition = 0;
    Context context;
    private HorizontalListView rankList;
    RankAdapter rankAdapter;
    Button topLevelButton;
    Button topMoneyButton;
    /**
     * The player's own position, taken from the reply's myrank field and kept apart from the ranks
     * numbered in the list.
     */
    protected int myRank;
    private TextView myStandingView;

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("raldafen.com.Ranking_Activity")) {
            String status = intent.getStringExtra("EXTENDED_STATUS_LOG");
            try {
                JSONObject jsonResult = new JSONObject(status);
                // Replies for any other operation under this action are ignored, but the finally
                // block still hides the progress dialog.
                if (jsonResult.getString("operation").equals("getRankingInfo")) {
                    myRank = jsonResult.getInt("myrank");
                    myStandingView.setText("#" + myRank);
                    JSONArray dataJson = jsonResult.getJSONArray("data");
                    // A fresh adapter for each reply, so a repeated request replaces the list
                    // instead of appending to it.
                    rankAdapter = new RankAdapter(this);
                    for (int i = 0; i < dataJson.length(); i++) {
                        JSONObject obj = dataJson.getJSONObject(i);
                        Inventory r = new Inventory();
                        // Rank comes from the position in the data array, not from a server field:
                        // the third entry, i = 2, is shown as rank 3, so the array order sets the
                        // displayed order.
                        r.setRank(i + 1);
                        r.setUserId(obj.getString("userId"));
                        r.setDisplayName(obj.getString("displayName"));
                        r.setMoney(obj.getInt("money"));
                        r.setAvatar(obj.getInt("avatar"));

                        JSONObject experience = obj.getJSONObject("experience");
                        r.setWins(experience.getInt("win"));
                        r.setLosses(experience.getInt("loss"));
                        r.setDraws(experience.getInt("draw"));
                        r.setExperience(experience.getInt("totalEx"));

                        rankAdapter.addRank(r);
                    }

                   // Reached only after every entry has parsed; if any field is missing, the
                   // JSONException skips this line and the list keeps whatever adapter it had
                   // before.
                   rankList.setAdapter(rankAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                hideProgressDialog();
            }

        }
    }

    @Override
    public final void goHome() {
        SoundEffects.getInstance();
        SoundEffects.playClick();
        Intent i = new Intent(this, Main_Activity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected final String getReceiverActions() {
        return "raldafen.com.Ranking_Activity";
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, Main_Activity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        addContent(R.layout.ranking);
        rankList = (HorizontalListView) findViewById(R.id.rank_grid_content);
        rankList.setOnItemClickListener(new RankingItemClickListener(this));

        topLevelButton = (Button) findViewById(R.id.btn_rank_top_level);
        topMoneyButton = (Button) findViewById(R.id.btn_rank_top_money);
        myStandingView = (TextView) findViewById(R.id.rank_mystanding_value);

        FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath,myStandingView);
        FontManager.getInstance().applyToButtons(FontManager.banhMiFontPath,topLevelButton,topMoneyButton);

        topLevelButton.setText(R.string.topLevel);
        topMoneyButton.setText(R.string.topMoney);

        topLevelButton.setOnClickListener(new RankingFirstTabListener(this));
        topMoneyButton.setOnClickListener(new RankingSecondTabListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the request is made in onStart, coming back to this screen reloads the ranking
        // each time.
        if (ServerConnection.getInstance().isDisconnected()) showConnectionClosedDialog();
        else {
            showProgressDialog();
            ServerConnection.getInstance().requestRanking(GameContext.getInstance().getProgress().getId(), selectedPosition);
        }
    }
}
