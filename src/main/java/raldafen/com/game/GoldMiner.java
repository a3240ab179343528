/*
 * Runs one timed round of a hook-and-catch game as a cocos2d layer. The constructor builds the
 * scene: background, player, hook with rope, score and time boards, and tool buttons. Targets
 * arrive through addTargets, and processActions starts a tick that steps the hook through
 * ROTATING, PULLING, CATCHING or BACKING and back to ROTATING, testing it against mTargets.
 * Touches either open the pause dialog or release the rotating hook. After 600 ticks the round
 * ends by comparing score with target. Android dialogs shown on the UI thread then persist energy
 * and stage fields to SharedPreferences and move to another activity.
 */
package raldafen.com.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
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

import raldafen.com.Main_Activity;
import raldafen.com.Missions_Activity;
import raldafen.com.R;
import raldafen.com.ShopActivity;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.game.GoldHook.HookState;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;

public class GoldMiner extends CCLayer {
	/**
	 * Building the layer runs the whole setup through the constructor, so the returned scene is
	 * ready except for targets and the tick.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		scene.addChild(new GoldMiner());
		return scene;
	}

	/**
	 * The target the hook is carrying. It is set in the PULLING branch on a hit and cleared when
	 * the target reaches the top, when a tnt explodes, or when item 3 blows it up.
	 */
	private GameSprite catchingObj;
	public CGSize winSize;

	/**
	 * Counts hookSchedule calls. The tick is scheduled every 0.1 s, so every 10th call takes one
	 * from time and the round ends on the 601st call, about 60 seconds in.
	 */
	private int count = 0;

	GoldHook goldhook;
	Player player;

	private Line mMyRope;

	/**
	 * Ratio of the display width to GameContext.screenWidth. Design coordinates are multiplied by
	 * it, so a ratio of 2 puts the pause button's x of 457 at 914.
	 */
	public float scaleX;

	public float scaleY;

	/**
	 * Seconds shown on the time board. The tick only counts it down; the end of the round is
	 * decided by count, not by this value.
	 */
	private int time;
	private int target;
	private String stageid;

	// The player's current score
	public int score;

	private CCLayer targetLayer;
	private BoomEffect boomEffect;

	// Variables to display score information
	CCLabel scoreLabel;
	private CCLabel timeLabel;

	private int costToResetEnergy;

	// Shop tool buttons
	private CCMenu item1Menu;
	private CCMenu item3Menu;

	// share pref save energy
	private final String SPF_ENERGY = "vidsenergy";

	// share pref save stages
	private final String SPF_STAGE = "vidsstage";

	// pause sprites
	CCSprite pauseSpr;
	CCSprite pauseState;

	// touch area
	CGRect pauseRect;
	CGRect playRect;
	CGRect reloadRect;
	CGRect exitRect;

	private boolean isPause;
	/**
	 * Once set, ccTouchesEnded ignores every touch.
	 */
	private boolean isEndgame;
	// item 1 (strength), spent at the start, lasts the whole round
	private boolean hasSucmanh;

	private CCLabel moneyLabel;

	private CCSprite moneyIcon;

	/**
	 * Prices a caught goiqua may be given when it reaches the top; the index is drawn at that
	 * moment.
	 */
	private int[] giftCosts = { 0, 0, 10, 10, 20, 25, 50, 75, 90, 100, 120, 150, 175,
			185, 200, 245, 250, 275, 300, 325, 350, 400, 425, 450, 475, 500,
			600 };

	/**
	 * Holds whichever dialog was shown last (end, pause or energy); each show method overwrites
	 * it, and hideDialogEndGame cancels it.
	 */
	private Dialog endDialog;

	/**
	 * The same list object passed to addTargets, not a copy, so removals here and the clear in
	 * resetGame change the caller's list. Entries are cast to GameSprite.
	 */
	ArrayList mTargets;

	/**
	 * winSize must be read before the scale factors, and the scale factors set before
	 * addBackgroundLayer, because every sprite built there is positioned with them.
	 */
	public GoldMiner() {
		super();

		// Enable touch handling
		setIsTouchEnabled(true);

		// Grab the size of the directors context
		winSize = CCDirector.sharedDirector().displaySize();

		scaleX = winSize.width / GameContext.screenWidth;
		scaleY = winSize.height / GameContext.screenHeight;

		count = 0;
		score = 0;
		isPause = false;
		isEndgame = false;
		addBackgroundLayer();
	}

	/**
	 * finish() closes the game activity after starting Missions_Activity, so Back does not return
	 * to this layer.
	 */
	final void btnContinueClicked() {
		hideDialogEndGame();
		SoundEffects.getInstance().pauseAll();
		Intent i = new Intent(CCDirector.sharedDirector().getActivity(),
				Missions_Activity.class);
		CCDirector.sharedDirector().getActivity().startActivity(i);
		CCDirector.sharedDirector().getActivity().finish();
	}

