// Stand-in for the VoIP/IM platform SDK: the sign-in parameters.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

	public enum LoginAuthType { NORMAL_AUTH }

	public enum LoginMode { FORCE_LOGIN }

	String userid;
	private String appKey;
	private String token;
	private LoginAuthType authType;
	private LoginMode mode;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void reset() {
		userid = appKey = token = null;
		authType = null;
		mode = null;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}

	/** Complete when the account, app key, token, auth type and mode are all set. */
	public boolean validate() {
		return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
				&& authType != null && mode != null;
	}
}
