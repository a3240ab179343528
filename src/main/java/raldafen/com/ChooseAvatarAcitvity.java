/*
 * Lets a player pick one of six avatars from a grid and sends the choice to the server. A tap
 * shows a progress dialog and calls updateAvatar. handleIntent then either saves the server's
 * avatar id in UserPrefs and opens Main_Activity, or shows an alert with the failure code. Back is
 * blocked, so the screen can only be left by a successful choice.
 */
package raldafen.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.GridAdapter;
import raldafen.com.model.Tag;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.core.GameContext;
import raldafen.com.ui.AlertHelper;
import raldafen.com.ui.FontManager;
import raldafen.com.util.UserPrefs;

public class ChooseAvatarAcitvity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private GridView avatarGrid;

	@Override
	public void onBackPressed() {
		// back navigation is disabled until an avatar is chosen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_avatar);
		
		avatarGrid = (GridView) findViewById(R.id.sub_menu_gridview);
		TextView lblChooseAvatar = (TextView) findViewById(R.id.lblChooseAvatar);
		
		avatarGrid.setOnItemClickListener(this);

		avatarGrid.setAdapter(new GridAdapter(this, prepareItem()));		
		
		FontManager.getInstance().applyToTextViews(FontManager.banhMiFontPath, lblChooseAvatar);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The selector is applied on the tap itself to highlight the chosen tile while the request
		// is pending.
		avatarGrid.setSelected(true);
		avatarGrid.setSelector(R.drawable.select);
		avatarGrid.setDrawSelectorOnTop(true);
		avatarGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		
		showProgressDialog();
		// Grid positions start at 0 while avatar ids start at 1, so the third tile (position 2)
		// sends avatar 3, matching avatar3 in prepareItem's order.
		int avatarValue = position + 1;
		// send request
		try {
			ServerConnection.getInstance().updateAvatar(GameContext.getInstance().getProgress().getId(), avatarValue);
		} catch (JSONException e) {
			e.printStackTrace();
			// The call failed, so the progress dialog is hidden here.
			hideProgressDialog();
		}
	}

	/**
	 * Order matters: list index i holds avatar i+1, which onItemClick relies on.
	 */
	private List<Tag> prepareItem() {
		List<Tag> allItem = new ArrayList<Tag>();
		
		allItem.add(new Tag("Avatar 1", R.drawable.avatar1));
		allItem.add(new Tag("Avatar 2", R.drawable.avatar2));
		allItem.add(new Tag("Avatar 3", R.drawable.avatar3));
		allItem.add(new Tag("Avatar 4", R.drawable.avatar4));
		allItem.add(new Tag("Avatar 5", R.drawable.avatar5));
		allItem.add(new Tag("Avatar 6", R.drawable.avatar6));
		
		return allItem;
	}

	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.ChooseAvatarActivity";
	}

	@Override
	public final void handleIntent(Intent intent) {
		String action = intent.getAction();
		
		// Saves the avatar id the server returns, not the tapped one. The finally block hides the
		// progress dialog whether the reply succeeded, failed or was malformed.
		if (action.equals(getReceiverActions())){
			String data = intent.getStringExtra("EXTENDED_STATUS_LOG");
			
			try {
				JSONObject json = new JSONObject(data);
				boolean success = json.getBoolean("success");
				
				if (!success){
					AlertHelper.showAlert(this, "Choose avatar", "choose avatar failed with code " + json.getInt("code"));
				}else{
					int avatarId = json.getInt("avatarid");
					UserPrefs.getInstance().saveAvatar(avatarId);
					
					startActivity(new Intent(this, Main_Activity.class));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				hideProgressDialog();
			}
		}
	}
}
