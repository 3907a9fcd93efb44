package com.zalvafen.echo.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.PhoneContacts;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.MsgRecordColumns;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.service.CallFireWallService;
import com.zalvafen.echo.ui.address.SelectAddressContactsActivity;
import com.zalvafen.echo.ui.more.AttentionWeiXinActivity;
import com.zalvafen.echo.ui.more.CostActivity;
import com.zalvafen.echo.ui.more.FeedBackActivity;
import com.zalvafen.echo.ui.more.FishHelpActivity;
import com.zalvafen.echo.ui.more.LogOutActivity;
import com.zalvafen.echo.ui.more.MessageCenterActivity;
import com.zalvafen.echo.ui.more.ScanningDownLoadActivity;
import com.zalvafen.echo.ui.more.lock.LockLayout;
import com.zalvafen.echo.ui.more.lock.SetPasswordActivity;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.util.MiuiUtils;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The More tab's jobs, from the main window with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private PreferenceStore prefs;

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	/** Signs in, sets the given flags and opens the More tab of the main window. */
	private Activity moreTab(String phone, String... flags) throws Exception {
		Host.signIn(phone);
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		prefs = new PreferenceStore(main);
		for (String flag : flags) {
			prefs.put(flag, true);
		}
		main.findViewById(R.id.btn_more).performClick();
		Host.idle(500);
		ShadowActivity shadow = Shadows.shadowOf((Activity) main);
		while (shadow.getNextStartedActivity() != null) {
		}
		return main.getCurrentActivity();
	}

	private static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void panelRoutesRowsStoresTogglesAndShowsBadges() throws Exception {
		Activity more = moreTab("13800000901", "isnewmsg");
		assertEquals(View.VISIBLE, more.findViewById(R.id.msg_new).getVisibility());
		assertEquals(View.INVISIBLE, more.findViewById(R.id.feedback_new).getVisibility());
		assertEquals(View.INVISIBLE, more.findViewById(R.id.version_new).getVisibility());

		more.findViewById(R.id.toggleButton_answer).performClick();
		assertTrue(prefs.getBoolean("autoanswer", false));
		boolean ctd = PrefsStore.getInstance().getCtdFlag(more);
		more.findViewById(R.id.toggleButton_ctd).performClick();
		assertEquals(!ctd, PrefsStore.getInstance().getCtdFlag(more));

		int[] rows = { R.id.messageCenter, R.id.new_lay, R.id.cost_lay, R.id.lock_lay, R.id.relayout_feed_back,
				R.id.exit, R.id.attentionWeiXin, R.id.scanningDownload, R.id.rl_import };
		Class<?>[] screens = { MessageCenterActivity.class, FishHelpActivity.class, CostActivity.class,
				LockLayout.class, FeedBackActivity.class, LogOutActivity.class, AttentionWeiXinActivity.class,
				ScanningDownLoadActivity.class, SelectAddressContactsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), opened(more, rows[i]));
		}
		more.findViewById(R.id.share).performClick();
		Intent share = Shadows.shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码" + prefs.getString("inviteCode")));
		assertNull(Shadows.shadowOf(more).getNextStartedActivity());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
	}

	private static int rows(Activity a, Uri table, String where, String... args) {
		Cursor c = a.getContentResolver().query(table, null, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int localContacts(Activity a) {
		return new ContactDao(a).getContactsFromTable("contact").size();
	}

	@Test
	public void contactsImportBackupAndRestore() throws Exception {
		PhoneContacts phone = PhoneContacts.install();
		phone.add("张三", "13900000001");
		phone.add("李四", "13900000002");
		Activity more = moreTab("13800000902");
		more.findViewById(R.id.rl_import).performClick();
		Activity pick = Host.follow(more);
		Host.idle(1000);
		pick.findViewById(R.id.check).performClick();
		Host.idle(500);
		pick.findViewById(R.id.btn_done).performClick();
		Host.idle(500);
		Shadows.shadowOf(more).receiveResult(pick.getIntent(),
				Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
		Host.idle(1500);
		assertEquals("导入成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, localContacts(more)); // the two and the helper contact the main window saved

		more.findViewById(R.id.rl_update).performClick();
		confirm();
		assertEquals("通讯录未备份", ShadowToast.getTextOfLatestToast());
		assertEquals(3, localContacts(more));

		more.findViewById(R.id.rl_back).performClick();
		confirm();
		assertEquals("通讯录备份成功", ShadowToast.getTextOfLatestToast());
		new ContactDao(more).deleteAll();
		assertEquals(0, localContacts(more));
		more.findViewById(R.id.rl_update).performClick();
		confirm();
		assertEquals("导入成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MyApplication.getInstance().getContacts().size());
	}

	@Test
	public void feedbackSendsAndListsAnswers() throws Exception {
		Activity more = moreTab("13800000903");
		more.findViewById(R.id.relayout_feed_back).performClick();
		Activity form = Host.follow(more);
		form.findViewById(R.id.refer_btn).performClick();
		Host.idle(300);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.content_edit)).setText("通话有回声 & 杂音");
		((EditText) form.findViewById(R.id.email)).setText("me@example.com");
		form.findViewById(R.id.refer_btn).performClick();
		Host.idle(1500);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		form.findViewById(R.id.feed_sure).performClick();
		Activity answers = Host.follow(form);
		Host.idle(1500);
		assertTrue(Host.screen(answers).contains("通话有回声 & 杂音"));
	}

	@Test
	public void messageCentreShowsServerMessagesNewestFirst() throws Exception {
		Activity more = moreTab("13800000904", "isnewmsg");
		ApiRequest.bindUnbindViceNumber(more, "13800000904", prefs.getString("viceNumber"), "13700000904", 1);
		more.findViewById(R.id.messageCenter).performClick();
		Activity centre = Host.follow(more);
		Host.idle(1500);
		String screen = Host.screen(centre);
		assertTrue(screen, screen.indexOf("接听号码变更") < screen.indexOf("开通成功"));
		assertEquals(false, prefs.getBoolean("isnewmsg", true));
		assertEquals(2, rows(centre, MsgRecordColumns.contentUri, null));
	}

	@Test
	public void tariffsShowPackagesAndFare() throws Exception {
		Activity more = moreTab("13800000905");
		more.findViewById(R.id.cost_lay).performClick();
		Activity cost = Host.follow(more);
		Host.idle(1500);
		String screen = Host.screen(cost);
		assertTrue(screen, screen.contains("语音套餐 | 通话时长 | 60分钟"));
		assertTrue(screen, screen.contains("套餐外国内通话0.15元/分钟"));
	}

	@Test
	public void bindSendsTypedNumberAndShowsAnswer() throws Exception {
		Activity more = moreTab("13800000906");
		more.findViewById(R.id.bindNumber).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.bind_ll).getVisibility());
		EditText input = (EditText) more.findViewById(R.id.bind_input);
		input.setText("12345");
		more.findViewById(R.id.bind_ok).performClick();
		Host.idle(1500);
		assertEquals("绑定号码格式不正确", ShadowToast.getTextOfLatestToast());
		input.setText("13700000906");
		more.findViewById(R.id.bind_ok).performClick();
		Host.idle(1500);
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_include).getVisibility());
		assertEquals("13700000906", ((TextView) more.findViewById(R.id.bind_number)).getText().toString());
	}

	/** Draws the pattern (dot indexes, row by row) on the screen's gesture pad with a finger. */
	private static String draw(Activity screen, String pattern) {
		View pad = screen.findViewById(R.id.mLocusPassWordView);
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		for (int i = 0; i <= pattern.length(); i++) {
			int dot = pattern.charAt(Math.min(i, pattern.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pattern.length() ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP;
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (pad.getWidth() - cell * 3) / 2 + cell * (dot % 3)
					+ cell / 2, (pad.getHeight() - cell * 3) / 2 + cell * (dot / 3) + cell / 2, 0));
		}
		Host.idle(100);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void gestureLockGuardsTheStart() throws Exception {
		Activity more = moreTab("13800000907");
		more.findViewById(R.id.lock_lay).performClick();
		Activity lock = Host.follow(more);
		assertFalse(lock.findViewById(R.id.lock_on).isEnabled());
		assertEquals("再输入一次！", draw(lock, "0125"));
		assertEquals("密码修改成功,请记住密码.", draw(lock, "0125"));
		assertTrue(PrefsStore.getInstance().getPasswordOn(lock));
		lock.findViewById(R.id.lock_on).performClick();
		assertEquals("密码验证非法,请重新输入!", draw(lock, "036"));
		assertTrue(PrefsStore.getInstance().getPasswordOn(lock));
		assertEquals("验证正确，已关闭密码功能！", draw(lock, "0125"));
		assertEquals(false, PrefsStore.getInstance().getPasswordOn(lock));
		draw(lock, "048");
		assertEquals("密码修改成功,请记住密码.", draw(lock, "048"));

		Activity start = Host.launch(RegActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.idle(1600);
		Activity main = Host.follow(start);
		Activity gate = Host.follow(main);
		assertTrue(main.isFinishing() && gate instanceof SetPasswordActivity);
		assertEquals("错误的密码,请重新输入!", draw(gate, "0125"));
		assertNull(Shadows.shadowOf(gate).getNextStartedActivity());
		draw(gate, "048");
		assertTrue(Host.follow(gate) instanceof EchoActivity);
	}

	@Test
	public void logOutCancelsWipesAndRestarts() throws Exception {
		PhoneContacts.install();
		Activity more = moreTab("13800000908");
		String vice = prefs.getString("viceNumber");
		ContentValues msg = new ContentValues();
		msg.put("title", "t");
		more.getContentResolver().insert(MsgRecordColumns.contentUri, msg);
		assertEquals(1, rows(more, Phone.CONTENT_URI, "display_name = ?", EchoActivity.APP_NAME));
		more.findViewById(R.id.exit).performClick();
		Activity logout = Host.follow(more);
		logout.findViewById(R.id.btn_logout).performClick();
		Shadows.shadowOf(logout.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.zx_ok_btn).performClick();
		Host.idle(2000);
		assertEquals(CallFireWallService.class.getName(),
				Shadows.shadowOf(logout.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(Host.follow(logout) instanceof RegActivity);
		assertEquals("", prefs.getString("viceNumber", ""));
		assertEquals(0, rows(more, Phone.CONTENT_URI, "display_name = ?", EchoActivity.APP_NAME));
		prefs.put("viceNumber", vice);
		assertEquals(0, rows(more, MsgRecordColumns.contentUri, null));
	}

	@Test
	public void updateAboutHelpWeChatQrAndMiuiGuideShow() throws Exception {
		ReflectionHelpers.setStaticField(MiuiUtils.class, "miuiCache", 1);
		Activity more = moreTab("13800000909");
		ReflectionHelpers.setStaticField(MiuiUtils.class, "miuiCache", null);
		more.findViewById(R.id.vesion_lay).performClick();
		Host.idle(300);
		assertEquals("当前已是最新版本!", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.about_us).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.about_us_view).getVisibility());
		more.findViewById(R.id.about_back).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_include).getVisibility());

		int[] rows = { R.id.new_lay, R.id.attentionWeiXin, R.id.scanningDownload, R.id.relayout_xiaomi_setting };
		int[] backs = { R.id.fish_back, R.id.feed_back, R.id.feed_back, R.id.xiaomi_back };
		assertEquals(View.VISIBLE, more.findViewById(R.id.relayout_xiaomi_setting).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.xiaomi_new).getVisibility());
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Activity page = Host.follow(more);
			assertTrue(page.getWindow().getDecorView().isShown());
			page.findViewById(backs[i]).performClick();
			assertTrue(page.isFinishing());
			if (page instanceof ScanningDownLoadActivity) {
				assertTrue(Host.screen(page).contains("http://www.download.example"));
			}
		}
		assertEquals(false, prefs.getBoolean("isopenxmsetting", true));
	}
}
