// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/** Its content size is the size of its display frame. */
public class CCSprite extends CCNode {
	private CCSpriteFrame frame;

	protected CCSprite() {
	}

	/** name is a frame of the shared frame cache. */
	public CCSprite(String name, boolean isFrameName) {
		setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(name));
	}

	public CCSprite(CCTexture2D texture) {
		setDisplayFrame(CCSpriteFrame.frame(texture, CGRect.make(0, 0, 0, 0), CGPoint.ccp(0, 0)));
	}

	public static CCSprite sprite(String name, boolean isFrameName) {
		return new CCSprite(name, isFrameName);
	}

	public void setDisplayFrame(CCSpriteFrame f) {
		frame = f;
		contentSize = f.rect.size;
	}

	public CCTexture2D getTexture() {
		return frame.texture;
	}

	public CGRect getTextureRect() {
		return frame.rect;
	}

	public void releaseMyTextures() {
	}
}
