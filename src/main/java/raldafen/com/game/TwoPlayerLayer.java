/*
 * Runs the play field of a two-player hook-and-catch match on cocos2d. init builds the scene from
 * a server JSON message and schedules two callbacks: gameSchedule every 0.1 s for both hooks, and
 * timePlay every second for the clock. The local hook is moved and hit-tested here, and each
 * outcome is reported through the GameEventListener. The opponent's hook only animates; its pulls,
 * catches, steals, item uses and returns are applied by the remote* methods. Which side is the
 * local one follows GameContext.matchesSession(). Nothing moves until startGame, and endGame stops
 * the schedules and clears the targets.
 */
package raldafen.com.game;

import android.util.Log;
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
import raldafen.com.core.GameSession;
import raldafen.com.listener.GameEventListener;
import raldafen.com.game.GameSprite.Type;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.data.Progress;
import raldafen.com.net.request.ServerConnection;

/**
 * A touch-enabled CCLayer that keeps the target list and reads and writes scores through the
 * static GameContext.session.
 */
public class TwoPlayerLayer extends CCLayer {
	/**
	 * Receives each local event (pull, catch, steal, miss, return, item use, pull done); set once
	 * in the constructor.
	 */
	private GameEventListener mActionHandler;
	public static final float PTM_RATIO_DEFINE = 32.0f;
	/**
	 * Both players are assigned in initPlayers; whether mMe is the master or the slave depends on
	 * GameContext.matchesSession().
	 */
	private Player mMe = null;// who am I
	private Player mRemote = null;
	/**
	 * Moved by hookSchedule and fired by ccTouchesEnded.
	 */
	private GoldHook mMyHook = null;
	/**
	 * Moved by remoteHookSchedule; its state changes come from the remote* callbacks and from
	 * local steals and item 3.
	 */
	private GoldHook mRemoteHook = null;
	/**
	 * Set together with the CATCHING state. Cleared when the item reaches the top, is stolen by
	 * remoteStoleItem, or is destroyed by remoteUsedItem(3).
	 */
	private GameSprite mMyCatching = null; // current treasure catch by my hook
	/**
	 * Set by remoteCatchItem and remoteStoleItem. Cleared by remotePullItemDone, by a local item-3
	 * blast and by a local steal in hookSchedule.
	 */
	private GameSprite mRemoteCatching = null;// current treasure catch by
												// remote hook
	private Line mMyLine = null;
	private Line mRemoteLine = null;
	private CCSprite mTimeSprite = null;
	private CCSprite mBgSprite;
	/**
	 * The right-hand board when matchesSession() is true and the left-hand one otherwise. Its size
	 * sets the score label and item menu positions.
	 */
	private CCSprite mMyBoardSprite = null;
	private CCSprite mRemoteBoardSprite = null;
	/**
	 * Created in initLabels; endGame, timePlay and updatePlayTime all write to it.
	 */
	private CCLabel mTimeLabel = null;
	private CCLabel mMasterNameLabel = null;
	private CCLabel mSlaveNameLabel = null;
	private CCLabel mMasterScoreLabel = null;
	private CCLabel mSlaveScoreLabel = null;
	private CCLabel mMasterMoneyLabel = null;
	private CCSprite mMasterMoneyIcon = null;
	private CCSprite mSlaveMoneyIcon = null;
	/**
	 * Overlay added by remoteUsedItem(4) and detached by removeBlind ten seconds later.
	 */
	private CCSprite blindLayer=null;
	private CCLabel mSlaveMoneyLabel = null;
	/**
	 * One explosion effect, created in initPlayers and reused for TNT, item 3 and remote TNT
	 * catches.
	 */
	private BoomEffect boomEffect = null;
	/**
	 * Both schedules return early unless bGameStarted is true and bEndGame is false. startGame and
	 * endGame set the pair together; the touch handler checks only bEndGame.
	 */
	private boolean bEndGame = false;
	private boolean bGameStarted = false;
	/**
	 * GameSprite targets in the order of the JSON items array. Blasted, TNT or hidden targets are
	 * removed, so list indexes stop matching tags, and lookups go by tag. Collected items stay in
	 * the list but hidden; the hit test skips invisible sprites.
	 */
	protected ArrayList mTargets;
	protected CGSize mWinSize = CCDirector.sharedDirector().displaySize();
	/**
	 * Rows of item buttons built by initPlayerItems; a side with no ids from 1 to 4 leaves its
	 * field null.
	 */
	protected CCMenu mMasterItemMenu,mSlaveItemMenu;
	/**
	 * Seconds left in the round. timePlay counts it down and never below 0; updatePlayTime changes
	 * only the label.
	 */
	private int timeout;
	/**
	 * Touch must be enabled here for ccTouchesEnded to fire. loadResource registers the sprite
	 * sheets before init creates any sprites.
	 */
	public TwoPlayerLayer(GameEventListener handler) {
		mActionHandler = handler;
		setIsTouchEnabled(true);
		mTargets = new ArrayList();
		loadResource();
	}
	/**
	 * Picks the small asset set on screens 320 pixels wide or less, e.g. "goldminer_items" becomes
	 * "goldminer_items_small".
	 */
	public  static String getFile(String file){
		if(CCDirector.sharedDirector().displaySize().width<=320){
			return file+"_small";
		}else{
			return file;
		}
	}
	/**
	 * Returns true only for displays wider than 480, so both 320 and 480 give false. Layout is
	 * written for a 480x320 base, which those screens use unscaled.
	 */
	public  static boolean needScale(){
		CGSize winsize=CCDirector.sharedDirector().displaySize();
		if(winsize.width <=320 || winsize.width <=480){
			return false;
		}
		return true;
	}
	/**
	 * Runs one CCSequence on s: an instant fade-in, a relative move, an optional fade-out, then
	 * action. The move is the offset between the points; start (100,50) and end (100,80) give a
	 * move of (0,30). fadeDuration is ignored when fadeOut is false.
	 */
	private void performAnimationWithSprite(CCSprite s, CGPoint startPos,CGPoint endPos, float moveDuration, boolean fadeOut,float fadeDuration, CCCallFuncN action) {
		// A zero duration makes the sprite opaque at once, so a popup that faded out on an earlier
		// run shows again.
		CCFadeIn fi = CCFadeIn.action(0);

		CGPoint move = CGPoint.make(endPos.x - startPos.x, endPos.y	- startPos.y);
		CCMoveBy mb = CCMoveBy.action(moveDuration, move);

		CCFadeOut fo = null;
		if (fadeOut) {
			fo = CCFadeOut.action(fadeDuration);
		}
		if (fadeOut) {
			s.runAction(CCSequence.actions(fi, mb, fo, action));
		} else {
			s.runAction(CCSequence.actions(fi, mb, action));
		}
	}

	
	/**
	 * A release at or below the hook's start height fires the local hook, but only while it swings
	 * and the game has not ended. The current frame goes to the listener before the state changes;
	 * remotePullHook takes a frame index the same way.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// Touch y runs down from the top; convertToGL flips it into the y-up space that getInitY
		// uses.
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		if (location.y <= mMyHook.getInitY() && mMyHook.getState() == HookState.ROTATING && !bEndGame) { 
			mActionHandler.onPullHook(mMyHook.getCurrentFrame());
			mMyHook.setState(HookState.PULLING);
		}
		return true;
	}

	/**
	 * Releases textures, menus and the effect, null-checking and nulling each field, so a second
	 * call skips them.
	 */
	@Override
	public void cleanup() {
		if (mMe != null) {
			mMe.cleanup();
			mMe = null;
		}
		if (mRemote != null) {
			mRemote.cleanup();
			mRemote = null;
		}
		if (mMyHook != null) {
			mMyHook.cleanup();
			mMyHook = null;
		}
		if (mRemoteHook != null) {
			mRemoteHook.cleanup();
			mRemoteHook = null;
		}
		if (mBgSprite != null) {
			mBgSprite.releaseMyTextures();
			mBgSprite = null;
		}
		if (mTimeSprite != null) {
			mTimeSprite.releaseMyTextures();
			mTimeSprite = null;
		}
		if (mRemoteBoardSprite != null) {
			mRemoteBoardSprite.releaseMyTextures();
			mRemoteBoardSprite = null;
		}
		if (mMyBoardSprite != null) {
			mMyBoardSprite.releaseMyTextures();
			mMyBoardSprite = null;
		}
		// Menus are detached from the layer with their children; the sprites and labels around
		// them only release their textures.
		if(mMasterItemMenu != null){
			mMasterItemMenu.removeFromParentAndCleanup(true);
			mMasterItemMenu=null;
		}
		if(mSlaveItemMenu != null){
			mSlaveItemMenu.removeFromParentAndCleanup(true);
			mSlaveItemMenu=null;
		}
		if (mTimeLabel != null) {
			mTimeLabel.releaseMyTextures();
			mTimeLabel = null;
		}
		if (mMasterNameLabel != null) {
			mMasterNameLabel.releaseMyTextures();
			mMasterNameLabel = null;
		}
		if (mSlaveNameLabel != null) {
			mSlaveNameLabel.releaseMyTextures();
			mSlaveNameLabel = null;
		}
		if (mMasterScoreLabel != null) {
			mMasterScoreLabel.releaseMyTextures();
			mMasterScoreLabel = null;
		}
		if (mSlaveScoreLabel != null) {
			mSlaveScoreLabel.releaseMyTextures();
			mSlaveScoreLabel = null;
		}
		
		if (mMasterMoneyIcon != null) {
			mMasterMoneyIcon.releaseMyTextures();
			mMasterMoneyIcon= null;
		}
		if (mSlaveMoneyIcon != null) {
			mSlaveMoneyIcon.releaseMyTextures();
			mSlaveMoneyIcon= null;
		}
		if (mMasterMoneyLabel != null) {
			mMasterMoneyLabel.releaseMyTextures();
			mMasterMoneyLabel = null;
		}
		if (mSlaveMoneyLabel != null) {
			mSlaveMoneyLabel.releaseMyTextures();
			mSlaveMoneyLabel = null;
		}
		if (boomEffect != null) {
			boomEffect.destroy();
			boomEffect = null;
		}
		if (blindLayer != null) {
			blindLayer.releaseMyTextures();
			blindLayer = null;
		}
		// The base cleanup stops this node's actions and scheduled selectors, including
		// gameSchedule and timePlay.
		super.cleanup();
	}

