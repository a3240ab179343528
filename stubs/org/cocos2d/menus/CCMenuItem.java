// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

/** On activation it calls target's public method selector(Object sender) with itself. */
public class CCMenuItem extends CCNode {
	private Object target;
	private String selector;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
	}

	void activate() {
		perform(target, selector, Object.class, this);
	}
}
