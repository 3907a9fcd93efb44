/*
 * Hosts five tab pages (account, address, talk, SMS, more) in an animated tab host driven by a
 * custom bottom button bar, and keeps that bar's icons matched to the selected tab and to unread
 * or unlistened flags held in fields and preferences. onCreate restores stored codes and keys, may
 * hand off to a password screen, builds the views and tabs, starts services, sets up update checks
 * and rule sync, and writes a contact for the stored vice number on a background thread. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, turn push and finish
 * broadcasts into tab switches. onResume acts once on any pending intent data, action or push
 * extra, then redraws the bar. Client registration and the secondary-number check run on
 * WorkExecutor and post their dialogs back to the UI thread.
 */
package com.zalvafen.echo;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.push.PushNotifier;
import com.zalvafen.echo.service.CallFireWallService;
import com.zalvafen.echo.service.T9Service;
import com.zalvafen.echo.ui.AnimationTabHost;
import com.zalvafen.echo.ui.account.AccountActivity;
import com.zalvafen.echo.ui.address.AddressActivity;
import com.zalvafen.echo.ui.more.MoreActivity;
import com.zalvafen.echo.ui.more.lock.SetPasswordActivity;
import com.zalvafen.echo.ui.sms.SmsActivity;
import com.zalvafen.echo.ui.sms.SmsReceiverService;
import com.zalvafen.echo.ui.talk.TalkActivity;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.MiuiUtils;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the six bottom-bar buttons wired in initViews, and as tab-change
 * listener so the soft keyboard is hidden and a broadcast is sent on every switch.
 */
