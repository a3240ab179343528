/*
 * Plays a six-frame gift-box animation, then reveals a second sprite built from img. That sprite
 * drifts toward the right edge, fades out and is removed along with the box. Control runs as a
 * chain of named callbacks. startAnimation ends in removeEffect, which adds the second sprite to
 * the layer at z-order 4 and starts its move. That move ends in removeSprite, which removes both
 * sprites.
 */
package raldafen.com.game;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GiftBoxEffect {
	protected CCSprite mSprite;
	private CCSprite mArchimentSprite=null;
	private CCAnimation animation;
	private CCLayer mLayer;
	private float frameDelay=0.2f;
	
	
	
	
	public GiftBoxEffect(CCLayer layer,String img){
		mLayer=layer;
		CCDirector dir=CCDirector.sharedDirector();
		CGSize sz=dir.displaySize();
		String plistname="goldminer_giftbox";
		// Displays 480 wide or narrower use the smaller sheet.
		if(sz.width<=480)
			plistname="goldminer_giftbox_small";
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(plistname+".plist");
		mSprite=new CCSprite("gift-6.png",true);
		if(TwoPlayerLayer.needScale()){
			// Scales against a 1280x720 base, so a 640x360 display gives 0.5 on both axes.
			mSprite.setScaleX(sz.width/1280);
			mSprite.setScaleY(sz.height/720);
		}
		ArrayList animFrames = new ArrayList();
		for(int i = 1; i <= 6; i++) {
			String str = "gift-" + i + ".png";
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(str);
            animFrames.add(frame);
		}
		mArchimentSprite=new CCSprite(img,true);
		if(TwoPlayerLayer.needScale()){
			mArchimentSprite.setScaleX(sz.width/1280);
			mArchimentSprite.setScaleY(sz.height/720);
		}
		animation=CCAnimation.animation("gift", frameDelay, animFrames);

		
	}
	private void performAnimationWithSprite(CCSprite sprite, CGPoint startPoint,CGPoint endPoint, float duration, boolean remove, float gap,CCCallFuncN callback) {
		CCFadeIn fadeIn = CCFadeIn.action(0);
		// CCMoveBy is relative, so only the difference between the two points matters; the
		// zero-length fade-in makes the sprite opaque at once.
		CCMoveBy move = CCMoveBy.action(duration,CGPoint.make(endPoint.x - startPoint.x, endPoint.y - startPoint.y));
		CCFadeOut fadeOut = null;
		if(remove)
			fadeOut = CCFadeOut.action(gap);
		// With remove set, the callback waits for the move plus a fade of gap seconds, so
		// removeEffect's 1.5 s and 2 give 3.5 s.
		CCSequence seq = remove?  
			CCSequence.actions(fadeIn, move, fadeOut, callback):
		    CCSequence.actions(fadeIn, move, callback);
		sprite.runAction(seq);
	}
	public void cleanup(){
		mSprite.releaseMyTextures();
		mArchimentSprite.releaseMyTextures();
	}
	public CCSprite getSprite(){
		return mSprite;
	}
	public void removeEffect(Object sender) {
		CCDirector dir=CCDirector.sharedDirector();
		CGSize sz=dir.displaySize();
		mArchimentSprite.setVisible(true);
		mLayer.addChild(mArchimentSprite,4);
		// The sprite starts 20 px right of and above the box, so for a box at (100,200) on an
		// 800-wide display it moves from (120,220) to (770,250).
		CGPoint endPoint=CGPoint.make(sz.width-30, mArchimentSprite.getPosition().y+30);
		performAnimationWithSprite(mArchimentSprite,mArchimentSprite.getPosition(), endPoint,1.5f, true, 2, CCCallFuncN.action(this, "removeSprite"));
	}

	
	public void removeSprite(Object sender) {
		// The sender is the sprite that ran the sequence; a null or non-sprite sender leaves both
		// sprites in place.
		if(sender!=null){
			if(sender instanceof CCSprite){
				CCSprite s=(CCSprite)sender;
				s.setVisible(false);
				mLayer.removeChild(s, true);
				mSprite.setVisible(false);
				mLayer.removeChild(mSprite, true);
			}
		}
	}
	
	 
	
	
	
	public void startAnimation(float x, float y){
		mSprite.setPosition(CGPoint.ccp(x,y));
		mSprite.setVisible(true);
		mArchimentSprite.setPosition(CGPoint.ccp(x+20,y+20));
		mArchimentSprite.setVisible(false);
		CCAnimate animate = CCAnimate.action(animation);
		CCSequence actions = CCSequence.actions(animate, CCCallFuncN.action(this, "removeEffect"));
		mSprite.runAction(actions);
		
	}
}
