/*
 * Places an outgoing voice or video call through the ECDevice VoIP SDK, trying each number in an
 * intent-supplied list in turn until one answers, the user hangs up or the list runs out. onCreate
 * reads the call type, numbers and nickname, then initVoIPManager obtains the call manager,
 * re-logging in when it is null, sets the ring and front camera, and hands off to
 * registerUserState, which queries the callee's online state and dials via playVideoOrVoice. SDK
 * callbacks in onCallEvents swap the before/after layouts and drive the rotation: a released or
 * failed call moves to the next number through pollPlayCall unless hungUpByUser is set, in which
 * case closeActivity releases the call and finishes two seconds later. phoneIndex, phoneNumber,
 * callId and hungUpByUser are shared by the callbacks and by three Runnables queued on one Handler
 * for delays and timeouts.
 */
package com.meltavel.ic.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.app.ECSdkManager;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;
import com.yuntongxun.ecsdk.ECVoIPCallManager.OnVoIPListener;
import com.yuntongxun.ecsdk.ECVoIPCallManager.SwitchMediaTypeAction;
import com.yuntongxun.ecsdk.ECVoIPCallManager.VoIPCall;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager.Rotate;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.kitsdk.ui.voip.VoIPSetupWrapper;

import java.util.List;

/**
 * 说明：拨打音视频通话页面
 */
public class VoIPCallOutActivity extends BaseActivity implements OnVoIPListener
{
	
	@ViewInject(R.id.video_view)
	private SurfaceView videoView;

	@ViewInject(R.id.localvideo_view_late)
	private ECCaptureView localVideoView;
	
	@ViewInject(R.id.camera_switch)
	private ImageButton cameraSwitchButton;
	
	@ViewInject(R.id.chronometer)
	private Chronometer chronometer;
	
	@ViewInject(R.id.mute)
	private ImageButton muteButton;
	
	@ViewInject(R.id.hand_up_late)
	private ImageButton handUpLateButton;

	@ViewInject(R.id.handfree)
	private ImageButton handfreeButton;
	
    private ECVoIPCallManager callManager;//平台sdk提供的voip服务类
    private ECVoIPSetupManager setupManager;//音视频设置类
    private VoIPSetupWrapper callHelper;//音视频操作类
    private String phoneNumber;//拨打的对方号码(手机号或sdkvop帐号)
    private CallType callType;//通话类型
    
	String nickName;// 昵称
	List<String> phoneNumbers;// 手机号或者sdkvop帐号
	
    private String callId= "";//本次通话的id
	
    boolean connected = false;
	/**
	 * Built while the activity is constructed on the main thread, so every delayed task posted
	 * here runs on the UI thread and may touch views directly.
	 */
	private Handler handler = new Handler();
	// 摄像头信息
	CameraInfo[] cameraInfos;
	//摄像头数量, 号码总数
	int cameraCount, phoneCount;
	/**
	 * frontCameraIndex and cameraIndex are positions in cameraInfos, not the cameras' own index
	 * values; captureSizeIndex is written by selectCifCapabilityIndex.
	 */
	public int frontCameraIndex, cameraIndex, captureSizeIndex;//摄像头选择用的参数
	int phoneIndex = 0;//下标,拨打第一个的时候值为0
	/**
	 * Decides what a released call leads to: true closes the page, false dials the next number. It
	 * is also set true once a call is answered, so an answered call is never followed by another
	 * dial.
	 */
	private boolean hungUpByUser = false;//通话是否用户手动结束
	
	//拨打前
	@ViewInject(R.id.Video_layout_before)
	private FrameLayout videoLayoutBefore;//拨打前界面
	@ViewInject(R.id.camera_switch_before)
	private ImageButton cameraSwitchBeforeButton;//拨打前界面摄像头切换按钮
	@ViewInject(R.id.tv_name)
	private TextView nameText;//用户昵称
	@ViewInject(R.id.tv_phone)
	private TextView phoneText;//用户号码
	@ViewInject(R.id.notice_tips)
	private TextView noticeTips;//提示语句
	@ViewInject(R.id.hand_up_before)
	private ImageButton handUpBeforeButton;//挂断按钮(通话前,视频和语音通用)
	
	//拨打后
	
