/*
 * Runs one single-player round of a hook game: the player swings a hook, drops it with a touch,
 * and hauls back whatever it hits. init(JSONObject) builds the round from server data: it creates
 * the targets, then the player, the item menu, the hook with its rope, and the labels. These steps
 * must run in that order because later ones read mMe and mBoardSprite. startGame then schedules
 * gameSchedule every 0.1 s, which drives the hook state machine in hookSchedule, and timePlay
 * every second, which counts down to endGame. The bEndGame, bGameStarted and bPause flags gate
 * both callbacks. myScore and myEx add up over the round, go to the server on each catch, and go
 * to the listener when the round ends.
 */
package raldafen.com.game;

import android.view.MotionEvent;

import java.util.ArrayList;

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
import raldafen.com.game.GameSprite.Type;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.listener.ViewListener;
import raldafen.com.net.request.ServerConnection;

public class PlayEventLayer extends CCLayer
{
	
	public static final float PTM_RATIO_DEFINE = 32;
	private Player		mMe = null;
	private GoldHook	mMyHook = null;
	private CGSize mWinSize;
	/**
	 * Targets that can still be hit. init fills it with GameSprite objects, and hookSchedule scans
	 * it on every pulling tick. TNT blasts and item 3 remove entries, but targets that are hauled
	 * in are only hidden.
	 */
	protected ArrayList	mTargets;
	/**
	 * The target currently being hauled. It is set when a pull hits something, and stays non-null
	 * only while the hook is in CATCHING.
	 */
	private GameSprite	mMyCatching = null;
	private Line		mMyLine = null;
	private CCSprite	mBgSprite;
	private CCSprite	mTimeSprite = null;
	private CCSprite	mBoardSprite = null;
	private CCMenu		mPauseMenu = null;
	private CCLabel		mTimeLabel = null;
	private CCLabel		mNameLabel = null;
	private CCLabel		mScoreLabel = null;
	private CCSprite	mMoneyIcon = null;
	private CCLabel		mMoneyLabel = null;
	private CCLabel		mExLabel = null;
	/**
	 * Seconds left in the round, read from "time" and decremented by timePlay.
	 */
	private int			timeout;
	private BoomEffect	boomEffect = null;
	protected CCMenu	mItemMenu;
	
	private boolean		bEndGame = false;
	private boolean		bGameStarted = false;
	private boolean		bPause = false;
	/**
	 * Set by startGame when the progress holds item 1. While set, each catch uses
	 * GoldHook.SUCMANH_SPEED instead of the target's own speed.
	 */
	private boolean		bHasSucmanh = false;
	private int			myScore = 0;	// score of current game
	/**
	 * Points carried into the round from "point". The score label always shows totalScore +
	 * myScore.
	 */
	private int 		totalScore = 0;
	private int			myEx = 0;
	/**
	 * Set from outside through setGotArchement. It is used up once, when a "goiqua" target reaches
	 * the top, to play a GiftBoxEffect with archimentImage.
	 */
	private boolean		bGotArchement = false;
	private String		archimentImage = "";
	
	private ViewListener handler;
	
	/**
	 * Caches the display size, enables touches, and loads two sprite sheets, so that the
	 * frame-named sprites created later can resolve.
	 */
	public PlayEventLayer(ViewListener handler) 
	{
		this.handler = handler;
		
		mWinSize = CCDirector.sharedDirector().displaySize();

		setIsTouchEnabled( true );
		
		mTargets = new ArrayList();	
		
		String file = TwoPlayerLayer.getFile("goldminer_items");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(file + ".plist");
		file = TwoPlayerLayer.getFile("goldminer_backgound");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(file + ".plist");
	}
	
	/**
	 * Builds a sequence of an instant fade-in, a relative move of (end - start), an optional
	 * fade-out, and then the callback. Only the difference between the points matters: start
	 * (100,50) and end (100,80) give CCMoveBy(0,30) from wherever the sprite is. The zero-length
	 * fade-in restores the opacity that an earlier fade-out left at zero, so the same node can be
	 * animated again.
	 */
	private void performAnimationWithSprite(CCSprite sprite, CGPoint start, CGPoint end,
			float moveDuration, boolean needFadeOut, float fadeOutDuration, CCCallFuncN callback)
	{
		CCFadeIn fadeIn = CCFadeIn.action(0);
		CCMoveBy move = CCMoveBy.action(moveDuration, CGPoint.make(end.x - start.x, end.y - start.y));
		CCFadeOut fadeOut = null;
		if (needFadeOut)
			fadeOut = CCFadeOut.action(fadeOutDuration);
		
		if (needFadeOut)
			sprite.runAction(CCSequence.actions(fadeIn, move, fadeOut, callback));
		else
			sprite.runAction(CCSequence.actions(fadeIn, move, callback));
	}
	
