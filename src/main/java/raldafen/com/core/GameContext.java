/*
 * Lazily created singleton that carries the current player's Progress, a UserInfo, the user and
 * event ids and the current Mission. It sits beside mutable statics for storage keys, screen and
 * scene sizes, a shared cache and the battle GameSession. The constructor always creates an empty
 * Progress, and no setter replaces it, so getProgress and getPersonResId always work on that one
 * object. loadRefCode fills the static refCode from a bundled asset. matchesSession reads the
 * static session, so that must be assigned before it is called.
 */
package raldafen.com.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import raldafen.com.R;
import raldafen.com.data.Progress;
import raldafen.com.data.UserInfo;
import raldafen.com.model.Mission;

/**
 * Process-wide singleton holding the user, the current Progress and the mission, next to static
 * values shared across the app.
 */
public final class GameContext {

	public final String getUserId() {
		return userId;
	}

	public final void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * Maps an avatar index to its drawable. Indexes 2 to 6 get their own image, and every other
	 * value, including 1, 0, negatives or 7, falls back to avatar1. For example, index 4 gives
	 * avatar4 and index 9 gives avatar1.
	 */
	public static int getAvatarResId(int index) {
		int resId = R.drawable.avatar1;
		switch (index) {
		case 2:
			resId = R.drawable.avatar2;
			break;
		case 3:
			resId = R.drawable.avatar3;
			break;
		case 4:
			resId = R.drawable.avatar4;
			break;
		case 5:
			resId = R.drawable.avatar5;
			break;
		case 6:
			resId = R.drawable.avatar6;
			break;
		default:
			break;
		}
		return resId;
	}

	public final Mission getMission() {
		return mission;
	}

	public final void setMission(Mission mission) {
		this.mission = mission;
	}

	/**
	 * Chooses the person drawable from the current Progress avatar. Avatars 2 to 6 have their own
	 * image, and any other avatar uses person1.
	 */
	public final int getPersonResId() {
		int resId = R.drawable.person1;
		switch (progress.getAvatar()) {
		case 2:
			resId = R.drawable.person2;
			break;
		case 3:
			resId = R.drawable.person3;
			break;
		case 4:
			resId = R.drawable.person4;
			break;
		case 5:
			resId = R.drawable.person5;
			break;
		case 6:
			resId = R.drawable.person6;
			break;
		default:
			break;
		}
		return resId;
	}

	public static String packageName = "raldafen.com.goldminer";
	public static String energyKey = "vidsenergy", stageKey = "vidsstage",
			worldIdKey = "worldId", worldOrderKey = "worldOrder",
			missionIdKey = "missionId", missionOrderKey = "missionOrder",
			avatarKey = "vidsavatar";
	public static int screenSizeClass, sceneWidth = 310, sceneHeight = 230,
			buttonSize = 170, screenWidth = 480, screenHeight = 320;
	public static float hitBoxScale = 0.8f;

	private Progress progress = null;
	public UserInfo userInfo = new UserInfo();
	private String userId, eventId;
	public static String refCode = "";
	public static String appVersion = "1.0";
	public static GameSession session = null;
	private Mission mission = null;
	public static int providerId = 3;
	public static int timeoutMs = 10000;
	/**
	 * Raw Hashtable shared across the app. Its methods are synchronized, and it throws on null
	 * keys or values.
	 */
	public static Hashtable cache = new Hashtable();
	public static boolean updateCheckPending = false;

	private static GameContext instance = null;

	private GameContext() {
		this.progress = new Progress();
	}

	/**
	 * Reads the Refcode entry from the app.properties asset into the static refCode and returns
	 * it. If the asset can't be opened or read, the error is printed and the previous refCode,
	 * starting as an empty string, is returned. If the file lacks Refcode, getProperty yields null
	 * and refCode becomes null.
	 */
	public static String loadRefCode(Context context) {
		AssetManager assetManager = context.getResources().getAssets();
		Properties props = new Properties();
		try {
			InputStream inputStream = assetManager.open("app.properties");
			props.load(inputStream);
			refCode = props.getProperty("Refcode");
			inputStream.close();
		} catch (IOException e) {
			System.err.println("Failed to open property file");
			e.printStackTrace();
		}
		return refCode;
	}

	/**
	 * Builds the instance on the first call and hands back that same instance on every later call.
	 */
	public static GameContext getInstance() {
		if (instance == null) {
			instance = new GameContext();
		}
		return instance;
	}

	/**
	 * True when the current Progress id is the session's master id. Session must be set first, or
	 * this throws.
	 */
	public static boolean matchesSession() {
		boolean matched = false;
		// equals is called on the Progress id, which starts as an empty string. A null master id
		// therefore gives false rather than an exception.
		if (getInstance().progress.getId().equals(session.getMasterId())) {
			matched = true;
		}
		return matched;

	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final Progress getProgress() {
		return progress;
	}

}
