package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import raldafen.com.core.GameContext;
import raldafen.com.data.UserInfo;
import raldafen.com.game.GameSprite;
import raldafen.com.game.GoldHook;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.game.GoldMiner;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GoldMinerSceneTest {
	private static void idle(final int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The engine's view on a screen and a world's background, as the game screens set them up. */
	private static CCGLSurfaceView engineView() {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final CCGLSurfaceView view = new CCGLSurfaceView(screen);
		screen.setContentView(view);
		CCDirector.sharedDirector().attachInView(view);
		GameContext.getInstance().userInfo = new UserInfo();
		GameContext.getInstance().userInfo.setBackground("bg_aicap");
		return view;
	}

	@Test
	public void sceneHookCatchesScoresAndTimeEndsTheRound() {
		Screens.server();
		Screens.lobby("carol", "carol123");
		final CCGLSurfaceView view = engineView();

		final CCScene scene = GoldMiner.scene();
		final GoldMiner game = (GoldMiner) scene.getChildren().get(0);
		game.setTime(60);
		game.setTarget(400);
		// a gold nugget (its position is its top left corner) right below the hook at (400, 345)
		final GameSprite gold = new GameSprite("vangto.png");
		gold.setName("vangto");
		gold.setCost(500);
		gold.setSpeed(3);
		gold.setEnergy(3);
		gold.setExperience(8);
		gold.setPosition(380, 200);
		final ArrayList<GameSprite> targets = new ArrayList<>();
		targets.add(gold);
		game.addTargets(targets);
		game.processActions();
		CCDirector.sharedDirector().runWithScene(scene);

		// the hook swings from (400, 345) one frame each tenth of a second: after 8 it points straight down
		final CCNode hook = game.getChildren().get(2);
		assertEquals(345, hook.getPosition().y, 0);
		idle(850);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		idle(300);
		assertTrue(hook.getPosition().y < 345);
		// it catches the nugget and pulls it back: its value is scored, its energy and experience go to the server
		final GameServer.User carol = GameServer.start(Screens.PORT).users.get("carol");
		final int ex = carol.ex;
		for (int i = 0; i < 100 && game.score == 0; i++)
			idle(100);
		assertEquals(500, game.score);
		assertTrue(targets.isEmpty());
		assertEquals(345, hook.getPosition().y, 0);
		assertTrue(Screens.waitFor(() -> carol.ex == ex + 8));
		assertTrue(GameServer.start(Screens.PORT).received.contains("{\"operation\":\"updateEnergyAndEx\",\"userid\":\"carol\",\"energy\":-3,\"experience\":8}"));

		// the time counts down once a second; the round ends after sixty, with the target reached
		final int time = game.getTime();
		idle(1000);
		assertEquals(time - 1, game.getTime());
		idle(60000);
		assertTrue(Screens.dialogTexts(), Screens.dialogTexts().contains("Stage cleared!\nTextView lblBannhanduoc: You got:\nTextView lblMoney: + 500/400$\n"));
		assertEquals(0, game.getTime());
	}

	private static void tap(final CCGLSurfaceView view, final float x, final float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Object member(final Object o, final String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void strengthLastsTheRoundAndEachBombIsOneItem3() throws Exception {
		Screens.server();
		// alice holds one strength (item 1) and two bombs (item 3)
		final GameServer.User alice = GameServer.start(Screens.PORT).users.get("alice");
		alice.bought.put(1, 1);
		alice.using = new ArrayList<Integer>(Arrays.asList(1, 3));
		Screens.lobby("alice", "alice123");
		final CCGLSurfaceView view = engineView();
		final CCScene scene = GoldMiner.scene();
		final GoldMiner game = (GoldMiner) scene.getChildren().get(0);
		// two nuggets on the same spot right below the hook
		final ArrayList<GameSprite> targets = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			final GameSprite gold = new GameSprite("vangto.png");
			gold.setName("vangto");
			gold.setSpeed(3);
			gold.setPosition(380, 200);
			targets.add(gold);
		}
		game.addTargets(targets);
		game.processActions();
		CCDirector.sharedDirector().runWithScene(scene);
		final GoldHook hook = (GoldHook) member(game, "goldhook");
		final CCNode bombs = (CCNode) member(game, "item3Menu");

		for (int n = 1; n >= 0; n--) {
			// the hook goes straight down and pulls its catch with the strength spent at the start
			for (int i = 0; i < 200 && !(hook.getState() == HookState.ROTATING && hook.getCurrentFrame() == 8); i++)
				idle(50);
			tap(view, 100, 100);
			for (int i = 0; i < 100 && hook.getState() != HookState.CATCHING; i++)
				idle(100);
			assertEquals(GoldHook.SUCMANH_SPEED, hook.getNowSpeed());
			// a bomb blows the catch up and spends one item 3, told to the server; the button goes with the last
			tap(view, bombs.getPosition().x, CCDirector.sharedDirector().displaySize().height - bombs.getPosition().y);
			assertEquals(HookState.BACKING, hook.getState());
			final Integer left = n == 0 ? null : n;
			assertTrue(Screens.waitFor(() -> Objects.equals(left, alice.bought.get(3))));
			assertEquals(n > 0, GameContext.getInstance().getProgress().containsItem(3));
			assertEquals(n > 0, !bombs.getChildren().isEmpty());
		}
	}
}
