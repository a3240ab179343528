// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** Restarts its action each time it ends; it only stops with the node's actions. */
public class CCRepeatForever extends CCAction {
	private CCAction other;

	private CCRepeatForever(CCAction other) {
		super(0);
		this.other = other;
	}

	public static CCRepeatForever action(CCAction other) {
		return new CCRepeatForever(other);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public float step(float dt) {
		while ((dt = other.step(dt)) >= 0 && other.duration > 0)
			other.start(target);
		return -1;
	}
}
