/*
 * Drives the main menu screen. onCreate builds the views and restores the saved language. onStart
 * sets the screen size class and the sound state, then sends a batch of server requests.
 * handleIntent sends each reply, by its operation field, to refresh the profile, the badge counts,
 * the event panel or an update prompt. onClick routes the menu and footer buttons to other
 * screens, dialogs and the language and sound toggles. The reply handler, the click handler,
 * onEventExpired and onDestroy share milisendEvent, eventid and counter, while the "vidsmain"
 * preferences keep the language and volume choices across launches.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.SoundEffects;
import raldafen.com.adapter.SoundManager;
import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.TextViewPlus;
import raldafen.com.ui.ToastHelper;
import raldafen.com.util.MiscUtils;

public class Main_Activity extends FooterMenuActivity implements View.OnClickListener{

    /**
     * True while the settings panel is hidden, so the next settings click shows it; each settings
     * click flips it.
     */
    private boolean isShowSetting = true;
    private ImageView main_avatar_id;
    private Button main_dautruong_btn,main_nhiemvu_btn;
    private Configuration config;
    private TextViewPlus lblenventtitle,lblenventexpate;
    TextViewPlus lblenventexpdatevalue;
    private Button btnevent;
    /**
     * Id of the running event, handed to GameContext on every click; it is empty when no running
     * event has been received.
     */
    String eventid="";
    private RelativeLayout layoutevent;
    /**
     * Milliseconds left in the event, from the last getNewEvent reply. Zero or less makes btnevent
     * show a toast instead of opening the event screen.
     */
    long milisendEvent;
    /**
     * Countdown for the shown event; replaced for each running-event reply and cancelled in
     * onDestroy.
     */
    private MainCountdownTimer counter;
    /**
     * Both event names are kept so the language toggle can swap the title without a new server
     * reply.
     */
    private String nameEventVi,nameEventEn;
    /**
     * Web view of the help dialog, assigned each time that dialog is opened.
     */
    WebView webHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The main screen layout is added through the base class before the findViewById calls
        // below, which need its views to be present.
        this.addContent(R.layout.main_screen);

        // avatar
        main_avatar_id = (ImageView) findViewById(R.id.main_avatar_id);
        // The avatar shown here comes from GameContext and is set again by loadUserInfo once the
        // user info reply arrives.
        main_avatar_id.setBackgroundResource(GameContext.getInstance().getPersonResId());

        // buttons: battlefields, missions
        main_dautruong_btn = (Button) findViewById(R.id.main_dautruong_btn);
        main_nhiemvu_btn = (Button) findViewById(R.id.main_nhiemvu_btn);
        FontManager.getInstance().applyToButtons( FontManager.banhMiFontPath, new Button[]{ main_dautruong_btn, main_nhiemvu_btn } );
        
        // Register callback events to process click's
        main_avatar_id.setOnClickListener(this);
        main_dautruong_btn.setOnClickListener(this);
        main_nhiemvu_btn.setOnClickListener(this);

        // initialize current locale.
        this.locale = Locale.getDefault();
        // The same preferences file is read and written by the language and volume buttons and by
        // onStart.
        final SharedPreferences prefs = this.getSharedPreferences("vidsmain", Context.MODE_PRIVATE);

        // recover the user preferences.
        String lang = prefs.getString("language", "");
        // A saved language is applied only when it differs from the current default, and an empty
        // or blank value keeps the device locale. For example, a saved "vi" on an English device
        // sets the default to Vietnamese and updates the resources before any text is shown.
        if(lang != null && !lang.trim().equals("")) {
        	if (!locale.getLanguage().equals(lang.trim())) {
        		Locale.setDefault(new Locale(lang.trim()));
        		locale = Locale.getDefault();
        		config = new Configuration();
        		config.locale = locale;
        		this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
        	}
		}

        // show current language.
        if (locale.getLanguage().equals("vi")) {
    		this.languageButton.setBackgroundResource(R.drawable.flag_vn);
    	} else {
    		this.languageButton.setBackgroundResource(R.drawable.flag_eng);
    	}
        
        lblenventtitle = (TextViewPlus) findViewById(R.id.lblenventtitle);
        lblenventexpate = (TextViewPlus) findViewById(R.id.lblenventexpate);
        lblenventexpdatevalue = (TextViewPlus) findViewById(R.id.lblenventexpdatevalue);
        btnevent = (Button) findViewById(R.id.btnevent);
        btnevent.setOnClickListener(this);
        layoutevent=(RelativeLayout) findViewById(R.id.layoutevent);
        // The event panel starts hidden and is shown only after a getNewEvent reply with an event
        // that is still running.
        layoutevent.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Only intents whose action equals this class name are handled; getReceiverActions returns
        // the same name. The finally block hides the progress dialog after every handled reply,
        // including one that fails to parse.
        if (intent.getAction().equals(Main_Activity.class.getName())) {
        	
            final String data = intent.getStringExtra("EXTENDED_STATUS_LOG"); // get responsed package's data from server.
            try {
            	JSONObject jsonRoot = new JSONObject(data);                	
        		// Each reply names its request in operation, and the branches below match the
        		// requests sent from onStart.
        		String operation = jsonRoot.getString("operation");
                if(operation.equals("userInfoRequest")){
                	// load current user's information.
                	loadUserInfo(jsonRoot);
                }
                else if(operation.equals("getNewFriendRequest")){
                	// get and load new request from other users.
                	int friendCount = jsonRoot.getInt("count");
                	// A count of zero or less hides the badge; the message and hot news badges
                	// follow the same rule.
                	if(friendCount > 0) {
                		this.friendBadge.setText(friendCount +"");
                		this.friendBadge.setVisibility(View.VISIBLE);
                	}
                	else {
                		this.friendBadge.setVisibility(View.INVISIBLE);
                	}
                	
                }
                else if(operation.equals("getNewMessage")){
                	// get and load new message from other users.
                	int messageCount = jsonRoot.getInt("count");
                	if(messageCount > 0) {
                		this.inboxBadge.setText(messageCount + "");
                		this.inboxBadge.setVisibility(View.VISIBLE);
                	}
                	else {
                		this.inboxBadge.setVisibility(View.INVISIBLE);
                	}
                }
                else if(operation.equals("getHotNewsNumber")){
                	// get and load hot news number.
                	int eventCount = jsonRoot.getInt("count");
                	if(eventCount > 0) {
                		this.eventBadge.setText(eventCount + "");
                		this.eventBadge.setVisibility(View.VISIBLE);
                	}
                	else {
                		this.eventBadge.setVisibility(View.INVISIBLE);
                	}
                }
                else if(operation.equals("getNewEvent")){
                	// The event state is reset before parsing, so a reply without usable event
                	// data leaves milisendEvent at zero and the panel hidden.
                	try {
						milisendEvent=0;
						// The countdown of an earlier reply stops; a running event starts a new one.
						if (counter != null) counter.cancel();
						nameEventEn="";
						nameEventVi="";
						String timeEnd="";
						JSONObject event=jsonRoot.getJSONObject("data");
						if (event!=null && !event.equals("")) {
							timeEnd=event.getString("end_time");
							nameEventVi=event.getString("name_vi");
							nameEventEn=event.getString("name_en");
							String idevent=event.getString("_id");
							// end_time is parsed as UTC. The current time and the end time are
							// then both formatted in the device's zone, so getMillisBetween
							// compares two local times. For example, an end of 10:00 UTC in a
							// UTC+7 zone becomes 17:00, and with a local time of 15:00 two hours
							// remain.
							SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							SimpleDateFormat ftg=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							Calendar cal=Calendar.getInstance();
							ftg.setTimeZone(cal.getTimeZone());
							Date endDate=sdf.parse(timeEnd);
							String currentTime=ftg.format(cal.getTime());
							String endTime=ftg.format(endDate);
							milisendEvent=MiscUtils.getMillisBetween(currentTime, endTime);
							timeEnd=sdf.format(endDate);
							eventid="";
							// An event that has already ended hides the panel and returns; the
							// finally block in the outer try still hides the progress dialog.
							if (milisendEvent<=0) {
								layoutevent.setVisibility(View.INVISIBLE);
								return;
							}
							if(this.locale.getLanguage().equals("vi")) {
								lblenventtitle.setText(nameEventVi);
							}else{
								lblenventtitle.setText(nameEventEn);
							}
							// eventid is only set when the event is still running. It stays empty
							// otherwise, and onClick stores it as the event id on every click.
							eventid=idevent;
							lblenventexpate.setText(getString(R.string.expirationdate));
							layoutevent.setVisibility(View.VISIBLE);
							// The countdown length is recomputed by parsing the two local strings
							// back in the default zone. A parse failure is ignored, which leaves
							// the panel shown with no new countdown.
							SimpleDateFormat ftup=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							try {
								Date d = ftup.parse(currentTime);
								long milis=ftup.parse(endTime).getTime()-d.getTime();
								counter=new MainCountdownTimer(this, milis);
								counter.start();	
							} catch (Exception e) {
							}
						}else{
							layoutevent.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						// A missing field or parse failure in the event data hides the panel.
						layoutevent.setVisibility(View.INVISIBLE);				}
					}
				else if(operation.equals("updateCheck")){
					String url=jsonRoot.getString("url");
					if (!url.startsWith("http://") && !url.startsWith("https://"))url="http://"+url;
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("");
					alert.setMessage(getString(R.string.updateAlert));
					// The button labelled yes is registered as the negative button and opens the
					// url; the one labelled no is the positive button.
					alert.setNegativeButton(R.string.yes, new MainOpenUrlListener(this, url));
					alert.setPositiveButton(R.string.no, new MainOkListener(this));
					alert.create().show();
				}        	
            }catch (JSONException ex){
            	ex.printStackTrace();
            }finally{
            	this.hideProgressDialog();
            }
        }
    }

    /**
     * Copies the profile in a userInfoRequest reply into the shared progress object in GameContext
     * and refreshes the avatar. A missing required field throws JSONException to handleIntent, and
     * any setters that already ran keep their values.
     */
    private void loadUserInfo(JSONObject jsonRoot) throws JSONException {
    	// only handle a successful response for the current user.
    	if (!jsonRoot.getBoolean("success") || !jsonRoot.getString("userid").equals(GameContext.getInstance().getProgress().getId())) {
			return;
		}
    	
		JSONObject info = jsonRoot.getJSONObject("info");
        if(info != null){
	        int avatarId = info.getInt("avatar");
	        String displayName = info.getString("displayName");
	        int money = info.getInt("money");
	        // providerid is optional in the reply and defaults to 1 when absent.
	        int providerId = 1;
	        if(info.has("providerid")) providerId = info.getInt("providerid");
	        JSONArray itemsUsingJSON = info.getJSONArray("itemsUsing");
	        JSONArray itemsBuyJSON = info.getJSONArray("itemsBuy");
	        JSONObject experience = info.getJSONObject("experience");
	        JSONObject energy = info.getJSONObject("energy");
	        
	        GameContext.getInstance().getProgress().setAvatar(avatarId);
	        GameContext.getInstance().getProgress().setName(displayName);
	        GameContext.getInstance().getProgress().setMoney(money);
	        GameContext.getInstance().getProgress().setProviderId(providerId);
	        // The avatar resource is looked up again after setAvatar so the image matches the new
	        // avatar id.
	        this.main_avatar_id.setBackgroundResource(GameContext.getInstance().getPersonResId());
	        
	        if(itemsUsingJSON != null){
	        	// Equipped items are cleared first, so the list holds only the ids in this reply
	        	// and none from an earlier one.
	        	GameContext.getInstance().getProgress().clearItems();
		        for(int i = 0; i < itemsUsingJSON.length(); i++){
		        	int itemId = itemsUsingJSON.getInt(i);
		        	GameContext.getInstance().getProgress().addItem(itemId);
		        }
	        }
	        
	        if(itemsBuyJSON != null){
	        	// Purchased items are rebuilt the same way, each itemId mapped to its itemExpire
	        	// value.
	        	GameContext.getInstance().getProgress().clearCounts();
	        	for(int i = 0; i < itemsBuyJSON.length(); i++){
	        		JSONObject item = itemsBuyJSON.getJSONObject(i);
		        	int itemId = item.getInt("itemId");
		        	int expire = item.getInt("itemExpire");
		        	GameContext.getInstance().getProgress().putCount(itemId, expire);
		        }
	        }
	        
	        if(experience != null){
	        	int winNum = experience.getInt("win");
		        GameContext.getInstance().getProgress().setWins(winNum);
	            int lostNum = experience.getInt("loss");
		        GameContext.getInstance().getProgress().setLosses(lostNum);
	        	int drawNum = experience.getInt("draw");
		        GameContext.getInstance().getProgress().setDraws(drawNum);
	        	int totalEx = experience.getInt("totalEx");
		        GameContext.getInstance().getProgress().setExperience(totalEx);
	        }
	        
	        if(energy != null){
	        	int value = energy.getInt("value");
		        GameContext.getInstance().getProgress().setEnergy(value);
	            int maxVal = energy.getInt("maxVal");
		        GameContext.getInstance().getProgress().setMaxEnergy(maxVal);	
		        Log.i("maxtime", "========== "+GameContext.getInstance().getProgress().getMaxEnergy());
	        }
        }
    }

	/**
	 * Names the broadcast action this screen receives, the same value handleIntent checks.
	 */
	@Override
    protected final String getReceiverActions() {
        return Main_Activity.class.getName();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The event id is set before every click is dispatched, not only for the event button.
		GameContext.getInstance().setEventId(eventid);
		SoundEffects.getInstance().playClick();
		// Each navigation branch starts the target screen and then finishes this activity, so it
		// is not left on the back stack.
		if (v.getId() == R.id.main_nhiemvu_btn) {
			Intent intent = new Intent(Main_Activity.this, WorldsActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.main_dautruong_btn) {
			Intent intent = new Intent(Main_Activity.this, BattleActivity.class);
			startActivity(intent);	
			finish();
		} else if (v.getId() == R.id.main_avatar_id) {
			
			// The profile screen is started from the application context, unlike the other
			// branches.
			Intent intent = new Intent(this.getApplicationContext(), UserProfile.class);
			startActivity(intent);
			finish();			
	    }else if (v.getId() == R.id.btn_foot_help) {
	        LayoutInflater	inflater = LayoutInflater.from(Main_Activity.this);
			View view = inflater.inflate(R.layout.activity_web_helper, null); 
			view.setMinimumHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			 Button btnClose= (Button) view.findViewById(R.id.btnCloseWebHelper); 
			 
			 webHelper=(WebView) view.findViewById(R.id.webHelper)	;
			
			 
			 // The help dialog fills the screen and cannot be dismissed by back or an outside
			 // touch, so only btnClose's listener closes it.
			 final Dialog dialog = new Dialog(Main_Activity.this, R.style.NewDialog);  
			  dialog.setContentView(view);
			  dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			  dialog.setCancelable(false);
			  dialog.show();
			  
			  // The web view starts zoomed out to the page width, with a wide viewport, zoom and
			  // DOM storage on, and it bypasses the cache on each load.
			  webHelper.getSettings().setSupportZoom(true);
			  webHelper.getSettings().setLoadWithOverviewMode(true);
			  webHelper.setInitialScale(1);
			  webHelper.getSettings().setUseWideViewPort(true);
			  webHelper.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
			  webHelper.setScrollbarFadingEnabled(false);
			  webHelper.setWebViewClient(new MainWebViewClient(this));
			  webHelper.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			  webHelper.capturePicture();
				webHelper.getSettings().setDomStorageEnabled(true);

				webHelper.setWebChromeClient(null);
				// The progress dialog is shown before the help load task is started for this
				// activity.
				showProgressDialog();
			new MainHelpLoadTask(this).execute();
			btnClose.setOnClickListener(new MainViewCloseListener(this, dialog));
	    }else if (v.getId() == R.id.btn_foot_inbox) {
	    	//Go to inbox screen.
            Intent intent = new Intent(Main_Activity.this, InboxActivity.class);
            startActivity(intent);
            finish();
    	}else if (v.getId() == R.id.btn_foot_event) {
    		//Go to event screen.
            Intent intent = new Intent(Main_Activity.this, EventActivity.class);
            startActivity(intent);
            finish();
    	}else if (v.getId() == R.id.btn_foot_friend) {
    		//Go to friend screen.
            Intent intent = new Intent(Main_Activity.this, FriendActivity.class);
            startActivity(intent);
            finish();
    	}else if (v.getId() == R.id.btn_foot_shop) {
    		//Go to shop screen.
            Intent intent = new Intent(Main_Activity.this,	ShopActivity.class);
            startActivity(intent);
            finish();
    	}else if (v.getId() == R.id.btn_foot_ranking) {
    		//Go to ranking screen.
    		Intent intent = new Intent(Main_Activity.this, Ranking_Activity.class);
            startActivity(intent);
            finish();
    	}else if (v.getId() == R.id.btn_foot_invite) {
            // The invite button only shows a notice; nothing is sent.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("");
            alert.setMessage(getString(R.string.unserContruction))
            .setCancelable(false)
            .setPositiveButton(R.string.ok, new MainCancelListener(this) );
            alert.create().show(); 
    		
    	}else if (v.getId() == R.id.btn_foot_setting) {
            if(isShowSetting){
            	this.setSettingVisibility(View.VISIBLE);
            	isShowSetting = false;
            }
            else{
            	this.setSettingVisibility(View.INVISIBLE);
            	isShowSetting = true;
            }
    	}else if (v.getId() == R.id.btn_foot_language) {
    		final SharedPreferences prefs = this.getSharedPreferences("vidsmain", Context.MODE_PRIVATE);
    		Locale newLocale = null;

    		// change language and update flag icon.
    		this.locale = Locale.getDefault();
			// The language button toggles only between Vietnamese and English: "vi" switches to
			// English, and any other current language switches to "vi".
			if (locale.getLanguage().equals("vi")) {
				newLocale = new Locale("en");
				languageButton.setBackgroundResource(R.drawable.flag_eng);
			} else {
				newLocale = new Locale("vi");
				languageButton.setBackgroundResource(R.drawable.flag_vn);
			}
			Locale.setDefault(newLocale); 
			this.locale = newLocale;
			
			// save current language which user use.
			prefs.edit().putString("language", newLocale.getLanguage()).commit();
			
			// update current language.
			this.config = new Configuration();  
			this.config.locale = newLocale;
			// Resources are updated first so the getString calls below return text in the new
			// language.
			this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
			
			// update texts in the button
			this.main_dautruong_btn.setText(this.getString(R.string.batle)); 
			this.main_nhiemvu_btn.setText(this.getString(R.string.mission));
			this.updateHeaderLabels();

			// Names from the last getNewEvent reply are reused. Before any reply both are null,
			// and the title is left unchanged.
			if(this.locale.getLanguage().equals("vi") && nameEventVi != null)
				lblenventtitle.setText(nameEventVi);
			else
				if(nameEventEn != null) lblenventtitle.setText(nameEventEn);
			lblenventexpate.setText(getString(R.string.expirationdate));
		} 
    	else if(v.getId() == R.id.btn_foot_volume){
			final SharedPreferences prefs = this.getSharedPreferences("vidsmain", Context.MODE_PRIVATE);
    		// The volume button flips the mute state and stores the opposite in "volume", which
    		// onStart reads back: true means sound on.
    		if(!SoundManager.isMuted()) {
    			SoundManager.setMuted(true);
    			prefs.edit().putBoolean("volume", false).commit();
    			this.volumeButton.setBackgroundResource(R.drawable.volume_off);
    			
    			// turn off background sound.
    			SoundEffects.getInstance().pauseAll();
    		} else {
    			SoundManager.setMuted(false);
    			this.volumeButton.setBackgroundResource(R.drawable.volume_on);
    			
    			// play background sound.
    			SoundEffects.getInstance().playBackground();
    			prefs.edit().putBoolean("volume", true).commit();
    		}
			
		} else if (v.getId() == R.id.btn_foot_about) {
			
			// Two brown tones fill the gold label's text as a vertical gradient over 20 pixels,
			// mirrored beyond that height.
			int[] colors = new int[] { Color.parseColor("#8B4500"),
					Color.parseColor("#674727") };

			float[] positions = new float[] { 0, 1 };

			LinearGradient goldGradient = new LinearGradient(0, 0, 0, 20,
					colors, positions, Shader.TileMode.MIRROR);
			
			final Dialog dialog = new Dialog(this, R.style.NewDialog);  
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.about, null); 
			Button btnClose = (Button)view.findViewById(R.id.btnCloseAbout);
			TextView lblGold = (TextView)view.findViewById(R.id.lblGold);
			TextView lblVersion = (TextView)view.findViewById(R.id.lblVersion);
			TextView lblVersion1 = (TextView)view.findViewById(R.id.lblVersion1);
			TextView lblDevelopment = (TextView)view.findViewById(R.id.lblDevelopment);
			TextView lblDevelopment1 = (TextView)view.findViewById(R.id.lblDevelopment1);
			TextView lblContact = (TextView)view.findViewById(R.id.lblContact);
			TextView lblContact1 = (TextView)view.findViewById(R.id.lblContact1);
			FontManager.getInstance().applyToTextViews( FontManager.azukiFontPath, lblContact, lblDevelopment, lblVersion, lblVersion1, lblDevelopment1, lblContact1 );
			FontManager.getInstance().applyToTextViews( FontManager.banhMiFontPath, lblGold );
			lblGold.getPaint().setShader(goldGradient);
			
			dialog.setContentView(view); 
			dialog.show();
			 btnClose.setOnClickListener(new MainViewCancelListener(this, dialog));
		} 
		else if (v.getId() == R.id.btnevent){
			// btnevent opens the event screen only while milisendEvent is positive. After expiry,
			// or with no event, it shows a two-second toast.
			if(milisendEvent>0){
				Intent intent = new Intent(this, GoldminerEventActivity.class);
				startActivity(intent);
				finish();
			}
			else{
				ToastHelper.getInstance().showToast(getApplicationContext(), 2000L, this.getString(R.string.endtime_mission));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown is cancelled so it does not keep running after the activity is destroyed.
		if (counter != null) counter.cancel();
		super.onDestroy();
	}
	
	@Override 
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for logout confirmation and returns true, which consumes the key so the
		// default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("");
			alert.setMessage(getString(R.string.confirm_logout))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new MainLogoutListener(this))
					.setNegativeButton(R.string.cancel,new MainDialogCancelListener(this));
			alert.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	protected void onStart() {
		super.onStart();

		final WindowManager manager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		final Display display = manager.getDefaultDisplay();
		// screenSizeClass is chosen by display width in pixels: up to 320 gives 1, up to 480 gives 2,
		// up to 860 gives 3, and wider gives 4. For example, a 720-pixel-wide display gives 3.
		if (display.getWidth() <= 320) {
			GameContext.screenSizeClass = 1;
		}else if (display.getWidth() <= 480) {
			GameContext.screenSizeClass = 2;
		}else if (display.getWidth() <= 860) {
			GameContext.screenSizeClass = 3;
		}else{
			GameContext.screenSizeClass = 4;
		}
		
		// Any exception in the sound setup is swallowed, so the server requests below are still
		// sent.
		try {
			// get the preference sharer and read the volume option.
	        final SharedPreferences prefs = this.getSharedPreferences("vidsmain", Context.MODE_PRIVATE);
	        // true if muted, false if sound is on.
			SoundManager.setMuted(!prefs.getBoolean("volume", true));
	
			// The sound engine is initialised only when isInitialized reports false. Otherwise all
			// sound is paused first, and playBackground below restarts it when not muted.
			if (!SoundEffects.getInstance().isInitialized()) {
				SoundEffects.getInstance().init(this.getApplicationContext());
			} else {
				// turn off background sound.
				SoundEffects.getInstance().pauseAll();
			}
			
			if (!SoundManager.isMuted()) {
				this.volumeButton.setBackgroundResource(R.drawable.volume_on);
				
				// play background sound.
				SoundEffects.getInstance().playBackground();
			} else {
				this.volumeButton.setBackgroundResource(R.drawable.volume_off);
			}
		}
		catch(Exception ex){   
		}
		
		
		// With a closed connection only the connection dialog is shown and no requests are sent.
		// Otherwise the progress dialog stays up until a reply reaches handleIntent.
		if(ServerConnection.getInstance().isDisconnected()){
			this.showConnectionClosedDialog();
		}
		else{
			this.showProgressDialog();
			try {
				// load my current information.
				ServerConnection.getInstance().requestUserInfo(GameContext.getInstance().getProgress().getId());
				ServerConnection.getInstance().requestNewEvent();
				// get new messages.
				ServerConnection.getInstance().requestNewMessages(GameContext.getInstance().getProgress().getId());
				// get new friend requests.
				ServerConnection.getInstance().requestNewFriends(GameContext.getInstance().getProgress().getId());
				// get hot news number.
				ServerConnection.getInstance().requestHotNewsCount();
				// The update check runs only while updateCheckPending is set. Clearing the flag limits it
				// to one check until something sets it again.
				if(GameContext.updateCheckPending){
					ServerConnection.getInstance().checkUpdate();
					GameContext.updateCheckPending = false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A request that fails to build throws here, so the progress dialog is hidden
				// right away.
				this.hideProgressDialog();
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		// Background sound stops whenever the screen leaves view; onStart restarts it unless sound
		// is muted.
		SoundEffects.getInstance().stopBackground();
		super.onStop();
	}
	
	/**
	 * Does nothing on this screen; goHome on other screens, such as Missions_Activity, starts
	 * Main_Activity.
	 */
	@Override
	public final void goHome() {
	}
	
	/**
	 * The event has run out: as for an event that had already ended, the panel is hidden.
	 */
	static void onEventExpired(Main_Activity activity) {
		activity.layoutevent.setVisibility(View.INVISIBLE);
		// Zeroing milisendEvent makes later btnevent clicks show the ended toast instead of
		// opening the event screen.
		activity.milisendEvent = 0;
	}
	
}
