/*
 * Static logging wrappers around android.util.Log. They pass a message on only while
 * Constant.Is_Show_log is true. The one-argument forms use LOG_TAG, and the others take a tag and,
 * in some overloads, an Exception whose stack trace Log adds. The flag is read on each call, so
 * changing it takes effect at once.
 */
package com.dratanix.utils;

import android.util.Log;

public class L {
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    
    /**
     * Public and not final, so reassigning it changes the tag for every later one-argument call.
     */
    public  static String LOG_TAG  = "dratanix";
    
    public static void i(String msg) {
        if (Constant.Is_Show_log) {
			Log.i(LOG_TAG, msg);
		}
    }

    public static void d(String msg) {
        if (Constant.Is_Show_log) {
			Log.d(LOG_TAG, msg);
		}
    }

    public static void e(String msg) {
        if (Constant.Is_Show_log) {
			Log.e(LOG_TAG, msg);
		}
    }

    public static void v(String msg) {
        if (Constant.Is_Show_log) {
			Log.v(LOG_TAG, msg);
		}
    }
    
    public static void i(String tag,String msg) {
        if (Constant.Is_Show_log) {
			Log.i(tag, msg);
		}
    }

    public static void d(String tag,String msg) {
        if (Constant.Is_Show_log) {
			Log.d(tag, msg);
		}
    }

    public static void e(String tag,String msg) {
        if (Constant.Is_Show_log) {
			Log.e(tag, msg);
		}
    }

    public static void v(String tag,String msg) {
        if (Constant.Is_Show_log) {
			Log.v(tag, msg);
		}
    }
    
    /**
     * The Exception goes to Log as its Throwable argument. An Error cannot be passed to these
     * overloads.
     */
    public static void i(String tag,String msg, Exception e) {
        if (Constant.Is_Show_log) {
			Log.i(tag, msg,e);
		}
    }

    public static void d(String tag,String msg, Exception e) {
        if (Constant.Is_Show_log) {
			Log.d(tag, msg,e);
		}
    }

    public static void e(String tag,String msg, Exception e) {
        if (Constant.Is_Show_log) {
			Log.e(tag, msg,e);
		}
    }

    public static void v(String tag,String msg, Exception e) {
        if (Constant.Is_Show_log) {
			Log.v(tag, msg ,e);
		}
    }
}
