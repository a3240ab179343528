/*
 * Wraps SoundManager with one static method per game sound, and each play method skips playback
 * while sound is muted. init must run first with a Context, because it hands SoundManager the
 * fixed list of raw resource ids. One-shot sounds play without looping. Shop, night, background,
 * crank and tired loop until their stop method or pauseAll pauses them. On API level 13 or lower,
 * the crank and tired methods neither play nor pause.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import raldafen.com.R;

public final class SoundEffects
{
  /**
   * Created on the first getInstance call and reused after that; the check and the creation run
   * without any locking.
   */
  private static SoundEffects instance = null;
  /**
   * Set only by init; it belongs to the instance, while every sound method is static.
   */
  private boolean             initialized;


  public static SoundEffects getInstance() {
    if (instance == null)
      instance = new SoundEffects();
    return instance;
  }


  public static void playClick() {
    // SoundManager.play checks the mute flag too; this check just returns before that call.
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.click, false);
  }


  public static void playCetiAlpha() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.ceti_alpha, false);
  }


  public static void playCrystal() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.crystal, false);
  }


  public static void playExplode() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.explode1, false);
  }


  public static void playLaugh() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.laugh, false);
  }


  public static void playRope() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.rope, false);
  }


  public static void playGameOver() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.gameover, false);
  }


  public static void playWinGame() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.wingame, false);
  }


  public static void playCrank() {
    // On API level 13 and below this only logs a message and plays nothing.
    if (Build.VERSION.SDK_INT <= 13) {
      Log.i("notsupport", "not supported this version");
    } else {
      if (SoundManager.isMuted())
        return;
      // A crank loop that is playing is paused first. play then finds it stopped, sets looping and
      // calls start again, which resumes from the paused point.
      if (SoundManager.isPlaying(R.raw.crank)) {
        SoundManager.pause(R.raw.crank);
      }
      SoundManager.play(R.raw.crank, true);
    }
  }


  public static void stopCrank() {
    if (Build.VERSION.SDK_INT > 13) {
      SoundManager.pause(R.raw.crank);
    }
  }


  public static void playTired() {
    if (Build.VERSION.SDK_INT <= 13) {
      return;
    }

    if (SoundManager.isMuted()) {
      return;
    }
    // The same pause-then-play step as playCrank, so a running loop resumes with looping set.
    if (SoundManager.isPlaying(R.raw.tired1)) {
      SoundManager.pause(R.raw.tired1);
    }
    SoundManager.play(R.raw.tired1, true);
  }


  public static void stopTired() {
    if (Build.VERSION.SDK_INT > 13) {
      SoundManager.pause(R.raw.tired1);
    }
  }


  public static void playShop() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.shop, true);
  }


  public static void stopShop() {
    // Unlike stopBackground, this pauses even while muted.
    SoundManager.pause(R.raw.shop);
  }


  public static void playBackground() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.bg_sound, true);
  }


  public static void stopBackground() {
    // While muted this returns without pausing, so background music that was playing when mute was
    // switched on keeps playing.
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.pause(R.raw.bg_sound);
  }


  public static void playNight() {
    if (SoundManager.isMuted()) {
      return;
    }
    SoundManager.play(R.raw.night2, true);
  }


  public static void stopNight() {
    SoundManager.pause(R.raw.night2);
  }


  public static void stopMusic() {
    // Pauses the three looping music tracks whatever the mute state; the crank and tired loops are
    // left as they are.
    SoundManager.pause(R.raw.night2);
    SoundManager.pause(R.raw.bg_sound);
    SoundManager.pause(R.raw.shop);
  }


  public static void pauseAll() {
    // Pauses every registered player, looping ones included.
    SoundManager.pauseAll();
  }


  /**
   * The flag is set before SoundManager.init. Any id missing from this array is silently ignored
   * by play and pause.
   */
  public final void init(Context paramContext) {
    this.initialized = true;

    SoundManager
        .init(paramContext, new int[] {
            R.raw.shop,
            R.raw.night2,
            R.raw.bg_sound,
            R.raw.click,
            R.raw.sell,
            R.raw.nomoney,
            R.raw.gold,
            R.raw.laugh,
            R.raw.stone,
            R.raw.crystal,
            R.raw.ppackage,
            R.raw.explode1,
            R.raw.rope,
            R.raw.gameover,
            R.raw.crank,
            R.raw.tired1,
            R.raw.ceti_alpha,
            R.raw.wingame
        });
  }


  public final boolean isInitialized() {
    return this.initialized;
  }
}
