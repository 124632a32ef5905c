// Stands in for the umeng share SDK (not rebuilt).
package com.umeng.socialize.utils;

public class Log {
	/**
	 * Nothing here reads this flag, while the umeng SDK uses it to switch its own logging.
	 */
	public static boolean LOG;
}
