// Stand-in for the VoIP/IM platform SDK: a text message body.
package com.yuntongxun.ecsdk.im;

public class ECTextMessageBody {
	private final String message;

	public ECTextMessageBody(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
