/*
 * Tests the main screen under Robolectric: the current-room label, where each grid tile and button
 * leads, exit on a second back press, per-user room choice, the key popup and its empty cases, and
 * the "more" grid. Tests change the server's seed data or a resident's room list before login() so
 * the app loads the changed data. The static helpers seed, started and nickname are also imported
 * by ModulesTest.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.meltavel.ic.activitys.*;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.stub.CommunityServer;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

public class MainScreenTest extends AppTestBase {

	/** The server stand-in's seed data ("rooms", "notices"), changed in place to reach a branch. */
	static JSONObject seed(CommunityServer server, String part) {
		// The field value is returned as is and its type is inferred, so a wrong field name or a
		// non-JSONObject field fails only when the test runs.
		return ReflectionHelpers.getField(server, part);
	}

	/**
	 * Each call takes the next started activity off the shadow's queue, so one call checks one
	 * launch; if nothing was started the call throws a NullPointerException.
	 */
	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static void nickname(String deviceId, String name) {
		// Stores the nickname in the "DEVICES" cache under the key phone plus "-" plus device ID.
		// Map.of builds a one-entry map that is written as the whole object, so only one nickname
		// is set per call.
		new ObjectCache(RuntimeEnvironment.getApplication(), "DEVICES").setObject("DEVICESNICHENG", Map.of(PHONE + "-" + deviceId, name));
	}

	@Test
	public void mainScreenShowsTheFirstRoomOpensEachModuleAndExitsOnTheSecondBack() {
		MainActivity main = login();
		assertEquals("阳光花园1栋1单元101室", text(main, R.id.main_tv_yonghuhao));
		// The info pager has three pages.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.main_vp_info)).getAdapter().getCount());
		GridView grid = main.findViewById(R.id.main_gv_model);
		Class<?>[] modules = { VisitorsPhotosActivity.class, PwdOpenActivity.class, AuthorizeActivity.class,
				InfoNoticeActivity.class, TheVideoActivity.class, MoreModelActivity.class };
		// Tiles 0 to 5 map in order to the modules above; started() is checked after each tap so
		// every launch is consumed before the next one.
		for (int i = 0; i < modules.length; i++) {
			tap(grid, i);
			assertEquals(modules[i].getName(), started(main));
		}
		assertEquals("更多", text(row(grid, 5), R.id.main_gv_tv));
		click(main, R.id.main_ll_hht);
		assertEquals(HHTActivity.class.getName(), started(main));
		click(main, R.id.main_ll_set);
		assertEquals(SettingActivity.class.getName(), started(main));

		// The first back press only shows a toast. After 3 idle seconds the press window has
		// expired, so the next press re-arms the exit instead of finishing; a third press within
		// the window finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次点击退出", toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void chosenRoomIsTickedSavedPerUserAndShownOnTheMainScreen() {
		// Before login the room list is empty.
		assertEquals(0, ((ListView) open(SelectCommunityActivity.class).findViewById(R.id.mListView)).getAdapter().getCount());
		MainActivity main = login();
		click(main, R.id.main_ll_yonghuhao);
		SelectCommunityActivity select = follow(main, SelectCommunityActivity.class);
		ListView rooms = select.findViewById(R.id.mListView);
		// Only the current room's row shows the tick.
		assertEquals(View.VISIBLE, row(rooms, 0).findViewById(R.id.iv_check).getVisibility());
		assertEquals(View.GONE, row(rooms, 1).findViewById(R.id.iv_check).getVisibility());
		assertEquals("阳光花园2栋1单元305室", text(row(rooms, 1), R.id.tv_info_community));
		tap(rooms, 1);
		assertTrue(select.isFinishing());
		// onResume is invoked by reflection because the main activity is not driven through its
		// lifecycle again after the room is picked.
		ReflectionHelpers.callInstanceMethod(main, "onResume");
		assertEquals("阳光花园2栋1单元305室", text(main, R.id.main_tv_yonghuhao));

		// The second user sees their own room, and logging back in as the first user shows the
		// saved choice, so the choice is stored per user.
		assertEquals("阳光花园1栋1单元102室", text(login("13800000002", "654321"), R.id.main_tv_yonghuhao));
		assertEquals("阳光花园2栋1单元305室", text(login(), R.id.main_tv_yonghuhao));
		// A resident with no rooms gets the no-room label.
		server.resident(PHONE).getJSONArray("rooms").clear();
		assertEquals("暂无小区", text(login(), R.id.main_tv_yonghuhao));
	}

	@Test
	public void keyBagShowsAKeyPerDeviceByNicknameAndATapOpensThatDoor() {
		// The nickname is set before login so the key bag shows it in place of the device name.
		nickname("DR0000000101", "小东门");
		// Adds 16 devices (i runs from 3 to 18) to the three keys the room already has, which
		// gives the 19 keys counted below.
		for (int i = 3; i < 19; i++) {
			seed(server, "rooms").getJSONObject("R0001").getJSONArray("comDevices")
					.add(new JSONObject().fluentPut("deviceId", "DR00000002" + i).fluentPut("deviceName", "门" + i));
		}
		MainActivity main = login();
		click(main, R.id.main_bt_key);
		LinearLayout keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_gallery);
		assertEquals(19, keys.getChildCount());
		// The last key, at index 18, still uses the key1 image.
		assertEquals(R.drawable.key1, shadowOf(((ImageView) ((ViewGroup) keys.getChildAt(18)).getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("1栋1单元门口机", text(keys.getChildAt(0), R.id.tv_view));
		assertEquals("小东门", text(keys.getChildAt(1), R.id.tv_view));
		assertEquals("西门", text(keys.getChildAt(2), R.id.tv_view));
		((ViewGroup) keys.getChildAt(1)).getChildAt(0).performClick();
		ECMessage sent = ECChatManager.sentMessages.get(0);
		assertEquals("DR0000000101", sent.getTo());
		assertEquals("开门", sent.getBody().toString());
	}

	@Test
	public void keyBagWithoutARoomOrWithoutKeysOnlyToasts() {
		// A user without rooms gets a toast instead of the key popup.
		server.resident("13800000002").getJSONArray("rooms").clear();
		MainActivity main = login("13800000002", "654321");
		assertEquals("暂无小区", text(main, R.id.main_tv_yonghuhao));
		click(main, R.id.main_bt_key);
		assertEquals("请选择小区！", toast());

		// Clearing both device arrays of room R0003 leaves the room with no keys. The popup is
		// then never shown, so the latest popup window is null.
		JSONObject room = seed(server, "rooms").getJSONObject("R0003");
		room.getJSONArray("devices").clear();
		room.getJSONArray("comDevices").clear();
		server.resident("13800000002").getJSONArray("rooms").add("R0003");
		main = login("13800000002", "654321");
		click(main, R.id.main_bt_key);
		assertEquals("暂无钥匙", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void moreModulesOpenTheirScreens() {
		MainActivity main = login();
		// Tile 5 opens the "more" screen, whose grid lists the modules in a different order, with
		// video first.
		tap((GridView) main.findViewById(R.id.main_gv_model), 5);
		MoreModelActivity more = follow(main, MoreModelActivity.class);
		GridView grid = more.findViewById(R.id.mm_gv_model);
		Class<?>[] modules = { TheVideoActivity.class, VisitorsPhotosActivity.class, PwdOpenActivity.class,
				AuthorizeActivity.class, InfoNoticeActivity.class };
		for (int i = 0; i < modules.length; i++) {
			tap(grid, i);
			assertEquals(modules[i].getName(), started(more));
		}
		assertEquals("门口视频", text(row(grid, 0), R.id.main_gv_tv));
	}
}
