// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import java.util.ArrayList;

public class CCAnimation {
	private float delay;
	private ArrayList<CCSpriteFrame> frames;

	public static CCAnimation animation(String name, float delay) {
		return animation(name, delay, new ArrayList<CCSpriteFrame>());
	}

	/**
	 * Drops name here; cocos2d keeps it as the animation's name.
	 */
	public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		CCAnimation a = new CCAnimation();
		a.delay = delay;
		a.frames = frames;
		return a;
	}

	public void addFrame(CCSpriteFrame frame) {
		frames.add(frame);
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames;
	}

	public float delay() {
		return delay;
	}
}
