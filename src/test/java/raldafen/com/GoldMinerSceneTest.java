package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;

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
import raldafen.com.game.GoldMiner;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GoldMinerSceneTest {
	private static void idle(final int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void sceneHookCatchesScoresAndTimeEndsTheRound() {
		Screens.server();
		Screens.lobby("carol", "carol123");
		// the engine's view on a screen and a world's background, as the game screens set them up
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final CCGLSurfaceView view = new CCGLSurfaceView(screen);
		screen.setContentView(view);
		CCDirector.sharedDirector().attachInView(view);
		GameContext.getInstance().userInfo = new UserInfo();
		GameContext.getInstance().userInfo.setToken("bg_aicap");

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
}