	@ViewInject(R.id.voice_botton_ly_after)
	private LinearLayout voiceControlsLayoutAfter;//语音拨打中界面(静音,挂断,扬声器)
	@ViewInject(R.id.voice_mute_after)
	private ImageButton voiceMuteAfterButton;//语音静音按钮
	@ViewInject(R.id.voice_hander_up_after)
	private ImageButton voiceHandUpAfterButton;//语音挂断按钮
	@ViewInject(R.id.voice_handerfree_after)
	private ImageButton voiceHandfreeAfterButton;//语音扬声器按钮
	
	@ViewInject(R.id.Video_layout_late)
	private FrameLayout videoLayoutLate;//视频拨打中界面
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_video_call_out);
		ViewUtils.inject(this);//xUtils注解工具类
		
		callType = (CallType)getIntent().getSerializableExtra("callType");//获取通话类型
		// Precondition: the intent must carry a non-empty "phoneNumber" string list, because the
		// next lines read element 0 and its size without a check.
		phoneNumbers= getIntent().getStringArrayListExtra("phoneNumber");//获取对方号码
		nickName = getIntent().getStringExtra("nickName");
		LogUtils.i("getIntent:\nnickName:"+nickName+"\ncallType:"+callType+"\nphoneNumbers:"+phoneNumbers);
		phoneNumber=phoneNumbers.get(phoneIndex);//第一次拨打用第一个号码数据
		phoneCount = phoneNumbers.size();//总人数
		initViews();//初始化页面控件
		LogUtils.i("拨打对方号码："+phoneNumber);
		// Only the first number is dialed from here; later numbers are reached through
		// pollPlayCall and queryUserStateTask.
		initVoIPManager(phoneNumber);//初始化通话管理类
	}	
	
	/**
	 * 初始化页面控件
	 */
	private void initViews() 
	{
		//显示名字和号码
		nameText.setText(nickName);
		// Shows the first number; registerUserState overwrites it with each number as the rotation
		// advances.
		phoneText.setText(phoneNumber);
		
		//拨打前:
		cameraSwitchBeforeButton.setOnClickListener(this);	//摄像头切换(视频拨打前)
		handUpBeforeButton.setOnClickListener(this);//挂断按钮(语音/视频前一致)
		
		//语音通话拨打中:
		voiceMuteAfterButton.setOnClickListener(this);//静音(语音通话后)
		voiceHandUpAfterButton.setOnClickListener(this);//挂断(语音通话后)
		voiceHandfreeAfterButton.setOnClickListener(this);//免提(语音通话后)
		
		//视频通话拨打中:
		cameraSwitchButton.setOnClickListener(this);//摄像头切换(视频通话后)
		muteButton.setOnClickListener(this);//静音(视频通话后)
		handUpLateButton.setOnClickListener(this);//挂断按钮(视频通话后)
		handfreeButton.setOnClickListener(this);//免提(视频通话后)
		
		// Decided once, from the first number's length: with 12 characters the video camera
		// switch, mute and speaker controls are hidden and the local preview is shrunk to 1x1
		// pixel instead of removed.
		if(phoneNumber.length()==12){//如果对方是sdkvop帐号,则隐藏摄像头切换、本地预览、静音和免提
			cameraSwitchButton.setVisibility(View.GONE);
			localVideoView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
			muteButton.setVisibility(View.GONE);
			handfreeButton.setLayoutParams(new LinearLayout.LayoutParams(frontCameraIndex, cameraIndex));
			handfreeButton.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 初始化音视频管理类
	 */
	public void initVoIPManager(final String phoneNumber) 
	{
		// A null manager is treated as a lost SDK login and triggers the re-login branch below.
		callManager = ECDevice.getECVoIPCallManager();//通过sdk提供的接口获取音视频通话类

		// 获取不到通话类时需要重新登陆
		if (callManager == null) 
		{
			noticeTips.setText("音视频重新初始化...");
			SharedPreferences sharedPreferences= getSharedPreferences("user_info", MODE_PRIVATE);
			// With no stored "username" no re-login is attempted, and the page stays on the
			// re-initialising tip without dialing.
			String userId = sharedPreferences.getString("username", "");
			if(!userId.equals("")){
				ECSdkManager.getInstance().init(VoIPCallOutActivity.this, userId,
						new com.meltavel.ic.app.ECSdkManager.LoginCallback() {

							@Override
							public void loginSuccess() {
								LogUtils.e("重新登陆成功");
								// Retries the whole setup after login, so a still-null manager
								// would start another login attempt.
								initVoIPManager(phoneNumber);
							}

							@Override
							public void loginFaild() {
								Toast.makeText(VoIPCallOutActivity.this,
										"重新登录失败！！！", Toast.LENGTH_LONG).show();
							}
						});
			}
		}
		else
		{
			// The listener is registered before any call is made so that every state change of the
			// call reaches onCallEvents.
			callManager.setOnVoIPCallListener(this);
			setupManager = ECDevice.getECVoIPSetupManager();//获得音视频设置管理器接口类
			callHelper = new VoIPSetupWrapper(setupManager);//实例化通话管理器
			//拨打前设置铃声
			if(this.phoneNumber.length()==11){
				callHelper.setRing();//播放回铃音
			}
			if(this.phoneNumber.length()==12){
				callHelper.setNullRing();//静音
			}
			if (callType == CallType.VIDEO) 
			{   
				LogUtils.i("视频通话时，初始化摄像头");
				// 获取摄像头列表
				cameraInfos = setupManager.getCameraInfos();
				// No camera list means video cannot work, so the page closes before any call is
				// placed.
				if (cameraInfos == null) 
				{
					Toast.makeText(this, "设备无摄像头，暂无法视频通讯", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				
				cameraCount = cameraInfos.length;
				frontCameraIndex = -1;
				// Keeps the last camera whose index is 1 and picks its capture size. Example:
				// cameras with index values [0, 1] give frontCameraIndex = 1 and take the capture
				// size from cameraInfos[1].caps.
				for (int i = 0; i < cameraCount; i++) 
				{
					// 视频通讯默认打开前置摄像头(index为1)
					if (cameraInfos[i].index == 1) 
					{
						frontCameraIndex = i;
						selectCifCapabilityIndex(cameraInfos[i].caps);//选择摄像头分辨率
					}
				}
				//未找到前置摄像头
				if (frontCameraIndex == -1) 
				{
					Toast.makeText(this, "设备无前置摄像头，暂无法视频通讯", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				cameraIndex = frontCameraIndex;//前置摄像头索引
				// 选择摄像头
				ECDevice.getECVoIPSetupManager().selectCamera(
						cameraIndex,
						captureSizeIndex, 
						15, 
						Rotate.ROTATE_AUTO, 
						true);		
			}
			//VoIP初始化成功后获取对方用户的状态
			registerUserState(phoneNumber);
		}
		
	}
	
	//获取用户状态
	public void registerUserState(final String phoneNumber) 
	{
		// Re-entered for each number in the rotation, so the shown number and tip are refreshed
		// per attempt.
		phoneText.setText(phoneNumber);
		noticeTips.setText("拨打中...");
		
		// 获取对方用户状态
		ECDevice.getUserState(phoneNumber,
				new ECDevice.OnGetUserStateListener() {
					// Runs asynchronously and only updates the tip and log; the dial below does
					// not wait for it, so an offline callee is still called.
					@Override
					public void onGetUserState(ECError error,
							ECUserState userState) {
						if (userState != null) 
						{
							LogUtils.e( "获取对方错误状态：" + error.toString());
							LogUtils.e( "获取对方状态：" + userState.toString());
							
							userState.getUserId();//对方用户id
							boolean duifangIsOnline = userState.isOnline();//对方是否在线
							if(!duifangIsOnline){
								LogUtils.e("对方不在线...");
								noticeTips.setText("对方未在线...");
							}else{
								LogUtils.e("对方在线...");
							
							}
						} 
						else 
						{
							LogUtils.e( "该用户：" + phoneNumber + "不存在！");
						}
					}
				});
		//开始拨打
		playVideoOrVoice(phoneNumber);
	}
	/**
	 * 轮询拨打
	 */
	public void pollPlayCall() 
	{
		// Example with three numbers: attempts at index 0 and 1 each advance the index, and a
		// failure at index 2 closes the page instead of dialing.
		if (phoneIndex < phoneCount-1) 
		{   
			phoneIndex ++;
			phoneNumber=phoneNumbers.get(phoneIndex);//取下一个号码
			//拨打下一号码前等待2秒
			handler.postDelayed(queryUserStateTask, 2000);//开始
		}else
		{//结束
			closeActivity();
		}
	}
	
	/**
	 * 播放视频或语音
	 */
	public void playVideoOrVoice(String phoneNumber) 
	{
		if (callType == CallType.VIDEO) 
		{
			// 视频相关UI初始化，固定显示尺寸240x320
			videoView.getHolder().setFixedSize(240, 320); 
			
			// 摄像头预览
			localVideoView.setZOrderMediaOverlay(true);
			localVideoView.onResume();

			// 注册视频回调
			callHelper.setVideoView(videoView, localVideoView);
			
			// An empty or null id means the SDK did not start the call.
			callId = callManager.makeCall(CallType.VIDEO, phoneNumber);// 呼叫的是peer对等号码(sdkvop帐号),或者普通电话号码
			LogUtils.i("呼叫ID："+callId);
			// This task fires callTimeoutTask after 6 seconds unless ECCALL_PROCEEDING cancels it
			// first; without it a call that never gets a response would hold the rotation forever.
			handler.postDelayed(callTimeoutTask, 6000);//6秒后挂断电话
			// A call that never started cannot raise callbacks, so the timeout is cancelled and
			// the rotation advances directly; with a single number this closes the page.
			if(callId==null||callId.equals("")){
				Toast.makeText(VoIPCallOutActivity.this, "呼叫失败！", Toast.LENGTH_SHORT).show();
				//呼叫失败直接进行下一个
				handler.removeCallbacks(callTimeoutTask);//停止结束任务
                pollPlayCall();
			}
		}
		// A separate check from the video branch; a call type that is neither VIDEO nor VOICE
		// places no call and starts no timeout.
		if (callType == CallType.VOICE) 
		{
			callId = callManager.makeCall(CallType.VOICE, phoneNumber);// 呼叫的是peer对等号码(sdkvop帐号),或者普通电话号码
			LogUtils.i("呼叫ID："+callId);
			// Same 6-second window as for video: cancelled by ECCALL_PROCEEDING, otherwise
			// callTimeoutTask releases the call.
			handler.postDelayed(callTimeoutTask, 6000);//6秒后挂断电话
			if(callId==null||callId.equals("")){
				Toast.makeText(VoIPCallOutActivity.this, "呼叫失败！", Toast.LENGTH_SHORT).show();
				//呼叫失败直接进行下一个
				handler.removeCallbacks(callTimeoutTask);//停止结束任务
                pollPlayCall();
			}
		}
	}
	
	/**
	 * 选择像素数为101376(352x288)的分辨率
	 * 
	 * @param caps
	 *            分辨率列表
	 */
	public void selectCifCapabilityIndex(CameraCapability[] caps) 
	{
		// Null caps leaves captureSizeIndex at its previous value.
		if (caps != null) 
		{
			int[] pixel = new int[caps.length];
			captureSizeIndex = 0;
			for (CameraCapability cap : caps) 
			{
				// Capabilities whose index falls outside the array are skipped, so their sizes are
				// never considered.
				if (cap.index >= pixel.length) 
				{
					continue ;
				}
				// The table is keyed by cap.index, and the search below returns that key. Example:
				// caps with index 0, 1, 2 at 640x480, 352x288 and 320x240 give pixel[1] = 101376,
				// so captureSizeIndex = 1.
				pixel[cap.index] = cap.width * cap.height;
			}
			for (int i = 0; i < caps.length; i++) 
			{
				// Only an exact 101376-pixel match (352x288) changes captureSizeIndex; with no
				// match it stays 0.
				if (pixel[i] == 101376) 
				{
					captureSizeIndex = i;
					break;
				}
			}
		}
	}
	/**
	 * 切换摄像头(仅视频通话可用)
	 */
	public void switchCamera()
	{
		// With zero or one camera there is nothing to switch to, and the button state is left
		// untouched.
		if (cameraCount <= 1)//摄像头不足2个,无需切换
		{
			return ;
		}
		//设置切换按钮不可用
		cameraSwitchBeforeButton.setEnabled(false);
		// Cycles through positions: with two cameras, position 1 becomes 0 and 0 becomes 1.
		cameraIndex = (cameraIndex+1)%cameraCount;//取余,首尾循环
		selectCifCapabilityIndex(cameraInfos[cameraIndex].caps);
		
		// 选择摄像头
		ECDevice.getECVoIPSetupManager().selectCamera(
				cameraIndex, 
				captureSizeIndex, 
				15, 
				Rotate.ROTATE_AUTO, 
				false);
		
		// Position 1 is reported as the front camera and any other position as the back camera,
		// and frontCameraIndex is overwritten to match.
		if (cameraIndex == 1) 
		{
			frontCameraIndex = 1;
			// 已切换为前置摄像头
			Toast.makeText(this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
		}else {
			frontCameraIndex =0;
			// 已切换为后置摄像头
			Toast.makeText(this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
		}
		//设置切换按钮再次可用
		cameraSwitchBeforeButton.setEnabled(true);
	}
	
	/**
	 * 关闭当前Activity
	 */
	public void  closeActivity()
	{
		// Release and finish happen two seconds later, which leaves the "call ended" tip visible;
		// each call to this method queues its own task.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callManager.releaseCall(callId);
				finish();
				
			}
		}, 2000);
	}
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
/*******************************拨打前控件********************************/
			case R.id.camera_switch_before:
				// 切换摄像头
				switchCamera();
				break;	
			case R.id.hand_up_before://视频和语音通用
				// 结束通话,调用释放通话并关闭页面
				hungUpByUser = true;
				// Releases at once, and closeActivity releases the same callId again just before
				// finishing.
				callManager.releaseCall(callId);
				closeActivity();
				break;	
/*********************************拨打后控件********************************/
			case R.id.voice_mute_after://语音通话后静音
				// Reads the SDK's current mute state and flips it, so the icon always shows the
				// state after the click.
				if (!callHelper.getMute())
				{// 打开静音
					callHelper.setMute(true);
					voiceMuteAfterButton.setBackgroundResource(R.drawable.mute_icon_on);
				} 
				else 
				{// 取消静音
					callHelper.setMute(false);
					voiceMuteAfterButton.setBackgroundResource(R.drawable.mute_selector);
				}
				break;
			case R.id.voice_hander_up_after://语音通话后挂断
				hungUpByUser = true;
				// 结束通话,调用释放通话 ，在oncallstate回调中finish
				callManager.releaseCall(callId);
				break;	
			case R.id.voice_handerfree_after:
				// 免提开关		
				boolean loudSpeakerIsOpen1 = callHelper.getLoudSpeaker();
				LogUtils.i("音频扬声器开启状态："+loudSpeakerIsOpen1);
				if (loudSpeakerIsOpen1) 
				{   
					voiceHandfreeAfterButton.setBackgroundResource(R.drawable.handfree_selector);
					callHelper.setLoudSpeaker(false);//关闭扬声器
				} 
				else 
				{   
					voiceHandfreeAfterButton.setBackgroundResource(R.drawable.handsfree_icon_on);
					callHelper.setLoudSpeaker(true);//开启扬声器
				}
				break;
			case R.id.mute:
				// 静音开关
				boolean isMute = callHelper.getMute();//是否静音
				if (!isMute) 
				{
					muteButton.setBackgroundResource(R.drawable.mute_icon_on);
					callHelper.setMute(true);//不是静音,则设为静音
				} else 
				{
					muteButton.setBackgroundResource(R.drawable.mute_selector);
					callHelper.setMute(false);//是静音,则设为不静音
				}
				break;
			case R.id.camera_switch://视频通话后切换摄像头
				// 切换摄像头
				switchCamera();
				break;
			case R.id.hand_up_late://视频通话后挂断
				//结束通话
				hungUpByUser = true;
				// As in the voice hang-up, closing is left to the ECCALL_RELEASED callback.
				callManager.releaseCall(callId);
				break;
			case R.id.handfree://视频通话后免提
				    // 免提开关		
 					boolean loudSpeakerIsOpen = callHelper.getLoudSpeaker();
 					LogUtils.i("视频扬声器开启状态："+loudSpeakerIsOpen);
 					if (loudSpeakerIsOpen) {
						handfreeButton.setBackgroundResource(R.drawable.handfree_selector);
						callHelper.setLoudSpeaker(false);//关闭扬声器
 					} else {
 						handfreeButton.setBackgroundResource(R.drawable.handsfree_icon_on);
 						callHelper.setLoudSpeaker(true);//开启扬声器
 					}
 					break;
				
			default:
				break;
		}
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Paired with releaseWakeLock in onDestroy.
		acquireWakeLock();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		releaseWakeLock();
		// A pending dial must not start a call for a closed page.
		handler.removeCallbacks(queryUserStateTask);
		handler.removeCallbacks(releaseCallTask);
		if (callManager != null) 
		{
			callManager.setOnVoIPCallListener(null);
		}
	}
	
	/******************************VOIP的SDK回调******************************/
	/**
	 * 切换通话音视频模式请求回调
	 */
	@Override
	public void onSwitchCallMediaTypeRequest(String callId,
			CallType callType) 
	{
		//忽略，不同意
		callManager.responseSwitchCallMediaType(callId,SwitchMediaTypeAction.IGNORE);
	
	}
	/**
	 * 切换通话音视频模式响应回调
	 */
	@Override
	public void onSwitchCallMediaTypeResponse(String callId,CallType callType) 
	{
		
	}
	
	/**
	 * 通话系统通知视频分辨率回调
	 */
	@Override
	public void onVideoRatioChanged(VideoRatio videoSize) 
	{
		
	}
		
	/**
	 * 呼叫事件通知回调
	 */
	@Override
	public void onCallEvents(VoIPCall voipCall) 
	{
		if (voipCall == null) 
		{
			LogUtils.e( "SDKCoreHelper:handle call event error , voipCall null");
			return;
		}
		//回调时判断各种状态进行相应的操作
		ECCallState callState = voipCall.callState;
		// The timeout is swapped per state: 6 seconds until PROCEEDING, 20 seconds from ALERTING,
		// and none once the call is answered or ended.
		switch (callState) 
		{
			//呼叫连接中
			case ECCALL_PROCEEDING:
				LogUtils.i("通话连接中...");
				noticeTips.setText("通话连接中...");
				// The callee side has responded, so the 6-second no-response timeout is no longer
				// needed.
				handler.removeCallbacks(callTimeoutTask);//获取发起通话响应, 取消挂断任务
				break;
			//呼叫振铃中
			case ECCALL_ALERTING:
				LogUtils.i("通话振铃中...");
				callHelper.setLoudSpeaker(true);//拨打后开启扬声器
				callHelper.setXiaoHuiyin();
				noticeTips.setText("通话振铃中...");
				// If ANSWERED or RELEASED does not arrive within 20 seconds, callTimeoutTask
				// releases the call and the rotation moves on.
				handler.postDelayed(callTimeoutTask, 20000);//20秒未接听则结束
				break;
			case ECCALL_ANSWERED://对方已接听，通话建立
				// Uses the number currently being dialed; for a 12-character number the own side
				// is muted and the mute icon shows that.
				if (phoneNumber.length() == 12)//如果是sdkvop帐号,则己方静音
				{
					muteButton.setBackgroundResource(R.drawable.mute_icon_on);
					callHelper.setMute(true);//静音
				}
				
				callHelper.setLoudSpeaker(true);//拨打后开启扬声器
				callHelper.setXiaoHuiyin();
				LogUtils.i("通话中...");
				// Set here so that when this answered call ends, ECCALL_RELEASED closes the page
				// instead of calling the next number.
				hungUpByUser = true;//已接通,通话结束后不再轮询拨打
				//清除未接听超时任务
				handler.removeCallbacks(callTimeoutTask);
				if (callType == CallType.VIDEO) 
				{
					noticeTips.setText("视频通话中...");
					videoLayoutBefore.setVisibility(View.GONE);//拨打前界面不可见
					videoLayoutLate.setVisibility(View.VISIBLE);//拨打后视频界面可见
				
					//显示计时控件
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.setVisibility(View.VISIBLE);
					chronometer.start();//开始计时
				}
				if (callType == CallType.VOICE) 
				{
					noticeTips.setText("语音通话中...");
					handUpBeforeButton.setVisibility(View.GONE);//拨打前挂断按钮不可见（语音通话用拨打后的挂断）
					voiceControlsLayoutAfter.setVisibility(View.VISIBLE);//拨打后界面可见语音通讯界面
				}
				break;
			case ECCALL_RELEASED:// 通话结束
				LogUtils.i("通话结束...");
				noticeTips.setText("通话结束...");
				
				// Cancels any pending timeout or failure release so that the ending below is
				// handled once, by this branch.
				handler.removeCallbacks(callTimeoutTask);
				handler.removeCallbacks(releaseCallTask);
				
				chronometer.stop();//计时结束
				
				if (callType == CallType.VIDEO) 
				{
					videoLayoutBefore.setVisibility(View.VISIBLE);//拨打前界面可见
					videoLayoutLate.setVisibility(View.GONE);//拨打后界面不可见
					
					//如果是手动挂断,则按钮不可见;否则继续显示
					if(hungUpByUser){
						handUpBeforeButton.setVisibility(View.GONE);//拨打前界面挂断按钮不可见
					}else if(phoneIndex==phoneCount-1){
						handUpBeforeButton.setVisibility(View.GONE);//最后一个拨打完,按钮消失
					}
				}
				// Rotation stops on a user hang-up or an answered call; otherwise the next number
				// is tried, or the page closes if none is left.
				if(hungUpByUser){//手动挂断则不进行下一次轮询,直接结束
					closeActivity();
				}else{//否则轮询下一个
					pollPlayCall();
				}
				break;
			case ECCALL_FAILED:// 通话失败
				LogUtils.i("通话失败...");
				LogUtils.i("拨打"+phoneNumber+"失败");
				noticeTips.setText("通话失败...");
				// Forced to false so that releaseCallTask moves on to the next number, unless the
				// user hangs up during the 2-second wait.
				hungUpByUser = false;//通话未接通,则挂断为非手动挂断

				handler.removeCallbacks(callTimeoutTask);
				handler.removeCallbacks(releaseCallTask);
				//2秒后挂断并轮询下一个
				handler.postDelayed(releaseCallTask, 2000);
				
				// Released now, and releaseCallTask releases the same callId again before choosing
				// between closing and the next number.
				callManager.releaseCall(callId);
				break;
			default:
				LogUtils.e("SDKCoreHelper:handle call event error , callState "+ callState);
				break;
		}
	}

	/**
	 * DTMF接收回调函数
	 */
	@Override
	public void onDtmfReceived(String callId, char dtmf) 
	{
		
	}
	 @Override
     /**
      * 退出界面,弹出窗提示
      */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Confirming behaves like the before-call hang-up: the call is released now and again
            // inside closeActivity, and the page finishes 2 seconds later.
            new AlertDialog.Builder(this).setTitle("提示")
                                       .setMessage("你确定要退出呼叫吗？")
                                       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                        	   LogUtils.i("退出通话页面");
                                        	   noticeTips.setText("通话结束...");
                                        	   //结束通话,调用释放通话并关闭页面
                               				hungUpByUser = true;
                               				callManager.releaseCall(callId);
                                               closeActivity();
                                           }
                                       })
                                       .setNegativeButton("取消", null) 
                                       .show();
        }
        // Returns false for every key, the back key included, after possibly showing the dialog.
        return false;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	//延时轮询任务
	/**
	   * 查询用户状态并拨打
	   */
	  Runnable queryUserStateTask = new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  LogUtils.i("拨打对方号码："+phoneNumber);
			  // Dials whatever phoneNumber holds when the task fires; pollPlayCall sets it before
			  // posting.
			  registerUserState(phoneNumber);
		  }
	  };
	  /**
	   * 对方长时间未接听，通话失败
	   */
	  Runnable callTimeoutTask = new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
			  LogUtils.i("长时间未接听，通话失败...");
			  LogUtils.i("拨打"+phoneNumber+"失败");
			  noticeTips.setText("通话自动挂断...");
			  // Marked as not user-ended so that the ECCALL_RELEASED that follows advances the
			  // rotation instead of closing.
			  hungUpByUser = false;//通话没有接通,非手动挂断
			  // 结束通话,调用释放通话 ，在oncallstate回调中处理
			  callManager.releaseCall(callId);
		  }
	  };
	  /**
	   * 挂断电话,挂断电话后轮询拨打其他电话
	   */
	  Runnable releaseCallTask = new Runnable() 
	  {
		  @Override
		  public void run() 
		  {
              // Runs 2 seconds after a failure; the rotation then depends on hungUpByUser at that
              // moment.
              callManager.releaseCall(callId);	
              
              if(hungUpByUser){//如果是手动挂断,则结束通话
  				closeActivity();
  			}else{//否则继续拨打其他人
                pollPlayCall();
  			}
		  }
		  
	  };
}
