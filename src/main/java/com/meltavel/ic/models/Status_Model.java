/*
 * Serializable result holder pairing an int succeed value with an error code and description;
 * toString labels its output StatusModel rather than the class name.
 */
package com.meltavel.ic.models;

import java.io.Serializable;

public class Status_Model implements Serializable {

	private int succeed;
	private int errorCode;
	private String errorDesc;

	public int getSucceed() {
		return succeed;
	}

	public void setSucceed(int succeed) {
		this.succeed = succeed;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	@Override
	public String toString() {
		return "StatusModel [succeed=" + succeed + ", errorCode=" + errorCode + ", errorDesc=" + errorDesc + "]";
	}

}
