/*
 * Lets the user pick contacts from a checkable, alphabet-indexed list, choosing the list's
 * contents from the ADDRESS_TYPE_KEY intent extra. The picks live in the static selectedContacts
 * vector, while per-row check marks and the header "select all" flag live in static fields of
 * ContactSelectAdapter. The row, header and done handlers all read and write that shared state.
 * Heavy work runs on WorkExecutor threads, which report back through uiHandler messages: 0
 * refreshes the list, 1 and 2 set the header image, and 3 updates visibility. onCreate must call
 * setListeners before loadFromIntent, because the loaders use uiHandler and the group modes
 * replace the header click listener.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.AppConstants;
import com.zalvafen.echo.util.BroadcastHelper;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.ContactSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SelectAddressContactsActivity extends Activity {

	private ImageButton returnButton;
	private ImageButton doneButton;
	private ListView listView;
	/**
	 * Header checkbox image; its click toggles the selection of every shown row.
	 */
	private ImageView checkImage;// selectAll
	private TextView numberView;// addressbook NumberView
	private List<ContactBean> allContacts = new ArrayList<ContactBean>();
	/**
	 * Contacts that count as already chosen; syncSelection pre-checks rows found both here and in
	 * allContacts, and the done button strips them from the result.
	 */
	private List<ContactBean> allowedContacts = new ArrayList<ContactBean>();
	/**
	 * Static, so it outlives the activity and is shared with other code; onCreate clears it so
	 * each opening starts with no picks.
	 */
	public static Vector<ContactBean> selectedContacts = new Vector<ContactBean>();
	private ContactSelectAdapter adapter;
	private int totalCount = 0;
	/**
	 * Number of rows pre-checked by syncSelection, compared with totalCount to decide the header
	 * state.
	 */
	private int initialSelectedCount = 0;
	private Handler uiHandler = null;
	private ProgressDialog progressDialog;
	private QuickAlphabeticBar alphabeticBar;
	private MyApplication app;
	private ArrayList<ContactBean> passedContacts = null;
	private TextView emptyView = null;
	
	private int requestCode = -1;

	/**
	 * 收到广播时关闭该页
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets other screens close this picker by broadcast; registered in onCreate and
			// unregistered in onDestroy.
			SelectAddressContactsActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears leftovers from an earlier visit, since the vector is static.
		selectedContacts.clear();
		this.setContentView(R.layout.select_contacts_to_send);

		app = (MyApplication) getApplication();
		initViews();
		setListeners();
		loadFromIntent();
		BroadcastHelper.registerFinishReceiver(this, finishReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(this, finishReceiver);
	}

	public void initViews() {
		returnButton = (ImageButton) this.findViewById(R.id.btn_return);
		doneButton = (ImageButton) this.findViewById(R.id.btn_done);
		numberView = (TextView) this.findViewById(R.id.number);
		checkImage = (ImageView) this.findViewById(R.id.check);
		listView = (ListView) this.findViewById(R.id.list);
		emptyView = (TextView) this.findViewById(R.id.nomessage);
		alphabeticBar = (QuickAlphabeticBar) this.findViewById(R.id.fast_scroller);
		alphabeticBar.bindPositionView(SelectAddressContactsActivity.this);
		// The bar has no height until the first layout pass, so its height is captured once after
		// layout and the listener then removes itself so it runs only once.
		alphabeticBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				alphabeticBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
			}
		});
	}

	private void loadFromIntent() {
		Intent i = this.getIntent();
		// Without the type extra nothing is loaded and the list stays empty.
		if (i != null && i.getStringExtra(AppConstants.ADDRESS_TYPE_KEY) != null) {
			if (AppConstants.ADDRESS_CONTACT_KEY.equalsIgnoreCase(i.getStringExtra(AppConstants.ADDRESS_TYPE_KEY))) {
				// Contact mode: every app contact is treated as already chosen, then the phone's
				// contacts are loaded in the background.
				allowedContacts = app.getContacts();
				loadContacts();
			} else if (AppConstants.ADDRESS_CONTACT_SMD_KEY.equalsIgnoreCase(i.getStringExtra(AppConstants.ADDRESS_TYPE_KEY))) {
				allContacts = app.getContacts();
				updateVisibility(null);
				if (null != allContacts && allContacts.size() > 0) {
					setupAdapter(allContacts);
					// The extra is a list of maps keyed "mobile" and "name", each turned into a
					// ContactBean carrying only those two fields.
					final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) i.getSerializableExtra(AppConstants.ADDRESS_WHITE_BLACKLIST_KEY);
					List<ContactBean> contacts = new ArrayList<ContactBean>();
					for (int j = 0; j < list.size(); j++) {
						ContactBean b = new ContactBean();
						b.setPhoneNum(list.get(j).get("mobile"));
						b.setDisplayName(list.get(j).get("name"));
						contacts.add(b);
					}
					// Adds to the initial empty list, so allowedContacts ends up holding just the
					// contacts passed in.
					allowedContacts.addAll(contacts);
					syncSelection();
				}
			} else if (AppConstants.ADDRESS_GROUP_ADD_LIST_KEY.equalsIgnoreCase(i.getStringExtra(com.zalvafen.echo.AppConstants.ADDRESS_TYPE_KEY))) {
				ArrayList<ContactBean> selectedList = (ArrayList<ContactBean>) i.getSerializableExtra("data");
				allContacts = app.getContacts();
				final List<ContactBean> newList = new ArrayList<ContactBean>();
				newList.addAll(allContacts);
				if ((selectedList != null) && (selectedList.size() > 0)) {
					// Group-add mode hides contacts already in the group, matched by ContactBean
					// equality.
					newList.removeAll(selectedList);
				}
				setupAdapter(newList);
				updateVisibility(newList);
				// Replaces the select-all listener set in setListeners, so the header toggles only
				// this filtered list, whose indexes match the adapter rows.
				checkImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						toggleListSelection(newList);
					}
				});
			} else if (AppConstants.ADDRESS_GROUP_MOVE_LIST_KEY.equalsIgnoreCase(i.getStringExtra(AppConstants.ADDRESS_TYPE_KEY))) {
				// Group-move mode shows only the contacts passed in, using an empty list when none
				// are given.
				passedContacts = (ArrayList<ContactBean>) i.getSerializableExtra("data");
				if (passedContacts == null) {
					passedContacts = new ArrayList<ContactBean>();
				}
				setupAdapter(passedContacts);
				updateVisibility(passedContacts);
				checkImage.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						toggleListSelection(passedContacts);
					}
				});
			}
		}
	}

	public void setListeners() {
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		//点击联系人
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ContactBean bean = (ContactBean) adapter.getItem(arg2);
				// Clicks are ignored until some check state exists, which happens only after a
				// sync or toggle has filled the map.
				if (ContactSelectAdapter.checkStates.size() > 0) {
					boolean isChecked = ContactSelectAdapter.checkStates.get(arg2);
					// Rows with no phone number can't be selected and only show a toast.
					if(bean != null && !TextUtils.isEmpty(bean.getPhoneNum())){
						if (isChecked) {
							ContactSelectAdapter.checkStates.put(arg2, false);
							selectedContacts.remove(bean);
							// Unchecking any row means the list is no longer fully selected.
							ContactSelectAdapter.selectAll = false;
							setCheckState(false);
						} else {
							ContactSelectAdapter.checkStates.put(arg2, true);
							selectedContacts.add(bean);
							totalCount = adapter.getCount();
							// The header checks itself once the selection count equals the shown
							// contact count.
							if (selectedContacts.size() == totalCount) {
								ContactSelectAdapter.selectAll = true;
								setCheckState(true);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(SelectAddressContactsActivity.this, "当前联系人无号码!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		//全选
		checkImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleSelectAll();
			}
		});

		//确定
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WorkExecutor.getInstance().execute(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						List<ContactBean> allowed = new ArrayList<ContactBean>();
						allowed.addAll(selectedContacts);
						// allowed becomes the picks that were already chosen; removing them leaves
						// only new picks in the static vector. For example, if A and B are picked
						// and A is already allowed, only B remains.
						allowed.retainAll(allowedContacts);
						selectedContacts.removeAll(allowed);

						if(selectedContacts != null && selectedContacts.size() > 0){
							// Result code 10011 is set only when new picks remain; the intent
							// carries no extras, and the picks stay in selectedContacts.
							setResult(10011, intent);
						}
						finish();
					}
				});
			}
		});

		// Built here rather than in onCreate, so every later call that posts to uiHandler depends
		// on setListeners having run first.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					checkImage.setImageResource(R.drawable.cb_bg_checked);
				} else if (msg.what == 2) {
					checkImage.setImageResource(R.drawable.cb_bg_unchecked);
				} else if (msg.what == 3){
					updateVisibility(null);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置适配器
	 * 
	 * @param list
	 */
	private void setupAdapter(List<ContactBean> list) {
		// The empty-state text shows for a null or empty list, but the adapter is still replaced.
		if(null != list && list.size() > 0){
			emptyView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter = new ContactSelectAdapter(SelectAddressContactsActivity.this, list, alphabeticBar);
		listView.setAdapter(adapter);
		alphabeticBar.setListView(listView);
		// Before the first layout the height may still be 0; the layout listener in initViews sets
		// it again afterwards.
		alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * check if choose the contact from the list.
	 * 判断是否存在
	 * @param name
	 * @param phoneNumber
	 * @return
	 */
	public synchronized boolean containsContact(String name, String phoneNumber) {
		// Matches on display name and number together; TextUtils.equals treats two nulls as equal.
		// It is synchronized, and any exception during the scan, such as the vector shrinking
		// mid-loop, ends the search with false.
		int contactsSize = selectedContacts.size();
		try {
			for (int i = 0; i < contactsSize; i++) {
				String contactName = selectedContacts.get(i).getDisplayName();
				String contactNumber = selectedContacts.get(i).getPhoneNum();
				if (TextUtils.equals(contactName, name) && TextUtils.equals(contactNumber, phoneNumber)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 设置头部全选checkbox状态
	 * 
	 * @param isChecked
	 */
	public void setCheckState(boolean isChecked) {
		if (isChecked) {
			checkImage.setImageResource(R.drawable.cb_bg_checked);
		} else {
			checkImage.setImageResource(R.drawable.cb_bg_unchecked);
		}
	}

	/**
	 * 根据列表元素控制头部全选checkbox是否显示状态
	 * @param list
	 */
	public void updateVisibility(List<ContactBean> list) {
		// A null list falls back to allContacts, which is how the contact and SMD modes call it.
		if (null != list) {
			if (list.size() > 0) {
				numberView.setVisibility(View.VISIBLE);
				checkImage.setVisibility(View.VISIBLE);
			} else {
				numberView.setVisibility(View.GONE);
				checkImage.setVisibility(View.GONE);
			}
		} else {
			if (null != allContacts && allContacts.size() > 0) {
				numberView.setVisibility(View.VISIBLE);
				checkImage.setVisibility(View.VISIBLE);
			} else {
				numberView.setVisibility(View.GONE);
				checkImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载联系人;
	 * 耗时单开线程
	 */
	public void loadContacts() {
		progressDialog = new ProgressDialog(SelectAddressContactsActivity.this);
		progressDialog.setMessage("正在加载,请稍候...");
		progressDialog.setIndeterminate(true);
		// Not cancelable, so only the worker's finally block closes the dialog, and the list setup
		// in onDismiss then runs whether or not loading succeeded.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				updateVisibility(null);
				setupAdapter(allContacts);
				syncSelection();
			}
		});
		progressDialog.show();
		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {
				try {
					ContactLoader cl = new ContactLoader(getApplicationContext());
					allContacts = cl.loadContacts();
					((MyApplication) getApplication()).setBlacklistContacts(allContacts);
					uiHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Rebuilds the selection on a worker thread as allContacts intersected with allowedContacts,
	 * then checks each allContacts row whose name and number are among the picks. Example: with 5
	 * contacts of which 2 are allowed, initialSelectedCount is 2, which is not 5, so selectAll
	 * becomes false and message 2 shows the unchecked header.
	 */
	public void syncSelection() {
		WorkExecutor.getInstance().execute(new Runnable() {
			
			public void run() {
				selectedContacts.clear();
				selectedContacts.addAll(allContacts);
				selectedContacts.retainAll(allowedContacts);
				initialSelectedCount = selectedContacts.size();
				int contactsSize = allContacts.size();
				for (int i = 0; i < contactsSize; i++) {
					String contactName = allContacts.get(i).getDisplayName();
					String contactNumber = allContacts.get(i).getPhoneNum();
					if (containsContact(contactName, contactNumber)) {
						ContactSelectAdapter.checkStates.put(i, true);
					}
					uiHandler.sendEmptyMessage(0);
				}
				totalCount = allContacts.size();
				if (initialSelectedCount == totalCount) {
					ContactSelectAdapter.selectAll = true;
					uiHandler.sendEmptyMessage(1);
				} else {
					ContactSelectAdapter.selectAll = false;
					uiHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * 点击头部全选checkbox
	 */
	public void toggleSelectAll() {
		// Posted to the main thread so the shared lists change in the same thread that handles row
		// clicks.
		uiHandler.post(new Runnable() {
			
			public void run() {
				// Selecting all clears the picks first, so nothing is added twice; deselecting
				// removes only the listed contacts from the vector.
				if (!ContactSelectAdapter.selectAll) {
					if (allContacts != null) {
						selectedContacts.clear();
						for (int i = 0; i < allContacts.size(); i++){
							ContactSelectAdapter.checkStates.put(i, true);
							selectedContacts.add(allContacts.get(i));
							uiHandler.sendEmptyMessage(0);
						}
						ContactSelectAdapter.selectAll = true;
						uiHandler.sendEmptyMessage(1);
					}
				} else {
					if (allContacts != null) {
						for (int i = 0; i < allContacts.size(); i++){
							ContactSelectAdapter.checkStates.put(i, false);
							selectedContacts.remove(allContacts.get(i));
							uiHandler.sendEmptyMessage(2);
						}
						ContactSelectAdapter.selectAll = false;
						uiHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
	
	/**
	 * Same as toggleSelectAll but over the given list; row indexes in the check-state map follow
	 * that list's positions, so it must be the list the adapter shows.
	 */
	public void toggleListSelection(final List<ContactBean> list) {
		uiHandler.post(new Runnable() {
			
			public void run() {
				if (!ContactSelectAdapter.selectAll) {
					if (list != null) {
						selectedContacts.clear();
						for (int i = 0; i < list.size(); i++){
							ContactSelectAdapter.checkStates.put(i, true);
							selectedContacts.add(list.get(i));
							uiHandler.sendEmptyMessage(0);
						}
						ContactSelectAdapter.selectAll = true;
						uiHandler.sendEmptyMessage(1);
					}
				} else {
					if (list != null) {
						for (int i = 0; i < list.size(); i++){
							ContactSelectAdapter.checkStates.put(i, false);
							selectedContacts.remove(list.get(i));
							uiHandler.sendEmptyMessage(2);
						}
						ContactSelectAdapter.selectAll = false;
						uiHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
}
