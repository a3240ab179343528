/*
 * Robolectric tests for the lobby screen, Main_Activity, against the test game server. The tests
 * cover the requests sent at sign-in, the header and footer badge values, the event countdown
 * under a shifted device time zone, pause, stop and restart, the buttons that open other screens,
 * the settings panel, logout and the server closing the link, and energy regeneration. The count
 * helper counts the raw requests the server logged for one operation. Because that log is kept
 * across sign-ins, the tests compare against counts taken before their own actions.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.adapter.SoundManager;
import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	/**
	 * Returns the text of a TextView on the activity, read as a plain string.
	 */
	private static String text(final Activity a, final int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Matches the quoted operation name, closing quote included, so "getNewMessage" does not also
	 * count requests for a longer operation name that starts the same way. The received list is
	 * locked while it is iterated.
	 */
	private static int count(final GameServer server, final String operation) {
		int n = 0;
		synchronized (server.received) {
			for (String r : server.received) {
				n += r.contains("\"operation\":\"" + operation + "\"") ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void lobbyLoadsTheUserCountsAndEvent() {
		Screens.server();
		final GameServer server = GameServer.start(Screens.PORT);
		final String[] ops = {"userInfoRequest", "getNewEvent", "getNewMessage", "getNewFriendRequest", "getHotNewsNumber",
				"updateCheck"};
		// Takes a baseline first, because earlier sign-ins already left the same operations in the
		// server's log.
		final int[] before = new int[ops.length];
		for (int i = 0; i < ops.length; i++) {
			before[i] = count(server, ops[i]);
		}
		final Main_Activity main = Screens.lobby("alice", "alice123");
		for (int i = 0; i < ops.length; i++) {
			// The check is for exactly one more request per operation, so a duplicate request
			// makes the wait time out.
			final int n = before[i] + 1;
			final String op = ops[i];
			assertTrue(op, Screens.waitFor(() -> count(server, op) == n));
		}
		// the header: money, level and experience, energy; refreshed by the ticker
		assertTrue(Screens.waitFor(() -> "5000$".equals(text(main, R.id.imageView5))));
		assertEquals("4", text(main, R.id.textView2));
		assertEquals(50, ((ProgressBar) main.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar2)).getProgress());
		assertEquals("alice", GameContext.getInstance().getProgress().getName());
		// the footer counts: one unread message, one friend request, one hot news
		assertTrue(Screens.waitFor(() -> main.findViewById(R.id.foot_event_badge).getVisibility() == View.VISIBLE));
		assertEquals("1", text(main, R.id.foot_inbox_badge));
		assertEquals("1", text(main, R.id.foot_friend_badge));
		assertEquals("1", text(main, R.id.foot_event_badge));
		// the event banner counts down to the event's end
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutevent).getVisibility());
		assertEquals("Gift hunt", text(main, R.id.lblenventtitle));
		// The countdown text starts with the whole days left, here 6.
		assertTrue(text(main, R.id.lblenventexpdatevalue), text(main, R.id.lblenventexpdatevalue).startsWith("6 "));

		// after the ticker ran, a later reply still reaches the screen
		server.users.get("alice").money = 4321;
		try {
			// Sends the request directly, after the ticker has already run, to show that later
			// replies still update the money label.
			ServerConnection.getInstance().requestUserInfo("alice");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		assertTrue(Screens.waitFor(() -> "4321$".equals(text(main, R.id.imageView5))));

		// back in the lobby later: loaded again, but no second update check in this sign-in
		Robolectric.buildActivity(Main_Activity.class).setup();
		assertTrue(Screens.waitFor(() -> count(server, "getHotNewsNumber") == before[4] + 2));
		assertEquals(before[5] + 1, count(server, "updateCheck"));
	}

	@Test
	public void eventCountdownOnADeviceAheadOfUtc() {
		// The default zone is saved and restored in the finally block, so the shifted zone does
		// not leak into later tests.
		final TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
		try {
			Screens.server();
			final Main_Activity main = Screens.lobby("alice", "alice123");
			// the event ends a week after the server started, whatever the device's zone
			assertTrue(Screens.waitFor(() -> text(main, R.id.lblenventexpdatevalue).startsWith("6 ")));
			// Expects "6 <day>, 23:", meaning six days and 23 hours left, with the same result in
			// a zone seven hours ahead of UTC.
			assertTrue(text(main, R.id.lblenventexpdatevalue),
					text(main, R.id.lblenventexpdatevalue).startsWith("6 " + main.getString(R.string.day) + ", 23:"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pausedItStillGetsRepliesAndBackFromAnotherScreenItTicksAgain() throws Exception {
		Screens.server();
		final GameServer server = GameServer.start(Screens.PORT);
		Screens.lobby("carol", "carol123");
		// A second lobby instance is built so its lifecycle can be driven step by step.
		final ActivityController<Main_Activity> lobby = Robolectric.buildActivity(Main_Activity.class).setup();
		final Main_Activity main = lobby.get();
		// paused only, as under a dialog
		lobby.pause().resume();
		final GameServer.Msg note = new GameServer.Msg();
		note.id = "c1";
		server.users.get("carol").inbox.add(note);
		// The new-messages request is sent directly; the badge turning visible shows that the
		// reply was handled after the pause.
		ServerConnection.getInstance().requestNewMessages("carol");
		assertTrue(Screens.waitFor(() -> main.findViewById(R.id.foot_inbox_badge).getVisibility() == View.VISIBLE));

		// stopped, and back once its last tick has passed: the header follows the money again
		lobby.pause().stop();
		// Real time passes here, not looper time, so the ticker's last scheduled tick runs out
		// before the restart.
		Thread.sleep(1100);
		server.users.get("carol").money = 4321;
		lobby.restart().start().resume();
		assertTrue(Screens.waitFor(() -> "4321$".equals(text(main, R.id.imageView5))));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		Screens.server();
		final Main_Activity main = Screens.lobby("alice", "alice123");
		// The two arrays are paired by index: each button must start the screen at the same
		// position.
		final int[] buttons = {R.id.main_nhiemvu_btn, R.id.main_dautruong_btn, R.id.main_avatar_id, R.id.btn_foot_inbox,
				R.id.btn_foot_event, R.id.btn_foot_friend, R.id.btn_foot_shop, R.id.btn_foot_ranking, R.id.btnevent};
		final Class<?>[] screens = {WorldsActivity.class, BattleActivity.class, UserProfile.class, InboxActivity.class,
				EventActivity.class, FriendActivity.class, ShopActivity.class, Ranking_Activity.class,
				GoldminerEventActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Opening these screens also finishes the lobby.
		assertTrue(main.isFinishing());

		main.findViewById(R.id.btn_foot_invite).performClick();
		assertTrue(Screens.dialogTexts().contains(main.getString(R.string.unserContruction)));
		// The main looper is idled after the tap so the dismissal is processed before the check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void settingsAboutAndHelp() {
		Screens.server();
		final Main_Activity main = Screens.lobby("alice", "alice123");
		final View panel = main.findViewById(R.id.base1_setting);
		main.findViewById(R.id.btn_foot_setting).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// language: Vietnamese shows the event's Vietnamese name, and back
		main.findViewById(R.id.btn_foot_language).performClick();
		assertEquals("San qua", text(main, R.id.lblenventtitle));
		// The choice is persisted in the "vidsmain" preferences as "vi", and switching back stores
		// "en".
		assertEquals("vi", main.getSharedPreferences("vidsmain", Context.MODE_PRIVATE).getString("language", ""));
		main.findViewById(R.id.btn_foot_language).performClick();
		assertEquals("Gift hunt", text(main, R.id.lblenventtitle));
		assertEquals("en", main.getSharedPreferences("vidsmain", Context.MODE_PRIVATE).getString("language", ""));

		// volume: the background music stops and plays again
		assertTrue(SoundManager.isPlaying(R.raw.bg_sound));
		main.findViewById(R.id.btn_foot_volume).performClick();
		assertTrue(SoundManager.isMuted());
		assertFalse(SoundManager.isPlaying(R.raw.bg_sound));
		// Muting is also persisted, as false under "volume".
		assertFalse(main.getSharedPreferences("vidsmain", Context.MODE_PRIVATE).getBoolean("volume", true));
		main.findViewById(R.id.btn_foot_volume).performClick();
		assertFalse(SoundManager.isMuted());
		assertTrue(SoundManager.isPlaying(R.raw.bg_sound));

		// The settings button toggles the panel, so a second tap hides it.
		main.findViewById(R.id.btn_foot_setting).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());

		main.findViewById(R.id.btn_foot_about).performClick();
		final Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.findViewById(R.id.lblGold) != null);
		about.findViewById(R.id.btnCloseAbout).performClick();
		assertFalse(about.isShowing());

		// help: the help page is loaded into the dialog's web view
		main.findViewById(R.id.btn_foot_help).performClick();
		// Waits until the web view held in main.webHelper has loaded a URL.
		assertTrue(Screens.waitFor(() -> shadowOf(main.webHelper).getLastLoadedUrl() != null));
		// The help dialog is taken as the second-newest shown dialog rather than the newest.
		final Dialog help = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertTrue(help.isShowing());
		help.findViewById(R.id.btnCloseWebHelper).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void logOutThenSignInAgainAndTheServerClosesTheLink() {
		Screens.server();
		final Main_Activity main = Screens.lobby("alice", "alice123");
		// The back key asks for logout confirmation before signing out.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Screens.dialogTexts().contains(main.getString(R.string.confirm_logout)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(Screens.next(main) instanceof LoginActivity);
		// After logout, the connection is expected to become disconnected.
		assertTrue(Screens.waitFor(() -> ServerConnection.getInstance().isDisconnected()));

		// a new sign-in connects again; then the server goes away
		final Main_Activity again = Screens.lobby("alice", "alice123");
		// Stopping the server must produce the "connection closed" alert, and confirming it
		// returns to the login screen.
		GameServer.start(Screens.PORT).stop();
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(again.getString(R.string.connection_closed))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertTrue(Screens.next(again) instanceof LoginActivity);
	}

	@Test
	public void energyComesBackOverTimeAndKeepaliveIsSent() {
		Screens.server();
		final GameServer server = GameServer.start(Screens.PORT);
		server.users.get("carol").energy = 40;
		final Main_Activity main = Screens.lobby("carol", "carol123");
		assertEquals(40, GameContext.getInstance().getProgress().getEnergy());
		// one point comes back each minute; the last seconds of this minute
		GameContext.getInstance().getProgress().setEnergyCountdown(2);
		assertTrue(Screens.waitFor(() -> GameContext.getInstance().getProgress().getEnergy() == 41));
		// Exactly one sync is expected, and it carries the new value 41 to the server.
		assertTrue(Screens.waitFor(() -> count(server, "syncEnergy") == 1));
		assertEquals(41, server.users.get("carol").energy);
		assertTrue(Screens.waitFor(() -> "41".equals(String.valueOf(((ProgressBar) main.findViewById(R.id.progressBar2)).getProgress()))));
		// The wait is made twice, giving a longer window for the first keepalive to arrive.
		assertTrue(Screens.waitFor(() -> count(server, "keepalive") > 0) || Screens.waitFor(() -> count(server, "keepalive") > 0));
	}
}
