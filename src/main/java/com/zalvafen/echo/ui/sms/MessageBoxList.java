package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.MessageBean;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.call.helper.CallHelper;
import com.zalvafen.echo.view.adapter.MessageListAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Android平台发送短信类
 */
public class MessageBoxList extends Activity implements OnClickListener {
    private ListView listView;
    private Button sendButton;
    private ImageButton returnButton, callButton;
    private TextView countView;
    private AlertDialog alertDialog;
    private EditText contentInput;
    private List<MessageBean> messages = null;
    private AsyncQueryHandler queryHandler;
    private String[] projection;
    private SimpleDateFormat dateFormat;
    private String phoneNumber;
    private LinearLayout quickPanel;
    private Button addButton;
    private ListView quickList;
    private ListAdapter quickAdapter;
    private static final String[] QUICK_REPLIES = {"很抱歉，我稍后再给你打电话", "很抱歉，我现在很忙", "我正在开会", "我正在路上", "非常感谢！", "我马上到",
            "我正在开车，晚些回电话"};
    private Context context;
    private PreferenceStore settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_messageboxlist);
        context = this;
        settings = new PreferenceStore(this);
        returnButton = (ImageButton) findViewById(R.id.btn_return);
        callButton = (ImageButton) findViewById(R.id.btn_call);
        sendButton = (Button) findViewById(R.id.btn_sendsms);
        contentInput = (EditText) findViewById(R.id.neirong);
        countView = (TextView) findViewById(R.id.box_sms_num);
        contentInput.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int length = content.length();
                // Counts 70-character SMS segments. 70 characters give 1, 71 give 2, and empty
                // text still shows 1.
                int size = (int) Math.ceil(length / 70.0f);
                if (size == 0) {
                    size = 1;
                }
                countView.setText(length + "/" + size);
            }
        });

        quickPanel = (LinearLayout) findViewById(R.id.sms_bq);
        addButton = (Button) findViewById(R.id.sms_add);
        addButton.setOnClickListener(this);
        quickList = (ListView) findViewById(R.id.sms_cyy_list);
        quickList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A quick reply replaces any typed text rather than appending to it.
                contentInput.setText(QUICK_REPLIES[position]);
                quickPanel.setVisibility(View.GONE);
            }
        });
        // 联系人姓名
        String name = getIntent().getStringExtra("name");

        phoneNumber = getIntent().getStringExtra("phoneNumber");

        TextView numberTextView = (TextView) findViewById(R.id.topbar_title);
        TextView smallNumberTextView = (TextView) findViewById(R.id.number);
        // The title falls back to the number when no name was passed. The smaller number line is
        // then hidden because it would repeat the title.
        numberTextView.setText(TextUtils.isEmpty(name) ? phoneNumber : name);
        smallNumberTextView.setText(phoneNumber);
        if (TextUtils.isEmpty(name)) {
            smallNumberTextView.setVisibility(View.GONE);
        }
        // Only month, day and time are shown; the year is dropped.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        initData(phoneNumber);

        returnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                markRead(phoneNumber);
                hideKeyboard();
                setResult(RESULT_OK);
                MessageBoxList.this.finish();
            }
        });
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CallHelper.placeCall(context, phoneNumber, callHandler);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The stored count is parsed as an integer, with "0" as the fallback, and a zero
                // balance blocks sending. The value must be numeric text.
                if (Integer.valueOf(settings.getValue("smsCounts", new String[]{"0"})) == 0) {
                    Toast.makeText(MessageBoxList.this, "短信余量不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
                } else {
                    String content = contentInput.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(MessageBoxList.this, "请输入要发送的短信内容!", Toast.LENGTH_SHORT).show();
                    } else {
                        sendSms(phoneNumber, content);
                        contentInput.setText("");
                        hideKeyboard();
                    }
                }
            }
        });

        // Unread counts are cleared on open and again on leaving through the return button.
        markRead(phoneNumber);
    }

    /**
     * Runs on the WorkExecutor off the UI thread. It sets unreadcount to 0 on every thread row
     * whose number equals the given one.
     */
    private void markRead(final String number) {
        WorkExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                String[] str = new String[]{number};
                values.put("unreadcount", "0");
                getApplicationContext().getContentResolver().update(EchoDatabaseContract.ThreadColumns.contentUri, values, "number = ?",
                        str);
            }
        });
    }

    protected void hideKeyboard() {
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
    }

    /**
     * Created on the UI thread, so call results from CallHelper are handled there.
     */
    private Handler callHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 呼叫失败
                case 1092:
                    CallHelper.dismissCallNotify(context);
                    DialogUtil.showToast((MyApplication) getApplication(), "呼叫失败，请检查呼叫号码是否正确！", Toast.LENGTH_LONG);
                    break;
            }
        }

    };

    /**
     * Nothing is sent here. A MESSAGE_SENT broadcast carries a one-element contact list and the
     * text under "nei" for a receiver to send.
     */
    private void sendSms(String phone, String content) {
        Intent intent = new Intent("com.zalvafen.echo.sms.MESSAGE_SENT");
        ArrayList<ContactBean> list = new ArrayList<ContactBean>();
        ContactBean bean = new ContactBean();
        bean.setPhoneNum(phone);
        list.add(bean);
        intent.putExtra("contact", list);
        intent.putExtra("nei", content);
        this.sendBroadcast(intent);
    }

    protected void loadMessages(String phoneNumber) {
        String where = "number = ? ";
        String[] params = {phoneNumber};
        // The query runs asynchronously and the results arrive in onQueryComplete. Token 0 and the
        // null cookie are not checked there, and a null sort order leaves row order to the
        // provider.
        queryHandler.startQuery(0, null, EchoDatabaseContract.SmsColumns.contentUri, projection, where, params, null);
    }

    private void initData(String smsNum) {

        queryHandler = new MessageQueryHandler(this.getContentResolver());
        listView = (ListView) findViewById(R.id.msglist);
        messages = new ArrayList<MessageBean>();

        projection = new String[]{"_id", "date", "number", "body", "type"};
        loadMessages(smsNum);

        // Any change under the SMS URI re-runs the query for this number. The observer is
        // unregistered in onDestroy.
        getContentResolver().registerContentObserver(EchoDatabaseContract.SmsColumns.contentUri, true, messageObserver);

    }

    /**
     * Returns the display name of the last matching contact row, or the number unchanged when
     * nothing matches or the query gives no cursor.
     */
    public String getContactName(String number) {
        ContentResolver resolver = this.getContentResolver();

        String[] phoneProjection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{number}, null);
        if (phoneCursor != null) {
            try {
                for (int i = 0; i < phoneCursor.getCount(); i++) {
                    phoneCursor.moveToPosition(i);
                    number = phoneCursor.getString(phoneCursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
            } finally {
                phoneCursor.close();
            }
        }
        return number;
    }

    private ContentObserver messageObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.log("数据库刷新" + EchoDatabaseContract.SmsColumns.contentUri);
            loadMessages(phoneNumber);

        }
    };

    private class MessageQueryHandler extends AsyncQueryHandler {

        public MessageQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor falls through to clearing the list and showing an empty
            // adapter.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                messages.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    long dateL = cursor.getLong(cursor.getColumnIndex("date"));
                    String date = dateFormat.format(new Date(dateL));
                    // The number column fills both of the first two constructor arguments.
                    MessageBean rb = new MessageBean(cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor
                            .getColumnIndex("number")), date, cursor.getString(cursor.getColumnIndex("body")), cursor.getString(cursor
                            .getColumnIndex("type")));
                    rb.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    messages.add(rb);
                }

                if (messages.size() > 0) {
                    listView.setAdapter(new MessageListAdapter(MessageBoxList.this, messages));
                    listView.setDivider(null);
                    // Selecting the position one past the end scrolls to the last row.
                    listView.setSelection(messages.size());
                } else {
                    Toast.makeText(MessageBoxList.this, "没有短信进行操作", Toast.LENGTH_SHORT).show();
                }
                if (cursor != null)
                    cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                messages.clear();
                listView.setAdapter(new MessageListAdapter(MessageBoxList.this, messages));
                listView.setDivider(null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(messageObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_add:
                if (quickPanel.getVisibility() == View.GONE) {
                    hideKeyboard();
                    quickPanel.setVisibility(View.VISIBLE);
                    if (quickAdapter == null) {
                        // Built once and reused on later openings of the panel.
                        quickAdapter = new ArrayAdapter(this, R.layout.sms_list_item, QUICK_REPLIES);
                    }
                    quickList.setAdapter(quickAdapter);
                } else {
                    quickPanel.setVisibility(View.GONE);
                }
                break;
            // Tapping the input field closes the quick-reply panel so the keyboard and the list
            // don't both show.
            case R.id.neirong:
                if (quickPanel.getVisibility() == View.VISIBLE) {
                    quickPanel.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any call notification left over when the screen comes back to the front.
        CallHelper.dismissCallNotify(context);
    }

}
