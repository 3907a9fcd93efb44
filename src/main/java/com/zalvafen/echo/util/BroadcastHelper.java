/*
 * Wraps Context broadcast registration for two fixed actions, a UI refresh and an activity finish,
 * and sends the refresh one; a receiver given to registerRefreshReceiver hears every
 * sendRefreshBroadcast call, and that same receiver is later passed to unregisterReceiver.
 */
package com.zalvafen.echo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastHelper {
	
	public static final String refreshAction = "action_refresh_ui";
	
	public static void registerRefreshReceiver(Context context,BroadcastReceiver receiver){
		registerReceiver(context, receiver, refreshAction);
	}
	
	public static void registerFinishReceiver(Context context,BroadcastReceiver receiver){
		registerReceiver(context, receiver, "finish_echo_activity");
	}
	
	/**
	 * A null receiver is skipped without error, so callers need no null check of their own.
	 */
	private static void registerReceiver(Context context,BroadcastReceiver receiver,String action){
		if(receiver != null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(receiver, filter);
		}
	}
	
	public static void unregisterReceiver(Context context,BroadcastReceiver receiver){
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 发送刷新UI数据的广播
	 */
	public static void sendRefreshBroadcast(Context context){
		Intent intent = new Intent(refreshAction);
		context.sendBroadcast(intent);
	}

}
