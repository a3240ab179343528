/*
 * Runs a shop screen with two tabs: one lists recharge options and one lists items to buy, each
 * shown in its own Gallery. onStart asks the server for both lists, and the replies arrive in
 * handleIntent, which picks a branch from the "operation" field to rebuild an adapter or handle a
 * purchase or charging result. Picking an item opens a quantity dialog, and picking a recharge
 * option opens either a card-entry dialog or an SMS confirmation. The fields quantity,
 * selectedPosition, dialogView and dialog are shared by the dialog builders, the plus/minus
 * handlers and the reply handler, so a dialog must be built before its buttons are used.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.GoldListAdapter;
import raldafen.com.adapter.ItemGridAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.common.SelectionCallback;
import raldafen.com.core.GameContext;
import raldafen.com.model.ChargingItem;
import raldafen.com.model.ShopItem;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.AlertHelper;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.ToastHelper;

/**
 * Both galleries send clicks to onItemClick, and the item adapter is given this activity as its
 * SelectionCallback in loadShopItems.
 */
public class ShopActivity extends HeaderActivity implements AdapterView.OnItemClickListener, SelectionCallback {

	/**
	 * Package-private so the static helpers can reach it; each shop-items reply replaces it with a
	 * fresh adapter.
	 */
	ItemGridAdapter baoboiAdapter;
	private GoldListAdapter naptienAdapter;
	private Button tabNaptien, tabBaoboi;
	private LinearLayout naptienBody, baoboiBody;
	private Gallery baoboiGrid, naptienGrid;
	private TextView naptienDetails, baoboiDetails;
	Context context;
	/**
	 * Holds whichever custom dialog is open (item quantity or card entry); reply handling cancels
	 * it and sets it back to null.
	 */
	Dialog dialog;
	private View dialogView;
	/**
	 * Item count for the open buy dialog: buyItem sends it, and a successful buy reply adds it to
	 * the local item counts.
	 */
	int quantity = 1;
	/**
	 * Index into baoboiAdapter, read by btnASC and btnDESC to get the price for the total.
	 */
	private int selectedPosition;

	/**
	 * Tolerates a null dialog, so callers need no check of their own.
	 */
	static void cancelDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Reads the item at position and the current quantity, then shows the progress dialog before
	 * the request; the result comes back as a "buyItem" reply to handleIntent, whose finally block
	 * hides that progress dialog.
	 */
	static void buyItem(ShopActivity activity, int position) {
		String username = GameContext.getInstance().getProgress().getId();
		ShopItem item = (ShopItem) activity.baoboiAdapter.getItem(position);
		activity.showProgressDialog();
		ServerConnection.getInstance().buyItem(username, item.getItemId(), activity.quantity);
	}

	// Sends the recharge SMS and listens for its sent status.
	static void sendSms(ShopActivity activity, String number, String message) {
		// The broadcast PendingIntent carries the "SMS_SENT" action, and the receiver below is
		// registered for that same action, so the send status reaches ShopSmsResultReceiver.
		PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
		activity.registerReceiver(new ShopSmsResultReceiver(activity), new IntentFilter("SMS_SENT"));
		SmsManager.getDefault().sendTextMessage(number, null, message.trim(), sentIntent, null);
	}

	/**
	 * Only drops the reference and does not close the dialog; call cancelDialog first if it is
	 * still showing.
	 */
	static void clearDialog(ShopActivity activity) {
		activity.dialog = null;
	}

