/*
 * Drives the user profile screen, reached from a signed-in lobby through its avatar, against the
 * GameServer on Screens.PORT. Each test signs in with Screens.lobby and then checks the shown
 * texts, the item slot grid, the owned-item list and the achievements grid. It also checks what
 * the screen leaves on the server's user record and in GameContext's progress once the screen is
 * left. The helpers idle the main looper before they read or tap views, because adapters fill
 * their children there.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import raldafen.com.core.GameContext;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** Signs in and opens the profile with the lobby's avatar. */
	private static UserProfile profile(final String user, final String password) {
		// This must come before lobby, because it sets the host and port properties that the
		// client reads and starts the server that answers the sign-in.
		Screens.server();
		final Main_Activity main = Screens.lobby(user, password);
		// The avatar only asks for UserProfile, and Robolectric starts nothing by itself, so
		// next() builds the screen from the recorded intent.
		main.findViewById(R.id.main_avatar_id).performClick();
		return Screens.next(main);
	}

	private static GameServer.User user(final String id) {
		// start is called again only to reach the running server's user table, so the test can
		// read what the screen sent.
		return GameServer.start(Screens.PORT).users.get(id);
	}

	/** The drawable a slot of the item grid shows, 0 for none. */
	private static int slotImage(final UserProfile profile, final int slot) {
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = (GridView) profile.findViewById(R.id.gridview);
		final ImageView image = (ImageView) grid.getChildAt(slot).findViewById(R.id.imageview1);
		// Robolectric's shadow drawable keeps the resource id it was made from, so the asserts
		// compare against R.drawable ids, and an empty slot gives 0.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static void tap(final AdapterView<?> list, final int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// performItemClick needs the child to exist, so pending layout is run first by idling the
		// looper.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	private static String info(final UserProfile profile) {
		return ((TextView) profile.findViewById(R.id.lblMagicDeInfo)).getText().toString();
	}

	@Test
	public void profileFromLobbyShowsUserAndEquipsAnOwnedItem() {
		final UserProfile profile = profile("alice", "alice123");
		final String texts = Screens.texts(profile);
		assertTrue(texts, texts.contains("lblUserNameInfoShow: alice\n"));
		assertTrue(texts, texts.contains("lblExpValueInfo: 4\n"));
		// owned counts by list position (ids 3, 1, 2, 4); item 1 is in use, in its slot
		final HorizontalListView list = (HorizontalListView) profile.findViewById(R.id.listview);
		final StringBuilder owned = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			owned.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
		}
		// Each digit is the count shown at one list position: 2 at position 0, 3 at position 1,
		// and none at positions 2 and 3.
		assertEquals("2300", owned.toString());
		assertEquals(R.drawable.item2, slotImage(profile, 1));
		assertEquals(0, slotImage(profile, 0));

		// Equipping the item at list position 0 fills slot 0, which was the empty one.
		tap(list, 0);
		assertEquals(R.drawable.item1, slotImage(profile, 0));
		profile.findViewById(R.id.homeImageView).performClick();
		// The screen finishes later, not during the click, so the test waits up to ten seconds for
		// it.
		assertTrue(Screens.waitFor(profile::isFinishing));
		// The new id 3 comes ahead of the id 1 already in use, and the server and the local
		// progress agree on that order.
		assertEquals(Arrays.asList(3, 1), user("alice").using);
		assertEquals(Arrays.asList(3, 1), GameContext.getInstance().getProgress().getItems());
		assertTrue(Screens.next(profile) instanceof Main_Activity);
	}

	@Test
	public void slotTapShowsDescriptionAndSecondTapWithinASecondRemovesIt() throws InterruptedException {
		final UserProfile profile = profile("alice", "alice123");
		final GridView slots = (GridView) profile.findViewById(R.id.gridview);
		tap((HorizontalListView) profile.findViewById(R.id.listview), 0);
		tap(slots, 0);
		// The first tap on a filled slot shows that item's description in the info label.
		assertEquals(profile.getString(R.string.item1Des), info(profile));
		// the taps are timed by the wall clock: more than a second apart only shows the description
		Thread.sleep(1100);
		// This tap comes more than a second after the last one, so it only shows the description
		// again and the item stays.
		tap(slots, 0);
		assertEquals(R.drawable.item1, slotImage(profile, 0));
		Thread.sleep(100);
		// This tap comes 100 ms after the previous one, well within a second, so it empties the
		// slot and clears the info label.
		tap(slots, 0);
		assertEquals(0, slotImage(profile, 0));
		assertEquals("", info(profile));

		profile.onBackPressed();
		assertTrue(Screens.waitFor(profile::isFinishing));
		// Back saves the removal as Home does, and only item 1 stays in use.
		assertEquals(Arrays.asList(1), user("alice").using);
		assertTrue(Screens.next(profile) instanceof Main_Activity);
	}

	@Test
	public void unownedItemOffersTheShop() {
		final UserProfile profile = profile("carol", "carol123");
		// carol owns nothing at position 3, so the tap equips nothing and asks whether to go to
		// the shop.
		tap((HorizontalListView) profile.findViewById(R.id.listview), 3);
		assertEquals(0, slotImage(profile, 3));
		assertTrue(Screens.dialogTexts().contains(profile.getString(R.string.buyshopmess)));
		// The positive answer starts ShopActivity and finishes the profile.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShopActivity shop = Screens.next(profile);
		assertTrue(profile.isFinishing());
		// The shop opens on the items tab, so that tab's button is disabled and its body is
		// visible.
		assertFalse(shop.findViewById(R.id.btnBaoboi).isEnabled());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.body_baoboi).getVisibility());
	}

	@Test
	public void achievementsListWithDescriptionOnTap() {
		final UserProfile profile = profile("carol", "carol123");
		final GridView achievements = (GridView) profile.findViewById(R.id.gridview_archimentt);
		// The achievements come from a reply, so the test waits until the adapter holds carol's
		// single entry.
		assertTrue(Screens.waitFor(() -> achievements.getAdapter().getCount() == 1));
		final Button toggle = (Button) profile.findViewById(R.id.boxprofile_btn_id);
		// Each press swaps which grid is visible and flips the button label between the mapbox and
		// archiment strings.
		toggle.performClick();
		assertEquals(View.VISIBLE, achievements.getVisibility());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.gridview).getVisibility());
		assertEquals(profile.getString(R.string.mapbox), toggle.getText().toString());
		tap(achievements, 0);
		// Tapping an achievement puts its text in the same info label that item descriptions use.
		assertEquals("Created an account", info(profile));
		final ImageView image = (ImageView) achievements.getChildAt(0).findViewById(R.id.img_archiment);
		assertEquals(R.drawable.characters1, shadowOf(image.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.gridview).getVisibility());
		assertEquals(profile.getString(R.string.archiment), toggle.getText().toString());
	}
}
