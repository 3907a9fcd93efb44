/*
 * Starts outgoing calls and sends text messages, either through the server API on a background
 * WorkExecutor thread or, in one branch, through the system dialer. placeCall is the entry point
 * for calls. It checks remaining minutes, number prefixes and length, network and expiry, then
 * runs submitCommand and shows the call notice dialog. Background results reach the caller only as
 * Handler messages and as the callee number saved in PrefsStore. The static callNotifyDialog is
 * shared by showCallNotify, dismissCallNotify and the timed auto-dismiss posted in placeCall.
 */
package com.zalvafen.echo.call.helper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.R;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.util.ActivityNavigator;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DateUtils;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHelper {
    /**
     * Holds the call notice dialog most recently created by showCallNotify, and is null after
     * dismissCallNotify; being static, one reference is shared by all callers and contexts.
     */
    static AlertDialog callNotifyDialog;

    /**
     * Asks the server to place a call from the stored vice number to number, off the calling
     * thread. The handler receives what 1092 when the processed reply has an error key and 1091
     * otherwise, and the saved callee number is cleared or set to match. An empty reply or
     * unparsable JSON sends no message at all, so the caller cannot count on getting one.
     */
    public static void submitCommand(final String number, final Context context, final Handler handler) {
        if (!NetworkUtil.isConnected(context))
            DialogUtil.showMessage(context, "当前未连接网络", 1);
        else
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String saveNum = PrefsStore.getInstance().getViceNumber(context);
                    String result = ApiRequest.makeCall(context, saveNum, number);
                    boolean isEmpty = TextUtils.isEmpty(result);
                    if (!isEmpty)
                        try {
                            Message msg;
                            // The raw reply goes through CipherUtil.encryptJsonData with a null
                            // second argument, and only that output is parsed as JSON.
                            String back = CipherUtil.encryptJsonData(result, null);
                            JSONObject jo = new JSONObject(back);
                            if (jo.has("error")) {
                                msg = handler.obtainMessage();
                                msg.what = 1092;
                            } else {
                                msg = handler.obtainMessage();
                                msg.what = 1091;
                            }
                            if (jo.has("error"))
                                PrefsStore.getInstance().setCalleeNbr(context, null);
                            else
                                PrefsStore.getInstance().setCalleeNbr(context, number);
                            // Sent from the worker thread but delivered on the handler's own
                            // looper, so the handler is where UI work belongs.
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });
    }

    /**
     * 方法描述：判断电话应用是否处于接通状态（即来电界面，或者去电界面）
     */
    public boolean isInCallScreen(Context mContext) {
        boolean result = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task, so the loop sees one entry and the
        // result is true only when that task's top activity is the phone app's in-call screen
        // class.
        List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(1);
        for (int i = 0; i < appList.size(); ++i)
            if ("com.android.phone.InCallScreen".equals(appList.get(i).topActivity.getClassName())) {
                result = true;
                break;
            }
        return result;
    }

    /**
     * 显示呼叫提示信息
     */
    public static AlertDialog showCallNotify(Context context) {
        // Overwrites the shared reference without dismissing any dialog it held before.
        callNotifyDialog = new AlertDialog.Builder(context).create();
        callNotifyDialog.show();
        long callTime = System.currentTimeMillis();
        Window window = callNotifyDialog.getWindow();
        // The layout is set on the window after show(), replacing the empty AlertDialog content.
        window.setContentView(R.layout.dialog_call_notify);
        LinearLayout ll_notify = (LinearLayout) window.findViewById(R.id.ll_notify);
        // Drawable alpha runs 0 to 255, so 100 makes the notice background partly transparent.
        ll_notify.getBackground().setAlpha(100);
        PrefsStore.getInstance().setCallFlag(context, true);
        return callNotifyDialog;
    }

    /**
     * 关闭呼叫提示信息
     */
    public static void dismissCallNotify(Context context) {
        // The 40-second auto-dismiss in placeCall neither nulls this field nor resets the call
        // flag, so a later call here still clears both.
        if (callNotifyDialog != null) {
            callNotifyDialog.dismiss();
            callNotifyDialog = null;
            boolean isClickCancel = PrefsStore.getInstance().getCallFlag(context);
            if (isClickCancel)
                PrefsStore.getInstance().setCallFlag(context, false);
        }
    }

    /**
     * A number starting with any of these strings is rejected by placeCall, e.g. "12345" matches
     * "12" and "9123" matches "9"; one match is enough, so the order of entries does not matter.
     */
    private static final String[] invalidPrefixes = {"00", "17909", "100", "9", "16",
            "200", "201", "800", "110", "119", "118", "11808", "12"};

    /**
     * Reports every rejection through DialogUtil and returns without calling. With minutes left it
     * either calls through the server or dials directly; without minutes it shows the no-number
     * tip or the call tip.
     */
    public static void placeCall(final Context context, final String nbr,
                                 final Handler handler) {
        PreferenceStore instance = new PreferenceStore(context);
        String callMinutes = instance.getValue("callMinutes", new String[]{""});
        // An empty or "0" callMinutes value counts as no minutes and leads to the else branch.
        if (!TextUtils.isEmpty(callMinutes) && !"0".equals(callMinutes)) {
            // A null nbr with minutes available does nothing and shows no message.
            if (nbr != null) {
                for (String prefix : invalidPrefixes)
                    if (nbr.startsWith(prefix)) {
                        DialogUtil.showMessage(context, "不合理的电话号码，请重新输入！", 1);
                        return;
                    }
                // The server path runs when the ctd flag is set or getCanCall returns 0; any other
                // value dials nbr directly.
                if(PrefsStore.getInstance().getCtdFlag(context) || PrefsStore.getInstance().getCanCall(context) == 0){
                    // Only the server path limits length: 12 characters pass, 13 are rejected.
                    if (nbr.length() > 12) {
                        DialogUtil.showMessage(context, "不合理的电话号码，请重新输入！", 1);
                        return;
                    }

                    if (!NetworkUtil.isConnected(context)) {
                        DialogUtil.showMessage(context, "当前未连接网络", 1);
                        return;
                    }
                    String endDate = instance.getValue("endDate", new String[]{""});
                    if (!DateUtils.isValid(endDate)) {
                        DialogUtil.showMessage(context, "有效期已过", 1);
                        return;
                    }

                    // The request is queued before the notice is shown, and its result arrives
                    // later through handler.
                    submitCommand(nbr, context, handler);
                    showCallNotify(context);
                    // After 40000 ms the shared field is read at run time, so this dismisses
                    // whichever notice is current then, if it is still showing.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (callNotifyDialog != null && callNotifyDialog.isShowing())
                                callNotifyDialog.dismiss();
                        }
                    }, 40000);
                }else {
                    // Dials through the system CALL action with EchoActivity.callCode put in front
                    // of nbr, skipping the length, network and expiry checks above.
                    context.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:"
                            + EchoActivity.callCode + nbr)));
                }
            }
        } else {
            // With no minutes, whether a vice number is stored decides between the no-number tip
            // and the call tip.
            String catchNum = instance.getValue("viceNumber", new String[]{""});
            if (TextUtils.isEmpty(catchNum)) {
                DialogUtil.showNoNumberTip(context);
                return;
            }
            showCallTip(context, handler);
        }
    }

    /**
     * Sizes the dialog to 4/5 of the screen width, e.g. 864 px when ScreenMetrics.screenWidth is
     * 1080; confirming sends message 1093 to handler, and both buttons close the dialog.
     */
    public static void showCallTip(Context context, final Handler handler) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.call_tip, null);
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ScreenMetrics.screenWidth * 4 / 5,
                LayoutParams.WRAP_CONTENT);
        // The content view is set again after show(), and the buttons are looked up in this window
        // content, not in the inflated view.
        window.setContentView(R.layout.call_tip);
        window.findViewById(R.id.btn_sure).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {
                        handler.sendEmptyMessage(1093);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });
        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });
    }

    public static void verifyCallState(Context context, String nbr, Handler handler, String dealType) {
        boolean isSmsCount = ActivityNavigator.checkSmsCounts(context);
        if (!isSmsCount) {
        }
    }

    /**
     * Returns false only when offline; true means the request was queued, not that the message
     * went out. On a reply without an error key the callee number is saved as in submitCommand,
     * but no handler is told either way.
     */
    public static boolean sendSms(final String number, final Context context, final String msg) {
        if (!NetworkUtil.isConnected(context)) {
            DialogUtil.showMessage(context, "当前无网络连接，无法发送短信", 1);
            return false;
        }
        // 发送短信的处理
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String saveNum = PrefsStore.getInstance().getViceNumber(context);
                String result = ApiRequest.sendSms(context, saveNum, number, msg);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        String back = CipherUtil.encryptJsonData(result, null);
                        JSONObject jo = new JSONObject(back);
                        if (jo.has("error"))
                            PrefsStore.getInstance().setCalleeNbr(context, null);
                        else
                            PrefsStore.getInstance().setCalleeNbr(context, number);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return true;
    }
}
