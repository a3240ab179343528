package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.devsmart.android.ui.HorizontalListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.game.GameSprite;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.game.PlayMissionLayer;
import raldafen.com.util.UserPrefs;
import standin.GameServer;

// alice's game first: the finished game screens stay registered here (nothing stops them), and a later start would
// spend her strength item again
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MissionGameTest {
	/** From the lobby's missions button through the first world to the game of the given stage, once it runs. */
	private static GoldMinerOff_Activity game(final Main_Activity main, final int stage) {
		main.findViewById(R.id.main_nhiemvu_btn).performClick();
		final WorldsActivity worlds = Screens.next(main);
		final HorizontalListView grid = worlds.findViewById(R.id.world_grid);
		assertTrue(Screens.waitFor(() -> grid.getChildCount() == 3));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return play(Screens.next(worlds), stage);
	}

	private static GoldMinerOff_Activity play(final Missions_Activity missions, final int stage) {
		final GridView stages = missions.findViewById(R.id.mission_id);
		assertTrue(Screens.waitFor(() -> stages.getChildCount() > stage));
		final CCNode before = CCDirector.sharedDirector().getRunningScene();
		stages.performItemClick(stages.getChildAt(stage), stage, 0);
		final GoldMinerOff_Activity game = Screens.next(missions);
		assertTrue(Screens.waitFor(() -> CCDirector.sharedDirector().getRunningScene() != before));
		return game;
	}

	/** The stand-in server; the launcher's splash (its timer would open a login screen during a game) is let finish. */
	private static void start() {
		Screens.server();
		idle(3000);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static GameServer server() {
		return GameServer.start(Screens.PORT);
	}

	private static PlayMissionLayer layer() {
		return (PlayMissionLayer) CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	private static List<GameSprite> sprites() {
		final List<GameSprite> out = new ArrayList<>();
		for (CCNode n : layer().getChildren())
			if (n instanceof GameSprite)
				out.add((GameSprite) n);
		return out;
	}

	/** The sum of the values of the items no longer in the field. */
	private static int caught() {
		int sum = 0;
		for (GameSprite s : sprites())
			sum += s.getVisible() ? 0 : s.getCost();
		return sum;
	}

	/** The layer's labels in order: time, name, score. */
	private static String label(final int i) {
		final List<String> out = new ArrayList<>();
		for (CCNode n : layer().getChildren())
			if (n instanceof CCLabel)
				out.add(((CCLabel) n).getString());
		return out.get(i);
	}

	private static void idle(final int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A tap at a point of the scene (origin bottom left, 800 x 480). */
	private static void tap(final GoldMinerOff_Activity game, final float x, final float y) {
		game.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 480 - y, 0));
		game.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 480 - y, 0));
	}

	/** Waits for the swinging hook to point at the item (frame f points at 190 + 10 f degrees), then sends it out. */
	private static void aim(final GoldMinerOff_Activity game, final String name) {
		GameSprite item = null;
		for (GameSprite s : sprites())
			item = s.getVisible() && s.getName().equals(name) ? s : item;
		final double deg = Math.toDegrees(Math.atan2(item.getPosition().y / 1.5 - 230, item.getPosition().x * 0.6 - 240));
		final int frame = (int) Math.round(((deg + 360) % 360 - 190) / 10);
		for (int i = 0; i < 500 && !(layer().getMyHook().getState() == HookState.ROTATING && layer().getMyHook().getCurrentFrame() == frame); i++)
			idle(10);
		tap(game, 400, 100);
		assertEquals(HookState.PULLING, layer().getMyHook().getState());
	}

	/** Lets the hook come back from a pull. */
	private static void back() {
		for (int i = 0; i < 600 && layer().getMyHook().getState() != HookState.ROTATING; i++)
			idle(100);
	}

	private static void sent(final String text) {
		assertTrue(text, Screens.waitFor(() -> server().received.stream().anyMatch(s -> s.contains(text))));
	}

	@Test
	public void aLastStageClearedWithItemsOpensNextWorld() {
		start();
		final GameServer.User alice = server().users.get("alice");
		alice.using.add(3);
		final int strength = alice.bought.get(1), bombs = alice.bought.get(3), ex = alice.ex;
		UserPrefs.getInstance().saveFlag("w1", "w1s1");
		UserPrefs.getInstance().saveFlag("w1", "w1s2");
		final GoldMinerOff_Activity game = game(Screens.lobby("alice", "alice123"), 2);
		sent("{\"operation\":\"getStageItems\",\"stageid\":\"w1s3\"}");
		// the stage's items from the reply, its time and target from the stage list
		final StringBuilder names = new StringBuilder();
		for (GameSprite s : sprites())
			names.append(s.getName()).append(' ');
		assertEquals("vangnho vangnho vangnho vangto vangto dato dato kc tnt ", names.toString());
		assertEquals("55", label(0));
		assertEquals("0$ / 800$", label(2));
		// item 1 (strength) is spent at the start
		sent("\"operation\":\"userUsedItemOffline\",\"userid\":\"alice\",\"itemid\":1");
		assertTrue(Screens.waitFor(() -> alice.bought.get(1) == strength - 1));

		final int frame = layer().getMyHook().getCurrentFrame();
		idle(300);
		assertNotEquals(frame, layer().getMyHook().getCurrentFrame());
		// a touch above the hook does not send it
		tap(game, 400, 400);
		assertEquals(HookState.ROTATING, layer().getMyHook().getState());
		// a pull catches the item, brings it back and adds its value; the server gives its experience
		aim(game, "vangto");
		back();
		assertEquals(500, caught());
		assertEquals("500$ / 800$", label(2));
		aim(game, "kc");
		back();
		assertEquals("1100$ / 800$", label(2));
		sent("{\"operation\":\"updateEnergyAndEx\",\"userid\":\"alice\",\"energy\":-2,\"experience\":10}");
		assertTrue(Screens.waitFor(() -> alice.ex == ex + 18));

		// item 3 (bomb) blows up what the hook carries: nothing scored
		aim(game, "dato");
		for (int i = 0; i < 100 && layer().getMyHook().getState() != HookState.CATCHING; i++)
			idle(100);
		CCNode items = null;
		for (CCNode n : layer().getChildren())
			items = n instanceof CCMenu && n.getChildren().size() == 2 ? n : items;
		tap(game, items.getPosition().x + items.getChildren().get(1).getPosition().x, items.getPosition().y);
		back();
		assertEquals("1100$ / 800$", label(2));
		assertEquals(1120, caught());
		sent("\"operation\":\"userUsedItemOffline\",\"userid\":\"alice\",\"itemid\":3");
		assertTrue(Screens.waitFor(() -> alice.bought.get(3) == bombs - 1));

		// the pause button opens the pause dialog and holds the clock; Play closes it and the clock runs
		tap(game, 773, 456);
		assertTrue(Screens.dialogTexts().contains("Paused"));
		final String time = label(0);
		idle(3000);
		assertEquals(time, label(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnplay).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle(2000);
		assertNotEquals(time, label(0));

		idle(60000);
		assertTrue(Screens.dialogTexts(), Screens.dialogTexts().contains("Mission cleared!\n"));
		assertTrue(Screens.dialogTexts().contains("Score: 1100$ / 800$"));
		// Continue: the missions of this world; the next world is open now
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		final Missions_Activity missions = Screens.next(game);
		assertEquals("w1", missions.worldId);
		missions.onBackPressed();
		final WorldsActivity worlds = Screens.next(missions);
		final HorizontalListView grid = worlds.findViewById(R.id.world_grid);
		assertTrue(Screens.waitFor(() -> grid.getChildCount() == 3));
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.stage_lock).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.stage_lock).getVisibility());
	}

	@Test
	public void bOutOfEnergyRecoversForMoneyThenTimeRunsOut() {
		start();
		final GameServer.User carol = server().users.get("carol");
		carol.energy = 0;
		final int money = carol.money;
		final GoldMinerOff_Activity game = game(Screens.lobby("carol", "carol123"), 0);
		aim(game, "dato");
		back();
		// the server refuses: the game stops and asks to recover
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains("Not enough energy")));
		assertTrue(Screens.dialogTexts().contains("Cost: 200 gold"));
		final String time = label(0);
		idle(3000);
		assertEquals(time, label(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		sent("{\"operation\":\"resetEnergy\",\"userid\":\"carol\"}");
		assertTrue(Screens.waitFor(() -> carol.money == money - 200 && carol.energy == 100
				&& !ShadowDialog.getLatestDialog().isShowing()));
		idle(3000);
		assertNotEquals(time, label(0));
		final int score = caught();
		assertTrue(score > 0 && score < 300);

		idle(60000);
		assertTrue(Screens.dialogTexts(), Screens.dialogTexts().contains("Mission failed!\n"));
		assertTrue(Screens.dialogTexts().contains("Score: " + score + "$ / 300$"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExitGame).performClick();
		final Main_Activity main = Screens.next(game);

		// without the money the recovery is refused: "not enough money", Continue goes back to the missions
		carol.energy = 0;
		carol.money = 100;
		final GoldMinerOff_Activity again = game(main, 0);
		aim(again, "dato");
		back();
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains("Not enough energy")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains("Not enough money")));
		assertEquals(100, carol.money);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
		final Missions_Activity missions = Screens.next(again);

		// back asks first; Yes leaves for the missions
		final GoldMinerOff_Activity third = play(missions, 0);
		third.onBackPressed();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screens.dialogTexts().contains("Do you want to exit?"));
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Screens.waitFor(third::isFinishing));
		assertEquals("w1", ((Missions_Activity) Screens.next(third)).worldId);
	}
}
