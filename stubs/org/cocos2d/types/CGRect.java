// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.origin = CGPoint.ccp(x, y);
		r.size = CGSize.make(w, h);
		return r;
	}

	/** A negative width or height spans to the left of or below the origin. */
	public static boolean intersects(CGRect a, CGRect b) {
		return Math.max(a.minX(), b.minX()) <= Math.min(a.maxX(), b.maxX())
				&& Math.max(a.minY(), b.minY()) <= Math.min(a.maxY(), b.maxY());
	}

	private float minX() { return Math.min(origin.x, origin.x + size.width); }
	private float maxX() { return Math.max(origin.x, origin.x + size.width); }
	private float minY() { return Math.min(origin.y, origin.y + size.height); }
	private float maxY() { return Math.max(origin.y, origin.y + size.height); }
}
