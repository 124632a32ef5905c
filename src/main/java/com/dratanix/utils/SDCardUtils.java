package com.dratanix.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

	/**
	 * The external storage directory, ending with a separator.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
