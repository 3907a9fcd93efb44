package com.zalvafen.echo.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.Host;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.util.CipherUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the Address tab's jobs, from the main window with a signed-in account. */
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
		assertTrue(Host.screen(address).contains("朋友 | btn editgroups | Z | 张三 | Echo"));
		pickGroup(address, 2);
		assertTrue(Host.screen(address).contains("未分组 | btn editgroups | B | Bob | L | 李四 | Echo"));
		String[][] keys = { { "李", "李四 | 13900000002" }, { "zs", "张三 | 13900000001" }, { "zhang", "张三 | 13900000001" },
				{ "00003", "Bob | 13900000003" }, { "0011", "Z | 张三 | 13900000011 | Echo" } };
		for (String[] key : keys) {
			((TextView) address.findViewById(R.id.tv_contactsearch)).setText(key[0]);
			Host.idle(800);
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
		assertTrue(Host.screen(Host.follow(address)).contains("l1 | 张三 |"));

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
		rowMenu(address, 1, 3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(500);
		assertTrue(Host.screen(address).endsWith("L | 李四 | Echo |"));
		assertEquals(1, rows(address, ContactColumns.contentUri, null));
	}

	private static int rows(Activity a, Uri table, String where) {
		Cursor c = a.getContentResolver().query(table, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String row(Activity a, String column, String name) {
		Cursor c = a.getContentResolver().query(ContactColumns.contentUri, null, "name = ?", new String[] { name }, null);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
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
		AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) named.getWindow().findViewById(R.id.et_groupname)).setText("同事503");
		named.getWindow().findViewById(R.id.btn_sure).performClick();
		groups.findViewById(R.id.btn_save).performClick();
		Shadows.shadowOf(editor).receiveResult(groups.getIntent(), Shadows.shadowOf(groups).getResultCode(),
				Shadows.shadowOf(groups).getResultIntent());
		assertTrue(Host.screen(editor).startsWith("同事503 | 王五"));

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
		assertEquals("13900000055", row(address, "data1", "王五"));
		assertEquals(face.getPath(), row(address, "imgpath", "王五"));
		assertEquals("wangwu ww 926498 99", row(address, "fullspell", "王五") + " " + row(address, "firstspell", "王五")
				+ " " + row(address, "fullspellnumber", "王五") + " " + row(address, "firstnumber", "王五"));
		assertTrue(row(address, "groupid", "王五").matches("\\d+,"));

		String ids = row(address, "cotactids", "王五");
		rowMenu(address, 1, 2);
		editor = Host.follow(address);
		((TextView) editor.findViewById(R.id.tv_name)).setText("王小五");
		editor.findViewById(R.id.btn_save).performClick();
		Host.back(address);
		assertTrue(Host.screen(address).contains("L | 李四 | W | 王小五 | Echo"));
		assertEquals(ids, row(address, "cotactids", "王小五"));
		assertEquals(2, rows(address, ContactColumns.contentUri, null));
	}

	/** The host's part: the phone's gallery (authority media), which Robolectric lacks; it holds one picture. */
	public static class Gallery extends android.content.ContentProvider {
		static String file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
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
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
