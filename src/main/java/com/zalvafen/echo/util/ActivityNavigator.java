/*
 * Starts activities from a caller Activity and checks stored balances. Each public start method
 * builds a new Intent to the target class, copies every String extra into it, stores it in the
 * shared static lastIntent, then starts it plainly, for a result with request code 10000, or with
 * FLAG_ACTIVITY_CLEAR_TOP. The two check methods read string balances from the "cfg"
 * SharedPreferences and show a long Toast and return false when a balance is missing or "0".
 */
package com.zalvafen.echo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Map;

public class ActivityNavigator {
	/**
	 * Transition resources used by startActivity and startActivityWithExtras; left at 0 they turn
	 * off the animation override, because both ids must be non-zero.
	 */
	public static int defaultEnterAnim;
	public static int defaultExitAnim;

	/**
	 * Overwritten by every start method, so it only ever holds the most recent Intent.
	 */
	private static Intent lastIntent;
	private static SharedPreferences preferences;

	public static void startActivity(Activity from, Class<?> to) {
		startActivityWithExtrasAndAnim(from, to, null, defaultEnterAnim, defaultExitAnim);
	}

	public static void startActivityWithExtras(Activity from, Class<?> to, Map<String, String> extras) {
		startActivityWithExtrasAndAnim(from, to, extras, defaultEnterAnim, defaultExitAnim);
	}

	public static void startActivityWithAnim(Activity from, Class<?> to, int enterAnim, int exitAnim) {
		startActivityWithExtrasAndAnim(from, to, null, enterAnim, exitAnim);
	}

	public static void startActivityWithExtrasAndAnim(Activity from, Class<?> to, Map<String, String> extras, int enterAnim, int exitAnim) {
		lastIntent = new Intent(from, to);
		if (extras != null) {
			for (String key : extras.keySet()) {
				lastIntent.putExtra(key, extras.get(key));
			}
		}
		from.startActivity(lastIntent);
		// Both ids must be non-zero; for example, enterAnim set with exitAnim 0 keeps the system
		// default transition.
		if (enterAnim != 0 && exitAnim != 0) {
			from.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 需接收返回值的跳转
	 */
	public static void startActivityForResult(Activity from, Class<?> to, Map<String, String> extras) {
		startActivityForResultWithExtras(from, to, extras);
	}

	private static void startActivityForResultWithExtras(Activity from, Class<?> to, Map<String, String> extras) {
		lastIntent = new Intent(from, to);
		if (extras != null) {
			for (String key : extras.keySet()) {
				lastIntent.putExtra(key, extras.get(key));
			}
		}
		// The result comes back to the caller's onActivityResult with requestCode 10000, so
		// callers must match on that value.
		from.startActivityForResult(lastIntent, 10000);
	}

	public static void startActivityClearTop(Activity from, Class<?> to, Map<String, String> extras) {
		startActivityWithExtrasClearTop(from, to, extras);
	}

	private static void startActivityWithExtrasClearTop(Activity from, Class<?> to, Map<String, String> extras) {
		lastIntent = new Intent(from, to);
		if (extras != null) {
			for (String key : extras.keySet()) {
				lastIntent.putExtra(key, extras.get(key));
			}
		}

		// setFlags replaces any other flags on the Intent; with CLEAR_TOP, if the target already
		// runs in the task, the activities above it are finished.
		lastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(lastIntent);
	}

	/**
	 * 检查通话分钟数是否还有余额
	 */
	public static boolean checkCallMinutes(Context context) {
		boolean isValid = true;
		preferences = context.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		// A missing key and the exact string "0" both count as no balance; any other stored
		// string, such as "00", passes as valid.
		if (preferences.getString("callMinutes", null) == null
				|| preferences.getString("callMinutes", null).equals("0")) {
			Toast.makeText(context, "余额不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
			isValid = false;
		}
		return isValid;
	}
	/**
	 * 检查短信是否还有余额
	 */
	public static boolean checkSmsCounts(Context context) {
		boolean isValid = true;
		preferences = context.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		if (preferences.getString("smsCounts", null) == null
				|| preferences.getString("smsCounts", null).equals("0")) {
			Toast.makeText(context, "余额不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
			isValid = false;
		}
		return isValid;
	}
}
