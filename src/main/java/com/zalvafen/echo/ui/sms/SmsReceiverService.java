package com.zalvafen.echo.ui.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.R;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.database.UploadSmsDao;
import com.zalvafen.echo.database.model.AccountInfo;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;

import java.util.ArrayList;

/**
 * Sends the messages composed in the app (MESSAGE_SENT broadcasts, caught while the service runs,
 * or the same action started directly) and copies the SMS that reached the phone through the
 * vice number's receive prefix into the app's sms and threads tables. Work runs in order on one
 * background thread.
 */
public class SmsReceiverService extends Service {
	private static final String TAG = SmsReceiverService.class.getName();
	public static final String ACTION_MESSAGE_SENT = "com.zalvafen.echo.sms.MESSAGE_SENT";
	public static final String ACTION_SMS_COMING = "com.zalvafen.echo.sms.coming";
	private static final int NOTIFY_ID = 3000;

	private HandlerThread thread;
	private Handler worker;
	private final BroadcastReceiver smsReceiver = new SMSDynReceiver();

	private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			worker.obtainMessage(0, -1, 0, intent).sendToTarget();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread(TAG);
		thread.start();
		worker = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = (Intent) msg.obj;
				if (intent != null && ACTION_MESSAGE_SENT.equals(intent.getAction())) {
					sendMessages(intent);
				} else {
					copyIncoming();
				}
				if (msg.arg1 >= 0) {
					IncomingSMSReceiver.notifyService(SmsReceiverService.this, msg.arg1);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sentReceiver, new IntentFilter(ACTION_MESSAGE_SENT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sentReceiver, new IntentFilter(ACTION_MESSAGE_SENT));
		}
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		worker.obtainMessage(0, startId, 0, intent).sendToTarget();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(sentReceiver);
		unregisterReceiver(smsReceiver);
		thread.quit();
		super.onDestroy();
	}

	/**
	 * Each recipient gets the text under "nei": through the server (CallHelper.sendSms) when the
	 * package cannot send by SMS (canSms 0), else by the phone's SMS to msgSendCode + number, which
	 * is also queued for upload. Either way the message is stored as sent in its conversation.
	 */
	@SuppressWarnings("unchecked")
	private void sendMessages(Intent intent) {
		ArrayList<ContactBean> contacts = (ArrayList<ContactBean>) intent.getSerializableExtra("contact");
		String content = intent.getStringExtra("nei");
		if (contacts == null || TextUtils.isEmpty(content)) {
			return;
		}
		PrefsStore store = PrefsStore.getInstance();
		boolean bySim = store.getCanSms(this) != 0;
		for (ContactBean contact : contacts) {
			String number = contact.getPhoneNum();
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			long now = System.currentTimeMillis();
			if (bySim) {
				SmsManager.getDefault().sendTextMessage(store.getMsgSendCode(this) + number, null, content, null, null);
				AccountInfo row = new AccountInfo();
				row.setName(store.getAnswerNumber(this));
				row.setEmail(number);
				row.setPhone(store.getViceNumber(this));
				row.setAddress(String.valueOf(now));
				new UploadSmsDao(this).insertPendingSms(row);
			} else if (!CallHelper.sendSms(number, this, content)) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("number", number);
			values.put("snippest", content);
			values.put("date", now);
			SmsDatabaseHelper.insertSms(this, values, false, false, 0);
		}
	}

	/**
	 * Inbox messages from msgReceiveCode + number (or 86 + msgReceiveCode + number) are stored once
	 * each, as unread from number; a message already stored with the same date is skipped.
	 */
	private void copyIncoming() {
		String code = PrefsStore.getInstance().getMsgReceiveCode(this);
		if (TextUtils.isEmpty(code)) {
			return;
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "address", "body", "date" },
					"address like ? or address like ?", new String[] { code + "%", "86" + code + "%" }, "date ASC");
		} catch (Exception e) {
			Logger2.log(TAG, "短信收件箱不可读：" + e);
		}
		if (c == null) {
			return;
		}
		int copied = 0;
		String number = null;
		String body = null;
		while (c.moveToNext()) {
			String address = c.getString(0);
			long date = c.getLong(2);
			if (SmsDatabaseHelper.hasSmsOnDate(this, String.valueOf(date))) {
				continue;
			}
			number = address.substring(code.length() + (address.startsWith(code) ? 0 : 2));
			body = c.getString(1);
			ContentValues values = new ContentValues();
			values.put("number", number);
			values.put("snippest", body);
			values.put("date", date);
			SmsDatabaseHelper.insertSms(this, values, true, true, 0);
			copied++;
		}
		c.close();
		if (copied > 0) {
			notifyComing(copied == 1 ? number : null, copied == 1 ? body : copied + "条新短信");
		}
	}

	/** A notification whose tap opens the main window on the Sms tab. */
	@SuppressWarnings("deprecation")
	private void notifyComing(String number, String text) {
		String title = number == null ? getString(R.string.app_name) : ContactCache.getInstance(this).getName(number);
		Intent open = new Intent(this, EchoActivity.class);
		open.setAction(ACTION_SMS_COMING);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(TextUtils.isEmpty(title) ? number : title).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, NOTIFY_ID, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, n);
	}
}
