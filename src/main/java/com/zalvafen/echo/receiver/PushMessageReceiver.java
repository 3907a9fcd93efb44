package com.zalvafen.echo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.echo.push.PushNotifier;
import com.zalvafen.echo.util.Logger2;

/**
 * 接收推送广播。
 * <p>
 * 取出广播中的 action_key，交给 PushNotifier 处理。
 * 
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 推送携带的动作键
		String key = intent.getStringExtra("action_key");

		Logger2.log("msg", "收到推送了。。。:key:"+key);
				
		PushNotifier pushMessageTracker = new PushNotifier(context);
		pushMessageTracker.dispatchPushMessage(key);
	}

}
