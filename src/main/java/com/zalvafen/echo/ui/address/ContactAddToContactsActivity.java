/*
 * Shows the contacts cached in MyApplication in a list with an alphabet bar, in one of two modes
 * chosen by the "newnumber" extra. With a number, tapping a contact adds that number to it and
 * hands the contact to ContactNewAddContactActivity. Without one, the confirm button collects the
 * checked contacts and opens NewSMSActivity with them, plus a text built from the "contactbean"
 * extra. In that mode, tapping a row removes it from the list. ContactQueryHandler can reload
 * contacts by group from the app's contact provider and redraw them through showContacts.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAddToContactsActivity extends Activity implements
		DialogInterface.OnClickListener {
	private static final String logTag = ContactAddToContactsActivity.class.getName();
	private ListView listView;
	private LayoutInflater inflater;
	private Button btn_canc;
	/**
	 * Created in onCreate; only queryByGroup starts queries on it, and the results arrive in
	 * ContactQueryHandler.onQueryComplete.
	 */
	private AsyncQueryHandler queryHandler;
	private List<ContactBean> contacts;// 联系人集合
	private Map<Integer, ContactBean> contactMap = null;// 联系人map
	private PopupWindow popupWindow;
	private ContactAdapter contactAdapter;
	private QuickAlphabeticBar alphaBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.contactselect_page, null));
		final Button btn_sure = (Button) findViewById(R.id.btn_sure);
		String newnumber = getIntent().getStringExtra("newnumber");
		if (!TextUtils.isEmpty(newnumber)) {
			// 带新号码进入时隐藏确定按钮
			btn_sure.setVisibility(View.INVISIBLE);
		} else {
			// 必须显示出来
			btn_sure.setVisibility(View.VISIBLE);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger2.debug(logTag, "========"
							+ contactAdapter.checkedStates.toString());
					ArrayList<ContactBean> list = new ArrayList<ContactBean>();
					// checkedStates is indexed by adapter position, so each true entry picks the
					// contact at that row.
					for (int i = 0; i < contactAdapter.checkedStates
							.size(); i++) {
						if (contactAdapter.checkedStates.get(i)) {
							list.add((ContactBean) contactAdapter
									.getItem(i));
						}
					}
					Gson gson = new Gson();
					String json = "";
					json = gson.toJson(list);
					
					Map<String, String> params = new HashMap<String, String>();
					// The contact passed in as "contactbean" supplies the message text. A contact
					// "Name" with number 123 and extra numbers 456 and 789 gives "Name\n电话:123,456
					// 789 ", with a trailing space.
					ContactBean contactBean = (ContactBean) getIntent()
							.getExtras().get("contactbean");

					String morestr = "";
					
					StringBuilder buff = new StringBuilder();
					List<String> numbers = contactBean.getMorenumbers();
					for (int i = 0; i < numbers.size(); i++) {						
						buff.append(numbers.get(i)+" ");
					}
					morestr = buff.toString();
					
					Intent intent = new Intent(ContactAddToContactsActivity.this,NewSMSActivity.class);
					intent.putExtra("smscontent", contactBean.getDisplayName()
							+ "\n" + "电话:" + contactBean.getPhoneNum() + ","
							+ morestr);
					// The checked contacts travel separately as the "list" extra.
					intent.putExtra("list", list);
					ContactAddToContactsActivity.this.startActivity(intent);
					ContactAddToContactsActivity.this.finish();
				}
			});
		}
		btn_canc = (Button) findViewById(R.id.btn_canc);
		btn_canc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 取消页面
				ContactAddToContactsActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(R.id.acbuwa_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 做电话号码的添加
				String newnumber = getIntent().getStringExtra("newnumber");
				if (!TextUtils.isEmpty(newnumber)) {

					Intent intent = new Intent(getApplicationContext(),
							ContactNewAddContactActivity.class);
					ContactBean contactBean = (ContactBean) contactAdapter.getItem(position);

					// The new number fills the main number when that is empty, otherwise it is
					// appended to the extra numbers. The bean returned by getItem is modified
					// directly before being passed on.
					if (TextUtils.isEmpty(contactBean.getPhoneNum())) {
						contactBean.setPhoneNum(newnumber);
					} else {
						List<String> morelist = contactBean.getMorenumbers();
						morelist.add(newnumber);
					}
					intent.putExtra("contactbean", contactBean);
					startActivity(intent);
					finish();
				} else {
					// In the mode without a number, a tap removes the row; setting the adapter
					// again redraws the list from its start.
					contactAdapter.removeItem(position);
					contactAdapter.notifyDataSetInvalidated();
					listView.setAdapter(contactAdapter);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a touch-driven scroll dismisses the popup; a fling or a stop leaves it
				// open.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		alphaBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		// Runs after the first layout pass, when the bar's real height is known, and removes
		// itself so it runs only once.
		alphaBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						alphaBar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						alphaBar.setTotalHeight(alphaBar.getHeight());
					}
				});
		queryHandler = new ContactQueryHandler(this.getContentResolver());
		MyApplication ap = (MyApplication) this.getApplication();
		List<ContactBean> mContacts = ap.getContacts();

		// Uses the contact list already held by MyApplication; queryHandler is used only when
		// queryByGroup runs.
		showContacts(mContacts);
		ap.addActivity(this);
	}

	/**
	 * 根据group查询
	 */
	public void queryByGroup(String groupId) {

		// With a group id, only contacts whose groupid column equals it are queried; null queries
		// all contacts. Both queries sort by firstalpha.
		if (groupId != null) {
			queryHandler.startQuery(0,
					null,
					EchoDatabaseContract.ContactColumns.contentUri,
					null,
					"groupid = ? ",
					new String[] { "" + groupId },
					"firstalpha asc");
		} else {
			queryHandler.startQuery(0,
					null,
					EchoDatabaseContract.ContactColumns.contentUri,
					null,
					null,
					null,
					"firstalpha asc");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the page is left only through the cancel button or an
			// action that calls finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			// contacts is replaced on every result. With no rows it stays empty and the adapter
			// already on screen is left unchanged. showContacts runs only when at least one
			// contact was read.
			contacts = new ArrayList<ContactBean>();
			if (c == null || c.getCount() <= 0) {
				// 无联系人
				if (c != null) {
					c.close();
				}
			} else {
				contactMap = new HashMap<Integer, ContactBean>();
				c.moveToFirst();

				// Each row is read by absolute position. The data column becomes the main number,
				// and non-empty data1 to data6 become the extra numbers in that order.
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);

					int contactId = c.getInt(c
							.getColumnIndex("_id"));
					String groupid = c.getString(c
							.getColumnIndex("groupid"));
					String name = c.getString(c
							.getColumnIndex("name"));
					String phoneNum = c.getString(c
							.getColumnIndex("data"));
					String data1 = c.getString(c
							.getColumnIndex("data1"));
					String data2 = c.getString(c
							.getColumnIndex("data2"));
					String data3 = c.getString(c
							.getColumnIndex("data3"));
					String data4 = c.getString(c
							.getColumnIndex("data4"));
					String data5 = c.getString(c
							.getColumnIndex("data5"));
					String data6 = c.getString(c
							.getColumnIndex("data6"));
					String imgpath = c.getString(c
							.getColumnIndex("imgpath"));

					// 加载联系人信息
					ContactBean contact = new ContactBean();
					contact.setContactId(contactId);
					contact.setGroupId(groupid);
					contact.setDisplayName(name);
					contact.setPhoneNum(phoneNum);// 默认显示的联系电话
					ArrayList<String> numbers = new ArrayList<String>();
					if (!TextUtils.isEmpty(data1)) {
						numbers.add(data1);
					}
					if (!TextUtils.isEmpty(data2)) {
						numbers.add(data2);
					}
					if (!TextUtils.isEmpty(data3)) {
						numbers.add(data3);
					}
					if (!TextUtils.isEmpty(data4)) {
						numbers.add(data4);
					}
					if (!TextUtils.isEmpty(data5)) {
						numbers.add(data5);
					}
					if (!TextUtils.isEmpty(data6)) {
						numbers.add(data6);
					}
					contact.setMorenumbers(numbers);

					contact.setPhotoPath(imgpath);
					contacts.add(contact);
				}
				c.close();
				if (contacts.size() > 0) {
					ContactAddToContactsActivity.this.showContacts(contacts);
				}
			}
		}
	}

	private void showContacts(List<ContactBean> contacts) {
		// Each call builds a new ContactAdapter, so checked states start over. When called from
		// onCreate before layout, the height passed here can still be 0; the global layout
		// listener sets it again once the bar is measured.
		contactAdapter = new ContactAdapter(this, contacts, alphaBar);
		listView.setAdapter(contactAdapter);
		alphaBar.bindPositionView(this);
		alphaBar.setListView(listView);
		alphaBar.setTotalHeight(alphaBar.getHeight());
		alphaBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads groups from the system contacts provider, not from the app's own group table. A first
	 * entry "全部" with id 0 is added, rows with a null or empty title are skipped, and the rest
	 * keep the provider's default order.
	 */
	public List<GroupBean> loadGroups() {
		List<GroupBean> list = new ArrayList<GroupBean>();
		GroupBean group = new GroupBean();
		group.setGroupId(0);
		group.setName("全部");
		list.add(group);
		Cursor cursor = null;
		cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (null != cursor.getString(cursor.getColumnIndex("title"))
					&& !"".equals(cursor.getString(cursor
							.getColumnIndex("title")))) {
				group = new GroupBean();
				group.setGroupId(cursor.getInt(cursor.getColumnIndex("_id")));
				group.setName(cursor.getString(cursor.getColumnIndex("title")));
				list.add(group);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
