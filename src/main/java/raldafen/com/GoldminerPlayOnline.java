/*
 * Runs one online two-player match on a cocos2d GL surface and keeps it in step with a remote
 * opponent through a server connection. onCreate builds a TwoPlayerLayer from the "json" intent
 * extra, runs it as the director's scene and tells the server the game is initialised. Server
 * messages then arrive through handleIntent, which dispatches on their "operation" field to start,
 * feed, end or rebuild the layer. In the other direction, the layer reports local moves through
 * the GameEventListener methods, which play sounds and forward each move with the player, master,
 * slave and room ids from GameContext. The battleStarted and inputLocked flags are shared by all
 * of these paths and decide how the back key, sounds and remote moves are handled.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.listener.GameEventListener;
import raldafen.com.game.GameSprite;
import raldafen.com.game.TwoPlayerLayer;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.ToastHelper;

/**
 * The layer is constructed with this activity, so the listener callbacks below are how local play
 * reaches the server.
 */
public class GoldminerPlayOnline extends BaseActivity implements GameEventListener {		
	protected CCGLSurfaceView surfaceView;
	protected TwoPlayerLayer gameLayer;
	
	/**
	 * Set true only by a "battleStarted" message and false again by "battleEnd" or
	 * "battleEndReward"; it decides whether Back asks for confirmation and whether pause and
	 * resume touch the sounds.
	 */
	protected boolean battleStarted = false;
	/**
	 * Starts true and is cleared only after a layer has been built and initialised, so remote
	 * catch, pull and pull-done messages are dropped while there is no usable layer.
	 */
	protected boolean inputLocked = true; //chi dc click khi cho phep
	
	// Dialogs
	Dialog endGameDialog;
	
	// Possible random values of a gift bag
	public int[] itemCosts = new int[] {75,100, 125, 150, 200, 225, 250,0,0,50};
	
	private boolean isActive = true;
	