	@Override
	public boolean ccTouchesEnded( MotionEvent  event ) {

		if (bPause)
			return true;
		
		// Android reports y growing downward; convertToGL flips it so the value can be compared
		// with the hook's y in layer space.
		CGPoint location = CCDirector.sharedDirector().convertToGL( CGPoint.ccp(  event.getX(),  event.getY() ) );

		// Touches above the hook's starting height are ignored. A pull starts only from ROTATING
		// and only before the round ends. The touch is consumed in every case.
		if (location.y <= mMyHook.getInitY()) {
			if ((mMyHook.getState() == HookState.ROTATING) && (!bEndGame)) {
				mMyHook.setState(HookState.PULLING);
			}
		}
		return true;
	}
	
	/**
	 * Each owned node is released and its field set to null. The null checks let this run before
	 * init has built anything, or run a second time. super.cleanup comes last.
	 */
	@Override
	public void cleanup() {
		if (mMe != null) {
			mMe.cleanup();
			mMe = null;
		}
		if (mMyHook != null) {
			mMyHook.cleanup();
			mMyHook = null;
		}
		if (mBgSprite != null)
		{
			mBgSprite.releaseMyTextures();
			mBgSprite = null;
		}
		if (mTimeSprite != null)
		{
			mTimeSprite.releaseMyTextures();
			mTimeSprite = null;
		}
		if (mBoardSprite != null)
		{
			mBoardSprite.releaseMyTextures();
			mBoardSprite = null;
		}
		if (mPauseMenu != null)
		{
			mPauseMenu.removeFromParentAndCleanup(true);
			mPauseMenu = null;
		}
		if (mItemMenu != null)
		{
			mItemMenu.removeFromParentAndCleanup(true);
			mItemMenu = null;
		}
		if (mTimeLabel != null)
		{
			mTimeLabel.releaseMyTextures();
			mTimeLabel = null;
		}
		if (mNameLabel != null)
		{
			mNameLabel.releaseMyTextures();
			mNameLabel = null;
		}
		if (mScoreLabel != null)
		{
			mScoreLabel.releaseMyTextures();
			mScoreLabel = null;
		}
		if (mMoneyIcon != null)
		{
			mMoneyIcon.releaseMyTextures();
			mMoneyIcon = null;
		}
		if (mMoneyLabel != null)
		{
			mMoneyLabel.releaseMyTextures();
			mMoneyLabel = null;
		}
		if (mExLabel != null)
		{
			mExLabel.releaseMyTextures();
			mExLabel = null;
		}
		if (boomEffect != null)
		{
			boomEffect.destroy();
			boomEffect = null;
		}
		super.cleanup();
	}
	
	public void createMyRope(float strokeSize){
		
		if (mMyLine == null) {
			// The rope starts at the bottom centre of the player: its y is the centre minus half
			// the sprite height.
			mMyLine = new Line(CGPoint.ccp( mMe.getmPosX(), mMe.getmPosY() -  mMe.getHeight()/2.0f ), strokeSize);
		} else {
			// On later rounds the existing line is reset and reused rather than rebuilt.
			mMyLine.reset();
		}
		
		// Z-order 4 draws the rope above the hook sprite, which initHooks adds at 3.
		addChild(mMyLine, 4);
	}
	
	public void drawMyRope(){
		if (mMyLine != null) {
			
			// When the hook has swung to one side, the rope ends 2 design pixels outward from the
			// hook tip. This is scaled from a 480-wide design, so a 960-wide display gives 4 px.
			if (mMyHook.isOnLeft())
				mMyLine.lineTo(CGPoint.ccp( mMyHook.getHookX() - 2*mWinSize.width/480, mMyHook.getHookY() ));
			else if (mMyHook.isOnRight())
				mMyLine.lineTo(CGPoint.ccp( mMyHook.getHookX() + 2*mWinSize.width/480, mMyHook.getHookY() ));
			else
				mMyLine.lineTo(CGPoint.ccp( mMyHook.getHookX(), mMyHook.getHookY() ));
		}
	}

	/**
	 * Shuts the round down. It zeroes and shows the timer, sets the flags so any late callback
	 * returns early, unschedules and stops actions, resets the hook and rope, drops the item menu,
	 * stops the sounds, clears the targets, and then reports. It needs init to have run, because
	 * it uses mTimeLabel, mMe, mMyHook and mMyLine without null checks.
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
		if (mItemMenu != null)
		{
			mItemMenu.removeAllChildren(true);
			removeChild(mItemMenu, true);
			mItemMenu = null;
		}
		
		if (mMyCatching != null)
		{
			SoundEffects.getInstance().stopCrank();
			SoundEffects.getInstance().stopTired();
			mMyCatching = null;
		}
		
		mTargets.clear();
		SoundEffects.getInstance().stopMusic();
		SoundEffects.getInstance().stopMusic();
		SoundEffects.getInstance().stopTired();
		SoundEffects.getInstance().stopCrank();
		
		// The listener gets only this round's gains, not totalScore. The counters are zeroed after
		// the call so the next round starts from zero.
		handler.onGameEnded(myEx, myScore);
		myScore = 0;
		myEx = 0;
	}
	
	/**
	 * Called by name every 0.1 s once startGame schedules it.
	 */
	public void gameSchedule(float dt) {
		hookSchedule(dt);
	}
	
