/*
 * Lets the user tick phone contacts in an alphabetically indexed list. It returns, with result
 * code 10011 and the extra "data", the ticked contacts that were not already in the application's
 * contact list. The list comes from the application's blacklist contacts when that list exists;
 * otherwise it comes from an asynchronous query whose rows are merged into one ContactBean per
 * contact id. Selection lives in selectedContacts and, by row position, in the static
 * ContactListAdapter.selectedMap, with the static editMode meaning every row is ticked.
 * initialSelection must run once contacts and the adapter are in place, so it runs straight away
 * in the first case and at the end of onQueryComplete in the second.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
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
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PinyinUtil;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.ContactListAdapter;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectContactsToLocalActivity extends Activity{
	private ListView listView;
	private TextView numberText;
	private ImageView checkImage;
	private ImageButton returnButton,doneButton;
	private QuickAlphabeticBar alphabeticBar;
	private ContactListAdapter adapter;
	private List<ContactBean> contacts=new ArrayList<ContactBean>();
	/**
	 * Contacts the application already holds; used to tick rows at start and to drop those
	 * contacts from the returned result.
	 */
	private List<ContactBean> preselected = new ArrayList<ContactBean>();
	private List<ContactBean> selectedContacts=new ArrayList<ContactBean>();//选择的好友列表
	private Map<String,String> selectionMap = null;
	/**
	 * allCount is the number of loaded contacts; when the selection reaches it, the select-all
	 * icon is shown checked.
	 */
	private int allCount = 0,selectedCount = 0;
	private Handler uiHandler = null;
	private ProgressDialog progressDialog;
	/**
	 * Outcome of the exportSelection worker: 0 on success, -106 on an exception. The dismiss
	 * listener finishes the activity only on 0.
	 */
	private int resultCode = -1;
	private AsyncQueryHandler queryHandler;// 异步查询
	private MyApplication application;
	private Runnable initialSelection;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_to_send);
		application = (MyApplication)this.getApplication();
		preselected  = application.getContacts();
		initViews();
		if(application!=null&&application.getBlacklistContacts()!=null){
			contacts = application.getBlacklistContacts();
			setupAdapter(contacts);
		}else{
			// AsyncQueryHandler delivers onQueryComplete on this main thread after onCreate
			// returns, so initialSelection, assigned below, is set by then.
			queryHandler = new ContactQueryHandler(getContentResolver());//开启query，并自己写onQueryComplete方法，
			queryContacts();
		}
		// Works out the starting selection on the main thread once the contacts are loaded.
		// selectedContacts is the part of contacts that equals() finds in preselected, and rows
		// are ticked by matching display name and phone number.
		initialSelection = new Runnable() {
			
			@Override
			public void run() {
				selectedContacts.clear();
				selectedContacts.addAll(contacts);
				selectedContacts.retainAll(preselected);
				selectedCount = selectedContacts.size();
				int size = contacts.size();
				for(int i=0;i<size;i++){
					String displayName =  contacts.get(i).getDisplayName();
					String phoneNum = contacts.get(i).getPhoneNum();
					if(isSelected(displayName,phoneNum)){
						ContactListAdapter.selectedMap.put(i, true);
					}
					adapter.notifyDataSetChanged();
				}
				allCount = contacts.size();
				// With no contacts both counts are 0, so editMode turns on and the icon shows
				// checked. With 5 contacts of which 2 are preselected, 2 differs from 5 and the
				// icon stays unchecked.
				if(selectedCount==allCount){
					ContactListAdapter.editMode = true;
					checkImage.setImageResource(R.drawable.cb_bg_checked);
				}else{
					ContactListAdapter.editMode = false;
					checkImage.setImageResource(R.drawable.cb_bg_unchecked);
				}
			}
		};
		if (queryHandler == null) {
			initialSelection.run();
		}
		// Message 0 refreshes the rows, 1 shows the select-all icon checked and 2 shows it
		// unchecked. The handler is assigned after initViews, but the listeners that use it only
		// fire after onCreate returns.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.what==0){
					adapter.notifyDataSetChanged();
				}else if(msg.what==1){
					checkImage.setImageResource(R.drawable.cb_bg_checked);
				}else if(msg.what==2){
					checkImage.setImageResource(R.drawable.cb_bg_unchecked);
				}
			}
		};
	}
	
	private void initViews() {
		numberText = (TextView)findViewById(R.id.number);
		checkImage = (ImageView)findViewById(R.id.check);
		listView = (ListView) findViewById(R.id.list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		returnButton = (ImageButton)findViewById(R.id.btn_return);
		doneButton = (ImageButton)findViewById(R.id.btn_done);
		
		alphabeticBar.bindPositionView(this);
		ViewTreeObserver observer = alphabeticBar.getViewTreeObserver();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean contactBean = (ContactBean) adapter.getItem(position);
				// Taps do nothing while selectedMap is empty. Otherwise the Boolean stored for
				// this position decides whether the row is unticked or ticked, and a row without a
				// phone number only shows a toast.
				if(ContactListAdapter.selectedMap.size()>0){
					boolean value = ContactListAdapter.selectedMap.get(position);
					if(contactBean!=null&&!TextUtils.isEmpty(contactBean.getPhoneNum())){
						if (value) {
							ContactListAdapter.selectedMap.put(position,false);
							selectedContacts.remove(contactBean);
							ContactListAdapter.editMode=false;
							updateCheckIcon(false);
						} else {
							ContactListAdapter.selectedMap.put(position,true);
							selectedContacts.add(contactBean);
							allCount = contacts.size();
							// Ticking the last unticked row turns on select-all: with 3 contacts
							// and 2 already selected, the third tap gives size 3, equal to
							// allCount 3.
							if(selectedContacts.size()==allCount){
								ContactListAdapter.editMode = true;
								updateCheckIcon(true);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(SelectContactsToLocalActivity.this, "当前联系人无号码!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Removed on its first call so the bar's height is read once, after layout has given it a
		// real size; the call in setupAdapter can run while the height is still 0.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				alphabeticBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
			}
		});
		
		checkImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// editMode off means not every row is ticked, so the tap ticks every row
						// and adds the missing contacts, skipping ones already present by
						// equals(). Otherwise it unticks every row and removes them all.
						if(!ContactListAdapter.editMode){
							if(contacts!=null){
								for(int i = 0; i<contacts.size();i++){
									ContactListAdapter.selectedMap.put(i, true);
									if(!selectedContacts.contains(contacts.get(i)))
										selectedContacts.add(contacts.get(i));
									uiHandler.sendEmptyMessage(0);
								}
								ContactListAdapter.editMode = true;
								uiHandler.sendEmptyMessage(1);
							}
						}else{
							if(contacts!=null){
								for(int i = 0; i<contacts.size();i++){
									ContactListAdapter.selectedMap.put(i, false);
									selectedContacts.remove(contacts.get(i));
									uiHandler.sendEmptyMessage(2);
								}
								ContactListAdapter.editMode = false;
								uiHandler.sendEmptyMessage(0);
							}
						}
					}
				});
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectContactsToLocalActivity.this.finish();
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs off the main thread. Contacts equal to a preselected one are removed from
				// the selection, so with A, B and C ticked and B preselected, the result holds A
				// and C. The cast holds because selectedContacts is created as an ArrayList.
				WorkExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						Intent data = new Intent();
						List<ContactBean> deleted = new ArrayList<ContactBean>();
						deleted.addAll(selectedContacts);
						deleted.retainAll(preselected);
						selectedContacts.removeAll(deleted);
						data.putExtra("data", (ArrayList<ContactBean>)selectedContacts);
						setResult(10011, data);
						finish();
					}
				});
			}
		});
	}

	private void queryContacts() {
		String[] projection =new String[] {
		        ContactsContract.CommonDataKinds.Phone._ID,
		        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		        ContactsContract.CommonDataKinds.Phone.NUMBER,
		        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
		        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
		        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
		        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
		};
		// Sorted by the localized sort key so rows come in alphabetical order for the index bar;
		// token 0 and the null cookie are not read by onQueryComplete.
		queryHandler.startQuery(0, null, EchoDatabaseContract.PhoneContactColumns.contentUri, projection, null,null,"sort_key COLLATE LOCALIZED asc");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the query finishes, contacts is an empty list, so the count and select-all icon
		// stay hidden until onQueryComplete shows them.
		if (contacts!=null && contacts.size()>0) {
			numberText.setVisibility(View.VISIBLE);
			checkImage.setVisibility(View.VISIBLE);
		}else{
			numberText.setVisibility(View.GONE);
			checkImage.setVisibility(View.GONE);
		}
	}

	private void setupAdapter(List<ContactBean> contacts) {
		this.adapter = new ContactListAdapter(this, contacts, alphabeticBar);
		this.listView.setAdapter(this.adapter);
		this.alphabeticBar.setListView(this.listView);
		this.alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
		this.alphabeticBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 联系人的查询是个异步查询，当查询完毕后会调用该方法
	 *
	 */
	private class ContactQueryHandler extends AsyncQueryHandler{
		public ContactQueryHandler(ContentResolver resolver) {
			super(resolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {//异步查询
			contacts=new ArrayList<ContactBean>();
			if (cursor!=null) {
				List<String> contactIds = new ArrayList<String>();
				while (cursor.moveToNext()) {
					ContactBean bean = new ContactBean();
					String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
					// Each cursor row is one phone number, so a contact with several numbers
					// appears in several rows. contactIds keeps the ids already turned into beans,
					// and later rows for the same id are skipped.
					if(contactIds.contains(contactId)){
						continue;
					}
					//同一ContactId查询同名，在下面的语句中增加查询的限制条件，查询出只包含7个的电话号码
					Cursor existsPhones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "+ contactId, null, null);
					// Only contacts with more than one phone row get a list of extra numbers.
					// moveToFirst followed by moveToNext makes the loop start at the second row,
					// and length stops the adding after 7, so a contact with 10 numbers keeps rows
					// 2 to 8.
					if(existsPhones!=null&&existsPhones.getCount()>1){
						int length = 0;
						ArrayList<String> arrMobile = new ArrayList<String>();
						existsPhones.moveToFirst();
						while(existsPhones.moveToNext()){ // 循环遍历
							length ++;
							String number = existsPhones.getString(existsPhones.getColumnIndex("data1")) ;
							if(length<=7){
								arrMobile.add(number);
							}
						}
						existsPhones.close();
						bean.setMorenumbers(arrMobile);
					}else if(existsPhones!=null){
						existsPhones.close();
					}
					contactIds.add(contactId);
					bean.setContactId(Integer.parseInt(contactId));
					String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					bean.setDisplayName(displayName);
					try {
						// A failed pinyin conversion only leaves the pinyin unset; the contact is
						// still added.
						bean.setPinyin(PinyinUtil.toPinyin(displayName));
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
					// The main number is the one in the first row seen for this contact in the
					// sorted query.
					bean.setPhoneNum(cursor.getString(cursor.getColumnIndex("data1")));//联系的电话
					contacts.add(bean);
				}
				cursor.close();
			}
			// The adapter is built only when rows were found, but initialSelection runs either way
			// to set the counts and the select-all icon.
			if(contacts.size()>0){
				setupAdapter(contacts);
				numberText.setVisibility(View.VISIBLE);
				checkImage.setVisibility(View.VISIBLE);
			}
			initialSelection.run();
		}
	}
	
	/**
	 * Logs one line per contact: its id, then the name, email and phone values read from the
	 * contact's data rows by mimetype.
	 */
	public void dumpContacts() {
	    final Uri contactsUri = Uri.parse("content://com.android.contacts/contacts");
	    ContentResolver cResovler = getContentResolver();
	    Cursor cursor = cResovler.query(contactsUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);

	    int contractID = 0;

	    while (cursor.moveToNext()) {

	        // 获取contractID
	        contractID = cursor.getInt(0);
	        StringBuffer sb = new StringBuffer("contractID=");
	        sb.append(contractID);

	        // 生成每个联系人的URI
	        Uri perContactUri = Uri.parse(contactsUri + "/" + contractID + "/data");

	        // 根据URI查对应联系人
	        Cursor mCursor = cResovler.query(perContactUri, new String[] { "mimetype", "data1", "data2", "data23", "data4", "data5", "data6", "data7" }, null, null,
	                null);
	        while (mCursor.moveToNext()) {

	            // 获取数据值
	            String data1 = mCursor.getString(mCursor.getColumnIndex("data1"));

	            // 获取数据类型
	            String data2 = mCursor.getString(mCursor.getColumnIndex("mimetype"));

	            if ("vnd.android.cursor.item/name".equals(data2)) {
	                sb.append(",name=" + data1);
	            } else if ("vnd.android.cursor.item/email_v2".equals(data2)) {
	                sb.append(",email=" + data1);
	            } else if ("vnd.android.cursor.item/phone_v2".equals(data2)) {
	                sb.append(",phone2=" + data1);
	            }
	        }
	        mCursor.close();
	        Logger2.log("test", sb.toString());
	    }
	    cursor.close();
	}
	
	/**
	 * 检查当前联系人是否已选择
	 * @param displayName
	 * @param phoneNum
	 * @return 是否已选择
	 */
	public boolean isSelected(String displayName,String phoneNum){
        // Needs an exact match on both display name and phone number; an empty selection gives
        // false.
        int size = selectedContacts.size();
		boolean bool = false;
		for(int i=0;i<size;i++){
			String listName = selectedContacts.get(i).getDisplayName();
			String  listPhone = selectedContacts.get(i).getPhoneNum();
			if(listName.equals(displayName) && listPhone.equals(phoneNum)){
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	public void updateCheckIcon(boolean bool){
		if(bool){
			checkImage.setImageResource(R.drawable.cb_bg_checked);
		}else{
			checkImage.setImageResource(R.drawable.cb_bg_unchecked);
		}
	}
	/**
	 * 显示进度框，并在新线程中设置选择结果
	 */
	private void exportSelection() {
		// A non-cancelable indeterminate dialog. The worker dismisses it in finally, so the
		// dismiss listener runs on both outcomes and reads resultCode: 0 finishes the activity,
		// and anything else shows an error toast.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在处理,请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						switch (resultCode) {
						case 0:
							SelectContactsToLocalActivity.this.finish();
							break;
							
						default:
							DialogUtil.showToast(getApplicationContext(),
									"系统出错!", 1);
							break;
						}
					}
				});
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// Same filtering as the done button: contacts already in preselected are left
					// out of the returned list.
					Intent data = new Intent();
					List<ContactBean> deleted = new ArrayList<ContactBean>();
					deleted.addAll(selectedContacts);
					deleted.retainAll(preselected);
					selectedContacts.removeAll(deleted);
					data.putExtra("data", (ArrayList<ContactBean>)selectedContacts);
					setResult(10011, data);
					resultCode = 0;
				} catch (Exception e) {
					resultCode = -106;
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		}.start();
	}
	
}
