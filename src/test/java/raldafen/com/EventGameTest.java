package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.game.GameSprite;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.game.PlayEventLayer;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EventGameTest {
	/** From the lobby's event banner to the event game, once its map has arrived. */
	private static GoldminerEventActivity event(final String user, final String pass) {
		Screens.server();
		final Main_Activity main = Screens.lobby(user, pass);
		server().received.clear();
		final View banner = main.findViewById(R.id.layoutevent);
		assertTrue(Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE));
		main.findViewById(R.id.btnevent).performClick();
		final GoldminerEventActivity event = Screens.next(main);
		assertTrue(Screens.waitFor(() -> event.eventLayer != null));
		return event;
	}

	private static GameServer server() {
		return GameServer.start(Screens.PORT);
	}

	/** The last request of this operation, once the server has received count of them. */
	private static JSONObject sent(final String op, final int count) throws JSONException {
		final String key = "\"operation\":\"" + op + "\"";
		assertTrue(op, Screens.waitFor(() -> server().received.stream().filter(s -> s.contains(key)).count() >= count));
		final List<String> all = server().received;
		for (int i = all.size() - 1;; i--) {
			if (all.get(i).contains(key)) {
				return new JSONObject(all.get(i));
			}
		}
	}

	/** Game time passes, a second at most per step. */
	private static void idle(final int millis) {
		for (int left = millis; left > 0; left -= 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 1000)));
		}
	}

	private static void tap(final GoldminerEventActivity event, final float x, final float y) {
		final long t = SystemClock.uptimeMillis();
		event.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		event.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The first visible target of that name in the field. */
	private static GameSprite target(final PlayEventLayer layer, final String name) {
		for (CCNode n : layer.getChildren()) {
			if (n instanceof GameSprite && name.equals(((GameSprite) n).getName()) && n.getVisible()) {
				return (GameSprite) n;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** The score label's text. */
	private static String score(final PlayEventLayer layer) {
		for (CCNode n : layer.getChildren()) {
			if (n instanceof CCLabel && ((CCLabel) n).getString().endsWith("$")) {
				return ((CCLabel) n).getString();
			}
		}
		throw new AssertionError("no score");
	}

	/** The time label's text, the layer's first label. */
	private static String time(final PlayEventLayer layer) {
		for (CCNode n : layer.getChildren()) {
			if (n instanceof CCLabel) {
				return ((CCLabel) n).getString();
			}
		}
		throw new AssertionError("no time");
	}

	private static void pull(final GoldminerEventActivity event, final GameSprite target) {
		pull(event, target, 330);
	}

	/** Puts the target below the hook, taps when the hook points down, and idles until the hook bites. */
	private static void pull(final GoldminerEventActivity event, final GameSprite target, final float y) {
		target.setPosition(CGPoint.ccp(400, y));
		final PlayEventLayer layer = event.eventLayer;
		for (int i = 0; i < 400 && !(layer.getMyHook().getState() == HookState.ROTATING
				&& layer.getMyHook().getCurrentFrame() == 8); i++) {
			idle(17);
		}
		tap(event, 400, 400);
		for (int i = 0; i < 200 && layer.getMyHook().getState() == HookState.PULLING; i++) {
			idle(17);
		}
	}

	/** Idles until the hook is back at the top and swinging. */
	private static void back(final PlayEventLayer layer) {
		for (int i = 0; i < 600 && layer.getMyHook().getState() != HookState.ROTATING; i++) {
			idle(17);
		}
		assertEquals(HookState.ROTATING, layer.getMyHook().getState());
	}

	@Test
	public void bannerOpensEventGameWhichSendsItsScoreAtTheEnd() throws Exception {
		Screens.server();
		server().users.get("alice").using.add(3);
		final GoldminerEventActivity event = event("alice", "alice123");
		assertEquals("alice", sent("getEventMap", 1).getString("userid"));
		final PlayEventLayer layer = event.eventLayer;
		final int energy = server().users.get("alice").energy;
		assertEquals("0$", score(layer));

		// a catch scores its cost once it is up
		final GameSprite gold = target(layer, "vangto");
		pull(event, gold);
		back(layer);
		assertFalse(gold.getVisible());
		assertEquals("500$", score(layer));
		final JSONObject update = sent("updateEnergyAndEx", 1);
		assertEquals(-3, update.getInt("energy"));
		assertEquals(8, update.getInt("experience"));
		assertEquals(energy - 3, server().users.get("alice").energy);

		// the bomb blows up what the hook carries, for no score
		final GameSprite small = target(layer, "vangnho");
		pull(event, small, 300);
		assertEquals(HookState.CATCHING, layer.getMyHook().getState());
		CGPoint bomb = null;
		for (CCNode menu : layer.getChildren()) {
			for (CCNode item : menu instanceof CCMenu ? menu.getChildren() : new ArrayList<CCNode>()) {
				bomb = item.getTag() == 3 ? CGPoint.ccp(menu.getPosition().x + item.getPosition().x,
						480 - menu.getPosition().y - item.getPosition().y) : bomb;
			}
		}
		tap(event, bomb.x, bomb.y);
		back(layer);
		assertFalse(small.getVisible());
		assertEquals("500$", score(layer));
		assertEquals(3, sent("userUsedItemOffline", 2).getInt("itemid"));
		assertEquals(1, (int) server().users.get("alice").bought.get(3));

		// TNT scores nothing and blows up what lies near it
		final GameSprite tnt = target(layer, "tnt"), stone = target(layer, "dato");
		stone.setPosition(CGPoint.ccp(450, 300));
		pull(event, tnt);
		back(layer);
		assertFalse(tnt.getVisible());
		assertFalse(stone.getVisible());
		assertEquals("500$", score(layer));
		assertEquals(0, sent("updateEnergyAndEx", 2).getInt("experience"));

		// time's up: the score goes to the server and the end dialog shows the exp won
		idle(62000);
		assertEquals(500, sent("updateEventPoint", 1).getInt("point"));
		assertEquals(500, server().users.get("alice").eventPoint);
		final String end = Screens.dialogTexts();
		assertTrue(end, end.contains(event.getString(R.string.end_off_playevent)) && end.contains("+ 8 exp"));

		// Continue: a new map, a new game that starts from the points won
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		sent("getEventMap", 2);
		assertTrue(Screens.waitFor(() -> event.eventLayer != layer));
		assertEquals("", Screens.dialogTexts());
		assertEquals("500$", score(event.eventLayer));
		final int frame = event.eventLayer.getMyHook().getCurrentFrame();
		idle(300);
		assertNotEquals(frame, event.eventLayer.getMyHook().getCurrentFrame());
	}

	@Test
	public void outOfEnergyRecoversForGoldOrLeaves() throws Exception {
		final GoldminerEventActivity event = event("carol", "carol123");
		final PlayEventLayer layer = event.eventLayer;
		final GameServer.User carol = server().users.get("carol");
		carol.energy = 0;
		pull(event, target(layer, "vangnho"));
		back(layer);
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(event.getString(R.string.not_enough_energy))));
		assertTrue(Screens.dialogTexts().contains(event.getString(R.string.cost) + " 200 gold"));
		final int frame = layer.getMyHook().getCurrentFrame();
		idle(500);
		assertEquals("paused", frame, layer.getMyHook().getCurrentFrame());

		// Continue buys the energy back: the game goes on
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		assertEquals("carol", sent("resetEnergy", 1).getString("userid"));
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().isEmpty()));
		assertEquals(600, carol.money);
		assertEquals(100, carol.energy);
		idle(500);
		assertNotEquals(frame, layer.getMyHook().getCurrentFrame());

		// without the gold: the money dialog, whose Exit goes back to the lobby
		carol.energy = 0;
		carol.money = 100;
		pull(event, target(layer, "vangnho"));
		back(layer);
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(event.getString(R.string.not_enough_energy))));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(event.getString(R.string.not_enough_money))));
		assertEquals(100, carol.money);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitGame).performClick();
		assertTrue(event.isFinishing());
		assertTrue(Screens.next(event) instanceof Main_Activity);
	}

	@Test
	public void giftsWinAchievementsPauseAndBackAsk() throws Exception {
		final GoldminerEventActivity event = event("alice", "alice123");
		final PlayEventLayer layer = event.eventLayer;
		// the first two gifts win the two event achievements, the third none
		String image = "";
		for (int i = 1; i <= 3; i++) {
			final String before = image;
			pull(event, target(layer, "goiqua"));
			sent("requestArchiment", i);
			assertTrue(Screens.waitFor(() -> !layer.getArchimentImage().equals(before)));
			image = layer.getArchimentImage();
			assertEquals(i < 3, layer.isGotArchement());
			assertEquals(i < 3, !image.isEmpty());
			back(layer);
			// the gift effect plays once, and a gift scores nothing
			assertFalse(layer.isGotArchement());
			assertEquals("0$", score(layer));
		}

		// back asks first; No stays
		event.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains(event.getString(R.string.doyouwantexit)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(event.isFinishing());

		// the pause button opens the pause dialog and holds the clock; Play and Reload close it and the clock runs
		for (int id : new int[] {R.id.btnplay, R.id.btn_reload}) {
			tap(event, 775, 20);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Screens.dialogTexts().contains("Play"));
			final String time = time(layer);
			idle(3000);
			assertEquals(time, time(layer));
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			assertEquals("", Screens.dialogTexts());
			idle(2000);
			assertNotEquals(time, time(layer));
		}

		// Yes leaves for the lobby
		event.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(event.isFinishing());
		assertTrue(Screens.next(event) instanceof Main_Activity);
	}
}
