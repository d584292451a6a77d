// Stand-in for the VoIP/IM platform SDK: an error code and message.
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return errorCode + ":" + errorMsg;
	}
}
