/*
 * Shows the address book screen: a swipeable contact list with an alphabet scroller, an
 * alternative grid mode, a search box, a group selector popup, and long-press menus for calling,
 * messaging, editing, deleting, blacklisting and sharing. Contacts come from the application's
 * cached list. Group contents are read through ContactDao on a WorkExecutor thread, and searches
 * run on a plain thread; both hand their results back through uiHandler messages (100, 101, 1096)
 * so the views are rebuilt on the UI thread. Each refresh replaces contactListAdapter and
 * gridAdapter with new instances rather than updating them. The static selectedContacts field
 * carries the chosen list to the bulk-delete screen.
 */
package com.zalvafen.echo.ui.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.GroupColumns;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.GroupListAdapter;
import com.zalvafen.echo.view.adapter.GroupNameAdapter;
import com.zalvafen.echo.view.swipe.ContactAdapter;
import com.zalvafen.echo.view.swipe.ContactSwipeFactory;
import com.zalvafen.echo.view.swipe.widget.SwipeToDeleteListView;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable for run(), which matches the numbers from ContactDao.getRecentThreads()
 * against the contact provider.
 */
public class AddressActivity extends Activity implements Runnable {
	public static int selectedMode = 0;
	/**
	 * 正在选择的联系人。
	 */
	public static List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	/**
	 * Backs the "all contacts" view and is the source for every search. onCreate, onResume,
	 * selectGroup and onActivityResult assign it from app.getContacts(), so it is usually the
	 * application's cached list object rather than a copy.
	 */
	public List<ContactBean> allContacts = new ArrayList<ContactBean>();

	private List<ContactBean> groupContacts; //当前分组的联系人数据
	private int groupId = -2; // 当前分组的id

	private int pageIndex = 0;

	/**
	 * 分组联系人列表
	 */
	private List<ContactBean> groupContactList = new ArrayList<ContactBean>();

	/**
	 * 当前分组的实体
	 */
	private GroupBean currentGroup = null;
	private Context appContext;
	private RelativeLayout topBar;

	/**
	 * 首字母弹出列表
	 */
	private QuickAlphabeticBar alphabeticBar;
	private AsyncQueryHandler queryHandler;
	/**
	 * 标题的控制条
	 */
	private View contactsControlView;
	/**
	 * 标题控制按钮
	 */
	private View contactsControlButton;
	
	private SwipeToDeleteListView contactListView;

	public GroupNameAdapter groupAdapter;
	public GroupListAdapter groupListAdapter;
	/**
	 * The grid mode adapter. It is replaced together with otherContactsGrid.setAdapter on every
	 * refresh, so the grid click handler reads items from the adapter the grid is actually
	 * showing.
	 */
	private ContactsAdapter gridAdapter;

	private View firstModeView;
	private View anotherModeView;
	private GridView otherContactsGrid;

	private LayoutInflater inflater;
	private View rootView;
	private PopupWindow groupPopup;
	private ImageButton listModeButton;
	private TextView emptyMessageView;
	private Button editGroupsButton;
	private TextView titleView;
	private TextView searchInput;
	private ProgressDialog progressDialog;

	private MyApplication app;
	private EchoRequestManager contactService;
	private ContactDao contactDao;

	private SharedPreferences preferences;
	private ImageButton addContactButton;

	private List<ContactBean> tempContacts;
	private boolean contactsLoaded = false;

	private ImageView blackClearView;// 批量删除联系人按钮

	/**
	 * 上一个关键字的长度
	 */
	private int previousKeyLength = -1;
	/**
	 * 当前关键字的长度
	 */
	private int currentKeyLength = -1;

	/**
	 * 联系人列表的适配器
	 */
	private ContactAdapter contactListAdapter;

	/**
	 * 过滤时使用的候选联系人列表
	 */
	private List<ContactBean> lastFilteredList = new ArrayList<ContactBean>();

	private List<ContactBean> searchResults = new ArrayList<ContactBean>();

	/**
	 * 当前的查询的关键字
	 */
	private String currentKey = "";

	public static String[] threadIdColumns = new String[] { "thread_id" };

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		groupContactList.clear();

