/*
 * Base activity that sets the base1 screen, with a header of coins, level, experience, energy and
 * energy countdown, and offers helpers to add content, a footer and a background into that layout.
 * onCreate binds the header views and the home image, and updateHeader refreshes them from
 * GameContext's progress. started and paused follow the lifecycle. Each onStart launches a
 * HeaderTicker thread that is given this activity.
 */
package raldafen.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;

public abstract class HeaderActivity extends BaseActivity implements View.OnClickListener {
	
	public ProgressBar experienceBar;
	public ProgressBar energyBar;
	public TextView coinsText;
	public TextView levelText;
	public TextView timeText;
	public ImageView homeImage;
	private Thread workerThread;
	
	public boolean started = true;
	boolean paused = false;
	
	public Handler handler = new ActivityMessageHandler(this);
	
	/**
	 * Writes to views, so it must run on the main thread; it calls getProgress without a null
	 * check and throws NullPointerException when there is no progress.
	 */
	public final void updateHeader() {
		coinsText.setText( String.valueOf(GameContext.getInstance().getProgress().getMoney())+"$");
		
		levelText.setText(String.valueOf(GameContext.getInstance().getProgress().getLevel()));
		// Shows progress within the current hundred, e.g. 250 experience gives 50.
		experienceBar.setProgress(GameContext.getInstance().getProgress().getExperience() % 100);
		
		// The countdown and the energy bar are both updated only when timeText exists.
		if(timeText != null){
			// Splits the countdown seconds into zero-padded minutes and seconds, e.g. 125 gives 2
			// and 5, shown as 02:05.
			int mi = GameContext.getInstance().getProgress().getEnergyCountdown() / 60;
			String m = mi<10?"0"+ String.valueOf(mi):String.valueOf(mi);
			int si = GameContext.getInstance().getProgress().getEnergyCountdown() % 60;
			String s = si<10?"0"+ String.valueOf(si):String.valueOf(si);
			String str = m + ":"+ s;
			
			timeText.setText(str);
			
			
			// Integer percentage, e.g. 3 of 5 energy gives 300 / 5 = 60; a max energy of 0 throws
			// ArithmeticException.
			energyBar.setProgress(GameContext.getInstance().getProgress().getEnergy() * 100 / GameContext.getInstance().getProgress().getMaxEnergy());
		}
	}
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookups below, and the addContent, addFooter and setBackground helpers, all need
		// this layout to be set first.
		this.setContentView(R.layout.base1);
		
		experienceBar = (ProgressBar) findViewById(R.id.progressBar1);
		energyBar = (ProgressBar)findViewById(R.id.progressBar2);
		
		coinsText = (TextView)findViewById(R.id.imageView5);
		levelText = (TextView)findViewById(R.id.textView2);
		timeText = (TextView)findViewById(R.id.textView4);
		
		homeImage = (ImageView)findViewById(R.id.homeImageView);
		homeImage.setOnClickListener(this);
		started = true;
		paused = false;
		
			
	}
	
	public final void addContent(int resource){
		RelativeLayout baseLayout= (RelativeLayout) findViewById(R.id.base1_content);
		View view = getLayoutInflater().inflate(resource, null, false);
		baseLayout.addView(view);
	}
	
	protected void goHome(){
		SoundEffects.getInstance();
		SoundEffects.playClick();
		Intent intent = new Intent(this, Main_Activity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("HeaderActivity", "OnDestroy");
	}

	@Override
	protected void onPause() {
		// Set before the superclass call, so it is already true while BaseActivity suppresses
		// keep-alive.
		paused = true;
		super.onPause();
		Log.i("HeaderActivity", "OnPause");
	}

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
		Log.i("HeaderActivity", "OnResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart creates and starts a new HeaderTicker thread and replaces the workerThread
		// reference; started is set true first, and onStop sets it false.
		started = true;
		workerThread = new Thread(new HeaderTicker(this));
		workerThread.start();
	}

	@Override
	protected void onStop() {
		// Cleared here; onStart sets it back to true.
		started = false;
		super.onStop();
		Log.i("HeaderActivity", "OnStop");
	}

	public final void setBackground(int resource) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.base1_id);
		layout.setBackgroundResource(resource);
	}

	public final void addFooter(int footer_layout) {
		RelativeLayout baseLayout= (RelativeLayout) findViewById(R.id.base1_footer);
		View view = getLayoutInflater().inflate(footer_layout, null, false);
		baseLayout.addView(view);
		
	}

	@Override
	public void onClick(View v) {
		// Only the home image is handled here; a subclass that overrides onClick replaces this
		// check.
		if(v.getId() == this.homeImage.getId()) {
			goHome();
		}
	}
}
