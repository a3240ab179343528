/*
 * Shows the mission worlds in a horizontal list. onStart shows a progress dialog and asks the
 * server for the world list. The reply arrives as a broadcast JSON message in handleIntent, which
 * passes it to loadWorlds and then hides the dialog. loadWorlds builds one Account per world, with
 * a name chosen by locale, a background and a reward. It sets each world's lock state from saved
 * progress, stores the world in the shared cache by id and adds it to the adapter. Back and home
 * both open Main_Activity and close this screen.
 */
package raldafen.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.devsmart.android.ui.HorizontalListView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.WorldGridAdapter;
import raldafen.com.data.UserInfo;
import raldafen.com.core.GameContext;
import raldafen.com.model.Account;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.TextViewPlus;
import raldafen.com.util.UserPrefs;

public class WorldsActivity extends HeaderActivity{

	private TextViewPlus stageBanner;
	private HorizontalListView worldList;
	WorldGridAdapter worldAdapter;
	Context context;
	/**
	 * Read once in onCreate. A vi language picks the Vietnamese names; any other language picks
	 * the English ones.
	 */
	private Locale locale ;
	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.WorldsActivity";
	}

	@Override
	protected final void goHome() {
		// Home leaves the same way as back.
		onBackPressed();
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
		setBackground(R.drawable.bg_mission);		
		addContent(R.layout.world);
		context = this;
		locale = Locale.getDefault();
		// maingrid
		stageBanner = (TextViewPlus) findViewById(R.id.stage_baner_id);
		worldList = (HorizontalListView) findViewById(R.id.world_grid);
		worldList.setOnItemClickListener(new WorldsItemClickListener(this));
		// loadWorlds sets the world count on userInfo, so it must exist before the reply arrives.
		if (GameContext.getInstance().userInfo == null) {
			GameContext.getInstance().userInfo = new UserInfo();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ServerConnection.getInstance().isDisconnected()) {
			showConnectionClosedDialog();
		} else {
			showProgressDialog();
			ServerConnection.getInstance().requestMissionWorlds();
		}
	}
	
	private void loadWorlds(JSONObject json){
		try {
			String key = "name_vi";
			if(locale.getLanguage().equals("vi")) {
				key = "name_vi";
				stageBanner.setText(json.getString(key));
			}else {
				key = "name_en";
				stageBanner.setText(json.getString(key));
			}
			JSONArray objs = json.getJSONArray("data");
			worldAdapter = new WorldGridAdapter (this);
			// Index of the latest world marked finished so far; it starts at -1, so world 0 is
			// always open.
			int lastFinished = -1;
			int n = objs.length();
			// The world count is set to the list length, e.g. 5 for a five-entry list.
			GameContext.getInstance().userInfo.setWorldCount(n);
			// The shared cache is emptied first, so it holds only the worlds of this reply.
			GameContext.cache.clear();
			for (int i=0; i<n; i++){
				final JSONObject obj = objs.getJSONObject(i);
				Account account = new Account();
				String id = obj.getString("_id");
				account.setId(id);
				if(locale.getLanguage().equals("vi")) {
					account.setName(obj.getString("name_vi"));
				}else {
					account.setName(obj.getString("name_en"));
				}
				account.setBackground(obj.getString("bg"));
				//reward
				JSONObject reward = obj.getJSONObject("reward");
				account.setRewardAmount(reward.getInt("amount"));
				account.setRewardItemId(reward.getInt("itemid"));
				account.setRewardType(reward.getInt("type"));
				// a finished world and the one right after it are open
				if (UserPrefs.getInstance().isSet(id)){
					account.setLocked(false);
					lastFinished = i;
				}else{
					// Only the world right after the latest finished one opens. With world 0
					// finished, lastFinished is 0: world 1 opens and world 2 stays closed.
					if (i==(lastFinished+1)){
						account.setLocked(false);
					}else{
						account.setLocked(true);
					}
				}
				GameContext.cache.put(id, account );
				worldAdapter.addStage(account);				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		worldList.setAdapter(worldAdapter);
		
	}

	@Override
	public final void handleIntent(Intent intent) {
		if (intent.getAction().equals("raldafen.com.WorldsActivity")) {
			final String message = intent
					.getStringExtra("EXTENDED_STATUS_LOG");
			try {
				JSONObject json = new JSONObject(message);
				String operation = json.getString("operation");
				if (operation.equals("getMissionWorldList")) {
					this.loadWorlds(json);
				} 						
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The dialog opened in onStart is hidden for every reply under this action,
				// including parse failures and other operations.
				hideProgressDialog();
			}
		}
	}

}
