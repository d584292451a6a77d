/*
 * Drives the key-bag settings screens under Robolectric, starting from a logged-in main screen or
 * from directly opened activities. The tests cover device remarks, switching community in key
 * management, the two sound switches and the open-package sound list. After each action a test
 * opens a fresh activity instance, so the assertion reads what the app stored rather than the view
 * it just edited. The AppTestBase helpers (login, click, follow, tap, row, text, type, open,
 * toast) carry every interaction.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meltavel.ic.activitys.MainActivity;
import com.meltavel.ic.activitys.PwdOpenActivity;
import com.meltavel.ic.activitys.SelectCommunityActivity;
import com.meltavel.ic.activitys.SettingActivity;
import com.meltavel.ic.activitys.SettingYSBActivity;
import com.meltavel.ic.activitys.SettingYSBManagerActivity;
import com.meltavel.ic.activitys.SettingYSBManagerBeiZhuActivity;
import com.meltavel.ic.activitys.SettingYSBOpendoorYinXiaoActivity;
import com.meltavel.ic.activitys.SettingYSBOpenpackageYinXiaoActivity;
import com.meltavel.ic.activitys.TheVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

public class KeyBagSettingsTest extends AppTestBase {

	/**
	 * Looks the list up on the given instance each time, so a call on a newly opened manager reads
	 * that manager's rows.
	 */
	private static ListView keys(Activity manager) {
		return manager.findViewById(R.id.ysManager_listview);
	}

	/**
	 * Both the key-bag screen and the open-door sound screen expose their switch under the same
	 * yinxiao_kg id, so this one helper serves both.
	 */
	private static boolean switchOn(Activity screen) {
		return screen.findViewById(R.id.yinxiao_kg).isSelected();
	}

	@Test
	public void aRemarkShowsInTheKeyBagTheDoorListAndThePasswordList() {
		SettingActivity settings = settings(login());
		click(settings, R.id.setting_ysb);
		SettingYSBActivity keyBag = follow(settings, SettingYSBActivity.class);
		click(keyBag, R.id.rl_YS_manager);
		SettingYSBManagerActivity manager = follow(keyBag, SettingYSBManagerActivity.class);
		assertEquals("阳光花园1栋1单元101室", text(manager, R.id.xiaoqu));
		assertEquals(3, keys(manager).getCount());
		assertEquals("西门", text(row(keys(manager), 2), R.id.deviceName));
		assertEquals("添加备注", text(row(keys(manager), 0), R.id.add_beizhu));
		// Row 0 is the first device, so the remark screen opens for the device shown below.
		tap(keys(manager), 0);
		SettingYSBManagerBeiZhuActivity remark = follow(manager, SettingYSBManagerBeiZhuActivity.class);
		assertEquals("1栋1单元门口机", text(remark, R.id.tv_name));
		type(remark, R.id.et_nicheng, "我家门");
		click(remark, R.id.sure);
		assertTrue(remark.isFinishing());
		// A new manager instance must show the remark in place of the add-remark label, which
		// proves the remark was stored and is not just the edited view.
		assertEquals("我家门", text(row(keys(open(SettingYSBManagerActivity.class)), 0), R.id.add_beizhu));

		MainActivity back = open(MainActivity.class);
		click(back, R.id.main_bt_key);
		// The key bag appears in a PopupWindow, so the gallery is reached through the
		// application's latest popup rather than through the activity's views.
		LinearLayout gallery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_gallery);
		assertEquals("我家门", text(gallery.getChildAt(0), R.id.tv_view));
		assertEquals("东门", text(gallery.getChildAt(1), R.id.tv_view));
		ListView doors = open(TheVideoActivity.class).findViewById(R.id.lv);
		// The video door list orders devices differently: the renamed device is row 1 there but
		// row 0 in the password list.
		assertEquals("我家门", text(row(doors, 1), R.id.tv_info_video));
		ListView pwdDoors = open(PwdOpenActivity.class).findViewById(R.id.pwdopen_listview);
		assertEquals("我家门", text(row(pwdDoors, 0), R.id.open_name));
	}

	@Test
	public void aRemarkHasOneToSixCharacters() {
		// The extras give the remark screen its device; the name becomes the field's hint until a
		// remark replaces it.
		Intent key = new Intent().putExtra("name", "东门").putExtra("ID", "DR0000000101");
		SettingYSBManagerBeiZhuActivity remark = open(SettingYSBManagerBeiZhuActivity.class, key);
		assertEquals("东门", ((EditText) remark.findViewById(R.id.et_nicheng)).getHint().toString());
		// A lone space counts as no change and is rejected with a toast, so the screen stays open.
		type(remark, R.id.et_nicheng, " ");
		click(remark, R.id.sure);
		assertEquals("没有修改设备名称,请选择修改或点击返回.", toast());
		// Seven characters are rejected and the screen stays open; the six-character remark below
		// is accepted and finishes the screen.
		type(remark, R.id.et_nicheng, "小区东大门入口");
		click(remark, R.id.sure);
		assertEquals("备注名称不超过6个字.", toast());
		assertFalse(remark.isFinishing());
		type(remark, R.id.et_nicheng, "小区东大门口");
		click(remark, R.id.sure);
		assertTrue(remark.isFinishing());
		// Reopening with the same ID shows the saved remark as the hint, so remarks are stored per
		// device ID.
		remark = open(SettingYSBManagerBeiZhuActivity.class, key);
		assertEquals("小区东大门口", ((EditText) remark.findViewById(R.id.et_nicheng)).getHint().toString());
	}

	@Test
	public void keyManagementSwitchesCommunity() {
		SettingYSBManagerActivity none = open(SettingYSBManagerActivity.class);
		assertEquals("请选择小区", text(none, R.id.xiaoqu));
		assertEquals(0, keys(none).getCount());
		login();
		// A controller keeps the same manager instance, so it can be paused and resumed after the
		// community choice; the resume is what makes it show the new room and its doors.
		ActivityController<SettingYSBManagerActivity> manager = Robolectric.buildActivity(SettingYSBManagerActivity.class).setup();
		click(manager.get(), R.id.qiehuan_xiaoqu);
		SelectCommunityActivity select = follow(manager.get(), SelectCommunityActivity.class);
		// Row 1 is the second room, whose first door is checked below.
		tap(select.findViewById(R.id.mListView), 1);
		assertTrue(select.isFinishing());
		manager.pause().resume();
		assertEquals("阳光花园2栋1单元305室", text(manager.get(), R.id.xiaoqu));
		assertEquals("2栋1单元门口机", text(row(keys(manager.get()), 0), R.id.deviceName));
	}

	@Test
	public void soundSwitchIsPerUserAndTheOpenDoorSwitchIsItsOwn() {
		login();
		SettingYSBActivity keyBag = open(SettingYSBActivity.class);
		// Turns on the general sound switch; a fresh key-bag screen must show it on.
		click(keyBag, R.id.ys_yinxiao);
		assertTrue(switchOn(open(SettingYSBActivity.class)));
		click(keyBag, R.id.yinxiao_opendoor);
		SettingYSBOpendoorYinXiaoActivity openDoor = follow(keyBag, SettingYSBOpendoorYinXiaoActivity.class);
		// The open-door screen has its own switch, which is still off after the general one was
		// turned on.
		assertFalse(switchOn(openDoor));
		click(openDoor, R.id.ys_yinxiao);
		assertTrue(switchOn(open(SettingYSBOpendoorYinXiaoActivity.class)));
		// Turning on the open-door switch leaves the general switch as it was, and another user
		// sees the general switch off, so the setting is stored per user.
		assertTrue(switchOn(open(SettingYSBActivity.class)));
		login("13800000002", "654321");
		assertFalse(switchOn(open(SettingYSBActivity.class)));
	}

	@Test
	public void eachOpenPackageSoundPlaysOnceWhenChosen() throws Exception {
		SettingYSBActivity keyBag = open(SettingYSBActivity.class);
		click(keyBag, R.id.yinxiao_openpackage);
		SettingYSBOpenpackageYinXiaoActivity sounds = follow(keyBag, SettingYSBOpenpackageYinXiaoActivity.class);
		ListView list = sounds.findViewById(R.id.listview_openpackage);
		// The sound list has seven rows.
		assertEquals(7, list.getChildCount());
		assertEquals("鸭子", text(list.getChildAt(6), R.id.ysb_yinxiaoName));
		// The activity's private soundPool field is read by reflection so its ShadowSoundPool can
		// report which sound resources were played.
		java.lang.reflect.Field field = sounds.getClass().getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(sounds));
		// Row 2 is clicked twice but its sound plays once, so choosing the row that is already
		// chosen does not play it again. Row 2 maps to openpackage_3 and row 6 to openpackage_7,
		// so the resource number is the position plus one.
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(6);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.openpackage_3).size());
		assertTrue(pool.wasResourcePlayed(R.raw.openpackage_7));
		assertFalse(pool.wasResourcePlayed(R.raw.openpackage_1));
		// The selection moves to the last row clicked.
		assertFalse(list.getChildAt(2).isSelected());
		assertTrue(list.getChildAt(6).isSelected());
	}
}
