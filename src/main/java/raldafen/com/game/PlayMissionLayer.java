/*
 * Runs one single-player mining round on a cocos2d layer. init(JSONObject) builds the background
 * and the target sprites from "items" and "itemspos", then the player, the item buttons, the hook,
 * rope and labels. startGame then schedules gameSchedule every 0.1 s and timePlay every second.
 * Touches launch the hook, and hookSchedule moves it through its states, scoring caught sprites
 * and reporting energy and experience through ServerConnection. The flags bPause, bEndGame and
 * bGameStarted are shared by touches and both scheduled callbacks. endGame hands experience and
 * score to the ViewListener.
 */
package raldafen.com.game;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.listener.ViewListener;
import raldafen.com.net.request.ServerConnection;

/**
 * Target sprites live in mTargets and the hook is the only moving part; at most one target is held
 * at a time, in mMyCatching.
 */
public class PlayMissionLayer extends CCLayer  {
	private CGSize mWinSize;
	private Player mMe = null;
	private GoldHook mMyHook = null;
	private GameSprite mMyCatching = null;
	private Line mMyLine = null;
	private CCSprite mTimeSprite = null;
	private CCSprite mBoardSprite = null;
	private CCSprite mBgSprite;
	private CCMenu mPauseMenu = null;
	private CCLabel mTimeLabel = null;
	private CCLabel mNameLabel = null;
	private CCLabel mScoreLabel = null;
	private CCSprite mMoneyIcon = null;
	private CCLabel mMoneyLabel = null;
	private CCLabel mExLabel = null;
	private BoomEffect boomEffect = null;
	/**
	 * bEndGame, bGameStarted and bPause together gate hookSchedule and timePlay; a tick does
	 * nothing unless the round is started, not ended and not paused.
	 */
	private boolean bEndGame = false;
	private boolean bGameStarted = false;
	private boolean bPause = false;
	private boolean bHasSucmanh = false;
	/**
	 * myScore and myEx add up the costs and experience collected this round; endGame reports them
	 * and then zeroes them.
	 */
	private int myScore = 0;
	private int myEx = 0;
	private int timeout = 0;
	private int target = 0;
	private ViewListener handler;
	// Possible costs assigned to a "goiqua" item when it is caught
	private int[] giftCosts;
	public static final float PTM_RATIO_DEFINE = 32.0f;
	protected org.cocos2d.menus.CCMenu mItemMenu;
	/**
	 * Holds GameSprite targets that can still be hit; a caught target is only hidden, and the
	 * hidden check in hookSchedule keeps it from being hit again.
	 */
	protected ArrayList mTargets;
	public PlayMissionLayer(ViewListener handler){
		this.handler = handler;
		// The list has 27 entries and two of them are 0, so a caught "goiqua" is worth nothing
		// with probability 2/27.
		giftCosts = new int[]{0, 0, 10, 10, 20, 25, 50, 75, 90, 100, 120, 150, 175, 185, 200,
				245, 250, 275, 300, 325, 350, 400, 425, 450, 475, 500, 600};
		// Most positions and scales below are written for a 480x320 design and multiplied by this
		// size divided by 480 or 320.
		mWinSize= CCDirector.sharedDirector().displaySize();
		setIsTouchEnabled(true);
		mTargets = new ArrayList();
		// Registers the item and background frame sheets in the shared frame cache before any
		// sprite of this layer is built.
		String file = TwoPlayerLayer.getFile("goldminer_items");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				file + ".plist");

