/*
 * Exercises the register screen opened from the login screen. It covers a successful register that
 * returns to login and signs in by itself, a name that is already taken, and the form checks that
 * refuse input with a toast. Success and the taken name are confirmed against the password the
 * server holds for the account.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.text.MessageFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/** Opens the register screen from the login screen's button. */
	private static RegisterActivity open() {
		// setup() takes the login screen through create, start and resume, so its buttons respond
		// to clicks.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnregister).performClick();
		// The register button finishes the login screen within the click, so no wait is needed.
		assertTrue(login.isFinishing());
		return Screens.next(login);
	}

	private static void fill(final RegisterActivity register, final String user, final String pass, final String pass2) {
		((EditText) register.findViewById(R.id.edit_username)).setText(user);
		((EditText) register.findViewById(R.id.edit_pass1)).setText(pass);
		((EditText) register.findViewById(R.id.edt_pass2)).setText(pass2);
		// Each call sets all three fields before the click, so no input carries over between the
		// cases of a loop.
		register.findViewById(R.id.btnRegister).performClick();
	}

	@Test
	public void registerThenSignsInAutomatically() {
		Screens.server();
		final RegisterActivity register = open();
		// The surrounding spaces are trimmed, and the account is stored and filled in later as
		// "dave7".
		fill(register, " dave7 ", "dave777", "dave777");
		assertTrue(Screens.waitFor(register::isFinishing));
		final GameServer.User dave = GameServer.start(Screens.PORT).users.get("dave7");
		assertEquals("dave777", dave.pw);

		// back on the login screen, which signs in by itself
		final LoginActivity login = Screens.next(register);
		// The login screen comes back with the new name filled in and then signs in without a
		// click. With no avatar saved on this device yet, it goes on to ChooseAvatarAcitvity.
		assertEquals("dave7", ((EditText) login.findViewById(R.id.edt_name)).getText().toString());
		assertTrue(Screens.waitFor(login::isFinishing));
		assertTrue(Screens.next(login) instanceof ChooseAvatarAcitvity);
	}

	@Test
	public void takenNameShowsItsMessage() {
		Screens.server();
		final RegisterActivity register = open();
		fill(register, "alice", "other123", "other123");
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains(register.getString(R.string.username_existed_error))));
		assertFalse(register.isFinishing());
		// alice's password is still "alice123", so the refused register changed nothing on the
		// server.
		assertEquals("alice123", GameServer.start(Screens.PORT).users.get("alice").pw);
	}

	@Test
	public void formChecksShowTheirMessages() {
		Screens.server();
		final RegisterActivity register = open();
		// Each row holds a name, a password, the repeat and the expected message. Four characters
		// are below the minimum of 5 and sixteen are above the maximum of 15, for both the name
		// and the password. A name of one space counts as blank, a letter with an accent is
		// refused, and an empty or different repeat gives errnotSamePass.
		final String[][] cases = {{" ", "secret1", "secret1", register.getString(R.string.errblankUserPass)},
				{"abcd", "secret1", "secret1", MessageFormat.format(register.getString(R.string.errMinUserPass), 5)},
				{"abcdefghijklmnop", "secret1", "secret1", MessageFormat.format(register.getString(R.string.errMaxUserPass), 15)},
				{"dav\u00e9x", "secret1", "secret1", register.getString(R.string.errUserInvalid)},
				{"eve12", "", "", register.getString(R.string.errblankUserPass)},
				{"eve12", "abcd", "abcd", MessageFormat.format(register.getString(R.string.errMinUserPass), 5)},
				{"eve12", "abcdefghijklmnop", "abcdefghijklmnop", MessageFormat.format(register.getString(R.string.errMaxUserPass), 15)},
				{"eve12", "secret1", "secret2", register.getString(R.string.errnotSamePass)},
				{"eve12", "secret1", "", register.getString(R.string.errnotSamePass)}};
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2]);
			// The failure message joins the three inputs, so it names the case that failed.
			assertTrue(c[0] + "/" + c[1] + "/" + c[2], Screens.toastText().contains(c[3]));
		}
		// None of the nine cases showed a dialog.
		assertNull("nothing sent", ShadowDialog.getLatestDialog());

		// cancel goes back to the login screen
		register.findViewById(R.id.btnCancel).performClick();
		// Cancel finishes the register screen and asks for LoginActivity.
		assertTrue(register.isFinishing());
		assertTrue(Screens.next(register) instanceof LoginActivity);
	}
}
