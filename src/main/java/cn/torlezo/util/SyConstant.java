/*
 * Generates random UUID strings in the 36-character hyphenated form.
 */
package cn.torlezo.util;

import java.util.UUID;

public class SyConstant {
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
