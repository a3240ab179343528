/*
 * Keeps one MediaPlayer per raw resource id, built once by init, and lets callers play or pause a
 * sound by that id. The ids and players live in parallel static arrays, so resIds[i] names
 * players[i], and each lookup scans the array in order. A global mute flag stops play but not
 * pause.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundManager {
	private static boolean muted = false;
	private static boolean initialized;
	/**
	 * An entry is null where MediaPlayer.create failed; play and pause return early for such
	 * entries.
	 */
	private static MediaPlayer players[];
	private static int resIds[];
	private static float volumes[];
	public static void play(int resId, boolean looping) {
		if (resIds == null || muted)
			return;
		for (int i = 0; i < resIds.length; i++) {
			if (resIds[i] == resId) {
				if (players[i] == null)
					return;
				// A sound that is already playing keeps running, and its looping flag is not
				// changed.
				if (!players[i].isPlaying()) {
					players[i].setLooping(looping);
					players[i].start();
				}
			}
		}
	}
	public static void init(Context context, int[] resourceIds) {
		// Only the first call builds players; later calls leave them unchanged, even when given
		// other ids.
		if (!initialized) {
			players = new MediaPlayer[resourceIds.length];
			resIds = new int[resourceIds.length];
			volumes = new float[resourceIds.length];
			
			for (int i = 0; i < resourceIds.length; i++) {
				players[i] = MediaPlayer.create(context, resourceIds[i]);
				resIds[i] = resourceIds[i];
			}
		}
		initialized = true;
	}
	public static void setMuted(boolean yesNo) {
		SoundManager.muted = yesNo;
	}
	public static boolean isMuted() {
		return muted;
	}
	public static boolean isPlaying(int resId) {
		if (resIds != null) {
			for (int i = 0; i < resIds.length; i++) {
				if (resIds[i] == resId) {
					// players[i] must be non-null here, since isPlaying is called on it without a
					// check.
					return players[i].isPlaying();
				}
			}
		}
		return false;
	}
	public static void pauseAll() {
		if (players != null) {
			for (int i = 0; i < resIds.length; i++) {
				if (players[i] != null)
					if (players[i].isPlaying()) {
						// An exception from pause is ignored so the loop goes on to the remaining
						// players.
						try {
							players[i].pause();
						}
						catch (Exception e) {
							
						}
						
					}
			}
		}
	}
	public static void pause(int resId) {
		if (resIds != null) {
			for (int i = 0; i < resIds.length; i++) {
				if (resIds[i] == resId) {
					if (players[i] == null)
						return;
					if (players[i].isPlaying())
						try{
							players[i].pause();
						}
					catch (Exception e) {
						
					}
				}
			}
		}
		
	}
	
	
	
}
