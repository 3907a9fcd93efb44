package com.zalvafen.echo.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.UploadSmsDao;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CallColumns;
import com.zalvafen.echo.database.model.AccountInfo;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.ui.talk.TalkActivity;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The Talk tab's jobs, from the main window with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = TalkTest.EndedCalls.class)
public class TalkTest {
	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	private EchoActivity main;

	/** Ending a call: Robolectric's TelecomManager keeps no record of it, this one counts the calls ended. */
	@Implements(TelecomManager.class)
	public static class EndedCalls extends ShadowTelecomManager {
		static int ended;

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	/** Signs in with calls ("number,type") and contacts ("name|number") stored and opens the Talk tab. */
	private TalkActivity talkTab(String phone, String[] calls, String... contacts) throws Exception {
		Host.signIn(phone);
		for (String c : contacts) {
			String[] p = c.split("\\|");
			new ContactDao(app()).insertContact(null, p[0], new JSONArray(p[1].split(",")), null);
		}
		long t = 1685620800000L;
		for (String c : calls) {
			ContentValues v = new ContentValues();
			v.put(CallColumns.NUMBER, c.split(",")[0]);
			v.put(CallColumns.TYPE, c.split(",")[1]);
			v.put(CallColumns.DATE, t += 60000);
			app().getContentResolver().insert(CallColumns.CONTENT_URI, v);
		}
		main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(500);
		Host.runServices();
		main.findViewById(R.id.btn_talk).performClick();
		Host.idle(500);
		return (TalkActivity) main.getCurrentActivity();
	}