	/**
	 * The rope is anchored at the bottom edge of the local player sprite (centre y minus half the
	 * height). mMe must exist first, so initPlayers has to run before initHooks.
	 */
	public void createMyRope(float ropeWidth) {
		if (mMyLine == null) {
			mMyLine = new Line(CGPoint.ccp(mMe.getmPosX(), mMe.getmPosY()	- (mMe.getHeight() / 2)), ropeWidth);
		} else {
			mMyLine.reset();
		}
		addChild(mMyLine, 4);
	}

	/**
	 * The same as createMyRope, anchored under the remote player.
	 */
	public void createRemoteRope(float ropeWidth) {
		if (mRemoteLine == null) {
			mRemoteLine = new Line(CGPoint.ccp(mRemote.getmPosX(), mRemote.getmPosY()	- (mRemote.getHeight() / 2)), ropeWidth);
		} else {
			mRemoteLine.reset();
		}
		addChild(mRemoteLine, 4);
	}

	/**
	 * Extends the rope to the hook tip, shifted 2 pixels toward the side the hook leans to. It
	 * does nothing before createMyRope.
	 */
	public void drawMyRope() {
		if (mMyLine != null) {
				if (mMyHook.isOnLeft()) { // draw line
					mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX() - 2, mMyHook.getHookY()));
				} else if (mMyHook.isOnRight()) {
					mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX() + 2, mMyHook.getHookY()));
				} else {
					mMyLine.lineTo(CGPoint.ccp(mMyHook.getHookX(), mMyHook.getHookY()));
				}
			
		}
	}

	/**
	 * The same rule as drawMyRope, applied to the opponent's hook and rope.
	 */
	public void drawRemoteRope() {
		if (mRemoteLine != null) {
			if (mRemoteHook.isOnLeft()) { // draw line
				mRemoteLine.lineTo(CGPoint.ccp(mRemoteHook.getHookX() - 2,
						mRemoteHook.getHookY()));
			} else if (mRemoteHook.isOnRight()) {
				mRemoteLine.lineTo(CGPoint.ccp(mRemoteHook.getHookX() + 2,
						mRemoteHook.getHookY()));
			} else {
				mRemoteLine.lineTo(CGPoint.ccp(mRemoteHook.getHookX(),
						mRemoteHook.getHookY()));
			}
		}
	}

	/**
	 * Freezes the match. It zeroes the clock and sets the flags that make both schedules and the
	 * touch handler return. It also unschedules every selector, removeBlind included, resets
	 * players, hooks and ropes, and drops the item menus. Targets leave mTargets but stay children
	 * of the layer. Each of these fields is dereferenced without a null check, so init must have
	 * run.
	 */
	public void endGame() {
		timeout =0;
		mTimeLabel.setString(String.valueOf(timeout));
		bEndGame = true;
		bGameStarted = false;
		unscheduleAllSelectors();
		stopAllActions();
		mMe.stopAnimation();
		mRemote.stopAnimation();
		mMyHook.reset();
		mRemoteHook.reset();
		mMyLine.reset();
		mRemoteLine.reset();
		if(mMasterItemMenu!=null){
			mMasterItemMenu.removeAllChildren(true);
			removeChild(mMasterItemMenu, true);
			mMasterItemMenu =null;
		}
		if(mSlaveItemMenu!=null){
			mSlaveItemMenu.removeAllChildren(true);
			removeChild(mSlaveItemMenu, true);
			mSlaveItemMenu =null;
		}
		mTargets.clear();
	}

	/**
	 * Runs every 0.1 s once init schedules it. The local hook moves first, so a local steal has
	 * already set the remote hook to BACKING before remoteHookSchedule runs that tick.
	 */
	public void gameSchedule(float f) {
		hookSchedule(f);
		remoteHookSchedule(f);

	}

	public Player getMe() {
		return mMe;
	}

	public GoldHook getMyHook() {
		return mMyHook;
	}

	public Player getRemote() {
		return mRemote;
	}

	public GoldHook getRemoteHook() {
		return mRemoteHook;
	}

	/**
	 * The local hook state machine, one step per tick. NORMAL becomes ROTATING and swings; PULLING
	 * extends and hit-tests; CATCHING reels in with the item on the tip; BACKING reels in empty.
	 * Reaching getInitY ends CATCHING and BACKING back in ROTATING. The player animation runs in
	 * every state except ROTATING.
	 */
	public void hookSchedule(float f) {
		// update hook position
		if (bEndGame == true || bGameStarted == false || mMyHook == null)
			return;
		// Falls into the ROTATING branch on the same tick.
		if (mMyHook.getState() == HookState.NORMAL) {
			mMyHook.setState(HookState.ROTATING);
		}
		if (mMyHook.getState() == HookState.ROTATING) {
			mMe.stopAnimation();
			mMyHook.rotateHook();
		} else if (mMyHook.getState() == HookState.PULLING) {
			mMe.startAnimation();
			// Forced back to the pulling speed each tick, since a catch lowers it to the item's
			// speed.
			mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
			mMyHook.pullHook();
			drawMyRope();
			CGRect hookRect = mMyHook.getHookRect();
			GameSprite spr = null;
			// The scan stops at the first hit that changes state. A hit on an invisible sprite, or
			// on an item already held by a hook when item 2 is missing, does nothing, and the scan
			// goes on.
			for (int i = 0; i < mTargets.size(); i++) {
				spr = (GameSprite) mTargets.get(i);
				float fWid = spr.getContentSize().width	* spr.getScaleX()* GameContext.hitBoxScale;
				float fHe = spr.getContentSize().height* spr.getScaleY()* GameContext.hitBoxScale;
				// The hit box is centred on the sprite's x and reaches a full scaled height below
				// its y. For example, width 40 at scaleX 1.5 gives 60 * scale wide, from x - 30
				// * scale to x + 30 * scale.
				CGRect sprRect = CGRect.make(spr.getPosition().x - (fWid / 2),
						spr.getPosition().y - fHe, fWid, fHe);
				if (CGRect.intersects(hookRect, sprRect)) { // catching
					if (spr.getVisible() == false) {
						continue;
					}
					// TNT explodes, is reported and removed, hides the targets near it, costs 100
					// and sends the hook back empty.
					if (spr.getName().equals("tnt")) {
						boomEffect.startAnimation(spr.getPosition().x,
								spr.getPosition().y);
						addChild(boomEffect.getSprite());
						spr.setVisible(false);
						
						SoundEffects.getInstance().playExplode();
						mActionHandler.onCatchItem(spr.getTag());
						// Removed before the blast scan, so the loop below never tests the TNT
						// against itself.
						mTargets.remove(spr);
						float blastWidth = 50 * CCDirector.sharedDirector().displaySize().width	/ 480;
						float blastHeight = 50 * CCDirector.sharedDirector().displaySize().height / 320;
						for (int j = 0; j < mTargets.size(); j++) {
							GameSprite invisibleSprite = (GameSprite) mTargets.get(j);
							// Only targets within the blast box around the TNT are hidden, and an
							// item already on a hook is spared. The box is blastWidth by
							// blastHeight; on an 800x480 screen that is about 83 by 75.
							if (!invisibleSprite.isCatching() && Math.abs(spr.getPosition().x	- invisibleSprite.getPosition().x) < blastWidth && Math.abs(spr.getPosition().y	- invisibleSprite.getPosition().y) < blastHeight) {
										// Each hidden target is reported to the server on its own
										// with the local, master, slave and room ids.
										// remoteInvisibleItem hides a target by tag the same way.
										ServerConnection.getInstance().invisibleItem(GameContext.getInstance().getProgress().getId(), GameContext.session.getMasterId(),
											GameContext.session.getSlaveId(), GameContext.session.getRoomId(),invisibleSprite.getTag());
								invisibleSprite.setVisible(false);
								mTargets.remove(invisibleSprite);
								// the next target has moved into this index
								j--;
							}
						}
						// update my score
						GameContext.session.addMyScore(-100);
						// The local score goes on the master's label when matchesSession() is true
						// and on the slave's otherwise. The showMoney side 0 or 1 follows the same
						// choice throughout hookSchedule.
						if(GameContext.matchesSession()){
							mMasterScoreLabel.setString("$ "+ GameContext.session.getMyScore());
							this.showMoney(-100, 0);
						}else{
							mSlaveScoreLabel.setString("$ "+ GameContext.session.getMyScore());
							this.showMoney(-100, 1);
						}
						// Nothing is left on the hook, so it reels in at the pulling speed set
						// above.
						mMyHook.setState(HookState.BACKING);
						// Needed because mTargets has shrunk, and i no longer points where it did.
						break;
					} else {
						// trong luong kethook
						if (spr.isCatching() == false) {
							if (!GameContext.getInstance().getProgress().containsItem(1))
								mMyHook.setNowSpeed(spr.getSpeed());
							else
								mMyHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
							mMyCatching = spr;
							mMyCatching.setCatching(true);
							mMyHook.setState(HookState.CATCHING);
							
							mActionHandler.onCatchItem(mMyCatching.getTag());
							// A speed of 1 or lower plays the strained sound; remoteUsedItem(3)
							// stops it.
							if (mMyCatching.getSpeed() <= 1){ // nang 
								SoundEffects.getInstance().playTired();
							}
							break;
						}else{
							// An item already on the opponent's hook can be taken only with item
							// 2. The local hook takes it over, and the opponent's hook goes back
							// empty at the pulling speed.
							if(spr.isCatching() && GameContext.getInstance().getProgress().containsItem(2)){
								if (!GameContext.getInstance().getProgress().containsItem(1))
									mMyHook.setNowSpeed(spr.getSpeed());
								else
									mMyHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
								mMyCatching = spr;
								mMyCatching.setCatching(true);
								mMyHook.setState(HookState.CATCHING);
								// steal item from remoteHook
								mActionHandler.onStealItem(mMyCatching.getTag());
								mRemoteHook.setNowSpeed(GoldHook.PULLING_SPEED);
								mRemoteHook.setState(HookState.BACKING);
								mRemoteCatching = null;
								break;
							}
						}
					}
				}
			}
			// Left, right and bottom screen edges end the pull as a miss; there is no top test.
			CGSize winsize = CCDirector.sharedDirector().displaySize();
			if (mMyHook.getHookX() <= 0 || mMyHook.getHookX() >= winsize.width || mMyHook.getHookY() <= 0) { // out of screen
				mMyHook.setState(HookState.BACKING);
				mActionHandler.onHookMissed();
			}
		} else if (mMyHook.getState() == HookState.BACKING) {
			mMe.startAnimation();
			mMyHook.backHook();
			drawMyRope();
			// Return is judged on y alone. Once the tip is at or above its start height, it snaps
			// to the start and swings again.
			if (mMyHook.getHookY() >= mMyHook.getInitY()) {
				mMyHook.resetPosXY();
				mMyHook.setState(HookState.ROTATING);
				mActionHandler.onHookReturned();
			}
		} else if (mMyHook.getState() == HookState.CATCHING) {
			mMe.startAnimation();
			mMyHook.backHook();
			drawMyRope();
			// get the treasure up
			if (mMyCatching != null) {
				// An anchor x of 1 puts the item's right edge at the tip, so it hangs out to the
				// left; 0 does the reverse and 0.5 centres it. An anchor y of 0.8 puts the tip
				// near the item's top.
				if (mMyHook.isOnLeft()) {
					mMyCatching.setAnchorPoint(CGPoint.ccp(1, 0.8f));
				} else if (mMyHook.isOnRight()) {
					mMyCatching.setAnchorPoint(CGPoint.ccp(0, 0.8f));
				} else {
					mMyCatching.setAnchorPoint(CGPoint.ccp(0.5f, 0.8f));
				}
				mMyCatching.setPosition(CGPoint.ccp(mMyHook.getHookX(),
						mMyHook.getHookY()));
			}
			// At the top the listener gets the item before scoring, and only a positive cost is
			// added. The item is hidden but stays in mTargets, where the visibility check skips
			// it.
			if (mMyHook.getHookY() >= mMyHook.getInitY()) {
				mActionHandler.onPullItemDone(mMyCatching);
				int cost = mMyCatching.getCost();
				if (cost > 0) {
					GameContext.session.addMyScore(cost);
					if(GameContext.matchesSession()){
						mMasterScoreLabel.setString("$ "+ GameContext.session.getMyScore());
						this.showMoney(cost, 0);
					}else{
						mSlaveScoreLabel.setString("$ "+GameContext.session.getMyScore());
						this.showMoney(cost,1);
					}
				}
				mMyCatching.setVisible(false);
				mMyHook.resetPosXY();
				mMyHook.setState(HookState.ROTATING);
				mMyCatching = null;
			}
		}

	}

	/**
	 * Starts a round from the server's room message. It fills a new GameSession and splits the two
	 * item lists into local and opponent. It then builds and places the targets, creates players,
	 * item menus, hooks and labels in that order, and schedules the ticks. initPlayers must come
	 * first: it creates mMe, mRemote and the boards that the later steps read. A missing key
	 * throws JSONException and leaves the layer partly built.
	 */
	public void init(JSONObject object) throws JSONException {
		// set game time
		timeout = object.getInt("time");

		// Each round gets a new GameSession object. The old session's scores and item-use marks
		// can no longer be reached through GameContext.session.
		GameContext.session = new GameSession();// initialize

		JSONObject master = object.getJSONObject("master");
		JSONObject slave = object.getJSONObject("slave");
		String masterId = master.getString("userid");
		GameContext.session
				.setProgress(GameContext.getInstance().getProgress());
		GameContext.session.setMasterId(masterId);
		GameContext.session.setMasterName(master.getString("displayName"));
		GameContext.session.setMasterAvatar(master.getInt("avatar"));
		GameContext.session.setSlaveName(slave.getString("displayName"));
		GameContext.session.setSlaveAvatar(slave.getInt("avatar"));
		GameContext.session.setSlaveId(slave.getString("userid"));

		// The local player's items go into the session progress. The opponent becomes a new
		// Progress kept in the session, which the remote-hook code checks for item 1.
		if (GameContext.getInstance().getProgress().getId().equals(masterId)) {

			Progress opponent = new Progress();
			opponent.setId(slave.getString("userid"));
			opponent.setName(slave.getString("displayName"));
			opponent.setAvatar(slave.getInt("avatar"));
			opponent.setMoney(slave.getInt("money"));
			opponent.setExperience(slave.getInt("ex"));
			JSONArray slaveItems = slave.getJSONArray("itemusing");
			for (int i = 0; i < slaveItems.length(); i++) {
				opponent.addItem(slaveItems.getInt(i));
			}

			GameContext.session.setOpponent(opponent);

			JSONArray myItems = master.getJSONArray("itemusing");
			// The list is cleared first, so the local list holds only this message's itemusing
			// ids, in message order.
			GameContext.session.getProgress().clearItems();
			for (int i = 0; i < myItems.length(); i++) {
				GameContext.session.getProgress().addItem(myItems.getInt(i));
			}

		} else {

			// swap accounts between 2 phones
			Progress opponent = new Progress();
			// Here the local player is the slave, so the master's record becomes the opponent.
			opponent.setId(master.getString("userid")); 
			opponent.setName(master.getString("displayName"));
			opponent.setAvatar(master.getInt("avatar"));
			opponent.setMoney(master.getInt("money"));
			opponent.setExperience(master.getInt("ex"));
			JSONArray myItems = master.getJSONArray("itemusing");
			for (int i = 0; i < myItems.length(); i++) {
				opponent.addItem(myItems.getInt(i));
			}
			GameContext.session.setOpponent(opponent);

			JSONArray slaveItems = slave.getJSONArray("itemusing");
			GameContext.session.getProgress().clearItems();
			for (int i = 0; i < slaveItems.length(); i++) {
				GameContext.session.getProgress().addItem(slaveItems.getInt(i));
			}
		}

		GameContext.session.setRoomId(object.getInt("room"));
		GameContext.session.setTimeout(timeout);
		String img = object.getString("bg");
		setBackGround(img);
		GameContext.session.setBackground(img);
		// Each target takes its sprite, stats and tag from "items"; its position comes later from
		// "itemspos" at the same index.
		JSONArray array = object.getJSONArray("items");
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		this.mTargets.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String name = item.getString("name");
			String image = item.getString("image");
			int reqEnergy = item.getInt("require_energy");
			int speed = item.getInt("speed");
			int cost = item.getInt("cost");
			int type = item.getInt("type");
			int animate = item.getInt("animate");
			// For animated items, both the sprite image and the animation name are picked from the
			// background name and whether cost exceeds 650. Cost 700 takes the first name of the
			// pair, and 650 the second.
			if(animate==1){
				if(img.equals("bg_aicap")){
					image = (cost>650)?"chuotkc":"chuot";
				}else{
					image = (cost>650)?"cakc":"ca";
				}
			}
			GameSprite sprite = new GameSprite(image + ".png");
			sprite.setId(i);
			sprite.setName(name);
			sprite.setEnergy(reqEnergy);
			sprite.setSpeed(speed);
			sprite.setCost(cost);
			// Stays empty for items that are not animated.
			String ani = "";
			if(animate==1){
				if(img.equals("bg_aicap")){
					ani = (cost>650)?"chuotkc":"chuot";
				}else{
					ani = (cost>650)?"cakc":"ca";
				}
			}
			sprite.setImage(ani);
			// Any type other than 0 counts as treasure.
			if (type == 0) {
				sprite.setType(Type.TYPE_NORMAL);
			} else {
				sprite.setType(Type.TYPE_TREASURE);
			}
			// scale here
			float scaleX = winsize.width / 480;
			float scaleY = winsize.height / 320;
			// The recorded size is always scaled to the screen, even when needScale() leaves the
			// sprite itself unscaled. For example, 40 wide on an 800-wide screen is recorded as 40
			// * 800 / 480, about 66.7.
			float spr_width = sprite.getContentSize().width * scaleX;
			float spr_height = sprite.getContentSize().height * scaleY;
			sprite.setWidth(spr_width);
			sprite.setHeight(spr_height);
			if (needScale()) {
				sprite.scale(scaleX, scaleY);
			}
			// The tag is the item's index in the message. Every remote* lookup and every listener
			// callback uses it as the key.
			sprite.setTag(i);
			sprite.setAnimate(animate == 1);
			mTargets.add(sprite);
		}
		// itemspos must not have more entries than items, since each index is looked up in
		// mTargets. Targets beyond its length keep their default position and are never added to
		// the layer.
		JSONArray positions = object.getJSONArray("itemspos");
		for (int i = 0; i < positions.length(); i++) {
			JSONObject pos = positions.getJSONObject(i);
			int posX = pos.getInt("posX");
			int posY = pos.getInt("posY");
			GameSprite sprite = (GameSprite) mTargets.get(i);
			// Positions are given in design units and mapped to the screen, e.g. posX * 800 /
			// screenWidth.
			sprite.setPosition(CGPoint
					.ccp(posX * winsize.width / GameContext.screenWidth, posY	* winsize.height / GameContext.screenHeight));
			if(sprite.isAnimate()){
				sprite.startAnimation();
			}
			addChild(sprite);
		}
		initPlayers();
		initPlayerItems();
		initHooks();
		initLabels();
		// Both schedules start now but return early until startGame sets bGameStarted.
		schedule("gameSchedule", 0.1f);
		schedule("timePlay", 1);
	}

	/**
	 * Hooks start at sceneHeight: the master's at sceneWidth and the slave's at buttonSize. These
	 * are raw GameContext values, while initPlayers scales its x and y by the display over
	 * screenWidth and screenHeight.
	 */
	public void initHooks() {
		float init_x1 = GameContext.buttonSize;
		float init_y1 = GameContext.sceneHeight;
		float init_x2 = GameContext.sceneWidth;
		float init_y2 = GameContext.sceneHeight;
		// The master's hook always sits at sceneWidth and the slave's at buttonSize; only which one is
		// "mine" changes.
		if (GameContext.matchesSession()) {
			if (mRemoteHook == null) {
				mRemoteHook = new GoldHook(init_x1, init_y1);
			} else {
				mRemoteHook.reset();
			}
			addChild(mRemoteHook.getSprite(), 3);

			if (mMyHook == null) {
				mMyHook = new GoldHook(init_x2, init_y2);
			} else {
				mMyHook.reset();
			}
			addChild(mMyHook.getSprite(), 3);
		} else {
			if (mRemoteHook == null) {
				mRemoteHook = new GoldHook(init_x2, init_y2);
			} else {
				mRemoteHook.reset();
			}
			addChild(mRemoteHook.getSprite(), 3);

			if (mMyHook == null) {
				mMyHook = new GoldHook(init_x1, init_y1);
			} else {
				mMyHook.reset();
			}
			addChild(mMyHook.getSprite(), 3);

		}
		// Three pixels on the 480 base, e.g. 5 on an 800-wide screen.
		float ropeWidth = 3 * CCDirector.sharedDirector().displaySize().width / 480; // full screen 480*320
		createMyRope(ropeWidth);
		createRemoteRope(ropeWidth);
	}

	/**
	 * Places the clock, both names and both scores along the top. Labels are made once and reused.
	 * mMyBoardSprite from initPlayers must exist for the score x positions.
	 */
	public void initLabels() {
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		// Names sit 24 base units in from each side and 10 below the top. On 800x480 that is 40 in
		// and at y 465.
		float name_x1 = 24 * winsize.width / 480; // y: 310
		float name_y1 = winsize.height - 10 * winsize.height / 320;
		float name_x2 = winsize.width - 24 * winsize.width / 480; // y: 310
		float name_y2 = winsize.height - 10 * winsize.height / 320;
		float time_x = winsize.width;
		float time_y = winsize.height;
		float nLabelFontSize = 16;
		// The clock font steps up with width: 16 up to 320, 20 up to 480, 30 above.
		if (winsize.width <= 320)
			nLabelFontSize = 16;
		else if (winsize.width <= 480)
			nLabelFontSize = 20;
		else
			nLabelFontSize = 30;
		if (mTimeLabel == null) {
			mTimeLabel = CCLabel.makeLabel(String.valueOf(GameContext.session.getTimeout()), "fonts/UTM Azuki.ttf", nLabelFontSize);
			mTimeLabel.setColor(ccColor3B.ccBLACK);
			mTimeLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
			mTimeLabel.setPosition(CGPoint.ccp(time_x / 2, time_y - 6 * winsize.height / 320));
		}
		addChild(mTimeLabel);
		float nNameLabelFont = 0.0f;
		// Name and score fonts step up the same way: 12, 14, 20 up to 860, then 30.
		if (winsize.width <= 320)
			nNameLabelFont = 12;
		else if (winsize.width <= 480)
			nNameLabelFont = 14;
		else if (winsize.width <= 860)
			nNameLabelFont = 20;
		else
			nNameLabelFont = 30;
		// The master's name is right-aligned at the right side and the slave's left-aligned at the
		// left, whoever is local.
		if (mMasterNameLabel == null) {
			mMasterNameLabel = CCLabel.makeLabel(GameContext.session.getMasterName() , "fonts/UTM Azuki.ttf", nNameLabelFont);
			mMasterNameLabel.setColor(ccColor3B.ccBLACK);
			mMasterNameLabel.setAnchorPoint(CGPoint.ccp(1.0f, 1.0f));
			mMasterNameLabel.setPosition(CGPoint.ccp(name_x2, name_y2));
		}
		addChild(mMasterNameLabel);
		if (mSlaveNameLabel == null) {
			mSlaveNameLabel = CCLabel.makeLabel(GameContext.session.getSlaveName() , "fonts/UTM Azuki.ttf", nNameLabelFont);
			mSlaveNameLabel.setColor(ccColor3B.ccBLACK);
			mSlaveNameLabel.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));
			mSlaveNameLabel.setPosition(CGPoint.ccp(name_x1, name_y1));
		}
		addChild(mSlaveNameLabel);
		// score_x1 reduces to the width minus 10 base units minus half a board width: the centre
		// of a board near the right edge. score_x2 is the centre of one 10 base units from the
		// left. Both use mMyBoardSprite, since both boards use the same image and scale.
		float score_x1 = winsize.width- mMyBoardSprite.getContentSize().width* mMyBoardSprite.getScaleX()- (winsize.width * 10 / 480) + mMyBoardSprite.getContentSize().width* mMyBoardSprite.getScaleX() / 2;
		float score_x2 = (winsize.width * 10 / 480)	+ mMyBoardSprite.getContentSize().width	* mMyBoardSprite.getScaleX() / 2;
		// The local player's score and the opponent's each go on
		// the label for the side that player is on.
		if(GameContext.matchesSession()){
			if (mMasterScoreLabel == null) {
				mMasterScoreLabel = CCLabel.makeLabel("$ 0", "fonts/UTM Azuki.ttf", nNameLabelFont);
				mMasterScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
				mMasterScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
				mMasterScoreLabel.setPosition(CGPoint.ccp(score_x1, name_y2	- 26 * winsize.height / 320));
			}
			addChild(mMasterScoreLabel, 1);
			if (mSlaveScoreLabel == null) {
				mSlaveScoreLabel = CCLabel.makeLabel("$ 0", "fonts/UTM Azuki.ttf", nNameLabelFont);
				mSlaveScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
				mSlaveScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
				mSlaveScoreLabel.setPosition(CGPoint.ccp(score_x2, name_y1	- 26 * winsize.height / 320));
			}
			addChild(mSlaveScoreLabel, 1);
			mSlaveScoreLabel.setString("$ "+GameContext.session.getRemoteScore());
			mMasterScoreLabel.setString("$ "+ GameContext.session.getMyScore());
		}else{
			if (mMasterScoreLabel == null) {
				mMasterScoreLabel = CCLabel.makeLabel("$ 0", "fonts/UTM Azuki.ttf", nNameLabelFont);
				mMasterScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
				mMasterScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
				mMasterScoreLabel.setPosition(CGPoint.ccp(score_x1, name_y2	- 26 * winsize.height / 320));
			}
			addChild(mMasterScoreLabel, 1);
			if (mSlaveScoreLabel == null) {
				mSlaveScoreLabel = CCLabel.makeLabel("$ 0", "fonts/UTM Azuki.ttf", nNameLabelFont);
				mSlaveScoreLabel.setColor(ccColor3B.ccc3(254, 202, 11));
				mSlaveScoreLabel.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
				mSlaveScoreLabel.setPosition(CGPoint.ccp(score_x2, name_y1	- 26 * winsize.height / 320));
			}
			addChild(mSlaveScoreLabel, 1);
			// In this branch the master's label shows the remote score, the same choice
			// hookSchedule makes in its else branches.
			mMasterScoreLabel.setString("$ "+GameContext.session.getRemoteScore());
			mSlaveScoreLabel.setString("$ "+ GameContext.session.getMyScore());
		}
		
		
	}

	/**
	 * Builds one button row per side from item ids. Ids 1 and 2 use one image for both states and
	 * the empty onItemSelected; 3 and 4 have two images and their own handlers; other ids are
	 * skipped. matchesSession() decides which progress fills which row. The rows sit under the
	 * boards, so initPlayers must run first.
	 */
	public void initPlayerItems() {
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		ArrayList myItems, remoteItems;
		if (GameContext.matchesSession()) {
			myItems = GameContext.session.getProgress().getItems();
			remoteItems = GameContext.session.getOpponent().getItems();
		} else {
			// swap accounts between 2 phones
			remoteItems = GameContext.session.getProgress().getItems();
			myItems = GameContext.session.getOpponent().getItems();
		}
		ArrayList myMenuItems = new ArrayList();
		ArrayList remoteMenuItems = new ArrayList();
		CCMenuItem item;
		for (int i = 0; i < myItems.size(); i++) {
			int id = (Integer) myItems.get(i);
			if (id == 1) {
				CCSprite btnNormal = new CCSprite("item1_select.png",true);
				item = CCMenuItemImage.item(btnNormal, btnNormal, this, "onItemSelected");
			} else if (id == 2) {
				CCSprite btnNormal = new CCSprite("item2_select.png",true);
				item = CCMenuItemImage.item(btnNormal, btnNormal, this, "onItemSelected");
			} else if (id == 3) {
				item = CCMenuItemImage.item(new CCSprite("item3.png",true),new CCSprite("item3_select.png",true), this, "onItem3Selected");
			} else if (id == 4) {
				item = CCMenuItemImage.item(new CCSprite("item4.png",true),new CCSprite("item4_select.png",true), this, "onItem4Selected");
			} else {
				continue;
			}
			item.setTag(id);
			if (needScale()) {
				item.setScaleX(winsize.width / 480);
				item.setScaleY(winsize.height / 320);
			}
			myMenuItems.add(item);
		}
		remoteMenuItems.clear();
		for (int i = 0; i < remoteItems.size(); i++) {
			int id = (Integer) remoteItems.get(i);
			if (id == 1) {
				CCSprite btnNormal = new CCSprite("item1_select.png",true);
				item = CCMenuItemImage.item(btnNormal, btnNormal, this, "onItemSelected");
			} else if (id == 2) {
				CCSprite btnNormal = new CCSprite("item2_select.png",true);
				item = CCMenuItemImage.item(btnNormal, btnNormal, this, "onItemSelected");
			} else if (id == 3) {
				item = CCMenuItemImage.item(new CCSprite("item3.png",true),new CCSprite("item3_select.png",true), this, "onItem3Selected");
			} else if (id == 4) {
				item = CCMenuItemImage.item(new CCSprite("item4.png",true),	new CCSprite("item4_select.png",true), this, "onItem4Selected");
			} else {
				continue;
			}
			item.setTag(id);
			if (needScale()) {
				item.setScaleX(winsize.width / 480);
				item.setScaleY(winsize.height / 320);
			}
			remoteMenuItems.add(item);
		}
		if (myMenuItems.size() > 0) {
			CCMenuItem[] items = new CCMenuItem[myMenuItems.size()];
			myMenuItems.toArray(items);
			// This row goes on the right. Its x starts one board width in from the right edge plus
			// the first button's width; its y is 15 base units below the board.
			mMasterItemMenu = CCMenu.menu(items);
			mMasterItemMenu.alignItemsHorizontally();
			mMasterItemMenu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
			CCMenuItem spr = (CCMenuItem) myMenuItems.get(0);
			mMasterItemMenu			.setPosition(CGPoint.ccp(
					winsize.width
							- (mMyBoardSprite.getContentSize().width * mMyBoardSprite			.getScaleX())
							+ spr.getContentSize().width * spr.getScaleX(),
					winsize.height
							- (mRemoteBoardSprite.getContentSize().height * mRemoteBoardSprite
							.getScaleY()) - (15 * winsize.height / 320)));
			addChild(mMasterItemMenu);
		}
		if (remoteMenuItems.size() > 0) {
			CCMenuItem[] items = new CCMenuItem[remoteMenuItems.size()];
			remoteMenuItems.toArray(items);
			mSlaveItemMenu = CCMenu.menu(items);
			mSlaveItemMenu.alignItemsHorizontally();
			mSlaveItemMenu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
			CCMenuItem spr = (CCMenuItem) remoteMenuItems.get(0);
			// The left row starts 30 base units from the left edge plus one button width, at the
			// same height as the right row.
			mSlaveItemMenu			.setPosition(CGPoint.ccp(
					(30 * winsize.width / 480) + spr.getContentSize().width
							* spr.getScaleX(),
					winsize.height
							- (mRemoteBoardSprite.getContentSize().height * mRemoteBoardSprite
							.getScaleY()) - (15 * winsize.height / 320)));
			addChild(mSlaveItemMenu);
		}
	}

	/**
	 * Creates the explosion effect, clock sprite, players and boards, reusing any that exist. The
	 * master's player goes at sceneWidth and the slave's at buttonSize, both 30 above sceneHeight.
	 * These are scaled to the display by screenWidth and screenHeight; matchesSession() decides
	 * which player is mMe.
	 */
	public void initPlayers() {
		if (boomEffect == null) {
			boomEffect = new BoomEffect(this);
		}
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		float x1 = (winsize.width / GameContext.screenWidth) * GameContext.sceneWidth ;
		float y1 =(winsize.height / GameContext.screenHeight) * ( GameContext.sceneHeight+30 ) ;
		float x2 =(winsize.width / GameContext.screenWidth) * GameContext.buttonSize;
		float y2 = (winsize.height / GameContext.screenHeight) * ( GameContext.sceneHeight+30);
		float time_x = winsize.width ;
		float time_y = winsize.height;

		if (mTimeSprite == null) {
			mTimeSprite = new CCSprite("playtime.png", true);
			if(needScale()){
				mTimeSprite.setScaleX(winsize.width / 480);
				mTimeSprite.setScaleY(winsize.height / 320);
			}
			mTimeSprite.setAnchorPoint(CGPoint.ccp(0.5f, 1.0f));
			mTimeSprite.setPosition(CGPoint.ccp(time_x / 2, time_y));
		}
		addChild(mTimeSprite);
		if (GameContext.matchesSession()) {
			if (mMe == null) {
				mMe = new Player(GameContext.session.getMasterName(), GameContext.session.getMasterAvatar(), x1,	y1);
			}
			addChild(mMe.getSprite());
			if (mRemote == null) {
				// remote player
				mRemote = new Player(GameContext.session.getSlaveName(),	GameContext.session.getSlaveAvatar(), x2, y2);
			}
			addChild(mRemote.getSprite());

			if (mRemoteBoardSprite == null) {
				mRemoteBoardSprite = new CCSprite("scoreboard.png", true);
				if(needScale()){
					mRemoteBoardSprite.setScaleX(winsize.width / 480);
					mRemoteBoardSprite.setScaleY(winsize.height / 320);
				}
				mRemoteBoardSprite.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));
				mRemoteBoardSprite.setPosition(CGPoint.ccp(10, winsize.height));
			}
			addChild(mRemoteBoardSprite);

			if (mMyBoardSprite == null) {
				mMyBoardSprite = new CCSprite("scoreboard.png", true);
				if(needScale()){
					mMyBoardSprite.setScaleX(winsize.width / 480);
					mMyBoardSprite.setScaleY(winsize.height / 320);
				}
				mMyBoardSprite.setAnchorPoint(CGPoint.ccp(1.0f, 1.0f));
				mMyBoardSprite.setPosition(CGPoint.ccp(winsize.width - 10, winsize.height));
			}
			addChild(mMyBoardSprite);
		} else { // swap remotePlayer and myPlayer
			if (mMe == null) {
				mMe = new Player(GameContext.session.getSlaveName(),	GameContext.session.getSlaveAvatar(), x2, y2);
			}
			addChild(mMe.getSprite());
			if (mRemote == null) {
				// remote player
				mRemote = new Player(GameContext.session.getMasterName(),	GameContext.session.getMasterAvatar(), x1, y1);
			}
			addChild(mRemote.getSprite());

			if (mMyBoardSprite == null) {
				mMyBoardSprite = new CCSprite("scoreboard.png", true);
				if(needScale()){
					mMyBoardSprite.setScaleX(winsize.width / 480);
					mMyBoardSprite.setScaleY(winsize.height / 320);
				}
				mMyBoardSprite.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));
				mMyBoardSprite.setPosition(CGPoint.ccp(10, winsize.height));
			}
			addChild(mMyBoardSprite);

			if (mRemoteBoardSprite == null) {
				mRemoteBoardSprite = new CCSprite("scoreboard.png", true);
				if(needScale()){
					mRemoteBoardSprite.setScaleX(winsize.width / 480);
					mRemoteBoardSprite.setScaleY(winsize.height / 320);
				}
				mRemoteBoardSprite.setAnchorPoint(CGPoint.ccp(1.0f, 1.0f));
				mRemoteBoardSprite.setPosition(CGPoint.ccp(winsize.width - 10,winsize.height));
			}
			addChild(mRemoteBoardSprite);

		}
		
	}
	
	/**
	 * Registers two sprite-sheet plists with the shared frame cache, using the small set on narrow
	 * screens.
	 */
	public void loadResource(){
		String file = getFile("goldminer_items");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(file +".plist");
		
		file = getFile("goldminer_backgound");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(file +".plist");
	}
	
	/**
	 * Handler for the item-3 button. It blows up what the opponent's hook is carrying, sends that
	 * hook back empty, reports the use through onUseItem(3) and removes the button. While the
	 * opponent's hook is not CATCHING, nothing happens and the item stays available.
	 */
	public void onItem3Selected(Object obj) {
		final CCMenuItemSprite item = (CCMenuItemSprite) obj;
		// Item 3 works only once per session (markItem3Used) and only while the opponent's hook is
		// carrying something.
		if(GameContext.getInstance().getProgress().containsItem(3) && !GameContext.session.isItem3Used()){
			Log.i("boom", "remote hook is "+mRemoteHook.getState());
			if(mRemoteHook.getState() == HookState.CATCHING){
				mActionHandler.onUseItem(3);
				GameContext.session.markItem3Used();
				if(mRemoteCatching!=null){
					boomEffect.startAnimation(mRemoteCatching.getPosition().x, mRemoteCatching.getPosition().y);
					addChild(boomEffect.getSprite());
					mRemoteCatching.setVisible(false);
					mTargets.remove(mRemoteCatching);
					mRemoteHook.setNowSpeed(GoldHook.PULLING_SPEED);
					mRemoteHook.setState(HookState.BACKING);
					mRemoteCatching = null;
					// The button is removed from the row chosen by whether the local id equals the
					// session master id.
					if(GameContext.getInstance().getProgress().getId().equals(GameContext.session.getMasterId())){
						mMasterItemMenu.removeChild(item, true);
					}else{
						mSlaveItemMenu.removeChild(item, true);
					}
				}
			}
		}
	}

	/**
	 * Reports item 4 to the listener once per session and removes its button. No effect is shown
	 * here; remoteUsedItem(4) shows the overlay when the opponent uses it.
	 */
	public void onItem4Selected(Object obj) {
		final CCMenuItemSprite item = (CCMenuItemSprite) obj;
		// Item 4 works only once per session, guarded by isItem4Used/markItem4Used.
		if(GameContext.getInstance().getProgress().containsItem(4) && !GameContext.session.isItem4Used()){
			mActionHandler.onUseItem(4);
			GameContext.session.markItem4Used();
			if(GameContext.getInstance().getProgress().getId().equals(GameContext.session.getMasterId())){
				mMasterItemMenu.removeChild(item, true);
			}else{
				mSlaveItemMenu.removeChild(item, true);
			}
		}
	}
	
	/**
	 * Target of buttons 1 and 2. Those items act through the containsItem checks in the hook code,
	 * so a tap does nothing.
	 */
	public void onItemSelected(Object obj){
	}
	
	/**
	 * Applies an opponent catch by tag. TNT explodes at once, is removed and takes 100 off the
	 * remote score; the popup waits for remoteHookSchedule via bShowRemoteMoney. Other items are
	 * put on the remote hook, slowed by the opponent's item 1 rule. The hook switches to CATCHING
	 * only if it is still PULLING. Unknown tags are ignored.
	 */
	public void remoteCatchItem(int tag) {
		for (int i = 0; i < mTargets.size(); i++) {
			GameSprite spr = (GameSprite) mTargets.get(i);
			if (tag == spr.getTag()) {
				if (spr.getName().equals("tnt")) {
					SoundEffects.getInstance().playExplode();
					boomEffect.startAnimation(spr.getPosition().x,
							spr.getPosition().y);
					addChild(boomEffect.getSprite());
					spr.setVisible(false);
					mTargets.remove(spr);
					bShowRemoteMoney = true;
					remoteCost = -100;
					// TNT caught by the opponent costs them 100, off the remote score.
					GameContext.session.addRemoteScore(remoteCost);
					mRemoteHook.setState(HookState.BACKING);
				} else {
					mRemoteCatching = spr;
					mRemoteCatching.setCatching(true);
					if (!GameContext.session.getOpponent().containsItem(1))
						mRemoteHook.setNowSpeed(mRemoteCatching.getSpeed());
					else
						mRemoteHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
					// update remoteHook state
					if (mRemoteHook.getState() == HookState.PULLING) {
						mRemoteHook.setState(HookState.CATCHING);
					}
				}
				break;
			}
		}

	}

	/**
	 * The remote hook state machine, driven by motion only. Unlike hookSchedule it does no hit
	 * testing and no scoring, because catches and returns arrive through remoteCatchItem and
	 * remotePullItemDone. Any pending remote score popup is shown first.
	 */
	public void remoteHookSchedule(float f) {
		if (bEndGame == true || bGameStarted == false)
			return;
		// Remote score changes are only flagged by the callbacks. They are shown here once per
		// flag and the flag is cleared. The opponent is the master when the local player is not.
		if(!GameContext.matchesSession()){
			if(bShowRemoteMoney){
				bShowRemoteMoney = false;
				this.showMoney(remoteCost, 0);
				mMasterScoreLabel.setString("$ "+ GameContext.session.getRemoteScore());
			}
		}else{
			if(bShowRemoteMoney){
				bShowRemoteMoney = false;
				this.showMoney(remoteCost,1);
				mSlaveScoreLabel.setString("$ "+ GameContext.session.getRemoteScore());
			}
			
		}
		
		
		if (mRemoteHook != null) {
			// update hook position
			if (mRemoteHook.getState() == HookState.NORMAL) {
				mRemoteHook.setState(HookState.ROTATING);
			}
			if (mRemoteHook.getState() == HookState.ROTATING) {
				mRemote.stopAnimation();
				mRemoteHook.rotateHook();
			} else if (mRemoteHook.getState() == HookState.PULLING) {
				mRemote.startAnimation();
				CGSize winsize = CCDirector.sharedDirector().displaySize();
				mRemoteHook.setNowSpeed(GoldHook.PULLING_SPEED);
				mRemoteHook.pullHook();
				drawRemoteRope();
				// Leaving the screen sends the remote hook back without a miss report.
				if (mRemoteHook.getHookX() <= 0
						|| mRemoteHook.getHookX() >= winsize.width
						|| mRemoteHook.getHookY() <= 0) {
					mRemoteHook.setState(HookState.BACKING);
				}
			} else if (mRemoteHook.getState() == HookState.BACKING) {
				mRemote.startAnimation();
				mRemoteHook.backHook();
				drawRemoteRope();
				if (mRemoteHook.getHookY() >= mRemoteHook.getInitY()) {
					mRemoteHook.resetPosXY();
					mRemoteHook.setState(HookState.ROTATING);
				}
			} else if (mRemoteHook.getState() == HookState.CATCHING) {
				// In CATCHING the hook waits at the top with the item on its tip until
				// remotePullItemDone resets it. It never returns to ROTATING by itself.
				if (mRemoteHook.getHookY() >= mRemoteHook.getInitY()) {
					return;
				}
				mRemote.startAnimation();
				mRemoteHook.backHook();
				drawRemoteRope();
				if (mRemoteCatching != null) {
					if (mRemoteHook.isOnLeft()) {
						mRemoteCatching.setAnchorPoint(CGPoint.ccp(1, 0.8f));
					} else if (mRemoteHook.isOnRight()) {
						mRemoteCatching.setAnchorPoint(CGPoint.ccp(0, 0.8f));
					} else {
						mRemoteCatching.setAnchorPoint(CGPoint.ccp(0.5f, 0.8f));
					}
					mRemoteCatching.setPosition(CGPoint.ccp(mRemoteHook
							.getHookX(), mRemoteHook.getHookY()));
				}
			}
		}
	}
	
	/**
	 * Hides and removes one target by tag, the same effect the TNT blast in hookSchedule has on
	 * each nearby target. Unknown tags are ignored.
	 */
	public void remoteInvisibleItem(int tag){
		for (int i = 0; i < mTargets.size(); i++) {
			GameSprite spr = (GameSprite) mTargets.get(i);
			if (tag == spr.getTag()) {
				spr.setVisible(false);
				mTargets.remove(spr);
				break;
			}
		}
	}

	/**
	 * Starts the remote pull only from ROTATING, setting the given frame index on the hook. A pull
	 * that arrives in any other state is dropped.
	 */
	public void remotePullHook(int frameIndex) {
		if (mRemoteHook.getState() == HookState.ROTATING) {
			mRemoteHook.setState(HookState.PULLING);
			mRemoteHook.setFrameIndex(frameIndex);
		}
	}

	/**
	 * This expects mRemoteCatching to be set by remoteCatchItem or remoteStoleItem. Only positive
	 * costs are added to the opponent's score.
	 */
	public void remotePullItemDone(int tag, int cost) {
		// The tag only decides whether the update runs; the sprite hidden is mRemoteCatching, not
		// the one matched here.
		for (int i = 0; i < mTargets.size(); i++) {
			GameSprite spr = (GameSprite) mTargets.get(i);
			if (tag == spr.getTag()) {
				if (cost > 0) {
					GameContext.session.addRemoteScore(cost);
					bShowRemoteMoney = true;
					remoteCost = cost;
				}
				mRemoteCatching.setVisible(false);
				mRemoteHook.resetPosXY();
				mRemoteHook.setState(HookState.ROTATING);
				mRemoteCatching = null;
				break;
			}
		}

	}
	/**
	 * A pending remote score popup, set by remoteCatchItem and remotePullItemDone and cleared by
	 * the next remoteHookSchedule tick. If two arrive before a tick, only the later cost is shown.
	 */
	private boolean bShowRemoteMoney=false;
	/**
	 * The amount for that popup: -100 for TNT, or the item's positive cost.
	 */
	private int remoteCost=0;

	/**
	 * The opponent took the item off the local hook. The local hook goes back empty at the pulling
	 * speed, and the item moves to the remote hook in CATCHING, slowed by its speed or the
	 * opponent's item 1. Unknown tags are ignored.
	 */
	public void remoteStoleItem(int tag) {
		for (int i = 0; i < mTargets.size(); i++) {
			GameSprite spr = (GameSprite) mTargets.get(i);
			if (tag == spr.getTag()) {
				mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
				mMyHook.setState(HookState.BACKING);
				mMyCatching = null;
				mRemoteCatching = (GameSprite) mTargets.get(i);
				if (!GameContext.session.getOpponent().containsItem(1))
					mRemoteHook.setNowSpeed(mRemoteCatching.getSpeed());
				else
					mRemoteHook.setNowSpeed(GoldHook.SUCMANH_SPEED);
				mRemoteCatching.setCatching(true);
				mRemoteHook.setState(HookState.CATCHING);
				SoundEffects.getInstance().playLaugh();
				break;
			}
		}
	}

	/**
	 * Applies an opponent item by id. Id 4 covers the screen with an overlay for ten seconds. Id 3
	 * explodes what the local hook carries and sends it back empty. Other ids do nothing.
	 */
	public void remoteUsedItem(int id) {
		if (id == 4) { // blind
			CGSize winsize = CCDirector.sharedDirector().displaySize();
			
			blindLayer = new CCSprite("effect.png", true);
			if(needScale()){
				blindLayer.setScaleX(winsize.width / 480);
				blindLayer.setScaleY(winsize.height / 320);
			}
			blindLayer.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
			blindLayer.setPosition(CGPoint.ccp(0,0));
			addChild(blindLayer,1);
			// removeBlind fires once after ten seconds and then unschedules itself.
			schedule("removeBlind", 10.0f);

		} else if (id == 3) {
			// Has no effect unless the local hook is carrying something.
			if(mMyHook.getState() == HookState.CATCHING){
				//tnt explosion here
				boomEffect.startAnimation(mMyCatching.getPosition().x, mMyCatching.getPosition().y);
				addChild(boomEffect.getSprite());
				mMyCatching.setVisible(false);
				mTargets.remove(mMyCatching);
				mMyHook.setNowSpeed(GoldHook.PULLING_SPEED);
				mMyHook.setState(HookState.BACKING);
				mMyCatching = null;
				// Stops the strained sound that hookSchedule may have started for a heavy item.
				SoundEffects.getInstance().stopTired();
			}
		}
	}
	/**
	 * Detaches blindLayer with cleanup. The field still holds the sprite, which cleanup releases
	 * later.
	 */
	public void removeBlind(float f){
		removeChild(blindLayer, true);
		unschedule("removeBlind");
	}

	/**
	 * The last step of the popup sequences. It hides the sender so the next showMoney can reuse
	 * it; null and non-sprite senders are ignored.
	 */
	public void removeSprite(Object sender) {
		if (sender == null)
			return;
		if (sender instanceof CCSprite) {
			CCSprite sprite = (CCSprite) sender;
			sprite.setVisible(false);
		}
	}

	/**
	 * Adds the background anchored at the bottom-left with tag 10000, stretched to the screen when
	 * needScale() is true.
	 */
	public void setBackGround(String img) {
		CGSize winsize = CCDirector.sharedDirector().displaySize();
		mBgSprite = CCSprite.sprite(img + ".png", true);
		if(needScale()){
			mBgSprite.setScaleX(winsize.width / 480);
			mBgSprite.setScaleY(winsize.height / 320);
		}
		mBgSprite.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
		mBgSprite.setPosition(CGPoint.ccp(0, 0));
		mBgSprite.setTag(10000);
		addChild(mBgSprite);
	}
	/**
	 * With side 0, the popup appears beside the master's player; any other value puts it beside
	 * the slave's.
	 */
	public void showMoney(int cost,int side){
		// Font size is 18 on the 480 base, e.g. 30 on an 800-wide screen.
		float fontSize = 18*CCDirector.sharedDirector().displaySize().width/480;
		if(side==0){
			// Side 0 means the master, so the popup goes beside whichever Player holds the master:
			// mMe when the local id is the master id, otherwise mRemote. The label sits 50 right
			// of and 20 below the player, and the icon 40 left of the label.
			CGPoint p = null;
			if (GameContext.session.getMasterId().equals(GameContext.getInstance()
						.getProgress().getId())) {
				 p = CGPoint.make(mMe.getmPosX() + 50,
						mMe.getmPosY() - 20);
			} else {
				p = CGPoint.make(mRemote.getmPosX() + 50,
						mRemote.getmPosY() - 20);
			}
			// Label and icon are created once per side and reused; removeSprite hides them after
			// each run.
			if (mMasterMoneyLabel == null) {
				mMasterMoneyLabel = CCLabel.makeLabel(String.valueOf(cost), "fonts/UVNBanhMi.TTF", fontSize);
				addChild(mMasterMoneyLabel, 4);
			}
			mMasterMoneyLabel.setString(String.valueOf(cost));
			mMasterMoneyLabel.setColor(ccColor3B.ccc3(255, 255, 255));
			mMasterMoneyLabel.setPosition(p);
			mMasterMoneyLabel.setVisible(true);

			if (mMasterMoneyIcon == null) {
				mMasterMoneyIcon = new CCSprite("header_money_icon.png",true);
				addChild(mMasterMoneyIcon, 4);
			}
			mMasterMoneyIcon.setPosition(CGPoint.make(p.x - 40, p.y));
			mMasterMoneyIcon.setVisible(true);
			
			// Icon and label each rise 30 over 0.5 s, fade out over 0.5 s and are then hidden.
			performAnimationWithSprite(
					mMasterMoneyIcon, 
					mMasterMoneyIcon.getPosition(),
					CGPoint.make(mMasterMoneyIcon.getPosition().x, mMasterMoneyIcon.getPosition().y + 30),
					0.5f, 
					true, 
					0.5f,
					CCCallFuncN.action(this, "removeSprite"));
			
			performAnimationWithSprite(
					mMasterMoneyLabel, 
					mMasterMoneyLabel.getPosition(),
					CGPoint.make(mMasterMoneyLabel.getPosition().x, mMasterMoneyLabel.getPosition().y + 30),
					0.5f, 
					true, 
					0.5f,
					CCCallFuncN.action(this, "removeSprite"));
		}else{
			CGPoint p = null;
			if (GameContext.session.getMasterId().equals(GameContext.getInstance()
						.getProgress().getId())) {
				 p = CGPoint.make(mRemote.getmPosX() + 50,
						mRemote.getmPosY() - 20);
			} else {
				p = CGPoint.make(mMe.getmPosX() + 50,
						mMe.getmPosY() - 20);
			}
			if (mSlaveMoneyLabel == null) {
				mSlaveMoneyLabel = CCLabel.makeLabel(String.valueOf(cost), "fonts/UVNBanhMi.TTF", fontSize);
				addChild(mSlaveMoneyLabel, 4);
			}
			mSlaveMoneyLabel.setString(String.valueOf(cost));
			mSlaveMoneyLabel.setColor(ccColor3B.ccc3(255, 255, 255));
			mSlaveMoneyLabel.setPosition(p);
			mSlaveMoneyLabel.setVisible(true);

			if (mSlaveMoneyIcon == null) {
				mSlaveMoneyIcon = new CCSprite("header_money_icon.png",true);
				addChild(mSlaveMoneyIcon, 4);
			}
			mSlaveMoneyIcon.setPosition(CGPoint.make(p.x - 40, p.y));
			mSlaveMoneyIcon.setVisible(true);
			
			performAnimationWithSprite(
					mSlaveMoneyIcon, 
					mSlaveMoneyIcon.getPosition(),
					CGPoint.make(mSlaveMoneyIcon.getPosition().x, mSlaveMoneyIcon.getPosition().y + 30),
					0.5f, 
					true, 
					0.5f,
					CCCallFuncN.action(this, "removeSprite"));
			
			performAnimationWithSprite(
					mSlaveMoneyLabel, 
					mSlaveMoneyLabel.getPosition(),
					CGPoint.make(mSlaveMoneyLabel.getPosition().x, mSlaveMoneyLabel.getPosition().y + 30),
					0.5f, 
					true, 
					0.5f,
					CCCallFuncN.action(this, "removeSprite"));
		}
		
	}

	/**
	 * Lets both schedules and the clock run; until this call, the ticks scheduled by init do
	 * nothing.
	 */
	public void startGame() {
		bGameStarted = true;
		bEndGame = false;
		Log.i("goldminer", "start game");
	}

	/**
	 * Counts down once a second and stays at 0 afterwards; reaching 0 does not call endGame here.
	 */
	public void timePlay(float f){
		if(bEndGame==true || bGameStarted==false) return;
		if(timeout<=0){
			timeout=0;
		}else timeout--;
		mTimeLabel.setString(String.valueOf(timeout));
	}

	/**
	 * Shows nTime without changing timeout, so the next timePlay tick writes the local count back.
	 * The null check allows calls before initLabels.
	 */
	public void updatePlayTime(int nTime) {
		if(mTimeLabel!=null){
			mTimeLabel.setString(String.valueOf(nTime));
		}
		
	}
}