	public String getArchimentImage() {
		return archimentImage;
	}
	
	public Player getMe() {
		return mMe;
	}
	
	public GoldHook getMyHook() {
		return mMyHook;
	}
	
	/**
	 * Advances the hook state machine one tick. Nothing happens until the round has started, or
	 * while it is paused or ended. A NORMAL hook is promoted to ROTATING and handled as ROTATING
	 * in the same tick. After that, only one state branch runs.
	 */
	public void hookSchedule(float dt) {
		
		if (bEndGame)
			return;

		if (!bGameStarted)
			return;
		
		if (bPause)
			return;
		
		if (mMyHook == null)
			return;
		
		if (mMyHook.getState() == HookState.NORMAL) {
			mMyHook.setState(HookState.ROTATING);
		}
		
		if (mMyHook.getState() == HookState.ROTATING) {
			mMe.stopAnimation();
			mMyHook.rotateHook();
		}
		else if (mMyHook.getState() == HookState.PULLING) {
			mMe.startAnimation();
			mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
			mMyHook.pullHook();
			drawMyRope();
			
			// check collision
			CGRect hookRect = mMyHook.getHookRect();
			for (int i = 0; i < mTargets.size(); i++) {
				GameSprite target = (GameSprite) mTargets.get(i);
				// The hit box is the content size times the sprite scale times
				// GameContext.hitBoxScale. Its origin is half the stored width left of the
				// position, and the stored height below it. Example: content 40×30, scale 2,
				// hitBoxScale 0.5 give a 40×30 box whose left edge is 40 left of the position.
				float widthToUse = target.getContentSize().width * target.getScaleX() * GameContext.hitBoxScale;
				float heightToUse = target.getContentSize().height * target.getScaleY() * GameContext.hitBoxScale;
				CGRect targetRect = CGRect.make(
						target.getPosition().x - target.getWidth()/2,
						target.getPosition().y - target.getHeight(),
						widthToUse,
						heightToUse
						);

				if (CGRect.intersects(hookRect, targetRect)) {
					// Hauled-in targets stay in mTargets but hidden, so this test keeps them from
					// being caught again.
					if (target.getVisible()) {
						// If hook catches a tnt
						if (target.getName().equals("tnt")) {
							SoundEffects.getInstance().stopTired();
							SoundEffects.getInstance().playExplode();
							
							// count score
							myScore += target.getCost();
							myEx += target.getExperience();
							ServerConnection.getInstance().updateEnergyAndExp(GameContext.getInstance().getProgress().getId(), target.getEnergy()*-1, target.getExperience());

							// Animation Explode
							boomEffect.startAnimation(target.getPosition().x, target.getPosition().y);
							addChild(boomEffect.getSprite());

							// Remove objects from top layer
							target.setVisible(false);
							mTargets.remove(target);
							
							// Tnt will explode all other objects near it
							float blastWidth = CCDirector.sharedDirector().displaySize().width*100/480.0f;
							float blastHeight = CCDirector.sharedDirector().displaySize().height*100/320.0f;
							for (int j = 0; j < mTargets.size(); ++j) {
								GameSprite temp = (GameSprite) mTargets.get(j);
								if (Math.abs(target.getPosition().x - temp.getPosition().x) < blastWidth &&
									Math.abs(target.getPosition().y - temp.getPosition().y) < blastHeight) {
									temp.setVisible(false);
									mTargets.remove(temp);
									// the next object has moved into this index
									--j;
								}
							}

							// show score
							int score = totalScore + myScore;
							mScoreLabel.setString(score + "$");
							showMoney(target.getCost(), target.getExperience());
							mMyHook.setState(HookState.BACKING);
							// The list was just changed, so scanning stops here.
							break;
						}
						else if (target.getName().equals("goiqua")) {
							// Mission
							ServerConnection.getInstance().claimArchiment(GameContext.getInstance().getProgress().getId());
						}

						// Has sucmanh
						if (bHasSucmanh == false) {
							// The catch speed comes from the target, so heavier items can be made
							// slower. Item 1 overrides it.
							mMyHook.setNowSpeed(target.getSpeed());
						}
						else {
							mMyHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
						}
						// Catch an object
						mMyCatching = target;
						mMyCatching.setCatching(true);
						mMyHook.setState(HookState.CATCHING);
						
						// Sound Effect
						SoundEffects.getInstance().playCrank();
						// Sound Effect
						if (mMyCatching.getSpeed() <= 1)
						{
							SoundEffects.getInstance().playTired();
						}
						
						// Only the first visible target hit in a tick is caught.
						break;
					}
				}
			}
			// collision with edge
			CGSize winSize = CCDirector.sharedDirector().displaySize();
			// If the hook leaves the left, right or bottom edge, it returns empty.
			if ((mMyHook.getHookX() <= 0) || 
					(mMyHook.getHookX() >= winSize.width) ||
					(mMyHook.getHookY() <= 0)) {
				mMyHook.setState(HookState.BACKING);
				SoundEffects.getInstance().playCrank();
			}
		}
		else if (mMyHook.getState() == HookState.BACKING) {
			mMe.startAnimation();
			mMyHook.backHook();
			drawMyRope();
			// resetPosXY snaps the hook back to its exact start, because backHook can overshoot
			// initY.
			if (mMyHook.getHookY() >= (mMyHook.getInitY())) {
				mMyHook.resetPosXY();
				mMyHook.setState(HookState.ROTATING);
				SoundEffects.getInstance().stopCrank();
			}
		}
		else if (mMyHook.getState() == HookState.CATCHING) {
			mMe.startAnimation();
			mMyHook.backHook();
			drawMyRope();
			if (mMyCatching != null) {
	
				// The anchor picks which edge of the target hangs on the hook tip. A hook swung
				// left uses the right edge (x 1), swung right uses the left edge (x 0), and a
				// centred hook uses the middle. y 0.8 keeps the tip near the top of the sprite.
				if (mMyHook.isOnLeft())
					mMyCatching.setAnchorPoint(CGPoint.ccp(1.0f, 0.8f));
				else if (mMyHook.isOnRight())
					mMyCatching.setAnchorPoint(CGPoint.ccp(0f, 0.8f));
				else
					mMyCatching.setAnchorPoint(CGPoint.ccp(0.5f, 0.8f));
				
				mMyCatching.setPosition(CGPoint.ccp(mMyHook.getHookX(), mMyHook.getHookY()));
			}
			
			// This block relies on mMyCatching being non-null whenever the state is CATCHING.
			// onItem3Selected keeps this true by switching to BACKING when it clears the field.
			if (mMyHook.getHookY() >= mMyHook.getInitY()) {
				SoundEffects.getInstance().stopCrank();
				SoundEffects.getInstance().stopTired();
				if (mMyCatching.getName().equals("goiqua")) {
					// A "goiqua" target pays no score. It shows the gift effect only if an
					// achievement was flagged, and then clears the flag so the effect plays once.
					if (bGotArchement == true) {
						bGotArchement = false;
						GiftBoxEffect effect = new GiftBoxEffect(this, archimentImage);
						addChild(effect.getSprite(), 4);
						// The gift appears 30 design pixels below the player, scaled by display
						// height.
						effect.startAnimation(mMe.getmPosX(), mMe.getmPosY()-30*mWinSize.height/320f);
						SoundEffects.getInstance().playCrystal();
					}
				}
				else {
					int score = mMyCatching.getCost();
					// count score
					myScore += score;
					myEx +=  mMyCatching.getExperience();
					
					int totalScore2 = totalScore + myScore;
					mScoreLabel.setString(totalScore2 + "$");
					
					showMoney(score, mMyCatching.getExperience());
					
					// Only costs above 500 play the crystal sound: 600 does, 500 does not.
					if (score > 500)
					{
						SoundEffects.getInstance().playCrystal();
					}

					// Update score
					ServerConnection.getInstance().updateEnergyAndExp(GameContext.getInstance().getProgress().getId(), mMyCatching.getEnergy()*-1, mMyCatching.getExperience());
				}
				// The target is hidden but left in mTargets; the visibility test in PULLING skips
				// it from now on.
				mMyCatching.setVisible(false);
				mMyHook.resetPosXY();
				mMyHook.setState(HookState.ROTATING);
				mMyCatching = null;
			}
		}
	}
	
