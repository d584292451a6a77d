/*
 * Runs one VoIP voice or video call screen for a call whose id, type and peer number arrive in the
 * launching intent. onCreate reads those extras, binds the annotated views, wires every button to
 * onClick and then calls registerUserState. registerUserState obtains the SDK call manager
 * (logging in again first if it is missing), registers this activity for call events, starts the
 * ring and, for video, picks a camera and capture size. The user answers, rejects, mutes or hangs
 * up through onClick, while onCallEvents follows the SDK call state to update the notice text,
 * timer and layouts and to end the call. The handlers share callManager, callHelper and the camera
 * index fields, so they depend on registerUserState having set these first; every ending path
 * finishes the screen through closeActivity two seconds later.
 */
package com.meltavel.ic.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDevice.OnGetUserStateListener;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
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
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.kitsdk.ui.voip.VoIPSetupWrapper;

/**
 * Buttons are given this activity as their click listener, so onClick must handle each view id
 * wired in initViews; the OnVoIPListener methods receive call state changes once registerUserState
 * registers the activity.
 */
public class VoIPCallInActivity extends BaseActivity implements OnVoIPListener {

    //直接挂断(通话结束时)
    @ViewInject(R.id.hand_up_late)
    private ImageButton hangUpLateButton;
    //视频扬声器
    @ViewInject(R.id.handfree)
    private ImageButton handsFreeButton;
    //开锁
    @ViewInject(R.id.kaisuo)
    private ImageButton unlockButton;
    //静音
    @ViewInject(R.id.mute)
    private ImageButton muteButton;
    //切换摄像头
    @ViewInject(R.id.camera_switch)
    private ImageButton cameraSwitchButton;
    //通话计时器
    @ViewInject(R.id.chronometer)
    private Chronometer callTimer;
    /**
     * Both come from the intent; callNum is only logged, and nameText shows nickName.
     */
    private String nickName,callNum;
    /**
     * Null until registerUserState finds an SDK call manager; onClick and the call event handlers
     * call it without a null check.
     */
    private ECVoIPCallManager callManager;
    private ECVoIPSetupManager setupManager;
    /**
     * Built in registerUserState only after callManager is set, on top of the setup manager; it
     * handles ringing, mute, loudspeaker, camera selection and video views.
     */
    private VoIPSetupWrapper callHelper;
    protected CallType callType;
    /**
     * Call id passed to every accept, reject and release call.
     */
    protected String callId;
    /**
     * Peer number, used for the phone text, the user state lookup and as recipient and session of
     * the openDoor message.
     */
    protected String callerNumber;
    /**
     * Filled only for video calls; cameraCount stays 0 when the SDK returns no camera list.
     */
    public CameraInfo[] cameraInfos;
    int cameraCount;
    /**
     * cameraIndex is a position in cameraInfos used when the call is answered; selectedCameraIndex
     * is the position switchCamera moves through; cifCapIndex is written by
     * selectCifCapabilityIndex.
     */
    public int cameraIndex;
    public int selectedCameraIndex;
    public int cifCapIndex;
    /**
     * 视频通话准备界面
     */
    //通话准备界面
    @ViewInject(R.id.vedio_prepare)
    private RelativeLayout videoPrepareLayout;
    //昵称
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    //号码
    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    //提示信息
    @ViewInject(R.id.notice_tips)
    private TextView noticeText;
    //视频操作按钮
    @ViewInject(R.id.video_botton_ly_before)
    private LinearLayout videoButtonsBefore;
    //直接挂断(准备接听时)
    @ViewInject(R.id.hand_up_before)
    private ImageButton hangUpBeforeButton;
    //准备接听
    @ViewInject(R.id.answer)
    private ImageButton answerButton;
    /**
     * 语音通话界面
     */
    //语音操作按钮
    @ViewInject(R.id.voice_botton_ly_after)
    private LinearLayout voiceButtonsAfter;
    //静音
    @ViewInject(R.id.voice_mute_after)
    private ImageButton voiceMuteButton;
    //挂断
    @ViewInject(R.id.voice_hander_up_after)
    private ImageButton voiceHangUpButton;
    //语音扬声器
    @ViewInject(R.id.voice_handerfree_after)
    private ImageButton voiceHandsFreeButton;
    /**
     * 正在视频通话时的界面
     */
    @ViewInject(R.id.vedio_going)
    private FrameLayout videoGoingLayout;
    @ViewInject(R.id.video_view)
    private SurfaceView remoteVideoView;
    @ViewInject(R.id.localvideo_view)
    private ECCaptureView localVideoView;
    //是否来电方
    protected boolean incomingCall = false;
    /**
     * Passed as the mirror flag to setSelectCamera when the call is set up.
     */
    boolean mirror = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ec_video_call_in);
        // Fills the @ViewInject fields, so it must run after setContentView and before initViews
        // touches any view.
        ViewUtils.inject(this);
        nickName = getIntent().getStringExtra("nickName");
        callNum = getIntent().getStringExtra("callNum");
        // The extra marks an outgoing call, so a missing extra counts as incoming.
        incomingCall = !getIntent().getBooleanExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL",false);
        callType = (CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
        callId = getIntent().getStringExtra("com.ccp.phone.callId");
        LogUtils.i("被呼叫ID："+callId);
        callerNumber = getIntent().getStringExtra("com.ccp.phone.caller");
        LogUtils.i("getIntent:"+"\nnickName:"+nickName+"\ncallNum:"+callNum+"\nmIncomingCall:"+incomingCall+"\nmCallType:"+callType+"\nmCallId:"+callId+"\nmCallNumber:"+callerNumber);
        // Views are set up before registerUserState, which may write to noticeText and use the
        // video views.
        initViews();
        registerUserState(callerNumber);
    }

    private void initViews(){
        //设置昵称
        nameText.setText(nickName);
        //设置号码
        if(callerNumber.length()==11){
            phoneText.setText(callerNumber);
        }else if(callerNumber.length()==12){
            phoneText.setText("门禁来电");
        }
        //默认提示
        noticeText.setText("通话来电...");
        /**
         * 初始化视频通话准备界面
         */
        hangUpBeforeButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        /**
         * 初始化语音通话
         */
        voiceMuteButton.setOnClickListener(this);
        voiceHangUpButton.setOnClickListener(this);
        voiceHandsFreeButton.setOnClickListener(this);
        /**
         * 初始化视频通话
         */
        cameraSwitchButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        hangUpLateButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        // A 12-character caller gets the unlock button, loses the camera switch button and has its
        // local preview shrunk to 1x1 pixel, so the preview stays in the layout but is not
        // visible.
        if(callerNumber.length()==11) {
            unlockButton.setVisibility(View.GONE);
        }else if(callerNumber.length()==12){
            unlockButton.setVisibility(View.VISIBLE);
            //隐藏切换摄像头按钮
            cameraSwitchButton.setVisibility(View.GONE);
            //隐藏本地预览视频
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1,1);
            localVideoView.setLayoutParams(lp);
        }
        // The listener is set on every path, but the button is only made visible for 12-character
        // callers.
        unlockButton.setOnClickListener(this);
    }

    /**
     * 初始化视频
     * @param phoneNumberString
     */
    public void registerUserState(final String phoneNumberString){
        // A null manager means the SDK is not ready; the branch tries to log in again with the
        // stored user name.
        callManager = ECDevice.getECVoIPCallManager();
        if(callManager==null){
            noticeText.setText("音视频重新初始化...");
            // With no stored user name the method stops here, leaving the re-initialising notice
            // on screen and callManager null.
            String userId = getSharedPreferences("user_info",MODE_PRIVATE).getString("username","");
            if(!userId.equals("")){
                ECSdkManager.getInstance().init(this, userId, new ECSdkManager.LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        LogUtils.e("重新登陆成功");
                        // Re-enters this method so the manager is read again; if it is still null,
                        // another login attempt starts.
                        registerUserState(phoneNumberString);
                    }

                    @Override
                    public void loginFaild() {
                        Toast.makeText(VoIPCallInActivity.this,"重新登录失败！！！",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }else {
            // The listener is registered before ringing starts, so state changes from this point
            // on reach onCallEvents.
            callManager.setOnVoIPCallListener(this);
            setupManager = ECDevice.getECVoIPSetupManager();
            callHelper = new VoIPSetupWrapper(setupManager);
            //播放铃声
            callHelper.setRing();
            //获取对方状态
            ECDevice.getUserState(callerNumber, new OnGetUserStateListener() {

                @Override
                public void onGetUserState(ECError error, ECUserState state) {
                    LogUtils.i("获取对方错误状态：" + error.errorCode + "::" + error.errorMsg);
                    LogUtils.i("获取对方状态：" + state.describeContents() + "::" + state.getUserId() + "::" + state.toString());
                }
            });
            if (callType == CallType.VIDEO) {
                cameraInfos = setupManager.getCameraInfos();
                if (cameraInfos != null) {
                    cameraCount = cameraInfos.length;
                }
                // Picks the position of the camera whose SDK index is 1, the last one if several
                // match, and looks up its CIF capability; if none matches, cameraIndex stays 0 and
                // cifCapIndex keeps its value.
                for (int cameraPos = 0; cameraPos < cameraCount; cameraPos++) {
                    if (cameraInfos[cameraPos].index == 1) {
                        cameraIndex = cameraPos;
                        selectCifCapabilityIndex(cameraInfos[cameraPos].caps);
                    }
                }
                // selectedCameraIndex is still 0 here unless an earlier call set it, so the camera
                // position and the selected position can differ at this point.
                callHelper.setSelectCamera(cameraIndex, cifCapIndex, selectedCameraIndex, Rotate.ROTATE_0, mirror);
                // Fixes the remote surface buffer at 240 by 320 whatever the view's size.
                remoteVideoView.getHolder().setFixedSize(240, 320);
                // Puts the local capture surface above the remote video surface so the preview
                // overlays it.
                localVideoView.setZOrderMediaOverlay(true);
                localVideoView.onResume();
            }
        }
    }


    /**
     * 查找CIF(352x288)分辨率对应的摄像头能力索引
     * @param caps
     */
    public void selectCifCapabilityIndex(CameraCapability[] caps) {
        // Finds the position of the capability whose area equals 352*288 = 101376 pixels. With
        // null caps cifCapIndex keeps its previous value; with no match it is 0.
        if(caps!=null){
            cifCapIndex = 0;
            // pixel is indexed by each capability's own index, not its array position; entries
            // whose index is too large are skipped. Example: caps {index 0, 640x480} and {index 1,
            // 352x288} give pixel {307200, 101376}, so cifCapIndex becomes 1.
            int[] pixel = new int[caps.length];
            for (CameraCapability cap : caps) {
                if(cap.index < pixel.length){
                    pixel[cap.index] = cap.width * cap.height;
                }
            }
            // i is the capability index as reported by the SDK.
            for (int i = 0; i < caps.length; i++) {
                if(pixel[i] == 352*288){
                    cifCapIndex = i;
                    return;
                }
            }
        }
    }

    /**
     *  切换摄像头
     */
    public void switchCamera(){
        // With exactly one camera there is nothing to switch to.
        if(cameraCount == 1){
            return ;
        }
        // The button stays disabled while the camera is reselected and is enabled again at the
        // end.
        cameraSwitchButton.setEnabled(false);
        // Cycles through camera positions; with two cameras 0 becomes 1 and 1 becomes 0.
        selectedCameraIndex = (selectedCameraIndex + 1) % cameraCount;
        selectCifCapabilityIndex(cameraInfos[selectedCameraIndex].caps);
        ECDevice.getECVoIPSetupManager().selectCamera(selectedCameraIndex, cifCapIndex,
                15, Rotate.ROTATE_AUTO, false);
        // cameraIndex becomes 1 only for position 1 and 0 for every other position, and the toast
        // says front or back to match; answering a call uses cameraIndex.
        if(selectedCameraIndex == 1){
            cameraIndex =1;
            Toast.makeText(this, R.string.camera_switch_front, Toast.LENGTH_SHORT).show();
        }else{
            cameraIndex = 0;
            Toast.makeText(this, R.string.camera_switch_back, Toast.LENGTH_SHORT).show();
        }
        cameraSwitchButton.setEnabled(true);
    }

    private Handler handler=new Handler();
    /**
     * finish runs 2000 ms later on this activity's handler, so the notice text set just before
     * stays visible that long.
     */
    public void closeActivity(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //关闭通话页面
                finish();
            }
        }, 2000L);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //切换摄像头
            case R.id.camera_switch:
                switchCamera();
                break;
            case R.id.hand_up_before://视频准备直接挂断
                // Rejecting does not close the screen here; closeActivity runs from onCallEvents,
                // the back dialog, a successful openDoor or the hand_up_late button.
                callManager.rejectCall(callId, 3);
                break;
            case R.id.answer:  //视频准备接听
                // For video the video views are handed to callHelper before acceptCall, and the
                // prepare layout is swapped for the running video layout.
                if(callType == CallType.VIDEO) {
                    //切换层及视频显示
                    videoPrepareLayout.setVisibility(View.GONE);
                    videoGoingLayout.setVisibility(View.VISIBLE);
                    //设置视频显示
                    callHelper.setVideoView(remoteVideoView,localVideoView);
                    //接受呼叫
                    callManager.acceptCall(callId);
                }
                // For voice only the button rows change: the prepare row is hidden and the in-call
                // voice row is shown.
                if(callType == CallType.VOICE) {
                    //切换层及视频显示
                    videoButtonsBefore.setVisibility(View.GONE);
                    voiceButtonsAfter.setVisibility(View.VISIBLE);
                    callManager.acceptCall(callId);
                }
                break;

            case R.id.voice_mute_after://语音静音
                // The toggle reads the current mute state from callHelper, not from the button,
                // and then sets the icon to match the new state.
                if(!callHelper.getMute()){
                    callHelper.setMute(true);
                    voiceMuteButton.setBackgroundResource(R.drawable.mute_icon_on);
                }else{
                    callHelper.setMute(false);
                    voiceMuteButton.setBackgroundResource(R.drawable.mute_selector);
                }
                break;
            case R.id.voice_hander_up_after://语音挂断
                // Unlike the video hang-up button, this does not call closeActivity itself.
                callManager.releaseCall(callId);
                break;
            case R.id.voice_handerfree_after://语音扬声器
                // Flips the loudspeaker from the state reported by callHelper; onCallEvents turns
                // the speaker on at alerting and on answer, so the first tap usually turns it off.
                boolean loudSpeakerIsOpen1 = callHelper.getLoudSpeaker();
                LogUtils.i("音频扬声器开启状态："+loudSpeakerIsOpen1);
                if(loudSpeakerIsOpen1){
                    voiceHandsFreeButton.setBackgroundResource(R.drawable.handfree_selector);
                    callHelper.setLoudSpeaker(false);
                }else{
                    voiceHandsFreeButton.setBackgroundResource(R.drawable.handsfree_icon_on);
                    callHelper.setLoudSpeaker(true);
                }
                break;
            case R.id.mute:  //视频通话静音
                boolean isMute = callHelper.getMute();
                if(!isMute){
                    muteButton.setBackgroundResource(R.drawable.mute_icon_on);
                    callHelper.setMute(true);
                }else{
                    muteButton.setBackgroundResource(R.drawable.mute_selector);
                    callHelper.setMute(false);
                }
                break;
            case R.id.hand_up_late:  //视频通话结束
                // Releases the call and schedules the close right away, without waiting for a
                // released event.
                callManager.releaseCall(callId);
                closeActivity();
                break;
            case R.id.handfree:  //视频扬声器
                boolean loudSpeakerIsOpen = callHelper.getLoudSpeaker();
                LogUtils.i("视频扬声器开启状态："+loudSpeakerIsOpen);
                if(loudSpeakerIsOpen){
                    handsFreeButton.setBackgroundResource(R.drawable.handfree_selector);
                    callHelper.setLoudSpeaker(false);
                }else{
                    handsFreeButton.setBackgroundResource(R.drawable.handsfree_icon_on);
                    callHelper.setLoudSpeaker(true);
                }
                break;
            case R.id.kaisuo://开门
                // Shown only for 12-character callers; on success openDoor also ends the call.
                openDoor();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with releaseWakeLock in onDestroy.
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        if (callManager != null) {
            // Removes the listener so this activity gets no call events after it is destroyed.
            callManager.setOnVoIPCallListener(null);
        }
    }

    @Override
    public void onSwitchCallMediaTypeRequest(String requestId, CallType callType) {

        // Every request to switch the call's media type is answered with IGNORE, so the call keeps
        // its type.
        callManager.responseSwitchCallMediaType(requestId, SwitchMediaTypeAction.IGNORE);
    }

    @Override
    public void onSwitchCallMediaTypeResponse(String callid, CallType callType) {

    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoratio) {

    }

    @Override
    public void onCallEvents(VoIPCall voipCall) {
        // A null event is logged and ignored.
        if (voipCall == null) {
            LogUtils.e("SDKCoreHelper:handle call event error , voipCall null");
            return ;
        }
        ECCallState callState = voipCall.callState;
        switch(callState) {
            case ECCALL_PROCEEDING:
                LogUtils.i("通话连接中...");
                noticeText.setText("通话连接中...");
                break;
            case ECCALL_ALERTING:
                LogUtils.i("通话振铃中...");
                noticeText.setText("通话振铃中...");
                //设置平台内扬声器开关
                callHelper.setLoudSpeaker(true);
                callHelper.setXiaoHuiyin();
                break;
            case ECCALL_ANSWERED:
                //设置平台内扬声器开关
                callHelper.setLoudSpeaker(true);
                callHelper.setXiaoHuiyin();
                LogUtils.i("通话中...");
                // For video the camera is selected again at cameraIndex, which resets
                // selectedCameraIndex, so a later switchCamera cycles from there.
                if(callType == CallType.VIDEO) {
                    selectedCameraIndex = cameraIndex;
                    selectCifCapabilityIndex(cameraInfos[selectedCameraIndex].caps);
                    ECDevice.getECVoIPSetupManager().selectCamera(selectedCameraIndex, cifCapIndex,
                            15, Rotate.ROTATE_AUTO, true);
                    // The timer counts from the moment of answer and is shown only for video
                    // calls.
                    callTimer.setBase(SystemClock.elapsedRealtime());
                    callTimer.setVisibility(View.VISIBLE);
                    callTimer.start();
                    noticeText.setText("视频通话中...");
                }
                if(callType == CallType.VOICE) {
                    noticeText.setText("语音通话中...");
                }
                break;
            // Released and failed both stop the timer, bring back the prepare layout with its
            // buttons hidden for video, release the call again by id and schedule the close.
            case ECCALL_RELEASED:
                LogUtils.i("通话结束...");
                noticeText.setText("通话结束...");
                //清除定时器
                callTimer.stop();
                if(callType == CallType.VIDEO) {
                    videoPrepareLayout.setVisibility(View.VISIBLE);
                    videoGoingLayout.setVisibility(View.GONE);
                    videoButtonsBefore.setVisibility(View.GONE);
                }
                callManager.releaseCall(callId);
                //关闭通话页面
                closeActivity();
                break;
            case ECCALL_FAILED:
                LogUtils.i("通话失败...");
                //清除定时器
                callTimer.stop();
                noticeText.setText("通话失败...");
                if(callType == CallType.VIDEO) {
                    videoPrepareLayout.setVisibility(View.VISIBLE);
                    videoGoingLayout.setVisibility(View.GONE);
                    videoButtonsBefore.setVisibility(View.GONE);
                }
                callManager.releaseCall(callId);
                //关闭通话页面
                closeActivity();
                break;
            default:
                // Any other state is only logged and changes nothing on screen.
                LogUtils.e("SDKCoreHelper:handle call event error , callState "+callState);
                break;
        }
    }

    @Override
    public void onDtmfReceived(String arg0, char arg1) {

    }

    /**
     * 监听返回键(结束通话)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens a confirmation dialog; the call is released and the screen closed from
        // its positive button, and the negative button just dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要退出通话吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtils.i("退出通话页面");
                    noticeText.setText("通话结束...");
                    callManager.releaseCall(callId);
                    //关闭通话页面
                    closeActivity();
                }
            }).setNegativeButton("取消", null).show();
        }
        // Returns false for every key without calling the superclass handler.
        return false;
    }

    /**
     * 开门
     */
    public void openDoor(){
        LogUtils.i("点击开门");
        try {
            // Builds a text message to the caller, using callerNumber as both recipient and
            // session id.
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            // Sender id comes from the stored user name, or is empty when none is saved.
            String userId = getSharedPreferences("user_info",MODE_PRIVATE).getString("username","");
            msg.setForm(userId);
            msg.setMsgTime(System.currentTimeMillis());
            msg.setTo(callerNumber);
            msg.setSessionId(callerNumber);
            msg.setDirection(ECMessage.Direction.SEND);
            ECTextMessageBody msgBody = new ECTextMessageBody("开门");
            msg.setBody(msgBody);
            // SDK提供接口发送消息
            ECChatManager manager = ECDevice.getECChatManager();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    // 处理发送消息业务逻辑
                    if (message == null || error.errorCode != 200){
                        Toast.makeText(VoIPCallInActivity.this,"开门失败",Toast.LENGTH_LONG).show();
                        return;
                    }
                    LogUtils.i("发送信息完成的回调："+message.getBody().toString());
                    Toast.makeText(VoIPCallInActivity.this,"开门成功",Toast.LENGTH_LONG).show();
                    LogUtils.i("退出通话页面");
                    noticeText.setText("通话结束...");
                    // On success the call is released and the screen closes after the usual 2000
                    // ms delay.
                    callManager.releaseCall(callId);
                    //关闭通话页面
                    closeActivity();
                }
                @Override
                public void onProgress(String msgId, int totalByte, int
                        progressByte) {
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the message gives the same failure toast,
            // and the call continues.
            LogUtils.e("ECSDK_Demo::\nsend message fail , e=" + e.getMessage());
            Toast.makeText(VoIPCallInActivity.this,"开门失败",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change to the superclass; nothing is re-laid out here.
        super.onConfigurationChanged(newConfig);
    }
}