		String backgroundFile = TwoPlayerLayer
				.getFile("goldminer_backgound");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				backgroundFile + ".plist");
	}
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
    	// Touches are consumed but ignored while paused, so the hook can't be launched during the
    	// pause dialog.
    	if(bPause) return true; 
		CGPoint point = CGPoint.ccp(event.getX(), event.getY());
		// convertToGL turns Android's top-left touch origin into GL's bottom-left origin, so the y
		// value can be compared with the hook's initial y.
		CGPoint convertPoint =  CCDirector.sharedDirector().convertToGL(point);
		// Taps above the hook's starting height never launch it.
		if(convertPoint.y <= mMyHook.getInitY()) {
	    	// A launch only starts from ROTATING; taps while the hook is out or returning are
	    	// ignored.
	    	if(mMyHook.getState() == GoldHook.HookState.ROTATING && !bEndGame) {
	    		mMyHook.setState(GoldHook.HookState.PULLING);
	    	}
		}
		return true;
	}
	
	@Override
	public void cleanup() {
		// Each field is released once and then nulled, so a second cleanup call skips it;
		// super.cleanup runs last, after the owned nodes are gone.
		if(mMe != null) {
			mMe.cleanup();
			mMe = null;
		}
		
		if(mMyHook!= null) {
			mMyHook.cleanup();
			mMyHook= null;
		}

		if(mBgSprite != null){
			mBgSprite.releaseMyTextures();
			mBgSprite = null;	
		}
		
		if(mTimeSprite != null) {
			mTimeSprite.releaseMyTextures();
			mTimeSprite = null;
		}
		
		if(mBoardSprite != null){
			mBoardSprite.releaseMyTextures();
			mBoardSprite = null;
		}
		
		if(mPauseMenu != null) {
			mPauseMenu.removeFromParentAndCleanup(true);
			mPauseMenu = null;
		}
		
		if(mItemMenu != null){
			mItemMenu.removeFromParentAndCleanup(true);
			mItemMenu = null;
		}
		
		if(mTimeLabel != null) {
			mTimeLabel.releaseMyTextures();
			mTimeLabel = null;
		}
		
		if(mNameLabel != null) {
			mNameLabel.releaseMyTextures();
			mNameLabel = null;
		}
		
		if(mScoreLabel != null) {
			mScoreLabel.releaseMyTextures();
			mScoreLabel = null;
		}
		
		if(mMoneyIcon != null) {
			mMoneyIcon.releaseMyTextures();
			mMoneyIcon = null;
		}
		
		if(mMoneyLabel != null){
			mMoneyLabel.releaseMyTextures();
			mMoneyLabel = null;
		}
		
		if(mExLabel != null) {
			mExLabel.releaseMyTextures();
			mExLabel = null;
		}
		if(boomEffect != null) {
			boomEffect.destroy();
			boomEffect = null;
		}
		
		super.cleanup();
	}
	
	public void createMyRope(float lineWidth) {
		if(mMyLine == null){
			// The rope starts at the bottom centre of the player, half its height below its
			// position, and a rope that already exists is reset instead of rebuilt.
			mMyLine = new Line(CGPoint.ccp(mMe.getmPosX(), mMe.getmPosY() - mMe.getHeight()/2f), lineWidth);
		} else {
			mMyLine.reset();
		}
		this.addChild(mMyLine, 4);
	}
	
	/**
	 * Extends the rope to the hook each pulling tick, shifted sideways 2 design pixels toward the
	 * side the hook has swung to; on an 800-wide display the shift is 800*2/480, about 3.3 px.
	 */
	public void drawMyRope() {
		if(mMyLine != null) {
			if(mMyHook.isOnLeft()) {
				mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX() - mWinSize.width* 2/480, mMyHook.getHookY()));
			} else if(mMyHook.isOnRight()) {
				mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX() + mWinSize.width* 2/480, mMyHook.getHookY()));
			} else {
				mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX(), mMyHook.getHookY()));
			}
		}
	}
	
	/**
	 * Stops the round for good: it unschedules gameSchedule and timePlay, resets hook and rope,
	 * drops the item menu and any catch, and silences sounds.
	 */
	public void endGame() {
		timeout = 0;
		mTimeLabel.setString(timeout + "");
		bEndGame = true;
		bGameStarted = false;
		unscheduleAllSelectors();
		stopAllActions();
		mMe.stopAnimation();
		mMyHook.reset();
		mMyLine.reset();
		if(mItemMenu != null){
			mItemMenu.removeAllChildren(true);
			this.removeChild(mItemMenu, true);
			mItemMenu = null;
		}
		if(mMyCatching != null) {
    		SoundEffects.getInstance().stopCrank();
    		SoundEffects.getInstance().stopTired();
    		mMyCatching = null;
    	}
		mTargets.clear();
		SoundEffects.getInstance().stopMusic();
        SoundEffects.getInstance().stopTired();
        SoundEffects.getInstance().stopCrank();
        // The listener must get myEx and myScore before the two lines below zero them.
        handler.onGameEnded(myEx, myScore);
        myScore = 0;
        myEx = 0;
        // With these popup fields nulled, the next showMoney call builds fresh nodes.
        mMoneyLabel = null;
        mExLabel = null;
        mMoneyIcon = null;
	}
	/**
	 * Runs every 0.1 s once startGame has scheduled it.
	 */
	public void gameSchedule(float dt) {
		hookSchedule(dt);
	
	}
	
	public Player getMe() {
		return mMe;
	}
	
	public GoldHook getMyHook() {
		return mMyHook;
	}
	
	public int getTarget(){
		return this.target;
	}
	
	/**
	 * One tick of the hook state machine: NORMAL becomes ROTATING, a tap moves ROTATING to
	 * PULLING, a hit moves PULLING to CATCHING (or to BACKING for "tnt"), and reaching the start
	 * height moves CATCHING or BACKING back to ROTATING.
	 */
	public void hookSchedule(float dt){
		if(bEndGame || !bGameStarted || bPause) {return;}
		if(mMyHook != null) {
			if(mMyHook.getState() == GoldHook.HookState.NORMAL) {
				mMyHook.setState(GoldHook.HookState.ROTATING);
			}
			if(mMyHook.getState() == GoldHook.HookState.ROTATING) {
				mMe.stopAnimation();
				mMyHook.rotateHook();
			} else if(mMyHook.getState() == GoldHook.HookState.PULLING) {
				mMe.startAnimation();
				// The pulling speed is set again on every tick because a catch changes the hook
				// speed.
				mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
				mMyHook.pullHook();
				drawMyRope();
				
				CGRect hookRect = mMyHook.getHookRect();
				
		     	for(int i = 0; i < mTargets.size(); i++) {
		     		GameSprite sprite = (GameSprite) mTargets.get(i);
		     		// The hit box is the scaled sprite size times GameContext.hitBoxScale, centred
		     		// on x and hanging below the position; for w=40, h=30 at (100,200) the rect is
		     		// (80,170,40,30).
		     		float w =  sprite.getContentSize().width * sprite.getScaleX() * GameContext.hitBoxScale;
		     		float h =  sprite.getContentSize().height * sprite.getScaleY() * GameContext.hitBoxScale;
		     		CGRect spriteRect = CGRect.make(sprite.getPosition().x - w/2, 
		     										sprite.getPosition().y - h, 
		     										w, h);
		     			// Hidden sprites, whether caught or blasted, are skipped.
		     			if(CGRect.intersects(hookRect, spriteRect) && sprite.getVisible()) {
			        	        // A "tnt" is never carried: its cost and experience are added at
			        	        // once, its energy is reported as a negative change, and the hook
			        	        // goes back empty.
			        	        if(sprite.getName().equals("tnt")) {
			        	        	SoundEffects.getInstance().stopTired();
			        	        	SoundEffects.getInstance().playExplode();
			        	        	myScore += sprite.getCost();
			        	    		myEx += sprite.getExperience();
			        	    		ServerConnection.getInstance().updateEnergyAndExp(GameContext.getInstance().getProgress().getId(), sprite.getEnergy() *-1, sprite.getExperience());
			        	    		boomEffect.startAnimation(sprite.getPosition().x, sprite.getPosition().y);
			        	    		addChild(boomEffect.getSprite());
			        	    		sprite.setVisible(false);
			        	    		mTargets.remove(sprite);
			        	    		// The blast reaches 100 design pixels on each axis; on 800x480
			        	    		// that is about 166.7 by 150. Targets inside it are hidden and
			        	    		// removed, but their costs are not added.
			        	    		float blastWidth = CCDirector.sharedDirector().displaySize().width *100/480;
			        	    		float blastHeight = CCDirector.sharedDirector().displaySize().height * 100/320;
		        	    		for(int t =0;t < mTargets.size(); t++){
		        	    			GameSprite s = (GameSprite) mTargets.get(t);
		        	    			if(Math.abs(sprite.getPosition().x-s.getPosition().x) < blastWidth &&
		        	    					Math.abs(sprite.getPosition().y-s.getPosition().y) < blastHeight){
		        	    							s.setVisible(false);
		        	    							mTargets.remove(s);
		        	    							// Stepping t back keeps the loop from skipping the
		        	    							// element that moved into the removed slot.
		        	    							t--;
		        	    			}
		        	    		}
			        	    		mScoreLabel.setString(myScore + "$ / " + target + "$");
			        	    		showMoney(sprite.getCost(), sprite.getExperience());
			        	    		mMyHook.setState(GoldHook.HookState.BACKING);
			        	    		break;
			        	        }
			        	        // A "goiqua" gets its cost from giftCosts when caught, overriding
			        	        // the cost loaded in init.
			        	        if(sprite.getName().equals("goiqua")){
			        	        	Random rand = new Random();
			        	        	int r = rand.nextInt(giftCosts.length);
			        	        	sprite.setCost(giftCosts[r]);
			        	        }
			        	        // bHasSucmanh is fixed for the whole round by startGame; while it
			        	        // is set, every catch returns at SUCMANH_SPEED instead of the
			        	        // sprite's own speed.
			        	        if(!bHasSucmanh) {
			        	        	mMyHook.setNowSpeed(sprite.getSpeed());
			        	        } else {
			        	        	mMyHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
			        	        }
			        	        mMyCatching = sprite;
			        	        mMyCatching.setCatching(true);
			        	        mMyHook.setState(GoldHook.HookState.CATCHING);
			        	        SoundEffects.getInstance().playCrank();
			        	        // Slow targets, with speed 1 or less, also start the tired sound,
			        	        // which stops on arrival or when item 3 is used.
			        	        if(mMyCatching.getSpeed() <= 1){
			        	        	SoundEffects.getInstance().playTired();
			        	        }
			        	        // Only the first visible target that intersects is caught on a
			        	        // tick.
			        	        break;
			        	}
		     		 
		     	}
		     	
		     	CGSize s = CCDirector.sharedDirector().displaySize();
		     	// A hook that leaves the screen on the left, right or bottom turns back empty.
		     	if(mMyHook.getHookX() <= 0 || mMyHook.getHookX() >= s.width || mMyHook.getHookY() <= 0) {
		     		mMyHook.setState(GoldHook.HookState.BACKING);
		     		SoundEffects.getInstance().playCrank();
		     	}
				
			} else if(mMyHook.getState() == GoldHook.HookState.BACKING) {	
				mMe.startAnimation();
				mMyHook.backHook();
				drawMyRope();
				// Once it is back at the start height the hook snaps to its start point and swings
				// again.
				if(mMyHook.getHookY() >= mMyHook.getInitY()) {
					mMyHook.resetPosXY();
					mMyHook.setState(GoldHook.HookState.ROTATING);
					SoundEffects.getInstance().stopCrank();
				}
			} else if(mMyHook.getState() == GoldHook.HookState.CATCHING) {
				mMe.startAnimation();
				mMyHook.backHook();
				drawMyRope();
				// The anchor keeps the caught sprite hanging on the outer side of the hook: anchor
				// x 1 when swung left, 0 when swung right, centred otherwise.
				if(mMyCatching != null){
					if(mMyHook.isOnLeft()) {
						mMyCatching.setAnchorPoint(CGPoint.ccp(1f, 0.8f));
					} else if(mMyHook.isOnRight()){
						mMyCatching.setAnchorPoint(CGPoint.ccp(0.0f, 0.8f));
					} else {
						mMyCatching.setAnchorPoint(CGPoint.ccp(0.5f, 0.8f));
					}
					mMyCatching.setPosition(CGPoint.ccp(mMyHook.getHookX(), mMyHook.getHookY()));
				}
				// On arrival the catch is scored, shown in a popup, reported to the server with
				// negative energy, and hidden.
				if(mMyHook.getHookY() >= mMyHook.getInitY()) {
					SoundEffects.getInstance().stopCrank();
					SoundEffects.getInstance().stopTired();
					int cost = mMyCatching.getCost(); 
					myScore += cost;
					myEx += mMyCatching.getExperience();
					mScoreLabel.setString(myScore + "$ / " + target + "$");
					showMoney(cost, mMyCatching.getExperience());
					// The crystal sound plays only for catches worth more than 500.
					if(cost > 500){
						SoundEffects.getInstance().playCrystal();
					}
					ServerConnection.getInstance().updateEnergyAndExp(GameContext.getInstance().getProgress().getId(), mMyCatching.getEnergy() *-1, mMyCatching.getExperience());
					mMyCatching.setVisible(false);
					mMyHook.resetPosXY();
					mMyHook.setState(GoldHook.HookState.ROTATING);
					mMyCatching = null;
				}
			}
		}
	}
	
	/**
	 * Call setTarget and setTime first, because initLabels reads target and timeout. The call must
	 * also come before startGame, which needs the player made here.
	 */
	public void init(JSONObject jObject) throws JSONException{
		mTargets.clear();
		    String bgname =GameContext.getInstance().userInfo.getBackground();	
			setBackGround(bgname);
			
			JSONArray jArrayItem= jObject.getJSONArray("items");
			for(int i=0;i<jArrayItem.length();i++){
				JSONObject itemObject	=jArrayItem.getJSONObject(i);
				String name=itemObject.getString("name");
				String img=itemObject.getString("image");
				int energy=itemObject.getInt("require_energy");
				int ex=itemObject.getInt("ex");
				int speed=itemObject.getInt("speed");
				int cost=itemObject.getInt("cost");
				int type=itemObject.getInt("type");
				int animate = itemObject.getInt("animate");
				// Animated items take their image from the background and the cost: with
				// "bg_aicap" they use the "chuot" pair, otherwise the "ca" pair, and a cost above
				// 650 picks the "kc" variant.
				if(animate == 1){
					if(bgname.equals("bg_aicap")){
						if(cost>650){
							img="chuotkc";
						}else{
							img="chuot";
						}
					}else{
						if(cost>650){
							img="cakc";
						}else{
							img="ca";
						}
					} 
				}
				GameSprite sprite = new GameSprite(img + ".png");
				sprite.setId(i);
				sprite.setName(name);
				sprite.setEnergy(energy);
				sprite.setSpeed(speed);
				sprite.setCost(cost);
				sprite.setExperience(ex);
				// The image name is worked out again in the same way so that setImage records the
				// name the texture was loaded from.
				if(animate == 1){
					if(bgname.equals("bg_aicap")){
						if(cost>650){
							img="chuotkc";
						}else{
							img="chuot";
						}
					}else{
						if(cost>650){
							img="cakc";
						}else{
							img="ca";
						}
					} 
				}
				sprite.setImage(img);
				// Type 0 is a normal item; any other value is a treasure.
				if(type==0){
					sprite.setType(GameSprite.Type.TYPE_NORMAL);
				}else{
					sprite.setType(GameSprite.Type.TYPE_TREASURE);
				}
				// Example: an 800x480 display gives scaleX 1.667 and scaleY 1.5, unless
				// TwoPlayerLayer.needScale() returns false, which keeps both at 1.
				float scaleX = mWinSize.width / 480;
				float scaleY = mWinSize.height / 320;
				if(!TwoPlayerLayer.needScale()){
					scaleX = 1f;
					scaleY = 1f;
				}
				float width = scaleX*sprite.getContentSize().width;
				float height = scaleY*sprite.getContentSize().height;
				sprite.setWidth(width);
				sprite.setHeight(height);
				sprite.scale(scaleX, scaleY);
				sprite.setTag(i);
				sprite.setAnimate(animate == 1);			
				mTargets.add(sprite);
			}
			// Each itemspos entry places the item with the same index; an itemspos array longer
			// than items makes mTargets.get throw IndexOutOfBoundsException.
			JSONArray jArrayItemPos= jObject.getJSONArray("itemspos");
			for(int i=0;i<jArrayItemPos.length();i++){
				JSONObject itemObject	=jArrayItemPos.getJSONObject(i);	
				int x = itemObject.getInt("posX");
				int y = itemObject.getInt("posY");
				
				GameSprite sprite = (GameSprite) mTargets.get(i);
				// Positions are given in GameContext.screenWidth and screenHeight units and
				// rescaled to the display; with screenWidth 480 and an 800-wide display, posX 240
				// becomes 400.
				sprite.setPosition(CGPoint.ccp(x*mWinSize.width/GameContext.screenWidth, 
						y*mWinSize.height/GameContext.screenHeight));
			
				if(sprite.isAnimate()) sprite.startAnimation();
				addChild(sprite);
			}	
			// initPlayers must run before initPlayerItems and initLabels because both read
			// mBoardSprite, which it creates.
			initPlayers();
			initPlayerItems();
			initHooks();
			initLabels();
	}


	/**
	 * The hook starts at a fixed x of 240 and at GameContext.sceneHeight, and is reused with
	 * reset() on later rounds. It is drawn at z 3, below the rope at z 4.
	 */
	public void initHooks() {
		float x = 240;
		float y = GameContext.sceneHeight;
		if(mMyHook == null){
			mMyHook = new GoldHook(x, y);
		} else {
			mMyHook.reset();
		}
		this.addChild(mMyHook.getSprite(),3);  
		// The rope is 3 design pixels thick, scaled by display width.
		createMyRope(3f* mWinSize.width/480);
	}
  
	/**
	 * Font sizes come in steps by display width; an 800-wide display gets time font 30 and name
	 * font 20. Each label is created only once, but the score text is reset on every call.
	 */
	public void initLabels(){
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		float nameX = 24 * winSize.width/480;
		float nameY = winSize.height - 10*winSize.height/320;
		
		float timeFontSize = 30;
		if(winSize.width <= 320) {
			timeFontSize = 16;
		} else if(winSize.width <= 480){
			timeFontSize = 20;
		} else {
			timeFontSize = 30;
		}
		
		float timeX = winSize.width/2;
		float timeY = winSize.height;
		// For Time
		if(mTimeLabel == null){
			mTimeLabel = CCLabel.makeLabel(timeout + "","fonts/UTM Azuki.ttf", timeFontSize);
			mTimeLabel.setColor(ccColor3B.ccBLACK);
			mTimeLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
			mTimeLabel.setPosition(CGPoint.ccp(timeX, timeY - 6 * winSize.height/320));
			this.addChild(mTimeLabel);
		}
		float nameFontSize = 30;
		if(winSize.width <= 320) {
			nameFontSize = 12;
		} else if(winSize.width <= 480){
			nameFontSize = 14;
		} else if(winSize.width <= 860){
			nameFontSize = 20;
		} else {
			nameFontSize = 30;
		}
		// For Name
		if(mNameLabel == null){
			mNameLabel = CCLabel.makeLabel(GameContext.getInstance().getProgress().getName(),"fonts/UTM Azuki.ttf", nameFontSize);
			mNameLabel.setColor(ccColor3B.ccBLACK);
			mNameLabel.setAnchorPoint(CGPoint.ccp(0.0f, 1f));
			mNameLabel.setPosition(CGPoint.ccp(nameX, nameY));
			this.addChild(mNameLabel);
		}	
		
		// The score is centred under the scaled score board, so mBoardSprite must already exist.
		float scoreX = 10 * winSize.width/480 + mBoardSprite.getContentSize().width * mBoardSprite.getScaleX() /2;
		float scoreY = nameY;
		
		// For Score
		if(mScoreLabel == null){
			mScoreLabel = CCLabel.makeLabel("$ 0" ,"fonts/UTM Azuki.ttf", nameFontSize);
			mScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
			mScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
			mScoreLabel.setPosition(CGPoint.ccp(scoreX, scoreY - 26 * winSize.height/320));
			this.addChild(mScoreLabel, 1);
		}
		
		mScoreLabel.setString("0"+"$ / " + target + "$");
		
		if(mPauseMenu == null){	
			CCSprite normalsprite = new CCSprite("pause_normal.png",true);
			// The menu calls onPauseSelected by name through reflection, so renaming that method
			// breaks the button.
			CCMenuItem  b_pause = CCMenuItemImage.item(normalsprite,normalsprite,this, "onPauseSelected");
			b_pause.setScaleX(mWinSize.width / 480);
	        b_pause.setScaleY(mWinSize.height / 320);
	        mPauseMenu = CCMenu.menu(b_pause);
	        // Position
	        mPauseMenu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
	        // The pause button's centre sits half its scaled width from the right edge and half
	        // its scaled height from the top.
	        mPauseMenu.setPosition(mWinSize.width- b_pause.getContentSize().width/2  * b_pause.getScaleX(),
	        						winSize.height - b_pause.getContentSize().height  * b_pause.getScaleY() /2);
			this.addChild(mPauseMenu);
		} 
	
	}

	
	/**
	 * Builds buttons from the owned item ids: id 1 gets a button wired to onItemSelected and id 3
	 * gets onItem3Selected, while any other id is skipped. Each button is tagged with its id.
	 */
	public void initPlayerItems() {
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		ArrayList items = new ArrayList();
		for(int i = 0; i < GameContext.getInstance().getProgress().getItems().size(); i++){
			// The progress item list is untyped, so each element is cast to Integer here.
			int id = (Integer) GameContext.getInstance().getProgress().getItems().get(i);
			CCMenuItem item = null;
			if(id == 1){
				CCSprite normalsprite = new CCSprite("item1_select.png",true); 
				item =  CCMenuItemImage.item(normalsprite, normalsprite,this, "onItemSelected");
			} else if(id == 3){
				CCSprite normalsprite = new CCSprite("item3.png",true); 
				CCSprite selectedsprite = new CCSprite("item3_select.png",true);
				item =  CCMenuItemImage.item(normalsprite, selectedsprite,this, "onItem3Selected");
			}
			if(item == null) continue;
			item.setTag(id);
			if(TwoPlayerLayer.needScale()){
				item.setScaleX(winSize.width / 480);
				item.setScaleY(winSize.height / 320);
			}
			items.add(item); 
		}
		// When no id is recognised no menu is built and mItemMenu stays null.
		if(items.size() > 0){
			CCMenuItem[] temp = new CCMenuItem[items.size()];
			items.toArray(temp);
			mItemMenu = CCMenu.menu(temp);
			mItemMenu.alignItemsHorizontally();
			
			// Position
	        mItemMenu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
	        CCMenuItem item = (CCMenuItem) items.get(0);
	        // The row is placed to the right of a margin of 30 design pixels plus one button
	        // width, 15 design pixels below the score board.
	        mItemMenu.setPosition(CGPoint.ccp(30 * winSize.width/480 + item.getContentSize().width * item.getScaleX(), 
	        						winSize.height - mBoardSprite.getContentSize().height * mBoardSprite.getScaleY() - winSize.height * 15/320));
			addChild(mItemMenu);
		}	
	}


	/**
	 * The blast effect, the time sprite and the board are created once and re-added on each call,
	 * while the player is created fresh on every call; its y is height*(sceneHeight+30)/320.
	 */
	public void initPlayers() {
		if(boomEffect == null) {
			boomEffect = new BoomEffect(this);
		}
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		float x = winSize.width/2;
		float y = winSize.height * (GameContext.sceneHeight + 30)/320;
		if(mTimeSprite == null){
			// For Time PLAY
			mTimeSprite = new CCSprite("playtime.png",true);
			if(TwoPlayerLayer.needScale()){
				mTimeSprite.setScaleX(winSize.width / 480); 
				mTimeSprite.setScaleY(winSize.height / 320);
			}
			CGPoint tmPosition = CGPoint.ccp(winSize.width/2,
											winSize.height);
			mTimeSprite.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
			mTimeSprite.setPosition(tmPosition);
			
		} 
		this.addChild(mTimeSprite);
		
	
		mMe = new Player("",GameContext.getInstance().getProgress().getAvatar(),x, y);
		this.addChild(mMe.getSprite());
		if(mBoardSprite == null){
			// Score Board
			mBoardSprite = new CCSprite("scoreboard.png",true);
			if(TwoPlayerLayer.needScale()){
				mBoardSprite.setScaleX(winSize.width / 480); 
				mBoardSprite.setScaleY(winSize.height / 320);
			}
			CGPoint bPosition = CGPoint.ccp(10, winSize.height);
			mBoardSprite.setAnchorPoint(CGPoint.ccp(0.0f, 1f));
			mBoardSprite.setPosition(bPosition);
			
		} 
		this.addChild(mBoardSprite);
		
	}
	/**
	 * Item 3 destroys the target being carried: no score is added, the hook returns empty at
	 * pulling speed, the use is reported and the count drops. The button is removed once the count
	 * runs out.
	 */
	public void onItem3Selected(Object sender) {
		CCMenuItemSprite item = (CCMenuItemSprite) sender;
		if(!GameContext.getInstance().getProgress().containsItem(3)) return;
		// The item does nothing unless a target is actually on the hook.
		if(mMyHook.getState() != GoldHook.HookState.CATCHING || mMyCatching == null) return;
		
		SoundEffects.getInstance().playExplode();
		if(mMyCatching.getSpeed() <= 1){
			SoundEffects.getInstance().stopTired();	
		}
		
		boomEffect.startAnimation(mMyCatching.getPosition().x, mMyCatching.getPosition().y);
		addChild(boomEffect.getSprite());
		mMyCatching.setVisible(false);
		mTargets.remove(mMyCatching);
		mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
		mMyHook.setState(GoldHook.HookState.BACKING);
		mMyCatching = null;
		
		ServerConnection.getInstance().useItemOffline(GameContext.getInstance().getProgress().getId(), 3);
		GameContext.getInstance().getProgress().decrementCount(3);
		if(!GameContext.getInstance().getProgress().containsItem(3)){
			mItemMenu.removeChild(item, true);
		}
	}
	public void onItemSelected(Object sender) {

	}

	public void onPauseSelected(Object sender) {
		// The pause button pauses the round, then has the listener show the pause dialog.
		pauseGame();
		handler.onPauseRequested();
	}	
	/**
	 * Only the flag is set, so hookSchedule, timePlay and touches freeze while running actions
	 * such as popups go on. Pausing after the end does nothing.
	 */
	public void pauseGame(){
		if(bPause || bEndGame) return;
		bPause = true;
	}
	/**
	 * Called by CCCallFuncN at the end of a popup animation. The node is only hidden because
	 * showMoney reuses it.
	 */
	public void removeSprite(Object sprite){
		if(sprite != null){
			((CCSprite)sprite).setVisible(false);
		}
	}
	/**
	 * Only a paused round that has not ended can be resumed.
	 */
	public void resumeGame(){
		if(!bPause || bEndGame) return;
		bPause = false;
	}
	public void setBackGround(String bgname) {
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		// A new background sprite is built and added on each init, at the bottom-left origin with
		// tag 10000.
		mBgSprite = CCSprite.sprite(bgname+".png",true);
		if(TwoPlayerLayer.needScale()){
			mBgSprite.setScaleX(winSize.width / 480); 
			mBgSprite.setScaleY(winSize.height / 320);
		}
		mBgSprite.setAnchorPoint(CGPoint.ccp(0f, 0f));
		mBgSprite.setPosition(CGPoint.ccp(0f, 0f));
		mBgSprite.setTag(10000);
		addChild(mBgSprite);
	}
	public void setTarget(int t){
		this.target = t;
	}
	/**
	 * Only the first initLabels call shows this value, because the time label is created just
	 * once.
	 */
	public void setTime(int t){
		timeout = t;
	}
	/**
	 * Shows the value and experience of a catch, plus a money icon, beside the player. Each node
	 * rises 30 design pixels over 0.5 s, fades over 0.5 s, and is then hidden by removeSprite.
	 */
	public void showMoney(int money, int ex) {
		CGSize winSize = CCDirector.sharedDirector().displaySize(); 
		float width = 18* winSize.width/480;
		CGPoint point = CGPoint.make(mMe.getmPosX()+ 50 * winSize.width/480, mMe.getmPosY()- 20 * winSize.height/320);
		if(mMoneyLabel == null) {
			mMoneyLabel = CCLabel.makeLabel(money + "","fonts/UVNBanhMi.TTF",width);
			this.addChild(mMoneyLabel, 4);
		}
		mMoneyLabel.setString(money + "");	
		mMoneyLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		mMoneyLabel.setPosition(point);
		mMoneyLabel.setVisible(true);
		
		if(mExLabel == null) {
			mExLabel = CCLabel.makeLabel("+ 0ex","fonts/UVNBanhMi.TTF",width);
			this.addChild(mExLabel, 4);
		}
		mExLabel.setString("+ "+ ex + "ex");
		mExLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		mExLabel.setPosition(CGPoint.ccp(point.x, point.y - 15 * winSize.height/320));
		mExLabel.setVisible(true);
		
		if(mMoneyIcon == null) {
			mMoneyIcon = new CCSprite("header_money_icon.png",true);
			this.addChild(mMoneyIcon, 4);
		}
		mMoneyIcon.setPosition(CGPoint.make(point.x - 40 * winSize.width/480, point.y));
		mMoneyIcon.setVisible(true);	
		
		performAnimationWithSprite(mMoneyIcon,  mMoneyIcon.getPosition(), 
				CGPoint.make(mMoneyIcon.getPosition().x, mMoneyIcon.getPosition().y + 30 * winSize.height/320), 0.5f, true, 0.5f, 
				CCCallFuncN.action(this, "removeSprite"));
		performAnimationWithSprite(mMoneyLabel,  mMoneyLabel.getPosition(), 
				CGPoint.make(mMoneyLabel.getPosition().x, mMoneyLabel.getPosition().y + 30 * winSize.height/320), 0.5f, true, 0.5f, 
				CCCallFuncN.action(this, "removeSprite"));
		performAnimationWithSprite(mExLabel,  mExLabel.getPosition(), 
				CGPoint.make(mExLabel.getPosition().x, mExLabel.getPosition().y + 30 * winSize.height/320), 0.5f, true, 0.5f, 
				CCCallFuncN.action(this, "removeSprite"));
	}
	/**
	 * Item 1 is used up when the round starts and sets bHasSucmanh for the whole round. The player
	 * must already exist, so init has to run first.
	 */
	public void startGame() {
		if(GameContext.getInstance().getProgress().containsItem(1)) {
			bHasSucmanh = true;
			ServerConnection.getInstance().useItemOffline(GameContext.getInstance().getProgress().getId(), 1);
			GameContext.getInstance().getProgress().decrementCount(1);
		} else {
			bHasSucmanh = false;
		}
		bGameStarted = true;
		bEndGame = false;		
		mMe.startAnimation();
		schedule("gameSchedule", 0.1f);
		schedule("timePlay", 1.0f);
		
		SoundEffects.getInstance().playNight();
	}
	/**
	 * Runs an instant fade-in, a move by end minus start over time, an optional fade-out over
	 * delay, then the callback. From (100,200) to (100,230) it moves by (0,30).
	 */
	private void performAnimationWithSprite(CCSprite sprite, CGPoint start, CGPoint end, float time, 
							boolean hidden, float delay, CCCallFuncN callback){
		CCFadeIn fin = CCFadeIn.action(0f);
		CCMoveBy moveBy =  CCMoveBy.action(time, CGPoint.make(end.x- start.x, end.y - start.y));
		CCFadeOut fout = null;
		if(hidden){
			fout = CCFadeOut.action(delay);
		}
		CCSequence seq = null;
		if(hidden){
			seq = CCSequence.actions(fin, moveBy, fout, callback);
		} else {
			seq = CCSequence.actions(fin, moveBy, callback);
		}
		sprite.runAction(seq);
	}
	/**
	 * Runs every second. With setTime(3) the label reads 2, 1 and 0 on the first three ticks, and
	 * the fourth tick finds timeout at 0 and calls endGame.
	 */
	public void timePlay(float dt){
		if(bEndGame || !bGameStarted || bPause) return;
		
		if(timeout <= 0){
			timeout = 0;
			bEndGame = true;
			bGameStarted = false;
			endGame();
		} else {
			timeout--;
		}
		mTimeLabel.setString(timeout + "");
	}
	/**
	 * Only the label text changes; the timeout field, which this parameter hides, keeps counting
	 * on its own.
	 */
	public void updatePlayTime(int timeout){
		if(mTimeLabel != null){
			mTimeLabel.setString(timeout + "");
		}
	}
}
