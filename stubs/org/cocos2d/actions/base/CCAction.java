// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** A change of its node over duration seconds, stepped by the node each tick until done. */
public class CCAction {
	protected float duration;
	protected float elapsed;
	protected CCNode target;

	protected CCAction(float duration) {
		this.duration = duration;
	}

	public void start(CCNode node) {
		target = node;
		elapsed = 0;
	}

	/** Advances by dt; returns the part of dt left over once done, or -1 while still running. */
	public float step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
		return elapsed >= duration ? elapsed - duration : -1;
	}

	/** t runs from 0 to 1 over the duration. */
	protected void update(float t) {
	}
}
