/*
 * Tests the module screens under Robolectric: visitor photos, door passwords sent by SMS, the
 * authorization list and form, notices with pull-to-refresh, and the guards for a user without a
 * room. Phone is registered as the contacts and media provider, so contact and gallery picks read
 * fixed rows. picture writes a real 400×300 image that photoShown accepts. Most screens fill in
 * after a server reply, so tests poll with waitFor before asserting. Some tests edit the server's
 * seed or resident data first to reach refusal and empty branches.
 */
package com.meltavel.ic;

import static com.meltavel.ic.MainScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.meltavel.ic.activitys.*;
import com.meltavel.ic.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import javax.imageio.ImageIO;

public class ModulesTest extends AppTestBase {

	/** The phone's contacts and media store: one contact with a mobile and then a work number, one picture; a scanned file keeps its file: address. */
	public static class Phone extends ContentProvider {
		/**
		 * Static so a test can set it before the provider is queried; it fills the _data column of
		 * every row.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "data1", "data2", "_data" });
			row.addRow(new Object[] { 7, "钱七", 1, "138-0000-0009", 2, picture });
			// Only a URI whose path starts with /data/phones gets the second, work number. The
			// contact's phone lookup therefore sees two numbers, while other queries see one row.
			if (uri.getPath().startsWith("/data/phones")) {
				row.addRow(new Object[] { 7, "钱七", 1, "010-8888-6666", 3, picture });
			}
			return row;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Taps the main grid tile at the given position and returns the activity it started.
	 */
	static <T extends Activity> T module(int tile, Class<T> cls, MainActivity main) {
		tap((GridView) main.findViewById(R.id.main_gv_model), tile);
		return follow(main, cls);
	}

	/** A 4:3 visitor photo from the server (the fallback image is square). */
	static boolean photoShown(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		BitmapDrawable d = (BitmapDrawable) view.getDrawable();
		// Checks a 4:3 ratio: a 400×300 bitmap gives 1200 == 1200, while a square image fails. A
		// drawable that is not a bitmap returns false before this check.
		return d.getBitmap().getWidth() * 3 == d.getBitmap().getHeight() * 4;
	}

	static File picture(String path) throws Exception {
		File file = new File(path);
		// Parent directories are created because the path a camera intent names may not exist yet.
		file.getParentFile().mkdirs();
		// The 400×300 size passes photoShown.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void visitorPhotosShowThumbnailsAndTimesAndTheBigImage() {
		VisitorsPhotosActivity photos = module(0, VisitorsPhotosActivity.class, login());
		GridView grid = photos.findViewById(R.id.gridview);
		// The adapter is set only after the server replies, so the test waits for it before
		// counting.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		View first = row(grid, 0);
		assertEquals("2024-05-01 09:12:30", text(first, R.id.ItemText));
		waitFor(() -> photoShown(first.findViewById(R.id.ItemImage)));
		// Tapping a thumbnail opens the big image, and tapping the big image closes it.
		tap(grid, 2);
		BigImageViewActivity big = follow(photos, BigImageViewActivity.class);
		waitFor(() -> photoShown(big.findViewById(R.id.iv_bigimg)));
		click(big, R.id.iv_bigimg);
		assertTrue(big.isFinishing());
	}

