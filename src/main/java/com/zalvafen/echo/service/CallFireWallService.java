package com.zalvafen.echo.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CallColumns;
import com.zalvafen.echo.database.UploadSmsDao;
import com.zalvafen.echo.database.model.AccountInfo;
import com.zalvafen.echo.http.RequestBuilder;
import com.zalvafen.echo.http.RequestSender;
import com.zalvafen.echo.http.vo.Request;
import com.zalvafen.echo.http.vo.Response;
import com.zalvafen.echo.ui.sms.ContactCache;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.ServerConfig;
import com.zalvafen.echo.util.TelephonyHelper;
import com.zalvafen.echo.util.WorkExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The call firewall. It watches the phone's call state: a call to the vice number (its number
 * starts with calledCode) that the intercept rule refuses is ended, other vice calls and the calls
 * dialed through callCode are written to the call table ("1" in, "2" out, "3" missed). With the
 * upload_send_sms action it uploads the SMS sent by the phone and sets the next upload alarm.
 */
public class CallFireWallService extends Service {
	private static final String TAG = CallFireWallService.class.getName();
	public static final String ACTION_TALK_UNLISTEN = "com.zalvafen.echo.talk.unlisten";
	/** Intercept rules as BlackListActivity stores them. */
	private static final int MODE_BLACK = 1;
	private static final int MODE_WHITE = 2;

	private TelephonyManager telephony;
	private String number;
	private String type;
	private long start;
	private long answered;

	private final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			onCallState(state, incomingNumber);
		}
	};

	private final BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String dialed = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			String code = new PreferenceStore(context).getString("callCode", "");
			if (dialed != null && code.length() > 0 && dialed.startsWith(code)) {
				number = dialed.substring(code.length());
				type = "2";
				start = System.currentTimeMillis();
				answered = 0;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && MyApplication.ACTION_UPLOAD_SMS.equals(intent.getAction())) {
			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					uploadSentSms();
				}
			});
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(outgoingReceiver);
		super.onDestroy();
	}

	private void onCallState(int state, String incoming) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			String code = new PreferenceStore(this).getString("calledCode", "");
			String n = incoming == null ? "" : incoming.startsWith("+86") ? incoming.substring(3) : incoming;
			n = n.startsWith("86" + code) ? n.substring(2) : n;
			if (code.length() == 0 || !n.startsWith(code)) {
				number = null;
				return;
			}
			number = n.substring(code.length());
			if (isRefused(number)) {
				number = null;
				try {
					// ITelephony.endCall is gone from newer SDKs; there TelecomManager ends the call.
					Object phone = TelephonyHelper.getTelephonyService(telephony);
					phone.getClass().getMethod("endCall").invoke(phone);
				} catch (Exception e) {
					try {
						((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
					} catch (Exception e2) {
						Logger2.log(TAG, "挂断失败：" + e2);
					}
				}
				return;
			}
			type = "3";
			start = System.currentTimeMillis();
			answered = 0;
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (number != null) {
				answered = System.currentTimeMillis();
				if ("3".equals(type)) {
					type = "1";
				}
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE && number != null) {
			writeCall(number, type, start, answered == 0 ? 0 : (System.currentTimeMillis() - answered) / 1000);
			number = null;
		}
	}

	/** Black rule: the number is on the black list; white rule: it is not on the white list. */
	private boolean isRefused(String mobile) {
		int rule = PrefsStore.getInstance().getInterceptRules(this);
		if (rule != MODE_BLACK && rule != MODE_WHITE) {
			return false;
		}
		boolean listed = false;
		Cursor c = getContentResolver().query(BlackRecordColumns.CONTENT_URI, new String[] { "mobile" },
				"mobile = ? and listType in (?, '0')", new String[] { mobile, String.valueOf(rule) }, null);
		if (c != null) {
			listed = c.getCount() > 0;
			c.close();
		}
		return rule == MODE_BLACK ? listed : !listed;
	}

	private void writeCall(String mobile, String callType, long date, long seconds) {
		ContentValues values = new ContentValues();
		values.put(CallColumns.DATE, date);
		values.put(CallColumns.DURATION, seconds);
		values.put(CallColumns.NUMBER, mobile);
		values.put(CallColumns.TYPE, callType);
		values.put(CallColumns.NAME, ContactCache.getInstance(this).getName(mobile));
		getContentResolver().insert(CallColumns.CONTENT_URI, values);
		if ("3".equals(callType)) {
			new PreferenceStore(this).putBoolean("hasCallUnListen", true);
			sendBroadcast(new Intent(ACTION_TALK_UNLISTEN).setPackage(getPackageName()));
		}
	}

	/**
	 * Posts the pending rows of UploadSmsDao to /api/record/smsout; on a reply without error they
	 * are marked uploaded. The next upload is set for a day later either way.
	 */
	private void uploadSentSms() {
		UploadSmsDao dao = new UploadSmsDao(this);
		List<AccountInfo> pending = dao.queryPendingSms();
		if (!pending.isEmpty()) {
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			for (AccountInfo info : pending) {
				Map<String, String> record = new LinkedHashMap<String, String>();
				record.put("answerNumber", info.getName());
				record.put("viceNumber", info.getPhone());
				record.put("recieverNumber", info.getEmail());
				record.put("sendTime", info.getAddress());
				records.add(record);
			}
			try {
				RequestBuilder builder = new RequestBuilder(this);
				builder.setModule(ServerConfig.PATH_RECORD_SMS_OUT);
				builder.setRequestBody(new Request<List<Map<String, String>>>(records, null));
				builder.setResponseType(new TypeToken<Response<Object>>() {}.getType());
				Response<Object> response = new RequestSender<Response<Object>>().sendPostRequest(builder.build());
				if (response != null && response.getError() == null) {
					dao.markAllUploaded();
				}
			} catch (Exception e) {
				Logger2.log(TAG, "上传短信记录失败：" + e);
			}
		}
		long next = System.currentTimeMillis() + MyApplication.ONE_DAY_MILLIS;
		new PreferenceStore(this).putLong("last_upload_send_sms_time", next);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next,
				MyApplication.getUploadPendingIntent());
	}
}