	/**
	 * Gives the gallery a negative left margin of half the display width and a right margin of 5,
	 * keeping top and bottom. For example, an 800-pixel-wide display gives a left margin of -400.
	 */
	private void setGalleryMargins(Gallery galleryView) {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) galleryView
				.getLayoutParams();
		marginParams.setMargins(-(metrics.widthPixels / 2), marginParams.topMargin,
				5, marginParams.bottomMargin);
	}

	/**
	 * Needs dialogView from onSelected. There is no upper limit: with price 20 and quantity 2, one
	 * tap gives quantity 3 and a total of "60$".
	 */
	public void btnASC(View v) {
		ShopItem item = (ShopItem) baoboiAdapter.getItem(selectedPosition);

		EditText editNumber = (EditText) dialogView
				.findViewById(R.id.txtNumber);

		TextView txtTotalamount = (TextView) dialogView
				.findViewById(R.id.txtTotalamount);
		quantity = quantity + 1;
		editNumber.setText(new StringBuilder(String.valueOf(quantity))
				.toString());
		txtTotalamount.setText(new StringBuilder(String.valueOf(item.getPrice()
				* quantity)).append("$").toString());

	}

	/**
	 * The disabled tab marks the active one, and onItemClick reads that state to tell which
	 * gallery was clicked.
	 */
	public void btnBaoboiClick(View v) {
		baoboiBody.setVisibility(View.VISIBLE);
		naptienBody.setVisibility(View.INVISIBLE);
		tabBaoboi.setBackgroundResource(R.drawable.btn_tab_click);
		tabNaptien.setBackgroundResource(R.drawable.btn_tab_normal);
		tabBaoboi.setEnabled(false);
		tabNaptien.setEnabled(true);

	}

	/**
	 * Quantity never drops below 1 here: at 1 nothing changes. With price 20 and quantity 3, one
	 * tap gives 2 and "40$".
	 */
	public void btnDESC(View v) {
		ShopItem item = (ShopItem) baoboiAdapter.getItem(selectedPosition);
		TextView txtTotalamount = (TextView) dialogView
				.findViewById(R.id.txtTotalamount);
		if (quantity != 1) {
			EditText editNumber = (EditText) dialogView
					.findViewById(R.id.txtNumber);
			quantity = quantity - 1;
			editNumber.setText(new StringBuilder(String.valueOf(quantity))
					.toString());
			txtTotalamount.setText(new StringBuilder(String.valueOf(item.getPrice()
					* quantity)).append("$").toString());
		}
	}

	public void btnNaptienClick(View v) {
		baoboiBody.setVisibility(View.INVISIBLE);
		naptienBody.setVisibility(View.VISIBLE);

		tabBaoboi.setEnabled(true);
		tabNaptien.setEnabled(false);

		tabBaoboi.setBackgroundResource(R.drawable.btn_tab_normal);
		tabNaptien.setBackgroundResource(R.drawable.btn_tab_click);
	}

	@Override
	public final void goHome() {
		SoundEffects.getInstance();
		SoundEffects.playClick();
		Intent main = new Intent(this, Main_Activity.class);
		startActivity(main);
		this.finish();
	}

	@Override
	public final void onSelected(int position) {
		SoundEffects.getInstance();
		SoundEffects.playClick();
		int count = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		dialogView = inflater.inflate(R.layout.mdialog_baoboi, null);
		ShopItem item = (ShopItem) baoboiAdapter.getItem(position);
		int id = item.getItemId();
		// A new dialog starts at one of this item; btnASC/btnDESC read both.
		quantity = 1;
		selectedPosition = position;

		HashMap<Integer, Integer> itemCounts = GameContext.getInstance().getProgress().getCounts();

		if (!itemCounts.containsKey(id))
			count = 0;
		else
			count = ((Integer) itemCounts.get(id)).intValue();

		ImageView imgItem = (ImageView) dialogView.findViewById(R.id.imgItem);
		TextView txtTotalItems = (TextView) dialogView
				.findViewById(R.id.txtTotalItems);
		Button btnbuy = (Button) dialogView.findViewById(R.id.btnBuyItemBaoboi);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		TextView txtTotalamount = (TextView) dialogView
				.findViewById(R.id.txtTotalamount);
		EditText editNumber = (EditText) dialogView
				.findViewById(R.id.txtNumber);
		FontManager.getInstance().applyToEditTexts(FontManager.azukiFontPath, editNumber);
		FontManager.getInstance().applyToButtons(FontManager.azukiFontPath,btnCancel,btnbuy);
		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath,txtTotalItems,txtTotalamount);

		// Item ids 1 to 4 choose the picture resource; note that id 1 shows item2 and id 3 shows
		// item1.
		switch (id) {
			case 1: {
				id = R.drawable.item2;
				break;
			}
			case 2: {
				id = R.drawable.item3;
				break;
			}
			case 3: {
				id = R.drawable.item1;
				break;
			}
			case 4: {
				id = R.drawable.item4;
				break;
			}
		}
		imgItem.setImageResource(id);
		txtTotalItems.setText(String.valueOf(count));
		// The starting total is the price of one item, matching quantity = 1.
		txtTotalamount.setText(String.valueOf(item.getPrice()) + "$");
		dialog = new Dialog(this, R.style.NewDialog);
		dialog.setContentView(dialogView);
		dialog.show();

		// The buy listener gets the position, which buyItem takes to find the item again.
		btnbuy.setOnClickListener(new ShopItemBuyListener(this, position));
		btnCancel.setOnClickListener(new ShopStopListener(this));
		return;

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {

		Locale loc = Locale.getDefault();
		if (tabBaoboi.isEnabled() == false)
		{
			ShopItem item = (ShopItem) baoboiAdapter.getItem(position);
			selectedPosition = position;
			// A null item leaves the details as they are, but selectedPosition has already moved.
			if (item == null)
				return;

			if (loc.getLanguage().equals("vi")) {
				baoboiDetails.setText("- " + this.getString(R.string.levelrequire) + item.getLevelRequire()
										+ "\n- " + item.getDescriptionVi());
			} else if (loc.getLanguage().equals("en")) {
				baoboiDetails.setText("- " + this.getString(R.string.levelrequire) + item.getLevelRequire()
										+ "\n- " + item.getDescriptionEn());
			}

		} else if (tabNaptien.isEnabled() == false)
		{

			ChargingItem item = (ChargingItem) naptienAdapter.getItem(position);
			String fixprefix = item.getPrefix();
			String command = item.getCommand();

			String username = GameContext.getInstance().getProgress().getId();
			String sequence = String.valueOf(GameContext.getInstance().getProgress().getProviderId());

			// The SMS body is the option's prefix, the player id and GameContext.refCode, joined
			// by single spaces.
			String content = fixprefix + " " + username + " " + GameContext.refCode;

			if (loc.getLanguage().equals("vi")) {
				naptienDetails.setText(item.getDescriptionVi());
			} else if (loc.getLanguage().equals("en")) {
				naptienDetails.setText(item.getDescriptionEn());
			}

			// Type 1 opens the card-entry dialog and type 0 asks to confirm an SMS recharge; any
			// other type only updates the details text.
			if (item.getType() == 1) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(R.layout.mdialog_naptien, null);

				// Three fixed carrier names fill the spinner, and the card listener reads its
				// selection.
				List<String> list = new ArrayList<String>();
				list.add("Viettel");
				list.add("Vinaphone");
				list.add("Mobiphone");

				Spinner sp = (Spinner) dialogView.findViewById(R.id.loaiThe);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.spinner_text, list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(adapter);

				Button btnNapthe = (Button) dialogView.findViewById(R.id.btnNapthe);
				Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
				EditText txtSeriNumber = (EditText) dialogView.findViewById(R.id.txtSeriNumber);
				EditText txtCodeCard = (EditText) dialogView.findViewById(R.id.txtCodeCard);

				// The listener is given the spinner and both text fields, so it reads the entered
				// serial and code when tapped, not now.
				btnNapthe.setOnClickListener(new ShopCardBuyListener(this, sp, txtSeriNumber, txtCodeCard));

				btnCancel.setOnClickListener(new ShopCardCancelListener(this));

				dialog = new Dialog(this, R.style.NewDialog);
				dialog.setContentView(dialogView);
				dialog.show();

			} else if (item.getType() == 0) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage(
						this.getString(R.string.doyouwantrecharge))
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new ShopConfirmListener(this, command, content))
						.setNegativeButton(R.string.cancel,
								new ShopDialogCancelListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	@Override
	public void onBackPressed() {

		Intent i = new Intent(this, Main_Activity.class);
		startActivity(i);
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		addContent(R.layout.activity_shop);

		baoboiBody = (LinearLayout) findViewById(R.id.body_baoboi);
		naptienBody = (LinearLayout) findViewById(R.id.body_naptien);
		tabBaoboi = (Button) findViewById(R.id.btnBaoboi);
		tabNaptien = (Button) findViewById(R.id.btnNaptien);
		naptienDetails = (TextView) findViewById(R.id.lblNaptienDetails);
		baoboiDetails = (TextView) findViewById(R.id.lblBaoboiDetails);

		baoboiBody.setVisibility(View.INVISIBLE);
		naptienBody.setVisibility(View.VISIBLE);
		tabBaoboi.setBackgroundResource(R.drawable.btn_tab_normal);
		tabNaptien.setBackgroundResource(R.drawable.btn_tab_click);
		tabNaptien.setEnabled(false);

		FontManager.getInstance().applyToButtons(FontManager.banhMiFontPath, tabBaoboi, tabNaptien);

		baoboiGrid = (Gallery) findViewById(R.id.gridBaoboi);
		naptienGrid = (Gallery) findViewById(R.id.gridNaptien);

		baoboiGrid.setOnItemClickListener(this);
		naptienGrid.setOnItemClickListener(this);

		// Sets both list layouts to the pixel width of the bg_shop_item bitmap; if any step
		// throws, for example because the drawable is not a BitmapDrawable, the layout widths are
		// left as they are.
		try {
			BitmapDrawable shopItemBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_shop_item);
			int image_height = shopItemBitmap.getBitmap().getWidth();

			LinearLayout layoutbaoboi = (LinearLayout) findViewById(R.id.layoutbaoboi);
			layoutbaoboi.getLayoutParams().width = image_height;

			LinearLayout layoutnaptien = (LinearLayout) findViewById(R.id.layoutnaptien);
			layoutnaptien.getLayoutParams().width = image_height;
		} catch (Exception e) {
		}

		this.setGalleryMargins(baoboiGrid);
		this.setGalleryMargins(naptienGrid);

		Intent intent = getIntent();
		boolean fromUserprofile = intent.getBooleanExtra("UserprofileToShopActivity", false);

		if (fromUserprofile) {
			baoboiBody.setVisibility(View.VISIBLE);
			naptienBody.setVisibility(View.INVISIBLE);
			tabBaoboi.setEnabled(false);
			tabNaptien.setEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			SoundEffects.getInstance();
			SoundEffects.playShop();
		} catch (Exception e) {
		}


		boolean disconnected = ServerConnection.getInstance().isDisconnected();

		if (disconnected == true) {
			this.showConnectionClosedDialog();
		} else {
			try {
				// Both requests share one progress dialog, and the first matching reply to reach
				// handleIntent hides it.
				this.showProgressDialog();
				ServerConnection.getInstance().requestChargingList(
						GameContext.getInstance().getProgress().getProviderId());
				ServerConnection.getInstance().requestShopItems();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new adapter from the "data" array and attaches it only after every entry has
	 * parsed. If any entry lacks a field, the exception skips setAdapter and the old list stays on
	 * screen.
	 */
	private void loadChargingList(JSONObject json) {
		try {

			JSONArray dataArray = json.getJSONArray("data");
			naptienAdapter = new GoldListAdapter(ShopActivity.this);

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject data = dataArray.getJSONObject(i);
				int providerid = data.getInt("providerid");
				String name = data.getString("name");
				int type = data.getInt("type");
				int price = data.getInt("gold");
				String command = data.getString("command");
				String description_vi = data.getString("description_vi");
				String description_en = data.getString("description_en");
				String id = data.getString("_id");
				String numberPrefix = data.getString("numer_prefix");

				ChargingItem item = new ChargingItem(providerid, name, type,
						price, command, description_vi, description_en, id, numberPrefix);
				naptienAdapter.addItem(item);

			}
			naptienGrid.setAdapter(naptienAdapter);

		} catch (Exception e) {
			e.printStackTrace();
			// The field goes back to the list the grid still shows.
			naptienAdapter = (GoldListAdapter) naptienGrid.getAdapter();
		}
	}

	/**
	 * Sets this activity as the adapter's handler before filling it, so that selections reach
	 * onSelected. If parsing fails part way, the partly built adapter is dropped.
	 */
	private void loadShopItems(JSONObject json) {
		try {
			baoboiAdapter = new ItemGridAdapter(ShopActivity.this);
			baoboiAdapter.setHandler(ShopActivity.this);
			JSONArray dataArray = json.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject data = dataArray.getJSONObject(i);

				int itemid = data.getInt("itemid");
				int levelrequire = data.getInt("levelrequire");
				int itemprice = data.getInt("itemprice");
				String description_en = data.getString("description_en");
				String description_vi = data.getString("description_vi");
				String id = data.getString("_id");

				ShopItem shop = new ShopItem(id, itemid, levelrequire, itemprice, description_vi, description_en);
				baoboiAdapter.addItem(shop);
			}
			baoboiGrid.setAdapter(baoboiAdapter);
		} catch (Exception e) {
			// The field goes back to the items the grid still shows.
			baoboiAdapter = (ItemGridAdapter) baoboiGrid.getAdapter();
		}
	}

	@Override
	protected void onStop() {
		SoundEffects.getInstance();
		SoundEffects.stopShop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.ShopActivity";
	}

	@Override
	public final void handleIntent(Intent intent) {

		String actions = intent.getAction();
		if (actions.equals("raldafen.com.ShopActivity")) {
			String response = intent
					.getStringExtra("EXTENDED_STATUS_LOG");
			try {
				JSONObject obj = new JSONObject(response);

				String operation = obj.getString("operation");

				if (operation.equals("getListCharging")) {

					loadChargingList(obj);
				} else if (operation.equals("getListShopItem")) {
					loadShopItems(obj);
				} else if (operation.equals("buyItem")) {

					try {
						if (obj.getBoolean("success")) {
							try {
								int lv = GameContext.getInstance().getProgress().getMoney();
								int code = obj.getInt("itemid");
								String username = GameContext.getInstance().getProgress().getId();

								// The quantity dialog is closed before the result alert so the two
								// do not stack.
								if (dialog != null) {
									dialog.cancel();
									dialog = null;
								}

								int price = obj.getInt("amount");
								// The balance is reduced locally by the amount the server returns.
								// For example, a score (money) of 500 and an amount of 150 give
								// 350.
								GameContext.getInstance().getProgress().setMoney(lv - price);

								AlertDialog.Builder builder;
								builder = new AlertDialog.Builder(this);
								builder.setTitle("");
								builder.setMessage(
										ShopActivity.this
												.getString(R.string.alert_mesage_buy_item))
										.setCancelable(false)
										.setPositiveButton(
												R.string.ok,
												new ShopAddItemListener(this, code,
														username))
										.setNegativeButton(R.string.cancel,
											new ShopDismissListener(this));
								AlertDialog alert = builder.create();
								alert.show();
								HashMap<Integer, Integer> itemCounts = GameContext.getInstance().getProgress().getCounts();

								if (itemCounts.containsKey(code))
									itemCounts.put(code, Integer.valueOf(((Integer) itemCounts.get(code)).intValue()
															+ quantity));
								else
									GameContext.getInstance().getProgress().putCount(code, quantity);
							} catch (Exception e) {
							}
						}
						else {
							// Code -1 means not enough money and offers a recharge; -2 means not
							// enough experience. Any other code shows nothing.
							int errorcode = obj.getInt("code");
							if (errorcode == -1) {
								AlertDialog.Builder builder;
								builder = new AlertDialog.Builder(this);
								builder.setTitle("");
								builder.setMessage(
										ShopActivity.this
												.getString(R.string.alert_mesage_buy_item_not_enough_money)
										)
										.setCancelable(false)
										.setPositiveButton(R.string.ok,
												new ShopNapTienListener(this))
										.setNegativeButton(R.string.cancel,
												new ShopCloseDialogListener(this));
								AlertDialog alert = builder.create();
								alert.show();
							}else if(errorcode == -2){
								AlertHelper.showAlert(this, "",
										getString(R.string.not_enough_experience));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (operation.equals("chargingResponse")) {
					// On success the balance is replaced by the server's "money" value rather than
					// changed locally. The toast formats "gold" into the success string and is
					// passed 8000 as its duration.
					boolean suc = obj.getBoolean("success");

					if (suc == true) {
						int gold = obj.getInt("gold");
						int stage = obj.getInt("money");

						String message = MessageFormat.format(getString(R.string.chargingsuccess), gold);

						ToastHelper.getInstance().showToast(this, 8000, message);
						GameContext.getInstance().getProgress().setMoney(stage);
					} else {
						// On failure the toast joins the two failure strings with a single space.
						String chargingmsg = this.getString(R.string.chargingfailed);
						chargingmsg += " ";
						chargingmsg += this.getString(R.string.cardinvalid);
						ToastHelper.getInstance().showToast(this, 8000, chargingmsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after every reply with this action, even after a parse error, so the
				// progress dialog and any open custom dialog are always cleared.
				try {
					hideProgressDialog();
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
