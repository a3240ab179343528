/*
 * Models the swinging hook. While the state is ROTATING, rotateHook steps a 17-frame sprite back
 * and forth between indices 0 and 16 at a fixed anchor. Once the caller changes state, pullHook
 * moves the hook outward along the current frame's direction and backHook moves it back. Position
 * is kept in a 480x320 base space and converted to screen pixels on every sprite update and in the
 * getters. Frame 8 points straight down, lower indices lean left and higher ones right in
 * 10-degree steps; only rotateHook checks mHookState.
 */
package raldafen.com.game;

import android.util.Log;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class GoldHook {

	public enum HookState {
		ROTATING, PULLING, BACKING, CATCHING, NORMAL
	};

	// cosines of 10, 20, ..., 80 degrees
	public final double[] COSINES = { 0.9848, 0.9397, 0.8660, 0.7660, 0.6427,
			0.5000, 0.3420, 0.1736 };
	/**
	 * Static and non-final, and read only by the constructor, so changing them affects only hooks
	 * built afterwards.
	 */
	public static int HOOK_WIDTH = 30;
	public static int HOOK_HEIGHT = 30;
	/**
	 * Size of the base coordinate space; base positions are multiplied by screen width / 480 and
	 * screen height / 320.
	 */
	public static final int BASE_WIDTH = 480;
	public static final int BASE_HEIGHT = 320;
	/**
	 * Base units moved per pullHook call, shared by every hook because it is static; backHook uses
	 * the per-instance nowSpeed instead.
	 */
	public static int PULLING_SPEED = 6;// Default
	public static int SUCMANH_SPEED = 8;// Default
	protected CCSprite mCurrentSprite = null;
	protected ArrayList mSpriteList = new ArrayList();
	/**
	 * Indexes mSpriteList and picks the move direction; it must stay within 0..16 because the move
	 * methods index COSINES with 16 - frame and frame % 9.
	 */
	protected int mCurrFrame = 0;
	protected boolean bLeft2Right = true;
	protected HookState mHookState;
	private int nowSpeed = 8;
	protected float mInitHookX;
	protected float mInitHookY;
	/**
	 * Base-space units, not pixels; the getters convert them.
	 */
	private float mHookX;
	private float mHookY;
	private float mScaleX;
	private float mScaleY;
	private float mWidth;
	private float mHeight;

	public GoldHook(float hookX, float hookY) {
		mInitHookX = hookX;
		mInitHookY = hookY;
		resetPosXY();
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		this.mScaleX = sizeOfScreen.width / BASE_WIDTH;
		this.mScaleY = sizeOfScreen.height / BASE_HEIGHT;
		// Without scaling the hit size stays at 30x30, but the position below is still converted
		// with the screen ratio.
		if (!TwoPlayerLayer.needScale()) {
			mScaleX = 1;
			mScaleY = 1;
		}
		mWidth = HOOK_WIDTH * mScaleX;
		mHeight = HOOK_HEIGHT * mScaleY;
		// hook-1 to hook-17 land at indices 0..16, so index i displays hook-(i+1).
		for (int i = 1; i <= 17; i++) {
			CCSpriteFrame frame = CCSpriteFrameCache
					.sharedSpriteFrameCache().getSpriteFrame(
							"hook-" + i + ".png");
			mSpriteList.add(frame);
		}
		// hook-9 is the image at index 8 (pointing down), while mCurrFrame starts at 0; the first
		// rotateHook call switches the display to index 0.
		mCurrentSprite = CCSprite.sprite("hook-9.png", true);
		if (TwoPlayerLayer.needScale())
			mCurrentSprite.scale(mScaleX, mScaleY);
		float x = (hookX * sizeOfScreen.width / BASE_WIDTH);
		float y = (hookY * sizeOfScreen.height / BASE_HEIGHT);
		mCurrentSprite.setPosition(CGPoint.ccp(x, y));
		mHookState = HookState.ROTATING;
		mCurrFrame = 0;
	}

	public void backHook() {
		// Mirror of pullHook with nowSpeed and opposite signs; at frame 0 with speed 8, x grows by
		// 7.88 and y by 1.39.
		if (mCurrFrame == 8) {
			this.mHookY = this.mHookY + nowSpeed;
		} else if (mCurrFrame < 8) {
			this.mHookX = (float) (this.mHookX + nowSpeed * COSINES[mCurrFrame]);
			this.mHookY = (float) (this.mHookY + nowSpeed
					* COSINES[COSINES.length - mCurrFrame - 1]);
		} else {
			// For frames 9..16, 16 - frame gives 7..0 and frame % 9 gives 0..7, so frame 16 moves
			// mostly along x and frame 9 mostly along y.
			this.mHookX = (float) (this.mHookX - nowSpeed
					* COSINES[16 - mCurrFrame]);
			this.mHookY = (float) (this.mHookY + nowSpeed
					* COSINES[mCurrFrame % 9]);
		}
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float x = this.mHookX * sizeOfScreen.width / BASE_WIDTH;
		float y = this.mHookY * sizeOfScreen.height / BASE_HEIGHT;
		this.mCurrentSprite.setPosition(CGPoint.ccp(x, y));
	}

	public void cleanup() {
		Log.i("cleanup", "clean goldhook");
		if (this.mCurrentSprite != null) {
			this.mCurrentSprite.releaseMyTextures();
		}
		for (int i = 0; i < this.mSpriteList.size(); i++) {
			CCSpriteFrame frame = (CCSpriteFrame) this.mSpriteList.get(i);
			frame.releaseMyTextures();
		}
	}

	public int getCurrentFrame() {
		return mCurrFrame;
	}

	public float getHeight() {
		return mHeight;
	}

	/**
	 * Covers the lower half of the hook, 80% of its width from the left edge; a 30x30 hook at
	 * (240,300) gives origin (225,285), size 24x15.
	 */
	public CGRect getHookRect() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float x = mHookX * sizeOfScreen.width / BASE_WIDTH;
		float y = mHookY * sizeOfScreen.height / BASE_HEIGHT;
		CGRect rect = CGRect.make(x - mWidth / 2, (y - mHeight / 2), mWidth * 0.8f,
				mHeight / 2);
		return rect;
	}

	/**
	 * Returns screen pixels, while setHookX/setHookY take base units, so feeding a getter result
	 * back into a setter scales twice unless the screen is 480x320.
	 */
	public float getHookX() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float x = mHookX * sizeOfScreen.width / BASE_WIDTH;
		return x;
	}

	public float getHookY() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float y = mHookY * sizeOfScreen.height / BASE_HEIGHT;
		return y;
	}

	public float getInitX() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float x = mInitHookX * sizeOfScreen.width / BASE_WIDTH;
		return x;
	}

	public float getInitY() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float y = mInitHookY * sizeOfScreen.height / BASE_HEIGHT;
		return y;
	}

	public int getNowSpeed() {
		return nowSpeed;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public CCSprite getSprite() {
		return this.mCurrentSprite;
	}

	public HookState getState() {
		return this.mHookState;
	}

	public float getWidth() {
		return mWidth;
	}

	public boolean isOnCenter() {
		if (this.mCurrFrame == 8)
			return true;
		return false;
	}

	/**
	 * Left means pullHook decreases x for this frame.
	 */
	public boolean isOnLeft() {
		if (this.mCurrFrame < 8)
			return true;
		return false;
	}

	public boolean isOnRight() {
		if (this.mCurrFrame > 8)
			return true;
		return false;
	}

	/**
	 * Redisplays frame mCurrFrame so the image matches the direction used; at frame 8 y drops by
	 * 6, at frame 0 x drops by 5.91 and y by 1.04.
	 */
	public void pullHook() {
		CCSpriteFrame frame0 = (CCSpriteFrame) this.mSpriteList
				.get(mCurrFrame);
		this.mCurrentSprite.setDisplayFrame(frame0);
		if (mCurrFrame == 8) {
			this.mHookY = this.mHookY - PULLING_SPEED;
		} else if (mCurrFrame < 8) {
			this.mHookX = (float) (this.mHookX - PULLING_SPEED
					* COSINES[mCurrFrame]);
			this.mHookY = (float) (this.mHookY - PULLING_SPEED
					* COSINES[COSINES.length - mCurrFrame - 1]);
		} else {
			this.mHookX = (float) (this.mHookX + PULLING_SPEED
					* COSINES[16 - mCurrFrame]);
			this.mHookY = (float) (this.mHookY - PULLING_SPEED
					* COSINES[mCurrFrame % 9]);
		}
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		float x = this.mHookX * sizeOfScreen.width / BASE_WIDTH;
		float y = this.mHookY * sizeOfScreen.height / BASE_HEIGHT;
		this.mCurrentSprite.setPosition(CGPoint.ccp(x, y));
	}

	/**
	 * Sets NORMAL rather than ROTATING, so rotateHook does nothing until the caller sets ROTATING
	 * again; the sprite is not repositioned here.
	 */
	public void reset() {
		mHookState = HookState.NORMAL;
		resetPosXY();
		mCurrFrame = 0;
		bLeft2Right = true;
	}

	public void resetPosXY() {
		this.mHookX = mInitHookX;
		this.mHookY = mInitHookY;
	}

	public void rotateHook() {
		CGSize sizeOfScreen = CCDirector.sharedDirector().displaySize();
		if (this.mHookState == HookState.ROTATING) {
			CCSpriteFrame frame0 = (CCSpriteFrame) this.mSpriteList
					.get(mCurrFrame);
			this.mCurrentSprite.setDisplayFrame(frame0);
			// Pins the sprite to the anchor on each call, so it stays there even if mHookX/mHookY
			// were left elsewhere.
			this.mCurrentSprite.setPosition(CGPoint.ccp(mInitHookX
					* sizeOfScreen.width / BASE_WIDTH, mInitHookY * sizeOfScreen.height / BASE_HEIGHT));
			// Ping-pong at the ends: at 16 moving right the index stays 16 and only the direction
			// flips, so frame 16 shows on two consecutive calls before 15; the same holds at 0.
			if (mCurrFrame >= 16 && bLeft2Right == true) {
				mCurrFrame = 16;
				bLeft2Right = false;
			} else if (mCurrFrame <= 0 && bLeft2Right == false) {
				mCurrFrame = 0;
				bLeft2Right = true;
			} else {
				if (bLeft2Right) {
					mCurrFrame++;
				} else {
					mCurrFrame--;
				}
			}
		}
	}

	/**
	 * No range check; values outside 0..16 make pullHook and backHook throw on the array lookups.
	 */
	public void setFrameIndex(int frameN) {
		this.mCurrFrame = frameN;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public void setHookX(float x) {
		this.mHookX = x;
	}

	public void setHookY(float y) {
		this.mHookY = y;
	}

	/**
	 * Affects only backHook.
	 */
	public void setNowSpeed(int speed) {
		nowSpeed = speed;
	}

	public void setScaleX(float scale) {
		this.mScaleX = scale;
	}

	public void setScaleY(float scale) {
		this.mScaleY = scale;
	}

	public void setState(HookState state) {
		mHookState = state;
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}
}
