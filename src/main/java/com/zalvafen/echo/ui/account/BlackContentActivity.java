package com.zalvafen.echo.ui.account;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.AppConstants;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.sms.SelectContactsToSendActivity;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

public class BlackContentActivity extends Activity implements
		View.OnClickListener {

	protected static final String TAG = BlackContentActivity.class.getName();
	protected static final String NO_NETWORK_MSG = "当前无可用网络!";

	private ImageButton backButton;
	private ImageButton clearButton;

	private boolean isBlacklist = true;
	private TextView titleView;
	private Context context;
	private ListView listView;
	private ArrayList<HashMap<String, String>> contactList;
	private BlacklistAdapter adapter;
	private PrefsStore settings = PrefsStore.getInstance();
	private AlertDialog.Builder dialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_content_layout);
		initViews();
		Intent intent = getIntent();
		String str = intent.getStringExtra("backImgText");
		if (!"".equals(str) && null != str) {
			if ("black".equals(str)) {
				setBlacklist(true);
			} else {
				setBlacklist(false);
			}

		}
		refreshView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);

	}

	public boolean isBlacklist() {
		return isBlacklist;
	}

	public void setBlacklist(boolean isBlacklist) {
		this.isBlacklist = isBlacklist;
	}

	private EchoRequestManager controller;
	private MyApplication app;

	public void initViews() {
		context = this;
		app = (MyApplication) getApplication();
		app.addActivity(this);
		controller = app.getSyncManager();
		controller.setResultHandler(handler);
		listView = (ListView) findViewById(R.id.lv_black);
		backButton = (ImageButton) findViewById(R.id.blackcontent_back);
		backButton.setOnClickListener(this);
		clearButton = (ImageButton) findViewById(R.id.black_clear);
		clearButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.black_title);

		if (isBlacklist) {
			titleView.setText("黑名单");
		} else {
			titleView.setText("白名单");
		}
		contactList = new ArrayList<HashMap<String, String>>();
		adapter = new BlacklistAdapter(context, contactList);
		listView.setAdapter(adapter);
		context.registerReceiver(refreshReceiver, new IntentFilter(
				"com.zalvafen.echo.blacklist"));
		resolver = getContentResolver();
		queryHandler = new ContactQueryHandler(resolver);
		PrefsStore.getInstance().setDeleteState(context, false);
		
		((ImageButton)findViewById(R.id.addContactBtn)).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BlackContentActivity.this, SelectContactsToSendActivity.class);
				i.putExtra(AppConstants.ADDRESS_TYPE_KEY, AppConstants.ADDRESS_CONTACT_SMD_KEY);
				i.putExtra(AppConstants.ADDRESS_WHITE_BLACKLIST_KEY, contactList);
				startActivityForResult(i, 10000);
			}
		});
	}

	private ContactQueryHandler queryHandler;
	private ContentResolver resolver;
	 

	protected void queryContacts() {
		String where = "listType in (?, ?) ";
		String[] selectionArgs = {"0", "1"};
		if (!isBlacklist) {
			selectionArgs = new String[] {"0", "2"};
		}
		queryHandler.startQuery(0, null,
				EchoDatabaseContract.BlackRecordColumns.contentUri, null, where,
				selectionArgs, "mobile ASC");
	}

	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			if (cursor == null) {
				Logger2.log(TAG, "BlackContentFragment-QueryHandler,cursor为空，没查到任何数据!");
			} else {
				try {
					if (isFinishing()) {
						stopManagingCursor(cursor);
						cursor.close();
						return;
					}
					contactList.clear();
					if (cursor.getCount() != 0) {
						cursor.move(-1);

						while (cursor.moveToNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							String mobile =  cursor.getString(cursor
									.getColumnIndex("mobile"));
							map.put("mobile", mobile);
							Cursor c = null;
							String name = "陌生号";
							String[] cols = new String[] { "name" };
							StringBuilder where = new StringBuilder();
							where.append("data").append(
									" = ? OR ");
							where.append("data1").append(
									" = ? OR ");
							where.append("data2").append(
									" = ? OR ");
							where.append("data3").append(
									" = ? OR ");
							where.append("data4").append(
									" = ? OR ");
							where.append("data5").append(
									" = ? OR ");
							where.append("data6").append(
									" = ? ");
							
							String[] args = new String[] { mobile, mobile, mobile, mobile,
									mobile, mobile, mobile};

							try {
								c = context
										.getContentResolver()
										.query(EchoDatabaseContract.ContactColumns.contentUri,
												cols, where.toString(), args,
												null);
								if (c != null && c.moveToFirst()) {
									name = c.getString(0);
								}
							} finally {
								if (c != null) {
									c.close();
								}

							}
							map.put("name", name);
							contactList.add(map);
						}
					}

					listView.setAdapter(adapter);
				} finally {
					// 关闭cursor
					if (null != cursor) {
						cursor.close();
					}
				}
			}

		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 添加成功
			case 1053:
				refreshView();
				DialogUtil.showToast(context, "添加成功!", 0);
				break;
			// 移除成功
			case 1040:
				settings.setDeleteState(BlackContentActivity.this, false);
				refreshView();
				DialogUtil.showToast((Context) context, "移除成功!", 0);
				break;
			// 无可用网络
			case 1037:
				DialogUtil.showToast((Context) context, NO_NETWORK_MSG, 0);
				settings.setDeleteState(BlackContentActivity.this, false);
				resetAdapter();
				break;
			case 1078:
				controller.queryBlackCount();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 名单类型：1 黑名单，2 白名单
			if (isBlacklist) {
				settings.setBlackType(BlackContentActivity.this, 1);
				controller.sendBlackDelete();
			} else {
				settings.setBlackType(BlackContentActivity.this, 2);
				controller.sendBlackDelete();
			}
		}
	};

	public void refreshView() {
		if (isBlacklist) {
			titleView.setText("黑名单");
		} else {
			titleView.setText("白名单");
		}
		queryContacts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.blackcontent_back:
			finish();
			break;
		case R.id.black_clear:

			if (isBlacklist) {

				// 黑名单删除前 进行删除提示
				if (null == dialogBuilder) {
					dialogBuilder = new AlertDialog.Builder(this);
				}
				dialogBuilder.setTitle("黑名单");
				dialogBuilder.setIcon(android.R.drawable.ic_delete);
				dialogBuilder.setMessage("您确定要清空全部黑名单？");
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								settings.setBlackType(context, 1);
								controller.clearBlackWhiteList();
							}
						});
				dialogBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialogBuilder.show();

			} else {
				// 白名单删除前 进行删除提示
				if (null == dialogBuilder) {
					dialogBuilder = new AlertDialog.Builder(this);
				}
				dialogBuilder.setTitle("白名单");
				dialogBuilder.setIcon(android.R.drawable.ic_delete);
				dialogBuilder.setMessage("您确定要清空全部白名单？");
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								settings.setBlackType(context, 2);
								controller.clearBlackWhiteList();
								
							}
						});
				dialogBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialogBuilder.show();
			}

			break;

		}
	}

	public void resetAdapter() {
		adapter = new BlacklistAdapter(context, contactList);
		listView.setAdapter(adapter);

	}

	public void setListMode(boolean mode) {
		isBlacklist = mode;
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 10000 && resultCode == 10011) {
    		if (data != null) {
    			Bundle b = data.getExtras(); // data为接收的Intent
    			if (b != null) {
    				ArrayList<ContactBean> sentToList = (ArrayList<ContactBean>) b.getSerializable("data");
    				// 将选中的联系人加入名单
    				EchoRequestManager manager = ((MyApplication)getApplication()).getSyncManager();
    				if (sentToList != null && sentToList.size() > 0) {
    					StringBuilder sb = new StringBuilder("");
    					for (int i = 0; i < sentToList.size(); i++) {
    						if ("".equalsIgnoreCase(sb.toString())) {
    							sb.append(DebugLog.normalizePhone(sentToList.get(i).getPhoneNum()));
    						} else {
    							sb.append(",").append(DebugLog.normalizePhone(sentToList.get(i).getPhoneNum()));
    						}
    					}
    					PrefsStore.getInstance().setBlackAdd(this, sb.toString());
    					int type = isBlacklist() ? 1
								: 2;
    					PrefsStore.getInstance().setBlackType(this, type);
    					manager.sendBlackAdd();
    				}
    			}
    		}
    	}
    }
}
