/*
 * Provides a dial pad for calling a room. The digit, star and hash keys append to the number field
 * through showNumber. The delete button removes one trailing character per tap, and while it is
 * held a Timer runs BackspaceTask to remove one every 100 ms. A text toggle switches the call type
 * between video and voice. The call key reads the username from "user_info", the room JSON stored
 * under that username in "chooseed_Room_Info" and the session from "session_info", then posts the
 * typed number with the room id to "P2PTalk/P2PTalk". onSuccess opens VoIPCallOutActivity with the
 * returned household ids and the chosen call type.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.app.BaseActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All keys, the back area and the toggle share the single onClick below, registered in initViews;
 * request results arrive through the HttpCallback methods.
 */
@SuppressWarnings("deprecation")
public class HHTActivity extends BaseActivity implements HttpManager.HttpCallback{
	@ViewInject(R.id.num_1)
	private ImageView num1Icon;
	@ViewInject(R.id.num_2)
	private ImageView num2Icon;
	@ViewInject(R.id.num_3)
	private ImageView num3Icon;
	@ViewInject(R.id.num_4)
	private ImageView num4Icon;
	@ViewInject(R.id.num_5)
	private ImageView num5Icon;
	@ViewInject(R.id.num_6)
	private ImageView num6Icon;
	@ViewInject(R.id.num_7)
	private ImageView num7Icon;
	@ViewInject(R.id.num_8)
	private ImageView num8Icon;
	@ViewInject(R.id.num_9)
	private ImageView num9Icon;
	@ViewInject(R.id.num_x)
	private ImageView numStarIcon;
	@ViewInject(R.id.num_0)
	private ImageView num0Icon;
	@ViewInject(R.id.num_z)
	private ImageView numHashIcon;
	@ViewInject(R.id.hht_callphone)
	private ImageView callPhoneIcon;
	@ViewInject(R.id.hht_help)
	private ImageView helpIcon;
	@ViewInject(R.id.hht_delete)
	private LinearLayout deleteLayout;
	@ViewInject(R.id.btn_delete)
	private Button deleteButton;
	@ViewInject(R.id.tv_top)
	private EditText numberInput;
	
	// 选择视频语音开关
		@ViewInject(R.id.voice_video_switch)
		private TextView voiceVideoSwitch;

