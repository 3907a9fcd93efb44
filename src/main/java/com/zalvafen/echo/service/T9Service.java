package com.zalvafen.echo.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.ui.address.AddressActivity;
import com.zalvafen.echo.ui.more.MorePanel;
import com.zalvafen.echo.ui.sms.SmsReceiverService;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;

public class T9Service extends Service {

	private static final String TAG = T9Service.class.getName();

	private static final String SMS_RECEIVER_ACTION = "com.zalvafen.echo.ui.sms.db.qd";

	private SmsInboxObserver smsObserver = new SmsInboxObserver(new Handler());

	private PreferenceStore settings;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		registerContactObserver();
		registerDatabaseObserver();
		registerSmsObserver();
		settings = new PreferenceStore(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {

	}

	public void registerSmsObserver() {
		ContentResolver contentResolver = this.getApplicationContext()
				.getContentResolver();
		contentResolver
				.registerContentObserver(Uri.parse("content://sms/"), true,
						smsObserver);
	}

	public void registerContactObserver() {
		getContentResolver().registerContentObserver(
				EchoDatabaseContract.ContactColumns.contentUri,
				true, new AddressBookObserver(new Handler()));
	}

	public void registerDatabaseObserver() {
		getContentResolver().registerContentObserver(
				EchoDatabaseContract.CallColumns.contentUri, true,
				new ChangeFlagObserver(new Handler()));
	}

	private class AddressBookObserver extends ContentObserver {

		private long lastChange;

		public AddressBookObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			MyApplication.getInstance().uploading = true;
			MyApplication.getInstance().syncing = true;
			Logger2.log(TAG, "-----------监测到联系人发生改变------------");
			if (AddressActivity.selectedMode == 1 || MorePanel.syncInProgress == 1) {
				Logger2.log(TAG, "正在做导入，删除，或恢复通讯录 这个时候不做查库");
			} else {
				final ContactLoader contactLoader = new ContactLoader(
						T9Service.this.getApplicationContext());
				contactLoader.reloadContacts();
				super.onChange(selfChange);
			}
		}
	}

	private class ChangeFlagObserver extends ContentObserver {

		public ChangeFlagObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			MyApplication.getInstance().uploading = true;
			super.onChange(selfChange);
		}
	}
	
	private class SmsInboxObserver extends ContentObserver {

		public SmsInboxObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor cursor = null;
			String smsBoxClause = "address like ? or address like ? or address like ?";
			String smsBox = "content://sms/inbox";

			String[] SmsBoxProjection = { "address", "body", "date", "type" };
			String smsNumber = PrefsStore.getInstance().getMsgReceiveCode(
					getApplicationContext());
			if (!TextUtils.isEmpty(smsNumber)) {
				String echoNumber = settings.getValue("viceNumber",
						new String[] { "viceNumber" });
				if (!TextUtils.isEmpty(echoNumber)) {
					String[] smsBoxClauseParam = { smsNumber + "%", "86" + smsNumber + "%", echoNumber };

					try {
						cursor = getApplicationContext().getContentResolver()
								.query(Uri.parse(smsBox), SmsBoxProjection,
										smsBoxClause, smsBoxClauseParam, null);

						if (cursor != null && cursor.getCount() > 0) {
							Intent service = new Intent(SMS_RECEIVER_ACTION);
							service.setClass(getApplicationContext(), SmsReceiverService.class);
							getApplicationContext().startService(service);
						}
					} catch (Exception e) {
						// 查询失败时忽略
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}

	}
}
