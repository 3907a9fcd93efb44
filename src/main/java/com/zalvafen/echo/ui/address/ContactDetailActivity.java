/*
 * Shows one contact's details: avatar, name, a clickable row for each phone number and the stored
 * conversation history for all of the contact's numbers. Buttons on the page dial, open a new SMS,
 * open the edit screen, or add the contact's numbers to a black or white list. onCreate reads the
 * ContactBean passed under the "contactbean" extra and builds the number lists and views. onResume
 * reloads the history on a WorkExecutor thread, which posts the results back to the main-thread
 * Handler. The same handler also receives messages from CallHelper and the request manager, which
 * only show toasts.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.CommunicationBean;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.BitmapUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.view.MListView;
import com.zalvafen.echo.view.adapter.CommunicationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactDetailActivity extends Activity implements OnClickListener {

	/**
	 * PHOTO_TYPE_1 and PHOTO_TYPE_3, together with the literal "2", double as avatar codes in
	 * onCreate and as record type codes in loadCommunications.
	 */
	protected static final String PHOTO_TYPE_1 = "1";
	protected static final String EMPTY_VALUE = "";
	protected static final String PHOTO_TYPE_3 = "3";
	protected static final String DEFAULT_PHOTO_TYPE = PHOTO_TYPE_1;
	protected static final String TYPE_ZERO = "0";
	/**
	 * What values the handler receives from loadCommunications: a filled list or no records at
	 * all.
	 */
	private static final int MSG_LOAD_DONE = 0;
	private static final int MSG_EMPTY = 1;

	protected MListView listView;
	protected ContactDao dbHelper;

	private ArrayList<CommunicationBean> communications;

	private CommunicationAdapter adapter;
	private Context context;
	private String phoneNum; // 联系人号码

	/**
	 * Numbers whose history is loaded: the main number first, then only the non-empty extra
	 * numbers.
	 */
	private ArrayList<String> phoneNumbers = new ArrayList<String>();

	// 编辑按钮
	private ImageButton editButton;
	// 返回按钮
	private ImageButton backButton;
	// 显示空数据
	private TextView emptyView;

	// 存放所有的电话号码
	private LinearLayout phoneContainer;

	/**
	 * Shared by both list dialogs; each dialog case reconfigures it before showing it.
	 */
	private AlertDialog.Builder dialogBuilder;
	// 联系人
	private ContactBean contact;

	private AlertDialog dialog;
	private EchoRequestManager requestManager;

	/**
	 * Numbers shown as rows: the main number plus every extra number, empty ones included.
	 */
	private List<String> phoneList = new ArrayList<String>();

	private String[] items = { "", "", "", "" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.contact_detail_page);
		// 获取传过来的联系人
		if (getIntent().getExtras() == null
				|| getIntent().getExtras().get("contactbean") == null) {
			// Finishing inside onCreate makes the system go straight to onDestroy, so onResume
			// never runs with an unset contact.
			finish();
		} else {
			// 获取传递过来的联系人信息
			contact = (ContactBean) getIntent().getExtras().get("contactbean");

			phoneNum = contact.getPhoneNum();

			phoneNumbers.add(phoneNum);

			List<String> morenumbers = contact.getMorenumbers();

			// Blank entries are skipped, so with extras ["", B] phoneNumbers becomes [A, B] for
			// main number A.
			int size = morenumbers.size();
			for (int i = 0; i < size; i++) {
				if (!TextUtils.isEmpty(morenumbers.get(i))) {
					phoneNumbers.add(morenumbers.get(i));
				}
			}

			String photoPath = contact.getPhotoPath();

			// 头像
			if (!TextUtils.isEmpty(photoPath)) {
				ImageView faceImg = (ImageView) findViewById(R.id.img_face);
				// The codes "1", "2" and "3" pick a built-in avatar. Any other non-empty value is
				// treated as an image path. An empty value leaves the layout's default image.
				if (PHOTO_TYPE_1.equals(photoPath)) {
					faceImg.setImageResource(R.drawable.img_tx1);
				} else if ("2".equals(photoPath)) {
					faceImg.setImageResource(R.drawable.img_tx2);
				} else if (PHOTO_TYPE_3.equals(photoPath)) {
					faceImg.setImageResource(R.drawable.img_tx3);
				} else {
					// The image is loaded at 120x120 and shaped into a face bitmap; if loading
					// gives null, the first built-in avatar is used instead.
					Bitmap bitmap = BitmapUtil.loadBitmap(photoPath, 120, 120);
					if (bitmap != null) {
						faceImg.setImageBitmap(BitmapUtil.toFaceBitmap(bitmap));
					} else {
						faceImg.setImageResource(R.drawable.img_tx1);
					}
				}
			}

			// Must run after contact and phoneNum are set, because it reads both for the title.
			initViews();
			phoneContainer = (LinearLayout) findViewById(R.id._inputnum);

			@SuppressWarnings("unused")
			String groupId = contact.getGroupId() + "";

			// Unlike phoneNumbers, this list keeps empty extras, so each one still gets a row.
			phoneList.add(contact.getPhoneNum());
			if (contact.getMorenumbers() != null
					&& contact.getMorenumbers().size() > 0) {
				phoneList.addAll(contact.getMorenumbers());
			}

			showPhoneNumbers();

			MyApplication app = ((MyApplication) getApplication());

			// The handler is registered with this manager in onResume, not here, so it is
			// re-attached each time the page returns to the foreground.
			requestManager = app.getSyncManager();
			app.addActivity(this);
		}
	}

	private void initViews() {
		dialogBuilder = new AlertDialog.Builder(this);

		TextView contactName = (TextView) findViewById(R.id.tv_contactname);
		String name = "";
		if (contact != null) {
			name = contact.getDisplayName();
		}
		// A contact with no display name is titled by its main number.
		if (TextUtils.isEmpty(name)) {
			name = phoneNum;
		}
		contactName.setText(name);

		editButton = (ImageButton) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		emptyView = (TextView) findViewById(android.R.id.empty);
		phoneContainer = (LinearLayout) findViewById(R.id._inputnum);

		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_sms).setOnClickListener(this);
		findViewById(R.id.ib_black).setOnClickListener(this);
		findViewById(R.id.ib_white).setOnClickListener(this);

		// 短信列表控件
		listView = (MListView) findViewById(R.id.listview);
		communications = new ArrayList<CommunicationBean>();
		adapter = new CommunicationAdapter(this, communications);
		listView.setAdapter(adapter);
		// The empty view shows until the first load message arrives from the worker.
		setEmptyState(true);
	}

	/**
	 * 显示电话号码
	 */
	private void showPhoneNumbers() {
		// 清空现有
		phoneContainer.removeAllViews();
		// The loop variable is final so that each row's click listener dials its own number.
		for (final String b : phoneList) {
			View phoneView = LayoutInflater.from(context).inflate(
					R.layout.contact_phone_layout, null);
			TextView number = (TextView) phoneView.findViewById(R.id.tv_phone);
			number.setText(b);
			number.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CallHelper.placeCall(context, b, handler);
				}
			});
			phoneContainer.addView(phoneView);
		}
		phoneContainer.invalidate();
	}

	/**
	 * 设置空状态
	 * 
	 * @param empty
	 */
	private void setEmptyState(boolean empty) {
		if (empty) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the history after returning from a call or SMS
		// screen.
		if (requestManager != null) {
			requestManager.setResultHandler(handler);
		}
		if (!TextUtils.isEmpty(phoneNum)) {
			loadCommunications(phoneNum);
		} else {
			handler.sendEmptyMessage(MSG_EMPTY);
		}
		CallHelper.dismissCallNotify(context);
	}

	/**
	 * Runs on the main thread and is the only place list and empty-view state change after a load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The codes 1092, 1050 and 1053 only show a toast; they do not touch the list.
			case 1092:
				CallHelper.dismissCallNotify(context);
				DialogUtil.showToast(((MyApplication) getApplication()),
						"呼叫失败，请检查呼叫号码是否正确！", Toast.LENGTH_LONG);
				break;
			case 1050:// 无网
				Toast.makeText(context, "当前无可用网络!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1053:
				Toast.makeText(context, "设置成功!", Toast.LENGTH_SHORT).show();
				break;
			// Replaces the field with the list copy sent by the worker and shows the list, even if
			// that copy is empty.
			case MSG_LOAD_DONE:
				communications = msg.getData().getParcelableArrayList(
						"comboslist");
				updateList(communications);
				setEmptyState(false);
				break;
			case MSG_EMPTY:
				setEmptyState(true);
				break;
			}
		};
	};

	/**
	 * 加载联系人通讯记录
	 * 
	 * @param address
	 */
	private void loadCommunications(final String address) {
		// Database reads run off the main thread; results come back only as handler messages.
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Each load fills its own list; the main thread gets copies of it.
				ArrayList<CommunicationBean> communications = new ArrayList<CommunicationBean>();
				// A new ContactDao is made per load and kept in the field so onDestroy can release
				// the latest one.
				dbHelper = new ContactDao(context);
				// The HashSet drops duplicate numbers, so each number is queried only once. The
				// query order then follows the set's iteration order, not the original order.
				Set<String> phoneSet = new HashSet<String>();
				for (String phone : phoneNumbers) {
					String number = phone;
					phoneSet.add(number);
				}
				// 将号码转为列表
				List<String> phoneList = new ArrayList<String>();
				for (String phone : phoneSet) {
					phoneList.add(phone);
				}
				int size = phoneList.size();
				// Records from every number accumulate in one list, so each message carries
				// everything loaded so far.
				for (int i = 0; i < size; i++) {
					Cursor cursor = null;
					String number = phoneList.get(i);
					try {
						cursor = dbHelper.getConversation(number);

						while (cursor != null && cursor.moveToNext()) {
							// The list is cleared only on the first row of the first queried
							// number.
							if (cursor.isFirst() && i == 0) {
								communications.clear();
							}

							// Column 0 is the date, 1 the type and 2 the content, as returned by
							// getConversation.
							String type = cursor.getString(1);
							String content = cursor.getString(2);
							String date = cursor.getString(0);
							// 根据类型和内容确定显示类型
							int messageType;
							// Display type comes from both fields. Empty content with type "1",
							// "2" or "3" gives 1, 2 or 3, and any other type gives 6. Non-empty
							// content with type "1" gives 4, "0" gives 5, and anything else gives
							// 7.
							if (TextUtils.isEmpty(content)) {
								if (PHOTO_TYPE_1.equals(type)) {
									messageType = 1;
								} else if ("2".equals(type)) {
									messageType = 2;
								} else if (PHOTO_TYPE_3.equals(type)) {
									messageType = 3;
								} else {
									messageType = 6;
								}
							} else {
								if (PHOTO_TYPE_1.equals(type)) {
									messageType = 4;
								} else if (TYPE_ZERO.equals(type)) {
									messageType = 5;
								} else {
									messageType = 7;
								}
							}
							CommunicationBean combo = new CommunicationBean(
									number, type, content, date, messageType);

							communications.add(combo);
						}
					} finally {
						// The DAO is released together with the cursor, and only when a cursor was
						// returned.
						if (cursor != null) {
							cursor.close();
							if (dbHelper != null) {
								dbHelper.release();
							}
						}
					}

					// MSG_EMPTY is sent only when nothing was found after the last number. In
					// every other case a sorted copy is posted, one message per number. For two
					// numbers with 3 and 0 records, both messages carry the same 3 records.
					if (communications.size() == 0
							&& (i == size - 1)) {
						handler.sendEmptyMessage(MSG_EMPTY);
					} else {
						// 排序
						Collections.sort(communications);
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("comboslist",
								new ArrayList<CommunicationBean>(communications));
						msg.setData(bundle);
						msg.what = MSG_LOAD_DONE;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DAO created by the most recent load, if any.
		if (dbHelper != null) {
			dbHelper.release();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// Logs how many milliseconds finish() took.
			long start = System.currentTimeMillis();
			finish();
			DebugLog.log((System.currentTimeMillis() - start) + "");
			break;
		case R.id.btn_edit:
			// The detail page closes after opening the editor, so returning from the editor does
			// not land back on it.
			Intent intent = new Intent(this,
					ContactNewAddContactActivity.class);
			intent.putExtra("contactbean", contact);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_call:
			// 呼叫
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			ArrayList<String> numList = new ArrayList<String>();
			List<String> numbers = contact.getMorenumbers();
			for (int i = 0; i < numbers.size(); i++) {
				numList.add(numbers.get(i));
			}

			if (numList != null && numList.size() > 0) {

				// The main number is appended last. With extras [B, C] and main A, the items are
				// B, C, A, and tapping the third item dials A.
				numList.add(contact.getPhoneNum());

				final String[] b = (String[]) numList.toArray(new String[0]);
				builder.setTitle("拨号").setItems(b,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String phoneNum = b[which];
								CallHelper.placeCall(context, phoneNum, handler);
							}
						}).show();
			} else {
				// With no extra numbers, the main number is dialed without a picker.
				CallHelper.placeCall(context, contact.getPhoneNum(), handler);
			}
			break;
		case R.id.btn_sms:
			// 发消息
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			ArrayList<String> numList1 = new ArrayList<String>();
			List<String> numbers1 = contact.getMorenumbers();
			for (int i = 0; i < numbers1.size(); i++) {
				numList1.add(numbers1.get(i));
			}

			if (numList1 != null) {
				if (numList1.size() > 0) {
					numList1.add(contact.getPhoneNum());
					final String[] b = (String[]) numList1
							.toArray(new String[0]);
					builder1.setTitle("信息")
							.setItems(b, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends NewSMSActivity a one-element list holding a new
									// ContactBean with the contact's name and only the chosen
									// number.
									ArrayList<ContactBean> list = new ArrayList<ContactBean>();
									if (contact != null) {
										ContactBean contact1 = new ContactBean();
										contact1.setDisplayName(contact
												.getDisplayName());
										contact1.setPhoneNum(b[which]);
										list.add(contact1);
										Intent intent = new Intent(
												ContactDetailActivity.this,
												NewSMSActivity.class);
										intent.putExtra("list", list);
										startActivity(intent);
										finish();
									}
								}
							}).show();
				} else {
					// With no extras, the original contact object itself is passed to the SMS
					// screen.
					ArrayList<ContactBean> list = new ArrayList<ContactBean>();
					list.add(contact);
					Intent smsIntent = new Intent(this, NewSMSActivity.class);
					smsIntent.putExtra("list", list);
					startActivity(smsIntent);
					finish();
				}
			}
			break;
		case R.id.ib_black:
			// Ids 0 and 1 are handled in onCreateDialog as the black-list and white-list
			// confirmations.
			this.showDialog(0);
			break;
		case R.id.ib_white:
			this.showDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Each case sets up the shared builder and shows it directly; the value returned is whatever
	 * the superclass gives.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			if (dialogBuilder == null) {
				dialogBuilder = new AlertDialog.Builder(this);
			}

			dialogBuilder.setMessage("您确定要将该联系人加入黑名单吗？");
			dialogBuilder.setTitle("黑名单");
			dialogBuilder.setIcon(android.R.drawable.ic_input_add);
			dialogBuilder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Joins the main number with every extra number, e.g. A with extras
							// [B, C] gives "A,B,C". The joined string is stored in PrefsStore
							// before sendBlackAdd is called.
							StringBuilder phoneBuilder = new StringBuilder(
									phoneNum);
							// 组装
							for (String phone : contact.getMorenumbers()) {
								phoneBuilder.append(",").append(phone);
							}

							PrefsStore
									.getInstance()
									.setBlackAdd(context,
											phoneBuilder.toString());
							// List type 1 goes with the black-list dialog; the white-list case
							// stores 2.
							PrefsStore.getInstance().setBlackType(context, 1);
							requestManager.sendBlackAdd();
						}
					});
			dialogBuilder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogBuilder.show();
			break;

		case 1:
			if (dialogBuilder == null) {
				dialogBuilder = new AlertDialog.Builder(this);
			}

			dialogBuilder.setTitle("白名单");
			dialogBuilder.setIcon(android.R.drawable.ic_input_add);
			dialogBuilder.setMessage("您确定要将该联系人加入白名单吗？");
			dialogBuilder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder phoneBuilder = new StringBuilder(
									phoneNum);
							// 组装
							for (String phone : contact.getMorenumbers()) {
								phoneBuilder.append(",").append(phone);
							}

							PrefsStore
									.getInstance()
									.setBlackAdd(context,
											phoneBuilder.toString());
							// Same stored numbers as the black-list case, with type 2.
							PrefsStore.getInstance().setBlackType(context, 2);
							requestManager.sendBlackAdd();
						}
					});
			dialogBuilder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogBuilder.show();
			break;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Turns a comma-separated string of group ids into a comma-separated string of group titles,
	 * e.g. "4,7" whose groups are titled Work and Family gives "Work,Family". Null, empty or "-1"
	 * gives an empty string.
	 */
	public String getGroupTitles(String id) {
		String group = "";
		if (id != null && !EMPTY_VALUE.equalsIgnoreCase(id)
				&& !"-1".equalsIgnoreCase(id)) {
			String[] groups = id.split(",");
			if (groups == null || groups.length <= 0) {
				return group;
			}
			String title = "";
			Cursor cursor = null;
			String[] columns = new String[] { "_id", "title" };
			ContentResolver cr = getContentResolver();
			// One content-resolver query per id, matched on _id.
			for (int i = 0; i < groups.length; i++) {
				cursor = cr.query(EchoDatabaseContract.GroupColumns.contentUri,
						columns, "_id = ?", new String[] { groups[i] }, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					// 标题为空时沿用上一个标题
					if (cursor.getString(cursor.getColumnIndex("title")) != null
							&& !EMPTY_VALUE.equals(cursor.getString(cursor
									.getColumnIndex("title")))) {
						title = cursor.getString(cursor
								.getColumnIndex("title"));
					}
					// The first title starts the result; later titles are prefixed with a comma.
					if (group.equals("")) {
						group = title;
					} else {
						group = group + "," + title;
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return group;
	}

	/**
	 * The adapter is given the list that arrived in the message; the null check skips the update
	 * if no adapter was created.
	 */
	private void updateList(ArrayList<CommunicationBean> communications) {
		if (adapter != null) {
			adapter.replaceData(communications);
		}
	}
}
