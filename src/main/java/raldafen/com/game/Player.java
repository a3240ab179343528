/*
 * Builds one player's avatar: the constructor loads the avatar's sprite sheet into the shared
 * frame cache, creates a sprite from its first frame, and assembles a four-frame looping
 * animation. The sprite and hit size are scaled by screen size over the hook's 480x320 base when
 * TwoPlayerLayer.needScale() is true. startAnimation and stopAnimation switch between the two
 * PlayerState values, and each runs only from the opposite state.
 */
package raldafen.com.game;

import android.util.Log;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Player {

	public enum PlayerState {
		STATE_DEFAULT, STATE_ANIMATION
	};

	public static int WIDTH = 60;
	public static int HEIGHT = 53;
	protected CCSprite mSprite;
	protected CCAnimation mAnimation;
	protected String mName;
	private float mPosX;
	private float mPosY;
	private float mScaleX;
	private float mScaleY;
	private float mWidth;
	private float mHeight;
	private PlayerState mState;

	/**
	 * The sheet must be in the cache before the frame lookups below, which is why loading comes
	 * first.
	 */
	public Player(String name, int avatar, float x, float y) {
		setmPosX(x);
		setmPosY(y);
		setName(name);
		// Only avatars 1 to 6 load a sheet. Any other value loads nothing, yet avatarName still falls
		// back to nv1, so those frames must already be cached.
		if (avatar == 1) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar1");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		} else if (avatar == 2) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar2");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		} else if (avatar == 3) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar3");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		} else if (avatar == 4) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar4");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		} else if (avatar == 5) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar5");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		} else if (avatar == 6) {
			String file = TwoPlayerLayer.getFile("goldminer_avatar6");
			CCSpriteFrameCache.sharedSpriteFrameCache()
					.addSpriteFrames(file + ".plist");
		}
		mSprite = CCSprite.sprite(avatarName(avatar) + "-1.png", true);
		// Uses x and y as given, with no base-to-screen conversion, unlike GoldHook.
		mSprite.setPosition(CGPoint.ccp(x, y));
		// Gives 0.2 seconds between frames, so the four-frame cycle lasts 0.8 seconds.
		mAnimation = CCAnimation.animation("player", 5 * 0.04f);
		for (int i = 1; i <= 4; i++) {
			String frameName = avatarName(avatar) + "-" + i + ".png";
			CCSpriteFrame frame = CCSpriteFrameCache
					.sharedSpriteFrameCache().getSpriteFrame(frameName);
			mAnimation.addFrame(frame);
		}
		// With scaling off, scale(1,1) is still applied and the size stays 60x53.
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		this.mScaleX = sizeOfScreen.width / GoldHook.BASE_WIDTH;
		this.mScaleY = sizeOfScreen.height / GoldHook.BASE_HEIGHT;
		if (!TwoPlayerLayer.needScale()) {
			mScaleX = 1;
			mScaleY = 1;
		}

		mSprite.scale(mScaleX, mScaleY);
		this.setWidth(WIDTH * mScaleX);
		this.setHeight(HEIGHT * mScaleY);
		mState = PlayerState.STATE_DEFAULT;
	}

	/**
	 * Maps 1..6 to nv1..nv6; any other number, such as 0 or 7, gives nv1.
	 */
	public static String avatarName(int num) {
		if (num == 1)
			return "nv1";
		else if (num == 2) {
			return "nv2";
		} else if (num == 3) {
			return "nv3";
		} else if (num == 4) {
			return "nv4";
		} else if (num == 5) {
			return "nv5";
		} else if (num == 6) {
			return "nv6";
		}
		return "nv1";
	}

	public void cleanup() {
		Log.i("cleanup", "clean player");
		if (this.mSprite != null) {
			this.mSprite.releaseMyTextures();
		}

	}

	public float getHeight() {
		return mHeight;
	}

	public String getName() {
		return mName;
	}

	public CCSprite getSprite() {
		return mSprite;
	}

	public PlayerState getState() {
		return this.mState;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getmPosX() {
		return mPosX;
	}

	public float getmPosY() {
		return mPosY;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setState(PlayerState state) {
		this.mState = state;
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}

	/**
	 * Updates only the stored value; the sprite is not moved.
	 */
	public void setmPosX(float mPosX) {
		this.mPosX = mPosX;
	}

	public void setmPosY(float mPosY) {
		this.mPosY = mPosY;
	}

	/**
	 * The state check keeps repeated calls from stacking a second endless animation on the sprite.
	 */
	public void startAnimation() {
		if (this.mState == PlayerState.STATE_DEFAULT) {
			CCAnimate animate1 = CCAnimate.action(this.mAnimation);
			this.mSprite.runAction(CCRepeatForever.action(animate1));
			this.mState = PlayerState.STATE_ANIMATION;
		}
	}

	public void stopAnimation() {
		if (this.mState == PlayerState.STATE_ANIMATION) {
			// Stops every action on the sprite, not only the animation started above.
			this.mSprite.stopAllActions();
			this.mState = PlayerState.STATE_DEFAULT;
		}
	}

}
