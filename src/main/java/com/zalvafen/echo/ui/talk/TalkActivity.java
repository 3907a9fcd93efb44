/*
 * Shows the call history as a swipeable list that can be narrowed to incoming, outgoing or missed
 * calls, and adds a dial pad popup whose digits search contacts and logged numbers as the user
 * types. onResume or refreshCallLogs start an asynchronous query, and CallLogQueryHandler groups
 * the returned rows by number and type, splits them into four lists, sorts them and shows the list
 * chosen by callTypeFilter. Each change to the typed number reaches the TextWatcher methods, and
 * onTextChanged runs matchContacts on a new thread and posts the result back through handler.
 * Results are dropped if searchText has changed in the meantime. A broadcast receiver lets other
 * components hide, show or toggle the pad, and the parent EchoActivity's bottom bar is hidden or
 * shown as the pad and the text change.
 */
package com.zalvafen.echo.ui.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract.CallColumns;
import com.zalvafen.echo.database.EchoDatabaseContract.ContactColumns;
import com.zalvafen.echo.entity.CallLogBean;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.address.ContactAddToContactsActivity;
import com.zalvafen.echo.ui.address.ContactDetailActivity;
import com.zalvafen.echo.ui.address.ContactNewAddContactActivity;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.DateUtils;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.view.adapter.ContactListAdapter2;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.zalvafen.echo.view.swipe.CallLogAdapter;
import com.zalvafen.echo.view.swipe.CallLogSwipeFactory;
import com.zalvafen.echo.view.swipe.widget.SwipeToDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通话记录
 * 
 */
