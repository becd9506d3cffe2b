/*
 * A static logging front end whose v, d, i, w and e methods choose a level flag and pass the
 * message on. When IS_LOGCAT is set, the message goes to writeLogcat, which maps the flag to an
 * Android Log call. Otherwise it goes to writeLog.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Each flag is a single bit, but writeLogcat matches one value at a time, so a combined value
	 * such as 0x3 falls to the default case.
	 */
	public static final int FLAG_LOG_INFO = 0x1;
	public static final int FLAG_LOG_WARN = 0x2;
	public static final int FLAG_LOG_ERROR = 0x4;
	public static final int FLAG_LOG_DEBUG = 0x8;
	public static final int FLAG_LOG_VERBOSE = 0x10;
	public static final String CLIENT_TAG = "phtunnel";
	/**
	 * Both switches are volatile, so a change made on one thread is seen by threads that are
	 * logging.
	 */
	public static volatile boolean IS_LOGCAT = true;
	public static volatile boolean IS_DEBUG = true;

	public static void setUseLogcat(boolean is_logcat) {
		LogUtil.IS_LOGCAT = is_logcat;
	}
	
	public static void setDebugFlag(boolean is_debug) {
		LogUtil.IS_DEBUG = is_debug;
	}

	public static void writeLogcat(int method_flag, String tag, String msg) {
		// INFO, WARN and ERROR are all written with Log.i. DEBUG and any other value, such as
		// FLAG_LOG_VERBOSE (0x10), go to Log.d only while IS_DEBUG is true. That matters because
		// LogManager captures only Info and above.
		switch (method_flag) {
		case FLAG_LOG_INFO:
			Log.i(tag, msg);
			break;
		case FLAG_LOG_DEBUG:
			if (IS_DEBUG) {
				Log.d(tag, msg);
			}
			break;
		case FLAG_LOG_ERROR:
			Log.i(tag, msg);
			break;
		case FLAG_LOG_WARN:
			Log.i(tag, msg);
			break;
		default:
			if (IS_DEBUG) {
				Log.d(tag, msg);
			}
			break;
		}
	}

	public static void writeLog(int method_flag, String tag, String msg) {
	}

	/**
	 * Verbose messages use the DEBUG flag, so they are logged at debug level and depend on
	 * IS_DEBUG.
	 */
	public static void v(String tag, String msg) {
		if (IS_LOGCAT) {
			LogUtil.writeLogcat(LogUtil.FLAG_LOG_DEBUG, tag, msg);
		} else {
			LogUtil.writeLog(LogUtil.FLAG_LOG_DEBUG, tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (IS_LOGCAT) {
			LogUtil.writeLogcat(LogUtil.FLAG_LOG_DEBUG, tag, msg);
		} else {
			LogUtil.writeLog(LogUtil.FLAG_LOG_DEBUG, tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (IS_LOGCAT) {
			LogUtil.writeLogcat(LogUtil.FLAG_LOG_INFO, tag, msg);
		} else {
			LogUtil.writeLog(LogUtil.FLAG_LOG_INFO, tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (IS_LOGCAT) {
			LogUtil.writeLogcat(LogUtil.FLAG_LOG_WARN, tag, msg);
		} else {
			LogUtil.writeLog(LogUtil.FLAG_LOG_WARN, tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (IS_LOGCAT) {
			LogUtil.writeLogcat(LogUtil.FLAG_LOG_ERROR, tag, msg);
		} else {
			LogUtil.writeLog(LogUtil.FLAG_LOG_ERROR, tag, msg);
		}
	}

}
