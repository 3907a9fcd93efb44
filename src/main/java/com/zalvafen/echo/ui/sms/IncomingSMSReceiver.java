package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.service.CallFireWallService;

import java.util.logging.Logger;

/**
 * Hands every received broadcast to SmsReceiverService, with this broadcast's result code attached
 * under the "result" extra.
 */
public class IncomingSMSReceiver extends BroadcastReceiver {
    private Context context;
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String ACTION_SMS_DB_CHANGED = "com.zalvafen.echo.ui.sms.db.qd";
    public static final String TAG = IncomingSMSReceiver.class.getName();
    static PowerManager.WakeLock wakeLock;
    static final Object LOCK = new Object();

    private class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            String[] projection = new String[]{"address", "body", "date", "type"};
            String receiveCode = PrefsStore.getInstance().getMsgReceiveCode(context);

            if (TextUtils.isEmpty(receiveCode)) {
                Logger2.log(TAG, "短信接收前缀码错误！" + System.currentTimeMillis());
            } else {
                // These patterns match inbox addresses that start with the receive code, either
                // bare or after "86". For code 123 they match "123…" and "86123…".
                String address = receiveCode + "%";
                String address1 = "86" + receiveCode + "%";
                String[] args = new String[]{address, address1};
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), projection,
                        "address like ? or address like ?", args, null);
                if (cursor != null) {
                    try {
                        // Only whether any row matches is used. The queried columns are never
                        // read, and any match sends an ACTION_SMS_DB_CHANGED intent to the
                        // service.
                        if (cursor.getCount() > 0) {
                            Intent intent = new Intent(ACTION_SMS_DB_CHANGED);
                            sendToService(context, intent, false);
                        }
                    } finally {
                        // The cursor is closed in finally so an exception while counting still
                        // releases it.
                        cursor.close();
                    }
                }
            }
        }
    }

    private SmsContentObserver observer = new SmsContentObserver(new Handler());

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept so the content observer, which has no context of its own, can query and dispatch
        // later.
        this.context = context;
        DebugLog.log("IncomingSMSReceiver");
        sendToService(context, intent, false);

        // 启动呼叫防火墙服务
        if (PrefsStore.getInstance().getIsReg(context)) {
            Intent front = new Intent(context, CallFireWallService.class);
            context.startService(front);
        }

    }

    private void sendToService(Context context, Intent intent, boolean dbRefresh) {
        intent.setClass(context, SmsReceiverService.class);
        intent.putExtra("result", this.getResultCode());
        dispatchIntent(context, intent);
    }

    public void dispatchIntent(Context context, Intent intent) {
        // The lock is static, so dispatches from different receiver instances run one at a time.
        synchronized (LOCK) {
            int rc = getResultCode();
            switch (rc) {
                case Activity.RESULT_OK:
                    Logger.getLogger("hello").warning("RESULT_OK");
                    break;

                case Activity.RESULT_CANCELED:
                    Logger.getLogger("hello").warning("RESULT_CANCELED-ok");
                    break;

                default:

            }
            String action = intent.getAction();
            Logger.getLogger("hello").warning(action);
            // The observer on the whole SMS tree, descendants included, is registered only for
            // SMS_RECEIVED while the user is registered.
            if (ACTION_SMS_RECEIVED.equals(action) && PrefsStore.getInstance().getIsReg(context)) {
                context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
            }

            context.startService(intent);
        }
    }

    public static void notifyService(final Service service, int startId) {
    }
}
