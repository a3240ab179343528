/*
 * Starts SplashActivity under Robolectric and checks that it shows the app name and launches
 * nothing at first. After four seconds of main-looper time it is finishing, and the activity it
 * started is the login screen with name and password fields, a sign-in button labelled from
 * R.string.btnLogin and a register button.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashThenLoginScreen() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Screens.texts(splash).contains(splash.getString(R.string.app_name)));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(splash.isFinishing());
		final LoginActivity login = Screens.next(splash);
		assertNotNull((EditText) login.findViewById(R.id.edt_name));
		assertNotNull((EditText) login.findViewById(R.id.edt_pass));
		assertEquals(login.getString(R.string.btnLogin), ((Button) login.findViewById(R.id.btnsign)).getText().toString());
		assertNotNull((Button) login.findViewById(R.id.btnregister));
	}
}
