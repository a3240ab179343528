// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/** Calls receiver's public method selector(Object sender) with the node that runs it. */
public class CCCallFuncN extends CCAction {
	private Object receiver;
	private String selector;

	private CCCallFuncN(Object receiver, String selector) {
		super(0);
		this.receiver = receiver;
		this.selector = selector;
	}

	public static CCCallFuncN action(Object receiver, String selector) {
		return new CCCallFuncN(receiver, selector);
	}

	@Override
	protected void update(float t) {
		CCNode.perform(receiver, selector, Object.class, target);
	}
}
