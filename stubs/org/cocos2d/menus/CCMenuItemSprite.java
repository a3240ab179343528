// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

/** Its size is that of its normal sprite. */
public class CCMenuItemSprite extends CCMenuItem {
	private CCSprite normal;
	private CCSprite selected;

	protected CCMenuItemSprite(CCSprite normal, CCSprite selected, Object target, String selector) {
		super(target, selector);
		this.normal = normal;
		this.selected = selected;
	}

	@Override
	public CGSize getContentSize() {
		return normal.getContentSize();
	}
}
