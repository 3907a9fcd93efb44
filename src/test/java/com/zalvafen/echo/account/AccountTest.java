package com.zalvafen.echo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.CallRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CzRecordColumns;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.ui.account.BlackListActivity;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.ui.sms.SelectContactsToSendActivity;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The Account tab's jobs, from the main window with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	private static Activity accountTab() {
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		main.findViewById(R.id.btn_account).performClick();
		Host.idle(1500);
		return main.getCurrentActivity();
	}

	@Test
	public void accountStatus() throws Exception {
		Activity account = accountTab();
		assertTrue(Host.screen(account).contains("未登录，点击登录"));
		account.findViewById(R.id.account_vienum_rl).performClick();
		Intent signIn = Shadows.shadowOf(account).getNextStartedActivity();
		assertEquals(RegActivity.startModeReg, signIn.getStringExtra(RegActivity.START_MODE_KEY));

		String vice = Host.signIn("13800000801");
		account.findViewById(R.id.account_update).performClick();
		Host.idle(1000);
		String screen = Host.screen(account);
		assertTrue(screen, screen.contains(vice) && screen.contains("北京 北京") && screen.contains("30分钟")
				&& screen.contains("20条"));
	}

	@Test
	public void buyPackage() throws Exception {
		Host.signIn("13800000802");
		PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
		prefs.put("needRealNameFlag", 1);
		Activity account = accountTab();
		account.findViewById(R.id.rl_gmtc).performClick();
		Activity buy = Host.follow(account);
		Host.idle(1500);
		assertTrue(Host.screen(buy).contains("通话100分钟,短信50条"));
		ListView combos = (ListView) buy.findViewById(R.id.listview);
		combos.performItemClick(null, 0, 0);
		assertEquals("未实名认证，不能购买", ShadowToast.getTextOfLatestToast());

		prefs.put("renzheng_state", 2);
		account.findViewById(R.id.rl_gmtc).performClick();
		buy = Host.follow(account);
		Host.idle(1500);
		combos = (ListView) buy.findViewById(R.id.listview);
		combos.performItemClick(null, 0, 0);
		buy.findViewById(R.id.tc_next).performClick();
		Host.idle(1500);
		assertFalse(buy.isFinishing());
		assertEquals("P010", PrefsStore.getInstance().getPaytc(buy));
		buy.findViewById(R.id.tc_tianyi).performClick();
		Host.idle(1500);
		String url = Host.follow(buy).getIntent().getStringExtra("url");
		assertTrue(url, url.contains("/pay/epay?") && url.contains("ORDERAMOUNT=10.00"));
		buy.findViewById(R.id.tc_next_old).performClick();
		Host.idle(1500);
		url = Host.follow(buy).getIntent().getStringExtra("url");
		assertTrue(url, url.contains("/pay/order?") && url.contains("ord_fee=1000&") && url.contains("sessionId="));
	}

	@Test
	public void rechargeRecordsGroupedByMonth() throws Exception {
		Host.signIn("13800000803");
		Activity account = accountTab();
		account.findViewById(R.id.czrecord_row).performClick();
		Activity records = Host.follow(account);
		Host.idle(1500);
		String month = new SimpleDateFormat("yyyy.MM").format(new Date());
		assertTrue(Host.screen(records), Host.screen(records).contains(month + " |   开通免费试用套餐"));
		Cursor rows = records.getContentResolver().query(CzRecordColumns.contentUri, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
	}

	@Test
	public void callRecordsByMonthKeepFirstSecondAndLastMinute() throws Exception {
		String vice = Host.signIn("13800000804");
		Context app = RuntimeEnvironment.getApplication();
		ApiRequest.makeCall(app, vice, "13900000001");
		Activity account = accountTab();
		account.findViewById(R.id.thyd_row).performClick();
		Activity calls = Host.follow(account);
		Host.idle(1500);
		assertTrue(Host.screen(calls), Host.screen(calls).contains("主叫 | 0 | 13900000001"));

		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		last.set(Calendar.HOUR_OF_DAY, 23);
		last.set(Calendar.MINUTE, 59);
		last.set(Calendar.SECOND, 30);
		ContentValues row = new ContentValues();
		row.put("date", String.valueOf(last.getTimeInMillis() / 1000 * 1000));
		row.put("phone", "13900000002");
		row.put("type", "2");
		row.put("long", "3");
		app.getContentResolver().insert(CallRecordColumns.contentUri, row);
		last.set(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1, 0, 0, 0);
		row.put("date", String.valueOf(last.getTimeInMillis() / 1000 * 1000));
		row.put("phone", "13900000003");
		app.getContentResolver().insert(CallRecordColumns.contentUri, row);
		calls.findViewById(R.id.date_picker).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		picker.findViewById(R.id.month).findViewById(R.id.decrement).dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		if (last.get(Calendar.MONTH) == Calendar.DECEMBER) {
			picker.findViewById(R.id.year).findViewById(R.id.decrement).dispatchKeyEvent(
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		String screen = Host.screen(calls);
		assertTrue(screen, screen.contains("被叫 | 3 | 13900000002") && screen.contains("13900000003")
				&& !screen.contains("13900000001"));
	}

	@Test
	public void blackWhiteList() throws Exception {
		// Without a vice number (the More tab's entry), the list asks to sign in.
		Activity lists = Host.launch(BlackListActivity.class, new Intent());
		lists.findViewById(R.id.rl_blacklist).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Host.signIn("13800000805");
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Activity account = accountTab();
		account.findViewById(R.id.rl_zx).performClick();
		lists = Host.follow(account);
		Host.idle(1000);
		((RadioButton) lists.findViewById(R.id.intercept_black)).setChecked(true);
		lists.findViewById(R.id.toggleButton1).performClick();
		Host.idle(1000);
		assertEquals("拦截已生效!", ShadowToast.getTextOfLatestToast());
		String info = CipherUtil.encryptJsonData(ApiRequest.queryReceiveRecords(app, "13800000805", 0, 1), null);
		assertTrue(info, info.contains("\"interceptRules\":1") && info.contains("\"status\":\"1\""));

		lists.findViewById(R.id.rl_blacklist).performClick();
		Activity black = Host.follow(lists);
		black.findViewById(R.id.addContactBtn).performClick();
		Intent pick = Shadows.shadowOf(black).getNextStartedActivity();
		assertEquals(SelectContactsToSendActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<ContactBean> chosen = new ArrayList<ContactBean>();
		for (String number : new String[] { "13900000011", "13900000012", "13900000013" }) {
			ContactBean bean = new ContactBean();
			bean.setPhoneNum(number);
			chosen.add(bean);
		}
		Shadows.shadowOf(black).receiveResult(pick, 10011, new Intent().putExtra("data", chosen));
		Host.idle(1000);
		assertTrue(Host.screen(black), Host.screen(black).contains("陌生号 | 13900000011 | 陌生号 | 13900000012"));
		ListView rows = (ListView) black.findViewById(R.id.lv_black);
		rows.getChildAt(0).findViewById(R.id.black_delete).performClick();
		Host.idle(1000);
		assertEquals("移除成功!", ShadowToast.getTextOfLatestToast());
		String bw = CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(app), null);
		assertTrue(bw, !bw.contains("13900000011") && bw.contains("13900000013"));

		black.findViewById(R.id.black_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(1000);
		assertEquals(0, rows.getAdapter().getCount());
		bw = CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(app), null);
		assertTrue(bw, !bw.contains("13900000012") && !bw.contains("13900000013"));
		black.findViewById(R.id.blackcontent_back).performClick();
		Shadows.shadowOf(lists).receiveResult(Shadows.shadowOf(lists).getNextStartedActivityForResult().intent, 0, null);
		Host.idle(500);
		assertTrue(Host.screen(lists), Host.screen(lists).contains("0人"));
	}

	/** The device's media scanner, which Android asks about a camera output file (MediaStore.scanFile). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void realNameVerification() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Host.signIn("13800000806");
		new PreferenceStore(RuntimeEnvironment.getApplication()).put("needRealNameFlag", 1);
		Activity account = accountTab();
		account.findViewById(R.id.rl_gmtc).performClick();
		Activity buy = Host.follow(account);
		Host.idle(1500);
		((ListView) buy.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btn_renzheng).performClick();
		Activity form = Host.follow(buy);
		Host.idle(1500);
		String screen = Host.screen(form);
		assertTrue(screen, screen.contains("军人证") && screen.contains("需完成实名登记") && !screen.contains("shouchi"));
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("不能为空", String.valueOf(((EditText) form.findViewById(R.id.real_name)).getError()));
		assertEquals("请上传证件背面照片", ShadowToast.getTextOfLatestToast());

		File photo = new File(form.getCacheDir(), "id.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[][] slots = { { R.id.btn_zhengmian, R.id.from_photolib }, { R.id.btn_beimian, R.id.from_camera } };
		for (int[] slot : slots) {
			form.findViewById(slot[0]).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(slot[1]).performClick();
			Intent asked = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
			Intent answer = new Intent().setData(Uri.fromFile(photo));
			if (asked.hasExtra("output")) {
				FileUtils.copyFile(photo, new File(((Uri) asked.getParcelableExtra("output")).getPath()));
			}
			Shadows.shadowOf(form).receiveResult(asked, Activity.RESULT_OK, answer);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle(100);
		}
		((EditText) form.findViewById(R.id.real_name)).setText("张三");
		((EditText) form.findViewById(R.id.identity_card_number)).setText("110101199001011234");
		form.findViewById(R.id.btn_submit).performClick();
		Host.idle(2000);
		assertTrue(form.isFinishing());
		EchoActivity main = (EchoActivity) account.getParent();
		main.findViewById(R.id.btn_more).performClick();
		Host.idle(500);
		assertTrue(Host.screen(main.getCurrentActivity()).contains("认证中"));
	}
}
