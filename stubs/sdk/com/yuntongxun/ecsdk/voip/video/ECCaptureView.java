// Stand-in for the VoIP/IM platform SDK: the local camera preview, a SurfaceView usable in layouts.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class ECCaptureView extends SurfaceView {

	public ECCaptureView(Context context) {
		super(context);
	}

	public ECCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the camera preview. */
	public void onResume() {
		// Only logs: no camera is opened, unlike the SDK's preview.
		Log.i("ECDevice", "capture preview started");
	}
}
