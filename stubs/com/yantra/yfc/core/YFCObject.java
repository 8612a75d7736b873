/*
 * Stand-in for the platform's YFCObject, written for this project: the null and empty checks its
 * code calls.
 */
package com.yantra.yfc.core;

/**
 * Static checks on values.
 */
public class YFCObject {

	/**
	 * @return true for null and for a string that is empty or blank
	 */
	public static boolean isVoid(Object oValue) {
		return oValue == null || (oValue instanceof String && ((String) oValue).trim().length() == 0);
	}

	/**
	 * @return true when both are null or equal
	 */
	public static boolean equals(Object oFirst, Object oSecond) {
		return oFirst == null ? oSecond == null : oFirst.equals(oSecond);
	}
}