	final void btnExitGameClicked() {
		hideDialogEndGame();
		SoundEffects.getInstance().pauseAll();
		saveResult();
		// exitRect
		Log.i("touchhhhhhhh", "on exitRect rect");
		// Return to the main menu
		SoundEffects.getInstance().pauseAll();
		CCDirector.sharedDirector()
		.getActivity()
		.startActivity(
				new Intent(CCDirector.sharedDirector().getActivity(),
						Main_Activity.class));

		CCDirector.sharedDirector().getActivity().finish();
	}

	/**
	 * resetGame removes every child, the target layer included, and clears mTargets, so targets
	 * must be added again. The tick was unscheduled when the game paused, and nothing here
	 * schedules it again.
	 */
	final void btnReload() {
		resetGame();
		ServerConnection.getInstance().requestStageItems(getStageid());
		return;
	}

	/**
	 * Pausing only unscheduled the tick, so count, time, score and hook state carry on from where
	 * they stopped.
	 */
	final void btnReplay() {
		hideDialogEndGame();
		// playRect
		Log.i("touchhhhhhhh", "on playRect rect");
		isPause = false;
		schedule("hookSchedule", 0.1f);
	}

	/**
	 * Selects a lower-resolution asset on displays 320 px wide or narrower, for example
	 * "goldminer_items" becomes "goldminer_items_small".
	 */
	public static String getFile(String file) {
		float width = CCDirector.sharedDirector().displaySize().width;
		return (width <= 320) ? file + "_small" : file;
	}

	/**
	 * Both early branches return false, so the result is true only for widths above 480.
	 */
	public static boolean needScale() {
		CGSize dispSize = CCDirector.sharedDirector().displaySize();

		if (dispSize.width <= 320)
			return false;
		if (dispSize.width <= 480)
			return false;
		return true;
	}

	/**
	 * Runs an instant fade-in, a relative move of toPoint minus fromPoint, an optional fade-out
	 * and then the callback, in sequence. A CCCallFuncN passes the sprite to its target method.
	 * For example, from (100,50) to (100,80) the sprite moves up 30.
	 */
	private void performAnimationWithSprite(CCSprite sprite,
			CGPoint fromPoint, CGPoint toPoint, float duration,
			boolean fadeout, float fadeoutTime, CCCallFuncN callback) {
		CCFadeIn fadein = CCFadeIn.action(0f);
		CCMoveBy moveby = CCMoveBy.action(duration,
				CGPoint.make(toPoint.x - fromPoint.x, toPoint.y
						- fromPoint.y));

		CCFadeOut fadeout1 = null;
		if (fadeout) {
			fadeout1 = CCFadeOut.action(fadeoutTime);
		}

		CCSequence effect;
		if (fadeout) {
			effect = CCSequence.actions(fadein, moveby, fadeout1, callback);
		} else
			effect = CCSequence.actions(fadein, moveby, callback);
		sprite.runAction(effect);
	}

	/**
	 * Actions are stopped and the list cleared before children are removed with cleanup.
	 * addBackgroundLayer then rebuilds the scene and consumes another item 1 if one is held.
	 */
	private void resetGame() {
		count = 0;
		score = 0;
		isPause = false;
		isEndgame = false;
		stopAllActions();
		mTargets.clear();
		SoundEffects.getInstance().pauseAll();
		removeAllChildren(true);
		addBackgroundLayer();
	}

