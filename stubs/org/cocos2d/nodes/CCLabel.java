// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.nodes;

import org.cocos2d.types.ccColor3B;

/** Keeps its text and colour; it has no size. */
public class CCLabel extends CCSprite {
	private String text;
	private ccColor3B color;

	public static CCLabel makeLabel(String text, String fontName, float fontSize) {
		CCLabel label = new CCLabel();
		label.text = text;
		return label;
	}

	public void setString(String s) {
		text = s;
	}

	public String getString() {
		return text;
	}

	public void setColor(ccColor3B c) {
		color = c;
	}
}
