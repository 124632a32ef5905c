// Stands in for the umeng share SDK (not rebuilt).
package com.umeng.socialize;

public class Config {
	/**
	 * Nothing here reads this flag, while the umeng SDK uses it to decide whether to toast share
	 * progress.
	 */
	public static boolean IsToastTip;
}
