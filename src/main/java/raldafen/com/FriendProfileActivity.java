/*
 * Shows another player's profile: name, wins, draws, losses, level, avatar, and a strip of four
 * item values. Buttons let the player send a friend request or open a message dialog. onStart
 * requests the user info. When the reply arrives, handleIntent calls parseUserProfile to build
 * friendProfile, fills the views from it, takes itemSlotMap from the profile and calls showItems
 * to rebuild the item strip. Until that reply arrives, the strip shows four zeros. A
 * friend-request reply only shows a success or failure toast.
 */
package raldafen.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.TitledImageAdapter;
import raldafen.com.core.GameContext;
import raldafen.com.data.Progress;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.TextViewPlus;
import raldafen.com.ui.ToastHelper;

public class FriendProfileActivity extends HeaderActivity implements View.OnClickListener
{
	private TextView friendNameView;
	private TextView winView;
	private TextView tieView;
	private TextView loseView;
	private TextView expView;
	private Button addFriendButton;
	private Button sendMessageButton;
	private Button derbyGameButton;
	private TextViewPlus nameLabel;
	private TextViewPlus winLabel;
	private TextViewPlus tieLabel;
	private TextViewPlus loseLabel;
	private TextViewPlus expLabel;
	private HorizontalListView itemsList;
	private ImageView avatarImage;
	/**
	 * Four values kept in display-slot order. showItems recreates this list on every call.
	 */
	private ArrayList itemCounts;
	private ArrayList normalImages;
	private ArrayList selectedImages;
	private TitledImageAdapter itemAdapter;
	/**
	 * Stays null until a successful reply about a user other than the current player has been
	 * parsed. handleIntent updates the views only when it is set.
	 */
	private Progress friendProfile;
	Context context ;
	/**
	 * Taken from friendProfile.getCounts. While it is null, showItems leaves every slot at 0.
	 */
	private HashMap itemSlotMap;

