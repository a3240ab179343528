/*
 * Robolectric tests that drive the friends list and friend profile screens against the test game
 * server on Screens.PORT, then check both what the screens show and the users' records on that
 * server. Each test calls Screens.server() before anything else. The helpers then open the friends
 * screen from the lobby, read the list rows as text, open a profile for a given user id, wait for
 * toasts and read a user's newest inbox message. The server field gives the tests direct access to
 * server.users, so each click can be checked on the server side as well as on screen.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.core.GameContext;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Obtained through the same GameServer.start(Screens.PORT) call the other tests use, so
	 * assertions can read server.users directly.
	 */
	private final GameServer server = GameServer.start(Screens.PORT);

	/**
	 * Signs in, taps the footer friend button and takes the activity that was started next. It
	 * then waits until the newest dialog is no longer showing. A timeout in that wait is ignored,
	 * so the helper still returns the screen.
	 */
	private static FriendActivity friends(final String user, final String password) {
		final Main_Activity main = Screens.lobby(user, password);
		main.findViewById(R.id.btn_foot_friend).performClick();
		final FriendActivity friends = Screens.next(main);
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return friends;
	}

	/** The user ids the list shows, then each row's two button labels. */
	private static String names(final FriendActivity friends) {
		// Only rows currently laid out as children are read. Two rows give text such as "bob
		// Send/Unfriend,carol Send/Unfriend", and an empty list gives "".
		final HorizontalListView list = (HorizontalListView) friends.findViewById(R.id.friend_grid_content);
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			out.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.friend_username_id)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.friend_sendmess_id)).getText()).append('/')
					.append(((TextView) row.findViewById(R.id.friend_cancel_id)).getText());
		}
		return out.toString();
	}

	/**
	 * i is the index of a laid-out row, and id names a view inside that row.
	 */
	private static View row(final FriendActivity friends, final int i, final int id) {
		return ((HorizontalListView) friends.findViewById(R.id.friend_grid_content)).getChildAt(i).findViewById(id);
	}

	/**
	 * The user id is put into the shared GameContext before the profile activity is built. The
	 * helper then waits until the name label shows that same id.
	 */
	private static FriendProfileActivity profile(final String user) {
		GameContext.getInstance().setUserId(user);
		final FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.lblFriendNameInfoShow);
		Screens.waitFor(() -> name.getText().toString().equals(user));
		return profile;
	}

	/**
	 * Resolves the string resource first, because Screens.toastText is compared as text. It
	 * returns false on timeout, so a caller's assertTrue fails.
	 */
	private static boolean toast(final int text) {
		final String t = RuntimeEnvironment.getApplication().getString(text);
		return Screens.waitFor(() -> Screens.toastText().contains(t));
	}

	/** The newest message in the user's inbox on the server, as "from: content". */
	private String newest(final String user) {
		// Reads the inbox while holding the server's lock, taking element 0 as the newest message.
		// An empty inbox gives "", so a waitFor that compares against a message keeps polling.
		synchronized (server) {
			final List<GameServer.Msg> inbox = server.users.get(user).inbox;
			return inbox.isEmpty() ? "" : inbox.get(0).from + ": " + inbox.get(0).content;
		}
	}

	@Test
	public void messageProfileAndUnfriend() {
		Screens.server();
		final FriendActivity friends = friends("alice", "alice123");
		// In the friends tab, the sendmess and cancel slots of a row are labelled "send message"
		// and "unfriend".
		assertTrue(names(friends).startsWith("bob " + friends.getString(R.string.sendsms) + "/" + friends.getString(R.string.unfriend)));

		row(friends, 0, R.id.friend_sendmess_id).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The compose dialog opened from bob's row is addressed to bob.
		assertTrue(Screens.dialogTexts().contains("msg_from_userid:  bob\n"));
		((EditText) dialog.findViewById(R.id.msg_reply_edit)).setText("Rematch?");
		dialog.findViewById(R.id.reply_button_send).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(toast(R.string.sendsmssuccess));
		// Delivery is checked by polling, because the reply reaches bob's inbox on the server some
		// time after the tap.
		assertTrue(Screens.waitFor(() -> newest("bob").equals("alice: Rematch?")));

		// the avatar opens the friend's profile: a friend has no add button
		row(friends, 0, R.id.friend_avatar_id).performClick();
		final FriendProfileActivity profile = Screens.next(friends);
		final TextView name = (TextView) profile.findViewById(R.id.lblFriendNameInfoShow);
		assertTrue(Screens.waitFor(() -> name.getText().toString().equals("bob")));
		// INVISIBLE rather than GONE is the state expected for someone who is already a friend.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.imagefriends).getVisibility());

		row(friends, 0, R.id.friend_cancel_id).performClick();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the confirmation must leave the friendship on the server untouched.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(server.users.get("bob").friends.contains("alice"));
		row(friends, 0, R.id.friend_cancel_id).performClick();
		// The cancel button is tapped again because the first dialog was declined; this time the
		// positive button removes bob on screen and on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast(R.string.unfriendscuccess));
		assertTrue(Screens.waitFor(() -> !names(friends).contains("bob ")));
		assertFalse(server.users.get("bob").friends.contains("alice"));
	}

	@Test
	public void requestsIgnoreCancelAccept() {
		Screens.server();
		final FriendActivity alice = friends("alice", "alice123");
		// In the received-requests tab, the same two slots become "accept" and "ignore".
		alice.findViewById(R.id.nhanyc_btn_id).performClick();
		assertTrue(Screens.waitFor(() -> names(alice).equals("carol " + alice.getString(R.string.acceptfriend) + "/"
				+ alice.getString(R.string.ignorefriend))));
		// carol's profile from her avatar: asking her back fails, as she asked first
		row(alice, 0, R.id.friend_avatar_id).performClick();
		final FriendProfileActivity carols = Screens.next(alice);
		final TextView name = (TextView) carols.findViewById(R.id.lblFriendNameInfoShow);
		assertTrue(Screens.waitFor(() -> name.getText().toString().equals("carol")));
		// A non-friend's profile shows the add button.
		assertEquals(View.VISIBLE, carols.findViewById(R.id.imagefriends).getVisibility());
		carols.findViewById(R.id.imagefriends).performClick();
		assertTrue(toast(R.string.invite_friends_failed));

		// In the received tab the cancel slot means ignore: carol disappears from the list and her
		// request disappears from her sent set on the server.
		row(alice, 0, R.id.friend_cancel_id).performClick();
		assertTrue(toast(R.string.cancelfriendsuccess));
		assertTrue(Screens.waitFor(() -> names(alice).isEmpty()));
		assertFalse(server.users.get("carol").sent.contains("alice"));

		// carol asks alice from alice's profile, cancels from her sent tab, and asks again
		final FriendActivity carol = friends("carol", "carol123");
		final FriendProfileActivity alices = profile("alice");
		// Screens.texts gives one "Type id: text" line per view.
		assertTrue(Screens.texts(alices).contains("TextViewPlus lblWinInfo: Wins:\n"));
		// level 4; items 3 and 1 owned twice and three times, in the strip's slot order
		assertEquals("4", ((TextView) alices.findViewById(R.id.lblExpValueFriendprofile)).getText().toString());
		// The strip's title views hold the counts per slot: 2 and 3 for the owned items, then 0
		// for the two empty slots.
		assertEquals("TextView title: 2\nTextView title: 3\nTextView title: 0\nTextView title: 0\n",
				Screens.texts(alices.findViewById(R.id.listviewFriendprofile)));
		alices.findViewById(R.id.imagefriends).performClick();
		assertTrue(toast(R.string.invite_friends));
		// Asking from the profile records carol in alice's recv set on the server.
		assertTrue(server.users.get("alice").recv.contains("carol"));
		alices.findViewById(R.id.imagesendsmsfriends).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.msg_reply_edit)).setText("Friends?");
		dialog.findViewById(R.id.reply_button_send).performClick();
		assertTrue(toast(R.string.sendsmssuccess));
		assertTrue(Screens.waitFor(() -> newest("alice").equals("carol: Friends?")));
		// guiyc switches carol's list to her sent requests.
		carol.findViewById(R.id.guiyc_btn_id).performClick();
		assertTrue(Screens.waitFor(() -> names(carol).startsWith("alice ")));
		// In the sent tab, the cancel slot withdraws the request, which removes carol from alice's
		// recv set.
		row(carol, 0, R.id.friend_cancel_id).performClick();
		assertTrue(Screens.waitFor(() -> names(carol).isEmpty()));
		assertFalse(server.users.get("alice").recv.contains("carol"));
		// A fresh profile screen sends the request again, so alice has one to accept below.
		profile("alice").findViewById(R.id.imagefriends).performClick();
		assertTrue(Screens.waitFor(() -> server.users.get("alice").recv.contains("carol")));

		// alice accepts: each is in the other's friends
		final FriendActivity again = friends("alice", "alice123");
		again.findViewById(R.id.nhanyc_btn_id).performClick();
		assertTrue(Screens.waitFor(() -> names(again).startsWith("carol ")));
		// In the received tab, the sendmess slot is the accept button.
		row(again, 0, R.id.friend_sendmess_id).performClick();
		assertTrue(toast(R.string.makefriendscuccess));
		assertTrue(Screens.waitFor(() -> names(again).isEmpty()));
		assertTrue(server.users.get("carol").friends.contains("alice"));
		// banbe returns to the friends tab, where carol now appears as a friend.
		again.findViewById(R.id.banbe_btn_id).performClick();
		assertTrue(Screens.waitFor(() -> names(again).contains("carol ")));
	}
}
