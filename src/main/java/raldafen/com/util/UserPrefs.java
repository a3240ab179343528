package raldafen.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import raldafen.com.core.GameContext;

/**
 * The game manager storing user's information.
 */
public final class UserPrefs {
	
	private static UserPrefs instance = null;
	private SharedPreferences prefs = null;
	private Context context = null;
	
	private UserPrefs() {
	}
	
	public final static UserPrefs getInstance() {
		if (instance == null) {
			instance = new UserPrefs();
		}
		return instance;
	}
	
	public final void init(Context c) {
		this.context = c;
		prefs = this.context.getSharedPreferences(GameContext.packageName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Mark the flag made of the flag type and the id as TRUE.
	 */
	public final void saveFlag(String flagType, String id) {
		String key = flagType + '_' + id;
		prefs.edit().putBoolean(key, true).commit();
	}
	
	/**
	 * Mark the flag with key as TRUE.
	 */
	public final void markFlag(String key) {
		prefs.edit().putBoolean(key, true).commit();
	}
	
	/** @return Whether the flag made of the flag type and the id is set. */
	public final boolean getFlag(String flagType, String id) {
		String key = flagType + '_' + id;
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * @param s Username.
	 */
	public final void saveUsername(String s) {
		String key = "_username";
		prefs.edit().putString(key, s).commit();
	}
	
	/** @return Saved username. */
	public final String getUsername() {
		String key = "_username";
		return prefs.getString(key, "");
	}
	
	/**
	 * @param s Password.
	 */
	public final void savePassword(String s) {
		String key = "_password";
		prefs.edit().putString(key, s).commit();
	}
	
	/**
	 * @return Password.
	 */
	public final String getPassword() {
		String key = "_password";
		return prefs.getString(key, "");
	}
	
	/**
	 * Save the user-chosen energy.
	 */
	public final void saveEnergy(int i) {
		if (GameContext.getInstance().getProgress() != null) {
			String key = GameContext.getInstance().getProgress().getId() + "_energy";
			
			if (prefs != null) prefs.edit().putInt(key, i).commit();
		}
	}
	
	/**
	 * @return User's energy.
	 */
	public final int getEnergy() {
		if (GameContext.getInstance().getProgress() == null) return 0;
		
		String key = GameContext.getInstance().getProgress().getId() + "_energy";
		return prefs.getInt(key, -1);
	}
	
	/**
	 * Save the user-chosen avatar.
	 */
	public final void saveAvatar(int i) {
		String key = GameContext.getInstance().getProgress().getId() + "_avatar";
		prefs.edit().putInt(key, i).commit();
	}
	
	/**
	 * @return User's avatar.
	 */
	public final int getAvatar() {
		String key = GameContext.getInstance().getProgress().getId() + "_avatar";
		return prefs.getInt(key, -1);
	}
	
	/**
	 * True if a value is set for the given key.
	 */
	public final boolean isSet(String key) {
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * Save whether username and password are remembered.
	 */
	public final void saveRememberMe(boolean b) {
		String key = "_savedUserPass";
		prefs.edit().putBoolean(key, b).commit();
	}
	
	/**
	 * @return TRUE if the user chose to remember username and password.
	 */
	public final boolean isRememberMe() {
		String key = "_savedUserPass";
		return prefs.getBoolean(key, false);
	}
	
}
