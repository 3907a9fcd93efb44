package com.zalvafen.echo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.CallLogBean;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.service.CallFireWallService;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Application singleton that holds in-memory state; getInstance() returns null until onCreate has
 * run.
 */
public class MyApplication extends Application {

	private static final String TAG = MyApplication.class.getName();
	private static MyApplication instance = null;
	private boolean ready;
	private boolean enabled = false;
	public boolean serviceEnabled = true;
	// 联系人
	private List<ContactBean> contacts = new ArrayList<ContactBean>();
	// 白名单联系人
	private List<ContactBean> whitelistContacts = new ArrayList<ContactBean>();
	// 黑名单联系人
	private List<ContactBean> blacklistContacts = new ArrayList<ContactBean>();
	private String serviceMode = "3";
	// 副号码
	private String viceNumber = null;
	// activity集合
	private List<Activity> activities = new LinkedList<Activity>();

	private List<CallLogBean> callLogs = new ArrayList<CallLogBean>();

	public boolean uploading = false;
	public boolean syncing = false;

	private EchoRequestManager syncManager;

	/**
	 * -1 means not loaded yet, so getAuthCodeMod reads the value from preferences.
	 */
	private int authCodeMod = -1;

	public MyApplication() {

	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setServiceMode(String serviceMode) {
		this.serviceMode = serviceMode;
	}

	public String getServiceMode() {
		return this.serviceMode;
	}

	public String getViceNumber() {
		return viceNumber;
	}

	public void setViceNumber(String viceNumber) {
		this.viceNumber = viceNumber;
	}

	public List<ContactBean> getContacts() {
		return contacts;
	}

	/* 增加Activity到容器中 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/* 遍历所有Activity并finish，然后退出进程 */
	public void exitApp() {
		finishAllActivities();
		// Kills the process right after finishing the activities, so all static state, including
		// instance, is lost.
		System.exit(0);
	}

	/* 遍历所有Activity并finish */
	public void finishAllActivities() {
		// Activities that are already finishing are skipped. The list is cleared afterwards so no
		// finished activity stays referenced.
		for (int i = 0; i < activities.size(); i++) {
			if (!activities.get(i).isFinishing()) {
				activities.get(i).finish();
			}
		}
		activities.clear();
	}

	public void setContacts(List<ContactBean> contacts) {
		this.contacts = contacts;
	}

	public List<CallLogBean> getCallLogs() {
		return callLogs;
	}

	public void setCallLogs(List<CallLogBean> callLogs) {
		this.callLogs = callLogs;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Logger2.info(TAG, "项目启动");
		super.onCreate();
		// Must be set before scheduleUploadAlarm, because getUploadPendingIntent builds its Intent
		// from the static instance.
		instance = this;

		PreferenceStore store = new PreferenceStore(this);
		String vNumber = store.get("viceNumber", "");
		// The vice number is copied to tempViceNumber before the preference reset below runs.
		if (!TextUtils.isEmpty(vNumber)) {
			store.put("tempViceNumber", vNumber);
		}

		// 获取是否是新版本，如果是则reset sharepreference
		Boolean isNewVersion = store.get("isTheClearVersion", true);
		// The key defaults to true, so the reset runs while the key is absent or true. It is then
		// written as false.
		if (isNewVersion) {
			PrefsStore.getInstance().resetPreferences(this);
		}
		store.put("isTheClearVersion", false);

		// Created before the observer is registered, because onChange calls syncManager.
		syncManager = new EchoRequestManager(this);
		// 注册会话监听
		getContentResolver().registerContentObserver(
				EchoDatabaseContract.ThreadColumns.contentUri, true, contentObserver);
		scheduleUploadAlarm();
	}

	public static final String ACTION_UPLOAD_SMS = "upload_send_sms";
	private static PendingIntent uploadPendingIntent;
	/**
	 * 86,400,000 ms. The product fits in an int, so it does not overflow before widening to long.
	 */
	public static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
	/**
	 * 1,800,000 ms.
	 */
	public static final long THIRTY_MINUTES_MILLIS = 30 * 60 * 1000;

	/**
	 * The stored value is the next scheduled fire time, not the time an upload happened. With
	 * stored 0 and now 1,000, it fires at 86,401,000. With stored 5,000 and now 9,000, it fires at
	 * 9,010. With stored 20,000 and now 9,000, it keeps 20,000, so a restart does not push the
	 * alarm later.
	 */
	private void scheduleUploadAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PreferenceStore store = new PreferenceStore(this);
		long lastTime = store.get("last_upload_send_sms_time", 0L);
		long time = System.currentTimeMillis();
		// 首次一天后触发；已过期则立即触发；否则沿用上次时间
		long uploadTime = lastTime;
		if (lastTime == 0) {
			uploadTime = time + ONE_DAY_MILLIS;
		} else if (time > lastTime) {
			uploadTime = time + 10;
		}
		store.put("last_upload_send_sms_time", uploadTime);
		alarmManager.set(AlarmManager.RTC_WAKEUP, uploadTime,
				getUploadPendingIntent());
		Logger2.info("msg", "application定时启动。。。");
	}

	/**
	 * Created once and cached. It needs instance, so call it only after onCreate. Request code
	 * 547, together with the same action and service, identifies this PendingIntent to
	 * AlarmManager.
	 */
	public static PendingIntent getUploadPendingIntent() {
		if (uploadPendingIntent == null) {
			Intent uploadIntent = new Intent(instance,
					CallFireWallService.class);
			uploadIntent.setAction(ACTION_UPLOAD_SMS);
			uploadPendingIntent = PendingIntent.getService(instance, 547,
					uploadIntent, 0);
		}
		return uploadPendingIntent;
	}

	public EchoRequestManager getSyncManager() {
		return syncManager;
	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs the application, and
	 * onChange runs on that thread.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			syncManager.onMessagesChanged();
		}
	};

	@Override
	public void onTerminate() {
		super.onTerminate();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public List<ContactBean> getBlacklistContacts() {
		return blacklistContacts;
	}

	public void setBlacklistContacts(List<ContactBean> blacklistContacts) {
		this.blacklistContacts = blacklistContacts;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	public int getAuthCodeMod() {
		if (authCodeMod == -1) {
			authCodeMod = new PreferenceStore(getApplicationContext()).get(
					"authCodeMod", -1);
		}
		return authCodeMod;
	}

	/**
	 * Java % keeps the sign: 6 gives 2, -6 gives -2, and -1 stays -1, which getAuthCodeMod reads
	 * as not loaded. The reduced value is the one stored.
	 */
	public void setAuthCodeMod(int mod) {
		this.authCodeMod = mod % 4;
		new PreferenceStore(getApplicationContext()).put("authCodeMod",
				this.authCodeMod);
	}

}
