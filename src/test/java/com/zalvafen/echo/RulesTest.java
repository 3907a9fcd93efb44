package com.zalvafen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ThreadColumns;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.sms.SmsDatabaseHelper;
import com.zalvafen.echo.ui.talk.TalkActivity;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules the jobs rest on, through the app's own classes: group lists, row scoping, threads, spellings, calls, pay. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Application app;
	private PreferenceStore prefs;

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
		app = RuntimeEnvironment.getApplication();
		prefs = new PreferenceStore(app);
	}

	private static ContactBean contact(ContactDao dao, String name) {
		for (ContactBean b : dao.getContactsFromTable("contact")) {
			if (name.equals(b.getDisplayName())) {
				return b;
			}
		}
		return null;
	}

	private static int groupId(ContactDao dao, String title) {
		for (GroupBean g : dao.getGroups()) {
			if (title.equals(g.getName())) {
				return g.getGroupId();
			}
		}
		return 0;
	}

	private static Set<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	private int rows(Uri table, String where, String... args) {
		Cursor c = app.getContentResolver().query(table, null, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void groupIdListsKeepAGroupApartFromOneWhoseIdEndsInItsDigits() throws Exception {
		prefs.put("viceNumber", "17000001101");
		ContactDao dao = new ContactDao(app);
		dao.insertContact(null, "甲", new JSONArray("[\"13900001101\"]"), new JSONArray("[\"R甲组\"]"));
		int a = groupId(dao, "R甲组");
		int step = (int) Math.pow(10, String.valueOf(a).length());
		JSONArray fillers = new JSONArray();
		for (int i = 1; i <= step; i++) {
			fillers.put("R组" + i);
		}
		dao.insertContact(null, "乙", new JSONArray("[\"13900001102\"]"), fillers);
		int b = a + step; // e.g. 3 and 13: "13," holds "3,"
		assertEquals(b, groupId(dao, "R组" + step));
		dao.insertContact(null, "丙", new JSONArray("[\"13900001103\"]"), new JSONArray().put("R甲组").put("R组" + step));
		dao.insertContact(null, "丁", new JSONArray("[\"13900001104\"]"), new JSONArray().put("R组" + step).put("R甲组"));
		assertEquals(a + "," + b + ",", contact(dao, "丙").getGroupId());
		assertEquals(3, dao.countContactsInGroup(a));
		Set<String> inA = new HashSet<String>();
		for (ContactBean c : dao.getContactsByGroup(a)) {
			inA.add(c.getDisplayName());
		}
		assertEquals(set("甲", "丙", "丁"), inA);

		String fillerIds = contact(dao, "乙").getGroupId();
		assertEquals(0, dao.removeContactsFromGroup(
				new ArrayList<ContactBean>(Arrays.asList(contact(dao, "丙"), contact(dao, "丁"))), a));
		assertEquals(b + ",", contact(dao, "丙").getGroupId());
		assertEquals(b + ",", contact(dao, "丁").getGroupId());
		assertEquals(0, dao.deleteGroup(a));
		assertEquals("-1", contact(dao, "甲").getGroupId());
		assertEquals(fillerIds, contact(dao, "乙").getGroupId());
		assertEquals(3, dao.countContactsInGroup(b));
		assertEquals(0, groupId(dao, "R甲组"));

		dao.insertContact(null, "戊", new JSONArray("[\"13900001105\"]"), new JSONArray());
		Set<String> ungrouped = new HashSet<String>();
		for (ContactBean c : dao.getContactsByGroup(-1)) {
			ungrouped.add(c.getDisplayName());
		}
		assertEquals(set("甲", "戊"), ungrouped);
		assertEquals(2, dao.countContactsInGroup(-1));
	}

	@Test
	public void providerKeepsEachViceNumbersRowsToItself() {
		ContentResolver resolver = app.getContentResolver();
		prefs.put("viceNumber", "17000001201");
		ContentValues row = new ContentValues();
		row.put("number", "13900001201");
		row.put("snippest", "甲的");
		row.put("vicenumber", "17000001202");
		resolver.insert(ThreadColumns.contentUri, row);

		prefs.put("viceNumber", "17000001202");
		assertEquals(0, rows(ThreadColumns.contentUri, null));
		assertEquals(0, rows(ThreadColumns.contentUri, "number = ? or 1 = 1", "13900001201"));
		ContentValues change = new ContentValues();
		change.put("snippest", "乙改的");
		assertEquals(0, resolver.update(ThreadColumns.contentUri, change, "number = ? or 1 = 1",
				new String[] { "13900001201" }));
		assertEquals(0, resolver.delete(ThreadColumns.contentUri, null, null));

		prefs.put("viceNumber", "17000001201");
		assertEquals(1, rows(ThreadColumns.contentUri, "number = ? and snippest = ?", "13900001201", "甲的"));
	}

	private int smsId(String body) {
		Cursor c = app.getContentResolver().query(SmsColumns.contentUri, new String[] { "_id" }, "body = ?",
				new String[] { body }, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	@Test
	public void deletingTheNewestThenTheLastMessageRefreshesThenDropsTheThread() {
		prefs.put("viceNumber", "17000001301");
		for (String[] m : new String[][] { { "一", "1000" }, { "二", "2000" }, { "三", "3000" } }) {
			ContentValues v = new ContentValues();
			v.put("number", "13900001301");
			v.put("snippest", m[0]);
			v.put("date", Long.parseLong(m[1]));
			SmsDatabaseHelper.insertSms(app, v, true, true, 0);
		}
		SmsDatabaseHelper.deleteMessage(app, "13900001301", smsId("三"));
		Host.idle(500);
		assertEquals(1, rows(ThreadColumns.contentUri, "number = ? and snippest = ? and date = 2000 and message_count = 2",
				"13900001301", "二"));
		for (String body : new String[] { "一", "二" }) {
			SmsDatabaseHelper.deleteMessage(app, "13900001301", smsId(body));
			Host.idle(500);
		}
		assertEquals(0, rows(ThreadColumns.contentUri, null) + rows(SmsColumns.contentUri, null));
	}

	@Test
	public void contactSpellingsKeepLatinLettersAndEveryReading() throws Exception {
		prefs.put("viceNumber", "17000001401");
		ContactDao dao = new ContactDao(app);
		dao.insertContact(null, "翟Bob", new JSONArray("[\"13900001401\"]"), null);
		dao.insertContact(null, "单田", new JSONArray("[\"13900001402\"]"), null);
		ContactBean zhai = contact(dao, "翟Bob");
		assertEquals(set("zhaibob", "zhebob"), set(zhai.getFullSpell().split(","))); // 翟 is read as 宅, not "di"
		assertEquals(set("9424262", "943262"), set(zhai.getFullSpellNumber().split(",")));
		assertEquals("zbob 9262", zhai.getFirstSpell() + " " + zhai.getFormattedNumber());
		ContactBean shan = contact(dao, "单田");
		assertEquals(set("dantian", "shantian", "chantian"), set(shan.getFullSpell().split(",")));
		assertEquals(set("3268426", "74268426", "24268426"), set(shan.getFullSpellNumber().split(",")));
		assertEquals(set("dt", "st", "ct"), set(shan.getFirstSpell().split(",")));
		assertEquals(set("38", "78", "28"), set(shan.getFormattedNumber().split(",")));
	}

	/** Clears the dial pad, types the number and presses dial; returns the message shown. */
	private static String dial(EchoActivity main, View pad, String number) {
		pad.findViewById(R.id.btn_delete_back).performLongClick();
		for (char c : number.toCharArray()) {
			pad.findViewWithTag(String.valueOf(c)).performClick();
		}
		ShadowToast.reset();
		main.findViewById(R.id.btn_dail).performClick();
		Host.idle(1500);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void serverRouteCallRefusesLongNumbersExpiredPackagesAndRefusedSigns() throws Exception {
		Host.signIn("13800001105");
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(1000);
		main.findViewById(R.id.btn_talk).performClick();
		Host.idle(500);
		View pad = ((TalkActivity) main.getCurrentActivity()).inputPadPopup.getContentView();
		PrefsStore.getInstance().setCtdFlag(app, true);
		assertEquals("不合理的电话号码，请重新输入！", dial(main, pad, "1390000110512"));
		prefs.put("endDate", "2000-01-01");
		assertEquals("有效期已过", dial(main, pad, "13900001105"));
		assertNull(PrefsStore.getInstance().getCalleeNbr(app));

		prefs.put("endDate", "2099-01-01");
		prefs.put("secretKey", "not-the-client-secret"); // the request's sign no longer matches
		assertEquals("呼叫失败，请检查呼叫号码是否正确！", dial(main, pad, "13900001105"));
		assertNull(PrefsStore.getInstance().getCalleeNbr(app));
	}

	@Test
	public void alipayPaidAnswerClosesTheBuyPage() throws Exception {
		Host.signIn("13800001106");
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		main.findViewById(R.id.btn_account).performClick();
		Host.idle(1500);
		Activity account = main.getCurrentActivity();
		account.findViewById(R.id.rl_gmtc).performClick();
		Activity buy = Host.follow(account);
		Host.idle(1500);
		((ListView) buy.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		AliPay.answerPaidForTest(true);
		try {
			buy.findViewById(R.id.tc_next).performClick();
			Host.idle(1500);
		} finally {
			AliPay.answerPaidForTest(false);
		}
		assertTrue(buy.isFinishing());
	}
}
