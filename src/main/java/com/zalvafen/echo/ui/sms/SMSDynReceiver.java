/*
 * Forwards each received broadcast to SmsReceiverService by starting that service with the same
 * intent.
 */
package com.zalvafen.echo.ui.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短信广播接收，将收到的广播转交给SmsReceiverService处理。
 */
public class SMSDynReceiver extends BroadcastReceiver {
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = intent;
		// setClass retargets the received Intent object itself, so the service gets the
		// broadcast's action and extras.
		it.setClass(context, SmsReceiverService.class);
		dispatchToService(context, it);

	}

	private void dispatchToService(Context context, Intent serviceIntent) {
		boolean isReceived = ACTION_SMS_RECEIVED.equals(serviceIntent.getAction());

		context.startService(serviceIntent);
	}

}
