/*
 * Robolectric tests drive the sign-in screen against a game server on Screens.PORT. They cover the
 * form checks, the avatar choice that leads to the lobby, the remembered fields, the server's
 * refusals, an inactive account's offer to activate by SMS, and a reply whose multi-byte character
 * is split across two socket reads. Five of the six tests call Screens.server() first and then act
 * only through views. They wait with Screens.waitFor on a condition such as an activity finishing
 * or a dialog text appearing, and use Screens.next to pick up the activity that a finished screen
 * opened.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import raldafen.com.core.GameContext;
import raldafen.com.net.channel.Broadcaster;
import raldafen.com.net.channel.Dispatcher;
import raldafen.com.net.channel.Interest;
import raldafen.com.net.socket.SocketClient;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Builds a new sign-in screen, fills both fields and taps sign in, then returns without
	 * waiting, so each caller must wait for finishing or for an alert itself.
	 */
	private static LoginActivity login(final String user, final String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText(user);
		((EditText) login.findViewById(R.id.edt_pass)).setText(password);
		login.findViewById(R.id.btnsign).performClick();
		return login;
	}

	private static void alertShows(final String message) {
		// The expected text is also the failure message, so a missing alert reports which text was
		// awaited.
		assertTrue(message, Screens.waitFor(() -> Screens.dialogTexts().contains(message)));
	}

	@Test
	public void signInChoosesAvatarThenLobbyAndRemembersTheFields() {
		final GameServer server = GameServer.start(Screens.PORT);
		Screens.server();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("carol");
		((EditText) login.findViewById(R.id.edt_pass)).setText("carol123");
		((CheckBox) login.findViewById(R.id.cbxSavePass)).setChecked(true);
		// The save box is ticked before the tap, which is what lets the second screen below come
		// up with both fields already filled.
		login.findViewById(R.id.btnsign).performClick();
		assertTrue(Screens.waitFor(login::isFinishing));
		final ChooseAvatarAcitvity choose = Screens.next(login);
		final GridView grid = (GridView) choose.findViewById(R.id.sub_menu_gridview);
		// a cell recycled for another position shows that position's avatar
		assertEquals("TextView grid_item_label: Avatar 2\n",
				Screens.texts(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid)));
		// Position 1 shows "Avatar 2", so avatar numbers run one above positions: tapping position
		// 4 must store avatar 5 for the account on the server.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertTrue(Screens.waitFor(choose::isFinishing));
		assertTrue(Screens.next(choose) instanceof Main_Activity);
		assertEquals(5, server.users.get("carol").avatar);

		// next time the fields are filled, and the saved avatar leads straight to the lobby
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("carol", ((EditText) again.findViewById(R.id.edt_name)).getText().toString());
		assertEquals("carol123", ((EditText) again.findViewById(R.id.edt_pass)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cbxSavePass)).isChecked());
		// This time the account already has an avatar, so the sign-in goes straight to the lobby
		// without the chooser.
		again.findViewById(R.id.btnsign).performClick();
		assertTrue(Screens.waitFor(again::isFinishing));
		final Activity lobby = Screens.next(again);
		assertTrue(lobby instanceof Main_Activity);
		// The avatar chosen in the first round is now read back from the game progress on the
		// client, not from the server's record.
		assertEquals(5, GameContext.getInstance().getProgress().getAvatar());
	}

	@Test
	public void formChecksShowTheirMessagesAndSendNothing() {
		Screens.server();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is name, password and expected toast. 4 characters fall under the minimum of 5
		// and 16 exceed the maximum of 15, "ab_cd" fails the name check, and a password of one
		// space counts as blank.
		final String[][] cases = {{"", "secret1", login.getString(R.string.errblankUserPass)},
				{"carol", " ", login.getString(R.string.errblankUserPass)},
				{"abcd", "secret1", MessageFormat.format(login.getString(R.string.errMinUserPass), 5)},
				{"abcdefghijklmnop", "secret1", MessageFormat.format(login.getString(R.string.errMaxUserPass), 15)},
				{"ab_cd", "secret1", login.getString(R.string.errUserInvalid)},
				{"carol", "abcd", MessageFormat.format(login.getString(R.string.errMinUserPass), 5)},
				{"carol", "abcdefghijklmnop", MessageFormat.format(login.getString(R.string.errMaxUserPass), 15)}};
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.edt_name)).setText(c[0]);
			((EditText) login.findViewById(R.id.edt_pass)).setText(c[1]);
			// Every row taps the same screen again, so each check must reject its input and leave
			// the form usable.
			login.findViewById(R.id.btnsign).performClick();
			assertTrue(c[0] + "/" + c[1], Screens.toastText().contains(c[2]));
		}
		// No dialog of any kind opened during the loop, so no row got past the checks to the step
		// that opens one.
		assertNull("no sign-in started", ShadowDialog.getLatestDialog());
	}

	@Test
	public void signsInOnADeviceWithoutAnAndroidId() {
		Screens.server();
		// Clearing the device id makes the sign-in run with a null id, and it must still finish
		// the screen.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		final LoginActivity login = login("carol", "carol123");
		assertTrue(Screens.waitFor(login::isFinishing));
	}

	@Test
	public void refusalsShowTheirAlerts() throws Exception {
		Screens.server();
		final LoginActivity wrong = login("alice", "alice999");
		alertShows(wrong.getString(R.string.username_pass_notcorrect));
		// A wrong password leaves the screen open so the user can retry.
		assertFalse(wrong.isFinishing());

		// another device holds the account
		try (Socket other = new Socket("127.0.0.1", Screens.PORT)) {
			final OutputStream out = other.getOutputStream();
			// The request is one JSON object ended by a blank line, the same framing as the split
			// reply in the next test.
			out.write("{\"operation\":\"login\",\"userid\":\"alice\",\"password\":\"alice123\"}\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			final InputStream in = other.getInputStream();
			// This blocking read waits for the server's answer, so the app's attempt only starts
			// after the other login has gone through.
			in.read(new byte[100]);
			final LoginActivity inUse = login("alice", "alice123");
			alertShows(inUse.getString(R.string.acount_is_using_error));
			assertFalse(inUse.isFinishing());
		}
	}

	@Test
	public void characterSplitAcrossReadsArrivesWhole() throws Exception {
		final List<String> got = new ArrayList<>();
		// The receiver listens for this action with the default category and collects each
		// broadcast's "EXTENDED_STATUS_LOG" extra, which is the decoded message.
		final IntentFilter inbox = new IntentFilter("raldafen.com.InboxActivity");
		inbox.addCategory(Intent.CATEGORY_DEFAULT);
		Broadcaster.getInstance().init(RuntimeEnvironment.getApplication());
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra("EXTENDED_STATUS_LOG"));
			}
		}, inbox);
		// Port 0 lets the system pick a free port, which the client then connects to.
		try (ServerSocket server = new ServerSocket(0)) {
			final SocketClient client = new SocketClient();
			client.connect("127.0.0.1", server.getLocalPort());
			final Dispatcher dispatcher = new Dispatcher();
			dispatcher.open();
			dispatcher.startLoop();
			// The read mask and the dispatcher are set before registering, so the dispatcher
			// watches the client for reads from the start.
			client.setMask(Interest.READ_MASK);
			client.setDispatcher(dispatcher);
			dispatcher.register(client);
			try (Socket link = server.accept()) {
				// the first read ends after the first of the two bytes of 'Đ'
				final byte[] reply = "{\"operation\":\"getMessageList\",\"from\":\"Đông\"}\r\n\r\n".getBytes(StandardCharsets.UTF_8);
				link.getOutputStream().write(reply, 0, 39);
				// The pause gives the dispatcher time to read the first part alone, so the client
				// must keep the incomplete byte until the rest arrives.
				Thread.sleep(300);
				link.getOutputStream().write(reply, 39, reply.length - 39);
				assertTrue(Screens.waitFor(() -> !got.isEmpty()));
				assertEquals("Đông", new JSONObject(got.get(0)).getString("from"));
			}
			// Leaving the inner try closes the server's side, and the client must notice the end
			// of stream and drop the connection.
			assertTrue(Screens.waitFor(() -> !client.isConnected()));
		}
	}

	@Test
	public void inactiveAccountOffersActivationBySms() {
		Screens.server();
		final LoginActivity login = login("inactive", "inactive123");
		alertShows(MessageFormat.format(login.getString(R.string.account_not_active), 5000, 1000));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, so it is run before the sent SMS is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		final ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("8576", sms.getDestinationAddress());
		// trim() keeps the expected text free of outer spaces whatever the reference code holds.
		assertEquals(("GM KH inactive " + GameContext.refCode).trim(), sms.getText());
		assertFalse(dialog.isShowing());
		// the paid SMS never reaches the stand-in: the account stays unactivated
		assertFalse(GameServer.start(Screens.PORT).users.get("inactive").active);
		// Declining nothing and sending the SMS still leaves the sign-in screen open, because the
		// account is not yet active.
		assertFalse(login.isFinishing());
	}
}
