// Stand-in for the cocos2d engine that draws nothing.
package org.cocos2d.opengl;

/** Nothing is uploaded; sizes live in the sprite frames. */
public class CCTexture2D {
}
