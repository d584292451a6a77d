// Stand-in for the VoIP/IM platform SDK: places, answers and ends calls and reports their states.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ECVoIPCallManager {

	public enum CallType { VOICE, VIDEO }

	public enum ECCallState { ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED }

	public enum SwitchMediaTypeAction { IGNORE }

	public interface OnVoIPListener {
		void onCallEvents(VoIPCall voipCall);

		void onSwitchCallMediaTypeRequest(String callId, CallType callType);

		void onSwitchCallMediaTypeResponse(String callId, CallType callType);

		void onVideoRatioChanged(VideoRatio videoRatio);

		void onDtmfReceived(String callId, char dtmf);
	}

	public static class VoIPCall {
		public ECCallState callState;
	}

	/** Ids of the calls not yet ended, outgoing and incoming; kept across initial/unInitial. */
	private static final Set<String> liveCalls = new HashSet<>();
	private static int lastCallId;
	private OnVoIPListener listener;

	public void setOnVoIPCallListener(OnVoIPListener listener) {
		this.listener = listener;
	}

	static boolean isLive(String callId) {
		return liveCalls.contains(callId);
	}

	/** Delivers a state of a call to the listener of the current call manager, on the main thread. */
	private static void report(String callId, ECCallState state) {
		Log.i(ECDevice.TAG, "call " + callId + ": " + state);
		final VoIPCall call = new VoIPCall();
		call.callState = state;
		ECDevice.post(() -> {
			ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
			if (manager != null && manager.listener != null) {
				manager.listener.onCallEvents(call);
			}
		});
	}

	/**
	 * Calls to; returns the new call's id, or "" with no callee. Signed in, the platform takes the
	 * call (PROCEEDING) and the callee's phone rings (ALERTING); signed out, nothing answers.
	 */
	public String makeCall(CallType type, String to) {
		if (TextUtils.isEmpty(to)) {
			Log.w(ECDevice.TAG, "makeCall: no callee");
			return "";
		}
		// No call reaches any network here; the states come from this stub alone, whereas the SDK
		// reports what the platform sends.
		String callId = "call-" + (++lastCallId);
		liveCalls.add(callId);
		Log.i(ECDevice.TAG, "makeCall " + type + " to " + to + ": " + callId);
		if (ECDevice.isConnected()) {
			report(callId, ECCallState.ECCALL_PROCEEDING);
			report(callId, ECCallState.ECCALL_ALERTING);
		}
		return callId;
	}

	public void acceptCall(String callId) {
		if (isLive(callId)) {
			report(callId, ECCallState.ECCALL_ANSWERED);
		} else {
			Log.w(ECDevice.TAG, "acceptCall " + callId + ": no such call");
		}
	}

	public void rejectCall(String callId, int reason) {
		Log.i(ECDevice.TAG, "rejectCall " + callId + " reason " + reason);
		end(callId, ECCallState.ECCALL_RELEASED);
	}

	public void releaseCall(String callId) {
		Log.i(ECDevice.TAG, "releaseCall " + callId);
		end(callId, ECCallState.ECCALL_RELEASED);
	}

	/** Ends a live call with state, the microphone back on; a call already ended gives nothing. */
	private static void end(String callId, ECCallState state) {
		if (liveCalls.remove(callId)) {
			if (ECDevice.getECVoIPSetupManager() != null) {
				ECDevice.getECVoIPSetupManager().setMute(false);
			}
			report(callId, state);
		}
	}

	public void responseSwitchCallMediaType(String callId, SwitchMediaTypeAction action) {
		Log.i(ECDevice.TAG, "responseSwitchCallMediaType " + callId + ": " + action);
	}

	/** The platform side of an incoming call: ECNotifyReceiver records it before the app hears of it. */
	public static void callArrived(String callId, String caller) {
		Log.i(ECDevice.TAG, "incoming call " + callId + " from " + caller);
		liveCalls.add(callId);
	}

	/** The far end's action (tests only): the callee answers a live call. */
	public static void remoteAnswer(String callId) {
		if (isLive(callId)) {
			report(callId, ECCallState.ECCALL_ANSWERED);
		}
	}

	/** The far end's action (tests only): the call fails there (busy, unreachable) and ends. */
	public static void remoteFail(String callId) {
		end(callId, ECCallState.ECCALL_FAILED);
	}
}
