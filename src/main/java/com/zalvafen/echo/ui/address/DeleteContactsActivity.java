/*
 * Lets the user tick contacts in a list and delete them from the device contact store. onCreate
 * takes the list from AddressActivity.selectedContacts (or the application's cached list) and
 * binds it to a ContactSelectAdapter. Row clicks and the select-all toggle keep the adapter's
 * static checkStates map and selectAll flag in step with the local selectedContacts list. The
 * clear button asks for confirmation, then deleteContacts removes each selected contact on a
 * background thread while a horizontal progress dialog advances, reloads contacts, and posts
 * message 131 to the UI handler, which prunes both lists, sets result 10012 and finishes.
 * batchDelete deletes the whole selection in one DAO call behind an indeterminate dialog.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.QuickAlphabeticBar;
import com.zalvafen.echo.view.adapter.ContactSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeleteContactsActivity extends Activity {

    private TextView titleText;
    private TextView numberText;
    private ImageView selectAllImage;
    private ListView contactList;
    private ImageButton backButton;
    private ImageButton doneButton;
    private ImageButton clearButton; //清空按钮
	private QuickAlphabeticBar alphabeticBar;

	private ContactSelectAdapter adapter;
    /**
     * Rows shown in the list; onCreate replaces this with another list object by reference, so
     * removals made here also change that list.
     */
    private List<ContactBean> contacts = new ArrayList<ContactBean>();
    /**
     * Beans the user ticked; deleteContacts deletes them by index, and after deletion they are
     * removed from contacts and the application cache.
     */
    private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
    
    /**
     * Refreshed from contacts.size() on each tick, so the select-all icon turns on once the
     * selection size matches it.
     */
    private int totalCount = 0;

    private ProgressDialog processingDialog;
    private ProgressDialog deleteProgress; //删除联系人的进度条提示框
    /**
     * Built in initListeners, so onCreate must call initListeners before anything posts to it; it
     * is created on the UI thread, so its messages run there.
     */
    private Handler handler = null;
    /**
     * Set by batchDelete's worker: 0 on success, -2 on an exception, -1 before any run; read by
     * the dismiss listener.
     */
    private int deleteResult = -1;
    /**
     * Count returned by ContactDao.deleteContacts, shown in the success toast.
     */
    private int deletedCount = 0;
    
    private MyApplication app;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contacts_to_send);
        app = (MyApplication)getApplication();
        initViews();
        initListeners();
        // With an intent the list is AddressActivity's static selection; otherwise it is the
        // application's full contact list.
        if(getIntent()!=null){
        	contacts = AddressActivity.selectedContacts;
        }else{
        	contacts = app.getContacts();
        }
        // Reads contacts, so it must follow the assignment above.
        updateVisibility();
        bindAdapter(contacts);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    public void initViews() {
        titleText = (TextView) findViewById(R.id.topbar_title);
        titleText.setText("删除联系人");
        backButton = (ImageButton)findViewById(R.id.btn_return);
        doneButton = (ImageButton)findViewById(R.id.btn_done); //完成按钮
        doneButton.setVisibility(View.GONE);
        clearButton = (ImageButton)findViewById(R.id.black_clear);
        clearButton.setVisibility(View.VISIBLE);
        numberText = (TextView)findViewById(R.id.number);
        selectAllImage = (ImageView)findViewById(R.id.check);
        contactList = (ListView)findViewById(R.id.list);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.bindPositionView(this);
		// The bar's height is zero before layout, so this waits for the first layout pass, removes
		// itself so it runs once, and passes the real height.
		alphabeticBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				alphabeticBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
			}
		});
    }

    public void initListeners() {
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactBean bean = (ContactBean) adapter.getItem(position);
                // Clicks are ignored while the adapter's checkStates map is still empty.
                if(ContactSelectAdapter.checkStates.size()>0){
                	boolean isChecked = ContactSelectAdapter.checkStates.get(position);
                	// A contact with no phone number cannot be ticked; a toast is shown and
                	// nothing changes.
                	if(bean!=null&&!TextUtils.isEmpty(bean.getPhoneNum())){
                		if (isChecked) {
                			ContactSelectAdapter.checkStates.put(position, false);
                			selectedContacts.remove(bean);
                			// Unticking any row means not everything is selected, so the flag and
                			// icon are cleared.
                			ContactSelectAdapter.selectAll = false;
                			updateSelectAllImage(false);
                		}else {
                			ContactSelectAdapter.checkStates.put(position, true);
                			selectedContacts.add(bean);
                			totalCount = contacts.size();
                			// Example: with 5 contacts and 4 already ticked, ticking the fifth
                			// makes the size 5, equal to totalCount, so select-all turns on.
                			if(selectedContacts.size()==totalCount){
                				ContactSelectAdapter.selectAll = true;
                    			updateSelectAllImage(true);
                			}
                		}
                		adapter.notifyDataSetChanged();
                	}else{
                		Toast.makeText(DeleteContactsActivity.this, "当前联系人无号码!", Toast.LENGTH_SHORT).show();
                		return;
                	}
                }
            }
        });

        selectAllImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelectAll();
      	}
		});

        clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// An empty selection only shows a toast; no dialog opens.
            	if (selectedContacts==null || selectedContacts.size()<=0) {
                    DialogUtil.showToast(getApplicationContext(), "请选择要删除的项 ", Toast.LENGTH_LONG);
                    return;
                }
            	confirmDelete();
            }
        });
        
        // Message codes: 0 refreshes the list, 1 and 2 set the select-all icon, 3 repeats the
        // clear-button check, 131 is posted by deleteContacts when deletion ends.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case 0:
        			if(adapter!=null)adapter.notifyDataSetChanged();
        			break;
        		case 1:
        			selectAllImage.setImageResource(R.drawable.cb_bg_checked);
    				break;
        		case 2:
        			selectAllImage.setImageResource(R.drawable.cb_bg_unchecked);
        			break;
        		case 3:
        			if (selectedContacts==null || selectedContacts.size()<=0) {
                        DialogUtil.showToast(getApplicationContext(), "请选择要删除的项 ", Toast.LENGTH_LONG);
                        return;
                    }
                	confirmDelete();
        			break;
        		case 131 :
        			// deletion finished
        			if(deleteProgress!=null && deleteProgress.isShowing()){
        	        	try {
		        	        deleteProgress.dismiss();
		        	        contacts.removeAll(selectedContacts);
		        	        app.syncing=true;
		        	        app.getContacts().removeAll(selectedContacts);
		        	        bindAdapter(contacts);
		        	        setResult(10012);
		        	        Toast.makeText(DeleteContactsActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
		        	        finish();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
        			}
					break;
				}
        	}
        };
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    /**
     * Builds a new adapter on each call and reattaches the alphabetic bar to the list with the
     * bar's current height.
     */
    private void bindAdapter(List<ContactBean> beans) {
        adapter = new ContactSelectAdapter(this, beans,alphabeticBar);
        contactList.setAdapter(adapter);
		alphabeticBar.setListView(contactList);
		alphabeticBar.setTotalHeight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan; true at the first selected bean whose display name and phone number both match,
     * false for an empty selection.
     */
    public boolean isSelected(String name,String number){
    	boolean isSelect = false;
    	int size = selectedContacts.size();
    	for (int i = 0; i < size; i++) {
    		String selectName = selectedContacts.get(i).getDisplayName();
        	String selectNumber = selectedContacts.get(i).getPhoneNum();
        	if (selectName.equals(name) && selectNumber.equals(number)) {
				isSelect = true;
				break;
			}
		}
    	return isSelect;
    }
    
    public void updateSelectAllImage(boolean selectAll) {
    	if (selectAll) {
    		selectAllImage.setImageResource(R.drawable.cb_bg_checked);
		}else {
			selectAllImage.setImageResource(R.drawable.cb_bg_unchecked);
		}
    }

    public void updateVisibility() {
        if (contacts!=null && contacts.size()>0) {
            numberText.setVisibility(View.VISIBLE);
            selectAllImage.setVisibility(View.VISIBLE);
        }else {
            numberText.setVisibility(View.GONE);
            selectAllImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Posted to the handler so it runs on the UI thread. If not all are selected it clears the
     * selection and marks every index; otherwise it unmarks each index and removes each contact.
     * Example: with 3 contacts and none selected, indexes 0 to 2 become true, selectedContacts
     * holds 3 beans, and message 1 sets the checked icon.
     */
    public void toggleSelectAll() {
    	handler.post(new Runnable() {
    		public void run() {
    			boolean isSelectAll = ContactSelectAdapter.selectAll;
    			if (!isSelectAll) {
					if (contacts!=null) {
						selectedContacts.clear();
						int length = contacts.size();
						for (int i = 0; i < length; i++) {
							ContactSelectAdapter.checkStates.put(i, true);
							selectedContacts.add(contacts.get(i));
							// Queues one refresh per row; the last queued message after the loop
							// sets the icon.
							handler.sendEmptyMessage(0);
						}
						ContactSelectAdapter.selectAll = true;
						handler.sendEmptyMessage(1);
					}
    			} else {
    				if (contacts!=null) {
						int length = contacts.size();
						for (int i = 0; i < length; i++) {
							ContactSelectAdapter.checkStates.put(i, false);
							selectedContacts.remove(contacts.get(i));
							handler.sendEmptyMessage(2);
						}
						ContactSelectAdapter.selectAll = false;
						handler.sendEmptyMessage(0);
					}
    			}
    		}
    	});
    }

    /**
     * The positive button starts deleteContacts; the negative button only closes the dialog.
     */
    private void confirmDelete() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	alertDialog.setTitle("删除")
    	.setMessage("您确定要删除选中的联系人吗？")
    	.setIcon(android.R.drawable.ic_delete)
    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			deleteContacts();
    		}
    	})
    	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	})
    	;
    	alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled by the user. The worker sets deleteResult and dismisses the
     * dialog in finally, and that dismissal fires the listener below.
     */
    public void batchDelete() {
    	processingDialog = new ProgressDialog(this);
    	processingDialog.setMessage("正在处理,请稍候...");
    	processingDialog.setIndeterminate(true);
    	processingDialog.setCancelable(false);
    	processingDialog.setCanceledOnTouchOutside(false);

    	processingDialog.setOnDismissListener(new AlertDialog.OnDismissListener() {
    		public void onDismiss(DialogInterface dialog) {
    			// Only a successful run (0) updates the lists and finishes; -2 or -1 leaves the
    			// screen as it was.
    			switch (deleteResult) {
    			case 0:
    				contacts.removeAll(selectedContacts);
    				app.syncing=true;
    				app.getContacts().removeAll(selectedContacts);
    				bindAdapter(contacts);
    				setResult(10012);
    				DialogUtil.showToast(getApplicationContext(), "成功删除联系人"+deletedCount+"个", Toast.LENGTH_LONG);
    				finish();
    				break;

    			default:
    				break;
    			}

    		}
    	});
    	processingDialog.show();

    	WorkExecutor.getInstance().execute(new Runnable() {
    		public void run() {
    			try {
    				ContactDao contactDao = new ContactDao(DeleteContactsActivity.this);
    				// The DAO deletes the whole selection in one call and returns how many it
    				// removed.
    				deletedCount = contactDao.deleteContacts(selectedContacts);
    				deleteResult = 0;
    				contactDao.release();
    			} catch (Exception e) {
    				deleteResult = -2;
    				e.printStackTrace();
    			} finally {
    				// In finally so the dialog closes, and the listener runs, whether or not the
    				// delete threw.
    				processingDialog.dismiss();
    			}
    		}
    	});
    }
    
    //删除联系人的方法
    
    public void deleteContacts() {
    	// Captured before the thread starts; the loop deletes indexes 0 to count-1 of
    	// selectedContacts, and an empty selection does nothing.
    	final int count = selectedContacts.size();
    	if (count>0) {
	    	deleteProgress = new ProgressDialog(this);
	    	deleteProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	// The maximum equals count, so setProgress(i + 1) reaches it on the last contact; for
	    	// example, 3 contacts give progress 1, 2, 3.
	    	deleteProgress.setMax(count);
	    	deleteProgress.setTitle("提示");
	    	deleteProgress.setMessage("正在删除联系人");
	    	deleteProgress.setIndeterminate(false);
	    	deleteProgress.setCancelable(false);
	    	deleteProgress.show();
	    	
	    	WorkExecutor.getInstance().execute(new Runnable() {
	    		public void run() {
	    			new Thread(new Runnable() {
	    				public void run() {
	    					// Set to 1 for the time of the delete and reload, and back to 0
	    					// afterwards.
	    					AddressActivity.selectedMode = 1 ;
	    					ContactDao contactDao = new ContactDao(DeleteContactsActivity.this);
	    					for (int i = 0; i < count; i++) {
	    						contactDao.deleteContact(selectedContacts.get(i));
	    						deleteProgress.setProgress(i + 1);
	    					}
	    					contactDao.release();
	    					// Contacts are reloaded after all deletions and before the UI is told
	    					// that deletion has ended.
	    					new ContactLoader(DeleteContactsActivity.this).reloadContacts();
	    					AddressActivity.selectedMode = 0;
	    					// Message 131 arrives 500 ms later; the handler then closes the
	    					// progress dialog and finishes.
	    					handler.sendEmptyMessageDelayed(131, 500);
	    				}
	    			}).start();
	    		}
	    	});
    	}
    }
}
