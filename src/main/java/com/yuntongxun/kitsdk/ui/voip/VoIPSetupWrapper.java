/*
 * Wraps one ECVoIPSetupManager, given at construction, and passes call settings through to it.
 * These cover speaker, mute, video views, camera choice, caller info, ring tones, echo
 * cancellation, video bit rate, codecs and per-call statistics. The wrapper keeps no state besides
 * that reference, so every value it reads back comes straight from the manager. It adds a few
 * small decisions of its own: choosing the one-view or two-view setVideoView overload, returning
 * null when echo cancellation is off, and only ever switching a codec on.
 */
package com.yuntongxun.kitsdk.ui.voip;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

/**
 * Voip电话接口类,主要是接口的封装
 */
public class VoIPSetupWrapper {

    /**
     * This is set once in the constructor. setRing and setNullRing test it for null, while every
     * other method dereferences it directly and so needs a non-null manager.
     */
    private ECVoIPSetupManager setupManager;

    public VoIPSetupWrapper(final ECVoIPSetupManager eCVoIPSetupManager) {
        this.setupManager = eCVoIPSetupManager;
    }

    // 获取扬声器状态
    public boolean getLoudSpeaker() {
        return setupManager.getLoudSpeakerStatus();
    }

    // 设置扬声器状态
    public void setLoudSpeaker(boolean isOpen) {
        setupManager.enableLoudSpeaker(isOpen);
    }

    // 设置是否静音
    public void setMute(boolean isMute) {
        setupManager.setMute(isMute);
    }

    // 获取是否静音
    public boolean getMute() {
        return setupManager.getMuteStatus();
    }

    // 设置视频显示控件，本地控件为空时只设置远端
    public void setVideoView(SurfaceView view, SurfaceView localView) {
        if (localView == null) {
            setupManager.setVideoView(view);
        } else {
            setupManager.setVideoView(view, localView);
        }
    }

    /**
     * 获取摄像头信息
     *
     */
    public CameraInfo[] getCameraInfo() {
        return setupManager.getCameraInfos();

    }

    /****
     * 设置摄像头信息
     */
    public void setSelectCamera(int cameraIndex, int capabilityIndex, int fps, ECVoIPSetupManager.Rotate rotate, boolean force) {
        // Indexes, fps and rotation pass through unchecked, so their validity is left to the
        // manager.
        setupManager.selectCamera(cameraIndex, capabilityIndex, fps, rotate, force);
    }

    // 设置呼叫用户信息
    public void setVoIPCallUserInfo(String nickname, String PhoneNumber) {
        // A new info object holding both fields is built on each call, so the nickname and the
        // number must be supplied together every time.
        VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();
        mUserInfo.setNickName(nickname);
        mUserInfo.setPhoneNumber(PhoneNumber);
        setupManager.setVoIPCallUserInfo(mUserInfo);
    }

    // 设置铃声信息
    public void setRing() {
        if (setupManager != null) {
            setupManager.setInComingRingUrl(true, "assets://" + "phonering" + ".mp3");
            setupManager.setOutGoingRingUrl(true, "assets://" + "phonering" + ".mp3");
            setupManager.setBusyRingTone(true, "assets://" + "played" + ".mp3");
        }
    }

    //设置空铃声
    public void setNullRing() {
        if (setupManager != null) {
            // Unlike setRing, this keeps every enable flag true and changes only the three tone
            // URLs.
            setupManager.setInComingRingUrl(true, "");
            setupManager.setOutGoingRingUrl(true, "");
            setupManager.setBusyRingTone(true, "");
        }
    }

    /**
     * 设置消音模式
     */
    public void setXiaoHuiyin() {
        // This turns on the AUDIO_EC audio type in EC_Conference mode. getXiaoYinMoshi reads back
        // the same audio type.
        setupManager.setAudioConfigEnabled(ECVoIPSetupManager.AudioType.AUDIO_EC,
                true,
                ECVoIPSetupManager.AudioMode.EC_Conference);
    }

    /**
     * 获取消音模式
     *
     */
    public ECVoIPSetupManager.AudioMode getXiaoYinMoshi() {
        boolean isOpen = setupManager.getAudioConfig(ECVoIPSetupManager.AudioType.AUDIO_EC);
        // For example, after setXiaoHuiyin the config is on, so the mode the manager reports is
        // returned. When AUDIO_EC is off, the result is null and callers must check for it.
        if (isOpen) {
            return setupManager.getAudioConfigMode(ECVoIPSetupManager.AudioType.AUDIO_EC);
        }
        return null;
    }

    /**
     * 设置视频码率
     *
     */
    public void setVideoBitRates(int bit) {
        setupManager.setVideoBitRates(bit);
    }

    /**
     * 设置编码是否可用
     */
    public void setCodecEnabled(ECVoIPSetupManager.Codec codec) {
        // Nothing here can turn a codec off; a codec that is already enabled is left as it is.
        boolean isCodecEnabled = setupManager.getCodecEnabled(codec);
        // setCodecEnabled is called only when the manager reports the codec disabled.
        if (!isCodecEnabled) {
            setupManager.setCodecEnabled(codec, true);
        }
    }

    /**
     * 获取电话统计信息
     */
    public CallStatisticsInfo getCallStatisticsInfo(String callId) {
        // Both statistics getters take a call id and return the manager's object unchanged, with
        // false fixed as the second argument here.
        return setupManager.getCallStatistics(callId, false);
    }


    /**
     * 获取电话网络信息
     */
    public NetworkStatistic getNetworkStatistic(String callId) {
        return setupManager.getNetworkStatistic(callId);
    }

}