	/**
	 * handleIntent ignores any intent whose action differs from this string, so the two must stay
	 * identical.
	 */
	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.GoldminerPlayOnline";
	}
	
	@Override
	protected void onCreate (Bundle savedInstance) {
		super.onCreate(savedInstance);		
		// Android requires window features to be requested before the content view is set, so this
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);


		//Avoid going to sleep
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		surfaceView = new CCGLSurfaceView(this);
		setContentView(surfaceView);		
		
		// The director has to be attached to the surface before any scene is run on it.
		CCDirector.sharedDirector().attachInView(surfaceView);
		CCDirector.sharedDirector().setDisplayFPS(false);
		// 1.0f/60 gives a frame interval of about 0.0167 seconds, i.e. 60 frames per second.
		CCDirector.sharedDirector().setAnimationInterval(1.0f/60);
		
		Intent intent = getIntent();		
		if (intent != null) {
			String savedData = intent.getStringExtra("json");			
			
			try {
				CCScene scene = CCScene.node();
				gameLayer = new TwoPlayerLayer(GoldminerPlayOnline.this);
				
				JSONObject json = new JSONObject(savedData);					
				gameLayer.init(json);
				
				scene.addChild(gameLayer);
				// runWithScene is for the first scene only; the rematch branch in handleIntent
				// uses replaceScene because a scene is already running by then.
				CCDirector.sharedDirector().runWithScene(scene);
				
				// Reached only when init succeeded; a JSONException leaves inputLocked true and
				// remote moves blocked.
				inputLocked = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Bao server biet la da init game
			ServerConnection sc = ServerConnection.getInstance();
			// This call sits outside the try, so the server is told the game is initialised
			// whether or not the layer was built.
			sc.initGame(GameContext.getInstance().getProgress().getId(), GameContext.session.getMasterId(), 
					GameContext.session.getSlaveId(), GameContext.session.getRoomId());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Xoa game layer
		if (gameLayer != null) {
			// Children are removed with cleanup first, then the layer is detached from its scene,
			// before the reference is dropped.
			gameLayer.removeAllChildren(true);
			gameLayer.removeFromParentAndCleanup(true);
			
			CCScene scene = CCScene.node();
			scene.removeAllChildren(true);
			
			gameLayer = null;
		}
		
		// Dung tat ca cac am thanh trong game
		SoundEffects.getInstance().stopCrank();
		SoundEffects.getInstance().stopTired();
		SoundEffects.getInstance().stopNight();
		
		// The director is ended after the layer teardown and the sound stops, and the superclass
		// call comes last.
		CCDirector.sharedDirector().end();
		super.onDestroy();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * Back button pressed
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Neu ma trong khi choi con thi:
			// Thong bao xem co muon ket thuc man choi ko
			if (battleStarted) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("");
				builder.setMessage(getString(R.string.confirm_exit_game));
				// "Yes" is wired to the negative button and "No" to the positive one, so the exit
				// listener sits on the negative slot.
				builder.setNegativeButton(R.string.yes, new GoldminerOnlineExitConfirmListener(this));				
				builder.setPositiveButton(R.string.no, new GoldminerOnlineDismissListener(this));
				
				builder.create().show();
			} else {
				// Thoat game
				dismissEndGameDialog();
				
				// With no battle running, Back leaves at once: the server is told the player
				// exits, the battle room is opened and this activity finishes.
				ServerConnection server = ServerConnection.getInstance();
				server.exitBattle(GameContext.getInstance().getProgress().getId(), 
						GameContext.session.getMasterId(), GameContext.session.getSlaveId(), 
						GameContext.session.getRoomId());
						
				Intent intent = new Intent(GoldminerPlayOnline.this.getApplicationContext(), BattleActivity.class);				
				startActivity(intent);
				finish();
			}
			
			// Returning true consumes Back in both branches, so the default handling does not also
			// close the activity.
			return true;
		} else {			
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	@Override
	protected void onPause() {
		isActive = false;
		
		// Rendering is paused on every pause, but the looping sounds are stopped only while a
		// battle runs.
		CCDirector.sharedDirector().pause();
		
		// Tat hoac stop cac am thanh
		if (battleStarted) {
			SoundEffects.getInstance().stopCrank();
			SoundEffects.getInstance().stopTired();
			SoundEffects.getInstance().stopNight();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CCDirector.sharedDirector().resume();

		// Phat lai am thanh backgournd neu game dang choi
		if (battleStarted) {
			// Only the night sound is restarted; the crank and tired sounds stopped in onPause
			// start again only when play triggers them.
			SoundEffects.getInstance().playNight();
		}
	}
	
	/**
	 * On start
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Kiem tra xem con ket noi hay ko
		ServerConnection sc = ServerConnection.getInstance();
		if (sc.isDisconnected()) {
			showConnectionClosedDialog();
			return;
		}
	}
	
	/**
	 * On stop
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Process the intents	 
	 * @param intent	 
	 */
	@Override
	public final void handleIntent(Intent intent) {
		if (!intent.getAction().equals("raldafen.com.GoldminerPlayOnline")) {
			return;
		}
		
		// Every server message carries its JSON payload in this extra, and its "operation" field
		// selects the branch below.
		String dataString = intent.getStringExtra("EXTENDED_STATUS_LOG");
		try {
			JSONObject json = new JSONObject(dataString);
			String action = json.getString("operation");
			
			if (action.equals("battleStarted")) {					
				// A repeated start message is ignored so the game is not started twice and the
				// night sound is not played again.
				if (battleStarted) {
					return;
				}
				
				battleStarted = true;
				
				if(gameLayer!=null)
				{
					gameLayer.startGame();
				}
				SoundEffects.getInstance().playNight();				
			} else if (action.equals("catchItem")) {					
				int itemId = json.getInt("itemid");
				
				// Remote moves reach the layer only while input is unlocked, which also covers the
				// window in which a rematch layer is being rebuilt.
				if (!inputLocked) {
					gameLayer.remoteCatchItem(itemId);
				}
			} else if (action.equals("pullHook")) {					
				int frameId = json.getInt("frameindex");								
				
				if (!inputLocked) {
					gameLayer.remotePullHook(frameId);
				}
				
			} else if (action.equals("pullItemDone")) {	
				int itemId = json.getInt("itemid");
				int cost = json.getInt("cost");
				
				if (!inputLocked) {
					gameLayer.remotePullItemDone(itemId, cost);
				}
				
			} else if (action.equals("battleEnd")) {	
				// Play stops and the layer ends here; rewards arrive in a separate
				// "battleEndReward" message.
				SoundEffects.getInstance().pauseAll();
				battleStarted = false;
				gameLayer.endGame();
				String userid = GameContext.getInstance().getProgress().getId();
				// Only the client whose progress id is the session's master id sends the battle
				// score.
				if (userid.equals(GameContext.session.getMasterId())) {
					// header hien dang dung
					ServerConnection sc = ServerConnection.getInstance();
					sc.sendBattleScore();
				}
				
			} else if (action.equals("battleEndReward")) {	
				SoundEffects.getInstance().pauseAll();
				SoundEffects.getInstance().stopCrank();
				SoundEffects.getInstance().stopTired();
				
				battleStarted = false;
				
				// Xoa bo cac doi tuong tren man hinh				
				gameLayer.endGame();
				
				// Cap nhat thong tin lai cho user				
				String winnerId = json.getString("userid");									
				int cashReward = json.getInt("money");
				int scoreReward = json.getInt("ex");
				
				// Rewards are added to the stored totals, e.g. money 500 with "money" 150 becomes
				// 650; experience is updated the same way from "ex".
				int cash = GameContext.getInstance().getProgress().getMoney();
				cash += cashReward;
				GameContext.getInstance().getProgress().setMoney(cash);
				
				int totalScore = GameContext.getInstance().getProgress().getExperience();
				totalScore += scoreReward;
				GameContext.getInstance().getProgress().setExperience(totalScore);
				
				// Both scores are cleared so a continued battle starts from zero.
				GameContext.session.resetMyScore();
				GameContext.session.resetRemoteScore();
				
				// Hien thong bao cho user
				dismissEndGameDialog();		
				
				// Only the presence of the "draw" key matters; its value is never read.
				if (json.has("draw")) {
					// Hoa nhau
					SoundEffects.getInstance().playGameOver();
					
					Runnable act = new GoldminerOnlineDrawRunnable(GoldminerPlayOnline.this,
																	cashReward, scoreReward);
					// The result dialog is built through the director's activity on the UI thread
					// rather than directly in this handler.
					CCDirector.sharedDirector().getActivity().runOnUiThread(act);	
				} else {					
					String userId = json.getString("win");
					
					// The result counts as a win when the message's "win" field equals its own
					// "userid" field; the local player's id is not consulted in this comparison.
					if (userId.equals(winnerId)) {
						SoundEffects.getInstance().playWinGame();
						Runnable act = new GoldminerOnlineWinRunnable(GoldminerPlayOnline.this,
																	   cashReward, scoreReward);
						CCDirector.sharedDirector().getActivity().runOnUiThread(act);						
					} else {
						SoundEffects.getInstance().playGameOver();
						Runnable act = new GoldminerOnlineLoseRunnable(GoldminerPlayOnline.this,
																	   cashReward, scoreReward);
						CCDirector.sharedDirector().getActivity().runOnUiThread(act);						
					}
				}
				
			} else if (action.equals("stoleItem")) {					
				SoundEffects.getInstance().playLaugh();
				int itemId = json.getInt("itemid");
				gameLayer.remoteStoleItem(itemId);
				
			} else if (action.equals("userUsedItem")) {													
				int itemId = json.getInt("itemid");
				
				// Item id 3 plays the explosion sound here and in onUseItem.
				if (itemId == 3) {
					SoundEffects.getInstance().playExplode();
				}
				
				gameLayer.remoteUsedItem(itemId);
				
			} else if (action.equals("requestContinueBattle")) {
				
				// Cau tra loi
				if (json.has("success") && !json.getBoolean("success")) {
					// That bai, doi thu da thoat
					ToastHelper.getInstance().showToast(GoldminerPlayOnline.this,
														5000L, getString(R.string.opponent_exited));
					
				}
			} else if (action.equals("initBattleContinueRequest")) {
				// init bat dau lan dau choi cuoc moi
				
				// Dismiss dialog
				dismissEndGameDialog();
				
				// Xoa doi tuong cu
				if (gameLayer != null) {
					gameLayer.removeAllChildren(true);
					gameLayer.removeFromParentAndCleanup(true);
					
					CCScene scene = CCScene.node();
					scene.removeAllChildren(true);
					
					gameLayer = null;
				}
				
				// Khoi tao lai cac thong tin
				inputLocked = true;
				gameLayer = new TwoPlayerLayer(GoldminerPlayOnline.this);
				gameLayer.init(json);
				
				CCScene scene = CCScene.node();
				scene.addChild(gameLayer);
				// replaceScene swaps out the running scene; battleStarted stays false until the
				// server sends "battleStarted" again.
				CCDirector.sharedDirector().replaceScene(scene);
				
				inputLocked = false;
				
				// Bao server biet la da init game
				ServerConnection sc = ServerConnection.getInstance();
				// As in onCreate, the server is told this client has initialised the new round.
				sc.initGame(GameContext.getInstance().getProgress().getId(), GameContext.session.getMasterId(), 
						GameContext.session.getSlaveId(), GameContext.session.getRoomId());
				
			} else if (action.equals("invisibleItem")) {					
				int itemId = json.getInt("itemid");						
				gameLayer.remoteInvisibleItem(itemId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			hideProgressDialog();
		}
	}
	
	/**
	 * Cancels the dialog and clears the field, so repeated calls are harmless no-ops.
	 */
	final void dismissEndGameDialog() {			
		if (endGameDialog != null) {
			endGameDialog.cancel();
			endGameDialog = null;
		}
	}
	
	// Thoat khi dang choi: bao server roi cho ket qua
	void quitRunningBattle() {
		// The progress dialog stays up until the next message handled by handleIntent hides it in
		// its finally block.
		showProgressDialog();
		
		ServerConnection sc = ServerConnection.getInstance();
		sc.exitBattle(GameContext.getInstance().getProgress().getId(), 
				GameContext.session.getMasterId(), GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId());
	}
	
	// Hien dialog ket qua tran dau
	void showEndGameDialog(boolean win, boolean draw, int money, int exp) {
		// Avatars 1 to 6 map to their own drawables; any other value, e.g. 0 or 7, falls back to
		// avatar1.
		int avatar = GameContext.getInstance().getProgress().getAvatar();
		
		View view = LayoutInflater.from(this).inflate(R.layout.mdialog_end_game, null);
		TextView resultLabel = (TextView) view.findViewById(R.id.lblWinlose);
		TextView rewardLabel = (TextView) view.findViewById(R.id.lblBannhanduoc);
		TextView moneyLabel = (TextView) view.findViewById(R.id.lblMoney);
		TextView expLabel = (TextView) view.findViewById(R.id.lblExp);
		ImageView avatarImage = (ImageView) view.findViewById(R.id.imgAvatar);
		Button exitButton = (Button) view.findViewById(R.id.btnExitGame);
		Button continueButton = (Button) view.findViewById(R.id.btnContinue);
		
		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath, rewardLabel, moneyLabel, expLabel);
		FontManager.getInstance().applyToTextViews(FontManager.banhMiFontPath, resultLabel);
		
		int avatarResource;
		switch (avatar) {
			case 1:
				avatarResource = R.drawable.avatar1;
				break;
			case 2:
				avatarResource = R.drawable.avatar2;
				break;
			case 3:
				avatarResource = R.drawable.avatar3;
				break;
			case 4:
				avatarResource = R.drawable.avatar4;
				break;
			case 5:
				avatarResource = R.drawable.avatar5;
				break;
			case 6:
				avatarResource = R.drawable.avatar6;
				break;
			default:
				avatarResource = R.drawable.avatar1;
				break;
		}
		
		// Draw is checked first, so it wins even when win is also true; only a win prefixes "+ ",
		// e.g. money 150 shows "+ 150$" for a win and "150$" otherwise.
		if (draw) {
			resultLabel.setText(getString(R.string.youdraw));
			moneyLabel.setText(money + "$");
		} else if (win) {
			resultLabel.setText(getString(R.string.youwin));
			moneyLabel.setText("+ " + money + "$");
		} else {
			resultLabel.setText(getString(R.string.youlose));
			moneyLabel.setText(money + "$");
		}
		
		avatarImage.setImageResource(avatarResource);
		expLabel.setText("+ " + exp + " exp");
		
		continueButton.setOnClickListener(new GoldminerOnlineClickListener(this));
		exitButton.setOnClickListener(new GoldminerOnlineExitClickListener(this));
		
		// The dialog is kept in endGameDialog so that dismissEndGameDialog can close it later.
		endGameDialog = new Dialog(this, R.style.Theme_CustomDialog);
		endGameDialog.setContentView(view);
		endGameDialog.show();
	}
	
	// Ask the opponent for a rematch
	void continueBattle() {
		// The opponent's answer comes back as a "requestContinueBattle" failure or an
		// "initBattleContinueRequest" that rebuilds the layer.
		showProgressDialog();
		ServerConnection.getInstance().requestContinueBattle(GameContext.getInstance().getProgress().getId(),
				GameContext.session.getMasterId(), GameContext.session.getSlaveId(), GameContext.session.getRoomId());
	}
	
	// Thoat ve phong cho
	void exitToBattleRoom() {
		// Does the same as the Back key outside a battle: close the result dialog, tell the
		// server, then return to the battle room.
		dismissEndGameDialog();
		
		ServerConnection server = ServerConnection.getInstance();
		server.exitBattle(GameContext.getInstance().getProgress().getId(), 
				GameContext.session.getMasterId(), GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId());
		
		startActivity(new Intent(this, BattleActivity.class));
		finish();
	}
	
	@Override
	public final void onHookMissed() {
		SoundEffects.getInstance().playCrank();
	}
	
	@Override
	public final void onPullHook(int level) {
		// The rope sound plays locally before the level is sent, so the opponent sees the pull
		// too.
		SoundEffects.getInstance().playRope();
		
		ServerConnection sc = ServerConnection.getInstance();
		
		String userId = GameContext.getInstance().getProgress().getId();
		sc.pullHook(userId, GameContext.session.getMasterId(), 
				GameContext.session.getSlaveId(), GameContext.session.getRoomId(), level);
	}
	
	@Override
	public final void onPullItemDone(GameSprite sprite) {
		SoundEffects.getInstance().stopCrank();
		SoundEffects.getInstance().stopTired();
		
		//tinh cost
		int cost = sprite.getCost();
		// A sprite named "goiqua" gets a random cost from itemCosts: nextInt(10) picks index 0 to
		// 9, e.g. 4 gives 200 and plays the crystal sound, while 7 or 8 give 0 and play nothing.
		if (sprite.getName().equals("goiqua")) {			
			Random rand = new Random();				
			int randomNum = rand.nextInt(10);			
			cost = itemCosts[randomNum];
			// The drawn cost is written back to the sprite so the local sprite and the value sent
			// to the server agree.
			sprite.setCost(cost);
			
			if( cost>0)
				SoundEffects.getInstance().playCrystal();
		}
		else if(cost>600)
			SoundEffects.getInstance().playCrystal();
		
		ServerConnection sc = ServerConnection.getInstance();		
		String userId = GameContext.getInstance().getProgress().getId();
		// The sprite's tag is sent as the item id, together with the cost computed above.
		sc.pullItemDone(userId, GameContext.session.getMasterId(), 
				GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId(), sprite.getTag(), cost);
	}
	
	@Override
	public final void onHookReturned() {
		SoundEffects.getInstance().stopCrank();
	}
	
	@Override
	public final void onCatchItem(int itemId) {
		SoundEffects.getInstance().playCrank();
		
		ServerConnection sc = ServerConnection.getInstance();
		String userId = GameContext.getInstance().getProgress().getId();
		sc.catchItem(userId, GameContext.session.getMasterId(), 
				GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId(), itemId);
	}
	
	@Override
	public final void onStealItem(int itemId) {
		SoundEffects.getInstance().playLaugh();
		
		// Giam so luong skill di
		GameContext.getInstance().getProgress().decrementCount(2);
		
		ServerConnection sc = ServerConnection.getInstance();
		String userId = GameContext.getInstance().getProgress().getId();
		sc.stealItem(userId, GameContext.session.getMasterId(), 
				GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId(), itemId);
	}
	
	@Override
	public final void onUseItem(int itemId) {
		// Item id 3 plays the explosion sound locally, matching the remote "userUsedItem" branch.
		if (itemId == 3) {
			SoundEffects.getInstance().playExplode();
		}
		
		GameContext.getInstance().getProgress().decrementCount(itemId);
		
		ServerConnection sc = ServerConnection.getInstance();
		String userId = GameContext.getInstance().getProgress().getId();
		sc.useItem(userId, GameContext.session.getMasterId(), 
				GameContext.session.getSlaveId(), 
				GameContext.session.getRoomId(), itemId);
	}
}
