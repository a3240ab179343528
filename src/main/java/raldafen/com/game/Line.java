/*
 * Layer that draws a half-transparent dark line of a fixed width from a fixed anchor to a movable
 * end point, drawing nothing until an end point is set.
 */
package raldafen.com.game;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class Line extends CCLayer {
    private CGPoint anchor;
    private CGPoint pointB;
    private float width;

    public Line(CGPoint anchor, float wid) {
        this.anchor = anchor;
        width = wid;
    }

    @Override
    public void draw(GL10 gl) {
        // Color, width and smoothing are set on every draw and not restored afterwards.
        gl.glColor4f(.1f, .1f, .1f, .5f);
        gl.glLineWidth(width);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        if (this.pointB != null) {
            CCDrawingPrimitives.ccDrawLine(gl, this.anchor, this.pointB);
        }
    }

    public void lineTo(CGPoint pointB) {
        this.pointB = pointB;
    }

    /**
     * Makes the end equal the anchor, giving a zero-length line.
     */
    public void reset() {
        this.pointB = this.anchor;
    }
}