	@Test
	public void doorPasswordForTheSelectedDoorsShowsExpiryAndDoorsAndGoesBySmsOnlyWithASim() throws Exception {
		nickname("DR0000000001", "单元门");
		// The added device gives the door list its second row.
		seed(server, "rooms").getJSONObject("R0001").getJSONArray("devices")
				.add(new JSONObject().fluentPut("deviceId", "DR0000000002").fluentPut("deviceName", "车库门"));
		PwdOpenActivity doors = module(1, PwdOpenActivity.class, login());
		ListView list = doors.findViewById(R.id.pwdopen_listview);
		View door = list.getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("单元门", text(door, R.id.open_name));
		// Two clicks on the same row select it and then deselect it. The request with no door
		// selected only toasts, and the server records no password.
		list.performItemClick(door, 0, 0);
		list.performItemClick(door, 0, 0);
		click(doors, R.id.request_opendoor_pwd);
		assertEquals("请选择要申请的大门！", toast());
		assertNull(server.lastDoorPassword(PHONE));
		list.performItemClick(door, 0, 0);
		// getView is handed row 0's view for position 1. Its unselected state shows that the
		// selection comes from the position and not from the recycled view.
		View reused = list.getAdapter().getView(1, door, list); // the first row's view, scrolled out, shows the second door
		assertFalse(reused.findViewById(R.id.opendoor_img).isSelected());
		list.performItemClick(reused, 1, 1);
		click(doors, R.id.request_opendoor_pwd);
		waitFor(() -> shadowOf(doors).peekNextStartedActivity() != null);
		// Twelve hours is 43,200,000 ms; the expiry parsed from the shown text must lie within 2
		// seconds of this.
		long expiry = System.currentTimeMillis() + 12 * 3600 * 1000L;
		SendOpenPwdActivity send = follow(doors, SendOpenPwdActivity.class);
		String password = server.lastDoorPassword(PHONE);
		assertEquals(password, text(send, R.id.mima));
		long shown = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss").parse(text(send, R.id.tv_time)).getTime();
		assertTrue(Math.abs(shown - expiry) < 2000);
		assertEquals("单元门", text(row((ListView) send.findViewById(R.id.mima_listview), 0), R.id.sq_list_name_detail));
		assertEquals("车库门", text(row((ListView) send.findViewById(R.id.mima_listview), 1), R.id.sq_list_name_detail));

		// Sending without a SIM only toasts. Once a SIM serial number is set, the screen starts an
		// ACTION_SENDTO with the password in the SMS body.
		click(send, R.id.send_openpwd);
		assertEquals("请先插入SIM卡！", toast());
		shadowOf(send.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860012345678901234");
		click(send, R.id.send_openpwd);
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("开门密码：" + password + "有效时间为12小时", sms.getStringExtra("sms_body"));
	}

	@Test
	public void authorizationListOpensTheDetailOfARow() {
		AuthorizeActivity authorize = module(2, AuthorizeActivity.class, login());
		ListView list = authorize.findViewById(R.id.sq_listview);
		waitFor(() -> list.getAdapter() != null);
		// The seeded data holds one authorization for this user.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("姓名:\t赵六", text(row(list, 0), R.id.sq_list_name));
		tap(list, 0);
		AuthorInfoDetail detail = follow(authorize, AuthorInfoDetail.class);
		assertEquals("赵六", text(detail, R.id.tvname));
		assertEquals("亲属", text(detail, R.id.tvguanxi));
		assertEquals("13900000001", text(detail, R.id.tvphone));
		assertEquals("阳光花园1栋1单元101室", text(row((ListView) detail.findViewById(R.id.lv_sqrxq), 0), R.id.sq_list_name_detail));
	}

	@Test
	public void addingAnAuthorizationChecksEachFieldInTurnAndSurvivesARefusal() throws Exception {
		// One provider class serves both authorities, so contact and gallery queries get the fixed
		// rows.
		Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
		Robolectric.setupContentProvider(Phone.class, "media");
		AuthorizeActivity authorize = module(2, AuthorizeActivity.class, login());
		click(authorize, R.id.add_authorize);
		AddAuthorizeActivity add = follow(authorize, AddAuthorizeActivity.class);
		// Each submit reports only the first missing field, in this order: name, relationship,
		// phone, ID number, ID photos, statement.
		click(add, R.id.authorize);
		assertEquals("被授权人不能为空.", toast());
		type(add, R.id.sq_name, "某人");
		click(add, R.id.authorize);
		assertEquals("与业主关系不能为空.", toast());
		type(add, R.id.sq_guanxi, "朋友");
		click(add, R.id.authorize);
		assertEquals("请核对手机号.", toast());
		click(add, R.id.get_tongxunlu);
		// The contact URI ends in 7, the _id the provider returns. The screen fills the name and
		// picks the mobile number over the work number, with its dashes removed.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("钱七", text(add, R.id.sq_name));
		assertEquals("13800000009", text(add, R.id.sq_phoneNum));
		click(add, R.id.authorize);
		assertEquals("请核对身份证.", toast());
		type(add, R.id.sfz, "11010119900101123X");
		click(add, R.id.authorize);
		assertEquals("请确认身份证照片", toast());

		click(add, R.id.ll_sfzzm);
		// The camera option starts an intent with an output URI; the test writes the image there
		// before returning RESULT_OK with no data, so the screen must read the file it asked for.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_paizhao).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		click(add, R.id.ll_sfzbm);
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.ll_tupian).performClick();
		// Choosing a source closes the dialog.
		assertFalse(pick.isShowing());
		Phone.picture = null; // a gallery that gives no file path
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// A second gallery pick, this time with a real file path, supplies the back photo; both
		// photos must be present for the form to move on to the statement check.
		click(add, R.id.ll_sfzbm);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_tupian).performClick();
		Phone.picture = picture(add.getCacheDir() + "/back.png").getPath();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		click(add, R.id.authorize);
		assertEquals("请查阅授权声明.", toast());

