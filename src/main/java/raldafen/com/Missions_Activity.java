/*
 * Shows the stage grid for one world. onStart requests the stage list for the world id taken from
 * the launching intent, and handleIntent passes the getStageList reply to loadStages. loadStages
 * rebuilds the world's cached mission list with lock and clear states, then hands it to the grid's
 * adapter. Stage clicks go to MissionsItemClickListener, while back leads to the world list and
 * home to the main screen.
 */
package raldafen.com;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.MissionAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.model.Account;
import raldafen.com.model.Mission;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.util.UserPrefs;

public class Missions_Activity extends HeaderActivity{
	
	MissionAdapter missionAdapter;
	private GridView missionGrid;
	/**
	 * Set from the launching intent's "worldid" extra; it keys both the stage request and the
	 * account lookup in GameContext.cache.
	 */
	public String worldId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackground(R.drawable.bg_mission);
		this.addContent(R.layout.mission);
		missionGrid= (GridView) findViewById(R.id.mission_id);
		missionGrid.setOnItemClickListener(new MissionsItemClickListener(this));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		worldId = bundle.getString("worldid");
	}
	
	@Override
	public final void handleIntent(Intent intent) {
		// Only intents whose action equals this class name, the value getReceiverActions returns,
		// are handled, and the progress dialog is hidden after each one.
		if(intent.getAction().equals(Missions_Activity.class.getName())){
			final String data = intent.getStringExtra("EXTENDED_STATUS_LOG"); // get responsed package's data from server.
			try {
					final JSONObject jsonRoot = new JSONObject(data);  
					final String operation = jsonRoot.getString("operation");
					if(operation.equals("getStageList")){				
						this.loadStages(jsonRoot);
					}
		   	
			}catch (JSONException ex) {
				ex.printStackTrace();
			}finally{  
				this.hideProgressDialog(); 
			}
		}
	}
	private void loadStages(JSONObject jsonRoot) {

		try {
			// A new adapter is built for each reply and is attached to the grid at the end, even
			// when parsing stops partway.
			missionAdapter = new MissionAdapter(this);
			final JSONArray jsonStages = jsonRoot.getJSONArray("data"); 
			final int size = jsonStages.length();
			int i = 0;
			// lastCleared holds the index of the last flagged stage, and -1 means none yet, so stage 0
			// counts as the one following it. For example, with stages 0 and 1 flagged, stage 2
			// stays unlocked and stages 3 onward are locked.
			int lastCleared = -1;
			Account currentAcc = (Account)GameContext.cache.get(worldId);
			// With no cached account for this world the method returns before setAdapter, so the
			// grid keeps its current adapter.
			if(currentAcc == null) return;
			// The cached list is cleared so it holds exactly the stages of this reply.
			currentAcc.getMissions().clear();

			for (i = 0; i < size; i++) {
				JSONObject stage = jsonStages.getJSONObject(i);
				
				Mission settings = new Mission();
				settings.setWorldId(worldId);
				settings.setMissionId(stage.getString("_id"));
				settings.setReward(stage.getInt("stagereward"));
				settings.setTarget(stage.getInt("target"));
				settings.setTime(stage.getInt("time"));
				settings.setOrder(i); // order in the stage list

				// A flagged stage is cleared and unlocked whatever the stages before it hold, and
				// the next unlocked stage is counted from it. For example, with only stage 1
				// flagged, stages 0, 1 and 2 are unlocked.
				if (UserPrefs.getInstance().getFlag(settings.getWorldId(), settings.getMissionId())) {
					settings.setCleared(true);
					settings.setLocked(false);
					lastCleared = i;
				} else {
					if (i == lastCleared + 1) {
						settings.setLocked(false);
						settings.setCleared(false);
					} else {
						settings.setLocked(true);
						settings.setCleared(false);
					}
				}

				currentAcc.getMissions().add(settings);
			} 
			
			missionAdapter.setMissions(currentAcc.getMissions());
			missionAdapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		missionGrid.setAdapter(missionAdapter);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, WorldsActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(ServerConnection.getInstance().isDisconnected()){
			this.showConnectionClosedDialog();
		}
		else{
			this.showProgressDialog();
			ServerConnection.getInstance().requestStageList(worldId);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public final void goHome() {
		SoundEffects.getInstance().playClick();
		Intent intent = new Intent(this, Main_Activity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected final String getReceiverActions() {
		return Missions_Activity.class.getName();
	}
}
