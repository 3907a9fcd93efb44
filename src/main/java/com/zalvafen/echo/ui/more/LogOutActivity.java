/*
 * Signs the account off on the server and, if that succeeds, wipes local data and opens
 * RegActivity. Tapping logout shows a confirmation popup; confirming swaps in a closing popup and
 * calls sendLogOff, whose reply reaches this activity's handler. On the success code the handler
 * stops CallFireWallService and runs LogOutTask. In the background that task clears the provider
 * tables and preferences and deletes the bound number's local contact; afterwards, on the UI
 * thread, it opens registration, finishes this screen, clears data again, sets application flags
 * and sends broadcasts. Failure and timeout codes only dismiss the popup and show a toast.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.service.CallFireWallService;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.util.BroadcastHelper;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.network.ApiRequest;

import java.util.ArrayList;

/**
 * 注销
 * 后台进行注销操作,注销成功后删除本地数据
 */
public class LogOutActivity extends Activity implements OnClickListener {

    private ImageButton backButton;
    private Button logoutButton;
    private LayoutInflater inflater;

    /**
     * These ids tell showPopup which content to inflate: the confirm dialog or the closing view.
     */
    public static final int DIALOG_CONFIRM = 0;
    public static final int DIALOG_CLOSING = 1;

    /**
     * Only one popup is tracked; showPopup overwrites this field, so the closing case dismisses
     * the current popup before a new one is made.
     */
    private PopupWindow popup;
    private EchoRequestManager dataClient;
    private MyApplication app;