	/**
	 * Expects the keys time, point, bg, items and itemspos; a missing key throws JSONException.
	 * Each item must carry name, image, require_energy, ex, speed, cost, type and animate.
	 * Position i pairs with item i. A position with no matching item throws
	 * IndexOutOfBoundsException. An item with no position is never placed or added to the layer.
	 */
	public void init(JSONObject data) throws JSONException {
		// Get time, point, bg
		
		mTargets.clear();
		
		timeout = data.getInt("time");
		totalScore = data.getInt("point");
		String bg = data.getString("bg");
		setBackGround(bg);

		// Get items
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); ++i) {
			JSONObject item = items.getJSONObject(i);
			String name = item.getString("name");
			String image = item.getString("image");
			int energy = item.getInt("require_energy");
			int ex = item.getInt("ex");
			int speed = item.getInt("speed");
			int cost = item.getInt("cost");
			int type = item.getInt("type");
			int animate = item.getInt("animate");
			
			// Animated items ignore the "image" field. The image name depends on the background
			// and on whether cost exceeds 650. For example, bg "bg_aicap" with cost 700 gives
			// "chuotkc", and any other bg with cost 300 gives "ca".
			if (animate == 1) {
				if (bg.equals("bg_aicap")) {
					if (cost > 650) {
						image = "chuotkc";
					}
					else {
						image = "chuot";
					}
				}
				else {
					if (cost > 650) {
						image = "cakc";
					}
					else {
						image = "ca";
					}
				}
			}

			GameSprite sprite = new GameSprite(image + ".png");
			sprite.setId(i);
			sprite.setName(name);
			sprite.setEnergy(energy);
			sprite.setSpeed(speed);
			sprite.setCost(cost);
			sprite.setExperience(ex);
			if (animate == 1) {
				if (bg.equals("bg_aicap")) {
					if (cost > 650) {
						image = "chuotkc";
					}
					else {
						image = "chuot";
					}
				}
				else {
					if (cost > 650) {
						image = "cakc";
					}
					else {
						image = "ca";
					}
				}
			}
			// setImage receives the same name the sprite was built from.
			sprite.setImage(image);
			// Type 0 is normal; any other value makes a treasure.
			if (type == 0)
				sprite.setType(Type.TYPE_NORMAL);
			else
				sprite.setType(Type.TYPE_TREASURE);
			
			// Scale is relative to a 480×320 design, or 1 when TwoPlayerLayer.needScale() is
			// false. On an 800×480 display, scale is 1.667×1.5, so 40×30 content is stored as
			// 66.7×45 for the hit box.
			float scaleX = mWinSize.width/480f;
			float scaleY = mWinSize.height/320f;
			if (TwoPlayerLayer.needScale() == false) {
				scaleX = 1;
				scaleY = 1;
			}
			float widthToUse = sprite.getContentSize().width * scaleX;
			float heightToUse = sprite.getContentSize().height * scaleY;
			sprite.setWidth(widthToUse);
			sprite.setHeight(heightToUse);
			sprite.scale(scaleX, scaleY);
			sprite.setTag(i);
			sprite.setAnimate(animate==1);
			
			mTargets.add(sprite);
		}
		
		// Get pos of items
		JSONArray positions = data.getJSONArray("itemspos");
		for (int i = 0; i < positions.length(); ++i) {
			JSONObject positionJS = positions.getJSONObject(i);
			int posX = positionJS.getInt("posX");
			int posY = positionJS.getInt("posY");
			GameSprite sprite = (GameSprite) mTargets.get(i);
			// Positions arrive in GameContext.screenWidth×screenHeight units and are mapped
			// proportionally. A posX of half screenWidth lands at half the display width.
			sprite.setPosition(CGPoint.ccp(posX*mWinSize.width/GameContext.screenWidth, posY*mWinSize.height/GameContext.screenHeight));
			if (sprite.isAnimate())
			{
				sprite.startAnimation();
			}
			// Sprites join the layer only here, after they are positioned.
			addChild(sprite);
		}
		
		// initPlayers must come first, because initPlayerItems and initLabels read mBoardSprite
		// and the rope in initHooks starts at mMe.
		initPlayers();
		initPlayerItems();
		initHooks();
		initLabels();
	}
	
	public void initHooks() {
		// The hook x is given in 480-wide design units. Its y is GameContext.sceneHeight.
		float posX = 240;
		float posY = GameContext.sceneHeight;
		
		if (mMyHook == null) {
			mMyHook = new GoldHook(posX, posY);
		} else {
			mMyHook.reset();
		}
		addChild(mMyHook.getSprite(), 3);
		
		
		float scaleX = mWinSize.width/480f;
		
		// The rope stroke is 3 design pixels; an 800-wide display gives 5.
		createMyRope(3*scaleX);
	}
	
	public void initLabels() 
	{	
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		float x = 24 * winSize.width / 480;
		float y = winSize.height -10*winSize.height/320; 

		// Time
		float fontSize = 0;
		
		// Fonts grow with display width: the timer uses 16 up to 320 px, 20 up to 480 px, and 30
		// above that.
		if (winSize.width <= 320)
			fontSize = 16f;
		else if (winSize.width <= 480)
			fontSize = 20f;
		else
			fontSize = 30f;

		// Labels are created on the first round only; later rounds re-add the existing nodes.
		if (mTimeLabel == null) {
			mTimeLabel = CCLabel.makeLabel(timeout + "", "fonts/UTM Azuki.ttf", fontSize);
			mTimeLabel.setColor(ccColor3B.ccBLACK);
			mTimeLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
			mTimeLabel.setPosition(CGPoint.ccp(winSize.width/2, winSize.height-6*winSize.height/320));
		}
		addChild(mTimeLabel);
		
		if (winSize.width <= 320)
			fontSize = 12f;
		else if (winSize.width <= 480)
			fontSize = 14f;
		else if (winSize.width <= 860)
			fontSize = 20f;
		else
			fontSize = 30f;
		
		// Name
		if (mNameLabel == null) {

			// The name label shows the progress id.
			mNameLabel = CCLabel.makeLabel(GameContext.getInstance().getProgress().getId(), "fonts/UTM Azuki.ttf", fontSize);
			mNameLabel.setColor(ccColor3B.ccBLACK);
			mNameLabel.setAnchorPoint(CGPoint.ccp(0, 1.0f));
			mNameLabel.setPosition(CGPoint.ccp(x, y));
		}
		addChild(mNameLabel);

		// Score
		x = 10*winSize.width/480 + mBoardSprite.getContentSize().width * mBoardSprite.getScaleX()/2;
		if (mScoreLabel == null) {
			mScoreLabel = CCLabel.makeLabel("$ 0", "fonts/UTM Azuki.ttf", fontSize);
			mScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
			mScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
			mScoreLabel.setPosition(CGPoint.ccp(x, y-26*winSize.height/320));
		}
		addChild(mScoreLabel, 1);	
		// This resets the label to the carried-in points at the start of each round.
		mScoreLabel.setString(totalScore + "$");
		
		// pause menu
		if (mPauseMenu == null)
		{
			CCSprite inactiveSprite = new CCSprite("pause_normal.png", true);
			// The menu calls "onPauseSelected" by name, so renaming that method breaks the button.
			CCMenuItem pauseItem = CCMenuItemImage.item(inactiveSprite, inactiveSprite, this, "onPauseSelected");
			pauseItem.setScaleX(mWinSize.width/480);
			pauseItem.setScaleY(mWinSize.height/320);

			mPauseMenu = CCMenu.menu(pauseItem);
			mPauseMenu.setAnchorPoint(CGPoint.ccp(0, 0));
			// place the menu item at the top right corner
			mPauseMenu.setPosition(mWinSize.width - pauseItem.getContentSize().width / 2 * pauseItem.getScaleX(), winSize.height - pauseItem.getScaleY() * pauseItem.getContentSize().height / 2);
		}
		addChild(mPauseMenu);
	}
	

	/**
	 * Builds one button for each owned item entry of type 3 or 1; other values are skipped, and
	 * repeated entries get one button each. If no button is built, mItemMenu is not set here; the
	 * null checks in endGame and cleanup allow for that.
	 */
	public void initPlayerItems() 
	{
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		CCMenuItem item3Button;
		CCMenuItem item1Button;
		ArrayList menuItems = new ArrayList();
		ArrayList playerItems = GameContext.getInstance().getProgress().getItems();
		for (int i = 0; i < playerItems.size(); ++i)
		{
			// Each entry is unboxed from Integer; any other element type throws
			// ClassCastException.
			int type = (Integer)(playerItems.get(i));
			if (type == 3)
			{
				item3Button = CCMenuItemImage.item(new CCSprite("item3.png", true), new CCSprite("item3_select.png", true), this, "onItem3Selected");
				item3Button.setTag(type);
				if (TwoPlayerLayer.needScale())
				{
					item3Button.setScaleX(winSize.width/480);
					item3Button.setScaleY(winSize.height/320);
				}
				menuItems.add(item3Button);
			}
			else if (type == 1)
			{
				// The effect of item 1 is applied in startGame, which uses one when the round
				// begins.
				CCSprite selectedSprite = new CCSprite("item1_select.png", true);
				item1Button = CCMenuItemImage.item(selectedSprite, selectedSprite, this, "onItemSelected");
				item1Button.setTag(type);
				if (TwoPlayerLayer.needScale())
				{
					item1Button.setScaleX(winSize.width/480);
					item1Button.setScaleY(winSize.height/320);
				}
				menuItems.add(item1Button);
			}
		}

		if (menuItems.size() > 0) 
		{
			CCMenuItem items[] = new CCMenuItem[menuItems.size()];
			menuItems.toArray(items);
			mItemMenu = CCMenu.menu(items);
			mItemMenu.alignItemsHorizontally();
			mItemMenu.setAnchorPoint(CGPoint.ccp(0, 0));

			CCMenuItem item = (CCMenuItem) menuItems.get(0);
			// Places the menu 15 design pixels below the scoreboard, shifted right by one scaled
			// button width.
			mItemMenu.setPosition(CGPoint.ccp(30*winSize.width/480 + item.getContentSize().width*item.getScaleX(), winSize.height - mBoardSprite.getContentSize().height*mBoardSprite.getScaleY() - 15*winSize.height/320));
			addChild(mItemMenu);
		}	
	}
	
	public void initPlayers() {
		
		// The blast effect is created once and reused for every explosion.
		if (boomEffect == null)
			boomEffect = new BoomEffect(this);
		
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		
		float posX = winSize.width / 2;
		// The player sits 30 design units above sceneHeight, scaled by display height; a 640-tall
		// display doubles the result.
		float posY = (GameContext.sceneHeight + 30) * winSize.height / 320;
		
		// PlayTime
		if (mTimeSprite == null)
		{
			mTimeSprite = new CCSprite("playtime.png", true);
			if (TwoPlayerLayer.needScale())
			{
				mTimeSprite.setScaleX(winSize.width/480f);
				mTimeSprite.setScaleY(winSize.height/320f);
			}
			mTimeSprite.setAnchorPoint(CGPoint.ccp(0.5f, 1));
			mTimeSprite.setPosition(CGPoint.ccp(winSize.width/2, winSize.height));
		}
		addChild(mTimeSprite);	

		// Unlike the other nodes, a new Player is built every round with the progress avatar.
		mMe = new Player("", GameContext.getInstance().getProgress().getAvatar(), posX, posY);
		addChild(mMe.getSprite());
		
		// Board
		if (mBoardSprite == null)
		{
			mBoardSprite = new CCSprite("scoreboard.png", true);
			if (TwoPlayerLayer.needScale())
			{
				mBoardSprite.setScaleX(winSize.width/480f);
				mBoardSprite.setScaleY(winSize.height/320f);
			}
			mBoardSprite.setAnchorPoint(CGPoint.ccp(0, 1));
			// The scoreboard hangs from the top-left corner, 10 px in from the left.
			mBoardSprite.setPosition(CGPoint.ccp(10, winSize.height));
		}
		addChild(mBoardSprite);
	}

	public boolean isGotArchement() {
		return bGotArchement;
	}
	
	public void onItem3Selected(Object sender)
	{
		// Invoked by name from the item-3 button. The sender is that button, kept so it can be
		// removed when no item 3 remains.
		CCMenuItemSprite itemSprite = (CCMenuItemSprite)sender;

		if (GameContext.getInstance().getProgress().containsItem(3) == false)
		{
			return;
		}
		
		// Item 3 acts only on a target that is being hauled. In any other state, the press does
		// nothing and consumes nothing.
		if (mMyHook.getState() != HookState.CATCHING || mMyCatching == null)
		{
			return;
		}
		
		SoundEffects.getInstance().playExplode();
		// Sound Effect
		if (mMyCatching.getSpeed() <= 1)
		{
			SoundEffects.getInstance().stopTired();
		}
		boomEffect.startAnimation(mMyCatching.getPosition().x, mMyCatching.getPosition().y);
		addChild(boomEffect.getSprite());
		mMyCatching.setVisible(false);
		// Unlike a hauled-in target, a destroyed one leaves mTargets. It pays no cost or
		// experience.
		mTargets.remove(mMyCatching);
		// The catch may have slowed the hook to the target's speed. Returning empty uses the
		// normal pulling speed.
		mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
		mMyHook.setState(HookState.BACKING);
		mMyCatching = null;
		
		ServerConnection.getInstance().useItemOffline(GameContext.getInstance().getProgress().getId(), 3);
		// One item 3 is used up both on the server and in the local progress.
		GameContext.getInstance().getProgress().decrementCount(3);
		if (!GameContext.getInstance().getProgress().containsItem(3)) {
			// Only the pressed button is removed. Other buttons for repeated item-3 entries stay.
			mItemMenu.removeChild(itemSprite, true);
		}
	}
	
	public void onItemSelected(Object sender)
	{
		
		
	}
	
	/**
	 * Pauses the round, then hands control back to the listener to show the pause dialog.
	 */
	public void onPauseSelected(Object sender)
	{
		// pauseGame does nothing if the round is already paused or ended, but the listener is told
		// in either case.
		pauseGame();
		handler.onPauseRequested();
	}
	
	/**
	 * Only sets the flag. Scheduled callbacks keep firing but return early, and running actions
	 * are not stopped.
	 */
	public void pauseGame() {
		if (bPause == false && bEndGame == false) {
			bPause = true;
		}
	}
	
	/**
	 * End-of-animation callback from showMoney; CCCallFuncN passes the animated node. Hiding it,
	 * rather than removing it, lets showMoney reuse the same nodes.
	 */
	public void removeSprite(Object object)
	{
		if (object != null)
		{
			CCSprite sprite = (CCSprite)object;
			sprite.setVisible(false);
		}
	}
	
	/**
	 * Clears the flag only when the round is paused and not over.
	 */
	public void resumeGame() {	
		if (bPause && bEndGame == false) {
			bPause = false;
		}
	}
	
	public void setArchimentImage(String fileName) {
		archimentImage = fileName;
	}
	
	public void setBackGround(String string) {
		// add background
		CGSize winSize = CCDirector.sharedDirector().displaySize();
		// A new sprite is made on every call. Because init adds it before everything else, later
		// children at the same z-order draw on top of it.
		mBgSprite = CCSprite.sprite(string + ".png", true);
		
		if (TwoPlayerLayer.needScale()) {
			mBgSprite.setScaleX(winSize.width/480f);
			mBgSprite.setScaleY(winSize.height/320f);
		}
		mBgSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		mBgSprite.setPosition(CGPoint.ccp(0,0));
		mBgSprite.setTag(10000);
		addChild(mBgSprite);
	}
	
	public void setGotArchement(boolean flag) {
		bGotArchement = flag;
	}
	
	
	
	/**
	 * Floats a money icon, the amount and "+N ex" up from beside the player. Nodes are created on
	 * first use and then reused. Each call resets text, colour, position and visibility before
	 * starting the animation. On a 480×320 display, the text is 18 pt, 50 px right of and 20 px
	 * below the player, and the icon sits 40 px left of the amount.
	 */
	public void showMoney (int score, int addExp) {
		// Score label effect
		
		CGSize winSize =  CCDirector.sharedDirector().displaySize();
		float fontSize = 18 * winSize.width/480;
		CGPoint effectPos = CGPoint.make(mMe.getmPosX() + 50*winSize.width/480, mMe.getmPosY() - 20*winSize.height/320);
		
		if (mMoneyLabel == null)
		{
			mMoneyLabel = CCLabel.makeLabel(score + "", "fonts/UVNBanhMi.TTF", fontSize);
			addChild(mMoneyLabel, 4);
		}
		mMoneyLabel.setString(score + "");
		mMoneyLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		mMoneyLabel.setPosition(effectPos);
		mMoneyLabel.setVisible(true);
		
		if (mExLabel == null)
		{
			mExLabel = CCLabel.makeLabel("+ " + 0 + "ex", "fonts/UVNBanhMi.TTF", fontSize);
			addChild(mExLabel, 4);
		}
		mExLabel.setString("+ " + addExp + "ex");
		mExLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		mExLabel.setPosition(CGPoint.ccp(effectPos.x, effectPos.y - 15*winSize.height/320));
		mExLabel.setVisible(true);
		
		if (mMoneyIcon == null)
		{
			mMoneyIcon = new CCSprite("header_money_icon.png", true);
			addChild(mMoneyIcon, 4);
		}
		mMoneyIcon.setPosition(CGPoint.make(effectPos.x - 40*winSize.width/480, effectPos.y));
		mMoneyIcon.setVisible(true);
		
		// Each node rises 30 design pixels in 0.5 s, fades out over 0.5 s, and is then hidden by
		// removeSprite.
		performAnimationWithSprite(mMoneyIcon, mMoneyIcon.getPosition(), 
				CGPoint.make(mMoneyIcon.getPosition().x, mMoneyIcon.getPosition().y + 30*winSize.height/320), 
				.5f, true, .5f, CCCallFuncN.action(this, "removeSprite"));
		performAnimationWithSprite(mMoneyLabel, mMoneyLabel.getPosition(), 
				CGPoint.make(mMoneyLabel.getPosition().x, mMoneyLabel.getPosition().y + 30*winSize.height/320), 
				.5f, true, .5f, CCCallFuncN.action(this, "removeSprite"));
		performAnimationWithSprite(mExLabel, mExLabel.getPosition(), 
				CGPoint.make(mExLabel.getPosition().x, mExLabel.getPosition().y + 30*winSize.height/320), 
				.5f, true, .5f, CCCallFuncN.action(this, "removeSprite"));
	}
	
	/**
	 * Must follow init, because it uses mMe. If the progress holds item 1, one is consumed here
	 * and bHasSucmanh is set for the whole round.
	 */
	public void startGame() {
		
		
		if (GameContext.getInstance().getProgress().containsItem(1))
		{
			bHasSucmanh = true;
			ServerConnection.getInstance().useItemOffline(GameContext.getInstance().getProgress().getId(), 1);
			GameContext.getInstance().getProgress().decrementCount(1);
		}
		else
		{
			bHasSucmanh = false;
		}
		
		bGameStarted = true;
		bEndGame = false;

		mMe.startAnimation();
		// Both selectors are looked up by name, so renaming gameSchedule or timePlay stops the
		// round from running. The hook ticks ten times a second and the clock once a second.
		schedule("gameSchedule", 0.1f);
		schedule("timePlay", 1.0f);
		SoundEffects.getInstance().playNight();
	}
	
	/**
	 * Counts the timer down once a second and ends the round on the tick after it reaches zero.
	 * With time 3, the ticks show 2, 1 and 0, and the fourth tick calls endGame. A round therefore
	 * lasts time + 1 ticks.
	 */
	public void timePlay(float dt) {
		
		if (bEndGame)
			return;

		if (!bGameStarted)
			return;
		
		if (bPause)
			return;
		
		if (timeout <= 0) {
			timeout = 0;
			bEndGame = true;
			bGameStarted = false;
			endGame();
		} else {
			--timeout;
		}
		// Also runs right after endGame, which leaves the label at 0.
		mTimeLabel.setString(timeout + "");
	}
	
	/**
	 * Changes only the label text, not timeout, so the next timePlay tick overwrites it.
	 */
	public void updatePlayTime(int time) {
		if (mTimeLabel != null) {
			mTimeLabel.setString(time+"");
		}
	}
	
}
