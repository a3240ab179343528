/*
 * Runs the online battle lobby. It asks the server for rooms, shows rooms and then players in two
 * horizontal lists, and lets the player challenge someone or answer an incoming challenge. Every
 * server reply arrives as a broadcast intent, and handleIntent routes its JSON by the "operation"
 * field to the populate, dialog or launch step. The selected opponent, the incoming request, both
 * dialogs, the countdown timer and currentRoomId are shared between these steps and the listener
 * objects built with this activity. An "initBattleRequest" reply closes the dialogs, stops the
 * timer and hands the whole JSON to GoldminerPlayOnline.
 */
package raldafen.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.BattleRoomAdapter;
import raldafen.com.adapter.BattleUserAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.listener.ProgressListener;
import raldafen.com.model.Dimension;
import raldafen.com.model.Inventory;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.ToastHelper;

public class BattleActivity extends HeaderActivity implements ProgressListener{
	
	private HorizontalListView roomList;
	private HorizontalListView userList;
	
	/**
	 * Fields without a modifier are package-visible, so the listener classes in this package that
	 * receive this activity can read and change them.
	 */
	BattleRoomAdapter roomAdapter;
	private BattleUserAdapter userAdapter;
	
	/**
	 * Opponent picked from the user list; its user id is put into the failure toast when a
	 * battleResponse reports no success.
	 */
	Inventory selectedOpponent;
	/**
	 * Sender of the latest incoming challenge, filled by handleBattleRequest.
	 */
	Inventory incomingRequest;
	
	private Dialog opponentDialog;
	private Dialog requestDialog;
	
	View selectedRoomView;
	
	
	/**
	 * Timeout for the incoming-request dialog. At most one runs at a time, because
	 * showBattleDialog cancels the previous timer before starting a new one.
	 */
	CountDownTimer countdownTimer;
	
	Context context;
	
	/**
	 * Player count from the last joinRoomRequest reply; it is set even when the reply has no
	 * "data" array.
	 */
	int playerCount;
	/**
	 * -1 means no room is joined; leaveRoom is sent only when this holds some other value.
	 */
	int currentRoomId = -1;
	/**
	 * Shown on the dialogs' bidding button with a dollar sign appended, so 500 shows as "500$".
	 */
	int bidAmount;
	int playerPage = 0;

