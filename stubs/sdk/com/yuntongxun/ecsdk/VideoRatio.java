// Stand-in for the VoIP/IM platform SDK: a video size notice (the stand-in sends none).
package com.yuntongxun.ecsdk;

public class VideoRatio {
}