	/**
	 * Builds a new friendProfile only when success is true and userid differs from the current
	 * player's id. In any other case the previous friendProfile is kept, which is null before the
	 * first accepted reply. Each itemsBuy entry passes its itemId and itemExpire to putCount.
	 */
	private void parseUserProfile(JSONObject jsonObject) throws JSONException {
		if (jsonObject.getBoolean("success")) {
			String userId = jsonObject.getString("userid");
			if (!userId.equals(GameContext.getInstance().getProgress().getId())) {
				this.friendProfile = new Progress();
				this.friendProfile.setId(userId);
				this.friendProfile.setFriend(jsonObject.getBoolean("isFriend"));
				this.friendProfile.setOnline(jsonObject.getBoolean("isOnline"));
				JSONObject info = jsonObject.getJSONObject("info");
				if (info != null) {
					int avatarId = info.getInt("avatar");
					String displayName = info.getString("displayName");
					int money = info.getInt("money");
					JSONArray jItemsBuy = info.getJSONArray("itemsBuy");
					JSONObject result = info.getJSONObject("experience");
					this.friendProfile.setAvatar(avatarId);
					this.friendProfile.setName(displayName);
					this.friendProfile.setMoney(money);
					if (result != null) {
						this.friendProfile.setWins(result.getInt("win"));
						this.friendProfile.setLosses(result.getInt("loss"));
						this.friendProfile.setDraws(result.getInt("draw"));
						this.friendProfile.setExperience(result.getInt("totalEx"));
					}
					if (jItemsBuy != null) {
						this.friendProfile.clearCounts();
						for (int i = 0; i < jItemsBuy.length(); i++) {
							JSONObject jItemData = jItemsBuy.getJSONObject(i);
							friendProfile.putCount(jItemData.getInt("itemId"), jItemData.getInt("itemExpire"));
						}
					}
				}
			}
		}
	}

	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.FriendProfileActivity";
	}

	@Override
	protected final void goHome() {
		startActivity(new Intent(this, Main_Activity.class));
		finish();
	}

	/**
	 * The background, footer and content are added before any views are looked up. A failure while
	 * finding or setting up the views is caught and ignored. showItems then runs while itemSlotMap
	 * is still null, so the strip starts with four zeros.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackground(R.drawable.bg);
		addFooter(R.layout.friend_profile_footer);
		addContent(R.layout.friend_profile);
		context=this;
		try {
			this.addFriendButton = (Button) findViewById(R.id.imagefriends);
			this.sendMessageButton = (Button) findViewById(R.id.imagesendsmsfriends);
			this.derbyGameButton = (Button) findViewById(R.id.imagederbygame);
			this.friendNameView = (TextView) findViewById(R.id.lblFriendNameInfoShow);
			this.winView = (TextView) findViewById(R.id.lblWinValueFriendprofile);
			this.tieView = (TextView) findViewById(R.id.lblTieValueFriendprofile);
			this.loseView = (TextView) findViewById(R.id.lblLoseValueFriendprofile);
			this.expView = (TextView) findViewById(R.id.lblExpValueFriendprofile);
			this.itemsList = (HorizontalListView) findViewById(R.id.listviewFriendprofile);
			this.addFriendButton.setOnClickListener(this);
			this.sendMessageButton.setOnClickListener(this);
			this.derbyGameButton.setOnClickListener(this);
			this.addFriendButton.findFocus();
			FontManager.getInstance().applyToButtons(FontManager.azukiFontPath,
					this.addFriendButton, this.sendMessageButton, this.derbyGameButton);
			this.avatarImage = (ImageView) findViewById(R.id.imageFriend);
			this.nameLabel = (TextViewPlus) findViewById(R.id.lblUserNameInfo);
			this.winLabel = (TextViewPlus) findViewById(R.id.lblWinInfo);
			this.tieLabel = (TextViewPlus) findViewById(R.id.lblTieInfo);
			this.loseLabel = (TextViewPlus) findViewById(R.id.lblLoseInfo);
			this.expLabel = (TextViewPlus) findViewById(R.id.lblExpInfo);
			this.nameLabel.setText(getString(R.string.lblUserNameInfo));
			this.winLabel.setText(getString(R.string.lblWinInfo));
			this.tieLabel.setText(getString(R.string.lblTieInfo));
			this.loseLabel.setText(getString(R.string.lblLoseInfo));
			this.expLabel.setText(getString(R.string.lblExpInfo));
		} catch (Exception e) {
		}
		showItems();
	}

	// Fills the item strip from itemSlotMap, which the user-info reply sets.
	private void showItems() {
		// itemCounts, normalImages and selectedImages are index-aligned with four entries each, so
		// slot n shows image n with value n. Only itemCounts and normalImages are passed to the
		// adapter.
		this.itemCounts = new ArrayList();
		this.itemCounts.add(Integer.valueOf(0));
		this.itemCounts.add(Integer.valueOf(0));
		this.itemCounts.add(Integer.valueOf(0));
		this.itemCounts.add(Integer.valueOf(0));
		this.normalImages = new ArrayList();
		this.normalImages.add(Integer.valueOf(R.drawable.item1_normal));
		this.normalImages.add(Integer.valueOf(R.drawable.item2_normal));
		this.normalImages.add(Integer.valueOf(R.drawable.item3_normal));
		this.normalImages.add(Integer.valueOf(R.drawable.item4_normal));
		this.selectedImages = new ArrayList();
		this.selectedImages.add(Integer.valueOf(R.drawable.item1_select));
		this.selectedImages.add(Integer.valueOf(R.drawable.item2_select));
		this.selectedImages.add(Integer.valueOf(R.drawable.item3_select));
		this.selectedImages.add(Integer.valueOf(R.drawable.item4_select));
		if (this.itemSlotMap != null) {
			// The keys are copied into an Integer array and sorted. The int loop below then
			// unboxes each one.
			Integer[] keys = (Integer[]) this.itemSlotMap.keySet().toArray(new Integer[0]);
			Arrays.sort(keys);
			// item ids map to display slots in a different order
			for (int i : keys) {
				// Item id 3 goes to slot 0, id 1 to slot 1, id 2 to slot 2 and id 4 to slot 3. For
				// example, the map {3=5, 1=2} gives [5, 2, 0, 0]. Ids outside 1 to 4 are ignored.
				// Each id writes a different slot, so the sorted order does not change the result.
				switch (i) {
				case 1:
					this.itemCounts.set(1, this.itemSlotMap.get(Integer.valueOf(i)));
					break;
				case 2:
					this.itemCounts.set(2, this.itemSlotMap.get(Integer.valueOf(i)));
					break;
				case 3:
					this.itemCounts.set(0, this.itemSlotMap.get(Integer.valueOf(i)));
					break;
				case 4:
					this.itemCounts.set(3, this.itemSlotMap.get(Integer.valueOf(i)));
					break;
				}
			}
		}
		// Every call builds and attaches a new adapter, replacing the previous one.
		this.itemAdapter = new TitledImageAdapter(this, this.itemCounts, this.normalImages);
		this.itemsList.setAdapter(this.itemAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.friend_profile, menu);
		return true;
	}

	
	@Override
	public final void handleIntent(Intent intent) {
		// Only intents with this screen's action are handled, and the reply JSON comes in the
		// EXTENDED_STATUS_LOG extra. Any exception is printed. The finally block hides the
		// progress dialog shown by onStart or onClick in every case.
		if (intent.getAction().equals("raldafen.com.FriendProfileActivity")) {
			try {
				String innerString = intent.getStringExtra("EXTENDED_STATUS_LOG");
				Log.i("ACTION_FRIENDPROFILE", String.valueOf(innerString));
				JSONObject jsonObject = new JSONObject(innerString);
				String operation = jsonObject.getString("operation");
				if (operation.equals("userInfoRequest")) {
					parseUserProfile(jsonObject);
					// If parseUserProfile kept no profile, for example because the reply was about
					// the current player, the views are left unchanged.
					if (this.friendProfile != null) {
						this.friendNameView.setText(String.valueOf(this.friendProfile.getName()));
						this.winView.setText(String.valueOf(this.friendProfile.getWins()));
						this.tieView.setText(String.valueOf(this.friendProfile.getDraws()));
						this.loseView.setText(String.valueOf(this.friendProfile.getLosses()));
						// The field labelled for experience shows getLevel, not the raw totalEx
						// value.
						this.expView.setText(String.valueOf(this.friendProfile.getLevel()));
						if (this.friendProfile.isFriend()) {
							// The add-friend button is hidden but keeps its space in the layout.
							this.addFriendButton.setVisibility(View.INVISIBLE);
							this.addFriendButton.findFocus();
						} else {
							this.sendMessageButton.findFocus();
						}
						// Avatar numbers outside 1 to 6 leave the image's background as it was.
						switch (this.friendProfile.getAvatar()) {
						case 1:
							this.avatarImage.setBackgroundResource(R.drawable.person1);
							break;
						case 2:
							this.avatarImage.setBackgroundResource(R.drawable.person2);
							break;
						case 3:
							this.avatarImage.setBackgroundResource(R.drawable.person3);
							break;
						case 4:
							this.avatarImage.setBackgroundResource(R.drawable.person4);
							break;
						case 5:
							this.avatarImage.setBackgroundResource(R.drawable.person5);
							break;
						case 6:
							this.avatarImage.setBackgroundResource(R.drawable.person6);
							break;
						}
						// The item strip is rebuilt here, after the text views are set, using the
						// new profile's map.
						this.itemSlotMap = this.friendProfile.getCounts();
						showItems();
					}
				} else if (operation.equals("sentFriendRequest")) {
					if (jsonObject.getBoolean("success")) {
						ToastHelper.getInstance().showToast(this, 5000L,
								getString(R.string.invite_friends));
					} else {
						ToastHelper.getInstance().showToast(this, 5000L,
								getString(R.string.invite_friends_failed));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				hideProgressDialog();
			}
		}
	}

	
	/**
	 * Hands the click to HeaderActivity first. imagefriends shows progress and sends a friend
	 * request, whose reply comes back to handleIntent as sentFriendRequest. imagederbygame does
	 * nothing in this method. imagesendsmsfriends builds a message dialog from the inbox_reply
	 * layout and shows it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.imagefriends) {
			showProgressDialog();
			ServerConnection.getInstance().sendFriendRequest(
					GameContext.getInstance().getProgress().getId(), GameContext.getInstance().getUserId());
		} else if (v.getId() != R.id.imagederbygame) {
			if (v.getId() == R.id.imagesendsmsfriends) {
				Message selectedMessage = new Message();
				selectedMessage.setSender(GameContext.getInstance().getUserId());
				// The view is inflated without a parent because the Dialog takes it as its whole
				// content through setContentView.
				View messageReply = LayoutInflater.from(this.context).inflate(R.layout.inbox_reply, null);

				((TextView) messageReply.findViewById(R.id.msg_from)).setText(R.string.from);
				((TextView) messageReply.findViewById(R.id.msg_traloi)).setText(R.string.reply);
				Button button_send = (Button) messageReply.findViewById(R.id.reply_button_send);
				button_send.setText(R.string.send);
				Button button_cancel = (Button) messageReply.findViewById(R.id.reply_button_cancel);
				button_cancel.setText(R.string.cancel);
				((TextView) messageReply.findViewById(R.id.msg_from_userid)).setText(" "
						+ selectedMessage.getSender());
				TextView tv_msg_reply_time = (TextView) messageReply.findViewById(R.id.msg_reply_time);
				// The time is the current moment formatted in UTC, not in the device's own time
				// zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				tv_msg_reply_time.setText(sdf.format(new Date()));
				TextView msg_reply_detail = (TextView) messageReply.findViewById(R.id.msg_reply_detail);
				msg_reply_detail.setText(selectedMessage.getBody());
				ServerConnection.getInstance().readMessage(selectedMessage.getType());
				final Dialog dialog = new Dialog(this, R.style.NewDialog);
				dialog.setContentView(messageReply);
				dialog.show();
				// The send and cancel listeners are attached after show. The send listener gets
				// the dialog view, the message and the dialog; the cancel listener gets only the
				// dialog.
				button_send.setOnClickListener(new FriendReplyClickListener(this, messageReply, selectedMessage, dialog));
				button_cancel.setOnClickListener(new FriendProfileDismissListener(this, dialog));

			}
		}
	}

	
	/**
	 * Runs each time the screen starts. If disconnected it shows a dialog; otherwise it shows
	 * progress and requests info for GameContext's getUserId. If that request throws a
	 * JSONException, the progress dialog is hidden at once, because no reply would arrive to hide
	 * it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (ServerConnection.getInstance().isDisconnected()) {
				showConnectionClosedDialog();
			} else {
				showProgressDialog();
				ServerConnection.getInstance().requestUserInfo(
						GameContext.getInstance().getUserId());
			}
		} catch (JSONException e) {
			hideProgressDialog();
		}
	}

}
