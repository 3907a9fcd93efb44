/*
 * Shows the list of SMS conversation threads and keeps it current while the screen is alive.
 * ThreadLoader queries the threads and posts them back to uiHandler under "threads"; the handler
 * swaps in a new smsList, and refreshList pushes it into the adapter and toggles the empty view.
 * Observers on the thread and contact URIs and a refresh broadcast set the shared dirty flag,
 * which onResume and the delayed 10901 message use to reload. Long-pressing a row opens one of two
 * menus, chosen by whether the thread has a name, for viewing, adding, deleting or blacklisting
 * and whitelisting its address.
 */
package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.SMSBean;
import com.zalvafen.echo.ui.address.ContactAddToContactsActivity;
import com.zalvafen.echo.ui.address.ContactDetailActivity;
import com.zalvafen.echo.ui.address.ContactNewAddContactActivity;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.util.BroadcastHelper;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.ThreadLoader;
import com.zalvafen.echo.view.adapter.SmsListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsActivity extends Activity implements AdapterView.OnItemLongClickListener{
	
	/**
	 * Tag passed to Logger2 for every log line from this screen.
	 */
	private static final String TAG = SmsActivity.class.getName();
	private SmsListAdapter adapter;
	private ListView listView;
	private ImageButton newSmsButton;//点击转到新建短信页面的button
	private ImageButton deleteButton;
	private ThreadLoader threadLoader;
	/**
	 * Replaced wholesale by each loader result in uiHandler. Menu actions and the delete button
	 * read it by list position. It stays empty until the first load arrives.
	 */
	private List<SMSBean> smsList = new ArrayList<SMSBean>();
	private EchoRequestManager smsService;
	private EditText searchEdit;
	protected Context context ;
	/**
	 * Type stored by updateAddressList for the blacklist option; flagTwo below is the whitelist
	 * type.
	 */
	private static final int flagOne = 1;
	private static final int flagTwo = 2;
	/**
	 * Menu for threads with no contact name; the index of each entry is the case number in
	 * showUnknownNumberMenu, so the order must match the switch.
	 */
	private String [] contactMenuItems = {"添加到新建联系人","添加到已有联系人","删除","加入黑名单","加入白名单"};
	/**
	 * Menu for threads with a contact name; indices 0 to 3 map to the cases in
	 * showKnownContactMenu.
	 */
	private String [] knownMenuItems = {"查看联系人","删除","加入黑名单","加入白名单"};
	private TextView emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.home_sms_page);
		// Must run before reloadThreads, because initViews creates threadLoader and the adapter
		// that the reload and its result use.
		initViews();
		smsService = ((MyApplication)getApplication()).getSyncManager();
		reloadThreads();
		
		// Matched by the unregister call in onDestroy.
		BroadcastHelper.registerRefreshReceiver(this, changeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request manager can be null. When it is set, uiHandler becomes its result handler
		// each time the screen returns, so its replies land here.
		if(smsService!=null){
			smsService.setResultHandler(uiHandler);
			smsService.checkUnreadFeedback();

		}
		// Changes seen while paused only set dirty; the flag is cleared before reloading, so the
		// reload happens once per resume.
		if (dirty) {
			dirty = false;
			reloadThreads();
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(context);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(context);
		
	}
	
	/**
	 * 加载短信列表在view里
	 */
	protected void refreshList() {
		// Any size below 1 means there are no threads, so the empty text is shown instead of the
		// list.
		if(smsList.size()<1){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		// Needed on every refresh because uiHandler assigns a new list object, and the adapter
		// would otherwise keep the old one.
		adapter.setSmsList(smsList);
		adapter.notifyDataSetChanged();
	}
	
	//隐藏输入法键盘
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so searchEdit must already be set by initViews.
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	/**刷新threads 列表*/
	protected void reloadThreads() {
		Logger2.log(TAG, "监听到数据库Threads组发生变化，执行重新搜库");
		// Asynchronous; the result comes back to uiHandler, which replaces smsList.
		threadLoader.loadThreads(0);//重新搜库
		
	}
	/**初始化控件*/
	public void initViews() {
		emptyView = (TextView) findViewById(R.id.nomessage);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemLongClickListener(this);
		adapter = new SmsListAdapter(context);
		adapter.setSmsList(smsList);
		listView.setAdapter(adapter);
		// The loader reports to uiHandler, so its messages are handled on the main thread.
		threadLoader = new ThreadLoader(context, uiHandler);//用于去数据库重新访问数据
		// Passing true also reports changes to URIs below these, such as single rows. Both
		// observers are removed in onDestroy.
		getContentResolver().registerContentObserver(EchoDatabaseContract.ThreadColumns.contentUri, true, smsObserver);
		getContentResolver().registerContentObserver(EchoDatabaseContract.ContactColumns.contentUri, true, contactObserver);
		//点击短信列表进入对话框
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String,String> map = new HashMap<String,String>();
				// Address and name are passed as extras so the conversation screen can open that
				// thread.
				SMSBean bean = adapter.getSms(position);
				map.put("phoneNumber",bean.getAddress());
				map.put("name", bean.getName());
				Logger2.log(TAG, "点击的对方号码为:"+bean.getAddress());
				ActivityNavigator.startActivityClearTop(SmsActivity.this, MessageBoxList.class,map);
				// Clearing the field fires onTextChanged with empty text, which shows unread
				// markers again and runs search("") to restore the full list.
				searchEdit.setText(null);
			 }
		});
		newSmsButton = (ImageButton) findViewById(R.id.newsms);
		newSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.startActivityClearTop(SmsActivity.this,NewSMSActivity.class,null);
			}
		});
		deleteButton = (ImageButton) findViewById(R.id.btn_sms_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole current thread list travels as JSON under "data" to the selection
				// screen.
				String json = new Gson().toJson(smsList);
				Map<String, String> map = new HashMap<String,String>();
				map.put("data", json);
				ActivityNavigator.startActivityClearTop(SmsActivity.this, selectSmsToDeleteActivity.class, map);
			}
		});
		searchEdit = (EditText) findViewById(R.id.et_sms_search);
		//监听搜索框的内容
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Unread markers are hidden while any filter text is present. Each keystroke
				// starts a new search.
				if(s.length()>0){
					adapter.setHideUnread(true);
				  }else{
					adapter.setHideUnread(false);
				  }
				threadLoader.search(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		// A null or empty name counts as an unknown number and gets the menu with the
		// add-to-contact entries.
		String name = ((SmsListAdapter)listView.getAdapter()).getSms(position).getName();
        if (TextUtils.isEmpty(name)) {
			showUnknownNumberMenu(contactMenuItems, position);
		}else{
			showKnownContactMenu(knownMenuItems, position);
		}
		// Returning true consumes the long press, so the item click does not also open the
		// conversation.
		return true;
	}

	/**
	 * 弹出陌生号码会话框
	 * @param unknownnumbers
	 * @param positon
	 */
	private void showUnknownNumberMenu( 
			final String[] unknownnumbers,final int positon) {
		new AlertDialog.Builder(this).setTitle("").setItems(unknownnumbers,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Created for every choice but used only by the delete, blacklist and
						// whitelist cases.
						AlertDialog.Builder builder = new AlertDialog.Builder(SmsActivity.this);
						switch (which) {
						case 0:
							//添加到新建联系人
							Intent intent = new Intent(getApplicationContext(), ContactNewAddContactActivity.class);
							// positon is the row the long press was made on, used as an index into
							// smsList.
							intent.putExtra("newnumber", smsList.get(positon).getAddress());
							startActivity(intent);
							break;
						case 1:
							//添加到已有联系人
							Intent intent1 = new Intent(getApplicationContext(), ContactAddToContactsActivity.class);
							intent1.putExtra("newnumber", smsList.get(positon).getAddress());
							startActivity(intent1);
							break;
						case 2:
							//删除该会话
							builder.setTitle("删除");
							builder.setIcon(android.R.drawable.ic_delete);
							builder.setMessage("您确定要删除该通话记录吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											String address = smsList.get(positon)
													.getAddress();
											SmsDatabaseHelper.deleteConversation(SmsActivity.this,
											                         address);
											// The 500 ms delay lets the delete reach the database
											// first. The reload in uiHandler runs only if dirty is
											// still set and the screen is not finishing.
											uiHandler.sendEmptyMessageDelayed(10901, 500);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							builder.show();
							
							
							break;
                        case 3:
                        	//加入黑名单
                        	builder.setMessage("您确定要将该联系人加入黑名单吗？");
                        	builder.setTitle("黑名单");
                        	builder.setIcon(android.R.drawable.ic_input_add);
                        	builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Confirming stores this address with the blacklist
											// type.
											updateAddressList(positon, flagOne);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							builder.show();
                        	break;
						case 4:
							//加入白名单
							builder.setTitle("白名单");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setMessage("您确定要将该联系人加入白名单吗？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Confirming stores this address with the whitelist
											// type.
											updateAddressList(positon, flagTwo);
											
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							builder.show();
							break;
						}

					}
					
				}).show();
	}

	/**
	 * 已知联系人会话框
	 * @param contacts
	 * @param positon
	 */
	private void showKnownContactMenu(String[] contacts,
			final int positon) {
		new AlertDialog.Builder(this).setTitle("").setItems(contacts,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// context holds this activity, so the builder is tied to it like the outer
						// dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						switch (which) {
						case 0:
							Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
							// This local adapter hides the field of the same name; it is the one
							// attached to the list.
							SmsListAdapter adapter = (SmsListAdapter) listView.getAdapter();
							String number = adapter.getSms(positon).getAddress();
							String name = adapter.getSms(positon).getName();
							intent.putExtra("number", number);
							intent.putExtra("name", name);
							ContactBean bean = new ContactBean();
							bean.setDisplayName(name);
							bean.setPhoneNum(number);
							// Finds a contact with this name whose main number or any of the extra
							// number columns equals the address. The number fills seven of the
							// eight placeholders, one per column from data to data6.
							Cursor cursor1 = getContentResolver().query(EchoDatabaseContract.ContactColumns.contentUri, null,"name = ?  and (data =  ? or data1 =  ? or data2 =  ?  or data3 =  ?  or data4 =  ?  or data5 =  ?  or data6 =  ?)",new String[]{name,number,number,number,number,number,number,number}, null);
							if(cursor1!=null&&cursor1.getCount()>0){
								// Only the first matching row is used when several match.
								cursor1.moveToFirst();
								bean.setGroupId(cursor1.getString(cursor1.getColumnIndex("groupid")));
								bean.setPhotoPath(cursor1.getString(cursor1.getColumnIndex("imgpath")));
								bean.setPinyin(cursor1.getString(cursor1.getColumnIndex("firstalpha")));
								// The stored main number replaces the thread address, so the
								// detail screen shows the contact's own number.
								bean.setPhoneNum(cursor1.getString(cursor1.getColumnIndex("data")));
								ArrayList<String> morenumber = new ArrayList<String>();
								//多号码
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data1")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data1")));
								}
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data2")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data2")));
								}
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data3")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data3")));
								}
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data4")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data4")));
								}
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data5")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data5")));
								}
								if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("data6")))){
									morenumber.add(cursor1.getString(cursor1.getColumnIndex("data6")));
								}
								bean.setMorenumbers(morenumber);
							}
							// Closed even when no row matched; the bean then carries only the name
							// and thread number.
							if(cursor1!=null){
								cursor1.close();
							}
							intent.putExtra("contactbean", bean);
							startActivity(intent);
							break;
							
						case 1:
							//删除该会话
                        	builder.setTitle("删除");
                        	builder.setMessage("您确定要删除该组全部短信吗？");
                        	builder.setIcon(android.R.drawable.ic_dialog_info);
                        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
								                    int which) {
									String address = smsList.get(positon).getAddress();
									SmsDatabaseHelper.deleteConversation(SmsActivity.this, address);
									uiHandler.sendEmptyMessageDelayed(10901, 500);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
							builder.show();
							break;
                        case 2:
                        	builder.setTitle("黑名单");
                        	builder.setMessage("您确定要将该联系人加入黑名单吗？");
                        	builder.setIcon(android.R.drawable.ic_input_add);
                        	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									updateAddressList(positon, flagOne);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
							builder.show();
                        	break;
                        	
						case 3:
							//加入白名单
							builder.setMessage("您确定要将该联系人加入白名单吗？");
							builder.setIcon(android.R.drawable.ic_input_add);
							builder.setTitle("白名单");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									updateAddressList(positon, flagTwo);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							builder.show();
							break;
						}

					}

					
				}).show();
	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsObserver);
		getContentResolver().unregisterContentObserver(contactObserver);
		BroadcastHelper.unregisterReceiver(this, changeReceiver);
	}
	
	//收到广播后标记列表需要刷新
	private BroadcastReceiver changeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the list stale; the reload waits for onResume or a 10901 message.
			dirty = true;
		}
	};
	/**
	 * Shared by the receiver, both observers and uiHandler. It is set on any change and cleared
	 * just before a reload.
	 */
	protected boolean dirty = false;
	
	//监听短信数据库是否发生变化，一旦变化，就可以实时更新
	private ContentObserver smsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger2.log("msg", "短信数据库发生变化！！！");
			// Reloads at once but leaves dirty set, so the next onResume or 10901 message reloads
			// once more.
			dirty = true;
			reloadThreads();
		}
	};
	
	//监听联系人数据库是否发生变化
	private ContentObserver contactObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Drops cached contact data so names are looked up again; the reload itself is
			// deferred through dirty.
			ContactCache.getInstance(context).clearCache();
			dirty = true;
			
		}
	};
	
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Posted 500 ms after a conversation delete.
			case 10901:
				if (!isFinishing() && dirty) {
					dirty = false;
					reloadThreads();
				}
				break;
			// Results in message 1 and message 0 are handled the same way: the "threads" list
			// replaces smsList and the view is refreshed.
			case 1:
				Bundle bundle = msg.getData();
				smsList = bundle.getParcelableArrayList("threads");
				refreshList();
				break;
			case 1090:
			   ((EchoActivity)getParent()).setSmsUnread(false);
				break;
			case 1089:
				((EchoActivity)getParent()).setSmsUnread(true);
				break;	
			case 0:
				Bundle bundle1 = msg.getData();
				smsList = bundle1.getParcelableArrayList("threads");
				refreshList();
				break;
			case 1053:
					// Message 1053 only shows a success toast.
					Toast.makeText(context, "添加成功!", Toast.LENGTH_SHORT).show();
					break;
			
			}
		}
	};
	
	//根据传入的新地址地址和类型（黑名单或白名单）进行更新对应的本地地址表
	private void updateAddressList(int position,int type){
		// position indexes smsList, so it must match the row the menu was opened for.
		String address = smsList.get(position).getAddress();
		PrefsStore.getInstance().setBlackAdd(context, address);
		PrefsStore.getInstance().setBlackType(context, type);
		// The address and type are stored before this call, which takes no arguments.
		smsService.sendBlackAdd();
	}

}