		// Views must exist before any list is shown, because updateContactList touches
		// emptyMessageView, the list view and the alphabet bar.
		initViews();
		// appContext is the activity itself, not the application context. The handler and
		// listeners use it, and they rely on it being set before they fire.
		appContext = AddressActivity.this;
		bindListeners();
		app = (MyApplication) getApplication();
		preferences = getSharedPreferences("cfg", MODE_PRIVATE);
		Log.i("msg", "savedInstanceState:" + arg0);
		// On restore with a saved "contactlist" entry, the deserialized list becomes both the
		// local and the application list. The views are filled only when that list is non-empty.
		if (arg0 != null && arg0.containsKey("contactlist")) {
			allContacts = (ArrayList<ContactBean>) arg0.getSerializable("contactlist");
			app.setContacts(allContacts);
			if (allContacts != null && allContacts.size() > 0) {
				updateContactList(allContacts);
			}
		} else {
			// Without saved state, the cached application list is taken only when it is a
			// different object from the current one. The list is not saved with the state, so a
			// restore loads it again.
			if (arg0 != null && (app.getContacts() == null || app.getContacts().size() < 1)) {
				// A reload through ContactLoader happens only when the activity is being recreated
				// (arg0 non-null) and the application cache is null or empty. A fresh start uses
				// whatever the cache already holds.
				new ContactLoader(this).reloadContacts();
			}
			if (allContacts != app.getContacts()) {
				allContacts = app.getContacts();
				updateContactList(allContacts);
			}
		}
		// This has to be set here because onResume, which follows onCreate, calls setResultHandler
		// on it.
		contactService = app.getSyncManager();

