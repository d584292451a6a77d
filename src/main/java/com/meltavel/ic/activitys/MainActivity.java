/*
 * Home screen: shows an advert pager, a grid of six modules, and a central key button whose popup
 * lists the door devices of the chosen room. Tapping a device sends an open-door message. onResume
 * rebuilds the room list from the "roominfo" preferences written at login and keeps a
 * per-phone-number room choice in "chooseed_Room_Info", which showKeyPopup later reads to build
 * the key list. Device nicknames come from an ObjectCache loaded in onResume and are looked up by
 * user and device id. The back key needs two presses within three seconds to finish, and
 * destroying the activity logs out of ECSdkManager.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.adapter.MainGridAdapter;
import com.meltavel.ic.adapter.MainViewPagerAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.app.ECSdkManager;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.common.ScreenUtils;
import com.meltavel.ic.models.RoomInfo;
import com.yuntongxun.kitsdk.ui.voip.DoorOpenMessageSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 主页面
 * 
 **/
public class MainActivity extends BaseActivity implements HttpManager.HttpCallback {

	/**
	 * Set by the first back press and cleared by exitHandler three seconds later. A back press
	 * while it is true finishes the activity.
	 */
	private boolean exitPending = false;

	@ViewInject(R.id.main_ll)
	private LinearLayout mainLayout;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.main_vp_info)
	private ViewPager adViewPager;
	@ViewInject(R.id.main_ll_yonghuhao)
	private RelativeLayout userLayout;
	@ViewInject(R.id.main_tv_yonghuhao)
	private TextView roomAddressText;
	@ViewInject(R.id.main_gv_model)
	private GridView modelGrid;
	@ViewInject(R.id.main_rl)
	private RelativeLayout contentLayout;
	/**
	 * Central open-door button, sized in initViews.
	 */
	@ViewInject(R.id.main_bt_key)
	private RelativeLayout keyButton;
	/**
	 * Two ring images that onCreate rotates in opposite directions.
	 */
	@ViewInject(R.id.main_iv_blue)
	private ImageView blueImage;
	@ViewInject(R.id.main_iv_white)
	private ImageView whiteImage;
	@ViewInject(R.id.main_ll_hht)
	private LinearLayout hhtLayout;
	@ViewInject(R.id.main_ll_set)
	private LinearLayout settingLayout;

	private Animation blueAnim;
	private Animation whiteAnim;
	/**
	 * Handle and editor for "chooseed_Room_Info", which maps a phone number to the JSON of that
	 * user's selected room.
	 */
	private SharedPreferences roomPrefs;
	private SharedPreferences.Editor roomPrefsEditor;
	private String phoneNum;
	/**
	 * RoomInfo list parsed from the login response on every onResume.
	 */
	private List<RoomInfo> roomList;
	private String roomInfoJson;
	private String roomAddress;
	private String roomId;
	private String currentRoomAddress;
	private String firstRoomAddress;
	private String roomIdTemp;
	private String userName;
	/**
	 * Side of the square area given to the key button: 20% of the content height.
	 */
	private int keySize;
	private Context context;
	private ObjectCache objectCache;
	private int screenHeight;
	private int contentHeight;
	/**
	 * Device ids of the most recent popup, indexed by the key image's view id. The list is
	 * replaced on each popup.
	 */
	private ArrayList<String> deviceIds;
	private SharedPreferences userPrefs;
	Intent intent;
	/**
	 * Nicknames keyed by "<username>-<deviceId>", reloaded in onResume.
	 */
	private HashMap<String, String> deviceNicknames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		ViewUtils.inject(this);
		context = this;
		// The Runnable runs on the main thread after onCreate has returned. exitHandler is a
		// field, so it already exists here.
		exitHandler.post(new Runnable() {
			@Override
			public void run() {
				// 使用动画
				blueAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_contra);
				blueAnim.setInterpolator(new LinearInterpolator());
				// Only the blue ring clears fill-after; the white ring keeps the animation's own
				// setting.
				blueAnim.setFillAfter(false);
				blueImage.setAnimation(blueAnim);

				whiteAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_clockwise);
				whiteAnim.setInterpolator(new LinearInterpolator());
				whiteImage.setAnimation(whiteAnim);
			}
		});
		initViews();
	}

	/**
	 * 初始化界面内容，布局
	 */
	private void initViews() {
		backLayout.setVisibility(View.GONE);
		titleView.setText("智慧社区");
		// 设置页面上选择的小区名称，为户号之前选择的小区名称
		if (TextUtils.isEmpty(roomAddress)) {
			roomAddressText.setText("请选择小区");
		} else {
			roomAddressText.setText(roomAddress);
		}
		// 广告ViewPager
		List<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.ad2);
		images.add(R.drawable.ad1);
		images.add(R.drawable.ad);
		MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(
				this, images);
		adViewPager.setAdapter(mainViewPagerAdapter);
		// gridview（模块选择）
		String[] nameList = { "访客留影", "开门密码", "授权管理", "信息公告", "门口视频", "更多" };
		MainGridAdapter mainGVAdapter = new MainGridAdapter(this, nameList);
		modelGrid.setAdapter(mainGVAdapter);
		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				openModel(position);
			}
		});

		// 设置开门按钮的位置及大小
		screenHeight = ScreenUtils.screenWH(this)[1];
		// 获取状态栏高度
		int topBarHeight = ScreenUtils.statusBarTop(context);
		// 内容高度等于屏幕高度-状态栏高度
		contentHeight = screenHeight - topBarHeight;
		// 添加按钮能占的区域为高度的20%
		keySize = (int) (contentHeight * 0.2);
		// Takes 7 dp off each side. If dip2px returns 21, the button side is 369 - 42 = 327
		// pixels.
		int length = keySize - ScreenUtils.dip2px(this, 7.0F) * 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(length,
				length);
		// The button is square and centred in its parent.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		keyButton.setLayoutParams(lp);

		userLayout.setOnClickListener(this);
		keyButton.setOnClickListener(this);

		hhtLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	/**
	 * 
	 * 根据点击的模块，跳转到相应页面
	 * 
	 * @param modelType
	 */
	protected void openModel(int modelType) {
		// Each position launches one activity; a position outside 0 to 5 starts nothing.
		if (modelType == 0) {
			intent = new Intent(this, VisitorsPhotosActivity.class);
			startActivity(intent);
		}
		if (modelType == 1) {
			intent = new Intent(this, PwdOpenActivity.class);
			startActivity(intent);
		}
		if (modelType == 2) {
			intent = new Intent(this, AuthorizeActivity.class);
			startActivity(intent);
		}
		if (modelType == 3) {
			intent = new Intent(this, InfoNoticeActivity.class);
			startActivity(intent);
		}
		if (modelType == 4) {

			intent = new Intent(this, TheVideoActivity.class);
			startActivity(intent);
		}
		if (modelType == 5) {
			intent = new Intent(this, MoreModelActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ll_yonghuhao:
			// Room picker. onResume re-reads the stored choice when this screen comes back.
			intent = new Intent(this, SelectCommunityActivity.class);
			startActivity(intent);
			break;
		case R.id.main_bt_key:
			showKeyPopup(v);
			break;
		case R.id.main_ll_hht:
			intent = new Intent(this, HHTActivity.class);
			startActivity(intent);
			break;
		case R.id.main_ll_set:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 开门钥匙
	 * 
	 * @param v
	 */
	private void showKeyPopup(View v) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.activity_open_door, null,
				false);
		LinearLayout mGallery = (LinearLayout) vPopWindow
				.findViewById(R.id.id_gallery);
		LinearLayout layout = (LinearLayout) vPopWindow
				.findViewById(R.id.ll_popTop);
		final int mImgIds[] = new int[] { R.drawable.key1, R.drawable.key2,
				R.drawable.key3, R.drawable.key4, R.drawable.key5,
				R.drawable.key6, R.drawable.key7, R.drawable.key8,
				R.drawable.key9 };
		// 读取本地数据，获取选择的小区的户号，家的设备和通行设备
		SharedPreferences nameSp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String PhoneNum = nameSp.getString("username", "");
		// 户号字符串
		SharedPreferences chosenRoomPrefs = getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE);
		String json = chosenRoomPrefs.getString(PhoneNum, "");
		ArrayList<String> deviceNameList = new ArrayList<String>();
		deviceIds = new ArrayList<String>();
		// With no stored room there is no popup, only a toast.
		if (json == null || "".equals(json)) {
			Toast.makeText(context, "请选择小区！", Toast.LENGTH_SHORT).show();
		} else {
			// 户号
			JSONObject jsonObject = JSON.parseObject(json);
			// 获取家的设备，通行设备
			JSONArray devices = jsonObject.getJSONArray("devices");
			JSONArray comDevices = jsonObject.getJSONArray("comDevices");
			// Home devices come first, then community devices, so the indices run through devices
			// and then comDevices. Either array may be missing.
			JSONArray jsonArray = new JSONArray();
			if (devices != null) {
				jsonArray.addAll(devices);
			}
			if (comDevices != null) {
				jsonArray.addAll(comDevices);
			}
			// 如果家的设备和门口设备都没有，说明没有钥匙，就toast提醒
			if (jsonArray == null || jsonArray.size() == 0) {
				Toast.makeText(this, "暂无钥匙", Toast.LENGTH_SHORT).show();
			} else {
				// 解析jsonArray
				for (int i = 0; i < jsonArray.size(); i++) {
					// 加载view
					View view = LayoutInflater.from(context).inflate(
							R.layout.item_viewpager, mGallery, false);
					// 设置item
					ImageView img = (ImageView) view.findViewById(R.id.iv_view);
					TextView txt = (TextView) view.findViewById(R.id.tv_view);
					// Icons cycle through nine images via i % 9: index 9 uses key1 and index 10
					// uses key2.
					if (i <= 8) {
						img.setImageResource(mImgIds[i]);
					} else {
						img.setImageResource(mImgIds[i % mImgIds.length]);
					}
					JSONObject jObject = jsonArray.getJSONObject(i);
					String name = jObject.getString("deviceName");
					String id = jObject.getString("deviceId");
					deviceNameList.add(name);
					deviceIds.add(id);
					// The view id doubles as the index into deviceIds, which the click listener
					// reads back.
					img.setId(i);//设置一个唯一id，用于以后点击该钥匙，根据这个id进行操作
					
					// 有昵称则显示昵称，否则显示设备名
					String nickname = deviceNicknames.get(userName + "-" + id);
					// An absent or empty nickname falls back to the device name at the same index.
					if (nickname == null || "".equals(nickname)) {
						if (deviceNameList == null
								|| "".equals(deviceNameList)) {
							txt.setText(deviceNameList.get(i));
						} else {
							txt.setText(deviceNameList.get(i));
						}
					} else {
						txt.setText(nickname);
					}

					// 将view添加至gallery
					mGallery.addView(view);
					// 给img设置点击事件
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// deviceIds is read at tap time, so the list used is the one from the
							// latest popup.
							sendOpenDoor(v.getId());// 点击钥匙包后，点击进行开门操作
						}

						private void sendOpenDoor(int i) {
							LogUtils.i("点击钥匙包，打开的门禁id：" + deviceIds.get(i));
							DoorOpenMessageSender.sendOpenDoorMessage(deviceIds.get(i), MainActivity.this);
						}
					});
				}
				// Measuring with unspecified sizes (0, 0) gives the content height that the popup
				// window uses.
				vPopWindow.measure(0, 0);
				PopupWindow popupWindow = new PopupWindow(vPopWindow,
						ViewGroup.LayoutParams.MATCH_PARENT, vPopWindow
								.getMeasuredHeight(), true);
				// Focusable, with outside touch enabled, so a touch outside the popup can close
				// it.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
				// The y offset from the bottom equals contentLayout's current height, placing the
				// popup above that area.
				int localheight = contentLayout.getHeight();
				// 显示在那个view的那个位置
				popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0,
						localheight);
			}
		}
	}

	/**
	 * 
	 * 点击返回键两次退出
	 */
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the pending flag; only onKeyDown sends one, 3000 ms after the
			// first press.
			exitPending = false;
		}
	};

	/**
	 * 返回按钮两下退出系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Worked example: back at 0 s shows a toast and arms the flag, and back at 2 s finishes.
		// Back at 4 s would start over, since the flag clears at 3 s. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitPending != true) {
				exitPending = true;
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录界面保存的手机号
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		phoneNum = sharedPreferences.getString("username", "");
		roomList = new ArrayList<RoomInfo>();
		roomInfoJson = getSharedPreferences("roominfo", Context.MODE_PRIVATE).getString(
				"roominfo", "");
		// roomList is replaced with freshly parsed login data each time the screen resumes.
		roomList = JSON.parseArray(roomInfoJson, RoomInfo.class);

		roomPrefs = getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE);
		roomPrefsEditor = roomPrefs.edit();
		String value = roomPrefs.getString(phoneNum, "");
		// First branch: no saved choice, or no rooms. With rooms it saves the first room as the
		// choice; with none it shows the no-room text.
		if (value.equals("") || roomList.size() == 0) {
			if (roomList.size() != 0) {
				// 之前没有选中小区，则默认显示roomList中的第一个小区
				RoomInfo roomInfo = roomList.get(0);
				currentRoomAddress = roomInfo.getRoomAddress();
				String jsonString = JSON.toJSONString(roomInfo);
				roomPrefsEditor.putString(phoneNum, jsonString);
				roomPrefsEditor.commit();
				roomAddressText.setText(currentRoomAddress);
			} else {
				// 没有显示的小区，则显示暂无小区
				roomAddressText.setText("暂无小区");
			}
		}
		// 之前有选中小区，则默认显示选中的小区
		if (!value.equals("") && roomList.size() != 0) {
			String room = roomPrefs.getString(phoneNum, "");
			// 获取小区的地址和id
			JSONObject chosenRoom = JSON.parseObject(room);
			roomAddress = chosenRoom.getString("roomAddress");
			roomId = chosenRoom.getString("roomId");
			// 获取第一个房间的地址
			firstRoomAddress = roomList.get(0).getRoomAddress();
			// 获取登陆界面登陆后缓存中所有的户号
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < roomList.size(); i++) {
				roomIdTemp = roomList.get(i).getRoomId();
				list.add(roomIdTemp);
			}
			// 判断当前使用的户号在不在记录的户号列表中，如果在，则使用当前户号，否则使用第一个户号
			if (list.contains(roomId)) {
				for (int i = 0; i < roomList.size(); i++) {// 遍历所有获取到的户号
					String listedRoomId = roomList.get(i).getRoomId();
					if (listedRoomId.equals(roomId)) {
						String listedRoomAddress = roomList.get(i).getRoomAddress();
						roomAddressText.setText(listedRoomAddress);
						// 存储选择的小区信息
						roomPrefsEditor.putString(phoneNum,
								JSON.toJSONString(roomList.get(i)));
						roomPrefsEditor.commit();
					}
				}
			} else {
				roomAddressText.setText(firstRoomAddress);
				roomPrefsEditor.putString(phoneNum,
						JSON.toJSONString(roomList.get(0)));
				roomPrefsEditor.commit();
			}

		}

		userPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The same phone-number value as phoneNum, used as the user part of nickname keys.
		userName = userPrefs.getString("username", "");
		// The nickname map is stored under "DEVICESNICHENG" in the "DEVICES" cache.
		objectCache = new ObjectCache(context, "DEVICES");
		deviceNicknames = objectCache.getObjectNew("DEVICESNICHENG",
				HashMap.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the home screen logs out of the SDK session that LoginActivity started.
		ECSdkManager.getInstance().logOut(); //退出登录
	}

	@Override
	public void onSuccess(String result) {
		// HttpCallback results show one toast for success and another for failure.
		Toast.makeText(context, "开门成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure() {
		Toast.makeText(context, "开门失败", Toast.LENGTH_SHORT).show();
	}
}
