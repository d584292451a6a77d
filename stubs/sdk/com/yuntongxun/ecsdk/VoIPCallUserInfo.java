// Stand-in for the VoIP/IM platform SDK: the caller's name and number shown to the callee.
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {
	String nickName;
	String phoneNumber;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
