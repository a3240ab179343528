// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	CCTexture2D texture;
	CGRect rect;

	/**
	 * Offset is dropped; cocos2d keeps it.
	 */
	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
		CCSpriteFrame f = new CCSpriteFrame();
		f.texture = texture;
		f.rect = rect;
		return f;
	}

	public void releaseMyTextures() {
	}
}
