package com.dratanix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UtilHelper {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * An 11-digit mainland mobile number: 13x, 14x, 15x, 18x, or 17x except 170x.
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone.matches("1([3458]\\d|7[1-9])\\d{8}");
	}

	public static boolean isEmail(String email) {
		return email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+");
	}

	/**
	 * True for one or more digits and nothing else.
	 */
	public static boolean isNum(String s) {
		return s.matches("\\d+");
	}

	/**
	 * The device id, or "" when there is none or the app may not read it.
	 */
	public static String getImei(Context context) {
		try {
			String id = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
