/*
 * Runs the event mode of the game on a cocos2d GL surface. On the first start it requests the
 * event map for the player's progress id. handleIntent turns the reply into a PlayEventLayer scene
 * and tears down any earlier layer first. Energy replies resume the layer or show a dialog, and
 * achievement replies switch the layer's achievement image on or off. When a game ends, the score
 * is sent as event points and the result handling is posted to the UI thread, with one tracked
 * dialog cancelled before each new one is shown.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.listener.ViewListener;
import raldafen.com.game.PlayEventLayer;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;

public class GoldminerEventActivity extends BaseActivity implements
		ViewListener {

	/**
	 * GL view created in onCreate and attached to the shared director, which renders the event
	 * scenes.
	 */
	protected CCGLSurfaceView glSurfaceView;

	/**
	 * The single tracked dialog; dismissDialog cancels it and sets it back to null.
	 */
	protected Dialog dialog = null;
	/**
	 * Set to this activity in onCreate and used as the owner of the result and energy dialogs.
	 */
	protected Context context = null;
	/**
	 * Set on each event map reply and cleared in onGameEnded, so after a game ends, pause and
	 * resume leave the sound loops alone.
	 */
	protected boolean gameStarted = false;
	/**
	 * True on the first start after creation; onPause clears it and the next onStart restores it.
	 */
	private boolean resumeOnStart = true;

	/**
	 * Builds the pause dialog from the activity the shared director is attached to, rather than
	 * from this, with reload, exit and play buttons each bound to a listener that receives this
	 * activity.
	 */
	public final void showPauseDialog() {
		dismissDialog();
		LayoutInflater li = LayoutInflater.from(CCDirector.sharedDirector()
				.getActivity());

		View vDialog = li.inflate(R.layout.mdialog_pause_game, null);

		TextView title = (TextView) vDialog.findViewById(R.id.textview1);
		Button btnexit = (Button) vDialog.findViewById(R.id.btnExitGame);
		Button btnplay = (Button) vDialog.findViewById(R.id.btnplay);
		Button btnreload = (Button) vDialog.findViewById(R.id.btn_reload);

		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath,
				title);
		btnreload.setOnClickListener(new GoldminerEventResumeClickListener(this));
		btnexit.setOnClickListener(new GoldminerEventMainClickListener(this));
		btnplay.setOnClickListener(new GoldminerEventClickListener(this));

		dialog = new Dialog(CCDirector.sharedDirector().getActivity(),
				R.style.Theme_CustomDialog);
		dialog.setContentView(vDialog);
		dialog.show();
	}

	/**
	 * Current event layer; replaced on each map reply and torn down in onDestroy.
	 */
	protected PlayEventLayer eventLayer;

	/**
	 * Every ended event game plays the win sound with no target check. It reports the score to the
	 * server as event points and posts the result handling with the exp.
	 */
	@Override
	public final void onGameEnded(int exp, int score) {
		SoundEffects.getInstance().playWinGame();
		gameStarted = false;
		ServerConnection.getInstance().updateEventPoint(score);
		this.runOnUiThread(new GoldminerEventEndRunnable(this, exp));
	}

	// Shows the result dialog once an event game has ended.
	void showEndEventDialog(int exp) {
		dismissDialog();
		LayoutInflater li = LayoutInflater.from(this);

		View vDialog = li.inflate(R.layout.mdialog_end_game, null);
		TextView title = (TextView) vDialog.findViewById(R.id.lblWinlose);
		TextView bananaget = (TextView) vDialog
				.findViewById(R.id.lblBannhanduoc);
		TextView moneynumber = (TextView) vDialog.findViewById(R.id.lblMoney);
		TextView expnumber = (TextView) vDialog.findViewById(R.id.lblExp);
		ImageView image = (ImageView) vDialog.findViewById(R.id.imgAvatar);
		Button btnexit = (Button) vDialog.findViewById(R.id.btnExitGame);
		Button btncontinue = (Button) vDialog.findViewById(R.id.btnContinue);

		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath,
				bananaget, moneynumber, expnumber);
		FontManager.getInstance().applyToTextViews(FontManager.banhMiFontPath,
				title);

		bananaget.setText(this.getString(R.string.end_off_yougot));
		title.setText(this.getString(R.string.end_off_playevent));
		// Only exp is shown, for example "+ 120 exp", and the lblExp line is hidden.
		moneynumber.setText("+ " + exp + " exp");
		expnumber.setVisibility(View.GONE);
		image.setImageResource(GameContext.getInstance().getAvatarResId(GameContext
				.getInstance().getProgress().getAvatar()));

		// Continue goes to the load listener and exit to the main listener.
		btncontinue
				.setOnClickListener(new GoldminerEventLoadClickListener(this));
		btnexit.setOnClickListener(new GoldminerEventMainClickListener(this));

		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setContentView(vDialog);
		dialog.show();
	}

	/**
	 * Reports ACTION as the receiver action, the same string that handleIntent checks.
	 */
	@Override
	protected final String getReceiverActions() {
		return ACTION;
	}

	/**
	 * Intent action this activity answers to.
	 */
	static final String ACTION = "raldafen.com.GoldminerEventActivity";

	/**
	 * Parses the reply JSON from the EXTENDED_STATUS_LOG extra and branches on its operation
	 * field, after closing any open dialog.
	 */
	@Override
	public final void handleIntent(Intent intent) {

		if (intent.getAction().equals(ACTION)) {
			dismissDialog();
			String data = intent
					.getStringExtra("EXTENDED_STATUS_LOG");
			try {
				JSONObject obj = new JSONObject(data);
				String op = obj.getString("operation");

				if (op.equals("getEventMap")) {
					// The old layer is removed with cleanup before the new one is made, so only
					// one event layer exists at a time.
					gameStarted = true;
					if (eventLayer != null) {
						eventLayer.removeAllChildren(true);
						eventLayer.removeFromParentAndCleanup(true);
						eventLayer = null;
					}
					eventLayer = new PlayEventLayer(this);
					eventLayer.init(obj);
					CCScene s = CCScene.node();

					s.addChild(eventLayer);
					// A later map reply replaces the running scene.
					if (CCDirector.sharedDirector().getRunningScene() == null)
						CCDirector.sharedDirector().runWithScene(s);
					else
						CCDirector.sharedDirector().replaceScene(s);
					// Play starts only after the scene is running or has replaced the previous
					// one.
					eventLayer.startGame();
				}

				else if (op.equals("resetEnergy")) {
					// A failed reset shows the not-enough-money dialog with the money and exp
					// lines hidden; continue goes to the reset-energy listener and exit to the
					// main listener.
					boolean success = obj.getBoolean("success");
					if (!success) {
						dismissDialog();
						LayoutInflater li = LayoutInflater.from(this);

						View vDialog = li.inflate(R.layout.mdialog_end_game,
								null);
						TextView title = (TextView) vDialog
								.findViewById(R.id.lblWinlose);
						TextView bananaget = (TextView) vDialog
								.findViewById(R.id.lblBannhanduoc);
						TextView moneynumber = (TextView) vDialog
								.findViewById(R.id.lblMoney);
						TextView expnumber = (TextView) vDialog
								.findViewById(R.id.lblExp);
						ImageView image = (ImageView) vDialog
								.findViewById(R.id.imgAvatar);
						Button btnexit = (Button) vDialog
								.findViewById(R.id.btnExitGame);
						Button btncontinue = (Button) vDialog
								.findViewById(R.id.btnContinue);

						FontManager.getInstance().applyToTextViews(
								FontManager.azukiFontPath, bananaget,
								moneynumber, expnumber);
						FontManager.getInstance().applyToTextViews(
								FontManager.banhMiFontPath, title);

						title.setText(this
								.getString(R.string.not_enough_money));
						bananaget.setText(this
								.getString(R.string.recharge_question));
						moneynumber.setVisibility(View.GONE);
						expnumber.setVisibility(View.GONE);
						image.setImageResource(GameContext.getInstance().getAvatarResId(GameContext
								.getInstance().getProgress().getAvatar()));

						btncontinue
								.setOnClickListener(new GoldminerEventResetEnergyClickListener(this));
						btnexit.setOnClickListener(new GoldminerEventMainClickListener(this));

						dialog = new Dialog(context, R.style.Theme_CustomDialog);
						dialog.setContentView(vDialog);
						dialog.show();

					} else {
						// A successful reset refills energy locally to the maximum and resumes the
						// layer.
						GameContext
								.getInstance()
								.getProgress()
								.setEnergy(GameContext.getInstance().getProgress()
										.getMaxEnergy());
						dismissDialog();
						eventLayer.resumeGame();
					}
				} else if (op.equals("updateEnergyAndEx")) {
					// The cost is read from the reply but shown only when the update failed.
					int money = obj.getInt("money");
					boolean success = obj.getBoolean("success");
					if (!success) {
						// not enough
						if (eventLayer != null) {
							// The layer is paused before the recovery dialog appears, so play
							// stops behind it.
							eventLayer.pauseGame();
						}
						dismissDialog();
						LayoutInflater li = LayoutInflater.from(this);

						View vDialog = li.inflate(R.layout.mdialog_end_game,
								null);
						TextView title = (TextView) vDialog
								.findViewById(R.id.lblWinlose);
						TextView bananaget = (TextView) vDialog
								.findViewById(R.id.lblBannhanduoc);
						TextView moneynumber = (TextView) vDialog
								.findViewById(R.id.lblMoney);
						TextView expnumber = (TextView) vDialog
								.findViewById(R.id.lblExp);
						ImageView image = (ImageView) vDialog
								.findViewById(R.id.imgAvatar);
						Button btnexit = (Button) vDialog
								.findViewById(R.id.btnExitGame);
						Button btncontinue = (Button) vDialog
								.findViewById(R.id.btnContinue);

						FontManager.getInstance().applyToTextViews(
								FontManager.azukiFontPath, bananaget,
								moneynumber, expnumber);
						FontManager.getInstance().applyToTextViews(
								FontManager.banhMiFontPath, title);

						title.setText(this
								.getString(R.string.not_enough_energy));
						bananaget.setText(this
								.getString(R.string.doyourecovery));
						// Shows the cost text followed by the amount, for example a reply money of
						// 50 gives "<cost> 50 gold".
						moneynumber.setText(this.getString(R.string.cost) + " "
								+ money + " gold");
						image.setImageResource(GameContext.getInstance().getAvatarResId(GameContext
								.getInstance().getProgress().getAvatar()));

						btncontinue
								.setOnClickListener(new GoldminerEventResetEnergyClickListener(this));
						btnexit.setOnClickListener(new GoldminerEventMainClickListener(this));

						dialog = new Dialog(context, R.style.Theme_CustomDialog);
						dialog.setContentView(vDialog);
						dialog.show();
					}
				} else if (op.equals("requestArchiment")) {
					// A non-empty image name turns the achievement on with that image, and an
					// empty one turns it off and clears the image.
					String image = obj.getString("image");
					if (!image.equals("")) {
						eventLayer.setGotArchement(true);
						eventLayer.setArchimentImage(image);
					} else {
						eventLayer.setGotArchement(false);
						eventLayer.setArchimentImage("");
					}

				}

			} catch (JSONException e) {
				// JSON errors are logged, and the finally block hides the progress dialog opened
				// in onStart either way.
				e.printStackTrace();
			} finally {
				hideProgressDialog();
			}
		}
	}

	/**
	 * Cancels and forgets the tracked dialog; when no dialog is tracked, the call does nothing.
	 */
	public final void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Posts the pause handling to the UI thread through a runnable.
	 */
	@Override
	public final void onPauseRequested() {
		this.runOnUiThread(new GoldminerEventPauseRunnable(this));
	}

	/**
	 * Asks before leaving; "yes" is on the negative button and "no" on the positive one.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(this.getString(R.string.doyouwantexit));
		builder.setNegativeButton(R.string.yes, new GoldminerEventExitListener(this));
		builder.setPositiveButton(R.string.no, new GoldminerEventDismissListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Window features must be requested before setContentView, so the title and flags are set
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		glSurfaceView = new CCGLSurfaceView(this);

		setContentView(glSurfaceView);

		// The director renders into the GL view from here; the first scene runs only once the
		// event map arrives.
		CCDirector.sharedDirector().attachInView(glSurfaceView);
		CCDirector.sharedDirector().setDisplayFPS(false);
		CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);

	}

	@Override
	protected void onDestroy() {
		// Removes the event layer and its children with cleanup, then ends the director before the
		// base class is destroyed.
		if (eventLayer != null) {
			eventLayer.removeAllChildren(true);
			eventLayer.removeFromParentAndCleanup(true);
			eventLayer = null;
		}
		CCDirector.sharedDirector().end();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Log.i("event", "Pause");
		// Clearing the flag makes the next onStart only re-arm it, so the event map is not fetched
		// again after a pause.
		resumeOnStart = false;
		CCDirector.sharedDirector().pause();
		// The loops are stopped only while a game is running, which gameStarted tracks.
		if (gameStarted) {
			SoundEffects.getInstance().stopCrank();
			SoundEffects.getInstance().stopTired();
			SoundEffects.getInstance().stopNight();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("event", "onResume");
		// Resumes the director paused in onPause, and restarts the night loop only while a game is
		// running.
		CCDirector.sharedDirector().resume();
		if (gameStarted) {
			SoundEffects.getInstance().playNight();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("event", "onStart");
		// True on the first start after creation; the event map is requested by the progress id,
		// with no mission check.
		if (resumeOnStart) {
			// The progress dialog shown here is closed in the finally block of handleIntent when
			// the map reply arrives.
			if (!ServerConnection.getInstance().isDisconnected()) {
				showProgressDialog();
				ServerConnection.getInstance().requestEventMap(
						GameContext.getInstance().getProgress().getId());
			} else
				showConnectionClosedDialog();
		} else
			resumeOnStart = true;

	}

	@Override
	protected void onStop() {
		// Only logs the stop and defers to the base class.
		Log.i("event", "OnStop");
		super.onStop();
	}

}
