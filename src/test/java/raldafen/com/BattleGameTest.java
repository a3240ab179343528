/*
 * Plays online battles end to end: the app as master against a Peer socket client as slave, both
 * connected to the local GameServer. play takes both sides from room 0 to a started game; tap,
 * tapItem and idle act as the player and the clock; got and sent inspect what the peer or the
 * server received without consuming it. Each test sets GameServer.battleTime before calling play.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.BattleRoomsTest.Peer;
import raldafen.com.core.GameContext;
import raldafen.com.data.Progress;
import raldafen.com.game.GameSprite;
import raldafen.com.game.GoldHook;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.game.TwoPlayerLayer;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BattleGameTest {
	/** A game left running would also count the next test's moves. */
	@After
	public void stopScreens() {
		Screens.stopAll();
	}

	/** alice challenges the peer in room 0, the peer accepts; both games are set up and started. */
	static GoldminerPlayOnline play(final Peer peer) throws Exception {
		// The peer joins room 0 first, so it is already listed when the local user opens that
		// room.
		peer.send("operation", "joinRoomRequest", "userid", peer.id, "roomid", 0, "start", 0);
		peer.take("joinRoomRequest");
		final BattleActivity battle = BattleRoomsTest.rooms("alice", "alice123");
		BattleRoomsTest.tapRoom(battle, 0);
		final AdapterView<?> users = (AdapterView<?>) battle.findViewById(R.id.battle_list_user);
		assertTrue(Screens.waitFor(() -> Screens.texts(users).contains(peer.id)));
		int row = 0;
		while (!Screens.texts(users.getChildAt(row)).contains(peer.id)) {
			row++;
		}
		users.getChildAt(row).findViewById(R.id.battle_user_play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.battle_start_button).performClick();
		peer.take("battleRequest");
		peer.send("operation", "confirmBattleRequest", "userid", peer.id, "friendid", "alice", "roomid", 0);
		// The init message is kept; its items array gives the item ids used later.
		peer.init = peer.take("initBattleRequest");
		assertTrue(Screens.waitFor(battle::isFinishing));
		final GoldminerPlayOnline game = Screens.next(battle);
		// The peer confirms its setup as slave with the local user as master; both sides then wait
		// for battleStarted.
		peer.send("operation", "initGameDone", "userid", peer.id, "masterid", "alice", "slaveid", peer.id, "roomid", 0);
		peer.take("battleStarted");
		assertTrue(Screens.waitFor(() -> game.battleStarted));
		return game;
	}

	/**
	 * A down and an up at one point and time form a tap; x and y are screen pixels from the top
	 * left.
	 */
	static void tap(final GoldminerPlayOnline game, final float x, final float y) {
		final long t = SystemClock.uptimeMillis();
		game.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle(final long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps one of alice's item buttons (3 or 4), the master's menu, where the engine lays out its row. */
	static void tapItem(final GoldminerPlayOnline game, final int item) throws Exception {
		final Field menu = TwoPlayerLayer.class.getDeclaredField("mMasterItemMenu");
		menu.setAccessible(true);
		final CGPoint p = ((CCNode) menu.get(game.gameLayer)).getPosition();
		final float w3 = new CCSprite("item3.png", true).getContentSize().width;
		final float w4 = new CCSprite("item4.png", true).getContentSize().width;
		// The menu row is centred on p.x: item 3, a 5 px gap, then item 4. Example with p.x = 400
		// and both widths 40: the row starts at 357.5, so item 3 is tapped at 377.5 and item 4 at
		// 422.5.
		final float x = p.x - (w3 + 5 + w4) / 2 + (item == 3 ? w3 / 2 : w3 + 5 + w4 / 2);
		// cocos2d counts y up from the bottom, hence the flip against the screen height.
		tap(game, x, game.getResources().getDisplayMetrics().heightPixels - p.y);
	}

	static boolean got(final Peer peer, final String op) {
		synchronized (peer.got) {
			return peer.got.stream().anyMatch(o -> o.optString("operation").equals(op));
		}
	}

	@Test
	public void movesReachTheOtherClient() throws Exception {
		GameServer.battleTime = 600;
		final Peer erin = new Peer("erin", null);
		final GameServer.User alice = GameServer.start(Screens.PORT).users.get("alice");
		// Items 3 and 4 in use and one item 4 bought, so the test can use both buttons.
		alice.using = new ArrayList<Integer>(Arrays.asList(3, 4));
		alice.bought.put(4, 1);
		final GoldminerPlayOnline game = play(erin);
		final GoldHook mine = game.gameLayer.getMyHook(), theirs = game.gameLayer.getRemoteHook();
		final int w = game.getResources().getDisplayMetrics().widthPixels, h = game.getResources().getDisplayMetrics().heightPixels;

		// a touch pulls the hook: erin gets its frame, then the catch and the finished pull
		for (int i = 0; i < 12 && !got(erin, "pullItemDone"); i++) {
			idle(700);
			tap(game, w / 2, h - 1);
			assertEquals(mine.getCurrentFrame(), erin.take("pullHook").getInt("frameindex"));
			for (int j = 0; j < 600 && mine.getState() != HookState.ROTATING; j++) {
				idle(100);
			}
		}
		final JSONObject done = erin.take("pullItemDone");
		int caught = -1;
		// Earlier catchItem messages are discarded until the one whose item id matches the
		// finished pull.
		while (caught != done.getInt("itemid")) {
			caught = erin.take("catchItem").getInt("itemid");
		}

		// erin's moves show on alice's screen
		final List<Integer> free = new ArrayList<Integer>();
		// Item ids are indexes into the init items; free keeps those that are not TNT and that no
		// received message or the local catch has touched.
		final JSONArray items = erin.init.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (!items.getJSONObject(i).getString("name").equals("tnt")) {
				free.add(i);
			}
		}
		synchronized (erin.got) {
			// The cast makes remove work by value; with an int it would remove by index. Messages
			// without an itemid give -1, which is in no list.
			erin.got.forEach(o -> free.remove((Object) o.optInt("itemid", -1)));
		}
		free.remove((Object) caught);
		final Object[] in = {"userid", "erin", "masterid", "alice", "slaveid", "erin", "roomid", 0};
		erin.send(concat(in, "operation", "pullHook", "frameindex", 4));
		assertTrue(Screens.waitFor(() -> theirs.getState() == HookState.PULLING));
		erin.send(concat(in, "operation", "catchItem", "itemid", free.get(0)));
		assertTrue(Screens.waitFor(() -> theirs.getState() == HookState.CATCHING));

		// alice's bomb blows up what erin's hook carries: one use, reported once
		tapItem(game, 3);
		assertEquals(3, erin.take("userUsedItem").getInt("itemid"));
		assertEquals(HookState.BACKING, theirs.getState());
		assertEquals(1, (int) alice.bought.get(3));
		assertTrue(!got(erin, "userUsedItem"));

		assertTrue(Screens.waitFor(() -> theirs.getState() == HookState.ROTATING));
		erin.send(concat(in, "operation", "pullHook", "frameindex", 8));
		erin.send(concat(in, "operation", "catchItem", "itemid", free.get(1)));
		erin.send(concat(in, "operation", "pullItemDone", "itemid", free.get(1), "cost", 500));
		// A finished remote pull worth 500 becomes the remote score, and the hook swings again.
		assertTrue(Screens.waitFor(() -> GameContext.session.getRemoteScore() == 500 && theirs.getState() == HookState.ROTATING));

		// an item made invisible is out of play: erin's hook cannot catch it; the blind arrives after
		erin.send(concat(in, "operation", "invisibleItem", "itemid", free.get(2)));
		erin.send(concat(in, "operation", "pullHook", "frameindex", 8));
		erin.send(concat(in, "operation", "catchItem", "itemid", free.get(2)));
		erin.send(concat(in, "operation", "userUsedItem", "itemid", 4));
		final Field blind = TwoPlayerLayer.class.getDeclaredField("blindLayer");
		blind.setAccessible(true);
		assertTrue(Screens.waitFor(() -> {
			try {
				return blind.get(game.gameLayer) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}));
		assertEquals(HookState.PULLING, theirs.getState());

		// stoleItem makes the remote hook catch while the local hook goes back; then the local
		// user's item 4 is reported to the peer.
		erin.send(concat(in, "operation", "stoleItem", "itemid", free.get(3)));
		assertTrue(Screens.waitFor(() -> theirs.getState() == HookState.CATCHING));
		assertEquals(HookState.BACKING, mine.getState());
		tapItem(game, 4);
		assertEquals(4, erin.take("userUsedItem").getInt("itemid"));

		// back during the battle asks first; yes leaves it for the rooms
		final long exits = sent("\"exitBattle\"");
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(game.getString(R.string.confirm_exit_game), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.waitFor(() -> sent("\"exitBattle\"") > exits));
		assertTrue(Screens.next(game) instanceof BattleActivity);
	}

	@Test
	public void endRewardContinueAndExit() throws Exception {
		// A short battle time lets the round end right after the peer's catch worth 500.
		GameServer.battleTime = 3;
		final Peer fay = new Peer("fay", null);
		final GoldminerPlayOnline game = play(fay);
		final Progress me = GameContext.getInstance().getProgress();
		final int money = me.getMoney(), ex = me.getExperience();
		final Object[] in = {"userid", "fay", "masterid", "alice", "slaveid", "fay", "roomid", 0};
		fay.send(concat(in, "operation", "pullHook", "frameindex", 4));
		fay.send(concat(in, "operation", "catchItem", "itemid", 0));
		fay.send(concat(in, "operation", "pullItemDone", "itemid", 0, "cost", 500));

		// time is up: the master sends the scores, fay has more and takes the bet
		fay.take("battleEnd");
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(game.getString(R.string.youlose))));
		assertEquals(1, sent("\"slavescore\":500"));
		assertTrue(Screens.dialogTexts().contains("lblMoney: -100$"));
		assertEquals(money - 100, me.getMoney());
		assertEquals(ex + 5, me.getExperience());

		// both continue: a new round on a new map
		final TwoPlayerLayer first = game.gameLayer;
		game.endGameDialog.findViewById(R.id.btnContinue).performClick();
		fay.send(concat(in, "operation", "requestContinueBattle"));
		fay.take("initBattleContinueRequest");
		assertTrue(Screens.waitFor(() -> game.gameLayer != first && !Screens.dialogTexts().contains("lblWinlose")));
		fay.send(concat(in, "operation", "initGameDone"));
		assertTrue(Screens.waitFor(() -> game.battleStarted));

		// fay leaves the running round and loses it; a rematch then has no opponent
		fay.send(concat(in, "operation", "exitBattle"));
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(game.getString(R.string.youwin))));
		assertTrue(Screens.dialogTexts().contains("lblMoney: + 100$"));
		assertEquals(money, me.getMoney());
		game.endGameDialog.findViewById(R.id.btnContinue).performClick();
		assertTrue(Screens.waitFor(() -> Screens.toastText().contains(game.getString(R.string.opponent_exited))));

		final long exits = sent("\"exitBattle\",\"userid\":\"alice\"");
		game.endGameDialog.findViewById(R.id.btnExitGame).performClick();
		assertTrue(Screens.waitFor(() -> sent("\"exitBattle\",\"userid\":\"alice\"") > exits));
		assertTrue(Screens.next(game) instanceof BattleActivity);
	}

	@Test
	public void tntBlastsTheItemsNextToIt() throws Exception {
		GameServer.battleTime = 600;
		final Peer gus = new Peer("gus", null);
		final GoldminerPlayOnline game = play(gus);

		// the tnt straight below alice's hook, items 0 and 1 (next in the list) inside its blast, the rest away
		final GoldHook mine = game.gameLayer.getMyHook();
		// TNT goes 60 below the hook's start point, tag 0 at 90 and tag 1 at 110 below, and every
		// other sprite to the origin.
		final float x = mine.getInitX(), y = mine.getInitY();
		final List<GameSprite> blasted = new ArrayList<GameSprite>();
		for (CCNode n : game.gameLayer.getChildren()) {
			if (n instanceof GameSprite) {
				final GameSprite s = (GameSprite) n;
				s.setPosition(s.getName().equals("tnt") ? CGPoint.ccp(x, y - 60) : s.getTag() < 2 ? CGPoint.ccp(x, y - 90 - 20 * s.getTag()) : CGPoint.ccp(0, 0));
				if (s.getTag() < 2) {
					blasted.add(s);
				}
			}
		}
		// Waits up to 10 s for the hook to swing through frame 8, where it points down, then taps
		// and waits for it to come back.
		for (int i = 0; i < 200 && !(mine.getState() == HookState.ROTATING && mine.getCurrentFrame() == 8); i++) {
			idle(50);
		}
		tap(game, 1, game.getResources().getDisplayMetrics().heightPixels - 1);
		for (int i = 0; i < 100 && mine.getState() != HookState.BACKING; i++) {
			idle(100);
		}
		// both go, and the other phone is told of each
		assertTrue(!blasted.get(0).getVisible() && !blasted.get(1).getVisible());
		// Reports arrive in tag order, each carrying the item's tag as itemid.
		assertEquals(blasted.get(0).getTag(), gus.take("invisibleItem").getInt("itemid"));
		assertEquals(blasted.get(1).getTag(), gus.take("invisibleItem").getInt("itemid"));
	}

	/** How many requests with that text the stand-in server got. */
	static long sent(final String text) {
		final List<String> received = GameServer.start(Screens.PORT).received;
		synchronized (received) {
			return received.stream().filter(r -> r.contains(text)).count();
		}
	}

	static Object[] concat(final Object[] a, final Object... b) {
		final Object[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
