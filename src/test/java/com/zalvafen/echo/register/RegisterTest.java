package com.zalvafen.echo.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.standin.BackendStandIn;
import com.zalvafen.echo.ui.account.AccountActivity;
import com.zalvafen.echo.ui.pay.PayActivity;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.ui.register.RegChooseVicePhoneActivity;
import com.zalvafen.echo.ui.register.RegSuccessActivity;
import com.zalvafen.echo.ui.renzheng.RenzhengActivity;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.ServerConfig;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Registration from the main window's "not signed in" row, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private PreferenceStore prefs;

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
		prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
		prefs.put("notfirst", true);
	}

	/** Main window → Account tab → its "未登录，点击登录" row → the registration screen after client init. */
	private static RegActivity regScreen() {
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		main.findViewById(R.id.btn_account).performClick();
		Host.idle(300);
		Activity account = main.getCurrentActivity();
		account.findViewById(R.id.account_vienum_rl).performClick();
		RegActivity reg = (RegActivity) Host.follow(account);
		Host.idle(2500);
		return reg;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks a code for the phone, ticks the protocol box, types the code the stand-in printed and confirms. */
	private static Activity signIn(RegActivity reg, String phone) {
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.img_regCode).performClick();
		Host.idle(500);
		((CheckBox) reg.findViewById(R.id.cb_acceptprotocol)).setChecked(true);
		type(reg, R.id.et_captchacode, BackendStandIn.lastAuthCode(phone));
		reg.findViewById(R.id.btn_sure).performClick();
		Host.idle(500);
		return Host.follow(reg);
	}

	/** A new phone signed in on the screens: the vice number list, loaded. */
	private static Activity chooseVice(String phone) {
		Activity vice = signIn(regScreen(), phone);
		Host.idle(2500);
		return vice;
	}

	/** Precondition: the phone's account exists on the server (through the app's own requests); then a fresh install. */
	private void serverAccount(String phone, boolean loggedOff) throws Exception {
		Host.signIn(phone);
		if (loggedOff) {
			ApiRequest.requestLogOff((MyApplication) RuntimeEnvironment.getApplication());
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("cfg", 0).edit().clear().commit();
		prefs.put("notfirst", true);
	}

	@Test
	public void clientInitStoresKeysAndRetriesAfterFailure() {
		String base = ServerConfig.getInstance(RuntimeEnvironment.getApplication()).getBaseUrl();
		ReflectionHelpers.setStaticField(ServerConfig.class, "baseUrl", "http://127.0.0.1:1/echoproj"); // server down
		regScreen();
		ReflectionHelpers.setStaticField(ServerConfig.class, "baseUrl", base);
		assertEquals("客户端初始化信息失败！", ShadowToast.getTextOfLatestToast());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals(-1L, (long) prefs.getLong("cId", -1L));
		retry.findViewById(R.id.btn_retry).performClick();
		Host.idle(2500);
		assertEquals("客户端初始化成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getLong("cId", -1L) > 0);
		assertEquals("1065905710", prefs.getString("smsNumber"));
		assertFalse(prefs.getString("secretKey", "").isEmpty());
	}

	@Test
	public void getCodeStartsCountdownAndRefusesWrongNumber() {
		RegActivity reg = regScreen();
		type(reg, R.id.et_phone, "1680000040");
		reg.findViewById(R.id.img_regCode).performClick();
		assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone, "13800000402");
		reg.findViewById(R.id.img_regCode).performClick();
		Host.idle(1500);
		assertNotNull(BackendStandIn.lastAuthCode("13800000402"));
		String notice = ((TextView) reg.findViewById(R.id.tv_notice)).getText().toString();
		assertTrue(notice, notice.matches("5[89]秒后，可重新获取验证码."));
		assertFalse(reg.findViewById(R.id.img_regCode).isEnabled());
		assertEquals(1, Shadows.shadowOf(reg.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());
	}

	@Test
	public void signInRefusesWrongCodeThenChoosesOrEntersMainWindow() throws Exception {
		RegActivity reg = regScreen();
		type(reg, R.id.et_phone, "13800000403");
		reg.findViewById(R.id.img_regCode).performClick();
		Host.idle(500);
		type(reg, R.id.et_captchacode, BackendStandIn.lastAuthCode("13800000403") + "0");
		reg.findViewById(R.id.btn_sure).performClick();
		Host.idle(500);
		assertEquals("客户端初始化成功", ShadowToast.getTextOfLatestToast()); // unticked box: nothing sent
		((CheckBox) reg.findViewById(R.id.cb_acceptprotocol)).setChecked(true);
		reg.findViewById(R.id.btn_sure).performClick();
		Host.idle(500);
		assertEquals("验证码验证失败 ", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_captchacode, BackendStandIn.lastAuthCode("13800000403"));
		reg.findViewById(R.id.btn_sure).performClick();
		Host.idle(500);
		assertTrue(Host.follow(reg) instanceof RegChooseVicePhoneActivity);
		assertEquals("13800000403", prefs.getString("primaryNumber"));

		serverAccount("13800000413", false);
		reg = regScreen();
		assertNull(signIn(reg, "13800000413"));
		AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
		String vice = ((TextView) enter.findViewById(R.id.tv_vicenumber)).getText().toString();
		assertTrue(vice, vice.startsWith("副号为：1700"));
		enter.findViewById(R.id.btn_enter).performClick();
		Host.idle(500);
		assertTrue(Host.follow(reg) instanceof EchoActivity);
		assertEquals("1259" + vice.substring(8), prefs.getString("callCode"));
		assertTrue(prefs.getBoolean("isReg", false));
	}

	@Test
	public void chooseRegionAndNumberOpensFreePackageAtOnce() {
		Activity vice = chooseVice("13800000404");
		ListView numbers = (ListView) vice.findViewById(R.id.lv_vicenumbers);
		assertEquals(5, numbers.getAdapter().getCount());
		vice.findViewById(R.id.rl_chooseCity).performClick();
		Activity city = Host.follow(vice);
		Host.idle(500);
		((ListView) city.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		ListView cities = (ListView) city.findViewById(R.id.subListView);
		String picked = cities.getAdapter().getItem(0).toString();
		cities.performItemClick(null, 0, 0);
		assertTrue(city.isFinishing());
		Shadows.shadowOf(vice).receiveResult(city.getIntent(), Shadows.shadowOf(city).getResultCode(),
				Shadows.shadowOf(city).getResultIntent());
		Host.idle(2500);
		assertTrue(Host.screen(vice), Host.screen(vice).contains(picked.split(",")[0]));
		numbers.performItemClick(null, 2, 2);
		String number = numbers.getAdapter().getItem(2).toString();
		vice.findViewById(R.id.btn_numberChosen).performClick();
		Host.idle(1500);
		Activity success = Host.follow(vice);
		assertTrue(success instanceof RegSuccessActivity);
		assertEquals(number, prefs.getString("viceNumber"));
		assertEquals(picked.split(",")[0], prefs.getString("cityName"));
		assertEquals("1259" + number.substring(4), prefs.getString("callCode"));
	}

	/** A phone whose trial is used (logged off) orders the first package of each list on the confirm screen; Alipay: [combo, confirm]. */
	private Activity[] alipayOrder(String phone, int... lists) throws Exception {
		serverAccount(phone, true);
		Activity vice = chooseVice(phone);
		vice.findViewById(R.id.btn_numberChosen).performClick();
		Host.idle(1000);
		Activity combo = Host.follow(vice);
		for (int list : lists) {
			((ListView) combo.findViewById(list)).performItemClick(null, 0, 0);
		}
		combo.findViewById(R.id.btn_comboChosen).performClick();
		Activity confirm = Host.follow(combo);
		confirm.findViewById(R.id.btn_confirmorder_epay).performClick();
		Host.idle(1000);
		return new Activity[] { combo, confirm };
	}

	@Test
	public void paidPackageOrderStaysOpenThroughAlipayAndPayPage() throws Exception {
		Activity[] order = alipayOrder("13800000405", R.id.listview);
		Activity combo = order[0], confirm = order[1];
		int[] kinds = { R.id.listview, R.id.listview_yuyin, R.id.listview_duanxin };
		for (int kind : kinds) {
			assertEquals(1, ((ListView) combo.findViewById(kind)).getAdapter().getCount());
		}
		assertTrue(Host.screen(confirm), Host.screen(confirm).contains("您选择的促销10.0元套餐"));
		assertEquals("未支付成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("topay", false));
		combo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(combo.isFinishing());
		assertEquals("确定退出吗？", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		confirm.findViewById(R.id.btn_confirmorder).performClick();
		Host.idle(1000);
		Activity pay = Host.follow(confirm);
		WebView page = (WebView) pay.findViewById(R.id.wv_pay);
		String html = new String(new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		Matcher script = Pattern.compile("echopay\\.callback\\('(\\d)'\\)").matcher(html);
		assertTrue(html, script.find() && html.contains("未支付"));
		((PayActivity) Shadows.shadowOf(page).getJavascriptInterface("echopay")).callback(script.group(1));
		Host.idle(1500);
		assertTrue(pay.isFinishing());
		ShadowToast.reset();
		Shadows.shadowOf(confirm).receiveResult(pay.getIntent(), Shadows.shadowOf(pay).getResultCode(),
				Shadows.shadowOf(pay).getResultIntent());
		assertEquals("未支付成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("callCode", ""));
	}

	@Test
	public void orderPaidLaterOpensTheNumberWhenRegistrationIsReentered() throws Exception {
		alipayOrder("13800000407", R.id.listview_yuyin, R.id.listview_duanxin); // voice and SMS together
		assertTrue(prefs.getBoolean("topay", false));
		String vice = prefs.getString("viceNumber");
		BackendStandIn.markPaidForTest("13800000407");
		Activity success = Host.follow(regScreen()); // main window → account row → RegActivity's topay branch
		assertTrue(success instanceof RegSuccessActivity);
		assertTrue(Host.screen(success), Host.screen(success).contains(vice));
		assertFalse(prefs.getBoolean("topay", true));
		assertEquals("1259" + vice.substring(4), prefs.getString("callCode"));
		String status = CipherUtil.encryptJsonData(ApiRequest.queryNumberInfo(success), null);
		assertTrue(status, status.contains("\"callMinutes\":\"60\"") && status.contains("\"smsCounts\":\"100\""));
	}

	@Test
	public void updateOfASignedInPhoneLeavesNoInitDialogOpen() throws Exception {
		Host.signIn("13800000408"); // no version stored yet: the registration screen takes it as an update
		Host.launch(RegActivity.class, new Intent().putExtra(RegActivity.START_MODE_KEY, RegActivity.startModeReg));
		Host.idle(2500);
		Dialog init = ShadowDialog.getLatestDialog();
		assertTrue(init == null || !init.isShowing());
	}

	@Test
	public void agreementThenSuccessGoesToRealNameOrMainWindow() {
		prefs.put("needRealNameFlag", 1);
		RegActivity reg = regScreen();
		reg.findViewById(R.id.tv_showarticle).performClick();
		Activity article = Host.follow(reg);
		assertTrue(Host.screen(article).contains(article.getString(R.string.about_19_content)));
		Activity vice = signIn(reg, "13800000406");
		Host.idle(2500);
		vice.findViewById(R.id.btn_numberChosen).performClick();
		Host.idle(1500);
		Activity success = Host.follow(vice);
		String screen = Host.screen(success);
		assertTrue(screen, screen.contains(prefs.getString("viceNumber")) && screen.contains("免费试用套餐，包括本地通话30分钟，有效期为7天"));
		success.findViewById(R.id.btn_renzheng).performClick();
		assertEquals(RenzhengActivity.class.getName(),
				Shadows.shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		success.findViewById(R.id.btn_regSuccessSure).performClick();
		EchoActivity main = (EchoActivity) Host.follow(success);
		Host.idle(2500);
		String account = Host.screen(main.getCurrentActivity());
		assertTrue(account, main.getCurrentActivity() instanceof AccountActivity && account.contains("30分钟")
				&& account.contains("20条") && account.contains(prefs.getString("cityName")));
		assertEquals(View.GONE, main.getCurrentActivity().findViewById(R.id.account_pb).getVisibility());
	}
}
