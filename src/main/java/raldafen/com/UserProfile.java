/*
 * Shows the player's profile and lets the player choose which owned items to carry. onCreate reads
 * the name, record, level, avatar, saved item ids and owned counts from the shared progress. It
 * fills four owned-item levels and six item slots, then wires the slot grid, the owned-item strip
 * and the achievement grid. onStart asks the server for achievements, and the reply comes back
 * through handleIntent as a JSON broadcast that fills the achievement grid. Leaving by back or
 * home sends the ids in the filled slots with updateItemUsing; that reply copies those ids into
 * the progress and opens Main_Activity.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.AchievementAdapter;
import raldafen.com.adapter.GridImageAdapter;
import raldafen.com.adapter.TitledImageAdapter;
import raldafen.com.data.Progress;
import raldafen.com.core.GameContext;
import raldafen.com.model.Product;
import raldafen.com.model.Status;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.TextViewPlus;

public class UserProfile extends HeaderActivity implements View.OnClickListener {
	private TextView userNameView;
	private TextView winValueView;
	private TextView tieValueView;
	private TextView loseValueView;
	private TextView expValueView;
	
	private TextViewPlus userNameLabel;
	private TextViewPlus winLabel;
	private TextViewPlus tieLabel;
	private TextViewPlus loseLabel;
	private TextViewPlus expLabel;
	
	/**
	 * Emptied by removeItem whenever a slot is cleared.
	 */
	TextView magicDeInfoLabel;
	private HorizontalListView horizontalList;
	GridView itemGrid;
	private GridView archimentGrid;
	/**
	 * Item slots as Status entries: count holds the item id, code the drawable shown and message
	 * the description; a code of 0 marks an empty slot. Slots 0 to 3 are tied to item ids 3, 1, 2
	 * and 4.
	 */
	List usedItems;
	/**
	 * Item ids chosen for the player. onCreate loads the saved ones sorted, goHome and
	 * onBackPressed replace them with the ids about to be sent, and handleIntent copies them into
	 * the progress once the server confirms.
	 */
	private ArrayList selectedItemIds;
	/**
	 * Owned item id to count map taken from the progress, read once in onCreate.
	 */
	private HashMap itemCounts;
	private ImageView personImage;
	AchievementAdapter archimentAdapter;
	private TitledImageAdapter horizontalAdapter;
	/**
	 * While true, a click on the profile button shows the achievement grid; each click flips it.
	 */
	private boolean showingArchimentGrid = true;
	private Button profileButton;
	private List archiments;

	/**
	 * Owned count per strip position, in the order of item ids 3, 1, 2, 4. A 0 means not owned,
	 * and picking such an item offers the shop.
	 */
	private ArrayList itemLevels;
	ArrayList selectedItemImages;
	private ArrayList normalItemImages;
	GridImageAdapter itemAdapter;

	static long lastTapTime;
	static long previousTapTime;


	@Override
	protected final String getReceiverActions() {
		// Broadcast action this screen listens for; handleIntent acts only on intents carrying it.
		return "raldafen.com.UserProfile";
	}

	@Override
	protected final void goHome() {
		// Current Using Items
		final ArrayList items = new ArrayList();
		// Collects the ids of filled slots, those with a non-zero id and a non-zero drawable, in
		// slot order. With slot 0 holding id 3 and slot 2 holding id 2, items becomes [3, 2].
		if (usedItems != null && usedItems.size()>0) {
			for (int i = 0; i < usedItems.size(); i++) {
				if (((Status)usedItems.get(i)).getCount() > 0
						&& ((Status)usedItems.get(i)).getCode()!=0) {
					items.add(((Status)usedItems.get(i)).getCount());
				}
			}
		}		
		// Kept so the updateItemUsing reply in handleIntent can copy exactly these ids into the
		// progress.
		selectedItemIds = items;
		// The screen stays open here; the reply handler is what opens Main_Activity.
		ServerConnection.getInstance().updateItemUsing(GameContext.getInstance().getProgress()
				.getId(),items);		
	}

	/**
	 * Same collection and request as goHome. super is not called, so the screen is left only when
	 * the server reply arrives in handleIntent.
	 */
	@Override
	public void onBackPressed() {		
		// Current Using Items
		final ArrayList items = new ArrayList();
		if (usedItems != null && usedItems.size()>0) {
			for (int i = 0; i < usedItems.size(); i++) {
				if (((Status)usedItems.get(i)).getCount() > 0
						&& ((Status)usedItems.get(i)).getCode()!=0) {
					items.add(((Status)usedItems.get(i)).getCount());
				}
			}
		}		
		selectedItemIds = items;
		ServerConnection.getInstance().updateItemUsing(GameContext.getInstance().getProgress()
				.getId(),items);
	}
	
	/**
	 * Creates the achievement grid with ten empty placeholder products so it has cells before
	 * server data arrives, then picks the text language and attaches the click listener. Any
	 * exception is swallowed and leaves the grid partly set up.
	 */
	private void initArchimentGrid(){
		try {
			archimentGrid = (GridView) findViewById(R.id.gridview_archimentt);
			archiments = new ArrayList();
			for (int i = 0; i< 10; i++){
				Product p = new Product("","","","","","");	
				archiments.add(p);
			}
			// adapter
			archimentAdapter = new AchievementAdapter(this, archiments);
			// Only a Vietnamese locale shows the Vietnamese texts; every other language uses the
			// English ones.
			if(Locale.getDefault().getLanguage().equals("vi")) {
				archimentAdapter.setUseEnglish(false);
			}else{
				archimentAdapter.setUseEnglish(true);
			}
			archimentGrid.setAdapter(archimentAdapter);
			// listener
			archimentGrid.setOnItemClickListener(new UserProfileAchievementClickListener(this));
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the placeholder achievements with the server list, building the grid first when it
	 * has no entries yet.
	 */
	private void loadArchiments(JSONObject json){
		if (archiments == null || archiments.size() == 0) {
			initArchimentGrid();
		}

		JSONArray objs;
		try {
			if (json != null) {
				objs = json.getJSONArray("data");
			} else {
				objs = null;
			}
			// A null message or an empty data array keeps the current entries, so the placeholders
			// stay on screen.
			if (objs != null && objs.length() > 0) {
				archiments.clear();
				for (int i = 0; i < objs.length(); i++) {
					final JSONObject obj = objs.getJSONObject(i);
					if (obj != null) {
						
						String name_vi = obj.getString("name_vi");
						String image = obj.getString("image");
						String description_vi = obj.getString("description_vi");
						String name_en = obj.getString("name_en");
						String description_en = obj.getString("description_en");
						String _id = obj.getString("_id");
						// Product takes the Vietnamese name, image, Vietnamese description,
						// English name, English description and id, in that order.
						Product p = new Product(name_vi,image,description_vi,name_en,description_en,_id);						
						archiments.add(p);
					}
				}
				archimentAdapter.setItems(archiments);
				// Setting the adapter again redraws the grid with the new entries.
				archimentGrid.setAdapter(archimentAdapter);
			}
		} catch (JSONException e) {
			Log.i("LoigridItem_ArchimentAdapter", ""+e);
		}
		
	}

	@Override
	public final void handleIntent(Intent intent) {
		// Server replies arrive as JSON in the EXTENDED_STATUS_LOG extra, and the operation field
		// picks the branch; any parse or lookup failure is swallowed.
		if (intent.getAction().equals("raldafen.com.UserProfile")) {
			final String message = intent
					.getStringExtra("EXTENDED_STATUS_LOG");
			Log.i("ACTION_FRIEND_ACTIVITY", message);
			try {
				JSONObject json = new JSONObject(message);
				String operation = json.getString("operation");
				if (operation.equals("getArchiments")) {
					this.loadArchiments(json);
				}else if (operation.equals("updateItemUsing")) {					
					// Only a successful reply rewrites the progress: its items are cleared and
					// refilled from selectedItemIds, the ids sent by goHome or onBackPressed.
					if (json.getBoolean("success")) {
						GameContext.getInstance().getProgress().clearItems();
						if(selectedItemIds != null && selectedItemIds.size()>0){
							for (int i =0; i< selectedItemIds.size(); i++) {
								GameContext.getInstance().getProgress().addItem((Integer)selectedItemIds.get(i));
							}
						}
						
					}
					// goto MainActivity
					Intent i = new Intent(this, Main_Activity.class);
					// Reached whether or not the reply succeeded, so the screen is left either
					// way; on failure the progress keeps its old items.
					startActivity(i);
					finish();

				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the slot index whose stored item id equals id, or -1 when the slots are null, empty
	 * or hold no such id. addItem uses -1 to skip ids already placed.
	 */
	private int findItemIndex(int id, List usedItems) {
		if (usedItems == null || usedItems.size() == 0) {
			return -1;
		}
		for (int i = 0; i < usedItems.size(); i++) {
			if (id == ((Status)usedItems.get(i)).getCount()) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * index is the item's position in itemLevels (0 to 3). restoring is true while onCreate
	 * restores saved slots.
	 */
	final void addItem(int id, int index, boolean restoring) {
		try {
			Log.i("addItem", "" + id + ":" + restoring + ":");
			if (usedItems == null) {
				usedItems = new ArrayList();
				Log.i("addItem1", "" + id + ":" + restoring + ":");
			}
			// Goes on only when id is in no slot yet and either the player owns the item or this
			// is a user pick. While restoring, an unowned saved id is skipped silently; a user
			// pick of an unowned item falls through to the shop offer.
			if ((itemLevels.get(index) != null) && findItemIndex(id, usedItems) == -1 && (((Integer)itemLevels.get(index)) != 0 || !restoring)) {

				// item not owned yet: offer the shop
				if (((Integer)itemLevels.get(index)) == 0) {
					// Yes hands over to UserProfileShopListener; No only closes the dialog.
					new AlertDialog.Builder(this)
							.setMessage(getString(R.string.buyshopmess))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Yes",
									new UserProfileShopListener(
											this)).setNegativeButton("No",
									null).show();
				} else {
					// item owned: put it into its fixed slot
					switch (id) {
					// Each id goes to a fixed slot: id 3 to slot 0, id 1 to slot 1, id 2 to slot 2
					// and id 4 to slot 3, and any other id changes nothing. For example,
					// selectItem(3, 0) with a level of 2 at position 0 puts item1 and id 3 into
					// slot 0.
					case 1:
						((Status)usedItems.get(1)).setMessage(getString(R.string.item2Des));
						((Status)usedItems.get(1)).setCode(
								R.drawable.item2);
						((Status)usedItems.get(1)).setCount(id);
						break;
					case 2:
						((Status)usedItems.get(2)).setMessage(getString(R.string.item3Des));
						((Status)usedItems.get(2)).setCode(
								R.drawable.item3);
						((Status)usedItems.get(2)).setCount(id);
						break;
					case 3:
						((Status)usedItems.get(0)).setMessage(getString(R.string.item1Des));
						((Status)usedItems.get(0)).setCode(
								R.drawable.item1);
						((Status)usedItems.get(0)).setCount(id);
						break;
					case 4:
						((Status)usedItems.get(3)).setMessage(getString(R.string.item4Des));
						((Status)usedItems.get(3)).setCode(
								R.drawable.item4);
						((Status)usedItems.get(3)).setCount(id);
						break;
					}
					// A user pick redraws the grid by setting the adapter again with the updated
					// slots.
					if (!restoring) {
						itemAdapter.setItems(usedItems);
						itemGrid.setAdapter(itemAdapter);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Empties the slot at index when it holds a drawable. A slot at 6 or above is removed and
	 * later entries shift down, while slots 0 to 5 are reset to message " ", code 0 and id 0 so
	 * their positions stay fixed. An index past the end throws and is swallowed.
	 */
	final void removeItem(int index) {
		try {
			if (usedItems != null && usedItems.size() != 0
					&& ((Status)usedItems.get(index)).getCode() != 0) {
				// the first six slots are fixed and only get cleared
				if (index >= 6) {
					usedItems.remove(index);
				} else {
					((Status)usedItems.get(index)).setMessage(" ");
					((Status)usedItems.get(index)).setCode(0);
					((Status)usedItems.get(index)).setCount(0);
				}
				Log.i("removeItemUsing", "" + index + ":" + usedItems.get(index));
				// Setting the adapter again shows the changed slot, and the info label is then
				// cleared.
				itemAdapter.setItems(usedItems);
				itemGrid.setAdapter(itemAdapter);
				magicDeInfoLabel.setText("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Entry point for user picks: the same as addItem with restoring false, so an unowned item
	 * offers the shop and the grid refreshes.
	 */
	final void selectItem(int id, int index) {
		addItem(id, index, false);
	}

	// maps a position in the item list to its item id
	static int toItemId(int position) {
		int id = 0;
		switch (position) {
		case 0:
			id = 3;
			break;
		case 1:
			id = 1;
			break;
		case 2:
			id = 2;
			break;
		case 3:
			id = 4;
			break;
		default:
			break;
		}
		return id;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackground(R.drawable.bg);
		addFooter(R.layout.user_profile_footer);
		addContent(R.layout.userprofile);

		// The first failing lookup or call skips the rest of this block silently.
		try {
			itemGrid = (GridView) findViewById(R.id.gridview);
			magicDeInfoLabel = (TextView) findViewById(R.id.lblMagicDeInfo);
			// user
			userNameView = (TextView) findViewById(R.id.lblUserNameInfoShow);
			winValueView = (TextView) findViewById(R.id.lblWinValueInfo);
			loseValueView = (TextView) findViewById(R.id.lblLoseValueInfo);
			tieValueView = (TextView) findViewById(R.id.lblTieValueInfo);
			expValueView = (TextView) findViewById(R.id.lblExpValueInfo);

			userNameLabel = (TextViewPlus) findViewById(R.id.lblUserNameInfo);
			winLabel = (TextViewPlus) findViewById(R.id.lblWinInfo);
			tieLabel = (TextViewPlus) findViewById(R.id.lblTieInfo);
			loseLabel = (TextViewPlus) findViewById(R.id.lblLoseInfo);
			expLabel = (TextViewPlus) findViewById(R.id.lblExpInfo);
			
			// user
			userNameLabel.setText(getString(R.string.lblUserNameInfo));
			winLabel.setText(getString(R.string.lblWinInfo));
			tieLabel.setText(getString(R.string.lblTieInfo));
			loseLabel.setText(getString(R.string.lblLoseInfo));
			expLabel.setText(getString(R.string.lblExpInfo));
			
			profileButton = (Button) findViewById(R.id.boxprofile_btn_id);
			profileButton.setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			Progress progess = GameContext.getInstance().getProgress();
			if (progess != null) {
				// A copy of the saved ids is sorted ascending, so [4, 1] is restored as 1, then 4.
				selectedItemIds = new ArrayList(progess.getItems());
				itemCounts = progess.getCounts();
				if (selectedItemIds != null) {
					Collections.sort(selectedItemIds);
				}
				userNameView.setText(progess.getName());
				// The exp view shows the level value.
				String exp = String.valueOf(progess.getLevel());
				expValueView.setText(exp);
				loseValueView.setText(String.valueOf(progess.getLosses()));
				tieValueView.setText(String.valueOf(progess.getDraws()));
				winValueView.setText(String.valueOf(progess.getWins()));
				
				personImage = (ImageView) findViewById(R.id.imagePerson);
				// Avatars 1 to 6 pick a person drawable; any other value leaves the image
				// background unchanged.
				switch (GameContext.getInstance().getProgress().getAvatar()) {
				case 1:
					personImage.setBackgroundResource(R.drawable.person1);

					break;
				case 2:
					personImage.setBackgroundResource(R.drawable.person2);

					break;
				case 3:
					personImage.setBackgroundResource(R.drawable.person3);

					break;
				case 4:
					personImage.setBackgroundResource(R.drawable.person4);

					break;
				case 5:
					personImage.setBackgroundResource(R.drawable.person5);

					break;
				case 6:
					personImage.setBackgroundResource(R.drawable.person6);

					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		// adapter
		itemLevels = new ArrayList();
		// Four positions for item ids 3, 1, 2 and 4, each starting at 0 (not owned) until the
		// counts below are read.
		itemLevels.add(0);
		itemLevels.add(0);
		itemLevels.add(0);
		itemLevels.add(0);

		normalItemImages = new ArrayList();
		// Strip drawables follow the position order, so position 0 uses item1 because it stands
		// for id 3.
		normalItemImages.add(R.drawable.item1_normal);
		normalItemImages.add(R.drawable.item2_normal);
		normalItemImages.add(R.drawable.item3_normal);
		normalItemImages.add(R.drawable.item4_normal);

		selectedItemImages = new ArrayList();
		selectedItemImages.add(R.drawable.item1_select);
		selectedItemImages.add(R.drawable.item2_select);
		selectedItemImages.add(R.drawable.item3_select);
		selectedItemImages.add(R.drawable.item4_select);
		if (itemCounts != null) {
			// Owned counts go to their positions; for example, a count of 5 for id 4 lands at
			// position 3. Ids outside 1 to 4 are ignored.
			Integer[] ids = (Integer[]) itemCounts.keySet().toArray(	new Integer[0]);
			Arrays.sort(ids);
			for (int id : ids) {
				switch (id) {
				case 1:
					itemLevels.set(1, (Integer)itemCounts.get(id));
					break;
				case 2:
					itemLevels.set(2, (Integer)itemCounts.get(id));
					break;
				case 4:
					itemLevels.set(3, (Integer)itemCounts.get(id));
					break;
				case 3:
					itemLevels.set(0, (Integer)itemCounts.get(id));
					break;
				}
			}
		}

		// The slot list always starts as six blank entries with message " ", before any saved id
		// is restored.
		usedItems = new ArrayList();
		if (usedItems.size() < 6) {
			for (int i = usedItems.size(); i< 6; i++) {
				Status st = new Status();
				st.setMessage(" ");
				usedItems.add(st);
			}			
		}
		// Saved ids are placed through addItem in restore mode. The switch turns each id into its
		// strip position, for example id 4 into position 3, and an unknown id falls back to
		// position 0.
		if (selectedItemIds != null) {			
			for (int k = 0; k < selectedItemIds.size(); k++) {
				int index = 0;
				switch ((Integer)selectedItemIds.get(k)) {
				case 1:
					index = 1;
					break;
				case 2:
					index = 2;
					break;
				case 4:
					index = 3;					
					break;				
				case 3:
					 index = 0;
					break;
				}
				// Runs before itemAdapter is created; restoring true makes addItem skip the grid
				// refresh.
				addItem((Integer) selectedItemIds.get(k), index, true);
			}
		}

		itemAdapter = new GridImageAdapter(this,
				usedItems);
		horizontalAdapter = new TitledImageAdapter(this,
				itemLevels, normalItemImages);
		// Screens narrower than 480 pixels get 30-pixel columns and wrap-content sizes. Screens
		// wider than 1000 get a 330 height for the slot area and a 340 width for the info label.
		if (getWindowManager().getDefaultDisplay().getWidth() < 480) {
			itemGrid.setColumnWidth(30);
			RelativeLayout uptop = (RelativeLayout) findViewById(R.id.uprofile_content_layout7);
			uptop.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			itemGrid.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			Log.i("setWidth", "set width");

		} else if (getWindowManager().getDefaultDisplay()
				.getWidth() > 1000) {
			RelativeLayout uptop = (RelativeLayout) findViewById(R.id.uprofile_content_layout7);
			uptop.getLayoutParams().height = 330;
			magicDeInfoLabel.getLayoutParams().width = 340;
				
		}
		itemGrid.setAdapter(itemAdapter);
		horizontalList = (HorizontalListView) findViewById(R.id.listview);
		horizontalList.setAdapter(horizontalAdapter);
		
				
		itemGrid.setOnItemClickListener(new UserProfileItemClickListener(this));
		horizontalList.setOnItemClickListener(new UserProfileOwnedItemClickListener(this));
		// The achievement grid is built last; loadArchiments rebuilds it only if this left it
		// empty.
		initArchimentGrid();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the profile button toggles between the item grid and the achievement grid, and its
		// label changes with each switch.
		if (v.getId() == profileButton.getId()){
			if (showingArchimentGrid){
				itemGrid.setVisibility(View.INVISIBLE);
				archimentGrid.setVisibility(View.VISIBLE);
				profileButton.setText(getString(R.string.mapbox));
			}else{
				profileButton.setText(getString(R.string.archiment));
				archimentGrid.setVisibility(View.INVISIBLE);
				itemGrid.setVisibility(View.VISIBLE);
				
			}
			showingArchimentGrid = !showingArchimentGrid;
		}		
	}

	@Override
	public void onStart() {
		super.onStart();
		// When disconnected, only the closed-connection dialog is shown. Otherwise the profile
		// button appears and achievements are requested for the player's progress id, with the
		// answer coming through handleIntent.
		if (ServerConnection.getInstance().isDisconnected()) {
			showConnectionClosedDialog();
		} else {
			profileButton.setVisibility(View.VISIBLE);
			ServerConnection.getInstance().requestArchiments(GameContext.getInstance().getProgress()
					.getId());
		}		
	}
}
