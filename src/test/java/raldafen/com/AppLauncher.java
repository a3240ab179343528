package raldafen.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, with Robolectric as its host and the stand-in server on this machine, and prints
 * what each screen shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		Screens.server();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName() + "\n" + Screens.texts(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		final Activity login = Screens.next(splash);
		System.out.println("== " + login.getClass().getSimpleName() + "\n" + Screens.texts(login));
	}
}
