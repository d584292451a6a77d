/*
 * Exercises login, registration, password recovery, password change and sign-out end to end
 * through the real screens, against the community server that AppTestBase starts for each test.
 * Private helpers fill forms, wait for toasts that depend on HTTP replies, and read whether the
 * chat platform shows a user online; server.lastCode and server.resident expose what the server
 * issued and stored so the tests can check both sides.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.meltavel.ic.activitys.ChangeMimaActivity;
import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.activitys.MainActivity;
import com.meltavel.ic.activitys.RegistActivity;
import com.meltavel.ic.activitys.RegistGetCodeActivity;
import com.meltavel.ic.activitys.SettingActivity;
import com.meltavel.ic.activitys.SettingXGPwdActivity;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

public class AccountTest extends AppTestBase {

	private static final String NEW_PHONE = "13900000009";

	/**
	 * getUserState answers through a callback, so the result goes into a one-element array (lambda
	 * captures must be effectively final) and the main looper is idled to run any posted callback
	 * before the value is read.
	 */
	private static boolean online(String user) {
		boolean[] online = new boolean[1];
		ECDevice.getUserState(user, (error, state) -> online[0] = state.isOnline());
		shadowOf(Looper.getMainLooper()).idle();
		return online[0];
	}

	/**
	 * Used where the toast only appears after an HTTP reply on another thread, so a plain check
	 * right after the click could see an older toast.
	 */
	private static void clickAndWaitFor(Activity activity, int id, String toast) {
		click(activity, id);
		waitFor(() -> toast.equals(toast()));
	}

	/**
	 * Clicks and hands back the same activity so a click can be chained straight into follow.
	 */
	private static Activity clicked(Activity activity, int id) {
		click(activity, id);
		return activity;
	}

	/**
	 * Requesting a code must close the get-code screen and start registration; waitFor is needed
	 * because that happens only after the server answers.
	 */
	private RegistActivity codeIssuedTo(String phone) {
		RegistGetCodeActivity getCode = open(RegistGetCodeActivity.class);
		type(getCode, R.id.phone, phone);
		click(getCode, R.id.getCode);
		waitFor(() -> shadowOf(getCode).peekNextStartedActivity() != null);
		assertTrue(getCode.isFinishing());
		return follow(getCode, RegistActivity.class);
	}

	private static void fillRegistration(RegistActivity regist, String code, String password, String again) {
		type(regist, R.id.code, code);
		type(regist, R.id.regist_name, "赵六");
		type(regist, R.id.pwd_one, password);
		type(regist, R.id.pwd_two, again);
	}

	private static void fillNewPassword(SettingXGPwdActivity change, String old, String password, String again) {
		type(change, R.id.old_pwd, old);
		type(change, R.id.new_pwd, password);
		type(change, R.id.new_sure_pwd, again);
	}

	@Test
	public void loginSavesTheAccountSignsInToThePlatformAndOpensTheMainScreen() {
		MainActivity main = login();
		// A successful login must leave the session token, the room list and the user name in
		// SharedPreferences, and the platform initialised with this account online.
		assertTrue(main.getSharedPreferences("session_info", 0).getString("session_info", "").contains("token"));
		assertTrue(main.getSharedPreferences("roominfo", 0).getString("roominfo", "").contains("阳光花园1栋1单元101室"));
		assertEquals("张三", main.getSharedPreferences("user_info", 0).getString("userName", ""));
		assertTrue(ECDevice.isInitialized());
		assertTrue(online(PHONE));
	}

	@Test
	public void loginChecksNumberAndPasswordBeforeSending() {
		LoginActivity login = open(LoginActivity.class);
		// Each row is number, password and expected toast: a 12-prefixed number, then an empty, a
		// 5-character and a 22-character password.
		String[][] cases = { { "12345678901", PASSWORD, "手机号不正确，请重新书写" }, { PHONE, "", "密码不能为空" },
				{ PHONE, "12345", "密码过短" }, { PHONE, "1234567890123456789012", "密码过长" } };
		for (String[] c : cases) {
			type(login, R.id.PhoneNum, c[0]);
			type(login, R.id.Pwd, c[1]);
			click(login, R.id.tv_login);
			assertEquals(c[2], toast());
		}
		// No screen was started by any row, so these checks reject the input before any request is
		// sent.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusalAndNoMainScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.PhoneNum, PHONE);
		type(login, R.id.Pwd, "1234567");
		clickAndWaitFor(login, R.id.tv_login, "用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// After the refusal the login screen stays open and its progress dialog is gone.
		assertFalse(login.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		assertFalse(online(PHONE));

		// Port 0 lets the OS pick a free port; the handler replies 200 with length -1, meaning no
		// body, to test an empty answer.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// Pointing "ic.server" here sends the next login request to the empty server; the test
		// only waits for the dialog to close and checks that no screen opens.
		System.setProperty("ic.server", "http://127.0.0.1:" + empty.getAddress().getPort());
		click(login, R.id.tv_login);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		empty.stop(0);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void eyeIconShowsThePasswordAndLinksOpenRegistrationAndRecovery() {
		LoginActivity login = open(LoginActivity.class);
		EditText pwd = (EditText) login.findViewById(R.id.Pwd);
		click(login, R.id.img_yj);
		// Each tap on the eye icon toggles the password field between visible and hidden input
		// types.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		click(login, R.id.img_yj);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		assertEquals("注册", text(login, R.id.voice_video_switch));
		click(login, R.id.voice_video_switch);
		follow(login, RegistGetCodeActivity.class);
		click(login, R.id.zhPwd);
		follow(login, ChangeMimaActivity.class);
	}

	@Test
	public void registrationWithTheIssuedCodeCreatesTheAccount() {
		RegistActivity regist = codeIssuedTo(NEW_PHONE);
		// server.lastCode returns the last code issued to that number, so the registration uses
		// the genuine code.
		fillRegistration(regist, server.lastCode(NEW_PHONE), "abcdef", "abcdef");
		click(regist, R.id.sure_regist);
		waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
		follow(regist, LoginActivity.class);
		assertEquals("赵六", server.resident(NEW_PHONE).getString("userName"));
		// Logging in with the new password proves the account really exists.
		login(NEW_PHONE, "abcdef");
	}

	@Test
	public void registrationResendsTheCodeOnlyAfterTheCountdownAndShowsPasswords() {
		RegistActivity regist = codeIssuedTo(NEW_PHONE);
		String first = server.lastCode(NEW_PHONE);
		// One second in, the resend link is hidden and the countdown text ends with the seconds
		// suffix; 60 more seconds hide the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, regist.findViewById(R.id.cxSend).getVisibility());
		assertTrue(text(regist, R.id.time_60).endsWith("s后重发"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.GONE, regist.findViewById(R.id.time_60).getVisibility());
		click(regist, R.id.cxSend);
		// Resending hides the link again and must issue a code different from the first.
		waitFor(() -> regist.findViewById(R.id.cxSend).getVisibility() == View.GONE);
		assertFalse(first.equals(server.lastCode(NEW_PHONE)));
		click(regist, R.id.yanjing_one);
		click(regist, R.id.yanjing);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) regist.findViewById(R.id.pwd_one)).getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) regist.findViewById(R.id.pwd_two)).getInputType());
	}

	@Test
	public void registrationRefusesBadNumberShortOrMismatchedPasswordAndWrongCode() {
		RegistGetCodeActivity getCode = open(RegistGetCodeActivity.class);
		type(getCode, R.id.phone, "1390000000");
		click(getCode, R.id.getCode);
		assertEquals("手机号格式不对，请核对", toast());
		// A 10-digit number is refused locally, so the server never issues a code for it.
		assertNull(server.lastCode("1390000000"));
		RegistActivity regist = codeIssuedTo(NEW_PHONE);
		fillRegistration(regist, "000000", "abc", "abc");
		click(regist, R.id.sure_regist);
		assertEquals("密码过短", toast());
		fillRegistration(regist, "000000", "abcdef", "abcdeg");
		click(regist, R.id.sure_regist);
		assertEquals("两次输入的密码不一致", toast());
		// Chooses a six-digit code guaranteed to differ from the issued one.
		String wrong = server.lastCode(NEW_PHONE).equals("000000") ? "000001" : "000000";
		fillRegistration(regist, wrong, "abcdef", "abcdef");
		clickAndWaitFor(regist, R.id.sure_regist, "验证码错误");
		assertNull(shadowOf(regist).getNextStartedActivity());
		// A wrong code must leave no resident stored for the new number.
		assertNull(server.resident(NEW_PHONE));
	}

	@Test
	public void recoveryWithTheCodeSetsTheNewPassword() {
		ChangeMimaActivity recover = open(ChangeMimaActivity.class);
		type(recover, R.id.phoneNum, PHONE);
		// time_60 is both the get-code button and the countdown label; 60 seconds after the change
		// it reads the button text again.
		clickAndWaitFor(recover, R.id.time_60, "获取验证码发送成功");
		assertTrue(text(recover, R.id.time_60).endsWith("s后重发"));
		type(recover, R.id.code, server.lastCode(PHONE));
		type(recover, R.id.password, "newpass1");
		type(recover, R.id.surepassword, "newpass1");
		clickAndWaitFor(recover, R.id.tv_xiugai, "修改密码成功");
		assertTrue(recover.isFinishing());
		assertEquals("newpass1", server.resident(PHONE).getString("password"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(recover, R.id.time_60));
	}

	@Test
	public void recoveryRefusesBadNumberShortOrMismatchedPasswordAndWrongCode() {
		ChangeMimaActivity recover = open(ChangeMimaActivity.class);
		type(recover, R.id.phoneNum, "1380000000");
		click(recover, R.id.time_60);
		assertEquals("手机号不正确，请重新输入", toast());
		type(recover, R.id.phoneNum, PHONE);
		type(recover, R.id.code, "000000");
		type(recover, R.id.password, "abc");
		click(recover, R.id.tv_xiugai);
		assertEquals("新密码不能小于6位", toast());
		type(recover, R.id.password, "abcdef");
		type(recover, R.id.surepassword, "abcdeg");
		click(recover, R.id.tv_xiugai);
		assertEquals("确认密码不正确", toast());
		type(recover, R.id.surepassword, "abcdef");
		// With a wrong code the final toast is the generic failure, but the server's own message
		// must have been shown earlier; the stored password stays unchanged.
		clickAndWaitFor(recover, R.id.tv_xiugai, "修改密码失败");
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertEquals(PASSWORD, server.resident(PHONE).getString("password"));
	}

	@Test
	public void changePasswordFromSettingsWithTheSession() {
		// Reaches the change screen as a user would: login, the settings button, then the
		// change-password row.
		SettingXGPwdActivity change = follow(clicked(settings(login()), R.id.setting_xgPwd), SettingXGPwdActivity.class);
		fillNewPassword(change, PASSWORD, "secret9", "secret9");
		clickAndWaitFor(change, R.id.sure, "密码修改成功！");
		assertTrue(change.isFinishing());
		assertEquals("secret9", server.resident(PHONE).getString("password"));
	}

	@Test
	public void changePasswordRefusesMismatchWrongOldPasswordAndStaleSession() throws Exception {
		SettingXGPwdActivity change = follow(clicked(settings(login()), R.id.setting_xgPwd), SettingXGPwdActivity.class);
		fillNewPassword(change, PASSWORD, "secret9", "secret8");
		click(change, R.id.sure);
		assertEquals("两次输入的密码不一致", toast());
		fillNewPassword(change, "wrong1", "secret9", "secret9");
		clickAndWaitFor(change, R.id.sure, "原密码错误");
		// The same account logs in on another phone: this session goes stale.
		HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "/zhsq-ws/services/person/login").openConnection();
		other.setDoOutput(true);
		// The server takes a form field named json holding the URL-encoded request body.
		other.getOutputStream().write(("json=" + URLEncoder.encode("{\"data\":{\"phoneNumber\":\"" + PHONE
				+ "\",\"password\":\"" + PASSWORD + "\"}}", "UTF-8")).getBytes());
		// Reading the whole reply ensures the server has finished this login before the screen
		// tries again.
		other.getInputStream().readAllBytes();
		fillNewPassword(change, PASSWORD, "secret9", "secret9");
		clickAndWaitFor(change, R.id.sure, "用户令牌失败,请重新登录");
		assertFalse(change.isFinishing());
		assertEquals(PASSWORD, server.resident(PHONE).getString("password"));
	}

	@Test
	public void exitSignsOutClosesEveryScreenAndOpensLogin() {
		MainActivity main = login();
		SettingActivity settings = settings(main);
		click(settings, R.id.exit);
		follow(settings, LoginActivity.class);
		// Exit must finish every open screen, sign the account out of the platform and
		// uninitialise it.
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertFalse(online(PHONE));
		assertFalse(ECDevice.isInitialized());
	}
}