	@Override
	public void onBackPressed() {
		if (currentRoomId != -1){
			ServerConnection.getInstance().leaveRoom(currentRoomId, GameContext.getInstance().getProgress().getId());
		}
		
		startActivity(new Intent(this, Main_Activity.class));
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addContent(R.layout.activity_battle);
		
		// Kept so the dialog builders can inflate views and create dialogs against this activity.
		context = this;
		
		roomList = (HorizontalListView) findViewById(R.id.battle_list_rooms);
		userList = (HorizontalListView) findViewById(R.id.battle_list_user);
		
		// Room taps go to BattleRoomClickListener, which is given this activity so it can reach
		// the fields above.
		roomList.setOnItemClickListener(new BattleRoomClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (ServerConnection.getInstance().isDisconnected()){
			showConnectionClosedDialog();
		}else{
			// The progress dialog stays up until handleIntent gets the next reply, which hides it
			// before parsing.
			showProgressDialog();
			// get room list
			ServerConnection.getInstance().requestBattleRooms();
		}
	}
	
	/**
	 * Each entry of "rooms" is a single integer bid, and its array position becomes the room
	 * index, so [100, 500] yields Dimension(0, 100) and Dimension(1, 500). A fresh adapter
	 * replaces the old one on every reply, and the join hint toast shows for five seconds.
	 */
	private void populateRoomList(JSONObject json) throws JSONException{
		JSONArray data = json.getJSONArray("rooms");
		roomAdapter = new BattleRoomAdapter(this);
		for (int i = 0; i < data.length(); i++){
			int bid = data.getInt(i);
			Dimension item = new Dimension(i, bid);
			roomAdapter.addRoom(item);
		}
		roomList.setAdapter(roomAdapter);
		
		ToastHelper.getInstance().showToast(this, 5000L, getString(R.string.join_battle_hint));
	}
	
	/**
	 * Reads "count" first, so playerCount changes even if parsing fails later. Without a "data"
	 * key the list is left untouched; an empty array shows the empty-battle toast and clears the
	 * existing adapter in place.
	 */
	private void populateUserList(JSONObject json) throws JSONException{
		playerCount = json.getInt("count");
		if (json.has("data")){
			JSONArray data = json.getJSONArray("data");
			if (data.length() > 0){
				// The new adapter replaces userAdapter only once every entry is parsed. A missing
				// field below throws, leaving both userAdapter and userList as they were.
				BattleUserAdapter adapter = new BattleUserAdapter(this, this);
				for (int i = 0; i < data.length(); i++){
					JSONObject item = data.getJSONObject(i);
					
					String userid = item.getString("userid");
					String displayName = item.getString("displayName");
					int money = item.getInt("money");
					int ex = item.getInt("ex");
					int avatar = item.getInt("avatar");
					
					Inventory user = new Inventory();
					user.setUserId(userid);
					user.setDisplayName(displayName);
					user.setMoney(money);
					user.setExperience(ex);
					user.setAvatar(avatar);
					
					// Drops any items the new Inventory starts with, so it ends up holding just
					// the ids listed in "itemusing".
					user.clearItems();
					
					JSONArray usingItem = item.getJSONArray("itemusing");
					
					for (int j = 0; j < usingItem.length(); j++){
						int itemid = usingItem.getInt(j);
						user.addItem(itemid);
					}
					
					adapter.addUser(user);
				}
				userAdapter = adapter;
				userList.setAdapter(userAdapter);
			}else{
				ToastHelper.getInstance().showToast(BattleActivity.this, 3000L, getString(R.string.battle_empty));
				if (userAdapter != null){
					userAdapter.clear();
					userAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	/**
	 * Builds the dialog for an incoming challenge: the local player on one side, the challenger on
	 * the other, the bid on a button and a countdown text. Any request dialog already showing is
	 * dismissed first, so only the latest challenge is on screen.
	 */
	private void showBattleDialog(Inventory opponent){
		SoundEffects.getInstance();
		SoundEffects.playCetiAlpha();
		dismissRequestDialog();
		
		View dialogView = LayoutInflater.from(context).inflate(R.layout.battle_play_dialog, null);
		
		ImageView myAvatar = (ImageView) dialogView.findViewById(R.id.battle_my_avatar);
		TextView myUserName = (TextView) dialogView.findViewById(R.id.battle_my_userid);
		TextView myLevel = (TextView) dialogView.findViewById(R.id.battle_my_level);
		ImageView myItem1 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item1);
		ImageView myItem2 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item2);
		ImageView myItem3 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item3);
		ImageView myItem4 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item4);
		
		myAvatar.setBackgroundResource(GameContext.getInstance().getAvatarResId(GameContext.getInstance().getProgress().getAvatar()));
		myUserName.setText(GameContext.getInstance().getProgress().getName());
		// Both levels are derived from experience.
		myLevel.setText("Level: " + 	GameContext.getInstance().getProgress().getLevel());
		
		ArrayList<Integer> itemList = GameContext.getInstance().getProgress().getItems();
		// Item ids 1 to 4 each fill one fixed slot. Any other id is ignored, and a slot whose id
		// is absent keeps its layout default.
		for (int i = 0; i < itemList.size(); i++){
			if (itemList.get(i) == 1) myItem1.setImageResource(R.drawable.battle_item1);
			else if (itemList.get(i) == 2) myItem2.setImageResource(R.drawable.battle_item2);
			else if (itemList.get(i) == 3) myItem3.setImageResource(R.drawable.battle_item3);
			else if (itemList.get(i) == 4) myItem4.setImageResource(R.drawable.battle_item4);
		}
		
		ImageView oppAvatar = (ImageView) dialogView.findViewById(R.id.battle_opp_avatar);
		TextView oppUserName = (TextView) dialogView.findViewById(R.id.battle_opp_userid);
		TextView oppLevel = (TextView) dialogView.findViewById(R.id.battle_opp_level);
		ImageView oppItem1 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item1);
		ImageView oppItem2 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item2);
		ImageView oppItem3 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item3);
		ImageView oppItem4 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item4);
		
		oppAvatar.setBackgroundResource(GameContext.getInstance().getAvatarResId(opponent.getAvatar()));
		oppUserName.setText(opponent.getDisplayName());
		// Opponent level is experience divided by 100 using integer division, so 250 experience
		// shows "Level: 2".
		oppLevel.setText("Level: " + opponent.getExperience() / 100);
		
		ArrayList<Integer> oppItemList = opponent.getItems();
		for (int i = 0; i < oppItemList.size(); i++){
			if (oppItemList.get(i) == 1) oppItem1.setImageResource(R.drawable.battle_item1);
			else if (oppItemList.get(i) == 2) oppItem2.setImageResource(R.drawable.battle_item2);
			else if (oppItemList.get(i) == 3) oppItem3.setImageResource(R.drawable.battle_item3);
			else if (oppItemList.get(i) == 4) oppItem4.setImageResource(R.drawable.battle_item4);
		}
		
		
		final TextView timeoutText = (TextView) dialogView
				.findViewById(R.id.battle_start_timeout);
		
		Button bidding = (Button) dialogView.findViewById(R.id.battle_play_bidding);
		bidding.setText(bidAmount + "$");
		
		TextView txtVs = (TextView) dialogView.findViewById(R.id.battle_txt_vs);
		
		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath, myUserName, myLevel, oppUserName, oppLevel, bidding, txtVs, timeoutText);
		
		final Button startWar = (Button) dialogView.findViewById(R.id.battle_start_button);
		Button exitWar = (Button) dialogView.findViewById(R.id.battle_exit_btn);
		FontManager.getInstance().applyToButtons(FontManager.banhMiFontPath, startWar);
		requestDialog = new Dialog(context, R.style.Theme_CustomDialog);
		requestDialog.setContentView(dialogView);
		
		// display the dialog
		requestDialog.show();
		
		// Exit and start are handled by listener objects holding this activity, so they can act on
		// its fields and dismissal methods.
		exitWar.setOnClickListener(new BattleCancelClickListener(this));
		
		startWar.setOnClickListener(new BattleConfirmClickListener(this));
		
		// Any earlier timer is cancelled, so it cannot decline this request. The field is kept so
		// initBattleRequest can cancel the countdown before leaving.
		if (countdownTimer != null) countdownTimer.cancel();
		countdownTimer = new BattleCountdownTimer(this, timeoutText).start();
	}
	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.BattleActivity";
	}

	@Override
	public final void handleIntent(Intent intent) {
		String action = intent.getAction();
		
		// Every matching reply hides the progress dialog before parsing, so a malformed one does
		// not leave it showing. JSON errors are printed and otherwise dropped.
		if (action.equals(getReceiverActions())){
			hideProgressDialog();
			String data = intent.getStringExtra("EXTENDED_STATUS_LOG");
			
			try {
				JSONObject json = new JSONObject(data);
				String op = json.getString("operation");
				
				if (op.equals("getBattleRoomList")){
					populateRoomList(json);
				}else if (op.equals("joinRoomRequest")){
					populateUserList(json);
				}else if (op.equals("battleRequest")){
					handleBattleRequest(json);
				}else if (op.equals("battleResponse")){
					// A failed battleResponse is reported only when an opponent was selected; a
					// successful one does nothing here, because the game starts on
					// initBattleRequest.
					boolean success = json.getBoolean("success");
					
					if (!success){
						if (selectedOpponent != null){
							String message = MessageFormat.format(getString(R.string.battle_request_failed), selectedOpponent.getUserId());
							ToastHelper.getInstance().showToast(this, 3000L, message);
						}
					}
				}else if (op.equals("ignoreBattleRequest")){
					// The "friendid" value is put into the ignore message.
					String username = json.getString("friendid");
					String message = MessageFormat.format(getString(R.string.battle_ignore), username);
					ToastHelper.getInstance().showToast(this, 3000L, message);
				}else if (op.equals("confirmBattleRequest")){
					// nothing to do here
				}else if (op.equals("confirmBattleResponse")){
					// nothing to do here
				}else if (op.equals("initBattleRequest")){
					
					// Both dialogs and the timer are cleared before launching, so the countdown
					// cannot tick or fire after the battle screen opens.
					dismissOpponentDialog();
					dismissRequestDialog();
					
					if (countdownTimer != null){
						countdownTimer.cancel();
						countdownTimer = null;
					}
					
					Intent battleIntent =  new Intent(this, GoldminerPlayOnline.class);
					// The whole reply is passed on as a string under the "json" extra.
					battleIntent.putExtra("json", json.toString());
					
					startActivity(battleIntent);
					// Finishing removes this lobby, so leaving the battle screen does not return
					// here.
					finish();
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public final void onOpponentSelected(int position) {
		if (userAdapter != null){
			final Inventory opponent = (Inventory) userAdapter.getItem(position);
			
			if (opponent != null){
				// Stored before the dialog is built so that a later battleResponse failure can
				// name this player. Any earlier challenge dialog still showing is then closed.
				selectedOpponent = opponent;
				
				//show confirmation dialog			
				

				dismissOpponentDialog();
				
				
				View dialogView = LayoutInflater.from(context).inflate(R.layout.battle_play_dialog, null);
				
				ImageView myAvatar = (ImageView) dialogView.findViewById(R.id.battle_my_avatar);
				TextView myUserName = (TextView) dialogView.findViewById(R.id.battle_my_userid);
				TextView myLevel = (TextView) dialogView.findViewById(R.id.battle_my_level);
				ImageView myItem1 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item1);
				ImageView myItem2 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item2);
				ImageView myItem3 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item3);
				ImageView myItem4 = (ImageView) dialogView.findViewById(R.id.battle_my_using_item4);
				
				myAvatar.setBackgroundResource(GameContext.getInstance().getAvatarResId(GameContext.getInstance().getProgress().getAvatar()));
				myUserName.setText(GameContext.getInstance().getProgress().getName());
				myLevel.setText("Level: " + 	GameContext.getInstance().getProgress().getLevel());
				
				ArrayList<Integer> itemList = GameContext.getInstance().getProgress().getItems();
				for (int i = 0; i < itemList.size(); i++){
					if (itemList.get(i) == 1) myItem1.setImageResource(R.drawable.battle_item1);
					else if (itemList.get(i) == 2) myItem2.setImageResource(R.drawable.battle_item2);
					else if (itemList.get(i) == 3) myItem3.setImageResource(R.drawable.battle_item3);
					else if (itemList.get(i) == 4) myItem4.setImageResource(R.drawable.battle_item4);
				}
				
				ImageView oppAvatar = (ImageView) dialogView.findViewById(R.id.battle_opp_avatar);
				TextView oppUserName = (TextView) dialogView.findViewById(R.id.battle_opp_userid);
				TextView oppLevel = (TextView) dialogView.findViewById(R.id.battle_opp_level);
				ImageView oppItem1 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item1);
				ImageView oppItem2 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item2);
				ImageView oppItem3 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item3);
				ImageView oppItem4 = (ImageView) dialogView.findViewById(R.id.battle_opp_using_item4);
				
				oppAvatar.setBackgroundResource(GameContext.getInstance().getAvatarResId(opponent.getAvatar()));
				oppUserName.setText(opponent.getDisplayName());
				// Same integer division as the incoming dialog: 199 experience shows Level 0 and
				// 200 shows Level 1.
				oppLevel.setText("Level: " + opponent.getExperience() / 100);
				
				ArrayList<Integer> oppItemList = opponent.getItems();
				for (int i = 0; i < oppItemList.size(); i++){
					if (oppItemList.get(i) == 1) oppItem1.setImageResource(R.drawable.battle_item1);
					else if (oppItemList.get(i) == 2) oppItem2.setImageResource(R.drawable.battle_item2);
					else if (oppItemList.get(i) == 3) oppItem3.setImageResource(R.drawable.battle_item3);
					else if (oppItemList.get(i) == 4) oppItem4.setImageResource(R.drawable.battle_item4);
				}
				
				Button bidding = (Button) dialogView.findViewById(R.id.battle_play_bidding);
				TextView txtVs = (TextView) dialogView.findViewById(R.id.battle_txt_vs);
				
				FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath, myUserName, myLevel, oppUserName, oppLevel, bidding, txtVs);
				
				bidding.setText(bidAmount + "$");
				
				final Button startWar = (Button) dialogView.findViewById(R.id.battle_start_button);
				Button exitWar = (Button) dialogView.findViewById(R.id.battle_exit_btn);
				
				FontManager.getInstance().applyToButtons(FontManager.banhMiFontPath, startWar);
				
				opponentDialog = new Dialog(context, R.style.Theme_CustomDialog);
				opponentDialog.setContentView(dialogView);
				// display the dialog
				opponentDialog.show();
				
				// Close and start are delegated to listener objects holding this activity;
				// dismissOpponentDialog is package-visible so they can call it.
				exitWar.setOnClickListener(new BattleChallengeCloseListener(this));
						
				startWar.setOnClickListener(new BattleChallengeClickListener(this));
			}
		}
	}
	
	/**
	 * Parses the "msgreq" object of a battleRequest into incomingRequest and opens the response
	 * dialog; a reply without "msgreq" is ignored. A missing field throws before showBattleDialog
	 * runs, so no dialog appears.
	 */
	private void handleBattleRequest(JSONObject json) throws JSONException{
		if (json.has("msgreq")){
			JSONObject item = json.getJSONObject("msgreq");
			
			// Kept in a field because declineBattleRequest reads the sender's user id from it.
			incomingRequest = new Inventory();
			incomingRequest.setDisplayName(item.getString("displayName"));
			incomingRequest.setUserId(item.getString("userid"));
			incomingRequest.setMoney(item.getInt("money"));
			incomingRequest.setExperience(item.getInt("ex"));
			incomingRequest.setAvatar(item.getInt("avatar"));
			
			ArrayList<Integer> using = new ArrayList<Integer>();
			
			JSONArray jobj = item.getJSONArray("itemusing");
			
			for (int i = 0; i < jobj.length(); i++){
				int objectId = jobj.getInt(i);
				using.add(objectId);
				Log.i("remote", "using item " + objectId);
			}
			incomingRequest.setItems(using);
			
			showBattleDialog(incomingRequest);
		}
	}
	
	/**
	 * Clears the field only when the dialog was showing; a dialog already closed some other way
	 * keeps its reference until it is replaced.
	 */
	final void dismissRequestDialog(){
		if (requestDialog != null && requestDialog.isShowing()){
			requestDialog.dismiss();
			requestDialog = null;
		}
	}
	
	/**
	 * Same rule as dismissRequestDialog, applied to the challenge dialog.
	 */
	final void dismissOpponentDialog(){
		if (opponentDialog != null && opponentDialog.isShowing()){
			opponentDialog.dismiss();
			opponentDialog = null;
		}
	}
	
	// Declines the pending incoming battle request for the current room.
	final void declineBattleRequest(){
		// Does nothing until a challenge has arrived; the local id, the sender's id and
		// currentRoomId are sent as they stand.
		if (incomingRequest != null){
			ServerConnection.getInstance().ignoreBattleRequest(GameContext.getInstance().getProgress().getId(), incomingRequest.getUserId(), currentRoomId);
		}
	}

	@Override
	protected final void goHome() {
		SoundEffects.getInstance();
		SoundEffects.playClick();
		
		if (currentRoomId != -1){
			ServerConnection.getInstance().leaveRoom(currentRoomId, GameContext.getInstance().getProgress().getId());
		}
		
		startActivity(new Intent(this, Main_Activity.class));
		finish();
	}

}
