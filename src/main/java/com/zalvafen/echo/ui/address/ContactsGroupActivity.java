/*
 * Shows the contact groups in a list and lets the user create, rename and delete groups, send one
 * SMS to a group's members, and add or remove members. The list always starts with an ungrouped
 * entry built in code, followed by the rows of the group content provider. Tapping any other row
 * stores its id in selectedGroupId and opens a five-item menu. Database work runs on WorkExecutor
 * or plain threads, which rebuild the adapter field off the main thread and hand back through
 * Handler message codes or a wait dialog's dismiss listener, so setAdapter is called on the main
 * thread. Member changes go out to SelectAddressContactsActivity by request code and come back in
 * onActivityResult, and a broadcast with the action finish_echo_activity closes the screen.
 */
package com.zalvafen.echo.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.AppConstants;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;
import com.zalvafen.echo.ui.sms.NewSMSActivity;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PinyinUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.adapter.GroupCheckAdapter;
import com.zalvafen.echo.view.display.ScreenMetrics;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactsGroupActivity extends Activity {
    /**
     * Indeterminate, non-cancelable dialog used by deleteGroup, addContacts and removeContacts;
     * each call replaces it, and its dismiss listener is where the result of the background work
     * reaches the UI.
     */
    private ProgressDialog waitDialog;
    /**
     * Horizontal progress dialog for the per-contact add and remove loops; the Handler reacts to
     * codes 131 and 132 only while this dialog is still showing.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Filled from the application's contact list in onCreate; the group rows shown in the list
     * come from queryGroups instead.
     */
    private List<ContactBean> groups = null;
    private ImageButton btnReturn, btnAddGroup;
    /**
     * Rebuilt by background tasks and by the edit dialog; background tasks assign it off the main
     * thread, and only main-thread code passes it to listView.setAdapter.
     */
    private GroupCheckAdapter adapter;
    /**
     * The index of each label is the which value switched on in showGroupMenu: 0 group SMS, 1
     * rename, 2 delete group, 3 add members, 4 remove members.
     */
    private String[] menuItems = {"群发短信", "重命名", "删除组", "添加成员", "移除成员"};
    /**
     * These titles double as mode flags: showGroupEditDialog compares its title argument with them
     * to choose between creating and renaming, so changing either string changes both the heading
     * and the branch taken.
     */
    private static String NEW_GROUP_TITLE = "新建分组";
    private static String RENAME_GROUP_TITLE = "群组重命名";
    private PreferenceStore prefs;
    /**
     * Id of the group last tapped in the list; addContacts, removeContacts and the progress
     * variants all write to this group, so an item click must set it before they run.
     */
    private int selectedGroupId = 0;
    /**
     * Message 0 shows the loaded groups; 131 and 132 end the add and remove progress runs.
     */
    private Handler handler = null;

    /**
     * Registers finishReceiver for the finish_echo_activity action so a broadcast can close this
     * screen; it is paired with the unregister in onDestroy.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_echo_activity");
        registerReceiver(finishReceiver, filter);
    }

    /**
     * Members of the chosen group, written by the menu's worker tasks right before they start the
     * next activity.
     */
    private List<ContactBean> selectedContacts;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contacts_group);
        prefs = new PreferenceStore(this);
        app = (MyApplication) getApplication();
        groups = app.getContacts();
        // initHandler has to run before initViews, because initViews starts the async load whose
        // result is posted to the handler; setListeners needs the views that initViews looks up.
        initHandler();
        initViews();
        setListeners();
        registerFinishReceiver();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must stay paired one-to-one with registerFinishReceiver.
     */
    private void unregisterFinishReceiver() {
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterFinishReceiver();
    }

    /**
     * The list stays without an adapter until the handler receives message 0 from loadGroupsAsync.
     */
    public void initViews() {
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnAddGroup = (ImageButton) findViewById(R.id.btn_addgruop);
        listView = (ListView) findViewById(R.id.list);
        loadGroupsAsync();
    }

    public void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread via onCreate, so handleMessage may touch views even when messages come from
        // worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: { // 显示群组
                        // adapter was assigned by loadGroupsAsync on the worker thread before it
                        // sent this message.
                        listView.setAdapter(adapter);
                        break;
                    }
                    case 131: {
                        // If the user cancelled the progress dialog, the contacts were still
                        // added, but the list is not refreshed and no toast is shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                                listView.setAdapter(adapter);
                                DialogUtil.showToast(ContactsGroupActivity.this, "添加成功", Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 132: {
                        // Same handling as 131 for the remove run; removeContactsWithProgress
                        // rebuilt the adapter before sending the delayed message.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                                listView.setAdapter(adapter);
                                DialogUtil.showToast(ContactsGroupActivity.this, "移除成功", Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    public void setListeners() {
        btnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the ungrouped entry that queryGroups puts first with id -1, so it
                // gets no menu.
                if (position != 0) {
                    final GroupBean group = (GroupBean) adapter.getItem(position);
                    // Kept for the later add and remove calls, which run after returning from
                    // SelectAddressContactsActivity and no longer have the group object.
                    selectedGroupId = group.getGroupId();
                    showGroupMenu(menuItems, group, position);
                }
            }
        });

        btnAddGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a group is allowed only when the stored viceNumber value is non-empty;
                // otherwise the login dialog is shown.
                String viceNumber = prefs.get("viceNumber", new String[]{""});
                if (!TextUtils.isEmpty(viceNumber)) {
                    showGroupEditDialog(NEW_GROUP_TITLE, null);
                } else {
                    DialogUtil.showLoginDialog(ContactsGroupActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 异步加载分组信息
    private void loadGroupsAsync() {
        // Both queryGroups and the adapter construction run on the executor thread; only the
        // handler message moves the result to the main thread.
        WorkExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                adapter = new GroupCheckAdapter(ContactsGroupActivity.this,
                        queryGroups());
                // handler is null only if this runs before initHandler, and then the list gets no
                // adapter from this load.
                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        });
    }

    // 删除分组
    public void showDeleteDialog(final int groupId) {
        // Only the positive button calls deleteGroup; the negative button just lets the dialog
        // close.
        new AlertDialog.Builder(this)
                .setTitle("删除")
                .setMessage("您确定要删除该分组吗？")
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteGroup(groupId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Builds the list for GroupCheckAdapter: a synthetic ungrouped entry with id -1 at index 0,
     * then one entry per provider row, sorted by the pinyin column ascending, skipping rows whose
     * title is null or empty. For example, rows with ids 3 (Family), 5 (empty title) and 8 (Work)
     * give the ids -1, then 3 and 8 in pinyin order.
     */
    public List<GroupBean> queryGroups() {
        List<GroupBean> groups = new ArrayList<GroupBean>();
        GroupBean group = new GroupBean();
        // An id below 1 makes deleteGroup refuse this entry, and the add and remove menu items,
        // which require an id above 0, reject it too.
        group.setGroupId(-1);
        group.setName("未分组");
        groups.add(group);
        String[] columns = new String[]{
                "_id",
                "title",
                "pinyin"};
        Uri uri = EchoDatabaseContract.GroupColumns.contentUri;
        String orderBy = "pinyin asc";
        Cursor cur = getContentResolver().query(uri, columns,
                null, null, orderBy);
        // A null cursor yields only the ungrouped entry; the finally block closes a non-null
        // cursor even if reading a row throws.
        if (cur != null)
            try {
                while (cur.moveToNext()) {
                    if (cur.getString(cur
                            .getColumnIndex("title")) == null
                            || "".equals(cur
                            .getString(cur
                                    .getColumnIndex("title")))) {
                        continue;
                    }
                    group = new GroupBean();
                    group.setGroupId(cur
                            .getInt(cur
                                    .getColumnIndex("_id")));
                    group.setName(cur
                            .getString(cur
                                    .getColumnIndex("title")));
                    groups.add(group);
                }
            } finally {
                cur.close();
            }
        return groups;
    }

    /**
     * Uses one dialog for both creating and renaming. title selects the mode, and group is read
     * only in rename mode, so passing null is allowed only with NEW_GROUP_TITLE.
     */
    public void showGroupEditDialog(final String title, final GroupBean group) {
        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(this).create();
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.addgroup, null);
        dialog.setView(textEntryView);
        dialog.show();

        Window window = dialog.getWindow();
        // Four fifths of the screen width with integer division: a 1080-pixel screen gives 864,
        // and a 720-pixel screen gives 576.
        int w = ScreenMetrics.screenWidth * 4 / 5;
        window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setContentView replaces the view set on the dialog with a fresh copy of the same layout,
        // so every later lookup goes through window.findViewById rather than textEntryView.
        window.setContentView(R.layout.addgroup);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_groupcontrol);
        tvTitle.setText(title);
        // Only rename mode pre-fills the field with the group's current name.
        if (RENAME_GROUP_TITLE.equals(title)) {
            TextView etName = (TextView) window
                    .findViewById(R.id.et_groupname);
            etName.setText(group.getName());
        }
        final EditText input = (EditText) window.findViewById(R.id.et_groupname);
        View sureButton = window.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects empty or whitespace-only input, for example three spaces, and leaves the
                // dialog open.
                if ((TextUtils.isEmpty(input.getText()))
                        || (null != input.getText()
                        && input.getText().toString().trim().equals(""))) {
                    DialogUtil.showToast(getApplicationContext(), "名称不能为空",
                            Toast.LENGTH_LONG);
                    return;
                }
                if (NEW_GROUP_TITLE.equals(title)) {
                    // The new row stores the trimmed name and a contact count of "0".
                    ContentValues values = new ContentValues();
                    values.put("contactcount", "0");
                    values.put("title",
                            input.getText().toString().trim());
                    Uri result = getContentResolver().insert(
                            EchoDatabaseContract.GroupColumns.contentUri, values);
                    // A null Uri from insert is reported as an already existing group, and the
                    // field is cleared so the dialog stays open for another try.
                    if (null != result) {
                        DialogUtil.showToast(getApplicationContext(), "群组创建成功!",
                                Toast.LENGTH_LONG);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // This reload runs synchronously on the main thread inside the click
                        // handler, unlike loadGroupsAsync, and resets the selected index to 0.
                        adapter = new GroupCheckAdapter(
                                ContactsGroupActivity.this, queryGroups());
                        adapter.setSelectedIndex(0);
                        listView.setAdapter(adapter);
                    } else {
                        input.setText("");
                        DialogUtil.showToast(getApplicationContext(), "该分组已存在!",
                                Toast.LENGTH_LONG);
                    }
                } else if (RENAME_GROUP_TITLE.equals(title)) {
                    ContentValues values = new ContentValues();
                    // The renamed title is stored as typed, and its pinyin is recomputed so the
                    // pinyin-sorted list follows the new name.
                    String name = input.getText().toString();
                    values.put("title", name);
                    // Stays "#" if PinyinUtil.toPinyin throws.
                    String pinyin = "#";
                    try {
                        pinyin = PinyinUtil.toPinyin(name);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                    values.put("pinyin", pinyin);
                    // The selection string is built by concatenation, so id 7 gives "_id =7" and
                    // only that group's row is updated.
                    int count = getContentResolver().update(
                            EchoDatabaseContract.GroupColumns.contentUri, values,
                            "_id =" + group.getGroupId(), null);
                    // Any count above -1, including 0 rows changed, takes the success branch.
                    if (count > -1) {
                        DialogUtil.showToast(getApplicationContext(), "群组修改成功!", Toast.LENGTH_LONG);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                        listView.setAdapter(adapter);
                    } else {
                        input.setText("");
                        DialogUtil.showToast(getApplicationContext(), "修改分组失败!", Toast.LENGTH_LONG);
                    }
                }
            }
        });
        // The sureButton variable is reused for the cancel button, which only closes the dialog.
        sureButton = window.findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

    }

    /**
     * Deletes a group on the executor while a wait dialog blocks the screen. The worker records
     * the outcome in operationResult and then dismisses the dialog, and the dismiss listener turns
     * that code into a refreshed list or a toast.
     */
    public void deleteGroup(final int groupId) {
        // Reset to -1 so that a dismissal with no recorded result shows nothing.
        operationResult = -1;
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("正在处理,请稍候...");
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 0 means success and -2 failure; -1 means the worker set no result.
                switch (operationResult) {
                    case 0:
                        listView.setAdapter(adapter);
                        DialogUtil.showToast(ContactsGroupActivity.this, "群组删除成功", Toast.LENGTH_LONG);
                        break;
                    case -2:
                        DialogUtil.showToast(ContactsGroupActivity.this, "群组删除失败", Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
            }
        });
        waitDialog.show();
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Ids below 1 cover the ungrouped entry's -1.
                if (groupId < 1) {
                    DialogUtil.showToast(ContactsGroupActivity.this, "该分组不能被删除!", Toast.LENGTH_LONG);
                    return;
                }
                int count;
                ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                // A return of 0 from the DAO is taken as success and any other value as failure.
                count = dao.deleteGroup(groupId);
                if (count == 0) {
                    // The adapter and result code are set before dismiss is called, so the dismiss
                    // listener sees them.
                    adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                    operationResult = 0;
                } else {
                    operationResult = -2;
                }
                dao.release();
                // Dialog.dismiss may be called from this worker thread; the dialog posts the
                // dismissal to its own thread, where the listener then runs.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Shows the five actions for the tapped group, with which matching the menuItems index.
     * Actions that need the group's members read them on the executor and start the next activity
     * from that thread.
     */
    private void showGroupMenu(String[] menuItem, final GroupBean group, final int position) {
        new AlertDialog.Builder(this)
                .setTitle(group.getName())
                .setItems(menuItem,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        ContactsGroupActivity.this);
                                switch (which) {
                                    case 0: { // 群发消息
                                        // Loads the group's members off the main thread and, if
                                        // there are any, opens NewSMSActivity with a copy of them
                                        // under the "list" extra.
                                        WorkExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                                                selectedContacts = dao.getContactsByGroup(group.getGroupId());
                                                dao.release();
                                                // A null or empty member list stops here, and no
                                                // activity is started.
                                                if (selectedContacts == null
                                                        || (selectedContacts != null && selectedContacts.size() == 0)) {
                                                    // This code runs on a worker thread; showToast with the
                                                    // activity shows the toast on the main thread.
                                                    DialogUtil.showToast(ContactsGroupActivity.this, "当前分组没有联系人！ ", Toast.LENGTH_LONG);
                                                    return;
                                                }
                                                // The copy gives putExtra a concrete ArrayList,
                                                // which it accepts as a Serializable.
                                                final ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
                                                contacts.addAll(selectedContacts);
                                                Intent intent = new Intent(ContactsGroupActivity.this, NewSMSActivity.class);
                                                intent.putExtra("list", contacts);
                                                startActivity(intent);

                                            }
                                        });
                                        break;
                                    }
                                    case 1: { // 修改分组名称
                                        // Position 0 is the ungrouped entry, which cannot be
                                        // renamed or deleted.
                                        if (position == 0) {
                                            DialogUtil.showToast(getApplicationContext(),
                                                    "未分组不能修改！", Toast.LENGTH_LONG);
                                            break;
                                        }
                                        showGroupEditDialog(RENAME_GROUP_TITLE, group);
                                        break;
                                    }
                                    case 2: { // 删除分组
                                        if (position == 0) {
                                            DialogUtil.showToast(
                                                    getApplicationContext(),
                                                    "未分组不能删除！", Toast.LENGTH_LONG);
                                            break;
                                        }
                                        showDeleteDialog(group.getGroupId());
                                        break;
                                    }
                                    case 3: { // 添加联系人到分组
                                        // Only real groups, with ids above 0, can take members;
                                        // their current members are passed under "data".
                                        if (group != null && group.getGroupId() > 0) {
                                            WorkExecutor.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                                                    selectedContacts = dao.getContactsByGroup(group.getGroupId());
                                                    dao.release();
                                                    Intent intent = new Intent(ContactsGroupActivity.this,
                                                            SelectAddressContactsActivity.class);
                                                    intent.putExtra(AppConstants.ADDRESS_TYPE_KEY,
                                                            AppConstants.ADDRESS_GROUP_ADD_LIST_KEY);
                                                    // The cast succeeds only if getContactsByGroup
                                                    // returns an ArrayList or null.
                                                    intent.putExtra("data", (ArrayList<ContactBean>) selectedContacts);
                                                    // Request code 10000 marks an add; onActivityResult
                                                    // routes it to addContactsWithProgress.
                                                    startActivityForResult(intent, 10000);
                                                }
                                            });
                                        } else {
                                            DialogUtil.showToast(ContactsGroupActivity.this, "未分组不能添加联系人！", Toast.LENGTH_LONG);
                                        }
                                        break;
                                    }
                                    case 4: { // 从分组移除联系人
                                        // Removing needs a real group, and the worker also stops
                                        // if that group has no members, so the picker never opens
                                        // with an empty list.
                                        if (group == null || group.getGroupId() <= 0) {
                                            DialogUtil.showToast(ContactsGroupActivity.this, "未分组不能移除联系人！", Toast.LENGTH_LONG);
                                            break;
                                        }
                                        WorkExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                                                selectedContacts = dao.getContactsByGroup(group.getGroupId());
                                                dao.release();
                                                if (selectedContacts == null || selectedContacts.size() <= 0) {
                                                    DialogUtil.showToast(ContactsGroupActivity.this, "该分组没有联系人！", Toast.LENGTH_LONG);
                                                    return;
                                                }

                                                Intent intent = new Intent(ContactsGroupActivity.this,
                                                        SelectAddressContactsActivity.class);
                                                intent.putExtra(AppConstants.ADDRESS_TYPE_KEY,
                                                        AppConstants.ADDRESS_GROUP_MOVE_LIST_KEY);
                                                intent.putExtra("data", (ArrayList<ContactBean>) selectedContacts);
                                                // Request code 10001 marks a removal and is routed
                                                // to removeContactsWithProgress.
                                                startActivityForResult(intent, 10001);
                                            }
                                        });
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }).show();

    }

    /**
     * Result code passed from the worker tasks to the wait dialog's dismiss listener: -1 pending
     * or none, 0 success, -2 failure. deleteGroup, addContacts and removeContacts each reset it
     * first, so only one of them should be in flight at a time.
     */
    private int operationResult = -1;

    /**
     * Adds a whole list to selectedGroupId in one DAO call, with the same wait dialog and result
     * handling as deleteGroup; onActivityResult uses addContactsWithProgress instead.
     */
    public void addContacts(final ArrayList<ContactBean> contacts) {
        operationResult = -1;
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("正在处理,请稍候...");
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (operationResult) {
                    case 0:
                        listView.setAdapter(adapter);
                        DialogUtil.showToast(ContactsGroupActivity.this, "添加成功", Toast.LENGTH_LONG);
                        break;
                    case -2:
                        DialogUtil.showToast(ContactsGroupActivity.this, "添加失败", Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
            }
        });
        waitDialog.show();
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int count;
                ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                // A return of 0 from addContactsToGroup counts as success, and anything else as
                // failure.
                count = dao.addContactsToGroup(contacts, selectedGroupId);
                if (count == 0) {
                    adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                    operationResult = 0;
                } else {
                    operationResult = -2;
                }
                dao.release();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Adds the contacts to selectedGroupId one at a time, advancing a horizontal progress bar per
     * contact, then rebuilds the adapter and posts message 131 after 500 ms. An empty vector shows
     * nothing and does nothing. For 4 contacts the bar's maximum is 4, and it reads 1, 2, 3, 4 as
     * each add returns.
     */
    public void addContactsWithProgress(final Vector<ContactBean> contacts) {
        final int count = contacts.size();
        if (count > 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(count);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在添加联系人");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The executor task only starts a plain Thread, so the loop and the DAO calls
                    // run on that new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                            for (int i = 0; i < count; i++) {
                                dao.addContactToGroup(contacts.get(i), selectedGroupId);
                                progressDialog.setProgress(i + 1);
                            }
                            dao.release();
                            // The adapter is rebuilt before the message is sent, so the handler's
                            // setAdapter shows the updated groups.
                            adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                            // Message 131 reaches the main-thread handler 500 ms later, which then
                            // closes the progress dialog.
                            handler.sendEmptyMessageDelayed(131, 500);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Mirrors addContacts, removing the list from selectedGroupId in one DAO call; a return of 0
     * from the DAO counts as success.
     */
    public void removeContacts(final ArrayList<ContactBean> contacts) {
        operationResult = -1;
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("正在处理,请稍候...");
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (operationResult) {
                    case 0:
                        listView.setAdapter(adapter);
                        DialogUtil.showToast(ContactsGroupActivity.this, "移除成功", Toast.LENGTH_LONG);
                        break;
                    case -2:
                        DialogUtil.showToast(ContactsGroupActivity.this, "移除失败", Toast.LENGTH_LONG);
                        break;
                    default:
                        break;
                }
            }
        });
        waitDialog.show();
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int count;
                ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                count = dao.removeContactsFromGroup(contacts, selectedGroupId);
                if (count == 0) {
                    adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                    operationResult = 0;
                } else {
                    operationResult = -2;
                }
                dao.release();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Mirrors addContactsWithProgress, removing each contact from selectedGroupId in turn and
     * ending with handler message 132.
     */
    public void removeContactsWithProgress(final Vector<ContactBean> contacts) {
        final int count = contacts.size();
        if (count > 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(count);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在移除联系人");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContactDao dao = new ContactDao(ContactsGroupActivity.this);
                            for (int i = 0; i < count; i++) {
                                dao.removeContactFromGroup(contacts.get(i), selectedGroupId);
                                progressDialog.setProgress(i + 1);
                            }
                            dao.release();
                            adapter = new GroupCheckAdapter(ContactsGroupActivity.this, queryGroups());
                            handler.sendEmptyMessageDelayed(132, 500);
                        }
                    }).start();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked contacts are read from SelectAddressContactsActivity's static field rather
        // than the result Intent; a null or empty selection ends here whatever the codes are.
        Vector<ContactBean> contacts = SelectAddressContactsActivity.selectedContacts;
        if (contacts == null || contacts.size() == 0) return;
        // Result code 10011 with request 10000 means contacts to add, and with request 10001
        // contacts to remove; any other combination is ignored.
        if (resultCode == 10011 && requestCode == 10000) {
            if (contacts != null && contacts.size() > 0) {
                addContactsWithProgress(contacts);
            }
        }
        if (resultCode == 10011 && requestCode == 10001) {
            if (contacts != null && contacts.size() > 0) {
                removeContactsWithProgress(contacts);
            }
        }
    }

    /**
     * Any broadcast matching the registered filter, finish_echo_activity, closes this activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };
}
