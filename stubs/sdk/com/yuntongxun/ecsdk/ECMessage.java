// Stand-in for the VoIP/IM platform SDK: an IM message.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

public class ECMessage {

	public enum Type { TXT }

	public enum Direction { SEND }

	public enum MessageStatus { SUCCESS, FAILED }

	private final Type type;
	private String form, to, sessionId, nickName, userData, msgId;
	private long id, msgTime;
	private Direction direction;
	private MessageStatus msgStatus;
	private ECTextMessageBody body;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	/** Set by the chat manager once the platform has taken the message. */
	void sent(long id, MessageStatus status) {
		this.id = id;
		this.msgId = "msg-" + id;
		this.msgStatus = status;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setBody(ECTextMessageBody body) {
		this.body = body;
	}

	public String getForm() {
		return form;
	}

	public String getTo() {
		return to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserData() {
		return userData;
	}

	public long getId() {
		return id;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Direction getDirection() {
		return direction;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public Type getType() {
		return type;
	}

	public ECTextMessageBody getBody() {
		return body;
	}
}
