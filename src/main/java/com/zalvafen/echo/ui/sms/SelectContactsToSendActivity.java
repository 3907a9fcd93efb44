/*
 * Lets the user pick contacts to send SMS to and returns them to the caller as an
 * ArrayList<ContactBean> under "data" with result code 10011. onCreate seeds the preselected phone
 * numbers from the intent, then fills allContacts either from the application's cached list or
 * from an asynchronous content-provider query; in both paths each non-empty extra number of a
 * contact becomes its own row. Row taps and the select-all checkbox update selectedContacts
 * together with the static selectedMap and editMode of ContactListAdapter, and both refuse when
 * the stored SMS balance is too low. A popup lists groups; choosing one reloads rows on a worker
 * thread and hands display back to the main thread through uiHandler messages 100 and 101.
 */
package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.Constants;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.address.ContactsGroupActivity;
import com.zalvafen.echo.util.BroadcastHelper;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.ContactListAdapter;
import com.zalvafen.echo.view.adapter.GroupNameAdapter;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsToSendActivity extends Activity {

	/**
	 * Rebuilt by showContacts on every list switch; row taps read their bean from it by position.
	 */
	private ContactListAdapter contactsAdapter;
	/**
	 * Rows of the all-contacts view, including one copy per extra number; while it is shown, its
	 * indices are the keys of ContactListAdapter.selectedMap.
	 */
	private List<ContactBean> allContacts = new ArrayList<ContactBean>();
	private RelativeLayout selectAllLayout;
	private TextView numberView, titleView;
	private TextView emptyView;
	private ImageButton returnButton, doneButton;
	private ListView listView;
	private AsyncQueryHandler queryHandler;
	private QuickAlphabeticBar alphabeticBar;
	private List<ContactBean> contactList = new ArrayList<ContactBean>();
	private MyApplication app;
	/**
	 * Chosen rows, returned under "data"; seeded from the intent when the caller passed a previous
	 * selection.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	/**
	 * Phone number to name for numbers preselected by the caller; stays null when the intent
	 * carried neither a "data" list nor the friends source.
	 */
	private Map<String, String> selectedNames = null;
	private Map<String, String> unusedNames = null;
	private ImageView checkImage;
	/**
	 * Row count compared with the selection size to decide when every row is chosen.
	 */
	private int allCount = 0;
	private int pendingCount = 0;
	private Handler uiHandler = null;
	private GroupBean selectedGroup = null;
	/**
	 * -1 until a group is picked; -2 is handled as all contacts.
	 */
	private int selectedGroupId = -1;
	/**
	 * Rows of the currently chosen group, shown through uiHandler message 101.
	 */
	private List<ContactBean> groupContacts = new ArrayList<ContactBean>();
	public GroupNameAdapter groupAdapter;
	private RelativeLayout topBar;
	public List<ContactBean> currentContacts = new ArrayList<ContactBean>();
	/**
	 * 查看群组的弹出列表
	 */
	private PopupWindow groupPopup;
	private View controlsLayout;
	private View controlsButton;
	private PreferenceStore prefs;
	/**
	 * Lets another screen close this one by broadcast; registered at the end of onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver= new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			SelectContactsToSendActivity.this.finish();
			
		}
		
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_to_send);
		app = (MyApplication) this.getApplication();
		// A previous selection takes priority; the friends list is only read when no "data" extra
		// is present. Keys are phone numbers, so two entries with the same number keep only the
		// last name.
		if (getIntent().getSerializableExtra("data") != null) {
			selectedContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("data");
			selectedNames = new HashMap<String, String>();
			for (ContactBean bean : selectedContacts) {
				selectedNames.put(bean.getPhoneNum(), bean.getDisplayName());
			}
		} else if (Constants.SOURCE_FRIENDS
				.equalsIgnoreCase(getIntent().getStringExtra(Constants.EXTRA_SOURCE))) {
			ArrayList<HashMap<String, String>> friendInfo = (ArrayList<HashMap<String, String>>) getIntent()
					.getSerializableExtra(Constants.EXTRA_FRIENDS);
			List<ContactBean> userList = new ArrayList<ContactBean>();
			selectedNames = new HashMap<String, String>();

			for (int i = 0; i < friendInfo.size(); i++) {
				selectedNames.put(friendInfo.get(i).get("mobile"),
						friendInfo.get(i).get("name"));

			}
		}
		emptyView = (TextView) this.findViewById(R.id.nomessage);
		selectAllLayout = (RelativeLayout) this.findViewById(R.id.rl_select_all);
		numberView = (TextView) findViewById(R.id.number);
		titleView = (TextView) this.findViewById(R.id.topbar_title);
		controlsButton = findViewById(R.id.btn_contacts_control);
		checkImage = (ImageView) findViewById(R.id.check);
		controlsLayout = findViewById(R.id.ll_contacts_control);
		controlsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				controlsButton.setBackgroundResource(R.drawable.arrow_up);
				
				showGroupPopup();
				

			}
		});
		topBar = (RelativeLayout) this.findViewById(R.id.acbuwa_topbar);
		prefs=new PreferenceStore(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ContactBean bean = (ContactBean) contactsAdapter.getItem(position);
				// Taps do nothing until selectedMap has entries; the map is keyed by list
				// position, so its flags describe rows of whichever adapter is current.
				if (ContactListAdapter.selectedMap.size() > 0) {
					boolean isSelected = ContactListAdapter.selectedMap
							.get(position);
					if (bean != null && !TextUtils.isEmpty(bean.getPhoneNum())) {
						if (!isSelected) {
							// The balance is stored as a string, default "0". Adding is refused
							// when it is zero or smaller than the number already selected: a
							// balance of 2 with 3 selected shows the toast and the tap changes
							// nothing.
							int smsCount=Integer.valueOf(prefs.getString("smsCounts", new String[]{"0"}));
							if(smsCount==0||smsCount<selectedContacts
									.size()){
								Toast.makeText(SelectContactsToSendActivity.this, "短信余量不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
								return;
							}else{
								ContactListAdapter.selectedMap.put(position, true);
								selectedContacts.add(bean);
								// allCount is refreshed here so the select-all box turns checked
								// exactly when the last unselected row is picked, e.g. the 5th of
								// 5 rows.
								allCount = allContacts.size();
								if (selectedContacts.size() == allCount) {
									ContactListAdapter.editMode = true;
									updateCheckImage(true);
								}
							}
						} else {

							// Any deselection leaves the list short of full, so editMode and the
							// checkbox are cleared however many rows remain selected.
							ContactListAdapter.selectedMap.put(position, false);
							selectedContacts.remove(bean);
							ContactListAdapter.editMode = false;
							updateCheckImage(false);
						}

						contactsAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(SelectContactsToSendActivity.this, "当前联系人无号码!",
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.bindPositionView(this);
		// Runs once after the first layout pass, because getHeight() is 0 before that and the bar
		// must be given its real height.
		alphabeticBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 只调用一次
						alphabeticBar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						alphabeticBar.setTotalHeight(alphabeticBar.getHeight());

					}
				});
		
		if(app != null && app.getContacts() != null){
			// Beans are shared by reference with the application cache, so setSelected below also
			// changes the cached objects. The loop stops at the cache size, so indices 0 to size-1
			// of allContacts still match contactList even though addPhoneNumbers appends copies
			// after them.
			contactList = app.getContacts();
			allContacts.clear();
			allContacts.addAll(contactList);
			int size = contactList.size();
			for(int i=0;i<size;i++){
				ContactBean bean = contactList.get(i);
				if(selectedNames != null){
					if (selectedNames.containsKey(bean.getPhoneNum())) {
						allContacts.get(i).setSelected(1);
					}else{
						allContacts.get(i).setSelected(0);	
					}
				}
				if(bean.getMorenumbers() != null){
					addPhoneNumbers(bean,bean.getMorenumbers());
				}
			}
			try {
				// Sorting waits until all copies are appended so each copy lands among the others;
				// a failure is only printed and the unsorted list is shown.
				Collections.sort(allContacts, new ContactComparator());

			} catch (Throwable e) {

				e.printStackTrace();

			}
			showContacts(allContacts);
		}else{
			// No cache yet: rows arrive later in ContactQueryHandler.onQueryComplete.
			queryHandler = new ContactQueryHandler(this.getContentResolver());
			queryContacts();
		}
		
		returnButton = (ImageButton) findViewById(R.id.btn_return);
		doneButton = (ImageButton) findViewById(R.id.btn_done);

		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Backing out clears the preselection map and finishes without setting a result.
				if (selectedNames != null) {

					selectedNames.clear();
				}
				
				SelectContactsToSendActivity.this.finish();

			}
		});
		// Created on the main thread, so messages and runnables sent from worker threads run here
		// and may touch views. Codes: 0 redraws the list, 1 and 2 set the checkbox image, 100
		// shows all contacts, 101 shows the chosen group.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					contactsAdapter.notifyDataSetChanged();

					break;
				case 1:
					checkImage
							.setImageResource(R.drawable.cb_bg_checked);
					break;
				case 2:
					checkImage
							.setImageResource(R.drawable.cb_bg_unchecked);
					break;
				case 100:
					titleView.setText("全部联系人");
					showContacts(allContacts);
					break;
				case 101:
					// selectedGroup was assigned by the worker in loadGroupContacts before it sent
					// 101.
					titleView.setText(selectedGroup.getName());
					showContacts(groupContacts);
					break;
				}
			}
		};

		// 复选框单击事件
		checkImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same balance rule as a row tap, but checked before either direction, so even
				// clearing all is refused when it fails.
				int smsCount=Integer.valueOf(prefs.getString("smsCounts", new String[]{"0"}));
				if(smsCount==0||smsCount<selectedContacts
						.size()){
					Toast.makeText(SelectContactsToSendActivity.this, "短信余量不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
				}else{
					
					// Runs on the main thread and toggles on editMode. Selecting all ends by
					// replacing selectedContacts with a copy of allContacts, so it holds each row
					// once.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							// editMode false means not every row is selected, so the box selects
							// all; otherwise it clears all.
							if (!ContactListAdapter.editMode) {
								if (allContacts != null) {
									for (int i = 0; i < allContacts.size(); i++) {
										ContactListAdapter.selectedMap.put(i, true);
										selectedContacts.add(allContacts.get(i));
										uiHandler.sendEmptyMessage(0);
									}
									selectedContacts.clear();
									selectedContacts.addAll(allContacts);
									ContactListAdapter.editMode = true;
									uiHandler.sendEmptyMessage(1);
									

								}
							} else {
								if (allContacts != null) {

									for (int i = 0; i < allContacts.size(); i++) {

										ContactListAdapter.selectedMap.put(i, false);
										selectedContacts.remove(allContacts.get(i));
										uiHandler.sendEmptyMessage(2);
									}
									// After the loop a single redraw (message 0) shows every row
									// cleared.
									ContactListAdapter.editMode = false;
									uiHandler.sendEmptyMessage(0);
									
								}
							}
						}
					});
				}
			}
		});

		// 确定
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setResult is called before finish so the caller receives the extras.
				WorkExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						Intent resultIntent = new Intent();
						if (selectedContacts != null) {
							resultIntent.putExtra("data",
									(ArrayList<ContactBean>) selectedContacts);
							// The caller reads the chosen rows from "data" when the result code is
							// 10011.
							SelectContactsToSendActivity.this.setResult(
									10011, resultIntent);
						}
						SelectContactsToSendActivity.this.finish();
					}
				});
			}
		});
		BroadcastHelper.registerFinishReceiver(SelectContactsToSendActivity.this, finishReceiver);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the receiver from outliving the activity.
		BroadcastHelper.unregisterReceiver(this, finishReceiver);
	}
	/**
	 * 显示群组弹出列表
	 */
	public void showGroupPopup() {

		// A fresh view and window are built on every open; an old window still showing is
		// dismissed first so two never stack.
		View popupView = View.inflate(this,
				R.layout.contactcontrols_dialog_listview, null);
		
		if (groupPopup != null) {

			if (groupPopup.isShowing()) {

				groupPopup.dismiss();

			}
			

		}
		// Width is a third of the screen plus 50, height a third: screenWidth 1080 and
		// screenHeight 1920 give 410 by 640. The true flag makes the popup focusable.
		groupPopup = new PopupWindow(popupView, (ScreenMetrics.screenWidth/3 )+50,ScreenMetrics.screenHeight/3, true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it on older Android; the empty BitmapDrawable supplies one.
		groupPopup.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		topBar.getLocationOnScreen(location);

		// The y offset places the popup just below the top bar: the bar's screen top plus its
		// bottom edge within its parent.
		groupPopup.showAtLocation(controlsLayout, Gravity.CENTER_HORIZONTAL
				| Gravity.TOP, 0, location[1] + topBar.getBottom());

		// Every way of dismissing (group pick, outside touch, manager link) restores the down
		// arrow set by the click handler.
		groupPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				controlsButton.setBackgroundResource(R.drawable.arrow_down);
				
			}
		});

		View managerView = popupView.findViewById(R.id.tv_contact_manger);
		managerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				// 启动联系人管理Activity
				Intent intent = new Intent(SelectContactsToSendActivity.this,ContactsGroupActivity.class);
				startActivity(intent);
				groupPopup.dismiss();

			}
		});

		ListView groupListView = (ListView) popupView
				.findViewById(R.id.lv_history);
		// Groups are read synchronously on the main thread each time the popup opens, and the DAO
		// is released right after.
		ContactDao contactDao = new ContactDao(this);
		List<GroupBean> list = contactDao.getGroups();
		contactDao.release();
		groupAdapter = new GroupNameAdapter(this, list);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				loadGroupContacts(position);
				groupPopup.dismiss();
			}
		});

	}
	/**
	 * 根据群组获取群组内的联系人
	 * 
	 * @param groupPosition
	 */
	public void loadGroupContacts(final int groupPosition) {
		// Runs off the main thread; it only swaps lists and fields, then sends 100 or 101 so
		// uiHandler rebuilds the adapter on the main thread.
		WorkExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 获取选中群组对象
				selectedGroup = (GroupBean) groupAdapter.getItem(groupPosition);
				selectedGroupId = selectedGroup.getGroupId();
				// 全部联系人处理方式
				if (selectedGroupId == -2) {
					// This id is handled as all contacts; the group list is emptied so no stale
					// group rows remain.
					if(groupContacts!=null&&groupContacts.size()>0){
						
						groupContacts.clear();
					}
					currentContacts = app.getContacts();
					// rebuilt keeps the cached originals, then gets one copy per non-empty extra
					// number, and is re-sorted after each contact's copies. Iterating over
					// currentContacts rather than rebuilt keeps those sorts from shifting the
					// loop.
					List<ContactBean> rebuilt = new ArrayList<ContactBean>();
					if (currentContacts != null) {
						rebuilt.addAll(currentContacts);
					}
					if(rebuilt.size()>0){
						
						int size=currentContacts.size();
						for(int i=0;i<size;i++){
							ContactBean bean = currentContacts.get(i);
							if(bean.getMorenumbers() != null){
								addPhoneNumbersTo(rebuilt,bean,bean.getMorenumbers());
								
							}
						}
					}
					
					// With a null cache allContacts stays as it was, but message 100 still redraws
					// it.
					if (currentContacts != null) {
						allContacts = rebuilt;
					}
					uiHandler.sendEmptyMessage(100);
				} else {
					// A new list per call, so the list held by the current adapter is not changed
					// while the worker fills this one.
					groupContacts = new ArrayList<ContactBean>();
					ContactDao contactDao = new ContactDao(SelectContactsToSendActivity.this);
					groupContacts.addAll(contactDao
							.getContactsByGroup(selectedGroupId));
					contactDao.release();
					if(groupContacts!=null&&groupContacts.size()>0){
						// The bound is taken before copies are appended, so indices past the
						// original size are never visited.
						int size=groupContacts.size();
						for(int i=0;i<size;i++){
							ContactBean bean=groupContacts.get(i);
							if(bean.getMorenumbers()!=null){
								addPhoneNumbersTo(groupContacts, bean, bean.getMorenumbers());
							}
						}
					
					}
					uiHandler.sendEmptyMessage(101);
				}

			}
		});
	}
	/**
	 * 异步通讯录查询操作
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Each row yields only per-number copies: the bean built here is never added itself,
			// so a contact whose seven number columns are all empty gets no row.
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							int id = cursor
									.getInt(cursor.getColumnIndex("_id"));
							
							String groupId = cursor.getString(cursor
									.getColumnIndex("groupid"));
							String name = cursor.getString(cursor
									.getColumnIndex("name"));
							String imgPath = cursor.getString(cursor
									.getColumnIndex("imgpath"));
							String data = cursor.getString(cursor
									.getColumnIndex("data"));
							String data1 = cursor.getString(cursor
									.getColumnIndex("data1"));
							String data2 = cursor.getString(cursor
									.getColumnIndex("data2"));
							String data3 = cursor.getString(cursor
									.getColumnIndex("data3"));
							String data4 = cursor.getString(cursor
									.getColumnIndex("data4"));
							String data5 = cursor.getString(cursor
									.getColumnIndex("data5"));
							String data6 = cursor.getString(cursor
									.getColumnIndex("data6"));
							String pinyin = cursor.getString(cursor
									.getColumnIndex("firstalpha"));
							// data and data1 to data6 are treated as the contact's numbers; empty
							// ones are dropped by addPhoneNumbers.
							List<String> moreNumbers = new ArrayList<String>();
							moreNumbers.add(data);
							moreNumbers.add(data1);
							moreNumbers.add(data2);
							moreNumbers.add(data3);
							moreNumbers.add(data4);
							moreNumbers.add(data5);
							moreNumbers.add(data6);
							ContactBean bean = new ContactBean();
							if (imgPath != null) {
								bean.setPhotoPath(imgPath);
							}
							bean.setContactId(id);
							bean.setGroupId(groupId);
							bean.setDisplayName(name);
							bean.setPinyin(pinyin);
							addPhoneNumbers(bean,moreNumbers);
						}
						// With no rows showContacts is not called, so the list and the controls
						// hidden by onResume stay as they are.
						if (allContacts.size() > 0) {
							showContacts(allContacts);
							numberView.setVisibility(View.VISIBLE);
							checkImage.setVisibility(View.VISIBLE);
							allCount = allContacts.size();
							// Marks the positions whose number was preselected, so reopening with
							// a prior selection shows those rows checked.
							for (int i = 0; i < allContacts.size(); i++) {
								if (selectedNames != null && (selectedNames
										.containsKey(allContacts.get(i)
												.getPhoneNum()))) {
									
									ContactListAdapter.selectedMap.put(i, true);
									
								} 

								// Full selection is inferred by size alone: 4 preselected numbers
								// and 4 rows set editMode and check the box. This test and the
								// redraw run once per row rather than once after the loop.
								if (selectedNames != null && selectedNames.size() > 0&&selectedNames.size()==allContacts.size()) {
									
										ContactListAdapter.editMode = true;
										updateCheckImage(true);
								}

								contactsAdapter.notifyDataSetChanged();

							}

						}
					}
				} finally {
					// The cursor is closed here even when building rows throws.
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
	}

	/**
	 * 查询数据库
	 */
	private void queryContacts() {

		String[] columns = { "_id", "name",
				"imgpath", "data",
				"data1",
				"data2",
				"data3", "data4",
				"data5", "data6",
				"groupid",
				"firstalpha"
		};
		// Rows come back ordered by firstalpha ascending, and AsyncQueryHandler calls
		// onQueryComplete on the thread that created it, the main thread here.
		queryHandler.startQuery(0, null, EchoDatabaseContract.ContactColumns.contentUri, null, null,
				null, "firstalpha asc");

	}
	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs right after onCreate, so on the query path allContacts is still empty and
		// the count and checkbox start hidden until onQueryComplete shows them.
		if (allContacts != null && allContacts.size() > 0) {
			numberView
					.setVisibility(View.VISIBLE);
			checkImage.setVisibility(View.VISIBLE);

		} else {
			numberView
					.setVisibility(View.GONE);
			checkImage.setVisibility(View.GONE);
		}

	}
	/**
	 * Appends to allContacts one copy of bean per non-empty number, copying photo, ids, names and
	 * spellings and setting that number; a copy is marked selected when its number was
	 * preselected. The passed bean itself is never added.
	 */
	private void addPhoneNumbers(ContactBean bean, List<String> moreNumbers) {
		for(String str : moreNumbers){
			if(!TextUtils.isEmpty(str)){
				ContactBean tempBean = new ContactBean();
				if (selectedNames != null&&selectedNames.containsKey(str)) {
					tempBean.setSelected(1);
					
				} 
				if(bean.getPhotoPath() != null){
					tempBean.setPhotoPath(bean.getPhotoPath());
				}
				tempBean.setContactId(bean.getContactId());
				tempBean.setGroupId(bean.getGroupId());
				tempBean.setDisplayName(bean.getDisplayName());
				tempBean.setPinyin(bean.getPinyin());
				tempBean.setFullSpell(bean.getFullSpell());
				tempBean.setFirstSpell(bean.getFirstSpell());
				tempBean.setPhoneNum(str);
				allContacts.add(tempBean);
				}
		}
		
	}
	/**
	 * Same copying as addPhoneNumbers but into the given list and without selection marks; the
	 * whole list is re-sorted after each call, and a sort failure is only printed.
	 */
	private void addPhoneNumbersTo(List<ContactBean> to, ContactBean bean, List<String> moreNumbers) {
		for(String str : moreNumbers){
			if(!TextUtils.isEmpty(str)){
				ContactBean tempBean = new ContactBean();
			
				if(bean.getPhotoPath() != null){
					tempBean.setPhotoPath(bean.getPhotoPath());
				}
				tempBean.setContactId(bean.getContactId());
				tempBean.setGroupId(bean.getGroupId());
				tempBean.setDisplayName(bean.getDisplayName());
				tempBean.setPinyin(bean.getPinyin());
				tempBean.setFullSpell(bean.getFullSpell());
				tempBean.setFirstSpell(bean.getFirstSpell());
				tempBean.setPhoneNum(str);
				to.add(tempBean);
				}
		}
		try {
			Collections.sort(to, new ContactComparator());

		} catch (Throwable e) {

			e.printStackTrace();

		}
	}

	/**
	 * 加载联系人
	 * 
	 * @param contacts
	 */
	private void showContacts(List<ContactBean> contacts) {

		// null and empty both show emptyView and hide select-all, but only the non-null case
		// replaces the adapter, so a null list leaves the old rows on screen.
		if (contacts == null) {
			 emptyView.setVisibility(View.VISIBLE);
				selectAllLayout.setVisibility(View.INVISIBLE);
			
		

		} else {
			if (contacts.size() < 1) {
				selectAllLayout.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				selectAllLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
			}
			// A new adapter is built on each call, and the alphabet bar is rebound to the list and
			// given its height again.
			contactsAdapter = new ContactListAdapter(
					SelectContactsToSendActivity.this,contacts,alphabeticBar);
			listView.setAdapter(contactsAdapter);
			alphabeticBar.setListView(listView);
			alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
			alphabeticBar.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 已选中联系人或新增加联系人状态检查
	 * 
	 * @param name
	 *            姓名
	 * @param number
	 *            号码
	 * @return 是否选中
	 */
	public boolean isSelected(String name, String number) {
		// Linear scan over selectedContacts; a row counts as selected only when both name and
		// number match ignoring case. An empty selection returns false.
		boolean flag=false;
	for(int i=0;i<selectedContacts.size();i++){
		 if (name.equalsIgnoreCase(selectedContacts
					.get(i).getDisplayName())
					&& number.equalsIgnoreCase(selectedContacts.get(i)
							.getPhoneNum())) {
			flag= true;
			break;
		}else{
			continue;
		}
	}
		return flag;

	}

	/**
	 * 全选复选框状态改变
	 * 
	 * @param isChecked
	 *            是否选中
	 */
	public void updateCheckImage(boolean isChecked) {
		// true shows the checked image, anything else the unchecked one; uiHandler messages 1 and
		// 2 set the same images from posted code.
		if (isChecked && checkImage != null) {
			checkImage.setImageResource(R.drawable.cb_bg_checked);
		} else {
			checkImage.setImageResource(R.drawable.cb_bg_unchecked);
		}
	}

}
