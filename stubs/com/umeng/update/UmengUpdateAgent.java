// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not served by any registry).
// There is no update server: every check answers "no update" (status 1, as the app's listeners read it)
// through the listener set at that time, posted to the main thread as the SDK answers asynchronously.
// Nothing is downloaded and no dialog is shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** The SDK's UpdateStatus.No: the app's listeners read 1 as "no update". */
	public static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	private static void answerNoUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
