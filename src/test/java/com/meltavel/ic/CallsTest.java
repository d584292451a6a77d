/*
 * Drives voice and video calls through the call screens: outgoing calls to a door device, a
 * dialled room and typed numbers, incoming calls from residents and doors, and a call over the
 * separate chat server. The platform writes each placed call to the log under tag ECDevice, which
 * calls, lastCallId and callees parse; remoteAnswer and remoteFail make the far end answer or fail
 * a call by id, and idle advances the main looper clock so timed steps such as the 2-second close
 * can be checked.
 */
package com.meltavel.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltavel.ic.activitys.HHTActivity;
import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.activitys.MainActivity;
import com.meltavel.ic.activitys.SelectVideoActivity;
import com.meltavel.ic.activitys.SettingActivity;
import com.meltavel.ic.activitys.TheVideoActivity;
import com.meltavel.ic.activitys.VideoCallActivity;
import com.meltavel.ic.activitys.VoIPCallInActivity;
import com.meltavel.ic.activitys.VoIPCallOutActivity;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager.Codec;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.kitsdk.ui.voip.VoIPSetupWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallsTest extends AppTestBase {

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] gives the key for character c.
	 */
	private static final int[] DIGITS = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
			R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9 };

	/**
	 * idle(0) runs only tasks already due; larger values move the paused clock forward and run
	 * what falls due on the way.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** The calls placed on the platform so far, as "TYPE to callee: callId". */
	private static List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ECDevice")) {
			// substring(9) drops the 9-character prefix "makeCall ", leaving e.g. "VIDEO to
			// DR0000000001: id".
			if (item.msg.startsWith("makeCall ")) {
				calls.add(item.msg.substring(9));
			}
		}
		return calls;
	}

	private static String lastCallId() {
		// Throws IndexOutOfBoundsException when no call has been placed; e.g. "VOICE to
		// 13800000002: abc" gives "abc".
		String last = calls().get(calls().size() - 1);
		return last.substring(last.indexOf(": ") + 2);
	}

	private static List<String> callees() {
		List<String> callees = new ArrayList<>();
		for (String call : calls()) {
			// Takes the text between " to " and the first colon, e.g. "13800000002" from "VOICE to
			// 13800000002: abc".
			callees.add(call.substring(call.indexOf(" to ") + 4, call.indexOf(':')));
		}
		return callees;
	}

	private static Intent callIntent(CallType type, String... numbers) {
		return new Intent().putExtra("callType", type)
				.putStringArrayListExtra("phoneNumber", new ArrayList<>(Arrays.asList(numbers)));
	}

	private static VoIPCallOutActivity callOut(CallType type, String... numbers) {
		VoIPCallOutActivity call = open(VoIPCallOutActivity.class, callIntent(type, numbers));
		idle(0);
		return call;
	}

	/** The platform's incoming-call broadcast; returns the screen it opened, or null. */
	private static VoIPCallInActivity ring(String callId, String caller, CallType type) {
		// idle(0) lets the app's receiver handle the broadcast; an activity started on the
		// application means the app chose to show the call, and null means it did not.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ECNotifyReceiver.ACTION_CALL_INCOMING)
				.putExtra("com.ccp.phone.callId", callId).putExtra("com.ccp.phone.caller", caller)
				.putExtra("com.ccp.phone.call_type", type));
		idle(0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null : open(VoIPCallInActivity.class, started);
	}

	@Test
	public void doorVideoCallsTheTappedDevice() {
		MainActivity main = login();
		// Grid item 4 opens the door list, whose item 1 is the door device DR0000000001.
		shadowOf((GridView) main.findViewById(R.id.main_gv_model)).performItemClick(4);
		TheVideoActivity doors = follow(main, TheVideoActivity.class);
		shadowOf((ListView) doors.findViewById(R.id.lv)).performItemClick(1);
		VoIPCallOutActivity call = follow(doors, VoIPCallOutActivity.class);
		idle(0);
		assertEquals("DR0000000001", text(call, R.id.tv_phone));
		assertEquals("通话振铃中...", text(call, R.id.notice_tips));
		assertEquals(List.of("VIDEO to DR0000000001: " + lastCallId()), calls());
		ECVoIPCallManager.remoteAnswer(lastCallId());
		idle(0);
		// Once a door answers, the microphone is muted and the camera, mute and speaker controls
		// stay hidden; hanging up unmutes it again.
		assertTrue(ECDevice.getECVoIPSetupManager().getMuteStatus());
		assertFalse(shown(call, R.id.camera_switch) || shown(call, R.id.mute) || shown(call, R.id.handfree));
		click(call, R.id.hand_up_late);
		assertFalse(ECDevice.getECVoIPSetupManager().getMuteStatus());
	}

	@Test
	public void callReinitialisesThePlatformWhenItWasDown() {
		login();
		// With the platform torn down after login, the call screen must still get it initialised
		// and ringing.
		ECDevice.unInitial();
		VoIPCallOutActivity call = callOut(CallType.VIDEO, "13800000002");
		assertEquals("通话振铃中...", text(call, R.id.notice_tips));
		assertEquals(List.of("VIDEO to 13800000002: " + lastCallId()), calls());

		// Started again by an incoming call, the platform then reports this account signed in elsewhere.
		ECDevice.unInitial();
		ring("in-9", "13800000002", CallType.VOICE);
		// The platform's connect listener is read by reflection and told the connection failed
		// with error 175004; the app must answer by starting the login screen.
		ECDevice.OnECDeviceConnectListener platform = ReflectionHelpers.getStaticField(ECDevice.class, "connectListener");
		platform.onConnectState(ECDevice.ECConnectState.CONNECT_FAILED, new ECError(175004, "signed in elsewhere"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void videoCallOpensTheFrontCameraWhereverItIsListed() {
		login();
		// CAMERAS is a static array shared across tests, so its first two entries are swapped for
		// this call and restored in finally even if an assertion fails.
		CameraInfo[] cameras = ReflectionHelpers.getStaticField(ECVoIPSetupManager.class, "CAMERAS");
		CameraInfo back = cameras[0];
		cameras[0] = cameras[1];
		cameras[1] = back;
		try {
			VoIPCallOutActivity call = callOut(CallType.VIDEO, "13800000002");
			assertFalse(call.isFinishing());
			assertEquals("通话振铃中...", text(call, R.id.notice_tips));
		} finally {
			cameras[1] = cameras[0];
			cameras[0] = back;
		}
	}

	@Test
	public void householdCallDialsTheRoomNumber() {
		MainActivity main = login();
		click(main, R.id.main_ll_hht);
		HHTActivity pad = follow(main, HHTActivity.class);
		// Typing "010101023" then one delete leaves the eight-digit room number 01010102; the
		// switch turns the call to voice, and the server resolves the room to resident
		// 13800000002.
		for (char digit : "010101023".toCharArray()) {
			click(pad, DIGITS[digit - '0']);
		}
		click(pad, R.id.btn_delete);
		assertEquals("01010102", text(pad, R.id.tv_top));
		click(pad, R.id.voice_video_switch);
		assertEquals("音频", text(pad, R.id.voice_video_switch));
		click(pad, R.id.hht_callphone);
		waitFor(() -> shadowOf(pad).peekNextStartedActivity() != null);
		VoIPCallOutActivity call = follow(pad, VoIPCallOutActivity.class);
		idle(0);
		assertEquals("13800000002", text(call, R.id.tv_phone));
		assertEquals(List.of("VOICE to 13800000002: " + lastCallId()), calls());
		// The pre-answer camera switch on a voice call must not disturb the ringing state.
		click(call, R.id.camera_switch_before);
		assertEquals("通话振铃中...", text(call, R.id.notice_tips));
	}

	@Test
	public void dialPadDeletesShowsHelpAndFindsNoUser() throws Exception {
		login();
		HHTActivity pad = open(HHTActivity.class);
		// The delete control is hidden while nothing is typed and appears with the first digit.
		assertFalse(shown(pad, R.id.hht_delete));
		for (char digit : "0909".toCharArray()) {
			click(pad, DIGITS[digit - '0']);
		}
		assertTrue(shown(pad, R.id.hht_delete));
		click(pad, R.id.hht_help);
		PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(text(help.getContentView(), R.id.tv_help).startsWith("拨号规则：栋号+单元号+房号"));
		// Tapping the help text dismisses the popup.
		help.getContentView().findViewById(R.id.tv_help).performClick();
		assertFalse(help.isShowing());
		click(pad, R.id.hht_callphone);
		// 0909 names no room with a user, so the call ends with a toast and no screen.
		waitFor(() -> "该房间无用户.".equals(toast()));
		assertNull(shadowOf(pad).peekNextStartedActivity());
		// A long press keeps deleting while held: after half a second fewer than three of the four
		// digits remain, and eventually the field empties and the delete control hides.
		pad.findViewById(R.id.btn_delete).performLongClick();
		Thread.sleep(500); // the main thread is busy while the delete key repeats
		idle(0);
		assertTrue(text(pad, R.id.tv_top).length() < 3);
		waitFor(() -> !shown(pad, R.id.hht_delete));
		assertEquals("", text(pad, R.id.tv_top));
	}

	@Test
	public void answeredCallShowsTheInCallControls() {
		login();
		VoIPCallOutActivity call = callOut(CallType.VIDEO, "13800000002");
		assertTrue(shown(call, R.id.Video_layout_before));
		ECVoIPCallManager.remoteAnswer(lastCallId());
		idle(0);
		assertEquals("视频通话中...", text(call, R.id.notice_tips));
		assertTrue(shown(call, R.id.Video_layout_late) && shown(call, R.id.chronometer));
		// The looper clock is paused, so the chronometer base set at answer time equals
		// elapsedRealtime now.
		assertEquals(SystemClock.elapsedRealtime(), ((Chronometer) call.findViewById(R.id.chronometer)).getBase());
		click(call, R.id.mute);
		assertTrue(ECDevice.getECVoIPSetupManager().getMuteStatus());
		click(call, R.id.handfree);
		assertFalse(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
		click(call, R.id.camera_switch);
		// On a video call, switching camera reports the back camera with a toast.
		assertEquals(call.getString(R.string.camera_switch_back), toast());
		click(call, R.id.hand_up_late);
		assertEquals("通话结束...", text(call, R.id.notice_tips));
		// The screen shows the end text first and finishes two seconds later.
		idle(2);
		assertTrue(call.isFinishing());

		ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
		setup.setCodecEnabled(Codec.VIDEO_H264, false);
		// VoIPSetupWrapper.setCodecEnabled must turn a disabled codec back on.
		new VoIPSetupWrapper(setup).setCodecEnabled(Codec.VIDEO_H264);
		assertTrue(setup.getCodecEnabled(Codec.VIDEO_H264));
	}

	@Test
	public void unansweredNumbersAreCalledInTurnAndTheLastCloses() {
		login();
		VoIPCallOutActivity call = callOut(CallType.VOICE, "13800000002", "13800000003", "13800000004");
		// The first number rings out unanswered within 20 seconds; logging the platform out
		// afterwards must not stop the next number being dialled 2 seconds later.
		idle(20);
		assertEquals("通话结束...", text(call, R.id.notice_tips));
		ECDevice.logout(() -> { });
		idle(2);
		assertEquals("13800000003", text(call, R.id.tv_phone));
		idle(6);
		// Eight seconds later the third number is on screen.
		idle(2);
		assertEquals("13800000004", text(call, R.id.tv_phone));
		ECVoIPCallManager.remoteFail(lastCallId());
		idle(0);
		// A failed last call shows the failure text; the page is still open 2 seconds later and
		// has finished after 4.
		assertEquals("通话失败...", text(call, R.id.notice_tips));
		idle(2);
		assertFalse(call.isFinishing());
		idle(2);
		assertTrue(call.isFinishing());
		// Each number was called exactly once and in list order.
		assertEquals(List.of("13800000002", "13800000003", "13800000004"), callees());
	}

	@Test
	public void aClosedCallPageDialsNoFurtherNumber() {
		login();
		ActivityController<VoIPCallOutActivity> page = Robolectric.buildActivity(VoIPCallOutActivity.class,
				callIntent(CallType.VOICE, "13800000002", "13800000003")).setup();
		idle(20);
		assertEquals("通话结束...", text(page.get(), R.id.notice_tips));
		// Destroying the page during the pause between numbers must cancel the pending dial of the
		// second number.
		page.pause().stop().destroy();
		idle(4);
		assertEquals(List.of("13800000002"), callees());
	}

	@Test
	public void backAsksBeforeHangingUp() {
		login();
		VoIPCallOutActivity call = callOut(CallType.VIDEO, "13800000002", "13800000003");
		// A full back press is a down then an up event; it must only ask for confirmation, not end
		// the call.
		call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出呼叫吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(call.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		idle(2);
		assertTrue(call.isFinishing());
		// Confirming releases the current call, closes the page 2 seconds later and dials none of
		// the remaining numbers.
		assertTrue(ShadowLog.getLogsForTag("ECDevice").stream().anyMatch(l -> l.msg.equals("call " + lastCallId() + ": ECCALL_RELEASED")));
		assertEquals(List.of("13800000002"), callees());
	}

	@Test
	public void doorCallIsAnsweredAndUnlocked() {
		login();
		VoIPCallInActivity call = ring("door-1", "DR0000000001", CallType.VIDEO);
		// A door device's caller id is shown as the door-call label instead of the number.
		assertEquals("门禁来电", text(call, R.id.tv_phone));
		assertEquals("通话来电...", text(call, R.id.notice_tips));
		click(call, R.id.answer);
		assertEquals("视频通话中...", text(call, R.id.notice_tips));
		assertTrue(shown(call, R.id.kaisuo) && shown(call, R.id.chronometer));
		click(call, R.id.kaisuo);
		ECMessage sent = ECChatManager.sentMessages.get(0);
		// Unlocking sends the text "开门" to the door's id over the chat manager, reports success
		// and ends the call.
		assertEquals("DR0000000001 开门", sent.getTo() + " " + sent.getBody());
		assertEquals("开门成功", toast());
		assertEquals("通话结束...", text(call, R.id.notice_tips));
		idle(2);
		assertTrue(call.isFinishing());
	}

	@Test
	public void residentCallIsAnsweredMutedAndHungUp() {
		login();
		VoIPCallInActivity call = ring("in-1", "13800000002", CallType.VOICE);
		assertEquals("13800000002", text(call, R.id.tv_phone));
		click(call, R.id.answer);
		assertEquals("语音通话中...", text(call, R.id.notice_tips));
		assertTrue(shown(call, R.id.voice_botton_ly_after));
		// Resident voice calls get the voice control row and no unlock button.
		assertFalse(shown(call, R.id.kaisuo));
		click(call, R.id.voice_mute_after);
		assertTrue(ECDevice.getECVoIPSetupManager().getMuteStatus());
		click(call, R.id.voice_handerfree_after);
		assertFalse(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
		click(call, R.id.voice_hander_up_after);
		idle(2);
		assertTrue(call.isFinishing());
	}

	@Test
	public void rejectedOrDoNotDisturbDoorCallsEnd() {
		MainActivity main = login();
		VoIPCallInActivity call = ring("in-2", "DR0000000101", CallType.VIDEO);
		click(call, R.id.hand_up_before);
		// Rejecting before answering shows the end text and closes 2 seconds later.
		assertEquals("通话结束...", text(call, R.id.notice_tips));
		idle(2);
		assertTrue(call.isFinishing());
		SettingActivity settings = settings(main);
		click(settings, R.id.setting_mdr);
		// With do-not-disturb switched on in settings, a door call opens no screen and is
		// released.
		assertNull(ring("in-3", "DR0000000101", CallType.VIDEO));
		assertTrue(ShadowLog.getLogsForTag("ECDevice").stream().anyMatch(l -> l.msg.equals("call in-3: ECCALL_RELEASED")));
	}

	@Test
	public void chatServerVideoCall() {
		SelectVideoActivity select = open(SelectVideoActivity.class);
		// Placing a call before signing in to the chat server is refused with a toast, as are
		// empty credentials and an empty callee.
		click(select, R.id.btn_seltecVideo);
		assertEquals("未连接到服务器", toast());
		click(select, R.id.btn_mlogin);
		assertEquals("账号或密码不能为空！", toast());
		type(select, R.id.et_myself, "alice");
		type(select, R.id.et_mypassword, "secret");
		click(select, R.id.btn_mlogin);
		assertEquals("登陆聊天服务器成功", toast());
		click(select, R.id.btn_seltecVideo);
		assertEquals("请填写接受方账号", toast());
		type(select, R.id.et_youself, "bob");
		click(select, R.id.btn_seltecVideo);
		VideoCallActivity video = follow(select, VideoCallActivity.class);
		idle(0);
		assertEquals("bob", text(video, R.id.tv_nick));
		// Right after the call starts the screen shows the RINGING text; hanging up finishes it.
		assertEquals("等待对方接听...", text(video, R.id.tv_call_state));
		click(video, R.id.btn_hangup_call);
		assertTrue(video.isFinishing());
	}
}
