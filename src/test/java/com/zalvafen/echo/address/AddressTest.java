package com.zalvafen.echo.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.PhoneContacts;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.CallColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.SmsColumns;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.util.CipherUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The Address tab's jobs, from the main window with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddressTest {

	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	/** Signs in with contacts stored earlier ("name,group|number,number...") and opens the Address tab. */
	private static Activity addressTab(String phone, String... contacts) throws Exception {
		Host.signIn(phone);
		ContactDao dao = new ContactDao(RuntimeEnvironment.getApplication());
		for (String c : contacts) {
			String[] p = c.split("\\|");
			String[] name = p[0].split(",");
			dao.insertContact(null, name[0], new JSONArray(p[1].split(",")),
					name.length > 1 ? new JSONArray(new String[] { name[1] }) : null);
		}
		EchoActivity main = Host.launch(EchoActivity.class, new Intent());
		Host.idle(500);
		Host.runServices();
		main.findViewById(R.id.btn_address).performClick();
		Host.idle(500);
		return main.getCurrentActivity();
	}

	/** Opens the group popup of the Address tab and picks the group at the given row. */
	private static String pickGroup(Activity address, int row) {
		address.findViewById(R.id.ll_contacts_control).performClick();
		Host.idle(100);
		View popup = Shadows.shadowOf(address.getApplication()).getLatestPopupWindow().getContentView();
		String groups = Host.screen(popup);
		((ListView) popup.findViewById(R.id.lv_history)).performItemClick(null, row, row);
		Host.idle(300);
		return groups;
	}

	private static void search(Activity address, String key) {
		((TextView) address.findViewById(R.id.tv_contactsearch)).setText(key);
		Host.idle(800);
	}

	@Test
	public void listSortsJumpsSwitchesModeFiltersGroupsAndSearches() throws Exception {
		Activity address = addressTab("13800000501", "张三,朋友|13900000001,13900000011", "李四|13900000002",
				"Bob|13900000003");
		assertTrue(Host.screen(address), Host.screen(address).contains("B | Bob | L | 李四 | Z | 张三"));
		View bar = address.findViewById(R.id.fast_scroller);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 26.5f / 27, 0));
		assertEquals("Z", ((TextView) address.findViewById(R.id.fast_position)).getText().toString());
		address.findViewById(R.id.changelistmode).performClick();
		assertEquals(View.VISIBLE, address.findViewById(R.id.tv_anothermode).getVisibility());
		assertEquals(View.INVISIBLE, address.findViewById(R.id.rl_firstmode).getVisibility());
		assertTrue(Host.screen(address).contains("Bob | 李四 | 张三"));
		address.findViewById(R.id.changelistmode).performClick();

		assertTrue(pickGroup(address, 1).startsWith("全部联系人 | (3) | 朋友 | (1) | 未分组 | (2)"));
		assertTrue(Host.screen(address).contains("朋友 | 编辑分组 | Z | 张三 | Echo"));
		pickGroup(address, 2);
		assertTrue(Host.screen(address).contains("未分组 | 编辑分组 | B | Bob | L | 李四 | Echo"));
		String[][] keys = { { "李", "李四 | 13900000002" }, { "zs", "张三 | 13900000001" }, { "zhang", "张三 | 13900000001" },
				{ "00003", "Bob | 13900000003" }, { "0011", "Z | 张三 | 13900000011 | Echo" } };
		for (String[] key : keys) {
			search(address, key[0]);
			assertTrue(Host.screen(address), Host.screen(address).contains(key[1]));
		}
	}

	/** Long-presses the contact row and picks the menu item; returns the dialog that the item opens. */
	private static AlertDialog rowMenu(Activity address, int row, int item) {
		ListView list = (ListView) address.findViewById(R.id.acbuwa_list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowActionsCallSmsBlacklistShareAndDelete() throws Exception {
		Activity address = addressTab("13800000502", "张三|13900000001,13900000011", "李四|13900000002");
		ListView list = (ListView) address.findViewById(R.id.acbuwa_list);
		list.getChildAt(1).findViewById(R.id.btn_call_swipe).performClick();
		ShadowAlertDialog chooser = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "13900000001", "13900000011" }, chooser.getItems());
		chooser.clickOnItem(1);
		assertTrue(Shadows.shadowOf(address).getNextStartedActivity().getData().toString().endsWith("13900000011"));
		rowMenu(address, 1, 1);
		assertTrue(Host.screen(Host.follow(address)).contains("收件人 | 张三 |"));

		rowMenu(address, 1, 4).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
		String server = CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(MyApplication.getInstance()), null);
		assertTrue(server, server.contains("{\"mobile\":\"13900000011\",\"listType\":\"1\"}"));
		assertEquals(2, rows(address, BlackRecordColumns.contentUri, "listType = '1'"));

		rowMenu(address, 1, 6);
		Activity share = Host.follow(address);
		share.findViewById(R.id.btn_sure).performClick();
		assertTrue(Host.screen(Host.follow(share)).contains("张三\n电话:13900000001,13900000011"));
		for (String key : new String[] { "1390", "139", "" }) {
			search(address, key);
		}
		rowMenu(address, 1, 3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(500);
		assertTrue(Host.screen(address).endsWith("L | 李四 | Echo |"));
		assertEquals(1, rows(address, ContactColumns.contentUri, null));
		search(address, "13900");
		assertTrue(Host.screen(address), !Host.screen(address).contains("张三"));
	}

	private static int rows(Activity a, Uri table, String where) {
		Cursor c = a.getContentResolver().query(table, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static ContactBean stored(String name) {
		for (ContactBean b : new ContactDao(RuntimeEnvironment.getApplication()).getContactsFromTable("contact")) {
			if (name.equals(b.getDisplayName())) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void newContactWithNumbersGroupAndPhotoThenEdit() throws Exception {
		Activity address = addressTab("13800000503", "李四|13900000002");
		address.findViewById(R.id.addContactBtn).performClick();
		Activity editor = Host.follow(address);
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("姓名和号码不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) editor.findViewById(R.id.tv_name)).setText("王五");
		((TextView) editor.findViewById(R.id.tv_phone)).setText("13900000005");
		editor.findViewById(R.id.btn_addanonter).performClick();
		Host.idle(100);
		ListView more = (ListView) editor.findViewById(R.id.lv_morephones);
		((TextView) more.getChildAt(0).findViewById(R.id.tv_phonenumber)).setText("13900000055");

		editor.findViewById(R.id.rl_choosefenzu).performClick();
		Activity groups = Host.follow(editor);
		groups.findViewById(R.id.btn_add2newgroup).performClick();
		nameGroup("同事");
		groups.findViewById(R.id.btn_save).performClick();
		Shadows.shadowOf(editor).receiveResult(groups.getIntent(), Shadows.shadowOf(groups).getResultCode(),
				Shadows.shadowOf(groups).getResultIntent());
		assertTrue(Host.screen(editor).startsWith("同事 | 王五"));

		editor.findViewById(R.id.img_face).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File face = new File(editor.getCacheDir(), "face.jpg");
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80,
				new FileOutputStream(face));
		Gallery.file = face.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("联系人新建成功!", ShadowToast.getTextOfLatestToast());
		Host.back(address);
		assertTrue(Host.screen(address).contains("L | 李四 | W | 王五 | Echo"));
		ContactBean c = stored("王五");
		assertEquals("[13900000055] " + face.getPath(), c.getMorenumbers() + " " + c.getPhotoPath());
		assertEquals("wangwu ww 926498 99", c.getFullSpell() + " " + c.getFirstSpell() + " " + c.getFullSpellNumber() + " "
				+ c.getFormattedNumber());
		assertTrue(c.getGroupId().matches("\\d+,"));
		rowMenu(address, 1, 2);
		editor = Host.follow(address);
		((TextView) editor.findViewById(R.id.tv_name)).setText("王小五");
		editor.findViewById(R.id.btn_save).performClick();
		Host.back(address);
		assertTrue(Host.screen(address).contains("L | 李四 | W | 王小五 | Echo"));
		assertEquals(c.getContactids(), stored("王小五").getContactids());
		assertEquals(2, rows(address, ContactColumns.contentUri, null));
	}

	@Test
	public void detailShowsNumbersHistoryCallsTextsEditsAndWhitelists() throws Exception {
		Activity address = addressTab("13800000504", "张三|13900000001,13900000011");
		ContentValues sms = new ContentValues();
		sms.put("number", "13900000011");
		sms.put("body", "晚上见");
		sms.put("type", "1");
		sms.put("date", System.currentTimeMillis() - 60000);
		address.getContentResolver().insert(SmsColumns.contentUri, sms);
		ContentValues call = new ContentValues();
		call.put("number", "13900000001");
		call.put("type", "2");
		call.put("date", System.currentTimeMillis());
		address.getContentResolver().insert(CallColumns.contentUri, call);
		ListView list = (ListView) address.findViewById(R.id.acbuwa_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.follow(address);
		Host.idle(500);
		String screen = Host.screen(detail);
		assertTrue(screen, screen.startsWith("13900000001 | 13900000011 | 张三 | 呼出 |"));
		assertTrue(screen, screen.contains("| 13900000001 | [接收]: 晚上见 |") && screen.endsWith("| 13900000011 | 呼叫 | 发短信 | 加入黑名单 | 加入白名单 | Echo |"));
		address.getContentResolver().delete(CallColumns.contentUri, null, null);
		Host.back(detail);
		screen = Host.screen(detail);
		assertTrue(screen, !screen.contains("呼出") && screen.indexOf("晚上见") == screen.lastIndexOf("晚上见"));

		detail.findViewById(R.id.btn_call).performClick();
		ShadowAlertDialog chooser = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "13900000011", "13900000001" }, chooser.getItems());
		chooser.clickOnItem(0);
		assertTrue(Shadows.shadowOf(detail).getNextStartedActivity().getData().toString().endsWith("13900000011"));
		detail.findViewById(R.id.btn_sms).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity newSms = Host.follow(detail);
		assertEquals("13900000011", ((ArrayList<ContactBean>) newSms.getIntent().getSerializableExtra("list")).get(0)
				.getPhoneNum());
		detail.findViewById(R.id.btn_edit).performClick();
		assertTrue(Host.screen(Host.follow(detail)).startsWith("未分组 | 张三 | 13900000001 | 电话2 | 13900000011"));

		detail.findViewById(R.id.ib_white).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
		String server = CipherUtil.encryptJsonData(ApiRequest.queryBlackWhiteList(MyApplication.getInstance()), null);
		assertTrue(server, server.contains("{\"mobile\":\"13900000011\",\"listType\":\"2\"}"));
	}

	@Test
	public void numberFromCallLogAddedToExistingContact() throws Exception {
		Activity address = addressTab("13800000505", "张三|13900000001", "李四|13900000002");
		ContentValues call = new ContentValues();
		call.put("number", "13900000099");
		call.put("type", "3");
		call.put("date", System.currentTimeMillis());
		address.getContentResolver().insert(CallColumns.contentUri, call);
		EchoActivity main = (EchoActivity) address.getParent();
		main.findViewById(R.id.btn_talk).performClick();
		Activity talk = main.getCurrentActivity();
		Host.back(talk);
		ListView records = (ListView) talk.findViewById(R.id.lv_talkrecords);
		records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(0), 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity pick = Host.follow(talk);
		assertEquals("13900000099", pick.getIntent().getStringExtra("newnumber"));
		ListView list = (ListView) pick.findViewById(R.id.acbuwa_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity editor = Host.follow(pick);
		assertTrue(Host.screen(editor).startsWith("未分组 | 张三 | 13900000001 | 电话2 | 13900000099"));
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("联系人修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("[13900000099]", stored("张三").getMorenumbers().toString());
	}

	/** Taps the group row and picks the item of its menu. */
	private static void groupMenu(ListView groups, int row, int item) {
		groups.performItemClick(groups.getChildAt(row), row, row);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Types the name into the group name dialog on screen and confirms it. */
	private static void nameGroup(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.getWindow().findViewById(R.id.et_groupname)).setText(name);
		dialog.getWindow().findViewById(R.id.btn_sure).performClick();
		Host.idle(100);
	}

	/** Ticks rows in the contact picker that the screen opened and hands its answer back; returns what it offered. */
	private static String pick(Activity from, int... rows) {
		Host.idle(300);
		Activity picker = Host.follow(from);
		Host.idle(300);
		String offered = Host.screen(picker);
		ListView list = (ListView) picker.findViewById(R.id.list);
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
		picker.findViewById(R.id.btn_done).performClick();
		Host.idle(300);
		Shadows.shadowOf(from).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		Host.idle(1000);
		return offered;
	}

	@Test
	public void groupsCreateAddRenameTextRemoveAndDelete() throws Exception {
		Activity address = addressTab("13800000506", "张三,同学|13900000001", "李四|13900000002", "Bob|13900000003");
		address.findViewById(R.id.ll_contacts_control).performClick();
		Host.idle(100);
		Shadows.shadowOf(address.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_contact_manger).performClick();
		Activity groups = Host.follow(address);
		Host.idle(300);
		groups.findViewById(R.id.btn_addgruop).performClick();
		nameGroup("家人");
		assertEquals("未分组 | 2位联系人 | 同学 | 1位联系人 | 删除 | 家人 | 0位联系人 | 删除 | Echo |", Host.screen(groups));

		ListView list = (ListView) groups.findViewById(R.id.list);
		// Texting or removing members of the empty group only tells so, and holds no worker thread.
		for (int i = 0; i < 2 * Runtime.getRuntime().availableProcessors(); i++) {
			groupMenu(list, 2, i % 2 == 0 ? 0 : 4);
		}
		Host.idle(300);
		assertEquals("该分组没有联系人！", ShadowToast.getTextOfLatestToast());
		groupMenu(list, 1, 3);
		assertTrue(pick(groups, 0).endsWith("B | Bob | L | 李四 | Echo |"));
		assertTrue(Host.screen(groups).startsWith("未分组 | 1位联系人 | 同学 | 2位联系人"));
		groupMenu(list, 2, 1);
		nameGroup("亲人");
		assertTrue(Host.screen(groups).endsWith("亲人 | 0位联系人 | 删除 | Echo |"));
		groupMenu(list, 1, 0);
		Host.idle(300);
		assertTrue(Host.screen(Host.follow(groups)).contains("收件人 | Bob | 张三 |"));
		groupMenu(list, 1, 4);
		assertTrue(pick(groups, 1).endsWith("B | Bob | Z | 张三 | Echo |"));
		assertTrue(Host.screen(groups).startsWith("未分组 | 2位联系人 | 同学 | 1位联系人"));

		groupMenu(list, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(500);
		assertEquals("群组删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("未分组 | 2位联系人 | 同学 | 1位联系人 | 删除 | Echo |", Host.screen(groups));
		assertTrue(stored("Bob").getGroupId().matches("\\d+,") && "-1".equals(stored("张三").getGroupId()));
	}

	@Test
	public void bulkDeleteRemovesTickedContacts() throws Exception {
		Activity address = addressTab("13800000507", "张三|13900000001", "李四|13900000002", "Bob|13900000003");
		address.findViewById(R.id.black_clear).performClick();
		Activity delete = Host.follow(address);
		delete.findViewById(R.id.black_clear).performClick();
		assertEquals("请选择要删除的项 ", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) delete.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		delete.findViewById(R.id.black_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(1500);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(address).receiveResult(delete.getIntent(), Shadows.shadowOf(delete).getResultCode(), null);
		Host.idle(100);
		assertTrue(Host.screen(address), Host.screen(address).endsWith("编辑分组 | L | 李四 | Echo |"));
		assertEquals(1, rows(address, ContactColumns.contentUri, null));
	}

	@Test
	public void importedPhoneContactsListWithSpellings() throws Exception {
		PhoneContacts phone = PhoneContacts.install();
		phone.add("王五", "139-0000-0005");
		phone.add("赵六", "13900000006");
		Activity address = addressTab("13800000508", "李四|13900000002");
		EchoActivity main = (EchoActivity) address.getParent();
		main.findViewById(R.id.btn_more).performClick();
		Activity more = main.getCurrentActivity();
		more.findViewById(R.id.rl_import).performClick();
		assertTrue(pick(more, 1, 2).contains("S | 私密达小助手 | W | 王五 | Z | 赵六 |"));
		assertEquals("导入成功!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_address).performClick();
		Host.back(address);
		assertTrue(Host.screen(address).contains("L | 李四 | W | 王五 | Z | 赵六 | Echo"));
		assertEquals("13900000005 wangwu ww", stored("王五").getPhoneNum() + " " + stored("王五").getFullSpell() + " "
				+ stored("王五").getFirstSpell());
		((TextView) address.findViewById(R.id.tv_contactsearch)).setText("zl");
		Host.idle(800);
		assertTrue(Host.screen(address).contains("Z | 赵六 | 13900000006 | Echo"));
	}

	/** The host's part: the phone's gallery (authority media), which Robolectric lacks; it holds one picture. */
	public static class Gallery extends ContentProvider {
		static String file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
	}
}
