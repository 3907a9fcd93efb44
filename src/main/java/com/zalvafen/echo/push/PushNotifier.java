/*
 * Routes incoming push notifications to the app: dispatchPushMessage hands a push ID to the
 * running UI by broadcast, or starts RegActivity when the app is not ready, and markNewTypeFlag
 * records unseen-item flags in PreferenceStore by push type. handleSmsPush starts a background
 * thread that requests SMS records from the server's "/api/record/smsin" endpoint, inserts each
 * into the local SMS database and advances the stored "lastServerId". All methods except
 * handleSmsPush use the Context given to the constructor.
 */
package com.zalvafen.echo.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.ui.sms.SmsDatabaseHelper;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.ServerConfig;
import com.zalvafen.echo.http.RequestBuilder;
import com.zalvafen.echo.http.RequestSender;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.http.vo.Response;
import com.zalvafen.echo.http.vo.SmsInInfo;
import com.zalvafen.echo.http.vo.SmsInRequestInfo;

import java.lang.reflect.Type;
import java.util.List;

public class PushNotifier {
    /**
     * Push type strings, matched with equals against the argument of markNewTypeFlag and
     * handleSmsPush.
     */
    public static final String TYPE_BUY = "BUY";
    public static final String TYPE_TEL = "TEL";
    public static final String TYPE_SMS = "SMS";
    public static final String TYPE_MSG = "MSG";
    public static final String TYPE_FEEDBACK = "FEEDBACK";
    public static final String TYPE_FEEDBACK_LIST = "FEEDBACKLIST";
    public static final String TYPE_ANTI = "ANTI";

    /**
     * Activity存活时发送广播，发送的信息包含intent运送的字段的定义。
     */
    public static final String ACTION_PUSH_MESSAGE = "action_push_message";
    /**
     * Extra key used by both broadcast actions and by the RegActivity launch intent.
     */
    public static final String EXTRA_PUSH_MESSAGE = "extra_key_push_message";

    /**
     * 用intent广播通知新消息
     */
    public static final String ACTION_NEW_MESSAGE = "action_have_new_message";
    
    private Context context;
    
    public PushNotifier(Context context) {
        this.context = context;
    }

    /**
     * Uses MyApplication's readiness as the test for whether a live receiver exists; the same
     * clientId reaches either path under EXTRA_PUSH_MESSAGE.
     */
    public void dispatchPushMessage(String clientId) {
        boolean echoActivityExist = MyApplication.getInstance().isReady();
        Logger2.log("msg", "echoActivityExist:"+echoActivityExist);
        if (echoActivityExist) {
            Intent intent = new Intent(ACTION_PUSH_MESSAGE);
            intent.putExtra(EXTRA_PUSH_MESSAGE, clientId);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(context, RegActivity.class);
            // Needed because the stored context may not be an Activity, and Android refuses to
            // start an activity from such a context without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PUSH_MESSAGE, clientId);
            context.startActivity(intent);
        }
    }

    /**
     * Only TEL, MSG and FEEDBACK set a flag (always to true); BUY, ANTI, SMS, FEEDBACKLIST,
     * unknown or null types change nothing, and calling equals on the constant keeps null from
     * throwing.
     */
    public void markNewTypeFlag(String pushType) {
        PreferenceStore store = new PreferenceStore(context);

        if (TYPE_BUY.equals(pushType)) {
            // no flag for this type
        }
        else if (TYPE_ANTI.equals(pushType)) {
            // no flag for this type
        }
        else if (TYPE_TEL.equals(pushType)) {
            store.put("hasCallUnListen", true);
        }
        else if (TYPE_MSG.equals(pushType)) {
        	store.put("isnewmsg", true);
        	Logger2.log("msg", "push中心设置成ISMEGNEW为true。。。");
        }
        else if (TYPE_FEEDBACK.equals(pushType)) {
        	store.put("hasFeedbackNew", true);
        }
    }

    /**
     * Unlike dispatchPushMessage, this broadcasts without checking readiness, so nothing happens
     * if no receiver is registered.
     */
    public void broadcastNewMessage(String clientId) {
        Intent intent = new Intent(ACTION_NEW_MESSAGE);
        intent.putExtra(EXTRA_PUSH_MESSAGE, clientId);
        context.sendBroadcast(intent);
    }
    
    /**
     * 处理通知类型为短信的推送，进行拉取短信的操作。
     */
    public void handleSmsPush(String clientId, final Context context) {
        // The argument must equal "SMS" exactly; any other value, including null, starts no fetch.
        if (TYPE_SMS.equals(clientId)) {
            fetchSmsRecords(context);
        }
    }
    
    /**
     * 接收短息推送之后，请求剩余的短信
     */
    private void fetchSmsRecords(final Context context) {
        // The request runs on a new thread because Android does not allow network calls on the
        // main thread; the method returns before any record is stored.
        new Thread() {
            public void run() {
                try {
                    ServerConfig srvConfig = ServerConfig.getInstance(context);
                    final String reqUrl = srvConfig.buildUrl("/api/record/smsin");
                    RequestBuilder requestBuilder = new RequestBuilder(reqUrl);
                    SmsInRequestInfo requestInfo = new SmsInRequestInfo();

                    PreferenceStore store = new PreferenceStore(context);
                    // Defaults of "" and 0 are used when nothing has been saved yet.
                    String answerNumber = store.get("answerNumber", new String[]{""});
                    String viceNumber = store.get("viceNumber", new String[]{""});
                    int lastServerId = store.get("lastServerId", new Integer[]{0});
                    requestInfo.setAnswerNumber(answerNumber);
                    requestInfo.setViceNumber(viceNumber);
                    requestInfo.setMaxRecordId(lastServerId);

                    requestBuilder.addBasicQueryParameter(requestInfo, null);
                    // The anonymous TypeToken subclass keeps the full generic type so the response
                    // can be parsed into a list of SmsInInfo.
                    Type responseType = new TypeToken<Response<List<SmsInInfo>>>() {
                    }.getType();
                    requestBuilder.setResponseType(responseType);
                    final RequestBuilder.HttpRequest request = requestBuilder.build();
                    RequestSender<Response<List<SmsInInfo>>> requestSender = new RequestSender<Response<List<SmsInInfo>>>();
                    Response<List<SmsInInfo>> response = requestSender.sendGetRequest(request);
                    // A null response or one carrying an error stores nothing and leaves
                    // lastServerId unchanged.
                    if (response != null && response.getError() == null) {
                        List<SmsInInfo> smsInList = response.getData();
                        for (SmsInInfo info : smsInList) {
                            int recordId = info.getRecordId();
                            String number = info.getSenderNumber();
                            String snippest = info.getContent();
                            String date = info.getRecieveTime();
                            // A status of 0 is stored as unread; any other value is stored as
                            // read.
                            boolean isUnread = info.getStatus() == 0;

                            ContentValues v = new ContentValues();
                            v.put("number", number);
                            v.put("snippest", snippest);
                            v.put("date", date);
                            boolean insertSuccess = SmsDatabaseHelper.insertSms(context, v, true,
                                    isUnread, 0 , recordId);
                            if (insertSuccess) {
                                // Keeps a running maximum: starting from 10, records 12 then 9
                                // give 12, then 12 again. It is saved after each successful
                                // insert, so progress made before a later exception is kept.
                                lastServerId = recordId > lastServerId ? recordId : lastServerId;
                                store.put("lastServerId", lastServerId);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a network error, is only logged and ends the thread
                    // without retrying.
                    Logger2.log("msg", "fetchSmsRecords failed: " + e);
                }
            }
        }.start();
    }
}
