/*
 * Composes a new SMS to one or more recipients. Recipients live in selectedContacts and appear as
 * tappable chips placed before a number input that is created in code and kept as the last child
 * of recipientContainer. Chips come from typed numbers, from a suggestion list filled by an
 * asynchronous query of phone contacts, from the contact picker result, or from a "list" intent
 * extra. Sending checks a stored SMS quota and end date, commits any number still in the input,
 * broadcasts the recipients and text within this package, then opens the message list and
 * finishes. pendingContent is static, so draft text survives a trip to the picker and back into a
 * new instance.
 */
package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.util.BroadcastHelper;
import com.zalvafen.echo.util.DateUtils;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.view.adapter.ContactSearchAdapter;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is itself the click listener only for the quick-reply toggle button; the other
 * buttons get their own anonymous listeners.
 */
public class NewSMSActivity extends Activity implements OnClickListener {
	// 文本框
	protected TextView contentView;
	// 发送按钮
	private ImageButton sendButton;
	// 返回按钮
	private ImageButton returnButton;
	// +按钮
	private Button addButton;
	// 快捷回复
	private Button smsAddButton;

	private LinearLayout templatePanel;
	private ListView smsTemplateList;
	/**
	 * View id given to numberInput so that its focus listener can recognise it.
	 */
	private int inputId = 100001; // 输入框
	private TextView countView;
	private String[] separators = { " ", "," }; // 分离联系人分割符：空格、逗号

	private EditText extraInput;
	private ListView suggestionList; // 用于搜索时，显示联系人的ListView
	private ContactSearchAdapter suggestionAdapter; // 搜索联系人适配器

	private AsyncQueryHandler contactQueryHandler; // 异步联系人查询
	private List<ContactBean> contactList; // 联系人列表
	private boolean unusedFlag;
	// 接受到 的联系人，用户做清空操作时，继续使用
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();

	private TextView contactNameView;
	private static final String className = NewSMSActivity.class.getName();
	// 联系人输入面板
	private ViewGroup recipientContainer;

	private ListAdapter templateAdapter;
	// 快捷回复
	private static final String[] quickReplies = { "很抱歉，我稍后再给你打电话", "很抱歉，我现在很忙", "我正在开会", "我正在路上", "非常感谢！",
			"我马上到", "我正在开车，晚些回电话" };
	/**
	 * Static, so it is shared by every instance: the add button saves typed text here before
	 * opening the picker, onCreate restores it when a "list" extra arrives, and the return button
	 * and onDestroy reset it to empty.
	 */
	private static String pendingContent;

	private SharedPreferences prefs;

