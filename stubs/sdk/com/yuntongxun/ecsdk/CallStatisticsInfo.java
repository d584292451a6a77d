// Stand-in for the VoIP/IM platform SDK: statistics of a live call.
package com.yuntongxun.ecsdk;

public class CallStatisticsInfo {
}