		app.addActivity(this);
		// This is paired with unregisterFinishReceiver in onDestroy. Unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		this.registerFinishReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish_echo_activity");
		this.registerReceiver(finishReceiver, intentFilter);
	}

	private void unregisterFinishReceiver() {
		unregisterReceiver(finishReceiver);
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * The no-argument Handler constructor binds to the looper of the thread constructing the
	 * activity, which is the main thread. The search thread and the selectGroup task post here
	 * whenever they need to touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1053: // 设置黑白名单完成
				Toast.makeText(appContext, "设置成功!", Toast.LENGTH_SHORT).show();
				break;
			case 1050: // 网络不可用
				Toast.makeText(appContext, "请检查网络设置！", Toast.LENGTH_SHORT).show();
				break;
			case 1052: // 请求出错
				String errorMsg = (String) msg.obj;
				if (errorMsg != null) {
					Toast.makeText(appContext, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(appContext, "请求发生错误", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 131: // 导入完成
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
						Toast.makeText(AddressActivity.this, "导入成功!",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Sent by selectGroup for group id -2, after allContacts has been reassigned from the
			// application cache.
			case 100: // 全部联系人加载完成
				titleView.setText("全部联系人");
				updateContactList(allContacts);
				break;
			// Sent by selectGroup after groupContactList was refilled from ContactDao.
			// currentGroup is assigned before the message is sent, so it is non-null here.
			case 101: // 单个分组联系人加载完成
				titleView.setText(currentGroup.getName());
				updateContactList(groupContactList);
				break;
			case 1092: // 呼叫失败
				CallHelper.dismissCallNotify(AddressActivity.this.appContext);
				DialogUtil
						.showToast(app, "呼叫失败，请检查呼叫号码是否正确！", Toast.LENGTH_LONG);
				break;
			// These casts require the activity to run as a child whose getParent() returns an
			// EchoActivity. Otherwise they throw a ClassCastException or a NullPointerException.
			case 1089: // 有未读短信
				((EchoActivity) getParent()).setSmsUnread(true);
				break;
			case 1090: // 没有未读短信
				((EchoActivity) getParent()).setSmsUnread(false);
				break;
			// This arrives only when the search key was still current after filtering. The list
			// and the grid are both rebuilt from the same result list, and both adapters receive
			// currentKey.
			case 1096: // 搜索完成
				// 获取过滤后的内容
				searchResults = (List<ContactBean>) msg.obj;

				showContacts(searchResults);
				gridAdapter = new ContactsAdapter(AddressActivity.this,
						(ArrayList<ContactBean>) searchResults);
				gridAdapter.setFilterText(currentKey);
				otherContactsGrid.setAdapter(gridAdapter);

				break;
			}
		}

	};

	@SuppressWarnings("static-access")
	private void bindListeners() {
		// Opening the popup turns the arrow up; the popup's dismiss listener turns it back down.
		contactsControlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactsControlButton
						.setBackgroundResource(R.drawable.arrow_up);
				showGroupPopup();
			}
		});

		addContactButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty "viceNumber" preference is used as the signed-in check. Without it,
				// the login dialog is shown instead of the add screen.
				if (!TextUtils.isEmpty(preferences.getString(
						"viceNumber", ""))) {
					Intent intent = new Intent(getApplicationContext(),
							ContactNewAddContactActivity.class);
					startActivityForResult(intent, 1008);
				} else {
					DialogUtil.showLoginDialog(AddressActivity.this);
				}
			}
		});

		listModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tag "0" means list mode is showing and "1" means grid mode. Any other tag,
				// including null, falls to the else branch and ends in list mode.
				if ("0".equals(listModeButton.getTag())) {
					listModeButton.setTag("1");
					listModeButton.setImageResource(R.drawable.picturelist);
					firstModeView.setVisibility(View.INVISIBLE);
					anotherModeView.setVisibility(View.VISIBLE);
				} else {
					listModeButton.setTag("0");

					listModeButton
							.setImageResource(R.drawable.changelistmode);
					anotherModeView.setVisibility(View.INVISIBLE);
					firstModeView.setVisibility(View.VISIBLE);
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				if ("0".equals(listModeButton.getTag())) {

				} else {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(final CharSequence text, int start,
					int before, int count) {

				currentKeyLength = text.length();

				// Only references are copied, so the search thread iterates a list the UI thread
				// cannot shrink underneath it. The beans themselves stay shared with allContacts
				// and keep the search type and number written by searchContacts.
				final List<ContactBean> allContactList = new ArrayList<ContactBean>();
				allContactList.addAll(allContacts);

				// Written on the UI thread for every change and read by the search thread to tell
				// whether its work is stale.
				currentKey = text.toString().toLowerCase();

				if (text.length() > 0) {
					titleView.setText("全部联系人");
					// The candidate list is reset to a full snapshot on every change, so
					// deleted or reloaded contacts are reflected in the search.
					lastFilteredList = allContactList;
					previousKeyLength = currentKeyLength;

					// 开始搜索
					new Thread() {
						@Override
						public void run() {
							super.run();
							final String key = text.toString().toLowerCase();
							try {
								// The 500 ms pause debounces typing. If "z" then "zh" are typed
								// within 500 ms, the "z" thread finds currentKey equal to "zh", so
								// both the loop in searchContacts and the check below drop its
								// results.
								sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 结果集
							List<ContactBean> results = new ArrayList<ContactBean>();
							
							results.addAll(searchContacts(key, allContactList,
									lastFilteredList));
							
							// 执行完毕后进行比较输入内容，如果改变就抛弃该结果集，如果没有改变则发消息
							if (key.equals(currentKey)) {
								// 发送更新UI的消息
								uiHandler.obtainMessage(1096, results).sendToTarget();
							}
						}
					}.start();
				} else {
					// Empty text restores the full list in both modes directly on the UI thread,
					// with no filtering thread.
					DebugLog.log("allContactList:"
							+ allContacts.size() + " groupid:" + groupId
							+ ":currentKey:" + currentKey);
					gridAdapter = new ContactsAdapter(
							AddressActivity.this,
							(ArrayList<ContactBean>) allContacts);
					gridAdapter.setFilterText(currentKey);
					otherContactsGrid.setAdapter(gridAdapter);
          DebugLog.log("allContactList1:"
              + allContacts.size() );
					showContacts(allContacts);
				}
			}

		});

		otherContactsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			@SuppressWarnings("unused")
			public void onItemClick(AdapterView<?> adaper, View view,
					int position, long id) {
				// The item is taken from the current gridAdapter, which always matches the grid's
				// content because both are set together.
				openContactDetail((ContactBean) gridAdapter.getItem(position));
			}
		});

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unused")
			public void onItemClick(AdapterView<?> adaper, View view,
					int position, long id) {
				openContactDetail(contactListAdapter.getContact(position));
			}
		});
		contactListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so no item click follows the
						// menu.
						final ContactBean contact = contactListAdapter
								.getContact(position);
						
						showContactMenu(contactMenuItems, contact, position);
						return true;
					}
				});
		contactListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Any finger drag on the list closes the group popup.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (null != groupPopup && groupPopup.isShowing()) {
						groupPopup.dismiss();
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Filters lastFilteredList, or allList when that list is null or empty, against the lowercased
	 * key, and returns the matches in input order. Each matching bean is changed in place with its
	 * search type and the number that matched. The loop stops and returns a partial list as soon
	 * as currentKey no longer equals key.
	 */
	public List<ContactBean> searchContacts(String key,
			List<ContactBean> allList, List<ContactBean> lastFilteredList) {
		List<ContactBean> results = null;
		if (lastFilteredList == null) {
			lastFilteredList = new ArrayList<ContactBean>();
		}
		results = new ArrayList<ContactBean>();

		List<ContactBean> filterWaitList = null;
		if (lastFilteredList.size() != 0) {
			filterWaitList = lastFilteredList;
		} else {
			filterWaitList = allList;
		}

		key = key.toLowerCase();

		for (ContactBean contactBean : filterWaitList) {

			// 如果有新的搜索请求，则抛弃该条搜索
			if (!key.equals(currentKey.toLowerCase())) {
				break;
			}

			ContactBean bean = contactBean;

			String displayName = bean.getDisplayName();
			String firstSpell = bean.getFirstSpell();
			String fullSpell = bean.getFullSpell();
			List<String> morenumbers = bean.getMorenumbers();

			// Beans without a display name are skipped entirely, even when one of their numbers
			// would match.
			if (displayName == null || "".equals(displayName)) {
				continue;
			} else {

				// Match order decides searchType, and the first hit wins: the name contains the
				// key (3), the first-letter spelling contains it (2), the full spelling starts
				// with it (1), the primary number (4), then the extra numbers (4).
				if (displayName.contains(key)) {
					bean.setSearchType(3); // 按姓名匹配
					bean.setRealNum(bean.getPhoneNum());
					results.add(bean);
					continue;
				} else if (firstSpell != null && !"".equals(firstSpell)
						&& firstSpell.indexOf(key) >= 0) {
					bean.setSearchType(2); // 按拼音首字母匹配
					bean.setRealNum(bean.getPhoneNum());
					results.add(bean);
					continue;
				} else if (fullSpell != null && fullSpell.startsWith(key)
						&& fullSpell.indexOf(key) >= 0) {

					bean.setSearchType(1); // 按全拼匹配
					bean.setRealNum(bean.getPhoneNum());
					results.add(bean);
					continue;
				} else {
					// A null primary number is skipped and the extra numbers are still checked.
					try {
						if (bean.getPhoneNum() != null && bean.getPhoneNum().contains(key)) {
							bean.setSearchType(4); // 按号码匹配
							bean.setRealNum(bean.getPhoneNum());
							results.add(bean);

							continue;
						} else if (morenumbers != null && morenumbers.size() > 0) {
							// Only the first extra number containing the key is recorded as
							// realNum. For example, with extras ["800", "2800"] and key "80",
							// realNum becomes "800".
							for (int i = 0; i < morenumbers.size(); i++) {
								if (morenumbers.get(i).contains(key)) {
									bean.setSearchType(4);
									bean.setRealNum(morenumbers.get(i));
									results.add(bean);
									break;
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}
		}
		return results;
	}

	private void initViews() {
		this.inflater = LayoutInflater.from(this);
		this.rootView = inflater.inflate(R.layout.home_contact_page, null);
		setContentView(rootView);
		topBar = (RelativeLayout) rootView.findViewById(R.id.acbuwa_topbar);

		contactsControlView = rootView.findViewById(R.id.ll_contacts_control);
		contactsControlButton = rootView.findViewById(R.id.btn_contacts_control);
		titleView = (TextView) rootView.findViewById(R.id.topbar_title);

		addContactButton = (ImageButton) findViewById(R.id.addContactBtn);

		listModeButton = (ImageButton) rootView
				.findViewById(R.id.changelistmode);
		searchInput = (TextView) rootView.findViewById(R.id.tv_contactsearch);

		alphabeticBar = (QuickAlphabeticBar) rootView.findViewById(R.id.fast_scroller);
		// The bar's height is zero until the first layout pass. The listener therefore waits for
		// layout, removes itself so it runs once, and then passes the measured height to the bar.
		alphabeticBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						alphabeticBar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
					}
				});

		firstModeView = rootView.findViewById(R.id.rl_firstmode);
		emptyMessageView = (TextView) rootView.findViewById(R.id.nomessage);
		anotherModeView = (View) rootView.findViewById(R.id.tv_anothermode);
		otherContactsGrid = (GridView) rootView.findViewById(R.id.gv_othercontacts);
		contactListView = (SwipeToDeleteListView) rootView.findViewById(R.id.acbuwa_list);
		contactListView.setSwipeEnabled(true);
		contactListView.setSwipeFactory(new ContactSwipeFactory(this,
				contactListView, uiHandler));
		editGroupsButton = (Button) findViewById(R.id.btn_editgroups);

		blackClearView = (ImageButton) findViewById(R.id.black_clear);
		// 打开批量删除联系人页面
		blackClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not signed in, nothing happens at all; unlike the add button, no login
				// dialog is shown.
				if (!TextUtils.isEmpty(preferences.getString(
						"viceNumber", ""))) {
					// The current group's list takes priority when it is non-empty.
					// selectedContacts then refers to that same list object, and the intent itself
					// carries no extras. The outcome returns through request code 10011 in
					// onActivityResult.
					if (groupContactList != null && groupContactList.size() > 0) {
						selectedContacts = groupContactList;
					} else {
						selectedContacts = allContacts;
					}
					if (selectedContacts != null && selectedContacts.size() > 0) {
						Intent intent = new Intent(AddressActivity.this,
								DeleteContactsActivity.class);
						startActivityForResult(intent, 10011);
					} else {
						DialogUtil.showToast(
								AddressActivity.this.getApplicationContext(),
								"请先添加或导入联系人", Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		contactService.setResultHandler(uiHandler); // the black/white list answers (1053, 1050, 1052) come here

		// Clearing the flag makes the refresh run once per sync, and clearing the search text
		// first returns the screen to the unfiltered state. The executor task only posts back to
		// the UI thread, so the ContactLoader reload and the view updates run on the main thread.
		if (MyApplication.getInstance().syncing) {
			// 重新获取联系人同步
			MyApplication.getInstance().syncing = false;
			searchInput.setText("");

			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							allContacts = app.getContacts();
							if (allContacts == null || allContacts.size() < 1) {
								ContactLoader loader = new ContactLoader(
										AddressActivity.this);
								loader.reloadContacts();
								allContacts = app
										.getContacts();
							}
							DebugLog.log("重新刷新联系人数据："
									+ allContacts.size());
							titleView.setText("全部联系人");

							showContacts(allContacts);
							gridAdapter = new ContactsAdapter(
									AddressActivity.this,
									(ArrayList<ContactBean>) allContacts);

							otherContactsGrid
									.setAdapter(gridAdapter);
						}
					});
				}
			});
		}

		CallHelper.dismissCallNotify(appContext);

		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(appContext);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(appContext);
	}

	/**
	 * 显示搜索后的联系人
	 * 
	 * @param list
	 */
	public void showContacts(List<ContactBean> list) {
		// Unlike updateContactList, a null list becomes an empty one and the empty message is
		// shown. The alphabet bar binding and the grid are left unchanged, and the adapter
		// receives the current search keyword.
		if (list == null) {
			list = new ArrayList<ContactBean>();
		}

		contactListAdapter = new ContactAdapter(this, list, alphabeticBar,
				false);
		contactListAdapter.setKeyword(currentKey);
		contactListView.setAdapter(contactListAdapter);
		if (list.size() < 1) {
			emptyMessageView.setVisibility(View.VISIBLE);
		} else {
			emptyMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据分组ID判定联系人是都属于此分组
	 * 
	 * @param list
	 *            所有联系人的集合
	 * @param groupId
	 *            当前点击分组
	 * @return
	 */
	public List<ContactBean> filterByGroup(List<ContactBean> list, int groupId) {
		// A bean is kept when its group id string contains the decimal group id as a substring.
		// The list and each bean's getGroupId() are expected to be non-null.
		if (allContacts == null) {
			return null;
		}
		List<ContactBean> result = null;
		result = new ArrayList<ContactBean>();
		for (ContactBean b : list) {
			if (b.getGroupId().contains("" + groupId)) {
				result.add(b);
			}
		}
		return result;
	}

	private void updateContactList(List<ContactBean> list) {

		// A null list leaves the previous adapters in place and only shows the empty message.
		if (list == null) {
			emptyMessageView.setVisibility(View.VISIBLE);
		} else {
			if (list.size() < 1) {
				emptyMessageView.setVisibility(View.VISIBLE);
			} else {
				emptyMessageView.setVisibility(View.INVISIBLE);
			}
			contactListAdapter = new ContactAdapter(this, list, alphabeticBar,
					false);

			contactListView.setAdapter(contactListAdapter);
			// The alphabet bar is rebound to the list view on each call. Before the first layout
			// getHeight() is 0, and the layout listener set in initViews supplies the real height
			// later.
			alphabeticBar.bindPositionView(this);
			alphabeticBar.setListView(contactListView);
			alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
			alphabeticBar.setVisibility(View.VISIBLE);
			gridAdapter = new ContactsAdapter(this, (ArrayList<ContactBean>) list);

			otherContactsGrid.setAdapter(gridAdapter);

		}
	}

	/**
	 * The positions here are the which values switched on in showContactMenu, from 0 (call) to 6
	 * (share), so the order must not change.
	 */
	private String[] contactMenuItems = new String[] { "拨打电话", "发送短信", "编辑", "删除",
			"加入黑名单", "加入白名单", "分享联系人" };
	private String[] groupMenuItems = new String[] { "群发短信", "重命名", "删除组" };

	/**
	 * 列表中长按条目后显示的菜单
	 * 
	 * @param items
	 *            字符串资源
	 * @param contact
	 *            当前要操作的联系人bean
	 * @param position
	 *            菜单激活的位置
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void showContactMenu(String[] items, final ContactBean contact,
			final int position) {

		new AlertDialog.Builder(this)
				.setTitle(contact.getDisplayName())
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AddressActivity.this);
						switch (which) {
						case 0:
							// 选择打电话的号码
							AlertDialog.Builder mDialog = new AlertDialog.Builder(
									appContext);
							// This expects getMorenumbers() to be non-null. The extras are listed
							// first and the primary number last, so extras ["x"] with primary "p"
							// offer "x" and "p". With no extras, the primary number is dialled
							// directly.
							ArrayList<String> list = new ArrayList<String>();
							List<String> morenumbers = contact
									.getMorenumbers();
							for (int i = 0; i < morenumbers.size(); i++) {
								list.add(morenumbers.get(i));
							}

							if (list != null && list.size() > 0) {

								list.add(contact.getPhoneNum());

								final String[] numbers = list
										.toArray(new String[] {});
								mDialog.setTitle("拨号").setItems(numbers,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												CallHelper.placeCall(appContext,
														numbers[which], uiHandler);
											}
										}).show();
							} else {
								CallHelper.placeCall(appContext,
										contact.getPhoneNum(), uiHandler);
							}
							break;
						case 1:
							// 发送短信到此人
							List<ContactBean> conList = new ArrayList<ContactBean>();
							conList.add(contact);
							Intent intent1 = new Intent(appContext,
									NewSMSActivity.class);
							intent1.putExtra("list", (Serializable) conList);
							startActivity(intent1);

							break;
						case 2:
							// 编辑所选中的联系人
							Intent intent = new Intent(AddressActivity.this,
									ContactNewAddContactActivity.class);
							intent.putExtra("contactbean", contact);
							startActivity(intent);
							break;
						case 3:
							// 从系统中删除联系人
							confirmDelete(contact, position);
							break;
						case 4: // 加入黑名单 调用消息接口

							builder.setTitle("黑名单");
							builder.setMessage("您确定要将该联系人加入黑名单吗？");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// For primary "p" with extras ["x", "y"], this builds
											// "p,x,y"; with no extras it is just "p". Type 1 marks
											// a blacklist request, and sendBlackAdd sends the
											// stored values.
											StringBuilder builder = new StringBuilder();
											builder.append(contact
													.getPhoneNum());
											List<String> moreNumbers = contact
													.getMorenumbers();
											if (moreNumbers != null
													&& moreNumbers.size() > 0) {
												for (int i = 0; i < moreNumbers
														.size(); i++) {
													if (i == 0) {
														builder.append(",");
													}

													builder.append(moreNumbers
															.get(i));
													if (i < moreNumbers.size() - 1) {
														builder.append(",");
													}
												}
											}
											PrefsStore.getInstance().setBlackAdd(
													appContext,
													builder.toString());
											PrefsStore.getInstance().setBlackType(
													appContext, 1);
											contactService.sendBlackAdd();
										}
									});
							builder.setNegativeButton("取消",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							builder.show();
							break;
						case 5: // 添加到白名单

							builder.setTitle("白名单");
							builder.setMessage("您确定要将该联系人加入白名单吗？");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The whitelist stores only the primary number, never
											// the extras, under type 2.
											String phoneNum = contact
													.getPhoneNum();

											PrefsStore.getInstance().setBlackAdd(
													appContext, phoneNum);
											PrefsStore.getInstance().setBlackType(
													appContext, 2);
											contactService.sendBlackAdd();
										}
									});
							builder.setNegativeButton("取消",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.show();
							break;
						case 6:
							// 分享联系人
							Intent intent6 = new Intent(getApplicationContext(),
									ContactAddToContactsActivity.class);
							intent6.putExtra("contactbean", contact);
							startActivity(intent6);

							break;
						}
					}
				}).show();
	}

	/**
	 * 显示分组菜单
	 * 
	 * @param items
	 * @param group
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	private void showGroupMenu(String[] items, final GroupBean group,
			final int position) {

		new AlertDialog.Builder(this)
				.setTitle(group.getName())
				.setItems(items, new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						AlertDialog.Builder mDialog = new AlertDialog.Builder(
								AddressActivity.this);

						switch (which) {
						case 0:
							// A group message needs groupContacts to be non-empty.
							// FLAG_ACTIVITY_CLEAR_TOP reuses an existing NewSMSActivity in the
							// task and finishes the activities above it.
							if (groupContacts == null
									|| (groupContacts != null && groupContacts
											.size() == 0)) {
								DialogUtil
										.showToast(
												AddressActivity.this
														.getApplicationContext(),
												"当前分组没有联系人！ ",
												Toast.LENGTH_LONG);
								return;
							}
							ArrayList<ContactBean> list2 = new ArrayList<ContactBean>();
							list2.addAll(groupContacts);
							Intent smsIntent = new Intent(appContext, NewSMSActivity.class);
							smsIntent.putExtra("list", list2);
							smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(smsIntent);

							break;
						}
					}
				}).show();
	}

	/**
	 * 在联系人列表中长按条目显示菜单后选择删除联系人
	 * 
	 * @param contact
	 */
	@SuppressWarnings("deprecation")
	private void confirmDelete(final ContactBean contact, final int position) {
		new AlertDialog.Builder(this)
				.setTitle("删除")
				.setMessage("您确定要删除该联系人吗？")
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@SuppressWarnings("unused")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ContentResolver cr = getContentResolver();
								// delete returns the number of rows removed, so zero or less is
								// treated as a failure and nothing else changes.
								int result = cr.delete(
										ContactColumns.contentUri, "_id = "
												+ contact.getContactId(), null);
								if (result <= 0) {

									DialogUtil.showToast(
											AddressActivity.this
													.getApplicationContext(),
											"删除失败 ", Toast.LENGTH_LONG);
								} else {

									DialogUtil.showToast(
											AddressActivity.this
													.getApplicationContext(),
											"该联系人已经被删除. ",
											Toast.LENGTH_LONG);
									// 从已导入联系人的ID列表中移除该联系人
									ArrayList<String> contatIds = PrefsStore
											.getInstance()
											.loadList(
													appContext,
													"contactids");
									// The id is removed from the saved "contactids" list only when
									// present, and the list is saved back only in that case.
									if (contatIds
											.contains(contact.getContactids())) {
										contatIds.remove(contact
												.getContactids());
										PrefsStore.getInstance().saveList(
												appContext,
												"contactids",
												contatIds);
									}
									WorkExecutor.getInstance().execute(
											new Runnable() {
												@Override
												public void run() {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// remove uses equals. When allContacts is the
															// application's cached list, the cache loses the
															// contact too.
															allContacts
																	.remove(contact);
															showContacts(allContacts);
															gridAdapter = new ContactsAdapter(
																	AddressActivity.this,
																	(ArrayList<ContactBean>) allContacts);
															otherContactsGrid
																	.setAdapter(gridAdapter);
														}
													});
												}
											});
								}

							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Rebinds only the list view; the grid, the empty message and the alphabet bar binding are
	 * left as they were.
	 */
	public void reloadContacts() {
		allContacts = app.getContacts();
		contactListAdapter = new ContactAdapter(this, allContacts, alphabeticBar,
				false);

		contactListView.setAdapter(contactListAdapter);
	}

	/**
	 * 读取群组表中的所有数据，只是一个抽像对象BEAN,在此主要用于显示群组中的个数与按组显示联系人
	 */
	public List<GroupBean> loadGroups() {
		// A pseudo group with id -1 always comes first. Provider rows follow in pinyin order,
		// skipping those with a null or empty title, and the cursor is closed in finally even if
		// reading fails.
		List<GroupBean> list = new ArrayList<GroupBean>();
		GroupBean allGroup = new GroupBean();
		allGroup.setGroupId(-1);
		allGroup.setName("未分组");
		list.add(allGroup);
		String groupProjection[] = { "_id", "title", "pinyin" };
		Cursor cur = getContentResolver()
				.query(GroupColumns.contentUri, groupProjection, null, null,
						"pinyin asc");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					if (cur.getString(cur.getColumnIndex("title")) == null
							|| "".equals(cur.getString(cur.getColumnIndex("title")))) {
						continue;
					}
					GroupBean group = new GroupBean();
					group.setGroupId(cur.getInt(cur.getColumnIndex("_id")));
					group.setName(cur.getString(cur.getColumnIndex("title")));
					list.add(group);
				}
			} finally {
				cur.close();
			}
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// contactDao exists only after run() has executed.
		if (contactDao != null) {
			contactDao.release();
		}
		unregisterFinishReceiver();
	}

	public void showGroupPopup() {

		View layout = View.inflate(this,
				R.layout.contactcontrols_dialog_listview, null);
		// An open popup is dismissed before the field is replaced, so the old one is not left on
		// screen.
		if (groupPopup != null && groupPopup.isShowing()) {
			groupPopup.dismiss();
		}
		// The size derives from the screen: on a 1080x1920 screen the popup is 1080/3+50 = 410
		// wide and 1920/3 = 640 high.
		groupPopup = new PopupWindow(layout, ScreenMetrics.screenWidth / 3 + 50,
				ScreenMetrics.screenHeight / 3, true);
		// PopupWindow handles outside touches and the back key for dismissal only when it has a
		// background drawable.
		groupPopup.setBackgroundDrawable(new BitmapDrawable());
		final int[] location = new int[2];
		topBar.getLocationOnScreen(location);
		// The vertical offset adds the top bar's on-screen top to its bottom edge, placing the
		// popup just under the bar.
		groupPopup.showAtLocation(contactsControlView, Gravity.CENTER
				| Gravity.TOP, 0, topBar.getBottom()+location[1]);
		groupPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				contactsControlButton
						.setBackgroundResource(R.drawable.arrow_down);
			}
		});

		layout.findViewById(R.id.tv_contact_manger).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(AddressActivity.this, 
								ContactsGroupActivity.class);
						startActivity(intent2);
						groupPopup.dismiss();
					}
				});

		ListView groupPopupList = (ListView) layout.findViewById(R.id.lv_history);
		// Groups are read synchronously on the UI thread with a short-lived DAO. Positions in
		// groupAdapter are what selectGroup later resolves.
		ContactDao dao = new ContactDao(this);
		List<GroupBean> groups = dao.getGroups();
		dao.release();
		groupAdapter = new GroupNameAdapter(this,
				groups);

		groupPopupList.setAdapter(groupAdapter);
		groupPopupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				selectGroup(position);
				groupPopup.dismiss();
			}
		});
	}

	public void selectGroup(final int position) {
		// Clearing the text fires onTextChanged with empty input, so the full list shows until
		// message 100 or 101 arrives.
		searchInput.setText(null);
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and reads the adapter built in showGroupPopup. The
				// position must be valid for that adapter.
				currentGroup = (GroupBean) groupAdapter.getItem(position);

				groupId = currentGroup.getGroupId();
				if (groupId == -2) { // "全部联系人"分组
					if (groupContactList != null && groupContactList.size() > 0) {
						groupContactList.clear();
					}
					allContacts = app.getContacts();
					uiHandler
							.sendEmptyMessage(100);
				} else {
					// A new list is assigned before the query is run, and message 101 is sent only
					// after it is filled.
					groupContactList = new ArrayList<ContactBean>();
					ContactDao dao = new ContactDao(AddressActivity.this);
					groupContactList.addAll(dao
							.getContactsByGroup(groupId));
					dao.release();
					uiHandler
							.sendEmptyMessage(101);
				}
			}
		});
	}

	public void openContactDetail(ContactBean contact) {
		Intent intent = new Intent(getApplicationContext(),
				ContactDetailActivity.class);
		// Uses the same "contactbean" extra key as the edit and share screens.
		intent.putExtra("contactbean", contact);
		startActivity(intent);
	}

	/**
	 * 按游标中的号码查找对应的联系人
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		// For each row of getRecentThreads(), column 0 is taken as a number. The code finds the
		// first contact whose primary number or any of its six extra number columns equals it
		// exactly, and copies that row into a ContactBean.
		if (contactDao == null) {
			contactDao = new ContactDao(this);
		}
		final Cursor calls = contactDao.getRecentThreads();
		final String projection[] = { "_id", "name", "imgpath", "data", "data1", "data2",
				"data3", "data4", "data5", "data6", "groupid", "firstalpha" };
		if (calls != null) {
			try {
				while (calls.moveToNext()) {
					StringBuffer sb = new StringBuffer();
					// The selection has seven placeholders, one per number column, so
					// selectionArgs repeats the number seven times. Both must stay in step.
					sb.append("data").append(" = ? OR ").append("data1")
							.append(" = ? OR ").append("data2").append(" = ? OR ")
							.append("data3").append(" = ? OR ").append("data4")
							.append(" = ? OR ").append("data5").append(" = ? OR ")
							.append("data6").append(" = ? ");
					String selection = sb.toString();
					String number = calls.getString(0);
					String[] selectionArgs = { number, number, number, number,
							number, number, number };
					Cursor localCursor = null;
					try {
						localCursor = getContentResolver().query(
								ContactColumns.contentUri, projection,
								selection, selectionArgs, null);

						ContactBean b = new ContactBean();

						if (localCursor != null && localCursor.moveToFirst()) {

							int contactId = localCursor.getInt(0);
							String groupId = localCursor.getString(10);
							String name = localCursor.getString(1);
							String imgpath = localCursor.getString(2);
							String data = localCursor.getString(3);
							String data1 = localCursor.getString(4);
							String data2 = localCursor.getString(5);
							String data3 = localCursor.getString(6);
							String data4 = localCursor.getString(7);
							String data5 = localCursor.getString(8);
							String data6 = localCursor.getString(9);
							String firstalpha = localCursor.getString(11);
							Long photoId = localCursor.getLong(2);
							if (imgpath != null) {
								b.setPhotoPath(imgpath);
							}

							b.setContactId(contactId);
							b.setGroupId(groupId);
							b.setDisplayName(name);
							b.setPhoneNum(data);

							ArrayList<String> numberList = new ArrayList<String>();
							// Empty or null extras are dropped, so morenumbers holds only
							// non-empty values, in column order from data1 to data6.
							if (!TextUtils.isEmpty(data1)) {
								numberList.add(data1);
							}
							if (!TextUtils.isEmpty(data2)) {
								numberList.add(data2);
							}
							if (!TextUtils.isEmpty(data3)) {
								numberList.add(data3);
							}
							if (!TextUtils.isEmpty(data4)) {
								numberList.add(data4);
							}
							if (!TextUtils.isEmpty(data5)) {
								numberList.add(data5);
							}
							if (!TextUtils.isEmpty(data6)) {
								numberList.add(data6);
							}

							b.setMorenumbers(numberList);
							b.setPinyin(firstalpha);
							b.setPhotoId(photoId);

						}
					} finally {
						if (localCursor != null) {
							localCursor.close();
							if (contactDao != null) {
								contactDao.release();
							}
						}
					}
				}

			} finally {
				calls.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 10012 for request 10011, the bulk-delete screen, triggers a reload from the
		// application cache into both the list and the grid.
		if (resultCode == 10012 && requestCode == 10011) {
			allContacts = app.getContacts();
			updateContactList(allContacts);
			gridAdapter = new ContactsAdapter(AddressActivity.this,
					(ArrayList<ContactBean>) allContacts);
			otherContactsGrid.setAdapter(gridAdapter);
		}

	}
}
