package raldafen.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;

/** Test helpers: the stand-in server, following the screens the app opens, waiting for replies, reading a screen. */
final class Screens {
	static final int PORT = Integer.getInteger("raldafen.server.port", 16011);
	/** The screens that next() started, to be stopped after a test. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private Screens() {
	}

	/**
	 * Points the client at the stand-in server on this machine and starts it once, gives the device an id, and runs
	 * the launcher's start (preferences, fonts, ref code), as the app does before its first screen.
	 */
	static void server() {
		System.setProperty("raldafen.server.host", "127.0.0.1");
		System.setProperty("raldafen.server.port", String.valueOf(PORT));
		GameServer.start(PORT);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5a1e7c0ffee00042");
		// the raw sounds get media info, as on a device; an hour long, as the host's looping sounds flood the looper
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Robolectric.buildActivity(SplashActivity.class).create();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	static boolean waitFor(final BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(final Activity from) {
		final Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		}
		try {
			final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			final ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
			opened.add(screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Stops the screens that next() started, as the system does when they leave, so they take no more replies. */
	static void stopAll() {
		for (ActivityController<?> screen : opened) {
			screen.pause().stop();
		}
		opened.clear();
	}

	/** The texts that a view tree shows, one line per view. */
	static String texts(final View view) {
		final StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	static String texts(final Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static String dialogTexts() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	private static void collect(final View view, final StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			final TextView text = (TextView) view;
			String name = "";
			try {
				name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException noName) {
			}
			out.append(view.getClass().getSimpleName()).append(' ').append(name).append(": ")
					.append(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")").append('\n');
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * Signs in on a new login screen and returns the screen it opens: ChooseAvatarAcitvity when the user has no avatar
	 * saved on this device yet, else Main_Activity.
	 */
	static Activity signIn(final String user, final String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText(user);
		((EditText) login.findViewById(R.id.edt_pass)).setText(password);
		login.findViewById(R.id.btnsign).performClick();
		if (!waitFor(login::isFinishing)) {
			throw new AssertionError("sign-in of " + user + " failed: " + dialogTexts());
		}
		return next(login);
	}

	/** Signs in and, if asked, chooses the first avatar: the user's lobby, once its user info has arrived. */
	static Main_Activity lobby(final String user, final String password) {
		Activity screen = signIn(user, password);
		if (screen instanceof ChooseAvatarAcitvity) {
			final GridView grid = (GridView) screen.findViewById(R.id.sub_menu_gridview);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			final Activity choose = screen;
			if (!waitFor(choose::isFinishing)) {
				throw new AssertionError("no avatar chosen: " + dialogTexts());
			}
			screen = next(choose);
		}
		// the lobby's progress dialog goes when the first reply, the user info, is handled
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return (Main_Activity) screen;
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	static String toastText() {
		final android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? "" : texts(toast.getView());
	}
}
