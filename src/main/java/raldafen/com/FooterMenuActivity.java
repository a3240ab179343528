/*
 * Builds the shared menu screen on HeaderActivity's base1 layout: onCreate inflates the footer,
 * adds the settings panel hidden inside base1_setting, sets the background, then binds each footer
 * and settings button to this activity as click listener. Subclasses decide what a click or
 * broadcast does by overriding onClick and handleIntent, both empty here. They show or hide the
 * settings panel through setSettingVisibility.
 */
package raldafen.com;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Locale;

import raldafen.com.ui.TextViewPlus;

/**
 * Adds the footer, a hidden settings panel and the header labels on top of the HeaderActivity
 * layout.
 */
public abstract class FooterMenuActivity extends HeaderActivity implements View.OnClickListener{

	/**
	 * Bound once in onCreate, each with this activity as listener; a missing id leaves a null and
	 * the setOnClickListener call throws NullPointerException.
	 */
	protected Button helpButton, inboxButton, eventButton,
			friendButton, shopButton, rankingButton, inviteButton,
			settingButton, volumeButton, aboutButton;
	protected TextViewPlus inboxBadge, eventBadge, friendBadge;
	
	protected Button languageButton;

	protected Locale locale;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must follow super.onCreate, which sets the base1 content view that holds base1_footer.
		addFooter(R.layout.footer_layout);
		// Failures are swallowed, so a missing base1_setting container leaves no settings panel
		// but onCreate goes on.
		try{
			RelativeLayout frm_setting = (RelativeLayout) findViewById(R.id.base1_setting);
			View view = getLayoutInflater().inflate(R.layout.frm_setting, null, false);
			
			// Starts hidden; setSettingVisibility later toggles this same container.
			frm_setting.setVisibility(View.INVISIBLE);
			frm_setting.addView(view); 
		}catch(Exception ex){}
		
		setBackground(R.drawable.bg);
		
		// These lookups search the whole content view, so they work only because the footer and
		// settings views were added above.
		helpButton = (Button)findViewById(R.id.btn_foot_help);
		inboxButton=  (Button)findViewById(R.id.btn_foot_inbox);
		eventButton =  (Button)findViewById(R.id.btn_foot_event);
		friendButton = (Button)findViewById(R.id.btn_foot_friend);
		shopButton =  (Button)findViewById(R.id.btn_foot_shop);
		rankingButton =  (Button)findViewById(R.id.btn_foot_ranking);
		inviteButton =  (Button)findViewById(R.id.btn_foot_invite);
		settingButton =  (Button)findViewById(R.id.btn_foot_setting);
		inboxBadge =  (TextViewPlus)findViewById(R.id.foot_inbox_badge);
		eventBadge = (TextViewPlus)findViewById(R.id.foot_event_badge);
		friendBadge =  (TextViewPlus)findViewById(R.id.foot_friend_badge);
		
		languageButton = (Button)findViewById(R.id.btn_foot_language);
		volumeButton = (Button)findViewById(R.id.btn_foot_volume);
		aboutButton =  (Button)findViewById(R.id.btn_foot_about);
		
		helpButton.setOnClickListener(this);
		inboxButton.setOnClickListener(this);
		eventButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		rankingButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		
		// Writes label strings; HeaderActivity.updateHeader later writes the numeric level and the
		// countdown into the same two views.
		updateHeaderLabels();
	}
	
	/*
	 * Update header name
	 */
	public final void updateHeaderLabels(){
		levelText.setText(getString(R.string.header_level));
		
		timeText.setText(getString(R.string.header_time));
		
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		Log.i("FooterMenuActivity", "onBackPressed()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * Empty override: the home button handling in HeaderActivity no longer runs, so subclasses must
	 * handle homeImage themselves.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void handleIntent(Intent intent) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("FooterMenuActivity", "onStop()");
	}

	/**
	 * Changes the container, not the inflated panel inside it; errors such as a missing container
	 * are ignored.
	 */
	protected final void setSettingVisibility(int visibility){
		try{
			RelativeLayout baseLayout= (RelativeLayout) findViewById(R.id.base1_setting);
			baseLayout.setVisibility(visibility);
		}catch(Exception ex){}

	}

}