public class TalkActivity extends Activity implements TextWatcher, OnClickListener, OnItemClickListener,
		OnItemLongClickListener, SwipeToDeleteListView.ItemDeleteListener, SwipeToDeleteListView.ItemSwipeListener {
	private static final String TAG = TalkActivity.class.getName();
	/**
	 * Message code handled by handler once matchedContacts holds a fresh search result; it is sent
	 * only after the posted runnable confirms the result still belongs to the current searchText.
	 */
	public static final int MSG_REFRESH_LIST = 1000;
	private Context context;
	/**
	 * Obtained from getParent() and cast, so this activity must be hosted inside an EchoActivity;
	 * many methods call it without a null check.
	 */
	private EchoActivity echoActivity;
	/**
	 * Created once in initInputPad and reused; setNumberText and the broadcast receiver show it,
	 * and a touch scroll on either list dismisses it.
	 */
	public PopupWindow inputPadPopup = null;
	public PopupWindow editItemPopup = null;
	/**
	 * Rebuilt on every call to showCalltypeMenu; any previous instance still showing is dismissed
	 * first.
	 */
	public PopupWindow calltypePopup = null;
	private SoundPool soundPool;
	private RelativeLayout recordLayout;
	private TextView calltypeTextView;
	private ImageButton calltypeButton;
	private Button numberInputButton;
	private TextView hintTextView;

	private ListView contactListView;
	private SwipeToDeleteListView recordListView;
	/**
	 * All four lists are replaced on each query completion; the incoming, outgoing and missed
	 * lists take entries of type "1", "2" and "3", while allCallLogs takes every grouped entry
	 * whatever its type.
	 */
	private List<CallLogBean> allCallLogs, incomingCallLogs, outgoingCallLogs, missedCallLogs;
	private ImageButton clearAllButton;
	/**
	 * Keyed by the trimmed number with the type string appended, so number "5551234" with type "1"
	 * becomes "55512341", giving one entry per number and type pair.
	 */
	private Map<String, CallLogBean> callLogMap;
	private MyApplication application;
	private LinearLayout strangerLayout;
	/**
	 * Item positions match the switch cases in showRecordMenu (0 sms … 4 white list), so
	 * reordering the array means reordering those cases too.
	 */
	private String[] recordMenuItems = { "发送短信", "查看联系人", "删除", "加入黑名单", "加入白名单" };
	/**
	 * Same idea for showUnknownNumberMenu, whose cases run 0 to 5; the extra "add to existing
	 * contact" item shifts delete, black list and white list up by one.
	 */
	private String[] unknownMenuItems = { "发送短信", "创建新联系人", "添加到现有联系人", "删除", "加入黑名单", "加入白名单" };
	private ContactListAdapter2 contactAdapter;
	private Filter contactFilter;
	private AudioManager audioManager = null;
	private ToneGenerator toneGenerator;
	private PreferenceStore preferenceHelper;

	/**
	 * Starts true so the first onResume loads the call log; the worker clears it before starting
	 * the query.
	 */
	private boolean needsRefresh = true;
	/**
	 * Latest text seen by onTextChanged; posted search results are compared with it so a slow
	 * result for older input is discarded.
	 */
	private String searchText = "";
	// 号码键盘
	private View inputPadView;
	private CallLogQueryHandler queryHandler;
	/**
	 * Sync manager taken from the application; onResume installs handler as its result handler,
	 * and setListStatus uses it to send list changes.
	 */
	private EchoRequestManager phoneService;
	private getKeyreceiver commandReceiver;
	/**
	 * Overwritten by every matching broadcast with its "talknum" extra, which may be null when the
	 * extra is absent.
	 */
	private String talkNumber = "";
	public static String[] THREAD_ID_COLUMNS = new String[] { "thread_id" };

	/**
	 * 0 all, 1 incoming, 2 outgoing, 3 missed; set from the type menu and read in onQueryComplete
	 * so a reload shows the same category again.
	 */
	private int callTypeFilter = 0;
	private static final int STATE_ALL = 1;
	private static final int STATE_SHOWN = 2;
	private CallLogAdapter callLogAdapter;
	private ContactDao callLogDatabase;

	/**
	 * Keyed by the tag string of each pad button; onClick looks the tone up by tag, so every pad
	 * button's tag must be one of the twelve keys put in initDtmfMap.
	 */
	private Map<String, Integer> dtmfCodeMap = new HashMap<String, Integer>();
	/**
	 * Replaced only on the main thread inside the runnable posted by onTextChanged, then read by
	 * handler for MSG_REFRESH_LIST.
	 */
	private List<ContactBean> matchedContacts = new ArrayList<ContactBean>();
	/**
	 * Distinct trimmed numbers seen in the call log; it grows across loads and is emptied only
	 * when a query returns no rows. onTextChanged hands a copy to matchContacts because that
	 * method removes entries.
	 */
	private List<String> searchNumbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long time = System.currentTimeMillis();
		setContentView(R.layout.talk_layout);
		preferenceHelper = new PreferenceStore(this);
		this.context = this;
		// getParent() is cast directly; outside an EchoActivity host this cast throws
		// ClassCastException.
		echoActivity = (EchoActivity) getParent();
		initViews();
		application = (MyApplication) getApplication();
		initInputPad();
		// Must exist before onResume, whose worker calls loadCallLogs and hence
		// queryHandler.startQuery.
		queryHandler = new CallLogQueryHandler(getContentResolver());

		contactAdapter = new ContactListAdapter2(this);
		// Seeds the adapter with the application's current contacts; onTextChanged sets them again
		// on each non-empty edit, so later contact changes are picked up when searching.
		contactAdapter.setContacts(application.getContacts());
		contactListView.setAdapter(contactAdapter);
		contactListView.setTextFilterEnabled(true);
		// Starting a drag on the search results hides the pad so more rows are visible, and brings
		// back the parent's bottom bar.
		contactListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && inputPadPopup != null
						&& inputPadPopup.isShowing()) {
					inputPadPopup.dismiss();
					echoActivity.showBottomBar();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		initDtmfMap();
		// Registered here and unregistered in onDestroy, so commands are received for the whole
		// life of the activity, including while it is paused.
		commandReceiver = new getKeyreceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.clond.dialog");
		registerReceiver(commandReceiver, filter);
		this.phoneService = ((MyApplication) getApplication()).getSyncManager();
		DebugLog.log("talkActivity" + (System.currentTimeMillis() - time) + "毫秒");
	}

	/**
	 * 初始化按键音
	 */
	private void initDtmfMap() {
		// ToneGenerator.MAX_VOLUME is 100, so key tones play at volume 80 on the system stream.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME - 20);
		// Makes the hardware volume keys adjust the same system stream the key tones use.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		dtmfCodeMap.put("1", ToneGenerator.TONE_DTMF_1);
		dtmfCodeMap.put("2", ToneGenerator.TONE_DTMF_2);
		dtmfCodeMap.put("3", ToneGenerator.TONE_DTMF_3);
		dtmfCodeMap.put("4", ToneGenerator.TONE_DTMF_4);
		dtmfCodeMap.put("5", ToneGenerator.TONE_DTMF_5);
		dtmfCodeMap.put("6", ToneGenerator.TONE_DTMF_6);
		dtmfCodeMap.put("7", ToneGenerator.TONE_DTMF_7);
		dtmfCodeMap.put("8", ToneGenerator.TONE_DTMF_8);
		dtmfCodeMap.put("9", ToneGenerator.TONE_DTMF_9);
		dtmfCodeMap.put("0", ToneGenerator.TONE_DTMF_0);
		// TONE_DTMF_S and TONE_DTMF_P are ToneGenerator's star and pound tones, matching the "*"
		// and "#" keys.
		dtmfCodeMap.put("*", ToneGenerator.TONE_DTMF_S);
		dtmfCodeMap.put("#", ToneGenerator.TONE_DTMF_P);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.getInstance().uploading || needsRefresh) {
			// loadCallLogs only starts an asynchronous query, and AsyncQueryHandler delivers
			// onQueryComplete on the thread that created queryHandler (the main thread), so UI
			// updates still happen there.
			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Both flags are cleared before the query starts, so a resume that arrives
					// while it runs does not start a second load.
					needsRefresh = false;
					MyApplication.getInstance().uploading = false;
					loadCallLogs();
				}
			});
		}
		if (phoneService != null) {
			// Re-installed on every resume, so replies from phoneService, including those from
			// checkUnreadFeedback, land in this activity's handler switch.
			phoneService.setResultHandler(handler);
			phoneService.checkUnreadFeedback();
		}
		CallHelper.dismissCallNotify(context);
		// Marked true here and false in onPause, so the stored flag tracks whether this screen is
		// in the foreground.
		PrefsStore.getInstance().setTalkActivityOnResume(context, true);
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(context);

	}

	/**
	 * Loading call records
	 */
	public void loadCallLogs() {
		// Row columns requested from the call table; onQueryComplete reads _id, type, number and
		// date from them.
		String[] projection = new String[] { "_id", "type", "number", "date", "duration", "contactname" };
		// Sorted newest first, so the first row seen for each number and type is the newest; that
		// row's id, time and date are kept for the grouped entry.
		queryHandler.startQuery(0, null, CallColumns.CONTENT_URI, projection, null, null, "date DESC");
	}

	/**
	 * init controls
	 */
	private void initViews() {

		// These three buttons sit in strangerLayout, which is shown when a search matches nothing,
		// and act on the typed number.
		View sendSmsButton = findViewById(R.id.ll_sendSms);
		sendSmsButton.setOnClickListener(this);
		View addToFriendButton = findViewById(R.id.ll_addToFriends);
		addToFriendButton.setOnClickListener(this);
		View addToContactButton = findViewById(R.id.ll_addToContacts);
		addToContactButton.setOnClickListener(this);
		strangerLayout = ((LinearLayout) findViewById(R.id.ll_strager));
		clearAllButton = ((ImageButton) findViewById(R.id.btn_clearall));
		clearAllButton.setOnClickListener(this);
		contactListView = ((ListView) findViewById(R.id.contact_list));
		contactListView.setOnItemClickListener(this);
		recordLayout = ((RelativeLayout) findViewById(R.id.rl_record));
		calltypeTextView = ((TextView) findViewById(R.id.tv_record));
		calltypeTextView.setOnClickListener(this);
		calltypeButton = ((ImageButton) findViewById(R.id.btn_select_calltype));
		calltypeButton.setOnClickListener(this);
		recordListView = ((SwipeToDeleteListView) findViewById(R.id.lv_talkrecords));
		// Swipe menus are built by CallLogSwipeFactory, which is given the list and this
		// activity's handler.
		recordListView.setSwipeEnabled(true);
		recordListView.setOnItemClickListener(this);
		recordListView.setOnItemLongClickListener(this);
		recordListView.setOnItemSwipeListener((SwipeToDeleteListView.ItemSwipeListener) this);
		recordListView.setMenuCreator(new CallLogSwipeFactory(this, recordListView, handler)); // set swipe menu creator
		// Same behaviour as the contact list: a touch scroll on the history hides the pad and
		// restores the bottom bar.
		recordListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && inputPadPopup != null
						&& inputPadPopup.isShowing()) {
					inputPadPopup.dismiss();
					echoActivity.showBottomBar();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onClick(View w) {
		switch (w.getId()) {

		case R.id.btn_dail_0:
		case R.id.btn_dail_1:
		case R.id.btn_dail_2:
		case R.id.btn_dail_3:
		case R.id.btn_dail_4:
		case R.id.btn_dail_5:
		case R.id.btn_dail_6:
		case R.id.btn_dail_7:
		case R.id.btn_dail_8:
		case R.id.btn_dail_9:
		case R.id.btn_dail_well:
		case R.id.btn_dail_star:
			// The button's tag supplies both the 120 ms tone and the character appended; setText
			// then triggers the TextWatcher, so every key press starts a new search.
			toneGenerator.startTone(dtmfCodeMap.get(w.getTag().toString()), 120);
			hintTextView.setVisibility(View.GONE);
			numberInputButton.setText(numberInputButton.getText() + w.getTag().toString());
			break;
		case R.id.btn_delete_back:
			// Checked before deleting: with text "5" the hint becomes visible and the text becomes
			// "", so the hint shows exactly when the field is about to be empty.
			if (numberInputButton.getText().length() <= 1) {
				hintTextView.setVisibility(View.VISIBLE);
			}
			// On an empty field the back key does nothing.
			if (TextUtils.isEmpty(numberInputButton.getText())) {
			} else {
				numberInputButton.setText(numberInputButton.getText().subSequence(0,
						numberInputButton.getText().length() - 1));
			}
			break;
		case R.id.tv_record:
		case R.id.btn_select_calltype:
			// The arrow flips up here; the popup's dismiss listener in showCalltypeMenu flips it
			// back down.
			calltypeButton.setBackgroundResource(R.drawable.arrow_up);
			showCalltypeMenu();
			break;
		case R.id.btn_clearall:
			// The adapter is only set after the first query completes, so before that a tap on
			// clear-all shows no dialog.
			CallLogAdapter adapter = (CallLogAdapter) recordListView.getAdapter();
			if (adapter != null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("您确定要清空通话记录吗？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						CallLogAdapter adapter = (CallLogAdapter) recordListView.getAdapter();
						// The in-memory list is emptied and the view refreshed first, so the
						// screen clears at once. The "calllocal" table is then emptied and the log
						// reloaded to rebuild all four lists.
						adapter.callLogs.clear();
						recordListView.refreshList();
						callLogDatabase = new ContactDao(TalkActivity.this);
						callLogDatabase.deleteFromTable("calllocal");
						callLogDatabase.release();
						loadCallLogs();

					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();
			}
			break;
		case R.id.ll_sendSms:
			// The typed number serves as both display name and number; NewSMSActivity receives a
			// one-element list under the "list" extra.
			ContactBean item = new ContactBean();
			item.setDisplayName(numberInputButton.getText().toString());
			item.setPhoneNum(numberInputButton.getText().toString());
			ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
			contactBeans.add(item);
			Intent smsIntent = new Intent(TalkActivity.this, NewSMSActivity.class);
			smsIntent.putExtra("list", contactBeans);
			startActivity(smsIntent);
			break;
		case R.id.ll_addToContacts:
			// Adding a contact needs a stored "viceNumber" preference; when it is empty the login
			// dialog is shown instead.
			if (TextUtils.isEmpty(preferenceHelper.getString("viceNumber", new String[] { "" }))) {
				DialogUtil.showLoginDialog(this);
			} else {
				Intent intent = new Intent(TalkActivity.this.getApplicationContext(), ContactNewAddContactActivity.class);
				intent.putExtra("newnumber", numberInputButton.getText().toString());
				startActivity(intent);
			}

			break;
		case R.id.ll_addToFriends:
			// Same "viceNumber" precondition as above before the existing-contact screen opens
			// with the typed number.
			if (TextUtils.isEmpty(preferenceHelper.getString("viceNumber", new String[] { "" }))) {
				DialogUtil.showLoginDialog(this);
			} else {
				Intent addFriendIntent = new Intent(TalkActivity.this.getApplicationContext(),
						ContactAddToContactsActivity.class);
				addFriendIntent.putExtra("newnumber", numberInputButton.getText().toString());
				startActivity(addFriendIntent);
			}
			break;
		}
	}

	@Override
	public void onItemDelete(SwipeToDeleteListView menuView, int position) {
	}

	/**
	 * 显示通话记录类型选择框
	 */
	public void showCalltypeMenu() {
		View menuView = View.inflate(this, R.layout.calltype_dialog, null);
		if (calltypePopup != null && calltypePopup.isShowing()) {
			calltypePopup.dismiss();
		}
		calltypePopup = new PopupWindow(menuView, ScreenMetrics.screenWidth * 2 / 3,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup can be closed by touching outside it or by
		// pressing back.
		calltypePopup.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		recordLayout.getLocationOnScreen(location);
		// The vertical offset is recordLayout's y position on screen plus its bottom edge within
		// its parent, which places the menu under the header.
		calltypePopup.showAtLocation(recordLayout, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
				location[1] + recordLayout.getBottom());
		calltypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				calltypeButton.setBackgroundResource(R.drawable.arrow_down);

			}
		});
		menuView.findViewById(R.id.tv_callall_calltype).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showCallLogs ignores a null list, so picking a category before the first query
				// completes only changes the title and the stored filter.
				callTypeFilter = 0;
				calltypeTextView.setText("通话记录");
				showCallLogs(allCallLogs);
				if (calltypePopup != null && calltypePopup.isShowing()) {
					calltypePopup.dismiss();
				}
			}
		});
		menuView.findViewById(R.id.tv_callin_calltype).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != calltypePopup && calltypePopup.isShowing()) {
					calltypePopup.dismiss();
				}
				callTypeFilter = 1;
				calltypeTextView.setText("呼入记录");
				showCallLogs(incomingCallLogs);

			}
		});
		menuView.findViewById(R.id.tv_callout_calltype).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != calltypePopup && calltypePopup.isShowing()) {
					calltypePopup.dismiss();
				}
				callTypeFilter = 2;
				calltypeTextView.setText("呼出记录");
				showCallLogs(outgoingCallLogs);
			}
		});
		menuView.findViewById(R.id.tv_callunlisten_calltype).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != calltypePopup && calltypePopup.isShowing()) {
					calltypePopup.dismiss();
				}
				callTypeFilter = 3;
				calltypeTextView.setText("未接来电");
				showCallLogs(missedCallLogs);
			}
		});
	}

	/**
	 * Builds the pad popup once. Its height is three quarters of the screen width plus 66 px, e.g.
	 * 720 → 540 + 66 = 606, and it is not focusable, so the activity behind keeps receiving input.
	 */
	private void initInputPad() {
		inputPadView = View.inflate(this, R.layout.layout_inputpad, null);
		inputPadPopup = new PopupWindow(inputPadView, LayoutParams.MATCH_PARENT, ScreenMetrics.screenWidth * 3 / 4
				+ 66, false);
		inputPadPopup.setBackgroundDrawable(new BitmapDrawable());
		// Whatever closes the pad, the parent's bottom bar comes back.
		inputPadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (echoActivity != null) {
					echoActivity.showBottomBar();
				}
			}
		});
		// The number is shown in a Button, so its text changes only through the keys, paste, list
		// taps and broadcasts, never through a soft keyboard.
		numberInputButton = ((Button) inputPadView.findViewById(R.id.et_enternumber));
		numberInputButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String[] menuItems = new String[] { "粘贴" };
				AlertDialog.Builder dailog = new AlertDialog.Builder(TalkActivity.this);
				dailog.setItems(menuItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							if (cm != null) {
								if (cm.getText() != null) {
									String pasteStr = cm.getText().toString();
									// Paste is accepted only when the whole clipboard text is
									// digits: "13800" replaces the field, while "138-00" or " 138"
									// are ignored without feedback.
									String regEx = "[0-9]+";
									Pattern pattern = Pattern.compile(regEx);
									Matcher matcher = pattern.matcher(pasteStr);
									if (matcher.matches()) {
										hintTextView.setVisibility(View.GONE);
										numberInputButton.setText(pasteStr);
									}
								}
							}
							break;
						}

					}
				});
				dailog.create().show();
				// Returns false, so the long press is not marked as consumed.
				return false;
			}
		});
		// Registers this activity as the TextWatcher, so each edit runs onTextChanged and
		// afterTextChanged.
		numberInputButton.addTextChangedListener(this);

		hintTextView = ((TextView) inputPadView.findViewById(R.id.tv_hint));
		ImageButton backButton = ((ImageButton) inputPadView.findViewById(R.id.btn_delete_back));
		// A long press on back clears the whole number at once, which in turn restores the history
		// view through onTextChanged.
		backButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (numberInputButton != null && !TextUtils.isEmpty(numberInputButton.getText())) {
					numberInputButton.setText("");
				}
				return false;
			}

		});
		// Each key is bound by id, and onClick dispatches on id and tag, so these local variable
		// names play no part in behaviour.
		View dial0Button = inputPadView.findViewById(R.id.btn_dail_well);
		View dialwButton = inputPadView.findViewById(R.id.btn_dail_star);
		View dial1Button = inputPadView.findViewById(R.id.btn_dail_0);
		View dial2Button = inputPadView.findViewById(R.id.btn_dail_1);
		View dial3Button = inputPadView.findViewById(R.id.btn_dail_2);
		View dial4Button = inputPadView.findViewById(R.id.btn_dail_3);
		View dial5Button = inputPadView.findViewById(R.id.btn_dail_4);
		View dial6Button = inputPadView.findViewById(R.id.btn_dail_5);
		View dial7Button = inputPadView.findViewById(R.id.btn_dail_6);
		View dial8Button = inputPadView.findViewById(R.id.btn_dail_7);
		View dial9Button = inputPadView.findViewById(R.id.btn_dail_8);
		View dialLastButton = inputPadView.findViewById(R.id.btn_dail_9);
		backButton.setOnClickListener(this);
		dialLastButton.setOnClickListener(this);
		dial9Button.setOnClickListener(this);
		dial8Button.setOnClickListener(this);
		dial7Button.setOnClickListener(this);
		dial6Button.setOnClickListener(this);
		dial5Button.setOnClickListener(this);
		dial4Button.setOnClickListener(this);
		dial3Button.setOnClickListener(this);
		dial2Button.setOnClickListener(this);
		dial1Button.setOnClickListener(this);
		dialwButton.setOnClickListener(this);
		dial0Button.setOnClickListener(this);

	}

	public void popupEditItemDialog(View anchorView) {
		View menuView = View.inflate(this, R.layout.edit_dialog, null);
		if (editItemPopup != null && editItemPopup.isShowing()) {
			editItemPopup.dismiss();
		}
		// Fixed 350 px wide, placed 50 px right of the anchor's left edge and 50 px below its
		// bottom edge.
		editItemPopup = new PopupWindow(menuView, 350, LayoutParams.WRAP_CONTENT, true);
		editItemPopup.setBackgroundDrawable(new BitmapDrawable());
		editItemPopup.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, anchorView.getLeft() + 50,
				anchorView.getBottom() + 50);
		editItemPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		PrefsStore.getInstance().setTalkActivityOnResume(context, false);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		// Releases the tone generator, dismisses the pad if it is showing and unregisters the
		// receiver; the fields are nulled so a repeated call skips them.
		super.onDestroy();
		if (callLogDatabase != null) {
			callLogDatabase.release();
		}
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		if (inputPadPopup != null && inputPadPopup.isShowing()) {
			inputPadPopup.dismiss();
		}
		if (commandReceiver != null) {
			unregisterReceiver(commandReceiver);
			commandReceiver = null;
		}
	}

	/**
	 * Does nothing for null. Otherwise it clears the typed number, which through onTextChanged
	 * restores the history header, hides search views and installs a new CallLogAdapter over the
	 * given list.
	 */
	private void showCallLogs(List<CallLogBean> callLogs) {
		if (callLogs != null) {
			if (numberInputButton != null) {
				numberInputButton.setText("");
			}
			contactListView.setVisibility(View.GONE);
			strangerLayout.setVisibility(View.GONE);
			callLogAdapter = new CallLogAdapter(this, callLogs);
			recordListView.setVisibility(View.VISIBLE);
			recordListView.setAdapter(callLogAdapter);
		}
	}

	/**
	 * 查询记录queryHandler
	 * 
	 */
	private class CallLogQueryHandler extends AsyncQueryHandler {
		public CallLogQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			// The lists are replaced before the cursor is checked, so a null or empty result
			// leaves four empty lists and an empty history.
			allCallLogs = new ArrayList<CallLogBean>();
			incomingCallLogs = new ArrayList<CallLogBean>();
			outgoingCallLogs = new ArrayList<CallLogBean>();
			missedCallLogs = new ArrayList<CallLogBean>();

			if (cursor != null && cursor.getCount() > 0) {

				callLogMap = new HashMap<String, CallLogBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					long time = cursor.getLong(cursor.getColumnIndex("date"));
					Date d = new Date(time);
					// The number column must not be null, since trim() is called on it; the
					// trimmed value is used for grouping, searching and the contact lookup.
					String number = cursor.getString(cursor.getColumnIndex("number")).trim();
					String type = cursor.getString(cursor.getColumnIndex("type"));
					// contains() keeps the list distinct; repeated calls to the same number add it
					// once.
					if (searchNumbers != null && !searchNumbers.contains(number)) {
						searchNumbers.add(number);
					}
					Cursor cursor2 = null;
					String cname = "";
					try {
						// For every log row the contact table is queried for the number in any of
						// seven number columns, and the first match's name is taken. With no match
						// the name stays empty, which later makes a long press open the
						// unknown-number menu.
						cursor2 = getContentResolver().query(ContactColumns.CONTENT_URI, null,
								"data = ? or data1 = ? or data2 = ? or data3 = ? or data4 = ? or data5 = ? or data6 = ? ",	new String[] { number, number, number, number, number, number, number }, null);
						if (cursor2 != null) {
							if (cursor2.moveToFirst()) {
								cname = cursor2.getString(cursor2.getColumnIndex("name"));
							}
						}
					} finally {
						if (cursor2 != null) {
							cursor2.close();
						}
					}
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					CallLogBean item = new CallLogBean();
					item.setId(_id);
					item.setTime(time);
					item.setNumber(number);
					item.setName(cname);
					Logger2.debug("msg", "activity中查询出来的type =" + type);
					item.setType(type);
					item.setDate(DateUtils.formatDate(d));
					// Rows are newest first. For rows 10:00 and 09:00 from the same number, both
					// incoming, the 10:00 row is stored with count 1, then 09:00 finds it and
					// raises its count to 2. If the stored entry's number or type differed, the
					// current row would replace it, carrying the count plus one.
					CallLogBean temp = callLogMap.get(item.getNumber() + type);
					if (temp == null) {
						item.setCount(1);
						callLogMap.put(item.getNumber() + type, item);
					} else {
						if (!number.equals(callLogMap.get(item.getNumber() + type).getNumber())
								|| !type.equals(callLogMap.get(item.getNumber() + type).getType())) {
							item.setCount(temp.getCount() + 1);
							callLogMap.put(item.getNumber() + type, item);
						} else {
							temp.setCount(temp.getCount() + 1);
							callLogMap.put(item.getNumber() + type, temp);
						}
					}
				}

				// HashMap iteration order is arbitrary, so the lists are sorted afterwards;
				// entries of any type other than "1", "2" or "3" appear only in allCallLogs.
				for (Map.Entry<String, CallLogBean> m : callLogMap.entrySet()) {
					allCallLogs.add(m.getValue());
					if (m.getValue().getType().equals("1")) {
						incomingCallLogs.add(m.getValue());
					} else if (m.getValue().getType().equals("2")) {
						outgoingCallLogs.add(m.getValue());
					} else if (m.getValue().getType().equals("3")) {
						missedCallLogs.add(m.getValue());
					}
				}

			} else {
				searchNumbers.clear();
			}

			application.setCallLogs(allCallLogs);

			if (allCallLogs != null && allCallLogs.size() > 0) {
				// Ordering comes from CallLogBean's own compareTo, as Collections.sort requires
				// the elements to be Comparable.
				Collections.sort(allCallLogs);
				if (incomingCallLogs != null && incomingCallLogs.size() > 0) {
					Collections.sort(incomingCallLogs);
				}
				if (outgoingCallLogs != null && outgoingCallLogs.size() > 0) {
					Collections.sort(outgoingCallLogs);
				}
				if (missedCallLogs != null && missedCallLogs.size() > 0) {
					Collections.sort(missedCallLogs);
				}
			}
			if (null != cursor) {
				cursor.close();
			}
			// The reload shows the category last chosen in the type menu, so deleting from
			// "missed" keeps the missed view.
			if (callTypeFilter == 0) {
				showCallLogs(allCallLogs);
			} else if (callTypeFilter == 1) {
				showCallLogs(incomingCallLogs);
			} else if (callTypeFilter == 2) {
				showCallLogs(outgoingCallLogs);
			} else if (callTypeFilter == 3) {
				showCallLogs(missedCallLogs);
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		if (!TextUtils.isEmpty(((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getName())) {
			showRecordMenu(recordMenuItems, position);
		} else {
			showUnknownNumberMenu(unknownMenuItems, position);
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String number = "";
		if (parent.getId() == R.id.contact_list) {
			number = ((ContactListAdapter2) contactListView.getAdapter()).getContactAt(position).getMatchedNumber();
		} else {
			number = ((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getNumber();
		}

		setNumberText(number);
	}

	private void setNumberText(String dialNumber) {
		// Shows the pad above the bottom bar when hidden, then hides the bar. Setting the text
		// fires onTextChanged, so tapping a history row switches the screen to search results for
		// that number.
		if (inputPadPopup != null && !inputPadPopup.isShowing()) {
			inputPadPopup.showAtLocation(recordLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
					echoActivity.bottomBarLayout.getHeight());
			echoActivity.showBottomBar();
		}
		hintTextView.setVisibility(View.GONE);
		echoActivity.hideBottomBar();
		numberInputButton.setText(dialNumber);
	}

	private void showRecordMenu(String[] menuItems, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
		// The name is read when the menu opens, but the number is read again when an item is
		// picked, by position from whatever adapter is installed at that moment.
		final String name = ((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getName();
		builder.setTitle(name).setItems(menuItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
				final String number = ((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getNumber();
				switch (which) {
				case 0:
					ContactBean item = new ContactBean();
					item.setPhoneNum(number);
					item.setDisplayName(name);
					ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
					contactBeans.add(item);
					Intent smsIntent = new Intent((Activity) context, NewSMSActivity.class);
					smsIntent.putExtra("list", contactBeans);
					startActivity(smsIntent);
					break;
				case 1:
					Intent intent = new Intent(TalkActivity.this.getApplicationContext(), ContactDetailActivity.class);
					ContactBean contactBean = new ContactBean();
					contactBean.setDisplayName(name);
					contactBean.setPhoneNum(number);
					// Matches the name and any of seven number columns, so eight arguments are
					// bound: the name, then the number seven times. If no row matches, the detail
					// screen gets a bean holding only name and number.
					Cursor cursor = getContentResolver().query(
							ContactColumns.CONTENT_URI,
							null,
							"name = ?  and (data =  ? or data1 =  ? or data2 =  ?  or data3 =  ?  or data4 =  ?  or data5 =  ?  or data6 =  ?)",
							new String[] { name, number, number, number, number, number, number, number }, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						contactBean.setContactId(cursor.getInt(cursor.getColumnIndex("_id")));
						contactBean.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
						contactBean.setPhotoPath(cursor.getString(cursor.getColumnIndex("imgpath")));
						contactBean.setPinyin(cursor.getString(cursor.getColumnIndex("firstalpha")));
						contactBean.setPhoneNum(cursor.getString(cursor.getColumnIndex("data")));
						ArrayList<String> morenumbersList = new ArrayList<String>();
						// Only non-empty extra number columns data1 to data6 are kept, in column
						// order.
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data1")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data1")));
						}
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data2")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data2")));
						}
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data3")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data3")));
						}
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data4")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data4")));
						}
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data5")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data5")));
						}
						if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("data6")))) {
							morenumbersList.add(cursor.getString(cursor.getColumnIndex("data6")));
						}
						contactBean.setMorenumbers(morenumbersList);
					}
					if (cursor != null) {
						cursor.close();
					}
					intent.putExtra("contactbean", contactBean);
					startActivity(intent);
					break;
				case 2:
					builder.setTitle("您确定要删除该通话记录吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	
							// Deletion is by number and type, so every row merged into this
							// grouped entry is removed; an entry with count 3 deletes three rows.
							CallLogBean callLog = ((CallLogAdapter) recordListView.getAdapter()).getItem(position);
							String number = callLog.getNumber();
							String callType = callLog.getType();
							int count = getContentResolver().delete(CallColumns.CONTENT_URI, " number=? and type=?",
									new String[] { number, callType });
							Logger2.debug("msg", "在这里删除掉了吗？：" + count);
							// The on-screen list is only touched when the provider reports deleted
							// rows; the reload then rebuilds every category from the table.
							if (count > 0) {
								((CallLogAdapter) recordListView.getAdapter()).callLogs.remove(position);
								recordListView.refreshList();
	
								// 删除数据库中的数据
								getContentResolver().delete(CallColumns.CONTENT_URI, "_id=?",
										new String[] { String.valueOf(callLog.getId()) });
								loadCallLogs(); // 重新加载数据
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					break;
				case 3:
					builder.setTitle("黑名单");
					builder.setMessage("您确定要将该联系人加入黑名单吗？");
					builder.setIcon(android.R.drawable.ic_input_add);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String faNo = ((CallLogAdapter) recordListView.getAdapter()).getItem(position).getNumber();
							// Code 1 is the black list value used by setListStatus; the white list
							// branch passes 2.
							setListStatus(faNo, 1); // black==1
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					break;
				case 4:

					builder.setTitle("白名单");
					builder.setIcon(android.R.drawable.ic_input_add);
					builder.setMessage("您确定要将该联系人加入白名单吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String faNo = ((CallLogAdapter) recordListView.getAdapter()).getItem(position).getNumber();
							setListStatus(faNo, 2); // white==2
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					break;
				}
			}
		}).show();
	}

	/**
	 * Offered for entries without a contact name; compared with showRecordMenu it replaces "view
	 * contact" with "create contact" and "add to existing contact", so the later cases are shifted
	 * by one.
	 */
	private void showUnknownNumberMenu(String[] menuItems, final int position) {
		new AlertDialog.Builder(TalkActivity.this)
				.setTitle(((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getName())
				.setItems(menuItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
						final String number = ((CallLogAdapter) recordListView.getAdapter()).callLogs.get(position).getNumber();
						switch (which) {
						case 0:
							ContactBean item = new ContactBean();
							item.setPhoneNum(number);
							// With no contact name, the number doubles as the display name for the
							// message screen.
							item.setDisplayName(number);
							ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
							contactBeans.add(item);
							Intent smsIntent = new Intent((Activity) context, NewSMSActivity.class);
							smsIntent.putExtra("list", contactBeans);
							startActivity(smsIntent);
							break;
						case 1:
							Intent intent = new Intent(TalkActivity.this.getApplicationContext(),
									ContactNewAddContactActivity.class);
							intent.putExtra("newnumber", number);
							startActivity(intent);
							break;
						case 2:
							Intent addFriendIntent = new Intent(TalkActivity.this.getApplicationContext(),
									ContactAddToContactsActivity.class);
							addFriendIntent.putExtra("newnumber", number);
							startActivity(addFriendIntent);
							break;
						case 3:
							builder.setTitle("您确定要删除该通话记录吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									CallLogBean callLog = ((CallLogAdapter) recordListView.getAdapter()).getItem(position);
									String number = callLog.getNumber();
									String callType = callLog.getType();
									int count = getContentResolver().delete(CallColumns.CONTENT_URI,
											" number=? and type=? ", new String[] { number, callType });
									Logger2.debug("msg", "删除了吗：" + count);
									// Only when rows were deleted is the entry removed and the log
									// reloaded; the reload installs a new adapter through
									// showCallLogs.
									if (count > 0) {
										((CallLogAdapter) recordListView.getAdapter()).callLogs.remove(position);
										loadCallLogs(); // 重新加载数据
									}
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							break;
						case 4:
							builder.setTitle("黑名单");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setMessage("您确定要将该联系人加入黑名单吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String faNo = ((CallLogAdapter) recordListView.getAdapter()).getItem(position).getNumber();
									setListStatus(faNo, 1); // black==1
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							break;
						case 5:
							builder.setTitle("白名单");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setMessage("您确定要将该联系人加入白名单吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String faNo = ((CallLogAdapter) recordListView.getAdapter()).getItem(position).getNumber();
									setListStatus(faNo, 2); // white==2
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							break;
						}
					}

				}).show();
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, int count) {
		searchText = s.toString();
		if (TextUtils.isEmpty(numberInputButton.getText())) {
			echoActivity.showBottomBar();
			recordListView.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.VISIBLE);
			if ((recordListView.getAdapter() == null) || (recordListView.getAdapter().getCount() == 0)) {
				if ((contactListView.getAdapter() != null) && (contactListView.getAdapter().getCount() > 0)) {
				}
			}
			contactListView.setVisibility(View.GONE);
			strangerLayout.setVisibility(View.GONE);
		} else {
			recordLayout.setVisibility(View.GONE);
			recordListView.setVisibility(View.GONE);
			
            // With no contacts and no logged numbers nothing can match, so the stranger actions
            // are offered without searching.
            if (application.getContacts().size() == 0 && searchNumbers.size() == 0) {
				contactListView.setVisibility(View.GONE);
				strangerLayout.setVisibility(View.VISIBLE);
			} else {
				contactAdapter.setContacts(application.getContacts());
				contactAdapter.setCallLogNumbers(searchNumbers);
				contactListView.setVisibility(View.VISIBLE);
				final String query = s.toString();
				// searchNumbers is copied because matchContacts removes matched primary numbers
				// from the list it gets; the contact beans themselves are passed as they are and
				// updated by the search.
				final List<String> numbers = new ArrayList<String>(searchNumbers);
				final List<ContactBean> contacts = application.getContacts();
				// A new thread is started for each keystroke; only the result whose query still
				// equals searchText is kept. Typing "13" then "138" quickly discards a late result
				// for "13".
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<ContactBean> result = matchContacts(query, numbers, contacts);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (query.equals(searchText)) {
									matchedContacts = result;
									handler.sendEmptyMessage(MSG_REFRESH_LIST);
								}
							}
						});
					}
				}).start();

			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * 号码输入框内容发生变化 1.根据情况显示或隐藏底部栏 2.记录当前拨号号码
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(numberInputButton.getText())) {
			echoActivity.showBottomBar();
		} else {
			echoActivity.hideBottomBar();
		}
		// afterTextChanged runs after onTextChanged for the same edit, so its show or hide of the
		// bottom bar is the one that takes effect.
		echoActivity.dialNumber = numberInputButton.getText().toString();
	}

	/**
	 * 用于执行command命令的广播接收器
	 * 
	 */
	public class getKeyreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.clond.dialog".equals(intent.getAction())) {
					int cmd = intent.getIntExtra("cmd", -1);
					talkNumber = intent.getStringExtra("talknum");// 获取拨号号码
					if (cmd == 0) {// 收起拨号键盘
						if (inputPadPopup != null && inputPadPopup.isShowing()) {
							inputPadPopup.dismiss();
							if (echoActivity != null) {
								echoActivity.showBottomBar();
							}
						}
					} else if (1 == cmd) {// 弹起拨号键盘
						if (inputPadPopup != null) {
							// When a number is supplied it is only placed in the field, and the
							// pad is not shown by this branch; with no number the pad is shown
							// empty above the bottom bar.
							if (!TextUtils.isEmpty(talkNumber)) {
								numberInputButton.setText(talkNumber);
							} else {
								// 弹起拨号键盘
								inputPadPopup.showAtLocation(recordLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
										0, echoActivity.bottomBarLayout.getHeight());
							}
							// The hint and bottom bar follow the field: visible hint and bar when
							// it is empty, otherwise both hidden.
							if (TextUtils.isEmpty(numberInputButton.getText().toString())) {
								echoActivity.showBottomBar();
								hintTextView.setVisibility(View.VISIBLE);
							} else {
								hintTextView.setVisibility(View.GONE);
								echoActivity.hideBottomBar();
							}
						}
					} else if (2 == cmd) {// 弹起/收回拨号键盘
						if (inputPadPopup != null) {
							if (inputPadPopup.isShowing()) {
								inputPadPopup.dismiss();
								if (echoActivity != null) {
									echoActivity.showBottomBar();
								}
							} else {
								// 弹起拨号键盘
								inputPadPopup.showAtLocation(recordLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
										0, echoActivity.bottomBarLayout.getHeight());
								if (TextUtils.isEmpty(numberInputButton.getText().toString())) {
									echoActivity.showBottomBar();
									hintTextView.setVisibility(View.VISIBLE);
								} else {
									hintTextView.setVisibility(View.GONE);
									echoActivity.hideBottomBar();
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 搜索结果处理
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				DebugLog.log("sendMsg" + MSG_REFRESH_LIST);
				// Both branches pass the results and query text to the adapter, and strangerLayout
				// is shown only when nothing matched, so the raw number can still be texted or
				// saved.
				if (matchedContacts.size() > 0) {
					strangerLayout.setVisibility(View.GONE);
					contactAdapter.setSearchResult(matchedContacts, searchText);
				} else {
					contactAdapter.setSearchResult(matchedContacts, searchText);
					strangerLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Codes 1089 and 1090 set the parent's unread SMS flag on and off.
			case 1089:
				((EchoActivity) getParent()).setSmsUnread(true);
				break;
			case 1090:
				((EchoActivity) getParent()).setSmsUnread(false);
				break;
			case 1092:// 呼叫失败
				CallHelper.dismissCallNotify(context);
				DialogUtil.showToast(application, "呼叫失败，请检查呼叫号码是否正确！", Toast.LENGTH_LONG);
				break;
			case 1050:// 网络错误
				Toast.makeText(context, "请检查网络设置！", Toast.LENGTH_SHORT).show();
				break;
			case 1052:// 设置失败
				String errormessage1 = (String) msg.obj;
				// A missing message object falls back to a generic error text.
				if (errormessage1 == null) {
					errormessage1 = "请求发生错误";
				}
				Toast.makeText(context, errormessage1, Toast.LENGTH_SHORT).show();
				break;
			case 1053:// 设置成功
				Toast.makeText(context, "设置成功!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 将号码设置为黑名单或白名单
	 * 
	 * @param number
	 * @param listType
	 */
	private void setListStatus(String number, int listType) {
		PrefsStore.getInstance().setBlackAdd(context, number);
		PrefsStore.getInstance().setBlackType(context, listType);
		phoneService.sendBlackAdd();
	}

	/**
	 * 将匹配到的号码转成ContactBean, 并设置搜索态
	 * 
	 * @param searchText
	 * @param callLog
	 * @param contactsFilter
	 * @return
	 */
	private List<ContactBean> matchContacts(String searchText, List<String> callLog,
			List<ContactBean> contactsFilter) {
		List<ContactBean> filterList = new ArrayList<ContactBean>();
		if (contactsFilter != null && contactsFilter.size() != 0) {
			for (ContactBean contactBean : contactsFilter) {
				String phoneNum = contactBean.getPhoneNum();
				String formattedNumber = contactBean.getFormattedNumber();
				String dispayName = contactBean.getFullSpellNumber();
				List<String> morenumbers = contactBean.getMorenumbers();
				// getPhoneNum() must be non-null here, since indexOf is called on it directly.
				if (phoneNum.indexOf(searchText) >= 0) {
					callLog.remove(phoneNum);
					contactBean.setPinyin("");
					contactBean.setMatchedNumber(phoneNum);
					contactBean.setSearchType(4);
					filterList.add(contactBean);
				} else if (dispayName != null && dispayName.startsWith(searchText) || formattedNumber != null
						&& formattedNumber.indexOf(searchText) >= 0) {
					// T9 keys of the full spelling (type 1) or of the initials (type 2)
					contactBean.setSearchType(dispayName != null && dispayName.startsWith(searchText) ? 1 : 2);
					contactBean.setMatchedNumber(phoneNum);
					filterList.add(contactBean);
				} else if (morenumbers != null) {
					for (String more : morenumbers) {
						if (more.indexOf(searchText) >= 0) {
							contactBean.setPinyin("");
							contactBean.setMatchedNumber(more);
							contactBean.setSearchType(4);
							filterList.add(contactBean);
							break;
						}
					}
				}
			}
		}
		if (callLog != null && callLog.size() > 0) {
			// Remaining log numbers that contain the text become bare beans whose display name is
			// the number, placed after all contact matches.
			for (String num : callLog) {
				if (num.indexOf(searchText) >= 0) {
					ContactBean contactBean = new ContactBean();
					contactBean.setDisplayName(num);
					contactBean.setSearchType(4);
					contactBean.setMatchedNumber(num);
					filterList.add(contactBean);
				}
			}
			return filterList;
		} else {
			return filterList;
		}
	}

	/**
	 * Public entry point for reloading the history; unlike onResume it does not touch needsRefresh
	 * or the uploading flag, and it starts the query from a worker just the same.
	 */
	public void refreshCallLogs() {
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				loadCallLogs();
			}
		});
	}

	@Override
	public void onItemSwipe(SwipeToDeleteListView listView, int position) {

	}
}
