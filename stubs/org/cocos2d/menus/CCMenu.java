// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Items sit around the menu's position; a touch that ends on an item activates it. */
public class CCMenu extends CCLayer {
	private static final float PADDING = 5;

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		menu.setIsTouchEnabled(true);
		for (CCMenuItem item : items)
			menu.addChild(item);
		return menu;
	}

	/** Centres the row of items on the menu's position. */
	public void alignItemsHorizontally() {
		float width = -PADDING;
		for (CCNode item : children)
			width += item.getContentSize().width * item.getScaleX() + PADDING;
		float x = -width / 2;
		for (CCNode item : children) {
			float w = item.getContentSize().width * item.getScaleX();
			item.setPosition(x + w / 2, 0);
			x += w + PADDING;
		}
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		for (CCNode item : children) {
			float x = getPosition().x + item.getPosition().x;
			float y = getPosition().y + item.getPosition().y;
			if (Math.abs(p.x - x) * 2 <= Math.abs(item.getContentSize().width * item.getScaleX())
					&& Math.abs(p.y - y) * 2 <= Math.abs(item.getContentSize().height * item.getScaleY())) {
				((CCMenuItem) item).activate();
				return true;
			}
		}
		return false;
	}
}
