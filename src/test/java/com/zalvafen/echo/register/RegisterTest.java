package com.zalvafen.echo.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.ui.register.RegChooseVicePhoneActivity;
import com.zalvafen.echo.ui.register.RegSuccessActivity;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.ServerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: registration from the main window's "not signed in" row, against the backend stand-in. */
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
	public void clientInitStoresKeysAndRetriesAfterFailure() throws Exception {
		String base = ServerConfig.getInstance(RuntimeEnvironment.getApplication()).getBaseUrl();
		ReflectionHelpers.setStaticField(ServerConfig.class, "baseUrl", "http://127.0.0.1:1/echoproj");
		RegActivity reg = regScreen();
		assertEquals("客户端初始化信息失败！", ShadowToast.getTextOfLatestToast());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		assertEquals(-1L, (long) prefs.getLong("cId", -1L));
		ReflectionHelpers.setStaticField(ServerConfig.class, "baseUrl", base);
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
		assertEquals("1259" + vice.substring(9), prefs.getString("callCode"));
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
		assertEquals("1259" + number.substring(4), prefs.getString("callCode"));
	}
}
