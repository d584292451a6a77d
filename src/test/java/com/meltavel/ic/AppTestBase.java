package com.meltavel.ic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.activitys.MainActivity;
import com.meltavel.ic.activitys.SettingActivity;
import com.meltavel.ic.stub.CommunityServer;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs each test against a fresh community server stand-in, with the platform stand-in reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	protected CommunityServer server;

	@Before
	public void startServer() {
		server = CommunityServer.start(0);
		// The app reads its server address from "ic.server", so every request goes to this test's
		// server.
		System.setProperty("ic.server", server.url());
		// Platform state is static, so it is reset before each test. Clearing sentMessages lets a
		// test find its own first message at index 0.
		ECDevice.unInitial();
		ECChatManager.sentMessages.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from another thread). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 s. Each round runs posted main-thread work, checks the condition, then
		// sleeps 10 ms so the other thread can answer.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> cls) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the given one started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once. Opening with that same intent keeps its extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
		}
		return open(expected, next);
	}

	/** Taps the field (it takes the focus) and types the text. */
	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener.
		if (!view.performClick()) {
			throw new AssertionError("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row view the list shows at position. */
	public static View row(AdapterView<?> list, int position) {
		// Builds a fresh row from the adapter, not the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at position, as a user does. */
	public static void tap(AdapterView<?> list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		// null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the settings screen with the main screen's settings button. */
	public static SettingActivity settings(MainActivity main) {
		click(main, R.id.main_ll_set);
		return follow(main, SettingActivity.class);
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public MainActivity login() {
		return login(PHONE, PASSWORD);
	}

	public MainActivity login(String phone, String password) {
		final LoginActivity login = open(LoginActivity.class);
		type(login, R.id.PhoneNum, phone);
		type(login, R.id.Pwd, password);
		click(login, R.id.tv_login);
		// The login answer comes from another thread, so this waits for the next screen to start.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, MainActivity.class);
	}
}