    private PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_logout);
        preferences = new PreferenceStore(this);

        app = (MyApplication) this.getApplication();
        app.addActivity(this);
        dataClient = app.getSyncManager();
        // The handler is set so that the reply to sendLogOff reaches this screen.
        dataClient.setResultHandler(handler);

        initViews();
    }

    private Button cancelButton;

    private void initViews() {
        inflater = LayoutInflater.from(this);
        backButton = (ImageButton) findViewById(R.id.about_back);
        backButton.setOnClickListener(this);

        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1067:
                    dismissPopup();
                    DialogUtil.showToast(LogOutActivity.this, "注销失败！",
                            Toast.LENGTH_SHORT);
                    break;
                // On success the firewall service is stopped before the local data is wiped.
                case 1068:
                    Intent intent = new Intent(LogOutActivity.this,
                            CallFireWallService.class);
                    stopService(intent);
                    new LogOutTask(LogOutActivity.this).execute();
                    break;
                case 1079:
                    dismissPopup();
                    DialogUtil.showToast(LogOutActivity.this, "注销超时,请稍候重试！",
                            Toast.LENGTH_SHORT);

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                this.finish();
                break;
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_logout:
                showPopup(DIALOG_CONFIRM);
                break;
            // zx_ok_btn and zx_cancel_btn live in the popup's layout, not the activity's;
            // showPopup wires them to this same listener.
            case R.id.zx_ok_btn:
                // The closing popup is shown before sendLogOff, so it covers the screen while the
                // request is pending.
                showPopup(DIALOG_CLOSING);
                dataClient.sendLogOff();
                break;
            case R.id.zx_cancel_btn:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * For DIALOG_CONFIRM the confirm buttons are wired to onClick; for DIALOG_CLOSING the confirm
     * popup is dismissed first. Any other id leaves the content null. The popup fills the parent,
     * is focusable and touchable outside, and is centred over the window of logoutButton.
     */
    public void showPopup(int id) {
        View popupContent;
        switch (id) {
            case DIALOG_CONFIRM:
                popupContent = inflater.inflate(R.layout.zx_layout, null);
                ((Button) popupContent.findViewById(R.id.zx_ok_btn))
                        .setOnClickListener(this);
                ((Button) popupContent.findViewById(R.id.zx_cancel_btn))
                        .setOnClickListener(this);
                break;
            case DIALOG_CLOSING:
                dismissPopup();
                popupContent = inflater.inflate(R.layout.closing_layout, null);
                break;
            default:
                popupContent = null;
                break;
        }
        popup = new PopupWindow(popupContent, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, false);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAtLocation(logoutButton, Gravity.CENTER, 0, 0);

    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void finish() {
        dismissPopup();
        super.finish();
    }

    /**
     * 删除副号对应的本地联系人
     */
    private void deleteLocalContact(String vice_name, String viceNumber) {
        long[] datas = EchoActivity.queryContactInfo(LogOutActivity.this,
                vice_name, viceNumber);
        long phoneId = datas[0];
        long contactId = datas[1];
        long rawId = datas[2];
        if (contactId != -1) {
            if (rawId != -1) {
                deleteRawContact(rawId);
            } else {
                deleteContactsByPhone(viceNumber);
            }
        }
    }

    public void deleteRawContact(long id) {
        // Appending the id to the RawContacts URI aims the delete at that single raw contact.
        Uri rawUri = ContentUris.withAppendedId(
                ContactsContract.RawContacts.CONTENT_URI, id);
        ContentResolver resolver = this.getContentResolver();
        resolver.delete(rawUri, null, null);
    }

    /**
     * Deletes only phone-type Data rows whose number equals phoneNumber exactly, so the same
     * number stored in a different format is not matched. Failures are printed and swallowed, so
     * logout carries on.
     */
    private void deleteContactsByPhone(String phoneNumber) {
        ContentResolver resolver = this.getContentResolver();
        String where = ContactsContract.Data.MIMETYPE + "=? and "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        // This MIME type string is the value of
        // ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.
        String[] params = {"vnd.android.cursor.item/phone_v2", phoneNumber};
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params).build());
        try {
            // "com.android.contacts" is the ContactsContract authority that the batch is applied
            // to.
            resolver.applyBatch("com.android.contacts", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each delete passes a null selection, so every row the provider exposes at that URI is
     * removed. Then the request key and the stored preferences are reset.
     */
    protected void clearLocalData() {
        // The provider deletes finish before the resets below: the provider scopes each delete to
        // the stored viceNumber, which the preference reset wipes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.CzRecordColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.CallRecordColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.MsgRecordColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.BlackRecordColumns.contentUri, null, null);

                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.SmsColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.ThreadColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.CallColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.GroupColumns.contentUri, null, null);
                LogOutActivity.this.getContentResolver().delete(EchoDatabaseContract.ContactColumns.contentUri, null, null);
            }
        }).run();
        // ApiRequest.defaultKey goes back to keyFirst, so requests after logout use the initial
        // key again.
        ApiRequest.defaultKey = ApiRequest.keyFirst;

        PrefsStore.getInstance().resetPreferences(LogOutActivity.this);
    }

    /**
     * A raw AsyncTask; doInBackground does the wipe and contact deletion, and onPostExecute does
     * the UI work on the main thread.
     */
    public class LogOutTask extends AsyncTask {
        private Context context;

        public LogOutTask() {
            super();
        }

        public LogOutTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Object result) {
            // Registration is started before this activity finishes, so the user lands on
            // RegActivity.
            super.onPostExecute(result);
            startActivity(new Intent(LogOutActivity.this, RegActivity.class));
            preferences.put("notfirst", true);
            LogOutActivity.this.finish();

            // clearLocalData runs here a second time, on the UI thread, after doInBackground has
            // already run it.
            clearLocalData();

            // The application's cached contacts are emptied, and its syncing and uploading flags
            // are set to true.
            MyApplication.getInstance().getContacts().clear();
            MyApplication.getInstance().syncing = true;
            MyApplication.getInstance().uploading = true;

            // Sends the "finish_echo_activity" action as a broadcast, then a refresh broadcast
            // through BroadcastHelper.
            Intent intent = new Intent("finish_echo_activity");
            LogOutActivity.this.sendBroadcast(intent);
            BroadcastHelper.sendRefreshBroadcast(LogOutActivity.this);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // viceNumber is read before clearLocalData because the preference reset wipes it; the
            // saved value is then used to find the contact to delete.
            String v1 = preferences.getString("viceNumber", new String[]{""});
            clearLocalData();
            if (!TextUtils.isEmpty(v1)) {
                deleteLocalContact("私密达小助手", v1);
            }
            return null;
        }

    }

}
