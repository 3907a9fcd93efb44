package com.zalvafen.echo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;
import com.zalvafen.echo.util.PreferenceStore;

public class BootCompleteService extends Service {
	public static final String ACTION_START_SERVER = "com.zalvafen.echo.startserver";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null && ACTION_START_SERVER.equals(intent.getAction())) {
			// 设置 needUploadYITUI 标记
			new PreferenceStore(this).putValue("needUploadYITUI", true);
			// 启动推送
			PushManager.getInstance().initialize(this.getApplicationContext());
			PushManager.getInstance().turnOnPush(this.getApplicationContext());
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
