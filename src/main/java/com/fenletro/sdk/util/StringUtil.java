/*
 * String helper.
 */
package com.fenletro.sdk.util;

public class StringUtil {

	/**
	 * Only null and "" count; "  " does not.
	 */
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
