/*
 * Covers the shop screen opened from a signed-in lobby. It checks the items and recharge tabs,
 * buying an item, refusals for too little money and too low a level, a card top-up that is
 * refused, and an SMS top-up. Replies are awaited with Screens.waitFor, and the results are read
 * from the server's user record, from GameContext and from the shown views. Each shop that a test
 * opens is kept in shops and stopped after that test.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import raldafen.com.core.GameContext;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The list is static, so it lasts across test instances, and stopShops empties it after each
	 * test.
	 */
	private static final List<Activity> shops = new ArrayList<>();

	/** The system stops a screen once it is left; Screens.next does not, so a shop of an earlier test would go on. */
	@After
	public void stopShops() {
		for (final Activity shop : shops) {
			// Only the stop callback runs here, and the shop is neither paused nor destroyed.
			new Instrumentation().callActivityOnStop(shop);
		}
		shops.clear();
	}

	/** Signs in and opens the shop with the lobby's button, once both lists have arrived. */
	private static ShopActivity shop(final String user, final String password) {
		Screens.server();
		final Main_Activity main = Screens.lobby(user, password);
		main.findViewById(R.id.btn_foot_shop).performClick();
		final ShopActivity shop = Screens.next(main);
		shops.add(shop);
		// An adapter appears only once its list reply has been handled, so both must be non-null
		// before the test reads a cell.
		assertTrue(Screens.waitFor(() -> gallery(shop, R.id.gridBaoboi).getAdapter() != null
				&& gallery(shop, R.id.gridNaptien).getAdapter() != null));
		return shop;
	}

	private static Gallery gallery(final Activity shop, final int id) {
		return (Gallery) shop.findViewById(id);
	}

	private static View cell(final Gallery gallery, final int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// A Gallery's children start at its first visible position, so position 3 with first
		// visible position 1 is child 2.
		return gallery.getChildAt(position - gallery.getFirstVisiblePosition());
	}

	private static void tap(final Gallery gallery, final int position) {
		gallery.performItemClick(cell(gallery, position), position, 0);
	}

	/** Opens the buy dialog of an item with its price button. */
	private static View buyDialog(final ShopActivity shop, final int position) {
		shop.findViewById(R.id.btnBaoboi).performClick();
		// The items tab is chosen first, so the cell's price button is visible before it opens the
		// buy dialog.
		cell(gallery(shop, R.id.gridBaoboi), position).findViewById(R.id.grid_item_label).performClick();
		// The root of the dialog is returned, so the fields are looked up in the dialog and not in
		// the shop.
		return ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyItemBaoboi).getRootView();
	}

	private static GameServer.User user(final String id) {
		return GameServer.start(Screens.PORT).users.get(id);
	}

	@Test
	public void shopFromLobbyFillsBothListsTabsAndDetails() {
		final ShopActivity shop = shop("carol", "carol123");
		assertEquals(View.VISIBLE, shop.findViewById(R.id.body_naptien).getVisibility());
		String texts = Screens.texts(shop);
		// The recharge tab is open at first, and its texts list the card entry and then the SMS
		// entry in order.
		assertTrue(texts, texts.contains("lblName: Card 10000\n") && texts.contains("lblGold: 40\nTextView lblName: SMS 5000\n"));

		shop.findViewById(R.id.btnBaoboi).performClick();
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.body_naptien).getVisibility());
		texts = Screens.texts(shop);
		// The first two items show prices of 100$ and 200$.
		assertTrue(texts, texts.contains("grid_item_label: 100$\nButton grid_item_label: 200$\n"));
		// carol is at level 0: only the first item can be bought
		assertTrue(cell(gallery(shop, R.id.gridBaoboi), 0).findViewById(R.id.grid_item_label).isEnabled());
		assertFalse(cell(gallery(shop, R.id.gridBaoboi), 1).findViewById(R.id.grid_item_label).isEnabled());
		// Tapping a cell, here position 2, puts its level requirement and effect in the details
		// label.
		tap(gallery(shop, R.id.gridBaoboi), 2);
		assertEquals("- Level required: 2\n- Bomb: blow up what a hook carries",
				((TextView) shop.findViewById(R.id.lblBaoboiDetails)).getText().toString());

		shop.findViewById(R.id.btnNaptien).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.body_naptien).getVisibility());
		shop.onBackPressed();
		assertTrue(shop.isFinishing());
		assertTrue(Screens.next(shop) instanceof Main_Activity);
	}

	@Test
	public void buyingTakesThePriceAndAddsTheItem() {
		final ShopActivity shop = shop("alice", "alice123");
		// The item at gallery position 3 is the one recorded as id 4 below.
		final View dialog = buyDialog(shop, 3);
		final EditText amount = (EditText) dialog.findViewById(R.id.txtNumber);
		((ViewGroup) amount.getParent()).getChildAt(2).performClick();
		assertEquals("1000$", ((TextView) dialog.findViewById(R.id.txtTotalamount)).getText().toString());
		dialog.findViewById(R.id.btnBuyItemBaoboi).performClick();

		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(shop.getString(R.string.alert_mesage_buy_item))));
		// The server has taken the price, leaving 4000, and the coins label shows it once the
		// reply is handled.
		assertEquals(4000, user("alice").money);
		assertEquals(Integer.valueOf(2), user("alice").bought.get(4));
		assertEquals(2, GameContext.getInstance().getProgress().getCounts().get(4));
		assertTrue(Screens.waitFor(() -> "4000$".equals(shop.coinsText.getText().toString())));

		// OK puts the item in use and shows it in the profile
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final UserProfile profile = Screens.next(shop);
		// The in-use list changes only after a reply, so it is awaited. Then slot 3 shows item4,
		// and list position 3 shows a count of 2.
		assertTrue(Screens.waitFor(() -> user("alice").using.contains(4)));
		final ImageView slot = (ImageView) ((GridView) profile.findViewById(R.id.gridview)).getChildAt(3).findViewById(R.id.imageview1);
		assertEquals(R.drawable.item4, shadowOf(slot.getDrawable()).getCreatedFromResId());
		final HorizontalListView owned = (HorizontalListView) profile.findViewById(R.id.listview);
		assertEquals("2", ((TextView) owned.getChildAt(3).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void buyingIsRefusedForTooLittleMoneyOrTooLowALevel() {
		final ShopActivity shop = shop("carol", "carol123");
		// Buying the item at position 1 at carol's level 0 ends in the not-enough-experience
		// alert.
		buyDialog(shop, 1).findViewById(R.id.btnBuyItemBaoboi).performClick();
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(shop.getString(R.string.not_enough_experience))));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		final View dialog = buyDialog(shop, 0);
		final View more = ((ViewGroup) dialog.findViewById(R.id.txtNumber).getParent()).getChildAt(2);
		// Eight presses raise the amount from 1 to 9, which at 100$ each makes 900$, more than
		// carol's 800.
		for (int i = 1; i < 9; i++) {
			more.performClick();
		}
		dialog.findViewById(R.id.btnBuyItemBaoboi).performClick();
		assertTrue(Screens.waitFor(
				() -> Screens.dialogTexts().contains(shop.getString(R.string.alert_mesage_buy_item_not_enough_money))));
		// The refusal leaves carol's money at 800 and her bought items empty.
		assertEquals(800, user("carol").money);
		assertTrue(user("carol").bought.isEmpty());
		// OK leads to the recharge tab
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.body_naptien).getVisibility());
	}

	@Test
	public void cardTopUpIsRefusedAndTheScreenSaysSo() {
		final ShopActivity shop = shop("alice", "alice123");
		// The card entry at position 0 opens a dialog with fields for the serial and the card
		// number.
		tap(gallery(shop, R.id.gridNaptien), 0);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final EditText serial = (EditText) dialog.findViewById(R.id.txtSeriNumber);
		final EditText code = (EditText) dialog.findViewById(R.id.txtCodeCard);
		serial.setText("ab123");
		dialog.findViewById(R.id.btnNapthe).performClick();
		// A serial shorter than 9 characters, and then a card number shorter than 12, each gets a
		// toast and blocks the send.
		assertTrue(Screens.toastText(), Screens.toastText().contains("The serial needs at least 9 characters."));
		serial.setText("ab1234567");
		code.setText("12345");
		dialog.findViewById(R.id.btnNapthe).performClick();
		assertTrue(Screens.toastText(), Screens.toastText().contains("The card number needs at least 12 characters."));
		code.setText("123456789012");
		dialog.findViewById(R.id.btnNapthe).performClick();

		// The latest toast shows both the cardinvalid and the chargingfailed texts after the
		// reply.
		assertTrue(Screens.waitFor(() -> Screens.toastText().contains(shop.getString(R.string.cardinvalid))));
		assertTrue(Screens.toastText().contains(shop.getString(R.string.chargingfailed)));
		assertTrue(GameServer.start(Screens.PORT).received.stream()
				.anyMatch(r -> r.contains("\"cardCharging\"") && r.contains("\"serial\":\"AB1234567\"")));
		assertFalse(dialog.isShowing());
		shop.findViewById(R.id.homeImageView).performClick();
		assertTrue(Screens.next(shop) instanceof Main_Activity);
	}

	@Test
	public void smsTopUpSendsToTheItemsNumberAndShowsTheResult() throws PendingIntent.CanceledException {
		final ShopActivity shop = shop("alice", "alice123");
		tap(gallery(shop, R.id.gridNaptien), 2);
		// Tapping an SMS entry asks for confirmation before anything is sent.
		assertTrue(Screens.dialogTexts().contains(shop.getString(R.string.doyouwantrecharge)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to the item's number, and its text is "GM NAP", the user name and
		// GameContext.refCode, which the launcher set in Screens.server.
		assertEquals("8576", sms.getDestinationAddress());
		assertEquals("GM NAP alice " + GameContext.refCode, sms.getText());

		// Firing the sent intent with an error code makes the shop toast sendSMSFailed, while
		// RESULT_OK makes it show a progress dialog.
		sms.getSentIntent().send(shop, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.toastText(), Screens.toastText().contains(shop.getString(R.string.sendSMSFailed)));
		sms.getSentIntent().send(shop, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
