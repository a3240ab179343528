/*
 * Sprite that holds per-object values (id, name, cost, energy, experience, speed, type) and can
 * move itself back and forth across the screen. setAnimate(true) must come before startAnimation,
 * because it records the X scale that run flips and loads the frame sheet and per-frame sprites
 * for image. startAnimation schedules run every 0.1 s. Each tick shows a cached frame and moves a
 * fixed step, turning at the screen edges. Once isCatching is true, the next tick unschedules run.
 * cleanup also releases the textures of the sprites setAnimate built.
 */
package raldafen.com.game;

import android.util.Log;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class GameSprite extends org.cocos2d.nodes.CCSprite {
	public  enum Type {TYPE_NORMAL,TYPE_TREASURE};
	protected int id;
	protected String name;
	protected int cost;
	protected String image;
	protected int energy;
	protected int experience;
	protected int speed;
	protected GameSprite.Type type;
	protected boolean isCatching=false;
	private ArrayList spriteList;
	private int mCurrentFrame;
	private boolean b2Left=true;
	private float mScaleX;
	
	private boolean isOffGame=false;
	protected float mWidth;
	protected float mHeight;
	protected boolean bAnimate;	
	
	public GameSprite(String frameName) {
		super(frameName,true);
		spriteList=new ArrayList();
	}
	public GameSprite(CCTexture2D texture2d){
		super(texture2d);
		spriteList=new ArrayList();
	}
	public boolean isAnimate() {
		return bAnimate;
	}
	@Override
	public  void cleanup() {
		Log.i("gamespirte","game sprite cleanup "+name);
		releaseMyTextures();
		for(int i=0;i<spriteList.size();i++){
			((CCSprite)spriteList.get(i)).releaseMyTextures();
		}
		super.cleanup();
	}
	public int getCost() {
		return cost;
	}
	public int getEnergy() {
		return energy;
	}
	public int getExperience() {
		return experience;
	}
	public float getHeight() {
		return mHeight;
	}
	public int getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public int getSpeed() {
		return speed;
	}
	public GameSprite.Type getType() {
		return type;
	}
	public float getWidth() {
		return mWidth;
	}
		 
	public boolean isCatching() {
		return isCatching;
	}
	public boolean isOffGame() {
		return isOffGame;
	}
	public void run(float v){
		
		int facing=1;
		
		// Any image name containing ca, such as ca or cakc, faces the other way, so the sign of
		// the X scale is inverted.
		if(image.contains("ca")) facing=-1;
		CCDirector dir=CCDirector.sharedDirector();
		CGSize sz=dir.displaySize();
		// The step is per tick and uses neither v nor speed: 5 px on a 480-wide display, 10 px on
		// a 960-wide one.
		float distance= 5.0f*sz.width/480;
		if(!isCatching){
			
				CCSpriteFrame frame=CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(image+mCurrentFrame+".png");
				setDisplayFrame(frame);
				if(b2Left){
			 		float xpos=this.getPosition().x;
			 		float ypos=this.getPosition().y;
			 	    xpos=xpos-distance;
			 	   setScaleX(facing*mScaleX);
			 	   // The turn replaces the move: when the next x would be distance or less, the
			 	   // sprite stays put this tick and heads right from the next one.
			 	   if (xpos>distance)
			 		   setPosition(xpos, ypos);
			 	   else
						b2Left=false;
			 	   	
				}else{
					float xpos=this.getPosition().x;
					float ypos=this.getPosition().y;	
					setScaleX(facing*(-1*mScaleX));
					 xpos=xpos+distance;
					 // Moving right, the sprite can go up to just under one step past the right
					 // edge before it turns back left.
					 if(xpos<sz.width+distance)
						setPosition(xpos, ypos);
					else
					 b2Left=true;
				}
			// Frames cycle 5, 4, 3, 2, 1 and back to 5; the frame ending in 6 is built by
			// setAnimate but never shown here.
			mCurrentFrame--;
			if(mCurrentFrame<=0){
				mCurrentFrame=5;
			}
		}
		else 
			stopAnimation();
	}
	public void setAnimate(boolean animate) {
		bAnimate = animate;
		if(bAnimate){
			// Taken once here and used by run as the base for flipping, so it stays 0 if
			// setAnimate(true) never ran.
			mScaleX=this.getScaleX();
			spriteList.clear();
			
			// Only these four image names load a sheet; any other image must already have its
			// frames in the shared cache.
			if(image.equals("chuot")){
				String name=TwoPlayerLayer.getFile("goldminer_chuot");
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(name+".plist");
			}
			else
			if(image.equals("chuotkc")){
				String name=TwoPlayerLayer.getFile("goldminer_chuotkc");
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(name+".plist");
			}
			else
			if(image.equals("ca")){
				String name=TwoPlayerLayer.getFile("goldminer_ca");
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(name+".plist");
			}
			else
			if(image.equals("cakc")){
				String name=TwoPlayerLayer.getFile("goldminer_cakc");
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(name+".plist");
			}
			if(bAnimate){
				for(int i = 1; i <= 6; i++) {
					
					String str = image+i+".png";
					CCSprite s=new CCSprite(str,true);		
					if(TwoPlayerLayer.needScale()){
						s.setScaleX(this.getScaleX());
						s.setScaleY(this.getScaleY());
					}
					spriteList.add(s);
				}
				
				mCurrentFrame=5;
			}
		}
		
	}
	public void setCatching(boolean value) {
		isCatching = value;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	public void setExperience(int experience) {
		this.experience = experience;
	}

	public void setHeight(float height) {
		mHeight = height;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOffGame(boolean value) {
		this.isOffGame = value;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public void setType(GameSprite.Type type) {
		this.type = type;
	}
	public void setWidth(float width) {
		mWidth = width;
	}
	public void startAnimation(){
		this.schedule("run",0.1f);
	}
	public void stopAnimation(){
		this.unschedule("run");
	}
}