	/**
	 * Energy is keyed by progress id, so an id of 42 gives "42_energy". The stage fields go to a
	 * separate preferences file. commit() writes synchronously.
	 */
	final void saveResult() {
		SharedPreferences share = CCDirector.sharedDirector().getActivity()
				.getSharedPreferences(SPF_ENERGY, Context.MODE_PRIVATE);
		share.edit().putInt(GameContext.getInstance().getProgress().getId() + "_energy",
				GameContext.getInstance().getProgress().getEnergy()).commit();

		SharedPreferences share1 = CCDirector.sharedDirector().getActivity()
				.getSharedPreferences(SPF_STAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor stageEditor = share1.edit();
		stageEditor.putString("worldid", GameContext.getInstance().userInfo.getWorldId());
		stageEditor.putInt("worldorder", GameContext.getInstance().userInfo.getWorldOrder());
		stageEditor.putString("missionid", GameContext.getInstance().userInfo.getMissionId());
		stageEditor.putInt("missionorder", GameContext.getInstance().userInfo.getMissionOrder());
		stageEditor.commit();
	}

	/**
	 * Touches Android views, so callers invoke it through runOnUiThread. goal is the
	 * "score/target" text, for example "120/100", shown as "+ 120/100$" on a win. exp is the total
	 * experience from progress, not this round's gain.
	 */
	final void showDialogEndGame(boolean isCompleteStage, String goal, int exp) {
		LayoutInflater factory = LayoutInflater.from(CCDirector.sharedDirector()
				.getActivity());
		final View dialog_content_view = factory.inflate(
				R.layout.mdialog_end_game, null);

		TextView lblWinlose = (TextView) dialog_content_view
				.findViewById(R.id.lblWinlose);
		TextView lblBannhanduoc = (TextView) dialog_content_view
				.findViewById(R.id.lblBannhanduoc);

		TextView lblMoney = (TextView) dialog_content_view
				.findViewById(R.id.lblMoney);

		TextView lblExp = (TextView) dialog_content_view
				.findViewById(R.id.lblExp);

		ImageView imgAvatar = (ImageView) dialog_content_view
				.findViewById(R.id.imgAvatar);

		Button btnExitGame = (Button) dialog_content_view
				.findViewById(R.id.btnExitGame);
		Button btnContinue = (Button) dialog_content_view
				.findViewById(R.id.btnContinue);

		FontManager.getInstance().applyToTextViews(
				FontManager.azukiFontPath, lblBannhanduoc, lblMoney, lblExp);

		FontManager.getInstance().applyToTextViews(
				FontManager.banhMiFontPath, lblWinlose);

		lblBannhanduoc.setText(CCDirector.sharedDirector()
				.getActivity().getString(R.string.end_off_obtain));

		if (isCompleteStage) {
			lblWinlose.setText(CCDirector.sharedDirector()
					.getActivity().getString(R.string.end_off_cussess));

			lblMoney.setText("+ " + goal + "$");

		} else {
			lblWinlose.setText(CCDirector.sharedDirector()
					.getActivity().getString(R.string.end_off_fail));
			lblMoney.setText(goal + "$");
		}

		int res = GameContext.getInstance().getAvatarResId(GameContext.getInstance().getProgress().getAvatar());
		imgAvatar.setImageResource(res);

		String expStr = "Exp:" + exp;
		lblExp.setText(expStr);

		// Progress is saved before navigating, because btnContinueClicked finishes the activity.
		btnContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveResult();
				btnContinueClicked();
			}
		});
		// The layer is emptied before saving and leaving, so no sprites or actions outlive the
		// exit.
		btnExitGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAllActions();
				removeAllChildren(true);
				saveResult();
				btnExitGameClicked();
			}
		});

		endDialog = new Dialog(CCDirector.sharedDirector().getActivity(),
				R.style.Theme_CustomDialog);

		endDialog.setContentView(dialog_content_view);
		endDialog.show();
	}

	/**
	 * Adds the background layer
	 */
	public void addBackgroundLayer() {
		// Sprite frame sheets are loaded before any sprite uses them. The player is created before
		// addTools, which places the tool buttons relative to the player. addTools runs before
		// item 1 is consumed, so its button is added while containsItem(1) is still true.
		String change_avatar = getFile("goldminer_avatar" + GameContext.getInstance().getProgress().getAvatar());
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				change_avatar + ".plist");

		String goldminer_backgound_file = getFile("goldminer_backgound");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				goldminer_backgound_file + ".plist");

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				"goldminer_goldhook.plist");

		String goldminer_items_file = getFile("goldminer_items");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				goldminer_items_file + ".plist");

		setBackGround(GameContext.getInstance().userInfo.getBackground());

		initPlayers("", GameContext.getInstance().getProgress().getAvatar());

		initHooks();

		addPauseSprite();

		addScoreSprite();

		addTimeSprite();

		addTools();

		// Item 1 is reported as used and its local count lowered once per build. hasSucmanh stays
		// true for the whole round even if the count reaches zero.
		hasSucmanh = GameContext.getInstance().getProgress().containsItem(1);
		if (hasSucmanh) {
			ServerConnection.getInstance().useItemOffline(
					GameContext.getInstance().getProgress().getId(),
					1);
			GameContext.getInstance().getProgress().decrementCount(1);
		}
	}

	// Adds the pause button
	public void addPauseSprite() {
		pauseSpr = new CCSprite("pause_normal.png", true);
		// Uses design coordinates: x 457 and 20 below the top edge, both scaled.
		pauseSpr.setPosition(457.0f * scaleX, winSize.height - 20.0f * scaleY);

		// The touch rectangle below is centred on the sprite's position and sized by its content
		// size.
		pauseSpr.scale(scaleX, scaleY);
		// Need to check the pause button
		pauseRect = CGRect.make(pauseSpr.getPosition().x
				- pauseSpr.getContentSize().width / 2, pauseSpr.getPosition().y
				- pauseSpr.getContentSize().height / 2,
				pauseSpr.getContentSize().width, pauseSpr.getContentSize().height);

		addChild(pauseSpr);
	}

	/**
	 * Called through runOnUiThread from ccTouchesEnded. Reload swaps the text and hides all three
	 * buttons before resetting the layer; Play resumes the tick; Exit saves and returns to the
	 * main menu.
	 */
	public void showDialogPause() {
		LayoutInflater factory = LayoutInflater.from(CCDirector.sharedDirector()
				.getActivity());
		final View dialog_content_view = factory.inflate(
				R.layout.mdialog_pause_game, null);
		final TextView link = (TextView) dialog_content_view
				.findViewById(R.id.textview1);
		final Button btnExitGame = (Button) dialog_content_view
				.findViewById(R.id.btnExitGame);
		final Button btnPlay = (Button) dialog_content_view
				.findViewById(R.id.btnplay);
		final Button btnReload = (Button) dialog_content_view
				.findViewById(R.id.btn_reload);

		FontManager.getInstance().applyToTextViews(
				FontManager.azukiFontPath, link);
		btnReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				link.setText(R.string.reload);
				btnExitGame.setVisibility(View.GONE);
				btnPlay.setVisibility(View.GONE);
				btnReload.setVisibility(View.GONE);
				btnReload();
			}
		});
		btnExitGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAllActions();
				removeAllChildren(true);
				saveResult();
				btnExitGameClicked();
			}
		});
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnReplay();
			}
		});
		endDialog = new Dialog(CCDirector.sharedDirector().getActivity(),
				R.style.Theme_CustomDialog);
		endDialog.setContentView(dialog_content_view);
		endDialog.show();

	}

	/**
	 * Child positions are in the board's own unscaled coordinates, so scaling the board scales
	 * them too. The upper row shows the target and the lower row the score. The target label takes
	 * its text when the board is built.
	 */
	public void addScoreSprite() {
		CCSprite scoreboard = new CCSprite("scoreboard.png", true);

		CCSprite img_money = new CCSprite("target_flag.png", true);
		img_money.setPosition(22.0f, 42.0f);

		scoreboard.addChild(img_money);

		CCSprite img_goal = new CCSprite("$.png", true);
		img_goal.setPosition(22.0f, 14.0f);
		scoreboard.addChild(img_goal);

		scoreLabel = CCLabel.makeLabel("0", "fonts/UTM Azuki.ttf", 14);
		scoreLabel.setPosition(42.0f, 13.0f);
		scoreLabel.setColor(ccColor3B.ccc3(255, 0, 0));
		scoreboard.addChild(scoreLabel);

		CCLabel targetLabel = CCLabel.makeLabel(getTarget() + "",
				"fonts/UTM Azuki.ttf", 14);
		targetLabel.setPosition(42.0f, 38.0f);
		targetLabel.setColor(ccColor3B.ccc3(255, 0, 0));
		scoreboard.addChild(targetLabel);

		scoreboard.scale(scaleX, scaleY);
		scoreboard.setPosition(52.0f*scaleX, winSize.height-30.0f*scaleY);
		addChild(scoreboard);
	}

	/**
	 * Each call adds a new layer. Animated targets are marked off-game and started before being
	 * added at z 1 with tag 10, a tag every target shares. The list reference itself is kept in
	 * mTargets.
	 */
	public void addTargets(ArrayList targets) {
		targetLayer = CCLayer.node();
		mTargets = targets;
		GameSprite gm;
		for (int i = 0; i < targets.size(); i++) {
			gm = (GameSprite) targets.get(i);
			if (gm.isAnimate()) {
				gm.setOffGame(true);
				gm.startAnimation();
			}
			targetLayer.addChild(gm, 1, 10);
		}
		this.addChild(targetLayer);
	}

	/**
	 * The label starts from getTime() and is refreshed on every tick by hookSchedule.
	 */
	public void addTimeSprite() {
		CCSprite scoreboard = new CCSprite("playtime.png", true);

		scoreboard.setPosition(400.0f * scaleX, winSize.height - 16.0f*scaleY);

		scoreboard.scale(scaleX, scaleY);
		timeLabel = CCLabel.makeLabel(getTime() + "", "fonts/UTM Azuki.ttf", 20);
		timeLabel.setPosition(27.0f, 16.0f);
		scoreboard.addChild(timeLabel);
		addChild(scoreboard);
	}

	/**
	 * Needs player to exist, since the buttons are placed from its position. With player x 240 and
	 * width 40, the item 1 button sits at 295 and the item 3 button at 305. cocos2d calls the
	 * handlers by their method-name strings, so renaming those methods breaks the buttons.
	 */
	public void addTools() {
		if (GameContext.getInstance().getProgress().containsItem(1)) {
			CCSprite item1_normal = new CCSprite("item1_select.png", true);

			item1Menu = CCMenu.menu(CCMenuItemImage.item(item1_normal,
					item1_normal, this, "onPauseItemSelected1"));
			item1Menu.alignItemsHorizontally();
			item1Menu.setPosition(player.getmPosX() + 1.5f * player.getWidth()
					- 5f, player.getmPosY());
			// Need to set the anchor point
			item1Menu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
			addChild(item1Menu);
		}

		if (GameContext.getInstance().getProgress().containsItem(3)) {
			CCSprite item3_normal = new CCSprite("item3_select.png", true);
			item3Menu = CCMenu.menu(CCMenuItemImage.item(item3_normal,
					item3_normal, this, "onPauseItemSelected2"));
			item3Menu.alignItemsHorizontally();
			item3Menu.setPosition(player.getmPosX() + 2.0f * player.getWidth()
					- 15f, player.getmPosY());
			// Need to set the anchor point
			item3Menu.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));

			addChild(item3Menu);
		}
	}

	/**
	 * Opens the pause dialog when the pause button is touched, otherwise
	 * releases the rotating hook.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// Android reports y from the top while cocos2d measures from the bottom, hence
		// winSize.height - y. A 5x5 rectangle at the touch point is tested against pauseRect.
		// While paused, every touch is ignored until a dialog button resumes the game.
		if (!isEndgame) {
			CGRect rect = CGRect.make(event.getX(), winSize.height - event.getY(), 5, 5);
			if (!isPause) {
				if (CGRect.intersects(pauseRect, rect)) {
					isPause = true;
					SoundEffects.getInstance().pauseAll();
					stopAllActions();
					unschedule("hookSchedule");
					hideDialogEndGame();
					// The tick is already unscheduled and sounds paused, so the game stays frozen
					// while the dialog is built on the UI thread.
					CCDirector.sharedDirector()
							.getActivity()
							.runOnUiThread(new Runnable() {
								public void run() {
									showDialogPause();
								}
							});

				} else {
					// Release the hook
					if (goldhook.getState() == HookState.ROTATING) {
						// A release only counts while ROTATING; touches in other hook states do
						// nothing.
						goldhook.setState(HookState.PULLING);
					}
				}
			}
		}
		return true;
	}

	/**
	 * The rope is anchored at the hook's start point; drawMyRope extends it to the hook on every
	 * moving tick.
	 */
	public void createMyRope(float lineWidth) {
		mMyRope = new Line(CGPoint.ccp(goldhook.getInitX(), goldhook.getInitY()),
				lineWidth);
		addChild(mMyRope);

	}

	/**
	 * The rope end sits 2 px towards the side the hook is on, so it meets the hook sprite's edge
	 * rather than its centre.
	 */
	public void drawMyRope() {
		if (mMyRope != null) {
			if (goldhook.isOnLeft()) {
				mMyRope.lineTo(CGPoint.ccp(goldhook.getHookX() - 2,
						goldhook.getHookY()));
			} else if (goldhook.isOnRight()) {
				mMyRope.lineTo(CGPoint.ccp(goldhook.getHookX() + 2,
						goldhook.getHookY()));
			} else {
				mMyRope.lineTo(CGPoint.ccp(goldhook.getHookX(),
						goldhook.getHookY()));

			}
		}
	}

	/**
	 * @return the costToResetEnergy
	 */
	public int getCostToResetEnergy() {
		return costToResetEnergy;
	}

	/**
	 * @return the stageid
	 */
	public String getStageid() {
		return stageid;
	}

	/**
	 * @return the target
	 */
	public int getTarget() {
		return target;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	public void hideDialogEndGame() {
		// Setting the field to null makes a second call a no-op.
		if (endDialog != null) {
			endDialog.cancel();
			endDialog = null;
		}
	}

	/**
	 * The core update method for the game logic.
	 */
	public void hookSchedule(float dt) {
		// Time drops by one on calls 10, 20, 30 and so on.
		count++;
		if (count % 10 == 0) {
			setTime(getTime() - 1);
		}
		// Setting the hook to NORMAL matches none of the state branches below, so nothing moves
		// after the final tick.
		if (count > 600) {
			SoundEffects.getInstance().pauseAll();
			isEndgame = true;
			unschedule("hookSchedule");
			goldhook.setState(HookState.NORMAL);
			player.stopAnimation();
			hideDialogEndGame();

			// A tie wins: score 100 against target 100 counts as complete.
			if (score >= getTarget()) {
				SoundEffects.getInstance().playWinGame();
				CCDirector.sharedDirector()
						.getActivity()
						.runOnUiThread(new Runnable() {
							public void run() {
								// A win advances the mission order by one; once it reaches
								// the world count, the world order advances as well. The
								// mission order itself is not wrapped back here.
								GameContext.getInstance().userInfo.setMissionOrder(GameContext.getInstance().userInfo.getMissionOrder() + 1);
								if (GameContext.getInstance().userInfo.getMissionOrder() >= GameContext.getInstance().userInfo.getWorldCount()) {
									GameContext.getInstance().userInfo.setWorldOrder(GameContext.getInstance().userInfo.getWorldOrder() + 1);
								}
								showDialogEndGame(true, score + "/"
										+ getTarget(), GameContext
										.getInstance().getProgress().getExperience());
							}
						});
			} else {
				SoundEffects.getInstance().playGameOver();
				CCDirector.sharedDirector()
						.getActivity()
						.runOnUiThread(new Runnable() {
							public void run() {
								showDialogEndGame(false, score + "/"
										+ getTarget(), GameContext
										.getInstance().getProgress().getExperience());
							}
						});
			}

		}
		// Runs on the final tick as well, so the board shows the last value.
		timeLabel.setString(getTime() + "");
		// Guards ticks that run before initHooks has created the hook.
		if (goldhook == null)
			return;
		// Toggle between the different states.
		if (goldhook.getState() == HookState.ROTATING) {
			/*
			 * Rotating the hokke and causing it to change directions depending
			 * on the angle
			 */
			player.stopAnimation();
			goldhook.rotateHook();

		} else if (goldhook.getState() == HookState.PULLING) {
			/*
			 * The hokke is being pulled back in, check to see if it collides
			 * with any of the targets. If it does, change the state to
			 * catching. If it does not, keep looping
			 */

			player.startAnimation();
			// The speed is reset every tick because CATCHING and item 3 change it.
			goldhook.setNowSpeed(GoldHook.PULLING_SPEED);
			goldhook.pullHook();
			drawMyRope();
			CGRect hookRect = goldhook.getHookRect();
			for (int i = 0, size = mTargets.size(); i < size; i++) {

				GameSprite gm = (GameSprite) mTargets.get(i);
				// Treats the target's position as its top-left corner: position (100,200) with
				// size 30x20 gives a rectangle from (100,180) to (130,200).
				CGRect r = CGRect.make(gm.getPosition().x, gm.getPosition().y
						- gm.getContentSize().height, gm.getContentSize().width,
						gm.getContentSize().height);

				// Only the first target hit in list order is caught. The hook then moves at
				// SUCMANH_SPEED when item 1 was spent at the start, otherwise at the target's own
				// speed.
				if (CGRect.intersects(hookRect, r)) {
					if (hasSucmanh)
						goldhook.setNowSpeed(GoldHook.SUCMANH_SPEED);
					else
						goldhook.setNowSpeed(gm.getSpeed());
					catchingObj = gm;
					goldhook.setState(HookState.CATCHING);
					break;

				}
			}

			// A hook past the left or right edge, or at or below the bottom, turns back empty.
			CGSize size = CCDirector.sharedDirector().displaySize();
			if (goldhook.getHookX() <= 0 || goldhook.getHookX() >= size.width
					|| goldhook.getHookY() <= 0) {
				goldhook.setState(HookState.BACKING);
			}

		}

		else if (goldhook.getState() == HookState.BACKING) {
			player.startAnimation();
			goldhook.backHook();
			drawMyRope();
			// Reaching the start height ends the empty return, and the hook rotates again.
			if (goldhook.getHookY() >= goldhook.getInitY()) {
				goldhook.resetPosXY();
				goldhook.setState(HookState.ROTATING);
			}

		} else if (goldhook.getState() == HookState.CATCHING) {
			// A caught tnt explodes: it is taken off the layer and out of the list, and the hook
			// is sent back empty.
			if (catchingObj.getName().equals("tnt")) {
				SoundEffects.getInstance().stopCrank();
				SoundEffects.getInstance().stopTired();
				SoundEffects.getInstance().playExplode();
				boomEffect.startAnimation(catchingObj.getPosition().x,
						catchingObj.getPosition().y);
				addChild(boomEffect.getSprite());

				catchingObj.setVisible(false);
				targetLayer.removeChild(catchingObj, true);
				mTargets.remove(catchingObj);

				goldhook.setState(HookState.BACKING);
				catchingObj = null;
				return;
			}
			/*
			 * Once the hokke has collided with the target, pull the target back
			 * in with the hokke
			 */
			SoundEffects.getInstance().playCrank();
			// Only dato adds the tired sound to the crank.
			if (catchingObj.getName().equals("dato"))
				SoundEffects.getInstance().playTired();

			player.startAnimation();
			goldhook.backHook();
			drawMyRope();

			// Set the anchor of the sprite based on the hook's side
			if (catchingObj != null) {
				if (goldhook.isOnLeft()) {

					catchingObj.setAnchorPoint(CGPoint.ccp(1, 0.8f));
				} else if (goldhook.isOnRight()) {

					catchingObj.setAnchorPoint(CGPoint.ccp(0, 0.8f));
				} else {

					catchingObj.setAnchorPoint(CGPoint.ccp(0.5f, 0.8f));
				}
				catchingObj.setPosition(CGPoint.ccp(goldhook.getHookX(),
						goldhook.getHookY()));
			}
			// Arrival at the start height settles the catch: energy is sent negated (3 becomes -3)
			// along with the object's experience.
			if (goldhook.getHookY() >= goldhook.getInitY()) {
				SoundEffects.getInstance().stopTired();
				SoundEffects.getInstance().stopCrank();
				if (catchingObj.getName().contains("kc")) {
					SoundEffects.getInstance().playLaugh();
				}

				ServerConnection.getInstance().updateEnergyAndExp(
						GameContext.getInstance().getProgress().getId(),
						-1 * catchingObj.getEnergy(),
						catchingObj.getExperience());

				// set cost for sprite goiquay
				if (catchingObj.getName().equals("goiqua")) {
					// random gift cost
					Random ranGenerator = new Random();
					// goiqua gets a uniform pick from the 27 entries of giftCosts; 0 and 10 each
					// appear twice, so each comes up with chance 2/27.
					catchingObj.setCost(giftCosts[ranGenerator
							.nextInt(giftCosts.length)]);
				}

				// showMoney reads catchingObj's experience, so it must run before catchingObj is
				// cleared below. The object then leaves both the target layer and mTargets.
				score += catchingObj.getCost();
				showMoney(catchingObj.getCost());
				scoreLabel.setString(score + "");
				targetLayer.removeChild(catchingObj, true);
				mTargets.remove(catchingObj);
				goldhook.resetPosXY();
				goldhook.setState(HookState.ROTATING);
				catchingObj = null;

			}
		}
	}

	public void initHooks() {
		// The hook starts at half the design width and at GameContext.sceneHeight.
		float x = GameContext.screenWidth / 2;
		float y = GameContext.sceneHeight;
		goldhook = new GoldHook(x, y);
		addChild(goldhook.getSprite());

		// The rope needs the hook's start point, so it is created after the hook. Its width scales
		// from 2 at a 480-wide display, giving 4 at 960.
		createMyRope(2.0f * winSize.width / 480.0f);
	}

	/**
	 * Adds the players
	 * 
	 * @param name
	 * @param avatar
	 */
	public void initPlayers(String name, int avatar) {

		// BoomEffect is created here, so it exists before any explosion branch uses it. The player
		// is centred on the real display width.
		boomEffect = new BoomEffect(this);
		float x = winSize.width / 2;
		float y = scaleY * (GameContext.sceneHeight + 27);
		player = new Player(name, avatar, x, y);

		addChild(player.getSprite());

	}

	public void onItemSelected(Object sender) {

	}

	/**
	 * Only logs; item 1's effect comes from hasSucmanh, set when the layer is built.
	 */
	public void onPauseItemSelected1(Object x) {
		Log.i("onPauseItemSelected1", "aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
	}

	public void onPauseItemSelected2(Object sender) {
		CCMenuItemSprite obj = ((CCMenuItemSprite) sender);

		// A tap while item 3 is held and something is being caught consumes one: the caught
		// object is blown up and the hook sent back at pulling speed.
		if (GameContext.getInstance().getProgress().containsItem(3)) {
			Log.i("itemtouchhhhhhhhhhhhhhhhhhhhhhh", "1111111111111111"
					+ goldhook.getState());

			if (goldhook.getState() == HookState.CATCHING) {

				if (GameContext.getInstance().getProgress().containsItem(3)) {

					ServerConnection.getInstance().useItemOffline(
							GameContext.getInstance().getProgress().getId(),
							3);
					GameContext.getInstance().getProgress().decrementCount(3);
				}
				if (catchingObj != null) {

					boomEffect.startAnimation(catchingObj.getPosition().x,
							catchingObj.getPosition().y);
					SoundEffects.getInstance().stopCrank();
					SoundEffects.getInstance().stopTired();
					SoundEffects.getInstance().playExplode();
					addChild(boomEffect.getSprite());

					// The caught sprite is hidden and dropped from mTargets, so later collision
					// checks skip it.
					catchingObj.setVisible(false);
					mTargets.remove(catchingObj);

					goldhook.setNowSpeed(GoldHook.PULLING_SPEED);
					goldhook.setState(HookState.BACKING);
					catchingObj = null;
					// When the last item 3 is spent, its menu item is removed from the menu and
					// the field cleared.
					if (!GameContext.getInstance().getProgress().containsItem(3)) {
						item3Menu.removeChild(obj, true);
						item3Menu = null;
					}
				}

			}
		}
	}

	public void processActions() {
		// Starts the 0.1 s tick that drives the whole round; count and time advance only while it
		// is scheduled.
		schedule("hookSchedule", 0.1f);
	}

	/**
	 * Target of the CCCallFuncN callbacks in showMoney, which pass the finished sprite as sender.
	 * Non-sprite or null senders are ignored.
	 */
	public void removeSprite(Object sender) {
		if ((sender != null) && (sender instanceof CCSprite)) {
			CCSprite spr = (CCSprite) sender;
			spr.setVisible(false);

			removeChild(spr, false);
		}
	}

	/**
	 * Method to just display a background
	 */
	public void setBackGround(String backgroundImgName) {
		// Art is laid out for 480x320. On displays wider than 480 it is stretched to fill, and the
		// bottom-left anchor makes it cover from the origin.
		CCSprite background = new CCSprite(backgroundImgName + ".png", true);
		if (needScale()) {
			background.setScaleX(winSize.width / 480.0f);
			background.setScaleY(winSize.height / 320.0f);
		}
		background.setAnchorPoint(CGPoint.ccp(0, 0));
		background.setPosition(CGPoint.ccp(0, 0));

		addChild(background);
	}

	/**
	 * @param costToResetEnergy
	 *            the costToResetEnergy to set
	 */
	public void setCostToResetEnergy(int costToResetEnergy) {
		this.costToResetEnergy = costToResetEnergy;
	}

	/**
	 * @param stageid
	 *            the stageid to set
	 */
	public void setStageid(String stageid) {
		this.stageid = stageid;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * With notEnoughMoney, the cost and obtain labels are hidden and Continue opens the shop.
	 * Otherwise Continue saves and asks the server to reset energy, leaving the dialog open. The
	 * cost is appended to the label's existing text, for example "...50gold".
	 */
	public void showDialogEnergy(boolean notEnoughMoney) {

		LayoutInflater factory = LayoutInflater.from(CCDirector.sharedDirector()
				.getActivity());
		final View dialog_content_view = factory.inflate(
				R.layout.mdialog_inform_money, null);
		final TextView lblCost = (TextView) dialog_content_view
				.findViewById(R.id.lblCost);
		TextView lblWinlose = (TextView) dialog_content_view
				.findViewById(R.id.lblWinlose);
		TextView lblBannhanduoc = (TextView) dialog_content_view
				.findViewById(R.id.lblBannhanduoc);
		lblCost.setText(lblCost.getText() + String.valueOf(getCostToResetEnergy())
				+ "gold");

		Button btnExitGame = (Button) dialog_content_view
				.findViewById(R.id.btnExitGame);
		Button btnContinue = (Button) dialog_content_view
				.findViewById(R.id.btnContinue);

		if (notEnoughMoney) {
			lblWinlose.setText(CCDirector.sharedDirector()
					.getActivity().getString(R.string.not_enough_money));

			lblCost.setVisibility(View.GONE);
			lblBannhanduoc.setVisibility(View.GONE);

			btnContinue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().pauseAll();
					Intent i = new Intent(CCDirector.sharedDirector()
							.getActivity(), ShopActivity.class);
					CCDirector.sharedDirector().getActivity()
							.startActivity(i);
					CCDirector.sharedDirector().getActivity().finish();
				}
			});
		} else {
			btnContinue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveResult();
					ServerConnection.getInstance().resetEnergy(
							GameContext.getInstance().getProgress().getId());

				}
			});
		}

		btnExitGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAllActions();
				removeAllChildren(true);
				saveResult();
				btnExitGameClicked();
			}
		});

		endDialog = new Dialog(CCDirector.sharedDirector().getActivity(),
				R.style.Theme_CustomDialog);
		endDialog.setContentView(dialog_content_view);
		endDialog.show();

	}

	public void showMoney(int money) {
		// Popups start 50 design units right of and 20 below the player, and the icon is placed 30
		// further left.
		CGPoint basePoint = CGPoint.make(player.getmPosX() + 50 * scaleX, player.getmPosY() - 20 * scaleY);
		moneyIcon = new CCSprite("header_money_icon.png", true);
		moneyIcon.setPosition(CGPoint.make(basePoint.x - 30 * scaleX, basePoint.y));
		moneyIcon.scale(scaleX, scaleY);
		moneyIcon.setVisible(true);
		addChild(moneyIcon);

		moneyLabel = CCLabel.makeLabel(money + "", "fonts/UVNBanhMi.TTF",
				18 * scaleY);
		moneyLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		moneyLabel.setPosition(basePoint.x, basePoint.y + moneyIcon.getContentSize().getHeight()
				/ 2 * scaleY);
		moneyLabel.setVisible(true);

		// show exp
		CCLabel expLabel = CCLabel.makeLabel("+"
				+ catchingObj.getExperience() + "ex", "fonts/UVNBanhMi.TTF",
				18 * scaleY);
		expLabel.setColor(ccColor3B.ccc3(255, 255, 255));
		expLabel.setPosition(CGPoint.make(player.getmPosX() + 50 * scaleX, player.getmPosY()
				- 30 * scaleY));
		expLabel.setVisible(true);
		addChild(moneyLabel, 1);
		addChild(expLabel, 2);

		// Each popup rises 30 px over 0.5 s, fades for 0.5 s, then is hidden and removed by
		// removeSprite. The fields are overwritten on each call.
		performAnimationWithSprite(moneyIcon, moneyIcon.getPosition(),
				CGPoint.make(moneyIcon.getPosition().x, moneyIcon.getPosition().y + 30),
				0.5f, true, 0.5f,
				CCCallFuncN.action(this, "removeSprite"));
		performAnimationWithSprite(moneyLabel, moneyLabel.getPosition(),
				CGPoint.make(moneyLabel.getPosition().x, moneyLabel.getPosition().y + 30),
				0.5f, true, 0.5f,
				CCCallFuncN.action(this, "removeSprite"));

		// expLabel
		performAnimationWithSprite(expLabel, expLabel.getPosition(),
				CGPoint.make(expLabel.getPosition().x, expLabel.getPosition().y + 30),
				0.5f, true, 0.5f,
				CCCallFuncN.action(this, "removeSprite"));

	}
}
