package raldafen.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import raldafen.com.core.GameContext;
import raldafen.com.ui.FontManager;
import raldafen.com.util.UserPrefs;

/**
 * Launcher: shows the splash, prepares the preferences, fonts and ref code, then
 * SplashCountdownTimer opens login.
 */
public class SplashActivity extends Activity {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		context = this;
		UserPrefs.getInstance().init(getApplicationContext());
		FontManager.getInstance().loadTypefaces(getApplicationContext());
		GameContext.loadRefCode(getApplicationContext());
		new SplashCountdownTimer(this).start();
	}
}
