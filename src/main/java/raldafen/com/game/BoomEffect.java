/*
 * Plays a six-frame explosion on a layer at a given point, then hides the sprite and removes it
 * from that layer. The constructor loads the frame sheet and builds the animation once. Each
 * startAnimation call runs the animation and then removeEffect. destroy releases the textures and
 * nulls both fields, so it must come last.
 */
package raldafen.com.game;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class BoomEffect {
	protected CCSprite mSprite;
	private CCAnimation animation;
	private CCLayer mLayer;
	private float frameDelay=0.1f;
	
	public BoomEffect(CCLayer layer){
		mLayer=layer;
		CCDirector dir=CCDirector.sharedDirector();
		CGSize sz=dir.displaySize();
		String name=TwoPlayerLayer.getFile("goldminer_boom");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(name+".plist");
		mSprite=new CCSprite("effect-boom.png",true);
		if(TwoPlayerLayer.needScale()){
			// Scales against an 800x480 base, so a 1600x960 display gives factors of 2 and 2.
			mSprite.setScaleX(sz.width/800);
			mSprite.setScaleY(sz.height/480);
		}
		ArrayList animFrames = new ArrayList();
		// Six frames, effect-boom-0 to effect-boom-5, at 0.1 s each, so one run lasts about 0.6 s.
		for(int i = 0; i < 6; i++) {
			String str = "effect-boom-" + i + ".png";
			CCSprite s=new CCSprite(str,true);
			CCSpriteFrame frame = CCSpriteFrame.frame(s.getTexture(), s.getTextureRect(),s.getPosition());
            animFrames.add(frame);
		}
		animation=CCAnimation.animation("boom", frameDelay, animFrames);

	}
	public void destroy(){
		mSprite.releaseMyTextures();
		mSprite=null;
		animation.frames().clear();
		animation=null;
	}
	public CCSprite getSprite(){
		return mSprite;
	}
	public void removeEffect(Object sender) {
		
		mSprite.setVisible(false);
		mLayer.removeChild(mSprite, true);
	}

	public void startAnimation(float x, float y){
		mSprite.setPosition(CGPoint.ccp(x,y));
		mSprite.setVisible(true);
		
		 CCAnimate animate = CCAnimate.action(animation);
		 // The callback is found by its name, so renaming removeEffect or changing its single
		 // Object parameter breaks the end of the sequence.
		 CCSequence actions = CCSequence.actions(animate, CCCallFuncN.action(this, "removeEffect"));
		 mSprite.runAction(actions);
	}
}