	private static int rows(String table, String where) {
		Cursor c = app().getContentResolver().query(table.equals("call") ? CallColumns.CONTENT_URI
				: BlackRecordColumns.CONTENT_URI, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void type(View pad, String keys) {
		for (char c : keys.toCharArray()) {
			pad.findViewWithTag(String.valueOf(c)).performClick();
		}
		Host.idle(500);
	}

	/** Long-presses the call-log row and picks the menu item. */
	private static void rowMenu(ListView list, int row, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(500);
	}

	@Test
	public void callLogGroupsFiltersDeletesAndClears() throws Exception {
		TalkActivity talk = talkTab("13800000601", new String[] { "13900000001,1", "13900000001,1", "13900000002,2",
				"13900000003,3", "13900000002,3" }, "张三|13900000001");
		assertEquals("通话记录 | 13900000002(1) | 23/06/01 | 13900000003(1) | 23/06/01 | 13900000002(1) | 23/06/01"
				+ " | 张三(2) | 13900000001 | 23/06/01 | Echo |", Host.screen(talk));
		int[] filters = { R.id.tv_callunlisten_calltype, R.id.tv_callin_calltype, R.id.tv_callall_calltype };
		String[] shown = { "未接来电 | 13900000002(1) | 23/06/01 | 13900000003(1)", "呼入记录 | 张三(2)",
				"通话记录 | 13900000002(1)" };
		for (int i = 0; i < filters.length; i++) {
			talk.findViewById(R.id.tv_record).performClick();
			Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(filters[i]).performClick();
			Host.idle(100);
			assertTrue(Host.screen(talk), Host.screen(talk).contains(shown[i]));
		}
		ListView list = (ListView) talk.findViewById(R.id.lv_talkrecords);
		list.getChildAt(0).findViewById(R.id.btn_del_swipe).performClick();
		confirm();
		assertEquals(0, rows("call", "number = '13900000002' and type = '3'"));
		assertTrue(Host.screen(talk).startsWith("通话记录 | 13900000003(1) | 23/06/01 | 13900000002(1)"));
		rowMenu(list, 2, 2);
		confirm();
		assertEquals(0, rows("call", "number = '13900000001'"));
		talk.findViewById(R.id.btn_clearall).performClick();
		confirm();
		assertEquals(0, rows("call", null));
		assertEquals("通话记录 | Echo |", Host.screen(talk));
	}

	@Test
	public void dialPadFindsContactsByT9AndNumberAndFillsTheNumber() throws Exception {
		TalkActivity talk = talkTab("13800000602", new String[] { "13900000024,1" }, "张三|13900000021",
				"李四|13900000022");
		View pad = talk.inputPadPopup.getContentView();
		type(pad, "94");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_dail).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_account).getVisibility());
		ListView found = (ListView) talk.findViewById(R.id.contact_list);
		assertEquals("张三 | zhangsan | 13900000021 |", Host.screen(found));
		Spanned keys = (Spanned) ((TextView) found.getChildAt(0).findViewById(R.id.pinyin)).getText();
		ForegroundColorSpan red = keys.getSpans(0, keys.length(), ForegroundColorSpan.class)[0];
		assertEquals("zh", keys.subSequence(keys.getSpanStart(red), keys.getSpanEnd(red)).toString());
		pad.findViewById(R.id.btn_delete_back).performLongClick();
		type(pad, "002");
		assertEquals("李四 | 13900000022 | 张三 | 13900000021 | 13900000024 | 13900000024 |", Host.screen(found));
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals("13900000022", ((TextView) pad.findViewById(R.id.et_enternumber)).getText().toString());
		pad.findViewById(R.id.btn_delete_back).performLongClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_account).getVisibility());
	}

	@Test
	public void placingACallDialsAsksTheServerRefusesOrLeadsToTheAccountTab() throws Exception {
		TalkActivity talk = talkTab("13800000603", new String[] { "13900000031,2" });
		View pad = talk.inputPadPopup.getContentView();
		type(pad, "110");
		main.findViewById(R.id.btn_dail).performClick();
		assertEquals("不合理的电话号码，请重新输入！", ShadowToast.getTextOfLatestToast());
		pad.findViewById(R.id.btn_delete_back).performLongClick();
		type(pad, "13900000032");
		main.findViewById(R.id.btn_dail).performClick();
		Intent call = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + new PreferenceStore(app()).getString("callCode", "") + "13900000032",
				call.getData().toString());

		PrefsStore.getInstance().setCtdFlag(app(), true);
		((ListView) talk.findViewById(R.id.lv_talkrecords)).getChildAt(0).findViewById(R.id.btn_call_swipe)
				.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_notify).isShown());
		Host.idle(1500);
		assertEquals("13900000031", PrefsStore.getInstance().getCalleeNbr(app()));

		new PreferenceStore(app()).putString("callMinutes", "0");
		main.findViewById(R.id.btn_dail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		Host.idle(300);
		assertEquals(0, main.tabHost.getCurrentTab());
	}

	@Test
	public void firewallEndsRefusedCallsLogsTheOthersAndUploadsSentSms() throws Exception {
		TalkActivity talk = talkTab("13800000604", new String[0]);
		PreferenceStore prefs = new PreferenceStore(app());
		String in = prefs.getString("calledCode", ""), out = prefs.getString("callCode", "");
		PrefsStore.getInstance().setInterceptRules(app(), 1);
		ContentValues black = new ContentValues();
		black.put("mobile", "13900000041");
		black.put("listType", "1");
		app().getContentResolver().insert(BlackRecordColumns.CONTENT_URI, black);
		ShadowTelephonyManager phone = Shadows.shadowOf(app().getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, in + "13900000041");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, EndedCalls.ended);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, in + "13900000042");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+86" + in + "13900000043");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER,
				out + "13900000044"));
		Host.idle(100);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, rows("call", "number = '13900000041'"));
		assertEquals(3, rows("call", "number = '13900000042' and type = '3' or number = '13900000043' and type = '1'"
				+ " or number = '13900000044' and type = '2'"));
		assertTrue(prefs.getBoolean("hasCallUnListen", false));
		assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.zalvafen.echo.talk.unlisten".equals(i.getAction())));
		Host.back(talk); // the call screen closes over the shown Talk tab
		assertTrue(Host.screen(talk), Host.screen(talk).contains("13900000044(1)"));

		AccountInfo sent = new AccountInfo();
		sent.setPhone(prefs.getString("viceNumber", ""));
		sent.setEmail("13900000045");
		new UploadSmsDao(app()).insertPendingSms(sent);
		ShadowAlarmManager alarms = Shadows.shadowOf(app().getSystemService(AlarmManager.class));
		alarms.peekNextScheduledAlarm().operation.send();
		Host.runServices();
		Host.idle(1500);
		assertTrue(new UploadSmsDao(app()).queryPendingSms().isEmpty());
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000);
	}

	@Test
	public void callLogNumbersGoOnTheBlackOrWhiteList() throws Exception {
		TalkActivity talk = talkTab("13800000605", new String[] { "13900000051,1", "13900000052,3" },
				"张三|13900000051");
		ListView list = (ListView) talk.findViewById(R.id.lv_talkrecords);
		rowMenu(list, 0, 4);
		confirm();
		rowMenu(list, 1, 4);
		confirm();
		Host.idle(1500);
		String server = CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(app()), null);
		assertTrue(server, server.contains("{\"mobile\":\"13900000052\",\"listType\":\"1\"}"));
		assertTrue(server, server.contains("{\"mobile\":\"13900000051\",\"listType\":\"2\"}"));
		assertEquals(1, rows("black", "mobile = '13900000052' and listType = '1'"));
		assertEquals(1, rows("black", "mobile = '13900000051' and listType = '2'"));
	}
}
