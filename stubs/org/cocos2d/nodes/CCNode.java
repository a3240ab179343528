// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/** Common base of the nodes: keeps the state the game reads back, the children, timers and actions. */
public class CCNode {
	protected final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private CGPoint position = CGPoint.ccp(0, 0);
	private CGPoint anchorPoint = CGPoint.ccp(0.5f, 0.5f);
	CGSize contentSize = CGSize.make(0, 0);
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean visible = true;
	private int tag;
	// selector name -> { interval, time since the last call }
	private final LinkedHashMap<String, float[]> timers = new LinkedHashMap<String, float[]>();
	private final ArrayList<CCAction> actions = new ArrayList<CCAction>();

	/** Calls target's public method selector(type) with arg. */
	public static void perform(Object target, String selector, Class<?> type, Object arg) {
		try {
			target.getClass().getMethod(selector, type).invoke(target, arg);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** One tick of the director: due timers, running actions, then the children. */
	void tick(float dt) {
		for (String selector : new ArrayList<String>(timers.keySet())) {
			float[] t = timers.get(selector);
			if (t == null)
				continue;
			for (t[1] += dt; t[1] >= t[0] && timers.get(selector) == t; t[1] -= t[0])
				perform(this, selector, float.class, t[0]);
		}
		for (CCAction a : new ArrayList<CCAction>(actions))
			if (actions.contains(a) && a.step(dt) >= 0)
				actions.remove(a);
		for (CCNode child : new ArrayList<CCNode>(children))
			child.tick(dt);
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public void addChild(CCNode child) {
		if (child.parent != null)
			child.parent.children.remove(child);
		children.add(child);
		child.parent = this;
	}

	public void addChild(CCNode child, int z) {
		addChild(child);
	}

	public void addChild(CCNode child, int z, int tag) {
		addChild(child);
		child.setTag(tag);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (children.remove(child)) {
			child.parent = null;
			if (cleanup)
				child.cleanup();
		}
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<CCNode>(children))
			removeChild(child, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	/** Stops the actions and timers of this node and its children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : new ArrayList<CCNode>(children))
			child.cleanup();
	}

	public void draw(GL10 gl) {
	}

	public void setPosition(CGPoint p) {
		position = p;
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public CGPoint getPosition() {
		return position;
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint = p;
	}

	public CGSize getContentSize() {
		return contentSize;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void scale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	public void runAction(CCAction action) {
		actions.add(action);
		action.start(this);
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** selector is a public method (float dt) of this node, called once per interval while in the running scene. */
	public void schedule(String selector, float interval) {
		timers.put(selector, new float[] { interval, 0 });
	}

	public void unschedule(String selector) {
		timers.remove(selector);
	}

	public void unscheduleAllSelectors() {
		timers.clear();
	}
}
