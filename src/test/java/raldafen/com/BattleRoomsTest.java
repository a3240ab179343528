/*
 * Tests the battle rooms screen against the local GameServer, with Peer as a second player on a
 * raw socket. Peer ends each JSON message with a blank line both ways, queues what it reads on a
 * daemon thread, and take waits for and removes the first message of an operation. rooms signs in
 * and opens the rooms screen; tapRoom clicks a listed room. The tests cover outgoing and incoming
 * challenges, the invitation countdown, room entry rules, reloading the user list and leaving.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.adapter.SoundManager;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BattleRoomsTest {
	/** The other player: a second client on a plain socket, speaking the protocol. */
	static final class Peer {
		final String id;
		JSONObject init;
		/**
		 * Every message read and not yet taken, in arrival order; take removes from it, while got
		 * in BattleGameTest only looks.
		 */
		final List<JSONObject> got = Collections.synchronizedList(new ArrayList<JSONObject>());
		private final OutputStream out;

		/** Signs in; without a password, registers a new account first. */
		Peer(final String id, final String pass) throws IOException, JSONException {
			this.id = id;
			Screens.server();
			final Socket s = new Socket("127.0.0.1", Screens.PORT);
			out = s.getOutputStream();
			// Reads one char at a time and cuts a message at each blank line (CRLF CRLF); the
			// trimmed text must parse as a JSON object. End of stream or a parse error ends the
			// thread without a trace.
			final Thread reader = new Thread(() -> {
				try {
					final Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
					final StringBuilder buf = new StringBuilder();
					for (int c; (c = in.read()) >= 0;) {
						buf.append((char) c);
						if (buf.toString().endsWith("\r\n\r\n")) {
							got.add(new JSONObject(buf.toString().trim()));
							buf.setLength(0);
						}
					}
				} catch (IOException | JSONException e) {
				}
			});
			// Daemon, so an open connection does not keep the JVM alive after the tests.
			reader.setDaemon(true);
			reader.start();
			if (pass == null) {
				// A new account uses its id as password.
				send("operation", "register", "userid", id, "password", id);
				assertTrue(take("register").getBoolean("success"));
			}
			send("operation", "login", "userid", id, "password", pass == null ? id : pass);
			assertTrue(take("login").getBoolean("success"));
		}

		void send(final Object... kv) throws IOException, JSONException {
			final JSONObject o = new JSONObject();
			// Arguments alternate key and value; the message ends with the same blank line the
			// reader splits on.
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			out.write((o + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** The next message of that operation (the main looper idles meanwhile). */
		JSONObject take(final String op) {
			final JSONObject[] found = new JSONObject[1];
			assertTrue(id + " got no " + op + ": " + got, Screens.waitFor(() -> {
				synchronized (got) {
					for (JSONObject o : got) {
						if (o.optString("operation").equals(op)) {
							// Returning right after the removal keeps the loop from stepping the
							// iterator again, which would throw ConcurrentModificationException.
							got.remove(o);
							found[0] = o;
							return true;
						}
					}
				}
				return false;
			}));
			return found[0];
		}
	}

	/** Signs in and opens the battle rooms from the lobby, once the rooms are listed. */
	static BattleActivity rooms(final String user, final String pass) {
		Screens.server();
		final Main_Activity main = Screens.lobby(user, pass);
		main.findViewById(R.id.main_dautruong_btn).performClick();
		final BattleActivity battle = Screens.next(main);
		// roomAdapter is set once the room list has arrived.
		assertTrue(Screens.waitFor(() -> battle.roomAdapter != null));
		return battle;
	}

	static void tapRoom(final BattleActivity battle, final int room) {
		final AdapterView<?> list = (AdapterView<?>) battle.findViewById(R.id.battle_list_rooms);
		// Clicks position room through the child at the same index, so the room's row must be laid
		// out from the top.
		list.performItemClick(list.getChildAt(room), room, 0);
	}

	@Test
	public void challengeDeclinedThenAcceptIncoming() throws Exception {
		final Peer bob = new Peer("bob", "bob123");
		final BattleActivity battle = rooms("alice", "alice123");
		// Four rooms are listed, and a hint toast asks the user to join one.
		assertEquals(4, battle.roomAdapter.getCount());
		assertTrue(Screens.toastText().contains(battle.getString(R.string.join_battle_hint)));

		// The peer joins room 0 before the local user opens it, so it shows in the user list.
		bob.send("operation", "joinRoomRequest", "userid", "bob", "roomid", 0, "start", 0);
		bob.take("joinRoomRequest");
		tapRoom(battle, 0);
		final AdapterView<?> users = (AdapterView<?>) battle.findViewById(R.id.battle_list_user);
		assertTrue(Screens.waitFor(() -> users.getAdapter() != null && users.getChildCount() == 1));
		assertTrue(Screens.texts(users).contains("bob"));

		// Play on bob's row opens the challenge; Start sends it, bob declines
		users.getChildAt(0).findViewById(R.id.battle_user_play).performClick();
		assertTrue(Screens.dialogTexts().contains("bob"));
		ShadowDialog.getLatestDialog().findViewById(R.id.battle_start_button).performClick();
		final JSONObject invite = bob.take("battleRequest").getJSONObject("msgreq");
		assertEquals("alice", invite.getString("userid"));
		bob.send("operation", "ignoreBattleRequest", "userid", "bob", "friendid", "alice", "roomid", 0);
		assertTrue(Screens.waitFor(() -> Screens.toastText().contains("bob declined your challenge.")));

		// bob challenges alice: the invitation with its countdown, Exit declines
		bob.send("operation", "battleRequest", "userid", "bob", "friendid", "alice", "roomid", 0);
		assertTrue(bob.take("battleResponse").getBoolean("success"));
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains("bob")));
		assertTrue(SoundManager.isPlaying(R.raw.ceti_alpha));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Screens.dialogTexts().contains("battle_start_timeout: 11"));
		ShadowDialog.getLatestDialog().findViewById(R.id.battle_exit_btn).performClick();
		assertEquals("alice", bob.take("ignoreBattleRequest").getString("friendid"));

		// again, left to run out
		bob.send("operation", "battleRequest", "userid", "bob", "friendid", "alice", "roomid", 0);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
		// 16 s is longer than the countdown: the dialog declines by itself and closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("alice", bob.take("ignoreBattleRequest").getString("friendid"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// again, accepted: both open the game
		bob.send("operation", "battleRequest", "userid", "bob", "friendid", "alice", "roomid", 0);
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.battle_start_button).performClick();
		// Accepting makes the local user the slave in the init message, and the rooms screen gives
		// way to the game.
		assertEquals("alice", bob.take("initBattleRequest").getJSONObject("slave").getString("userid"));
		assertTrue(Screens.waitFor(battle::isFinishing));
		final GoldminerPlayOnline game = Screens.next(battle);
		assertNotNull(game.gameLayer);
	}

	@Test
	public void roomRulesAndLeaving() throws Exception {
		final Peer dave = new Peer("dave", null), erin = new Peer("erin", null);
		final BattleActivity battle = rooms("carol", "carol123");
		// Room 2 needs more gold than this user has; room 1 is empty and says so.
		tapRoom(battle, 2);
		assertTrue(Screens.toastText().contains(battle.getString(R.string.not_enough_gold_join_room)));

		tapRoom(battle, 1);
		assertTrue(Screens.waitFor(() -> Screens.toastText().contains(battle.getString(R.string.battle_empty))));

		dave.send("operation", "joinRoomRequest", "userid", "dave", "roomid", 1, "start", 0);
		dave.take("joinRoomRequest");
		erin.send("operation", "joinRoomRequest", "userid", "erin", "roomid", 1, "start", 0);
		erin.take("joinRoomRequest");
		tapRoom(battle, 1);
		final AdapterView<?> users = (AdapterView<?>) battle.findViewById(R.id.battle_list_user);
		assertTrue(Screens.waitFor(() -> users.getChildCount() == 2));
		// a second tap on the room stays on its only page
		final Object page = users.getAdapter();
		tapRoom(battle, 1);
		assertTrue(Screens.waitFor(() -> users.getAdapter() != page));
		assertEquals(2, users.getChildCount());
		// The challenged player has left the room on the server, so the challenge fails with a
		// toast naming them.
		dave.send("operation", "leftRoomRequest", "userid", "dave", "roomid", 1);
		assertTrue(Screens.waitFor(() -> GameServer.start(Screens.PORT).users.get("dave").room == -1));
		users.getChildAt(0).findViewById(R.id.battle_user_play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.battle_start_button).performClick();
		assertTrue(Screens.waitFor(() -> Screens.toastText().contains("dave could not accept your challenge.")));

		// Back sends leftRoomRequest for this user exactly once and returns to the lobby.
		battle.onBackPressed();
		assertTrue(Screens.waitFor(() -> BattleGameTest.sent("\"leftRoomRequest\",\"userid\":\"carol\"") == 1));
		assertTrue(Screens.next(battle) instanceof Main_Activity);
	}
}
