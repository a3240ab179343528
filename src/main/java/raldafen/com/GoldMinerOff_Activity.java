/*
 * Runs one mission of the game on a cocos2d GL surface and drives it from server replies. On the
 * first start it asks the server for the selected mission's stage items. The reply comes back as
 * an intent to handleIntent, which builds a PlayMissionLayer scene from it; later energy replies
 * either resume that layer or show a dialog. When the layer reports the end of a game through
 * onGameEnded, progress flags are saved and the result handling is posted to the UI thread. Only
 * one dialog is tracked at a time, and each method that shows a dialog cancels the previous one
 * first.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import org.json.JSONObject;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.listener.ViewListener;
import raldafen.com.game.PlayMissionLayer;
import raldafen.com.model.Account;
import raldafen.com.model.Mission;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.util.UserPrefs;

public class GoldMinerOff_Activity extends BaseActivity implements ViewListener {

	/**
	 * GL view that cocos2d draws into; created in onCreate and attached to the shared director,
	 * which renders every scene this activity runs.
	 */
	protected CCGLSurfaceView glSurfaceView;
	/**
	 * The one dialog this activity tracks; dismissDialog cancels it and resets it to null before
	 * the next dialog takes its place.
	 */
	Dialog dialog = null;
	/**
	 * Set to this activity in onCreate and used as the owner of the end-of-game and energy
	 * dialogs.
	 */
	Context context = null;
	/**
	 * Shows the in-game pause dialog with reload, exit and play buttons, each bound to its own
	 * listener that receives this activity.
	 */
	public final void showPauseDialog() {
		// Cancels whatever dialog is open so the pause dialog does not stack on top of it.
		dismissDialog();
		LayoutInflater li = LayoutInflater.from(this);
		View vDialog = li.inflate(R.layout.mdialog_pause_game, null);

		TextView title = (TextView) vDialog.findViewById(R.id.textview1);
		Button btnexit = (Button) vDialog.findViewById(R.id.btnExitGame);
		Button btnplay = (Button) vDialog.findViewById(R.id.btnplay);
		Button btnreload = (Button) vDialog.findViewById(R.id.btn_reload);

		FontManager.getInstance().applyToTextViews(FontManager.azukiFontPath,
				title);
		btnreload.setOnClickListener(new GoldMinerOffClickListener(this));
		btnexit.setOnClickListener(new GoldMinerOffMainClickListener(this));
		btnplay.setOnClickListener(new GoldMinerOffResumeClickListener(this));

		// Kept in the field so dismissDialog can close it later.
		dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(vDialog);
		dialog.show();
	}

	/**
	 * Intent action this activity answers to; handleIntent ignores intents carrying any other
	 * action.
	 */
	static final String ACTION = "raldafen.com.GoldMinerOff";

	/**
	 * Reports ACTION as this activity's receiver action, the same string that handleIntent checks.
	 */
	@Override
	protected final String getReceiverActions() {
		return ACTION;
	}

	/**
	 * Asks for confirmation instead of leaving at once. The "yes" answer is on the negative button
	 * and "no" is on the positive one, so swapping the two setters swaps their meaning.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(this.getString(R.string.doyouwantexit));
		builder.setNegativeButton(R.string.yes, new GoldMinerOffExitConfirmListener(this));
		builder.setPositiveButton(R.string.no, new GoldMinerOffCancelDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Window features must be requested before setContentView, so the title and flags are set
		// before the GL view is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		glSurfaceView = new CCGLSurfaceView(this);

		setContentView(glSurfaceView);
		// From here on the director renders into the GL view; no scene runs until handleIntent
		// gets the stage items.
		CCDirector.sharedDirector().attachInView(glSurfaceView);
		CCDirector.sharedDirector().setDisplayFPS(false);
		// An interval of 1/60 s, which is a target of 60 frames per second.
		CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);

	}

	/**
	 * Removes the play layer and its children with cleanup and clears the reference, then ends the
	 * director before the base class is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (playLayer != null) {
			playLayer.removeAllChildren(true);
			playLayer.removeFromParentAndCleanup(true);
			playLayer = null;
		}
		CCDirector.sharedDirector().end();
		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Clearing the flag here means the onStart that follows a pause only re-arms it and does
		// not request the stage again.
		resumeOnStart = false;
		CCDirector.sharedDirector().pause();
		// The sound loops are stopped only after a stage has started, because gameStarted is set
		// when the stage items arrive.
		if (gameStarted) {
			SoundEffects.getInstance().stopCrank();
			SoundEffects.getInstance().stopTired();
			SoundEffects.getInstance().stopNight();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resumes the director paused in onPause and restarts the night loop if a stage is
		// running.
		CCDirector.sharedDirector().resume();
		if (gameStarted) {
			SoundEffects.getInstance().playNight();
		}
		super.onResume();
	}

	/**
	 * Set when the stage items arrive in handleIntent; it gates the sound handling in onPause and
	 * onResume.
	 */
	protected boolean gameStarted = false;

	/**
	 * Layer of the current mission; null until getStageItems is handled, and null again after
	 * onDestroy.
	 */
	PlayMissionLayer playLayer = null;

	@Override
	protected void onStart() {

		super.onStart();
		// resumeOnStart is true only on the first start after creation, so the stage is requested
		// once. After a pause the flag is false, and this start only sets it back to true.
		if (resumeOnStart) {
			// Without a selected mission nothing is requested and resumeOnStart stays true.
			if (GameContext.getInstance().getMission() == null)
				return;
			if (!ServerConnection.getInstance().isDisconnected()) {
				// The progress dialog opened here is closed in the finally block of handleIntent
				// when the reply arrives.
				showProgressDialog();
				ServerConnection.getInstance().requestStageItems(
						GameContext.getInstance().getMission().getMissionId());
			} else
				showConnectionClosedDialog();
		} else {
			resumeOnStart = true;
		}
	}

	/**
	 * Starts as true so that the first onStart requests the stage; onPause clears it and onStart
	 * restores it.
	 */
	private boolean resumeOnStart = true;

	/**
	 * Wins when the score reaches the mission target, and an equal score counts: a score of 500
	 * against a target of 500 clears the mission, while 499 fails it.
	 */
	@Override
	public final void onGameEnded(int exp, int score) {
		if (score >= GameContext.getInstance().getMission().getTarget()) {
			SoundEffects.getInstance().playWinGame();
			// Records the cleared mission under its world id and mission id.
			UserPrefs.getInstance().saveFlag(
					GameContext.getInstance().getMission().getWorldId(),
					GameContext.getInstance().getMission().getMissionId());
			// The last entry of the world's mission list is compared with the current mission; the
			// list must not be empty.
			Account currentAccount = (Account) GameContext.cache.get(GameContext
					.getInstance().getMission().getWorldId());
			int size = currentAccount.getMissions().size();
			Mission cMission = (Mission) currentAccount.getMissions().get(
					size - 1);
			// The account is marked as well only when the cleared mission is the world's last one.
			// For example, with missions A, B and C, clearing C calls markFlag and clearing B does
			// not.
			if (cMission.getMissionId().equals(
					GameContext.getInstance().getMission().getMissionId())) {
				UserPrefs.getInstance().markFlag(currentAccount.getId());
			}
			// The work on views is posted to the UI thread together with exp and score.
			this.runOnUiThread(new GoldMinerOffClearedRunnable(this, exp, score));

		} else {
			SoundEffects.getInstance().playGameOver();
			// On a loss, the game-over sound plays here and the failure handling is posted with
			// the same values.
			this.runOnUiThread(new GoldMinerOffFailedRunnable(this, exp, score));
		}
	}

	// Shows the result dialog once a mission has ended.
	void showEndGameDialog(int exp, int score, boolean cleared) {
		// Replaces any dialog that is already open.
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
		// The lblMoney view shows the exp line, for example "+ 120 exp", and lblExp shows the
		// score against the target, for example "Score: 480$ / 500$".
		moneynumber.setText("+ " + exp + " exp");
		expnumber.setText("Score: " + score + "$ / "
				+ GameContext.getInstance().getMission().getTarget() + "$");
		// cleared only picks the title text; the rest of the dialog is the same for a win and a
		// loss.
		if (cleared) {
			title.setText(this.getString(R.string.mission_cleard));
		} else {
			title.setText(this.getString(R.string.mission_failed));
		}
		image.setImageResource(GameContext.getInstance().getAvatarResId(GameContext
				.getInstance().getProgress().getAvatar()));

		// Continue is bound to the missions listener and exit to the exit listener.
		btncontinue
				.setOnClickListener(new GoldMinerOffMissionsClickListener(this));
		btnexit.setOnClickListener(new GoldMinerOffExitClickListener(this));

		dialog = new Dialog(context, R.style.Theme_CustomDialog);
		dialog.setContentView(vDialog);
		dialog.show();
	}

	/**
	 * Parses the JSON in the EXTENDED_STATUS_LOG extra and branches on its operation field; an
	 * operation that matches no branch has no effect apart from the dialog handling.
	 */
	@Override
	public final void handleIntent(Intent intent) {

		if (intent.getAction().equals(ACTION)) {
			// Any open dialog is closed before the reply is handled, whatever the operation.
			dismissDialog();
			String data = intent
					.getStringExtra("EXTENDED_STATUS_LOG");
			try {
				JSONObject obj = new JSONObject(data);
				String op = obj.getString("operation");
				// A failed reset shows the not-enough-money dialog with the money and exp lines
				// hidden; continue goes to the missions listener and exit to the shop listener.
				if (op.equals("resetEnergy")) {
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
								.setOnClickListener(new GoldMinerOffMissionsClickListener(this));
						btnexit.setOnClickListener(new GoldMinerOffShopClickListener(this));

						dialog = new Dialog(context, R.style.Theme_CustomDialog);
						dialog.setContentView(vDialog);
						dialog.show();

					} else {
						// A successful reset refills energy locally to the maximum, closes the
						// dialog and resumes the paused layer.
						GameContext
								.getInstance()
								.getProgress()
								.setEnergy(GameContext.getInstance().getProgress()
										.getMaxEnergy());
						dismissDialog();
						playLayer.resumeGame();
					}
				} else if (op.equals("updateEnergyAndEx")) {
					// The cost read from the reply is shown only when the update failed.
					int money = obj.getInt("money");
					boolean success = obj.getBoolean("success");
					// A failed update first pauses the layer so play stops behind the dialog;
					// continue goes to the reset-energy listener and exit to the home listener.
					if (!success) {
						// not enough
						if (playLayer != null) {
							playLayer.pauseGame();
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
								.setOnClickListener(new GoldMinerOffResetEnergyClickListener(this));
						btnexit.setOnClickListener(new GoldMinerOffHomeClickListener(this));

						dialog = new Dialog(context, R.style.Theme_CustomDialog);
						dialog.setContentView(vDialog);
						dialog.show();
					}
				} else if (op.equals("getStageItems")) {

					// Marks the stage as running so that the lifecycle methods handle sound.
					gameStarted = true;

					// A new layer is built for each stage reply.
					playLayer = new PlayMissionLayer(this);

					// Time limit and target come from the selected mission; the stage content
					// comes from the reply.
					playLayer.setTime(GameContext.getInstance().getMission().getTime());

					playLayer.setTarget(GameContext.getInstance().getMission().getTarget());
					// init runs after the time limit and target are set, so it sees both.
					playLayer.init(obj);

					// Wraps the layer in a new scene, runs it as the director's scene and then
					// starts play.
					CCScene s = CCScene.node();
					s.addChild(playLayer);
					CCDirector.sharedDirector().runWithScene(s);
					playLayer.startGame();
				}

			} catch (Exception e) {
				// A parse or runtime failure is only logged, and the finally block still hides the
				// progress dialog.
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

	@Override
	public final void onPauseRequested() {
		// The pause dialog is shown on the UI thread.
		this.runOnUiThread(new GoldMinerOffPauseRunnable(this));
	}
}