public class EchoActivity extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	/**
	 * finishReceiver listens for this action; receiving it returns the activity to the account tab
	 * with the lock button highlighted, and the activity itself keeps running.
	 */
	public static final String FINISH_ECHO_ACTION = "finish_echo_activity";
	/**
	 * Display name for the contact that syncViceNumberContact writes, and also the name
	 * queryContactInfo filters on, so a row saved earlier under this name is found again instead
	 * of being duplicated.
	 */
	public static final String APP_NAME = "私密达小助手";

	/**
	 * Handled by handler with the same icon logic as setSmsUnread, so code on other threads can
	 * post these instead of touching the view directly.
	 */
	protected static final int MSG_SMS_UNREAD = 3000;
	protected static final int MSG_SMS_READ = 3001;

	/** Tabs */
	public static final int TAB_ACCOUNT = 0;
	private static final int TAB_ADDRESS = 1;
	private static final int TAB_TALK = 2;
	private static final int TAB_SMS = 3;
	private static final int TAB_MORE = 4;
	/**
	 * onResume compares the launching intent's action with these two and clicks the talk or SMS
	 * button, then clears action so the jump happens once.
	 */
	private static final String ACTION_TALK_UNLISTEN = "com.zalvafen.echo.talk.unlisten";
	private static final String ACTION_SMS_COMING = "com.zalvafen.echo.sms.coming";
	
	/**
	 * Loaded from preferences in every onCreate and kept in static fields so other classes can
	 * read them without a context.
	 */
	public static String calledCode = "";
	public static String callCode = "";
	private static final String TAG = EchoActivity.class.getName();
	private Context activityContext;
	private MyApplication application;
	private ImageButton dialButton;
	private PreferenceStore preferences;
	private String talkNumber;
	private Uri intentData;
	/**
	 * Time of the last back press that showed the exit toast; dispatchKeyEvent exits only if the
	 * next press comes within 2000 ms of it.
	 */
	private long lastBackPressTime;
	public AnimationTabHost tabHost;
	public List<ContactBean> contacts;
	public String dialNumber;
	/**
	 * Mirror of the tab host's index, set by selectTab; icon code reads this instead of asking the
	 * host, and onResume resyncs it if the host moved by another route.
	 */
	public int currentTab;
	public View bottomBarLayout;
	public String action;
	private ImageButton lockButton;
	private ImageButton addressButton;
	private ImageButton talkButton;
	private ImageButton smsButton;
	private ImageButton moreButton;
	/** 界面名称  */
	private final String pageName = "EchoHome";	
	/**
	 * Unread states used to choose between normal and marked icons whenever the bar is redrawn.
	 */
	private Boolean smsUnread = false;
	private Boolean moreUnread = false;
	/**
	 * Sync manager taken from the application in onCreate; its results are posted to handler.
	 */
	private EchoRequestManager client = null;

	/**
	 * Created while the activity is constructed, so messages run on the UI thread and may change
	 * views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation") 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Posted for a failed call: clears the call notification and shows a long toast.
				case 1092: {
					CallHelper.dismissCallNotify(activityContext);
					DialogUtil.showToast(application, "呼叫失败，请检查呼叫号码是否正确！", Toast.LENGTH_LONG);
					break;
				}
				// Returns to the account tab and marks only the lock button as pressed; the other
				// icons are left as they were.
				case 1093: {
					selectTab(TAB_ACCOUNT);
					lockButton.setImageResource(R.drawable.lock_on_bg);
					break;
				}
				// 短信未读
				case MSG_SMS_UNREAD: {
					// 如果当前位于短信界面，则 短信图标和背景一起发生变化
					if (currentTab == TAB_SMS) {
						smsButton.setImageResource(R.drawable.sms_on_bg_un);
					} else {
						smsButton.setImageResource(R.drawable.sms_bg_un);
					}
					smsUnread = true;
					break;
				}
				// 短信已读
				case MSG_SMS_READ: {
					// 如果当前位于短信界面，则 短信图标和背景一起发生变化
					if (currentTab == TAB_SMS) {
						smsButton.setImageResource(R.drawable.sms_on_bg);
					} else {
						smsButton.setImageResource(R.drawable.sms_bg);
					}
					smsUnread = false;
					break;
				}
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabmain);
		
		// Marked ready here; the double back-press exit in dispatchKeyEvent sets it back to false.
		MyApplication.getInstance().setReady(true);
		
		// 注册接收器
		registerPushReceiver();
		// Both receivers are unregistered in onDestroy; registering them again without that would
		// leak.
		registerFinishReceiver();
		
		ScreenMetrics.load(this);
		preferences = new PreferenceStore(this);

		// One-time cleanup: the vice number is emptied and the flag reset, so
		// syncViceNumberContact below finds nothing to save.
		if (preferences.getBoolean("isOpenViceNumberError", new Boolean[] { false })) {
			preferences.putString("viceNumber", "");
			preferences.putBoolean("isOpenViceNumberError", false);
		}

		String temp_yanzhengma = preferences.getString("yanzhengma", new String[] { "" });
		// 判断服务器应否修改defaultKey
		if (!TextUtils.isEmpty(temp_yanzhengma) && ApiRequest.keyFirst.equals(ApiRequest.defaultKey)) {
			ApiRequest.defaultKey = CipherUtil.replaceSuffix(ApiRequest.keyFirst, temp_yanzhengma);
		}
		callCode = preferences.getString("callCode", new String[] { "" });
		calledCode = preferences.getString("calledCode", new String[] { "" });

		action = getIntent().getAction();
		activityContext = this;

		// finish() does not return from onCreate, so the views, tabs and services below are still
		// set up even when the password screen takes over.
		if (PrefsStore.getInstance().getFirst(this)) {
			if (PrefsStore.getInstance().getPasswordOn(this)) {
				Intent intent = new Intent(this, SetPasswordActivity.class);
				if (!TextUtils.isEmpty(action)) {
					intent.setAction(action);
				}
				// Needed because the activity starting it finishes at once.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}

		// initViews sets tabHost, which addTabs and everything after it use, so the order of these
		// two calls matters.
		initViews();
		addTabs();

		// Kept for onResume, which treats everything after the first colon as a number for the
		// talk tab.
		intentData = getIntent().getData();

		tabHost.setOnTabChangedListener(this);
		// addTabs ends on the talk tab; this call leaves the account tab selected and currentTab
		// equal to 0.
		selectTab(TAB_ACCOUNT);
		// 开启服务
		startService(new Intent(this, CallFireWallService.class));
		// 开启接收短信服务
		startService(new Intent(this, SmsReceiverService.class));

		// 获取友盟在线更新参数
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		// 友盟自动更新检测
		UmengUpdateAgent.update(this);
		// The update prompt pops up only when the application's serviceEnabled flag is set.
		UmengUpdateAgent.setUpdateOnlyWifi(true);

		if (MyApplication.getInstance().serviceEnabled) {
			UmengUpdateAgent.setUpdateAutoPopup(true);
		} else {
			UmengUpdateAgent.setUpdateAutoPopup(false);
		}

		// Status 0 sets "isversion" and the application's enabled flag; refreshMoreBadge treats
		// that flag as a reason to mark the More icon. Status 1 clears both, and other statuses
		// change nothing.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
					case 0: {
						Logger2.log("msg", "umeng升级信息：" + updateInfo.version + "," + updateInfo.updateLog);
						// 记录有新版本状态信息
						preferences.putBoolean("isversion", true);
						MyApplication.getInstance().setEnabled(true);
						break;
					}
					case 1: {
						// 记录有新版本状态信息
						preferences.putBoolean("isversion", false);
						MyApplication.getInstance().setEnabled(false);
						break;
					}
					default:
						break;
				}
			}
		});

		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);

		// Assigned only now; until this line, code that reads application (handler message 1092,
		// onDestroy) sees null.
		application = (MyApplication) getApplication();
		application.addActivity(this);

		// 初始化客户端数据
		client = application.getSyncManager();
		// Handler must be set before syncRules so results have somewhere to go.
		client.setResultHandler(handler);
		client.syncRules();

		// 保存副号码信息到 通讯录
		syncViceNumberContact();
	}
	
	/**
	 * 保存副号码信息到通讯录
	 */
	private void syncViceNumberContact() {
		// Contacts queries and batch inserts go to a content provider, so they run on a plain
		// thread instead of the UI thread.
		new Thread() {
			public void run() {
				String secondNumber = preferences.getString("viceNumber", new String[] { "" });

				// 副号码 不为空
				if (!TextUtils.isEmpty(secondNumber)) {
					saveContact(APP_NAME, secondNumber);
				}
			}
		}.start();
	}

	/**
	 * Uses queryContactInfo's result: if result[1] is 1 the number is already saved under this
	 * name and nothing happens. Otherwise, if some row had the name (rawId != -1) the number is
	 * added to the raw contact of the last row read; if none did, a new contact with name and
	 * phone is created. Insert failures are printed and otherwise ignored.
	 */
	private void saveContact(String name, String number) {
		long[] result = queryContactInfo(this, name, number);

		long rawId = result[0];
		// 数据库里不存在该数据
		if (result[1] == -1) {
			if (rawId != -1) {
				try {
					insertPhoneNumber(rawId, number);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					insertContactWithPhone(name, number);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns three values: [0] the raw contact id of the matching row, or of the last row read,
	 * or -1 if no row has this display name; [1] 1 when a row's number equals queryNumber exactly,
	 * else -1; [2] the raw id only when at most one row matched the name, else -1. Example: rows
	 * (A,111,5) and (A,222,7), query "222" gives {7, 1, -1}; query "333" gives {7, -1, -1}.
	 */
	public static long[] queryContactInfo(Context context, String name, String queryNumber) {
		long result[] = new long[3];
		long index = -1;
		long rawId = -1;
		long lastRawId = -1;

		// 获得通讯录
		ContentResolver resolver = context.getContentResolver();
		// 获得所有的联系人
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.RAW_CONTACT_ID };
		Cursor cursor = resolver.query(Phone.CONTENT_URI, projection, Phone.DISPLAY_NAME + "=?", new String[] { name }, null);
		if (cursor != null) {
			int count = cursor.getCount();

			// 遍历所有的联系人
			while (cursor.moveToNext()) {
				// 获取联系人姓名 下标从0开始
				String strContactName = cursor.getString(0);
				// 获取联系人手机号
				String phoneNumber = cursor.getString(1);
				rawId = cursor.getLong(2);

				// With more than one row, result[2] stays -1 even though rows were found.
				if (count <= 1) {
					lastRawId = rawId;
				}

				// Plain string equality, so the same number written with spaces or a prefix counts
				// as a different number.
				if (phoneNumber.equals(queryNumber)) {
					index = 1;
					break;
				} else {
					Logger2.log("msg", "id:" + rawId + ",name:" + strContactName + ",number:" + phoneNumber);
				}
			}
			cursor.close();
		}

		result[0] = rawId;
		result[1] = index;
		result[2] = lastRawId;

		return result;
	}

	/**
	 * Adds one phone data row to an existing raw contact; errors from applyBatch reach the caller,
	 * which prints them.
	 */
	public void insertPhoneNumber(long rawId, String number) throws Exception {
		ContentResolver resolver = getContentResolver();

		Uri uri = Uri.parse("content://com.android.contacts/data");
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(uri)
				.withValue(Data.RAW_CONTACT_ID, rawId)
				.withValue(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2")
				.withValue(Data.DATA1, number)
				.build();

		operations.add(operation);
		resolver.applyBatch("com.android.contacts", operations);
	}

	/**
	 * Builds one batch of three inserts: an empty raw contact, then a name row and a phone row
	 * that both take operation 0's new id through withValueBackReference, so operation 0 must stay
	 * first.
	 */
	public void insertContactWithPhone(String name, String number) throws Exception {
		// 插入空联系人
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// 向RawContacts.CONTENT_URI空值插入，
		// 后面的操作通过反向引用基于此rawContactId插入值
		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(uri)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build();

		operations.add(operation);

		Uri dataUri = Uri.parse("content://com.android.contacts/data");
		operation = ContentProviderOperation
				.newInsert(dataUri)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, "vnd.android.cursor.item/name")
				.withValue(StructuredName.GIVEN_NAME, name)
				.build();
		operations.add(operation);

		// 添加电话数据
		operation = ContentProviderOperation
				.newInsert(dataUri)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2")
				.withValue(Phone.NUMBER, number)
				.build();
		operations.add(operation);

		resolver.applyBatch("com.android.contacts", operations);
	}

	/**
	 * Both actions carry the key in the same extra; a full push opens the matching page, while a
	 * "new message" push only refreshes icons.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_push_message".equals(action)) {
				String key = intent.getStringExtra("extra_key_push_message");
				Logger2.log("msg", "echoactivity收到推送了。。。key：" + key);
				// 处理推送
				handlePushMessage(key);
			} else if ("action_have_new_message".equals(action)) {
				String key = intent.getStringExtra("extra_key_push_message");
				Logger2.log("msg", "echoactivity收到new推送了。。。key：" + key);
				handleNewMessage(key);
			}
		}
	};

	/**
	 * Receives FINISH_ECHO_ACTION and goes back to the account tab.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			selectTab(TAB_ACCOUNT);
			clickBottomBtnChangeBg(lockButton);
		}
	};

	private void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FINISH_ECHO_ACTION);
		registerReceiver(finishReceiver, intentFilter);
	}

	/**
	 * 通知消息
	 * 
	 * @param key
	 */
	protected void handleNewMessage(String key) {
		if ("TEL".equals(key)) {
			refreshTalkUnlisten();
		} else if ("SMS".equals(key)) {
			// 短信无需处理
		} else if ("MSG".equals(key)) {
			refreshMoreBadge();
		} else if ("FEEDBACK".equals(key)) {
			refreshMoreBadge();
		}
	}

	/**
	 * 清空通知之后，需要进相关界面
	 * 
	 * @param key
	 */
	protected void handlePushMessage(String key) {
		if ("BUY".equals(key) || "ANTI".equals(key)) {
			selectTab(TAB_ACCOUNT);
			clickBottomBtnChangeBg(lockButton);

			AccountActivity account = (AccountActivity) getCurrentActivity();
			Logger2.log("msg", "设置完现在的activity：" + account);
			account.handleSpecialAction(key);
		} else if ("TEL".equals(key)) {
			selectTab(TAB_TALK);
			clickBottomBtnChangeBg(talkButton);

			// Cleared before refreshTalkUnlisten so the talk icon is not marked again on the tab
			// just opened.
			preferences.putBoolean("hasCallUnListen", false);
			refreshTalkUnlisten();
		} else if ("SMS".equals(key)) {
			selectTab(TAB_SMS);
			clickBottomBtnChangeBg(smsButton);
		} else if ("MSG".equals(key) || "FEEDBACK".equals(key) || "FEEDBACKLIST".equals(key)) {
			selectTab(TAB_MORE);
			clickBottomBtnChangeBg(moreButton);

			MoreActivity more = (MoreActivity) getCurrentActivity();
			Logger2.log("msg", "设置完现在的activity：" + more);
			more.onPushAction(key);
		}
	}

	private void registerPushReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_push_message");
		intentFilter.addAction("action_have_new_message");
		registerReceiver(pushReceiver, intentFilter);
	}

	/**
	 * setFirst(true) makes the next onCreate check the password setting again; T9Service is
	 * stopped here because onResume starts it again each time.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.log("echoactivity onDestroy");
		
		PrefsStore.getInstance().setCallFlag(application, false);
		super.onDestroy();
		// 关闭自动拨号服务
		stopService(new Intent(this, T9Service.class));
		PrefsStore.getInstance().setFirst(this, true);
		
		unregisterPushReceiver();
		unregisterFinishReceiver();
	}

	private void unregisterFinishReceiver() {
		unregisterReceiver(finishReceiver);
	}

	private void unregisterPushReceiver() {
		unregisterReceiver(pushReceiver);
	}

	/**
	 * setIntent lets onResume and its getIntent() calls see the newer intent; intentData and
	 * action are refreshed because onResume reads those fields, not the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		intentData = getIntent().getData();
		action = getIntent().getAction();
	}

	/**
	 * Runs on every onResume: starts T9Service and reloads contacts off the UI thread.
	 */
	private void startBackgroundServices(final Context context) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Start T9Service
				Intent intent = new Intent(context, T9Service.class);
				context.startService(intent);
				// Reload contacts with a new ContactLoader
				new ContactLoader(context).reloadContacts();
			}
		})).start();
	}

	protected void onResume() {
		super.onResume();
		startBackgroundServices(this);
		
		refreshMoreBadge();
		if (intentData != null) {
			// Keeps the text after the first colon: "tel:12345" becomes "12345"; with no colon
			// indexOf is -1, so the whole string is kept.
			talkNumber = intentData.toString();
			talkNumber = talkNumber.substring(talkNumber.indexOf(":") + 1);

			if (!TextUtils.isEmpty(talkNumber)) {
				// Cleared before posting so a later resume does not run the same number again.
				intentData = null;
				preferences.putBoolean("hasCallUnListen", false);
				// The 100 ms delay lets the resume finish before the talk button is clicked and
				// the number is sent with cmd 1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						talkButton.performClick();
						Intent intent = new Intent();
						intent.setAction("com.clond.dialog");
						intent.putExtra("cmd", 1);
						intent.putExtra("talknum", talkNumber);
						sendBroadcast(intent);
					}
				}, 100);
			}
		}

		if (ACTION_SMS_COMING.equals(action)) {
			smsButton.performClick();
			action = "";
		} else if (ACTION_TALK_UNLISTEN.equals(action)) {
			talkButton.performClick();
			action = "";
		}

		// Operation type defaults to 1; the server check runs only for type 3 and only with a
		// network.
		if (NetworkUtil.isNetworkAvailable(this) && preferences.getInt("operType", new Integer[] { 1 }) == 3) {
			checkSecondaryNumber();
		}
		MobclickAgent.onPageStart(pageName); // 统计页面
		MobclickAgent.onResume(activityContext);

		// 根据注册的类型决定是否显示底部 Tab
		setTabVisibility(preferences.getInt("operType", new Integer[] { 1 }));
		updateCurrentTabIcon();

		// 刷新未接听通话标记
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTalkUnlisten();
			}
		}, 500);

		CallHelper.dismissCallNotify(activityContext);
		Intent intent = getIntent();
		if (intent != null) {
			// After dispatch the extra is overwritten with an empty string, so the next resume
			// with the same intent skips it.
			String push = intent.getStringExtra("extra_key_push_message");
			if (!TextUtils.isEmpty(push)) {
				new PushNotifier(this).dispatchPushMessage(push);
				intent.putExtra("extra_key_push_message", "");
			}
		}

		// If the host's tab changed without selectTab, currentTab is corrected and the matching
		// button highlighted; an index outside 0–4 passes null, which only resets all icons.
		int currentTagNumber = tabHost.getCurrentTab();
		if (currentTab != currentTagNumber) {
			currentTab = currentTagNumber;

			ImageButton imageView = null;

			switch (currentTab) {
				case TAB_ACCOUNT:
					imageView = lockButton;
					break;
				case TAB_ADDRESS:
					imageView = addressButton;
					break;
				case TAB_TALK:
					imageView = talkButton;
					break;
				case TAB_SMS:
					imageView = smsButton;
					break;
				case TAB_MORE:
					imageView = moreButton;
					break;
			}
			clickBottomBtnChangeBg(imageView);
		}
	}

	/**
	 * Sets only the current tab's highlighted drawable and leaves the other buttons' icons
	 * untouched.
	 */
	public void updateCurrentTabIcon() {
		switch (currentTab) {
			case TAB_ACCOUNT:
				lockButton.setImageResource(R.drawable.lock_on_bg);
				break;
			case TAB_ADDRESS:
				addressButton.setImageResource(R.drawable.account_on_bg);
				break;
			case TAB_TALK:
				talkButton.setImageResource(R.drawable.talk_on_bg);
				break;
			case TAB_SMS:
				smsButton.setImageResource(smsUnread ? R.drawable.sms_on_bg_un : R.drawable.sms_on_bg);
				break;
			case TAB_MORE:
				moreButton.setImageResource(moreUnread ? R.drawable.more_on_bg_up : R.drawable.more_on_bg);
				break;
		}
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName); // 保证 onPageEnd 在onPause 之前调用,因为 onPause中会保存信息
		MobclickAgent.onPause(activityContext);
	}

	protected void onStop() {
		Logger2.log(TAG, "echoactivity onStop");
		super.onStop();
	}

	/**
	 * Add the 5 main tabs to the TabHost: Account, Address, Talk, Sms, More
	 */
	public void addTabs() {
		Intent intent1 = new Intent();
		intent1.setClass(this, AccountActivity.class);
		tabHost.addTab(tabHost.newTabSpec("Account").setIndicator("").setContent(intent1));

		Intent intent2 = new Intent();
		intent2.setClass(this, AddressActivity.class);
		tabHost.addTab(tabHost.newTabSpec("Address").setIndicator("").setContent(intent2));

		Intent intent3 = new Intent();
		intent3.setClass(this, TalkActivity.class);
		tabHost.addTab(tabHost.newTabSpec("Talk").setIndicator("").setContent(intent3));

		Intent intent4 = new Intent();
		intent4.setClass(this, SmsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("Sms").setIndicator("").setContent(intent4));

		Intent intent5 = new Intent();
		intent5.setClass(this, MoreActivity.class);
		tabHost.addTab(tabHost.newTabSpec("More").setIndicator("").setContent(intent5));

		selectTab(TAB_TALK);
	}

	/**
	 * Initialize GUI elements and click listeners
	 */
	private void initViews() {
		// Tab Host
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.setLastTabIndex(TAB_ACCOUNT);
		tabHost.setAnimationEnabled(true);

		tabHost.setDefaultAnimations(AnimationUtils.loadAnimation(this, R.anim.slide_right_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_right_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_left_in),
				AnimationUtils.loadAnimation(this, R.anim.slide_left_out));

		// initView
		lockButton = (ImageButton) findViewById(R.id.btn_account);
		lockButton.setOnClickListener(this);

		addressButton = (ImageButton) findViewById(R.id.btn_address);
		addressButton.setOnClickListener(this);

		talkButton = (ImageButton) findViewById(R.id.btn_talk);
		talkButton.setOnClickListener(this);

		smsButton = (ImageButton) findViewById(R.id.btn_info);
		smsButton.setOnClickListener(this);

		moreButton = (ImageButton) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);

		dialButton = (ImageButton) findViewById(R.id.btn_dail);
		dialButton.setOnClickListener(this);

		bottomBarLayout = findViewById(R.id.bottom_btn_layout);
	}

	/**
	 * Example: type 2 hides address, talk and SMS; type 1 shows address and talk and leaves the
	 * SMS button as it was; any other value such as 3 shows all three.
	 */
	public void setTabVisibility(int index) {
		if (index == 2) {
			addressButton.setVisibility(View.GONE);
			talkButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		} else {
			if (index != 1) {
				smsButton.setVisibility(View.VISIBLE);
			}

			addressButton.setVisibility(View.VISIBLE);
			talkButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新通话是否已监听
	 */
	public void refreshTalkUnlisten() {
		// 如果没有监听
		if (preferences.getBoolean("hasCallUnListen", new Boolean[] { false }) && currentTab != TAB_TALK) {
			talkButton.setImageResource(R.drawable.talk_bg_un);
		}

		// 当前是监听界面，并且置“已监听” 标记
		if ((currentTab == TAB_TALK) && preferences.getBoolean("hasCallUnListen", new Boolean[] { true })) {
			preferences.putBoolean("hasCallUnListen", false);
		}
	}

	/**
	 * 设置短信是否未读
	 * 
	 * @param unread
	 */
	public void setSmsUnread(boolean unread) {
		// 如果是未读
		if (unread) {
			// 如果在短信界面，则两个地方显示未读
			if (currentTab == TAB_SMS) {
				smsButton.setImageResource(R.drawable.sms_on_bg_un);
			} else {
				// 其他地方， 只有一个图标表示
				smsButton.setImageResource(R.drawable.sms_bg_un);
			}
			smsUnread = true;
		} else {
			// 已读
			// 如果在短信界面，则图标和背景都变化
			if (currentTab == TAB_SMS) {
				smsButton.setImageResource(R.drawable.sms_on_bg);
			} else {
				// 其他地方
				smsButton.setImageResource(R.drawable.sms_bg);
			}
			smsUnread = false;
		}
	}

	/**
	 * more图标闪动
	 */
	public void refreshMoreBadge() {
		DebugLog.log("isnewmsg:" + preferences.getBoolean("isnewmsg", new Boolean[] { false }));
		// 判断 [新消息] [版本更新] [小米设置] [反馈]信息
		if (preferences.getBoolean("isnewmsg", new Boolean[] { false }) || ((MyApplication) getApplication()).isEnabled()
				|| (preferences.getBoolean("isopenxmsetting", new Boolean[] { true }) && MiuiUtils.isMiui())
				|| preferences.getBoolean("hasFeedbackNew", new Boolean[] { false })) {
			// 存在有内容
			moreUnread = true;
		} else {
			moreUnread = false;
		}

		// 更新显示
		if (currentTab == TAB_MORE) {
			moreButton.setImageResource(moreUnread ? R.drawable.more_on_bg_up : R.drawable.more_on_bg);
		} else {
			moreButton.setImageResource(moreUnread ? R.drawable.more_on_bg_un : R.drawable.more_bg);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The keyboard is hidden only if some view has focus, since its window token is needed.
		if (getCurrentFocus() != null) {
			//隐藏软件盘
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// tabId is the tag given in addTabs, so every tab except "Talk" sends cmd 0.
		if (!"Talk".equals(tabId)) {
			Intent intent = new Intent();
			intent.setAction("com.clond.dialog");
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}
	}

	/**
	 * Handle click events for various GUI elements
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_account:
				showBottomBar();
				selectTab(TAB_ACCOUNT);
				clickBottomBtnChangeBg(v);
				break;
			case R.id.btn_address:
				showBottomBar();
				selectTab(TAB_ADDRESS);
				clickBottomBtnChangeBg(v);
				break;
			case R.id.btn_dail:
				// Passes handler, which reacts to message 1092 by dismissing the call notification
				// and showing a toast.
				CallHelper.placeCall(activityContext, dialNumber, handler);
				MobclickAgent.onEvent(this, "event_call");
				break;
			case R.id.btn_talk:
				// 已监听说话
				preferences.putBoolean("hasCallUnListen", false);
				selectTab(TAB_TALK);
				clickBottomBtnChangeBg(v);

				String current = new StringBuilder(String.valueOf(tabHost.getCurrentTab())).toString();
				// Compares the host's index as a string with "2" (TAB_TALK): cmd 2 when the talk
				// tab is current, else cmd 1.
				if ("2".equals(current)) {
					Intent intent = new Intent();
					intent.setAction("com.clond.dialog");
					intent.putExtra("cmd", 2);
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.clond.dialog");
					intent.putExtra("cmd", 1);
					sendBroadcast(intent);
				}
				break;
			case R.id.btn_info:
				showBottomBar();
				selectTab(TAB_SMS);
				clickBottomBtnChangeBg(v);
				break;
			case R.id.btn_more:
				showBottomBar();
				selectTab(TAB_MORE);
				clickBottomBtnChangeBg(v);
				break;
		}
	}

	/**
	 * 更新底部导航栏图标
	 * 
	 * @param target
	 */
	public void clickBottomBtnChangeBg(View target) {
		// 1.先把所有填充为 没有按下的
		lockButton.setImageResource(R.drawable.lock_bg);
		addressButton.setImageResource(R.drawable.account_bg);
		smsButton.setImageResource(R.drawable.sms_bg);
		moreButton.setImageResource(moreUnread ? R.drawable.more_on_bg_un : R.drawable.more_bg);
		talkButton.setImageResource(preferences.getBoolean("hasCallUnListen", new Boolean[] { false }) ? R.drawable.talk_bg_un : R.drawable.talk_bg);
		// This second write to the SMS button wins, so its unread mark is kept.
		smsButton.setImageResource(smsUnread ? R.drawable.sms_bg_un : R.drawable.sms_bg);

		// 更新按下的按钮
		if (target != null) {
			switch (target.getId()) {
				case R.id.btn_account:
					lockButton.setImageResource(R.drawable.lock_on_bg);
					break;
				case R.id.btn_address:
					addressButton.setImageResource(R.drawable.account_on_bg);
					break;
				case R.id.btn_talk:
					talkButton.setImageResource(R.drawable.talk_on_bg);
					break;
				case R.id.btn_info:
					smsButton.setImageResource(smsUnread ? R.drawable.sms_on_bg_un : R.drawable.sms_on_bg);
					break;
				case R.id.btn_more:
					moreButton.setImageResource(moreUnread ? R.drawable.more_on_bg_up : R.drawable.more_on_bg);
					break;
			}
		}
	}

	/**
	 * 选 tab页， 记录tab页
	 * 
	 * @param position
	 */
	public void selectTab(int position) {
		tabHost.setCurrentTab(position);
		currentTab = position;
	}

	/**
	 * 显示底部导航栏
	 * 
	 */
	public void showBottomBar() {
		// Does nothing for operation type 2; otherwise shows lock, SMS and More and hides the dial
		// button.
		if (preferences.getInt("operType", new Integer[] { 1 }) != 2) {
			lockButton.setVisibility(View.VISIBLE);
			smsButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			dialButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏底部导航栏，显示拨号按钮
	 * 
	 */
	public void hideBottomBar() {
		lockButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);

		// The plain call background is used when the ctd flag is false and canCall is nonzero; any
		// other combination gets the callback background.
		boolean ctd = PrefsStore.getInstance().getCtdFlag(this);
		int canCall = PrefsStore.getInstance().getCanCall(this);
		if (!ctd && (canCall != 0)) {
			dialButton.setBackgroundResource(R.drawable.call_call_selector);
		} else {
			dialButton.setBackgroundResource(R.drawable.call_callback_selector);
		}
		dialButton.setVisibility(View.VISIBLE);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;

		// Only ACTION_DOWN is handled, so one press is counted once. Example: a press at 10000 ms
		// shows the toast; a second at 11500 ms (1500 ms later) exits, but one at 12500 ms only
		// shows the toast again.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Logger2.log(TAG, "click.....");
			// 判断是否按下两次 退出键
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				DialogUtil.showToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// setFirst(true) makes the next onCreate check the password again, and
				// setReady(false) undoes the flag set in onCreate.
				PrefsStore.getInstance().setFirst(this, true);
				MyApplication.getInstance().finishAllActivities();
				finish();
				MyApplication.getInstance().setReady(false);
			}
			// The back event is consumed whether it shows the toast or exits.
			handled = true;
		} else if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
			DialogUtil.showToast(getApplicationContext(), "home", Toast.LENGTH_LONG);

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			// After the home screen is started, the key is still passed on to the default
			// dispatch.
			handled = super.dispatchKeyEvent(event);
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	/**
	 * 检查副号码
	 */
	public void checkSecondaryNumber() {
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Asks for receive records of the stored primary number with arguments 0 and 1; an
				// empty response skips the check.
				String encryString = ApiRequest.queryReceiveRecords(EchoActivity.this, preferences.getString("primaryNumber", new String[] { "" }), 0, 1);

				if (!TextUtils.isEmpty(encryString)) {
					try {
						// The response goes through CipherUtil.encryptJsonData before parsing; a
						// JSON parse failure is only printed.
						JSONObject data = new JSONObject(CipherUtil.encryptJsonData(encryString, null));

						if (data.has("error")) {
							// The dialog is built on the UI thread and cannot be cancelled; its
							// only button shows a progress dialog and runs ClearDataTask.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(EchoActivity.this).setCancelable(false)
											.setTitle("退出")
											.setMessage("您的副号已经失效，请重新注册.")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// "正在退出..."的Dialog
													DialogUtil.showProgressDialog(EchoActivity.this, "正在退出...");
													new ClearDataTask(EchoActivity.this).execute();
												}
											}).show();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 初始化准备客户端信息
	 */
	public void initClient() {
		final PreferenceStore prefs = new PreferenceStore(this);
		// 客户端未注册
		if (prefs.getLong("cId", new Long[] { -1L }) == -1) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				DialogUtil.showToast((Context) this, "当前未连接网络", Toast.LENGTH_LONG);
				showInitErrorDialog();
			} else {
				DialogUtil.showProgressDialog(this, "初始化客户端...");
				WorkExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						final long startTime = System.currentTimeMillis();
						final String response = ApiRequest.registerClient(EchoActivity.this);

						Logger2.log(TAG, "cIdNDsecretKey received");

						long endTime = System.currentTimeMillis();
						long times = endTime - startTime;
						// 小于2s睡一段时间
						if (times < 2000) {
							// Pads the wait to at least 2 s so the progress dialog does not flash:
							// a 700 ms reply sleeps another 1300 ms; a reply over 2000 ms adds no
							// delay.
							SystemClock.sleep(2000 - times);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Already on the UI thread, so this inner runOnUiThread runs at
								// once and the progress dialog is gone before the response is
								// parsed.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											DialogUtil.dismissProgressDialog(EchoActivity.this);
										} catch (Exception e) {
										}
									}
								});
								try {
									Logger2.log("zq", "cid...");
									// Reply with "id" stores cId and secretKey; reply with "error"
									// finishes the activity; an empty reply or bad JSON shows the
									// retry dialog; JSON with neither key changes nothing.
									if (!TextUtils.isEmpty(response)) {
										JSONObject obj = new JSONObject(response);
										if (obj.has("id")) {
											prefs.putLong("cId", obj.getLong("id"));
											prefs.putString("secretKey", obj.getString("secretKey"));
											DialogUtil.showToast((Context) EchoActivity.this, "客户端初始化成功", Toast.LENGTH_LONG);
										} else if (obj.has("error")) {
											DialogUtil.showToast((Context) EchoActivity.this, "网络错误", Toast.LENGTH_LONG);
											finish();
										}
									} else {
										DialogUtil.showToast((Context) EchoActivity.this, "客户端初始化信息失败！", Toast.LENGTH_LONG);
										showInitErrorDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									DialogUtil.showToast((Context) EchoActivity.this, "客户端初始化信息失败！", Toast.LENGTH_LONG);
									showInitErrorDialog();
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Shows a custom non-cancellable dialog whose retry button calls initClient again and whose
	 * cancel button finishes the activity.
	 */
	public void showInitErrorDialog() {
		final AlertDialog dg = new AlertDialog.Builder(this).create();
		dg.setCancelable(false);
		dg.show();

		final Window window = dg.getWindow();
		// Content is replaced only after show(), because AlertDialog installs its own layout when
		// it is first shown and would overwrite an earlier one.
		window.setContentView(R.layout.exitdialog);

		final Button positiveButton = (Button) window.findViewById(R.id.btn_retry);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dg != null && dg.isShowing()) {
					dg.dismiss();
				}
				// initClient checks cId again, so a retry after a stored id does nothing.
				EchoActivity.this.initClient();
			}
		});

		final Button negativeButton = (Button) window.findViewById(R.id.btn_cancel);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dg != null && dg.isShowing()) {
					dg.dismiss();
				}
				EchoActivity.this.finish();
			}
		});
	}
}
