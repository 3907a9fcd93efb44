package com.zalvafen.echo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.PhoneContacts;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns;
import com.zalvafen.echo.database.UploadSmsDao;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.service.BootCompleteService;
import com.zalvafen.echo.ui.sms.MessageBoxList;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.ui.sms.SMSDynReceiver;
import com.zalvafen.echo.ui.sms.SmsDatabaseHelper;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Sms tab, incoming and outgoing SMS, and push, from the main window or the system's intents. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private Application app;
	private EchoActivity main;

	/** The host's part: the phone's SMS inbox (authority sms), which Robolectric lacks. */
	public static class Inbox extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER)");
			return true;
		}

		/** A message arriving in the phone's inbox. */
		public void add(String address, String body, long date) {
			db.execSQL("INSERT INTO inbox (address, body, date, type) VALUES (?, ?, ?, 1)", new Object[] { address, body, date });
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("inbox", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/** The main window (its Account tab stores the package's SMS left), then the Sms tab. */
	private Activity smsTab() throws Exception {
		main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(1500);
		main.findViewById(R.id.btn_info).performClick();
		Host.idle(1000);
		Host.runServices();
		return main.getCurrentActivity();
	}

	private void store(String number, String body, long date, boolean incoming) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("snippest", body);
		v.put("date", date);
		SmsDatabaseHelper.insertSms(app, v, incoming, incoming, 0);
	}

	private void contact(String name, String number) {
		ContentValues who = new ContentValues();
		who.put("name", name);
		who.put("data", number);
		app.getContentResolver().insert(ContactColumns.contentUri, who);
	}

	private Notification notification() {
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
	}

	private int rows(Uri table, String where, String... args) {
		Cursor c = app.getContentResolver().query(table, null, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private boolean badge() {
		return (Boolean) ReflectionHelpers.getField(main, "smsUnread");
	}

	private static void menu(int item) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle(300);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
	}

	@Test
	public void conversationListWithSearchAndBadge() throws Exception {
		Host.signIn("13800000701");
		contact("张三", "13900000001");
		store("13900000001", "明天见", 1000, true);
		store("13900000002", "收到了", 2000, false);
		Activity sms = smsTab();
		String screen = Host.screen(sms);
		assertTrue(screen, screen.indexOf("13900000002") < screen.indexOf("张三 | 13900000001")
				&& screen.contains("明天见 | 1/1") && screen.contains("收到了 | 0 / 1"));
		assertTrue(badge());

		EditText search = (EditText) sms.findViewById(R.id.et_sms_search);
		search.setText("明天");
		Host.idle(500);
		assertTrue(Host.screen(sms).contains("张三") && !Host.screen(sms).contains("收到了"));
		search.setText("0002");
		Host.idle(500);
		assertTrue(Host.screen(sms).contains("收到了") && !Host.screen(sms).contains("张三"));
	}

	@Test
	public void conversationReadReplyCallAndMessageMenu() throws Exception {
		Host.signIn("13800000702");
		store("13900000003", "在吗", 1000, true);
		store("13900000003", "在的", 2000, false);
		Activity sms = smsTab();
		app.onLowMemory(); // the badge still follows the messages after a low-memory callback
		((ListView) sms.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Activity box = Host.follow(sms);
		Host.idle(1000);
		assertEquals(0, rows(ThreadColumns.contentUri, "unreadcount > 0"));
		assertFalse(badge());
		ListView list = (ListView) box.findViewById(R.id.msglist);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Host.screen(box).contains("13900000003 | ") && Host.screen(box).contains("在的 | "));

		box.findViewById(R.id.sms_add).performClick();
		((ListView) box.findViewById(R.id.sms_cyy_list)).performItemClick(null, 2, 2);
		assertEquals("我正在开会", ((EditText) box.findViewById(R.id.neirong)).getText().toString());
		PrefsStore.getInstance().setCanSms(app, 0);
		box.findViewById(R.id.btn_sendsms).performClick();
		Host.idle(1500);
		assertEquals(1, rows(SmsColumns.contentUri, "number = ? and body = ? and type = '0'", "13900000003", "我正在开会"));
		assertEquals("13900000003", PrefsStore.getInstance().getCalleeNbr(app));

		box.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:" + EchoActivity.callCode + "13900000003",
				Shadows.shadowOf(box).getNextStartedActivity().getData().toString());

		list = (ListView) box.findViewById(R.id.msglist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_bj).performLongClick();
		menu(0);
		Intent forward = Shadows.shadowOf(box).getNextStartedActivity();
		assertEquals(NewSMSActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("在吗", forward.getStringExtra("smscontent"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_bj).performLongClick();
		menu(1);
		assertEquals("在吗", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_bj).performLongClick();
		menu(2);
		confirm();
		assertEquals(0, rows(SmsColumns.contentUri, "body = ?", "在吗"));
		assertEquals(1, rows(ThreadColumns.contentUri, "number = ? and message_count = 2 and snippest = ?",
				"13900000003", "我正在开会"));
	}

	@Test
	public void composeToSuggestedAndPickedContactsAndSend() throws Exception {
		PhoneContacts phone = PhoneContacts.install();
		phone.add("李四", "13900000004");
		Host.signIn("13800000703");
		contact("王五", "13900000014");
		Activity sms = smsTab();
		sms.findViewById(R.id.newsms).performClick();
		Activity compose = Host.follow(sms);
		Host.idle(500);
		compose.findViewById(R.id.btn_sendsms).performClick();
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.neirong)).setText("周末聚餐");
		compose.findViewById(R.id.btn_sendsms).performClick();
		assertEquals("请输入发送目标!", ShadowToast.getTextOfLatestToast());

		((ListView) compose.findViewById(R.id.list)).performItemClick(null, 0, 0);
		compose.findViewById(R.id.add_btn).performClick();
		Activity pick = Host.follow(compose);
		Host.idle(1000);
		((ListView) pick.findViewById(R.id.list)).performItemClick(null, 0, 0);
		pick.findViewById(R.id.btn_done).performClick();
		Host.idle(500);
		Shadows.shadowOf(compose).receiveResult(pick.getIntent(), Shadows.shadowOf(pick).getResultCode(),
				Host.delivered(Shadows.shadowOf(pick).getResultIntent()));
		((EditText) Shadows.shadowOf(compose).getContentView().findViewById(100001)).setText("13900000024");
		compose.findViewById(R.id.btn_sendsms).performClick();
		Host.idle(1500);
		assertEquals(MessageBoxList.class.getName(), Shadows.shadowOf(compose).getNextStartedActivity().getComponent()
				.getClassName());
		String prefix = new PreferenceStore(app).getString("msgSendCode", "");
		assertEquals(prefix + "13900000024",
				Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(3, rows(SmsColumns.contentUri, "body = ? and type = '0'", "周末聚餐"));
		assertEquals(3, new UploadSmsDao(app).queryPendingSms().size());
	}

	@Test
	public void deleteConversationsWithoutBlackListChange() throws Exception {
		Host.signIn("13800000704");
		store("13900000006", "一", 1000, true);
		store("13900000007", "二", 2000, true);
		store("13900000008", "三", 3000, true);
		contact("赵六", "13900000008");
		PrefsStore.getInstance().setBlackAdd(app, "13900000009");
		PrefsStore.getInstance().setBlackType(app, 1);
		Activity sms = smsTab();
		sms.findViewById(R.id.btn_sms_delete).performClick();
		Activity pick = Host.follow(sms);
		pick.findViewById(R.id.check).performClick();
		Host.idle(500);
		((ListView) pick.findViewById(R.id.list)).performItemClick(null, 0, 0);
		pick.findViewById(R.id.btn_done).performClick();
		Host.idle(1500);
		assertTrue(pick.isFinishing());
		assertEquals(1, rows(ThreadColumns.contentUri, null));

		ListView list = (ListView) sms.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		menu(1);
		confirm();
		assertEquals(0, rows(ThreadColumns.contentUri, null) + rows(SmsColumns.contentUri, null));
		assertFalse(Host.screen(sms).contains("赵六"));
		assertFalse(CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(MyApplication.getInstance()), null)
				.contains("13900000009"));
	}

	@Test
	public void incomingSmsCopiedOnceAndNotified() throws Exception {
		Inbox inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
		Host.signIn("13800000705");
		String code = new PreferenceStore(app).getString("msgReceiveCode", "");
		inbox.add(code + "13900000005", "验证码1234", 5000);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		Host.idle(300);
		Host.runServices();
		Host.idle(1000);
		assertEquals(1, rows(ThreadColumns.contentUri, "number = ? and unreadcount = 1", "13900000005"));
		Intent open = Shadows.shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("com.zalvafen.echo.sms.coming", open.getAction());

		main = Host.launch(EchoActivity.class, open);
		Host.idle(1000);
		assertEquals(3, main.tabHost.getCurrentTab());
		assertTrue(Host.screen(main.getCurrentActivity()).contains("验证码1234"));
		Host.runServices();
		inbox.add("86" + code + "13900000005", "第二条", 6000);
		Host.idle(300);
		Host.runServices();
		Host.idle(1000);
		assertEquals(2, rows(SmsColumns.contentUri, "number = ?", "13900000005"));
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		assertTrue(Shadows.shadowOf(app).getReceiversForIntent(received).stream().anyMatch(r -> r instanceof SMSDynReceiver));
		app.sendBroadcast(received);
		Host.idle(300);
		Host.runServices();
		Host.idle(1000);
		assertEquals(2, rows(SmsColumns.contentUri, "number = ?", "13900000005"));
	}

	@Test
	public void pushUploadsClientIdPullsSmsAndOpensSmsTab() throws Exception {
		String from = Host.signIn("13800000716");
		String vice = Host.signIn("13800000706");
		ApiRequest.sendSms(app, from, vice, "推送来的短信");
		Intent boot = new Intent(BootCompleteService.ACTION_START_SERVER).setPackage(app.getPackageName());
		boot.setClassName(app, app.getPackageManager().resolveService(boot, 0).serviceInfo.name);
		app.startService(boot);
		Host.runServices();
		PreferenceStore prefs = new PreferenceStore(app);
		assertTrue(prefs.get("needUploadYITUI", false));

		main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(500);
		app.sendBroadcast(new Intent("com.igexin.sdk.action.echo").putExtra("action", 10002).putExtra("clientid", "gt706"));
		Host.idle(2000);
		assertFalse(prefs.get("need_upload_cid", true));
		assertFalse(prefs.get("needUploadYITUI", true));

		Intent push = new Intent("com.igexin.sdk.action.echo").putExtra("action", 10001)
				.putExtra("payload", "{\"pageId\":\"SMS\",\"data\":{\"desc\":\"您有新短信\"}}".getBytes("UTF-8"));
		app.sendBroadcast(push);
		Host.idle(2000);
		app.sendBroadcast(push);
		Host.idle(2000);
		assertEquals(1, rows(SmsColumns.contentUri, "number = ? and body = ?", from, "推送来的短信"));
		assertTrue(prefs.get("lastServerId", 0) > 0);
		notification().contentIntent.send();
		Host.idle(500);
		assertEquals(3, main.tabHost.getCurrentTab());
	}
}
