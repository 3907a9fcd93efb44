// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any registry).
// Records nothing and sends nothing; only the calls the app makes.
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