	/**
	 * Registered in onCreate and unregistered in onDestroy; any broadcast it gets closes this
	 * screen.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NewSMSActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);
		MyApplication.getInstance().addActivity(this);
		contactNameView = (TextView) findViewById(R.id.tv_contactname);
		suggestionList = (ListView) findViewById(R.id.list);
		returnButton = (ImageButton) findViewById(R.id.btn_return);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved draft on an explicit return, so a later instance does not
				// restore discarded text.
				pendingContent = "";
				hideKeyboard();
				finish();
			}
		});
		addButton = (Button) findViewById(R.id.add_btn);
		contentView = (TextView) findViewById(R.id.neirong);
		countView = (TextView) findViewById(R.id.sms_num);
		// Touching the body hides the quick-reply panel; returning false lets the EditText still
		// handle the touch (focus, cursor).
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				templatePanel.setVisibility(View.GONE);
				return false;
			}
		});
		contentView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final int length = s.toString().length();
				// Counts segments of 70 characters: 141 characters gives ceil(2.014) = 3 and shows
				// "141/3". An empty body gives 0, which is raised to 1 and shows "0/1".
				int count = (int) Math.ceil((length / 70.0f));
				if (count == 0) {
					count = 1;
				}
				countView.setText(length + "/" + count);
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the draft so that a new instance started with a "list" extra can put the
				// text back.
				if (contentView != null && !TextUtils.isEmpty(contentView.getText())) {
					pendingContent = contentView.getText().toString();
				}
				// 手动画联系人
				if (NewSMSActivity.this.numberInput != null
						&& !"".equals(NewSMSActivity.this.numberInput.getText().toString())) {
					String number = NewSMSActivity.this.numberInput.getText().toString();
					// Only an 11-character string that matches the numeric pattern becomes a chip,
					// for example "13800000000"; anything else is discarded. The input is cleared
					// after addRecipient, because addRecipient returns early when the input is
					// empty.
					if (isPhoneNumber(number.trim()) && number.length() == 11) {
						addRecipient(number, number);
						NewSMSActivity.this.numberInput.setText("");
					} else {
						NewSMSActivity.this.numberInput.setText("");
					}

				}
				// 点击跳转到
				Intent i = new Intent(NewSMSActivity.this, SelectContactsToSendActivity.class);
				// The current recipients go to the picker as "data"; the answer comes back in
				// onActivityResult with request code 10000.
				if (selectedContacts != null && selectedContacts.size() > 0) {
					i.putExtra("data", (ArrayList<ContactBean>) selectedContacts);
				}
				startActivityForResult(i, 10000);

			}
		});
		smsAddButton = (Button) findViewById(R.id.sms_add);
		smsAddButton.setOnClickListener(this);

		templatePanel = (LinearLayout) findViewById(R.id.sms_bq);
		smsTemplateList = (ListView) findViewById(R.id.sms_cyy_list);
		smsTemplateList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contentView.setText(quickReplies[position]);
				((EditText) contentView).setSelection(quickReplies[position].length());
				templatePanel.setVisibility(View.GONE);

			}
		});

		sendButton = (ImageButton) findViewById(R.id.btn_sendsms);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs = getSharedPreferences("cfg", Context.MODE_PRIVATE);
				// The quota is stored as a string in the "cfg" preferences; Integer.valueOf throws
				// NumberFormatException if it is not an integer. It must be nonzero and at least
				// the recipient count taken before commitInput adds any number still left in the
				// input box.
				final int smsCounts = Integer.valueOf(prefs.getString("smsCounts", "0"));
				if (smsCounts != 0 && smsCounts >= selectedContacts.size()) {
					String expiryDate = prefs.getString("endDateOfSMS", "");
					// When DateUtils.isValidDate rejects the stored end date, sending stops with a
					// toast.
					if (!DateUtils.isValidDate(expiryDate)) {
						DialogUtil.showToast(NewSMSActivity.this, "有效期已过", Toast.LENGTH_LONG);
						return;
					}
					// The SIM check runs only when getCanSms returns 1. A SIM state of 1 is
					// TelephonyManager.SIM_STATE_ABSENT, so a missing SIM stops sending.
					if (PrefsStore.getInstance().getCanSms(NewSMSActivity.this) == 1) {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						final int sim = telephonyManager.getSimState();
						Logger2.debug(className, "sim卡状态" + sim);
						if (1 == sim) {
							Toast.makeText(NewSMSActivity.this, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// 获取编辑框 内容和 联系人
					String content = contentView.getText().toString();
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(NewSMSActivity.this, "请输入内容!", Toast.LENGTH_SHORT).show();
						return;

					}
					// Turns a number of 3 or more characters still typed in the input into a
					// recipient, so a user can press send without typing a comma or moving focus.
					commitInput();
					if (selectedContacts == null || selectedContacts.size() < 1) {
						Toast.makeText(NewSMSActivity.this, "请输入发送目标!", Toast.LENGTH_SHORT).show();
						return;
					}
					// 广播，执行发送短信
					broadcastSms(selectedContacts, content);
					// 清空待发送信息
					if (pendingContent != null) {
						pendingContent = null;
					}
					// MessageBoxList gets the last recipient's number with whitespace removed
					// (with one recipient, that is the only one) and an empty threadId; for
					// example "138 0000 0000" becomes "13800000000".
					Map<String, String> localMap = new HashMap<String, String>();
					// 转到短信列表界面
					int index = selectedContacts.size();
					if (selectedContacts.size() == 1) {
						String mm = null;
						String phoneNum = selectedContacts.get(index - 1).getPhoneNum();
						if (phoneNum != null) {
							mm = phoneNum.replaceAll("\\s*", "");
						}
						localMap.put("phoneNumber", mm == null ? phoneNum : mm);
					} else {
						String mm = null;
						String phoneNum = selectedContacts.get(index - 1).getPhoneNum();
						if (phoneNum != null) {
							mm = phoneNum.replaceAll("\\s*", "");
						}
						localMap.put("phoneNumber", mm == null ? phoneNum : mm);
					}
					localMap.put("threadId", "");
					ActivityNavigator.startActivityClearTop(NewSMSActivity.this, MessageBoxList.class, localMap);

					// Finishes after starting the list screen, so back does not return to this
					// composer.
					finish();
				} else if (!TextUtils.isEmpty(new PreferenceStore(NewSMSActivity.this).getString("viceNumber", new String[] { "" }))) {
					Toast.makeText(NewSMSActivity.this, "短信余量不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
				} else {
					DialogUtil.showLoginDialog(NewSMSActivity.this);
				}
			}

			// Builds fresh ContactBean copies holding only the display name and the
			// whitespace-free number. It sends them as "contact", with the body as "nei", in a
			// broadcast limited to this app's package by setPackage. The actual sending is done by
			// whichever receiver handles that action.
			private void broadcastSms(List<ContactBean> contacts, String content) {
				Intent intent = new Intent();
				intent.setAction("com.zalvafen.echo.sms.MESSAGE_SENT");
				intent.setPackage(NewSMSActivity.this.getPackageName());
				ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
				for (ContactBean c : contacts) {
					ContactBean tmp = new ContactBean();
					tmp.setDisplayName(c.getDisplayName());
					String mm = null;
					String pn = c.getPhoneNum();
					if (pn != null) {
						// "\\s*" removes every whitespace character; a null number stays null.
						mm = pn.replaceAll("\\s*", "");
					}
					tmp.setPhoneNum(mm == null ? pn : mm);
					contactList.add(tmp);
				}

				intent.putExtra("contact", contactList);
				intent.putExtra("nei", content);
				NewSMSActivity.this.sendBroadcast(intent);
			}

		});

		// The contact query is asynchronous; rows arrive later in
		// ContactQueryHandler.onQueryComplete, which fills the suggestion list.
		contactQueryHandler = new ContactQueryHandler(getContentResolver());
		loadContacts();
		// Must run before the "list" block below: addRecipientChip inserts before numberInput,
		// which therefore has to exist already as the last child.
		initRecipientInput();
		// A "list" extra replaces selectedContacts, and each contact gets a chip labelled with its
		// trimmed display name; after that the saved draft is restored.
		if (getIntent().getSerializableExtra("list") != null) {
			selectedContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("list");
			for (ContactBean contactBean : selectedContacts) {
				addRecipientChip(contactBean.getDisplayName().trim());
				scrollToView(recipientContainer.getChildAt(recipientContainer.getChildCount() - 1));
			}
			if (!TextUtils.isEmpty(pendingContent)) {
				contentView.setText(pendingContent);

			}
		}

		BroadcastHelper.registerFinishReceiver(NewSMSActivity.this, finishReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static draft so that it does not leak into the next instance.
		pendingContent = "";
		hideKeyboard();
		BroadcastHelper.unregisterReceiver(NewSMSActivity.this, finishReceiver);

	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

	}

	/**
	 * 加载联系人
	 */
	private void loadContacts() {
		// The column order of this projection fixes the indices 0 to 6 that onQueryComplete reads,
		// so reordering it breaks those reads. Rows are sorted by sort key with localized
		// collation, in ascending order.
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,
				Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		contactQueryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 初始化输入面板
	 */
	private void initRecipientInput() {
		// Tapping the container focuses its last child and shows the keyboard; the cast to
		// EditText relies on numberInput always being that last child.
		recipientContainer = (ViewGroup) findViewById(R.id.l1);
		recipientContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tchildCount = recipientContainer.getChildCount();
				if (tchildCount >= 1) {
					EditText curEdit = (EditText) recipientContainer.getChildAt(tchildCount - 1);

					curEdit.requestFocus();
					InputMethodManager imd = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imd.showSoftInput(curEdit, 0);

				}

			}
		});
		// 动态创建号码输入框
		numberInput = new EditText(this);
		// 屏幕适配代码，修改字体大小
		if (ScreenMetrics.screenHeight < 1280) {
			numberInput.setTextSize(15f);
		}
		numberInput.setSelection(numberInput.getText().length());
		numberInput.setTextColor(Color.WHITE);
		numberInput.setHint("输入号码");
		numberInput.setBackgroundResource(R.drawable.sms_input_num_long);
		numberInput.requestFocus();
		numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// Limits typed characters to digits and comma; the comma acts as the separator handled by
		// numberWatcher.
		NumberKeyListener keyListener = new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_FILTER;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] chars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',' };
				return chars;
			}

		};
		numberInput.setKeyListener(keyListener);
		numberInput.setTag("edit");
		numberInput.getBackground().setAlpha(0);
		numberInput.setId(inputId);
		numberInput.setPadding(10, 0, 10, 0);

		String smsContent;
		// An "smscontent" extra fills in the body and is also saved as the draft; contentView is
		// already bound because onCreate finds it before calling this method.
		smsContent = getIntent().getStringExtra("smscontent");
		if (!TextUtils.isEmpty(smsContent)) {
			contentView.setText(smsContent);
			pendingContent = smsContent;
		}

		numberInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当号码输入框失去焦点时，自动添加为联系人
				if (v.getId() == inputId && !hasFocus) {
					String number = numberInput.getText().toString();
					if (number.length() >= 3) {
						addRecipient(number, number);
						numberInput.setText("");
						// 滚动当前联系人
						View scroll = recipientContainer.getChildAt(recipientContainer.getChildCount() - 1);
						scrollToView(scroll);

					}

				}
			}

		});
		// 监听输入号码，当输入逗号时，自动添加为联系人
		TextWatcher numberWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					// With 3 or fewer characters, a comma just drops the last character, so "13,"
					// becomes "13". With longer text containing a comma, everything but the last
					// character becomes a recipient, so "10086," adds "10086". The setText calls
					// run this watcher again, this time on comma-free or empty text.
					if (s.length() <= 3 && s.toString().contains(",")) {
						CharSequence c = s.toString().subSequence(0, s.length() - 1);
						numberInput.setText(c);
						numberInput.setSelection(c.length());
					} else if (s.length() > 3) {
						if (s.toString().contains(",")) {
							String number = s.toString().substring(0, s.length() - 1);
							addRecipient(number, number);
							numberInput.setText("");
						}
						// Runs for any text longer than 3 characters, comma or not.
						View scroll = recipientContainer.getChildAt(recipientContainer.getChildCount() - 1);
						scrollToView(scroll);

					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		numberInput.addTextChangedListener(numberWatcher);
		// Added last; every chip is later inserted before it.
		recipientContainer.addView(numberInput);

	}

	/**
	 * 滚动到输入面板的最后一个联系人
	 * 
	 * @param view
	 *            最后一个联系人视图
	 */
	private void scrollToView(final View view) {
		// After 500 ms, if the view's bottom lies below the container's bottom, or at least one
		// view height of space is left beneath it, the container's height is set to the view's
		// bottom. For example, container bottom 200 and view bottom 260 gives height 260;
		// container bottom 300, view bottom 150 and view height 100 gives height 150. The check
		// reads positions only when the Runnable runs.
		if (view == null) {
			return;
		}
		// 当前位置与底端的距离
		int currentLength = view.getBottom();
		int targetHeight = recipientContainer.getBottom();
		int targetLength = view.getHeight();
		// Created on the main thread, so the Runnable also runs there and may touch views.
		Handler handler = new Handler() {
		};

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (view.getBottom() > recipientContainer.getBottom()
						|| recipientContainer.getBottom() - view.getBottom() >= view.getHeight()) {
					LayoutParams lp = (LayoutParams) recipientContainer.getLayoutParams();
					lp.height = view.getBottom();
					recipientContainer.setLayoutParams(lp);
				}
			}
		}, 500);
	}

	/**
	 * 添加联系人
	 */
	private void addRecipient(String name, String num) {
		// Returns without doing anything when the input holds "" or " ", whatever name and num are
		// passed. Callers therefore call this before they clear the input, and the suggestion
		// click first copies the name into it.
		if (numberInput.getText().toString().equals(" ") || numberInput.getText().toString().equals("")) {
			return;
		} else {
			// 动态创建联系人输入
			TextView localTextView = new TextView(this);
			localTextView.setMaxEms(13);
			// 屏幕适配代码，修改联系人输入框字体
			if (ScreenMetrics.screenHeight < 1280) {
				localTextView.setTextSize(13f);
			}
			localTextView.setSingleLine();
			localTextView.setText(name);
			localTextView.setTextColor(Color.WHITE);
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setBackgroundResource(R.drawable.bg_sms_contact_btn);
			localTextView.setOnClickListener(new ContactTagClickListener());
			// The number is the tag, which ContactTagClickListener matches to find the contact to
			// remove.
			localTextView.setTag(num);

			// Inserting at childCount - 1 puts the chip just before numberInput, which stays last.
			recipientContainer.addView(localTextView, recipientContainer.getChildCount() - 1);

			// After a chip is added there are at least 2 children, so this branch picks the
			// shorter input background.
			if (recipientContainer.getChildCount() > 1) {
				numberInput.setBackgroundResource(R.drawable.sms_input_num);
			} else {
				numberInput.setBackgroundResource(R.drawable.sms_input_num_long);

			}
			// Appended without a duplicate check; only the suggestion click filters out
			// duplicates.
			ContactBean contact = new ContactBean();
			contact.setDisplayName(name);
			contact.setPhoneNum(num);
			if (selectedContacts == null) {
				selectedContacts = new ArrayList<ContactBean>();
			}
			selectedContacts.add(contact);

			suggestionList.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only draws a chip for a contact that is already in selectedContacts. Its tag is the display
	 * name rather than the number, so removing it matches by name.
	 */
	private void addRecipientChip(String name) {

		// 动态创建联系人输入
		TextView localTextView = new TextView(this);
		localTextView.setMaxEms(13);
		// 屏幕适配代码，修改联系人输入框字体
		if (ScreenMetrics.screenHeight < 1280) {
			localTextView.setTextSize(13f);
		}
		localTextView.setSingleLine();
		localTextView.setText(name);
		localTextView.setTextColor(Color.WHITE);
		localTextView.setGravity(Gravity.CENTER);
		localTextView.setPadding(0, 0, 5, 0);
		localTextView.setBackgroundResource(R.drawable.bg_sms_contact_btn);
		localTextView.setOnClickListener(new ContactTagClickListener());
		localTextView.setTag(name);

		recipientContainer.addView(localTextView, recipientContainer.getChildCount() - 1);

		if (recipientContainer.getChildCount() > 1) {
			numberInput.setBackgroundResource(R.drawable.sms_input_num);
		} else {
			numberInput.setBackgroundResource(R.drawable.sms_input_num_long);

		}

	}

	/**
	 * 当联系人被点击时，删除该联系人，注意需要同步调整selectedContacts
	 */
	private class ContactTagClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// The tag is either a number (typed or suggested chips) or a name (picker or intent
			// chips). The first contact whose trimmed name or whose number equals it is removed.
			// The break matters, because continuing a for-each loop after removing from the list
			// would throw ConcurrentModificationException.
			recipientContainer.removeView(view);
			String delt = (String) view.getTag();

			// 标签可能是姓名，也可能是号码
			for (ContactBean c : selectedContacts) {
				if (c.getDisplayName().trim().equals(delt) || (delt != null && delt.equals(c.getPhoneNum()))) {
					selectedContacts.remove(c);
					break;
				}

			}
			scrollToView(recipientContainer.getChildAt(recipientContainer.getChildCount() - 1));

		}
	}

	// 获取从选择联系人界面返回的数据，数据为List<ContactBean>类型
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10000 with result code 10011 is handled. The returned list replaces
		// selectedContacts, and every child except the last (numberInput) is removed before the
		// chips are drawn again.
		if (requestCode == 10000 && resultCode == 10011) {

			if (data.getSerializableExtra("data") != null) {

				selectedContacts.clear();
				selectedContacts = (List<ContactBean>) data.getSerializableExtra("data");
				recipientContainer.removeViews(0, recipientContainer.getChildCount() - 1);

				for (ContactBean contactBean : selectedContacts) {
					addRecipientChip(contactBean.getDisplayName().trim());
					scrollToView(recipientContainer.getChildAt(recipientContainer.getChildCount() - 1));
				}

			}

		}

	}

	/**
	 * Created in initRecipientInput; read by the add button, addRecipient, commitInput and the
	 * suggestion click.
	 */
	private EditText numberInput; // 输入框，用于输入号码

	/**
	 * 搜索显示的联系人为符合条件的联系人的集合
	 * 
	 * @param groupList
	 *            联系人列表
	 */
	private void showSuggestions(List<ContactBean> groupList) {
		// Called from onQueryComplete with the full contact list; each call builds a new adapter.
		suggestionAdapter = new ContactSearchAdapter(this);
		suggestionAdapter.setContacts(groupList);
		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setTextFilterEnabled(true);
		suggestionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ContactBean selectedContact = suggestionAdapter.getContact(pos);
				boolean shouldAdd = true;
				// Duplicates are found by exact equality of phone numbers, so a number that
				// differs only in spaces still counts as new.
				if (selectedContacts != null && selectedContacts.size() >= 1) {
					for (ContactBean c : selectedContacts) {
						if (c.getPhoneNum().equals(selectedContact.getPhoneNum())) {
							shouldAdd = false;
							break;
						}
					}
				}
				if (shouldAdd) {
					// addRecipient要求号码输入框非空，因此先将联系人的姓名赋给号码输入框
					numberInput.setText(selectedContact.getDisplayName());
					addRecipient(numberInput.getText().toString().trim(), selectedContact.getPhoneNum());
					numberInput.setText("");
				} else {
					suggestionList.setVisibility(View.INVISIBLE);
					numberInput.setText("");
				}

			}

		});
		// 屏幕没有输入状态时，隐藏软键盘
		suggestionList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops and some view has focus, the keyboard is hidden.
				if (scrollState == SCROLL_STATE_IDLE && getCurrentFocus() != null) {
					((InputMethodManager) NewSMSActivity.this.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(NewSMSActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 判断输入内容是否为数字
	 */
	private boolean isPhoneNumber(String str) {
		// Accepts an optional sign followed by digits with an optional decimal part, or by an
		// optional decimal part alone. "13800000000" matches and "138a" does not; "" and "+" also
		// match, since every part after the sign is optional.
		Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_add:
			// Opening the panel hides the keyboard first; the adapter over quickReplies is created
			// once and then reused.
			if (templatePanel.getVisibility() == View.GONE) {
				hideKeyboard();
				templatePanel.setVisibility(View.VISIBLE);
				if (templateAdapter == null) {

					templateAdapter = new ArrayAdapter<String>(this, R.layout.sms_list_item, quickReplies);
				}
				smsTemplateList.setAdapter(templateAdapter);
			} else {
				templatePanel.setVisibility(View.GONE);
			}

			break;
		case R.id.neirong:// 输入框的点击事件 模板隐藏
			if (templatePanel.getVisibility() == 0) {
				templatePanel.setVisibility(8);
			}
			break;
		default:
			break;
		}
	}

	private void commitInput() {
		Editable editable = numberInput.getEditableText();
		String number = editable.toString();

		// Text shorter than 3 characters adds nothing; the input just gets focus back.
		if ((number == null) || number.length() < 3) {
			numberInput.requestFocus();

			return;
		}

		if (number.length() >= 3) {

			addRecipient(number, number);
			numberInput.setText("");
			View scroll = recipientContainer.getChildAt(recipientContainer.getChildCount() - 1);
			scrollToView(scroll);

		}

	}

	// 异步从数据库查询数据，利于用户体验
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Runs on the main thread, where the handler was created, so it may update views. A
			// null or empty cursor leaves contactList as it was and sets no suggestions.
			if (cursor != null && cursor.getCount() > 0) {
				contactList = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					// The column indices follow the projection order in loadContacts.
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String phoneNum = cursor.getString(2);
					String sortKey = cursor.getString(3);// 取得sort key
					int contactId = cursor.getInt(4);// 取得 联系人 id
					Long photoId = cursor.getLong(5);// 取得 头像 id
					String lookUpKey = cursor.getString(6);

					ContactBean contact = new ContactBean();
					contact.setDisplayName(name);
					contact.setPhoneNum(phoneNum);
					contact.setSortKey(sortKey);
					contact.setContactId(contactId);
					contact.setPhotoId(photoId);
					contact.setLookUpKey(lookUpKey);
					contactList.add(contact);
				}

				if (contactList.size() > 0) {

					showSuggestions(contactList);

				}

			}
			// Closes any cursor that is not null, including an empty one.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
