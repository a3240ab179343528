// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/** Frames are made on first use from the asset image of the same name; a missing image gives size 0. */
public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache sharedSpriteFrameCache = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return sharedSpriteFrameCache;
	}

	/** The sheet is not read: its frames come from the images named like them. */
	public void addSpriteFrames(String plist) {
	}

	public CCSpriteFrame getSpriteFrame(String name) {
		CCSpriteFrame f = frames.get(name);
		if (f == null) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(name)) {
				BitmapFactory.decodeStream(in, null, o);
			} catch (IOException e) {
				// missing art: size 0
			}
			f = CCSpriteFrame.frame(new CCTexture2D(), CGRect.make(0, 0, Math.max(0, o.outWidth), Math.max(0, o.outHeight)), CGPoint.ccp(0, 0));
			frames.put(name, f);
		}
		return f;
	}
}
