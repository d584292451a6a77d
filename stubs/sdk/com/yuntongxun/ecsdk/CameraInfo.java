// Stand-in for the VoIP/IM platform SDK: one camera and its capture sizes.
package com.yuntongxun.ecsdk;

public class CameraInfo {
	public int index;
	public CameraCapability[] caps;

	CameraInfo(int index, CameraCapability[] caps) {
		this.index = index;
		this.caps = caps;
	}
}
