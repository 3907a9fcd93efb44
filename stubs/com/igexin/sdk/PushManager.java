// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry).
// Connects to no push service; the app's own push receivers run only on intents Android delivers.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public void turnOnPush(Context context) {
	}
}