		// 所点击的视频或者音频类型
		private ECVoIPCallManager.CallType callType = ECVoIPCallManager.CallType.VIDEO;
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private String username;
	private PopupWindow helpPopup;
	private SharedPreferences userPrefs;
	private TextView titleView;
	private Context context;
	private SharedPreferences roomPrefs;
	private SharedPreferences sessionPrefs;
	private HttpManager roomSender;
	/**
	 * Rebuilt from scratch on every successful response, so ids from an earlier call never carry
	 * over.
	 */
	private ArrayList<String> phoneNumbers ;
	/**
	 * Timer and task exist only while the delete button is held: a new pair is made on each long
	 * press, and the timer is cancelled on touch-up, on a move once the text is empty, or by the
	 * task itself when nothing is left.
	 */
	private BackspaceTask backspaceTask;
	private Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huhutong_new);
		titleView = (TextView)findViewById(R.id.rl_title).findViewById(R.id.title);
    	titleView.setText("户户通");
    	context = this;
		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// This username is the key that callRoom later uses to find the chosen room's JSON.
		username = userPrefs.getString("username", "");
		initViews();
		initListeners();
	}
	private void initViews() {
		// Injection must run before any annotated field is touched; until then those views are
		// null.
		ViewUtils.inject(this);
		backLayout.setOnClickListener(this);
		
		voiceVideoSwitch.setVisibility(View.VISIBLE);
		voiceVideoSwitch.setOnClickListener(this);
		numberInput.setText("");
		hideKeyboard(context, numberInput);

		// The field was just cleared, so at start this check hides the delete area.
		if (numberInput.getText().toString().trim().equals("")) {
			deleteLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
		}
	
		num1Icon.setOnClickListener(this);
		num2Icon.setOnClickListener(this);
		num3Icon.setOnClickListener(this);
		num4Icon.setOnClickListener(this);
		num5Icon.setOnClickListener(this);
		num6Icon.setOnClickListener(this);
		num7Icon.setOnClickListener(this);
		num8Icon.setOnClickListener(this);
		num9Icon.setOnClickListener(this);
		numStarIcon.setOnClickListener(this);
		num0Icon.setOnClickListener(this);
		numHashIcon.setOnClickListener(this);
		callPhoneIcon.setOnClickListener(this);
		helpIcon.setOnClickListener(this);
	}
	private void initListeners() {
		deleteButton.setOnClickListener(this);
		// Repeated deletion starts at once and then every 100 ms, but only if there is text to
		// delete. Returning false does not consume the long press.
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!numberInput.getText().toString().equals("")) {
					timer = new Timer();
					backspaceTask = new BackspaceTask();
					timer.schedule(backspaceTask, 0, 100);
				}
				return false;
			}

		});
		// Returning false leaves the button's own click and long-click handling in place; this
		// listener only stops the repeating timer.
		deleteButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (timer != null) {
						// Cancelling a Timer that is already cancelled has no effect, so reaching
						// this after the task stopped itself is harmless.
						timer.cancel();
					}
				} else if (("").equals(numberInput.getText().toString().trim())
						&& event.getAction() == MotionEvent.ACTION_MOVE) {
					if (timer != null) {
						timer.cancel();
					}
				}
				return false;
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		// Each key appends its symbol to the trimmed current text: with "010" shown, the 1 key
		// gives "0101".
		switch (v.getId()) {
		case R.id.num_1:
			showNumber(numberInput.getText().toString().trim() + "1");
			break;
		case R.id.num_2:
			showNumber(numberInput.getText().toString().trim() + "2");
			break;
		case R.id.num_3:
			showNumber(numberInput.getText().toString().trim() + "3");
			break;
		case R.id.num_4:
			showNumber(numberInput.getText().toString().trim() + "4");
			break;
		case R.id.num_5:
			showNumber(numberInput.getText().toString().trim() + "5");
			break;
		case R.id.num_6:
			showNumber(numberInput.getText().toString().trim() + "6");
			break;
		case R.id.num_7:
			showNumber(numberInput.getText().toString().trim() + "7");
			break;
		case R.id.num_8:
			showNumber(numberInput.getText().toString().trim() + "8");
			break;
		case R.id.num_9:
			showNumber(numberInput.getText().toString().trim() + "9");
			break;
		case R.id.num_x:
			showNumber(numberInput.getText().toString().trim() + "*");
			break;
		case R.id.num_0:
			showNumber(numberInput.getText().toString().trim() + "0");
			break;
		case R.id.num_z:
			showNumber(numberInput.getText().toString().trim() + "#");
			break;
		case R.id.hht_callphone:
			callRoom();
			break;
		case R.id.hht_help:
			showHelpPopup();
			break;
		case R.id.btn_delete:
			deleteLastDigit();
			break;
		case R.id.rl_back:
			this.finish();
			break;
			// 视频/音频切换
		case R.id.voice_video_switch:
			
			// vvSwitch keeps the label read before the change, so after the first branch relabels
			// to "音频" the second check still sees "视频" and cannot undo it. Any other label leaves
			// callType unchanged.
			String vvSwitch = voiceVideoSwitch.getText().toString();
			if (vvSwitch.equals("视频")) {
				voiceVideoSwitch.setText("音频");
				callType = ECVoIPCallManager.CallType.VOICE;
			} 
			if (vvSwitch.equals("音频")) {
				voiceVideoSwitch.setText("视频");
				callType = ECVoIPCallManager.CallType.VIDEO;
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the Timer's background thread. All reads and writes of the field are posted to the
	 * UI thread.
	 */
	private class BackspaceTask extends TimerTask {

		@Override
		public void run() {
			// The text is read and changed on the main thread, one character per tick.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("进入子线程", "");
					// When the text is empty, the task stops its own timer and sends message 99 so
					// the handler hides the delete area.
					if (numberInput.getText().toString().equals("")) {
						Log.e("为空停止定时器", "");
						// Stops the timer currently stored in the field, which is the one that
						// scheduled this task.
						timer.cancel();
						// Sent through the message queue, unlike the direct call below, so the
						// delete area is hidden on a later pass of the UI thread.
						handler.sendEmptyMessage(99);
					} else {
						// Example: "0101" gives "010". This is computed from the current text and
						// applied at once, so each tick removes exactly one character.
						String str = numberInput
								.getText()
								.toString()
								.substring(
										0,
										numberInput.getText().length() - 1);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = str;
						// handleMessage is called directly rather than sent, so the text changes
						// now, within this UI-thread runnable, before the next tick reads it.
						handler.handleMessage(msg);
					}
				}
			});
		}

	}

	/**
	 * Message 0 carries the shortened text in obj and moves the cursor to its end; message 99
	 * hides the delete area.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				numberInput.setText(msg.obj.toString().trim());
				numberInput.setSelection(numberInput.getText().length());
				Log.e("进入主线程", msg.obj.toString());
				break;
			case 99:
				deleteLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	private void deleteLastDigit() {

		// Trimmed text loses its last character: "0101" becomes "010". Empty text stays empty, and
		// the delete area hides once the result is empty.
		String callNumber = numberInput.getText().toString().trim();
		if (callNumber != null && callNumber.length() >= 1) {
			callNumber = callNumber.substring(0, callNumber.length() - 1);
		}
		numberInput.setText(callNumber);
		if (numberInput.getText().toString().trim().equals("")) {
			deleteLayout.setVisibility(View.GONE);
		}
	}

	private void showNumber(String str) {
		// Any appended key makes the delete area visible, since the text is then at least one
		// character long.
		deleteLayout.setVisibility(View.VISIBLE);
		numberInput.setText(str);
		numberInput.setSelection(str.length());
	}

	/**
	 * Each press builds a new popup and stores it in helpPopup, replacing the previous reference.
	 */
	private void showHelpPopup() {

		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.hht_popupwindow, null);
		TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
		tv_help.setText("拨号规则：栋号+单元号+房号" + "\n" + "比如拨打1栋1单元205室的用户，"
				+ "\n" + "栋号与单元号不足两位的前面多"
				+ "\n" + "加0，" + "\n"
				+ "房号不足4位时前面多加0，"
				+ "\n" + "拨号01010205即可。");
		// 创建一个PopupWindow对象
		helpPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击帮助文字关闭
		tv_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				helpPopup.dismiss();
			}
		});
		// 使其获得焦点，点击外部可关闭
		helpPopup.setFocusable(true);
		helpPopup.dismiss();
		// 设置允许在外点击消失
		ColorDrawable dw = new ColorDrawable(0);
		//设置背景
		helpPopup.setBackgroundDrawable(dw);
		// 设置动画
		helpPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置弹出窗体的位置：底部，偏移量为20、80
		helpPopup.showAtLocation((View) findViewById(R.id.hht_help), Gravity.BOTTOM, 20, 80);

	}

	private void callRoom() {
		sessionPrefs = getSharedPreferences("session_info", Context.MODE_PRIVATE);
		roomPrefs = getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE);
		// The stored value is looked up under the current username. A missing entry gives "", and
		// roomJson is null-checked before roomId is read.
		String result = roomPrefs.getString(username, "");
		JSONObject roomJson = JSON.parseObject(result);
		String roomID = roomJson == null ? null : roomJson.getString("roomId");
		String ses = sessionPrefs.getString("session_info", "");
		// With no room id, nothing is sent and only a toast asks the user to choose a residential
		// area.
		if (roomID != null && !roomID.equals("")) {
			roomSender = HttpManager.getInstance();
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("roomNumber", numberInput.getText().toString().trim());
			dataJsonObject.put("roomId", roomID);
	
			// The body is {"data":{"roomNumber":<typed text>,"roomId":<id>},"session":<session
			// object>}. The typed text is sent as is, even when empty.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data", dataJsonObject);
			jsonObject.put("session", JSON.parseObject(ses));
			roomSender.send(context, "P2PTalk/P2PTalk",
					"正在获取房间信息...", true, jsonObject.toJSONString(), this);
		} else {
			Toast.makeText(context, "请选择小区", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(String result) {
		phoneNumbers = new ArrayList<>();
		LogUtils.i("result:+" + result);
		// The response must hold a "householdIds" array; each entry is read as a string.
		JSONArray jsonArray = JSON.parseObject(result).getJSONArray("householdIds");
		if(jsonArray.size() != 0){
			for (int i=0;i < jsonArray.size();i++) {
				String phone = jsonArray.getString(i);
				phoneNumbers.add(phone);
			}
			// 获取到电话后跳转到 拨号界面

			Intent intent = new Intent(HHTActivity.this,
					VoIPCallOutActivity.class);
			// callType comes from the toggle, so the call screen opens in video mode unless voice
			// was selected.
			intent.putExtra("callType", callType);
			intent.putStringArrayListExtra("phoneNumber", phoneNumbers);
			startActivity(intent);
		}else {
			Toast.makeText(context, "该房间无用户.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A failed request leaves the screen unchanged and shows no message.
	 */
	@Override
	public void onFailure() {
	}

	// 隐藏键盘
	private void hideKeyboard(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 puts no condition on hiding, so the keyboard closes however it was opened.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
