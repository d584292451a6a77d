/*
 * Checks that a string is an 11-digit mobile number with an allowed three-digit prefix; null gives
 * false.
 */
package com.meltavel.ic.common;

import java.util.regex.Pattern;

public class PhoneUtils {

	/** 11位手机号：13x、15x（154除外）、18x，与添加授权的规则相同 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && Pattern.matches("^((13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$", phone);
	}
}
