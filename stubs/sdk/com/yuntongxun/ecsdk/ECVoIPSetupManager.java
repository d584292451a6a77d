// Stand-in for the VoIP/IM platform SDK: keeps the audio, ring, video and camera settings.
package com.yuntongxun.ecsdk;

import android.util.Log;
import android.view.SurfaceView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ECVoIPSetupManager {

	public enum Rotate { ROTATE_AUTO, ROTATE_0 }

	public enum AudioType { AUDIO_EC }

	public enum AudioMode { EC_Conference }

	public enum Codec { AUDIO_OPUS, VIDEO_H264 }

	/** The device's cameras: index 0 back, 1 front, both with the same capture sizes. */
	private static final CameraInfo[] CAMERAS = { camera(0), camera(1) };

	private boolean mute, loudSpeaker;
	private final Map<AudioType, AudioMode> audioConfig = new EnumMap<>(AudioType.class);
	private final Set<Codec> disabledCodecs = EnumSet.noneOf(Codec.class);
	private String inComingRing, outGoingRing, busyRing;
	private SurfaceView remoteView, localView;
	private int camera, capability, fps, videoBitRates;
	private VoIPCallUserInfo userInfo;

	private static CameraInfo camera(int index) {
		return new CameraInfo(index, new CameraCapability[] { new CameraCapability(0, 640, 480),
				new CameraCapability(1, 352, 288), new CameraCapability(2, 176, 144) });
	}

	public boolean getMuteStatus() {
		return mute;
	}

	public void setMute(boolean mute) {
		Log.i(ECDevice.TAG, "setMute " + mute);
		this.mute = mute;
	}

	public boolean getLoudSpeakerStatus() {
		return loudSpeaker;
	}

	public void enableLoudSpeaker(boolean enable) {
		Log.i(ECDevice.TAG, "enableLoudSpeaker " + enable);
		loudSpeaker = enable;
	}

	public void setAudioConfigEnabled(AudioType type, boolean enabled, AudioMode mode) {
		Log.i(ECDevice.TAG, "setAudioConfigEnabled " + type + " " + enabled + " " + mode);
		if (enabled) {
			audioConfig.put(type, mode);
		} else {
			audioConfig.remove(type);
		}
	}

	public boolean getAudioConfig(AudioType type) {
		return audioConfig.containsKey(type);
	}

	public AudioMode getAudioConfigMode(AudioType type) {
		return audioConfig.get(type);
	}

	public boolean getCodecEnabled(Codec codec) {
		return !disabledCodecs.contains(codec);
	}

	public void setCodecEnabled(Codec codec, boolean enabled) {
		Log.i(ECDevice.TAG, "setCodecEnabled " + codec + " " + enabled);
		if (enabled) {
			disabledCodecs.remove(codec);
		} else {
			disabledCodecs.add(codec);
		}
	}

	public void setInComingRingUrl(boolean enabled, String url) {
		inComingRing = enabled ? url : null;
		Log.i(ECDevice.TAG, "incoming ring " + inComingRing);
	}

	public void setOutGoingRingUrl(boolean enabled, String url) {
		outGoingRing = enabled ? url : null;
		Log.i(ECDevice.TAG, "outgoing ring " + outGoingRing);
	}

	public void setBusyRingTone(boolean enabled, String url) {
		busyRing = enabled ? url : null;
		Log.i(ECDevice.TAG, "busy tone " + busyRing);
	}

	public void setVideoView(SurfaceView view) {
		setVideoView(view, null);
	}

	public void setVideoView(SurfaceView view, SurfaceView local) {
		// The views are only stored and nothing is drawn into them, unlike the SDK, which shows
		// the call's video there.
		Log.i(ECDevice.TAG, "setVideoView remote " + view + " local " + local);
		remoteView = view;
		localView = local;
	}

	public void setVideoBitRates(int bitRates) {
		Log.i(ECDevice.TAG, "setVideoBitRates " + bitRates);
		videoBitRates = bitRates;
	}

	public CameraInfo[] getCameraInfos() {
		// A fixed list whatever the device has: two cameras with three sizes each, where the SDK
		// reports the device's own cameras.
		return CAMERAS;
	}

	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
		CameraCapability cap = CAMERAS[cameraIndex].caps[capabilityIndex];
		Log.i(ECDevice.TAG, "selectCamera " + cameraIndex + " " + cap.width + "x" + cap.height + " fps " + fps + " " + rotate);
		camera = cameraIndex;
		capability = capabilityIndex;
		this.fps = fps;
	}

	public void setVoIPCallUserInfo(VoIPCallUserInfo info) {
		Log.i(ECDevice.TAG, "setVoIPCallUserInfo " + info.nickName + " " + info.phoneNumber);
		userInfo = info;
	}

	/** Statistics exist for a live call only. */
	public CallStatisticsInfo getCallStatistics(String callId, boolean video) {
		return ECVoIPCallManager.isLive(callId) ? new CallStatisticsInfo() : null;
	}

	public NetworkStatistic getNetworkStatistic(String callId) {
		return ECVoIPCallManager.isLive(callId) ? new NetworkStatistic() : null;
	}
}
