/*
 * Runs the settings screens under Robolectric and checks their effects beyond the screen as well
 * as on it. The tests cover toggle states kept when the screen is opened again, and the screen
 * each row starts. They check whether an incoming call broadcast or a boot broadcast starts an
 * activity, and that do-not-disturb is kept per room. They also cover the legal, about and website
 * pages, feedback checks and the support call. Started activities are read one at a time from
 * Robolectric's record through nextStarted. Each broadcast is followed by idling the main looper,
 * so its receivers have run before any assertion.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.meltavel.ic.activitys.GuanWangActivity;
import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.activitys.SettingAboutActivity;
import com.meltavel.ic.activitys.SettingActivity;
import com.meltavel.ic.activitys.SettingLXKFActivity;
import com.meltavel.ic.activitys.SettingMDRActivity;
import com.meltavel.ic.activitys.SettingTKFWActivity;
import com.meltavel.ic.activitys.SettingYJFKActivity;
import com.meltavel.ic.activitys.SettingYSBActivity;
import com.meltavel.ic.activitys.UserStatementActivity;
import com.meltavel.ic.activitys.UserXieYiActivity;
import com.meltavel.ic.activitys.VoIPCallInActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

	/**
	 * TOGGLES and ICONS are parallel: the icon at index i shows the state of the toggle row at
	 * index i, so their orders must match.
	 */
	static final int[] TOGGLES = { R.id.setting_kaijirunning, R.id.setting_server, R.id.setting_version,
			R.id.setting_wifi, R.id.setting_3g, R.id.setting_4g, R.id.setting_mdr };
	static final int[] ICONS = { R.id.kaijirunning_img, R.id.set_server_img, R.id.newVersion_img,
			R.id.wifi_img, R.id.img_3g, R.id.img_4g, R.id.imgMDR };

	/**
	 * Each call takes the next recorded start off Robolectric's list and returns null when there
	 * is none, so a test reads starts in the order they happened.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues the broadcast; idling the main looper runs the receivers and
		// anything they post before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowTheUserAndKeepEachToggle() {
		SettingActivity settings = settings(login());
		assertEquals("张三", text(settings, R.id.user_nicheng));
		assertEquals(PHONE, text(settings, R.id.user_phone));
		assertEquals("版本号\t\t1.0", text(settings, R.id.set_version));
		// Every toggle is clicked once and wifi a second time. The fresh screen must then show
		// every icon selected but wifi's, so each click flipped its setting and the settings
		// outlived the first screen.
		for (int id : TOGGLES) {
			click(settings, id);
		}
		click(settings, R.id.setting_wifi);
		SettingActivity again = open(SettingActivity.class);
		for (int i = 0; i < ICONS.length; i++) {
			assertEquals(ICONS[i] != R.id.wifi_img, again.findViewById(ICONS[i]).isSelected());
		}
	}

	@Test
	public void everyRowOpensItsScreen() {
		SettingActivity settings = open(SettingActivity.class);
		int[] rows = { R.id.setting_ysb, R.id.setting_tkfw, R.id.setting_yjfk, R.id.setting_lxkf, R.id.setting_about };
		Class<?>[] screens = { SettingYSBActivity.class, SettingTKFWActivity.class, SettingYJFKActivity.class,
				SettingLXKFActivity.class, SettingAboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			follow(settings, screens[i].asSubclass(Activity.class));
		}
		click(settings, R.id.rl_back);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void doNotDisturbTurnsAwayDoorCalls() {
		SettingActivity settings = settings(login());
		// Both broadcasts reuse this Intent, and putExtra replaces the call id, so the second one
		// carries in-2 instead of in-1.
		Intent call = new Intent(ECNotifyReceiver.ACTION_CALL_INCOMING).putExtra("com.ccp.phone.caller", "DR0000000001")
				.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO);
		// With do-not-disturb on, the incoming video call starts nothing; the second click turns
		// it off and the next call opens VoIPCallInActivity.
		click(settings, R.id.setting_mdr);
		broadcast(call.putExtra("com.ccp.phone.callId", "in-1"));
		assertNull(nextStarted());
		click(settings, R.id.setting_mdr);
		broadcast(call.putExtra("com.ccp.phone.callId", "in-2"));
		assertEquals(VoIPCallInActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void bootOpensTheAppOnlyWhenStartAtBootIsOn() {
		// With start-at-boot off, the boot broadcast starts nothing; after the toggle is clicked
		// it starts LoginActivity.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(nextStarted());
		click(open(SettingActivity.class), R.id.setting_kaijirunning);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = nextStarted();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The start follows a broadcast, outside any activity, where Android requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void doNotDisturbIsKeptPerRoom() {
		login();
		ListView rooms = open(SettingMDRActivity.class).findViewById(R.id.miandarao_listview);
		// The logged-in account has two rooms. Tapping the second one marks only that room, and
		// the mark survives opening the screen again; a second tap clears it.
		assertEquals(2, rooms.getCount());
		assertEquals("阳光花园2栋1单元305室", text(row(rooms, 1), R.id.xiaoquName));
		tap(rooms, 1);
		rooms = open(SettingMDRActivity.class).findViewById(R.id.miandarao_listview);
		assertFalse(row(rooms, 0).findViewById(R.id.mdr_select).isSelected());
		assertTrue(row(rooms, 1).findViewById(R.id.mdr_select).isSelected());
		tap(rooms, 1);
		rooms = open(SettingMDRActivity.class).findViewById(R.id.miandarao_listview);
		assertFalse(row(rooms, 1).findViewById(R.id.mdr_select).isSelected());
	}

	@Test
	public void termsAboutAndSupportLeadToTheirPages() {
		SettingTKFWActivity terms = open(SettingTKFWActivity.class);
		click(terms, R.id.rl_xy);
		// Each row opens its page, and that page must show the matching string resource.
		assertEquals(terms.getString(R.string.tiaokuan), text(follow(terms, UserXieYiActivity.class), R.id.tv_tiaokuan));
		click(terms, R.id.rl_mzsm);
		assertEquals(terms.getString(R.string.mianz), text(follow(terms, UserStatementActivity.class), R.id.tv_mianz));
		SettingAboutActivity about = open(SettingAboutActivity.class);
		click(about, R.id.tv_about);
		// The about link opens the website screen, whose WebView must have loaded the site
		// address.
		WebView page = follow(about, GuanWangActivity.class).findViewById(R.id.webView);
		assertEquals("http://www.community.example/", shadowOf(page).getLastLoadedUrl());
		click(about, R.id.rl_back);
		assertTrue(about.isFinishing());
		SettingLXKFActivity support = open(SettingLXKFActivity.class);
		click(support, R.id.guanwang);
		follow(support, GuanWangActivity.class);
	}

	@Test
	public void websiteShowsItsLoadingProgress() {
		GuanWangActivity site = open(GuanWangActivity.class);
		WebView page = site.findViewById(R.id.webView);
		View bar = site.findViewById(R.id.wv_progressBar);
		// Progress is driven through the WebChromeClient the screen installed. A value of 100 must
		// hide the bar, and a later 40 must show it again holding 40.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
	}

	@Test
	public void feedbackNeedsText() {
		SettingYJFKActivity feedback = open(SettingYJFKActivity.class);
		// Text of only spaces counts as empty: a toast asks for text and the screen stays open.
		type(feedback, R.id.editText, "  ");
		click(feedback, R.id.tv_send);
		assertEquals("请输入文字,如无意见请点击返回即可,谢谢.", toast());
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.editText, "门禁很好用");
		click(feedback, R.id.tv_send);
		assertEquals("提交成功。谢谢你", toast());
		assertTrue(feedback.isFinishing());
	}

	private static void call() {
		// Presses the positive button of the latest dialog, the one that confirms the call, and
		// idles so its click has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void supportCallsOnlyWithASim() {
		click(open(SettingLXKFActivity.class), R.id.kfPhone);
		assertEquals("客服电话:000-00000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		call();
		// With no SIM serial, the call is refused with a toast and nothing is started.
		assertEquals("请先插入SIM卡！", toast());
		assertNull(nextStarted());
		ActivityController<SettingLXKFActivity> withSim = Robolectric.buildActivity(SettingLXKFActivity.class);
		// The serial is set on the activity's TelephonyManager before setup() creates the
		// activity. Confirming then starts ACTION_CALL with a tel: URI of the support number.
		shadowOf(withSim.get().getSystemService(TelephonyManager.class)).setSimSerialNumber("89860000000000000001");
		click(withSim.setup().get(), R.id.kfPhone);
		call();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}
}
