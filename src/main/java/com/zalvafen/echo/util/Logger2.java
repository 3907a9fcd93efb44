package com.zalvafen.echo.util;

import android.util.Log;

import com.zalvafen.echo.AppFlags;

/**
 * The app's log: hands on to android.util.Log while AppFlags.DEBUG is on.
 */
public class Logger2 {

	public static void log(String tag, String msg) {
		if (AppFlags.DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg, Throwable tr) {
		if (AppFlags.DEBUG) Log.i(tag, String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		if (AppFlags.DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		log(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (AppFlags.DEBUG) Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		if (AppFlags.DEBUG) Log.e(tag, String.valueOf(msg));
	}
}