		click(add, R.id.agree_tk);
		AgreeTKActivity terms = follow(add, AgreeTKActivity.class);
		click(terms, R.id.tv_agree);
		assertTrue(terms.isFinishing());
		// onResume is called by reflection so the form re-reads the agreement and shows it ticked.
		ReflectionHelpers.callInstanceMethod(add, "onResume");
		assertTrue(add.findViewById(R.id.image_agree).isSelected());
		// Without R0001 in the resident's rooms the server refuses the authorization; the screen
		// shows the refusal and stays open, and re-adding the room lets the next submit succeed.
		server.resident(PHONE).getJSONArray("rooms").remove("R0001");
		click(add, R.id.authorize);
		waitFor(() -> "无权授权该房间".equals(toast()));
		assertFalse(add.isFinishing());
		server.resident(PHONE).getJSONArray("rooms").add("R0001");
		click(add, R.id.authorize);
		waitFor(add::isFinishing);
		assertEquals("授权成功！", toast());
		// Index 1 is the new authorization, after the one seeded entry.
		JSONObject given = server.authorizations(PHONE).getJSONObject(1);
		assertEquals("钱七", given.getString("userName"));
		assertEquals("13800000009", given.getString("phoneNumber"));
		assertEquals("朋友", given.getString("relationship"));
		// Both photos must have reached the server as non-empty values.
		assertEquals(2, given.getJSONArray("photos").stream().filter(p -> p != null && !p.toString().isEmpty()).count());
	}

	@Test
	public void aCameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
		Robolectric.setupContentProvider(Phone.class, "media");
		// A controller is used so the same screen can be recreated between the camera launch and
		// its result.
		ActivityController<AddAuthorizeActivity> screen = Robolectric.buildActivity(AddAuthorizeActivity.class).setup();
		click(screen.get(), R.id.ll_sfzzm);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_paizhao).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		screen.recreate();
		// The result goes straight to the recreated instance with request code 4 and no data. The
		// photo still shows, so the camera output path survives recreation.
		shadowOf(screen.get()).callOnActivityResult(4, Activity.RESULT_OK, null);
		assertTrue(photoShown(screen.get().findViewById(R.id.sfz_zm_img)));
	}

	@Test
	public void noticesShowLevelsAndDetailsAndAPullRefreshesToTheEmptyView() {
		InfoNoticeActivity notices = module(3, InfoNoticeActivity.class, login());
		XListView list = notices.findViewById(R.id.infonotice_xlistview);
		View empty = notices.findViewById(R.id.infonotice_rl_nodata);
		// The list is ready when the adapter reports 4 rows. After the notices are cleared it
		// reports 2, so two of these rows are not notices.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.INVISIBLE, empty.getVisibility());
		assertEquals("停水通知", text(row(list, 1), R.id.infonotice_tv_title));
		// Row 1 shows the level-2 mark and row 2 the level-1 mark.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.infonotice_iv_level2).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.infonotice_iv_level1).getVisibility());
		tap(list, 1);
		InfoNoticeDetailsActivity details = follow(notices, InfoNoticeDetailsActivity.class);
		assertEquals("停水通知", text(details, R.id.ind_tv_title));
		assertEquals("阳光花园物业服务中心", text(details, R.id.ind_tv_department));
		assertEquals("2024-05-06 08:00", text(details, R.id.ind_tv_time));
		assertTrue(text(details, R.id.ind_tv_message).startsWith("因管道检修"));

		seed(server, "notices").getJSONArray("C001").clear();
		// The looper is idled for a second so the refresh that follows is not affected by the
		// first load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 to y 500 pulls the header far enough to show the release hint; lifting
		// the finger starts loading.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		assertEquals("松开刷新数据", text(list, R.id.xlistview_header_hint_textview));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
		// With the notice array cleared, the reload ends with the empty view shown.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void withoutAChosenRoomTheModulesAskForOne() {
		// With no room, the password and photo screens finish right after a toast, the notice
		// screen stays open on its empty view, and the authorization form rejects a submit.
		server.resident("13800000002").getJSONArray("rooms").clear();
		login("13800000002", "654321");
		assertTrue(open(PwdOpenActivity.class).isFinishing());
		assertEquals("请选择小区！", toast());
		assertTrue(open(VisitorsPhotosActivity.class).isFinishing());
		assertEquals("暂无照片", toast());
		InfoNoticeActivity notices = open(InfoNoticeActivity.class);
		assertEquals("你未指定小区，请先选择小区！", toast());
		assertEquals(View.VISIBLE, notices.findViewById(R.id.infonotice_rl_nodata).getVisibility());
		AddAuthorizeActivity add = open(AddAuthorizeActivity.class);
		click(add, R.id.authorize);
		assertEquals("请选择小区", toast());
	}
}
