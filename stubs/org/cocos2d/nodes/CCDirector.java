// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Runs the scene: while a scene runs and the director is not paused, a tick posted on the main
 * looper every animation interval steps the timers and actions of the scene's nodes by the time
 * elapsed.
 */
public class CCDirector {
	private static final CCDirector sharedDirector = new CCDirector();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private CCNode runningScene;
	private boolean paused;
	private long intervalMillis = 1000 / 60;
	private long lastTick;
	private final Runnable tick = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastTick) / 1000f;
			lastTick = now;
			handler.postDelayed(this, intervalMillis);
			runningScene.tick(dt);
		}
	};

	public static CCDirector sharedDirector() {
		return sharedDirector;
	}

	public Activity getActivity() {
		return activity;
	}

	public CCScene getRunningScene() {
		return (CCScene) runningScene;
	}

	public void attachInView(View view) {
		activity = (Activity) view.getContext();
	}

	public void setDisplayFPS(boolean show) {
	}

	public void setAnimationInterval(double seconds) {
		intervalMillis = Math.round(seconds * 1000);
	}

	/** The display of the attached activity, in pixels. */
	public CGSize displaySize() {
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		return CGSize.make(m.widthPixels, m.heightPixels);
	}

	/** View coordinates (origin top left) to scene coordinates (origin bottom left). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, displaySize().height - p.y);
	}

	/** Replaces any running scene. */
	public void runWithScene(CCScene scene) {
		runningScene = scene;
		startLoop();
	}

	/** Replaces the running scene. */
	public void replaceScene(CCScene scene) {
		runWithScene(scene);
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(tick);
	}

	public void resume() {
		paused = false;
		startLoop();
	}

	public void end() {
		runningScene = null;
		handler.removeCallbacks(tick);
	}

	private void startLoop() {
		handler.removeCallbacks(tick);
		if (runningScene != null && !paused) {
			lastTick = SystemClock.uptimeMillis();
			handler.postDelayed(tick, intervalMillis);
		}
	}

	/** Hands a touch on the view to the touch-enabled layers of the running scene. */
	public void touch(MotionEvent event) {
		if (runningScene != null)
			touch(runningScene, event);
	}

	private void touch(CCNode node, MotionEvent event) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled()) {
			CCLayer layer = (CCLayer) node;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
				layer.ccTouchesEnded(event);
				break;
			}
		}
		for (CCNode child : new ArrayList<CCNode>(node.children))
			touch(child, event);
	}
}
