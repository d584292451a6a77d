// Stand-in for the VoIP/IM platform SDK: a message notice (the stand-in sends none).
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
