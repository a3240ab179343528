// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

/** Nothing is drawn, so it only takes its time. */
public class CCFadeOut extends CCAction {
	private CCFadeOut(float duration) {
		super(duration);
	}

	public static CCFadeOut action(float duration) {
		return new CCFadeOut(duration);
	}
}
