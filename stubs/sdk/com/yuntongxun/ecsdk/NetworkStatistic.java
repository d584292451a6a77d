// Stand-in for the VoIP/IM platform SDK: network statistics of a live call.
package com.yuntongxun.ecsdk;

public class NetworkStatistic {
}
