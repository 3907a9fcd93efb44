/*
 * Drives the "more" settings screen. initView looks up each row in the inflated layout, sets
 * visibility and toggle states from PreferenceStore and PrefsStore, and registers this panel as
 * the click listener. onClick forwards most taps to MoreActivity.onSelected and handles the rest
 * here. Contact backup, merge restore, replace restore and two import paths run off the main
 * thread, starting from WorkExecutor, and report back through runOnUiThread or through the
 * handler's message codes. The static syncInProgress flag is raised while bulk contact writes run
 * and lowered when they end. initView must run before refresh, the badge updaters,
 * adjustLayoutForType or any click, because those use the views and settings it stores.
 */
package com.zalvafen.echo.ui.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvafen.echo.AppConstants;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.ContactDao;
import com.zalvafen.echo.database.ContactLoader;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.ui.address.SelectAddressContactsActivity;
import com.zalvafen.echo.ui.renzheng.RenzhengActivity;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.ContactIdGenerator;
import com.zalvafen.echo.util.DeviceInfo;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.LegacyPinyin;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.MiuiUtils;
import com.zalvafen.echo.util.PinyinHelper;
import com.zalvafen.echo.util.PinyinUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A panel object, not a View. The hosting MoreActivity hands it the inflated root through
 * initView, and it registers itself as the click listener for the rows it binds and for the popup
 * buttons.
 */
public class MorePanel implements View.OnClickListener {

    /**
     * Badge made visible in initView when isopenxmsetting is set, which is the default;
     * setXiaomiNewVisible changes it later.
     */
    private ImageView xiaomiNewImage;

    /**
     * Badge made visible when MyApplication.isEnabled() is true at initView time. It is never
     * hidden here.
     */
    private ImageView versionNewImage;

    private RelativeLayout scanningDownloadLayout;

    private RelativeLayout attentionWeiXinLayout;

    /**
     * Created at the end of initView from the activity context. showPopup inflates with it, so
     * showPopup needs initView to have run.
     */
    private LayoutInflater inflater;

    private RelativeLayout bindNumberLayout;

    private RelativeLayout messageCenterLayout;

    private RelativeLayout vesionLayout;

    private RelativeLayout shareLayout;

    private RelativeLayout lockLayout;

    private RelativeLayout costLayout;

    private RelativeLayout newLayout;

    private RelativeLayout aboutUsLayout;

    /**
     * This row and zxLine are shown only while canDeleteFlag is non-zero. Tapping the row opens
     * LogOutActivity.
     */
    private RelativeLayout moreZxLayout;

    /**
     * Shows the stored answer number, or a login prompt when that number is "0".
     */
    private TextView bindNumberText;

    private TextView versionText;

    private View zxLine;

    /**
     * Holds the most recently built popup. The cancel branch of onClick and dismissPopup close it,
     * and each showPopup call replaces it.
     */
    private PopupWindow popupWindow;

    /**
     * Root of the screen layout. Every view lookup goes through it, including the popup anchor in
     * showPopup.
     */
    private View rootView;

    /**
     * initView assigns neither this toggle nor progressBar. toggleLoading and toggleSwitchState
     * check for null and do nothing while the fields are unset.
     */
    private ToggleButton switchToggle;

    /**
     * Reflects the autoanswer preference and writes it back on each change.
     */
    private ToggleButton answerToggle;

    private ProgressBar progressBar;

    /**
     * Taken from activity.getActivityContext(). It is used for preference stores, the package
     * lookup, starting activities and the update dialogs.
     */
    private Context context;

    /**
     * Store passed into initView. It holds viceNumber, autoanswer, the badge flags and the
     * real-name keys read throughout the panel.
     */
    private PreferenceStore settings;

    /**
     * New-message badge. It is hidden with INVISIBLE, never GONE.
     */
    private ImageView msgNewImage;

    /**
     * Feedback badge, driven by hasFeedbackNew.
     */
    private ImageView feedbackNewImage;

    /**
     * TAG
     */
    protected static final String TAG = MorePanel.class.getName();

    private RelativeLayout feedBackLayout;

    /**
     * 小米RelativeLayout
     */
    private RelativeLayout xiaomiSettingLayout;

    /**
     * 小米line
     */
    private View xiaomiLine;

    /**
     * 实名Layout
     */
    private RelativeLayout realNameLayout;

    /**
     * Label set by updateRealNameState from renzheng_state.
     */
    private TextView realNameStateText;

    /**
     * Divider that is shown and hidden together with realNameLayout.
     */
    private View realNameLine;

    /**
     * Shown only when viceNumber is non-empty, except that operation type 3 in adjustLayoutForType
     * forces it visible.
     */
    private Button exitButton;

    /**
     * Host activity. It receives forwarded view ids through onSelected and supplies the content
     * resolver, the application and the UI thread used by the background tasks.
     */
    private MoreActivity activity;

    private RelativeLayout importLayout;

    private RelativeLayout backLayout;

    private RelativeLayout updateLayout;

    /**
     * Shared by restoreLatestBackup and importContactsWithProgress, and each replaces it. Handler
     * codes 1, 2, 3 and 131 dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Indeterminate dialog of importContacts. Its dismiss listener reports importResult, and the
     * worker dismisses it when the batch ends.
     */
    private ProgressDialog importDialog;

    // 0表示未同步，1表示正同步
    public static int syncInProgress = 0;

    /**
     * Mirrors PrefsStore's ctd flag. toggleCtd keeps the two in step.
     */
    private ToggleButton ctdToggle;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the panel. Workers send codes here so dialogs and toasts are handled on that thread.
     * It handles codes 1, 2, 3 and 131 and ignores any other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 closes the progress dialog if it is up, lowers syncInProgress and shows
                // the restore-success toast.
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    syncInProgress = 0;
                    DialogUtil.showToast(activity.getApplicationContext(),
                            "通讯录恢复成功", Toast.LENGTH_LONG);

                    break;

                // Code 2 covers a failed, timed-out or empty fetch. Unlike 1 and 131 it leaves
                // syncInProgress alone, so restoreLatestBackup lowers the flag itself before
                // sending 2 from paths where it raised it.
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToast(activity.getApplicationContext(),
                            "获取通讯录备份数据超时，请检查网络设置", Toast.LENGTH_LONG);

                    break;

                // Code 3 means the server reports no backup. It is sent before any write starts,
                // so the flag is not touched.
                case 3:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToast(activity.getApplicationContext(),
                            "通讯录未备份", Toast.LENGTH_LONG);
                    break;

                // Code 131 ends a restore or import. The flag is lowered first; the toast and tab
                // switch happen only while progressDialog is still showing, so if the dialog was
                // already closed the finish is silent.
                case 131:
                    syncInProgress = 0;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Errors from dismissing, toasting or switching tabs are printed instead
                        // of propagating out of handleMessage.
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "导入成功!", Toast.LENGTH_SHORT)
                                    .show();
                            activity.switchToMessageTab();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Must run once before any other instance method. It stores the activity, context and
     * settings, looks up and wires the views, then applies visibility and toggle states from
     * preferences. The real-name label and row visibility are set only by refresh, so a caller
     * that needs them must call refresh after this.
     */
    public void initView(MoreActivity activity, View rootView,
            PreferenceStore preferenceStore) {
        this.rootView = rootView;
        this.activity = activity;
        this.context = activity.getActivityContext();
        settings = preferenceStore;

        // Kept as a local so its height can be scaled below when calls are not allowed.
        LinearLayout more_list_up = (LinearLayout) rootView
                .findViewById(R.id.more_list_up);

        versionText = (TextView) rootView.findViewById(R.id.tv_vestion);
        // Falls back to "1.0.0" if the package lookup fails.
        versionText.setText(getVersionName());

        bindNumberLayout = (RelativeLayout) rootView
        		.findViewById(R.id.bindNumber);
        bindNumberLayout.setOnClickListener(this);

        messageCenterLayout = (RelativeLayout) rootView
                .findViewById(R.id.messageCenter);
        messageCenterLayout.setOnClickListener(this);

        newLayout = (RelativeLayout) rootView
                .findViewById(R.id.new_lay);
        newLayout.setOnClickListener(this);

        aboutUsLayout = (RelativeLayout) rootView
                .findViewById(R.id.about_us);
        aboutUsLayout.setOnClickListener(this);

        shareLayout = (RelativeLayout) rootView
                .findViewById(R.id.share);
        shareLayout.setOnClickListener(this);

        costLayout = (RelativeLayout) rootView
                .findViewById(R.id.cost_lay);
        costLayout.setOnClickListener(this);

        lockLayout = (RelativeLayout) rootView
                .findViewById(R.id.lock_lay);
        lockLayout.setOnClickListener(this);

        vesionLayout = (RelativeLayout) rootView
                .findViewById(R.id.vesion_lay);
        vesionLayout.setOnClickListener(this);

        // Only looked up here; its listener and initial state are set further down.
        answerToggle = (ToggleButton) rootView
                .findViewById(R.id.toggleButton_answer);

        moreZxLayout = (RelativeLayout) rootView
                .findViewById(R.id.more_zx);
        zxLine = (View) rootView
                .findViewById(R.id.zx_line);

        // Needs moreZxLayout and zxLine assigned just above.
        updateMoreZxVisibility();

        moreZxLayout.setOnClickListener(this);

        exitButton = (Button) rootView
                .findViewById(R.id.exit);
        exitButton.setOnClickListener(this);

        // An empty viceNumber, which is also the default, hides the exit button. refresh repeats
        // this check, and operation type 3 later forces the button visible.
        if (TextUtils.isEmpty(settings.getString("viceNumber", new String[]{""})))
            exitButton.setVisibility(View.GONE);
        else
            exitButton.setVisibility(View.VISIBLE);

        // 反馈
        feedBackLayout = (RelativeLayout) rootView
                .findViewById(R.id.relayout_feed_back);
        feedBackLayout.setOnClickListener(this);

        // 小米
        xiaomiSettingLayout = (RelativeLayout) rootView
                .findViewById(R.id.relayout_xiaomi_setting);
        xiaomiSettingLayout.setOnClickListener(this);
        xiaomiLine = (View) rootView.findViewById(R.id.xiaomi_line);

        // 关注公众号
        attentionWeiXinLayout = (RelativeLayout) rootView
                .findViewById(R.id.attentionWeiXin);
        attentionWeiXinLayout.setOnClickListener(this);

        // 扫码下载
        scanningDownloadLayout = (RelativeLayout) rootView
                .findViewById(R.id.scanningDownload);
        scanningDownloadLayout.setOnClickListener(this);

        // The row and its divider are shown only when MiuiUtils.isMiui() returns true; otherwise
        // both are GONE.
        if (MiuiUtils.isMiui()) {
            xiaomiSettingLayout.setVisibility(View.VISIBLE);
            xiaomiLine.setVisibility(View.VISIBLE);
        } else {
            xiaomiSettingLayout.setVisibility(View.GONE);
            xiaomiLine.setVisibility(View.GONE);

        }

        xiaomiNewImage = (ImageView) rootView.findViewById(R.id.xiaomi_new);
        // isopenxmsetting defaults to true, so the badge appears until that key is stored as
        // false. This code only ever makes it visible.
        if (settings.getBoolean("isopenxmsetting", new Boolean[]{true})) {
            xiaomiNewImage.setVisibility(View.VISIBLE);
        }

        versionNewImage = (ImageView) rootView.findViewById(R.id.version_new);
        // Same rule as the badge above: made visible when the application reports enabled, never
        // hidden here.
        if (((MyApplication) activity.getApplication()).isEnabled()) {
            versionNewImage.setVisibility(View.VISIBLE);
        }

        importLayout = (RelativeLayout) rootView.findViewById(R.id.rl_import);
        importLayout.setOnClickListener(this);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_update);
        updateLayout.setOnClickListener(this);

        ctdToggle = (ToggleButton) rootView.findViewById(R.id.toggleButton_ctd);
        RelativeLayout relativeLayout_ctd = (RelativeLayout) rootView
                .findViewById(R.id.relativeLayout_ctd);
        View dividingLine = (View) rootView.findViewById(R.id.dividingLine);

        // When getCanCall returns 0, the call-related row and its divider are hidden, the list
        // shrinks to three quarters of its set height, and the ctd flag is forced true. For
        // example, a 400 px list becomes 400 * 3 / 4 = 300 px.
        if (PrefsStore.getInstance().getCanCall(context) == 0) {
            ViewGroup.LayoutParams layoutParams = more_list_up
                    .getLayoutParams();
            layoutParams.height = layoutParams.height * 3 / 4;
            more_list_up.setLayoutParams(layoutParams);

            relativeLayout_ctd.setVisibility(View.GONE);
            dividingLine.setVisibility(View.GONE);
            // Stored before the flag is read below, so in this case the toggle always starts
            // checked.
            PrefsStore.getInstance().setCtdFlag(context, true);
        }

        // The toggle is set before its listener is attached, so this initial state does not reach
        // activity.onSelected.
        if (PrefsStore.getInstance().getCtdFlag(context)) {
            ctdToggle.setChecked(true);
        } else {
            ctdToggle.setChecked(false);
        }
        // User changes are not stored here. The id goes to the activity, and toggleCtd is the
        // method that flips the stored flag together with the toggle.
        ctdToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        activity.onSelected(R.id.toggleButton_ctd);
                    }
                });

        msgNewImage = (ImageView) rootView.findViewById(R.id.msg_new);
        feedbackNewImage = (ImageView) rootView.findViewById(R.id.feedback_new);

        // This listener is attached before the initial setChecked below. Because it fires only on
        // a real change, a stored true makes it write true back, which leaves the preference
        // unchanged.
        answerToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        settings.put("autoanswer", Boolean.valueOf(isChecked));
                    }
                });

        // autoanswer defaults to false when absent.
        if (settings.getBoolean("autoanswer", new Boolean[]{false}))
            answerToggle.setChecked(true);
        else
            answerToggle.setChecked(false);

        bindNumberText = (TextView) rootView
                .findViewById(R.id.bind_number);

        // A stored answer number of "0" stands for no signed-in number and is replaced by a login
        // prompt. refresh applies the same rule.
        String bindNumber = PrefsStore.getInstance().getAnswerNumber(context);
        if ("0".equals(bindNumber)) {
            bindNumber = "请登录";
        }

        bindNumberText.setText(bindNumber);

        // Logs the raw isnewmsg flag before updateMsgNewDot applies it.
        Logger2.debug("msg", "Constants.ISMEGNEW:"
                + settings.getBoolean("isnewmsg", new Boolean[]{false}));

        updateMsgNewDot();

        updateFeedbackDot();

        // Runs after the canCall scaling, so the two height changes compound. With canCall 0 and
        // operation type 3, a 400 px list becomes 300 and then 225; with type 2 it becomes 300 and
        // then 150.
        adjustLayoutForType();

        // Needed by showPopup; nothing earlier in initView uses it.
        inflater = LayoutInflater.from(context);

        realNameLayout = (RelativeLayout) rootView.findViewById(R.id.real_name);
        realNameLayout.setOnClickListener(this);

        realNameStateText = (TextView) rootView
                .findViewById(R.id.renzheng_state);

        // No text or visibility is set here. updateRealNameState, reached through refresh, fills
        // both.
        realNameLine = (View) rootView.findViewById(R.id.real_name_line);
    }

    /**
     * Reads canDeleteFlag through a new PreferenceStore built on the context, not through
     * settings. A value of 0, also the default, hides the cancellation row and its divider; any
     * other value shows both.
     */
    private void updateMoreZxVisibility() {
        int canDeleteFlag = new PreferenceStore(context)
                .getInt("canDeleteFlag", new Integer[]{0});

        Logger2.debug("msg", "隐藏canDeleteFlag:" + canDeleteFlag);
        if (canDeleteFlag == 0) {
            moreZxLayout.setVisibility(View.GONE);
            zxLine.setVisibility(View.GONE);
        } else {
            moreZxLayout.setVisibility(View.VISIBLE);
            zxLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads preferences that can change while the screen is away: real-name state, the
     * cancellation row, the exit button and the bound number. It does not rerun
     * adjustLayoutForType, so layout heights and the type-3 exit override stay as initView left
     * them, unless viceNumber now hides the button.
     */
    public void refresh() {
        updateRealNameState();

        updateMoreZxVisibility();

        if (TextUtils.isEmpty(settings.getString("viceNumber", new String[]{""})))
            exitButton.setVisibility(View.GONE);
        else
            exitButton.setVisibility(View.VISIBLE);

        String bindNumber = PrefsStore.getInstance().getAnswerNumber(context);
        if ("0".equals(bindNumber)) {
            bindNumber = "请登录";
        }

        bindNumberText.setText(bindNumber);
    }

    /**
     * Maps renzheng_state to a label. The values 1, 2, 0 and 3 each get their own string; any
     * other value shows the unknown label.
     */
    private void updateRealNameState() {
        // A missing key reads as 4, which falls to the unknown label.
        int renzheng_state = settings.getInt("renzheng_state", new Integer[]{4});

        if (renzheng_state == 1) {
            realNameStateText.setText(R.string.renzhenging);
        } else if (renzheng_state == 2) {
            realNameStateText.setText(R.string.renzhenged);
        } else if (renzheng_state == 0) {
            realNameStateText.setText(R.string.unrenzheng);
        } else if (renzheng_state == 3) {
            realNameStateText.setText(R.string.notpass);
        } else {
            realNameStateText.setText(R.string.unknow);
        }

        // The row and its divider are shown only when needRealNameFlag is non-zero, and 0 is the
        // default.
        if (settings.getInt("needRealNameFlag", new Integer[]{0}) == 0) {
            realNameLayout.setVisibility(View.GONE);
            realNameLine.setVisibility(View.GONE);
        } else {
            realNameLayout.setVisibility(View.VISIBLE);
            realNameLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so toggling it does not shift the other
     * views in the row.
     */
    public void updateMsgNewDot() {
        if (settings.getBoolean("isnewmsg", new Boolean[]{false})) {
            msgNewImage.setVisibility(View.VISIBLE);
        } else {
            msgNewImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same visibility rule as updateMsgNewDot, driven by hasFeedbackNew, which defaults to false.
     */
    public void updateFeedbackDot() {
        if (settings.getBoolean("hasFeedbackNew", new Boolean[]{false})) {
            feedbackNewImage.setVisibility(View.VISIBLE);
        } else {
            feedbackNewImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapts the list to the operation type from PrefsStore. Type 2 hides relativeLayout1 and
     * halves the list height. Type 3 hides the bind-number row, shrinks the list to three quarters
     * and forces the exit button visible. Other types change nothing. Each call scales the current
     * height again, so two calls for type 2 turn 400 px into 100 px.
     */
    public void adjustLayoutForType() {
        View more_list_up = (View) rootView
                .findViewById(R.id.more_list_up);
        if (PrefsStore.getInstance().getOperType(context) == 2) {
            View relativeLayout1 = rootView.findViewById(
                    R.id.relativeLayout1);
            if (relativeLayout1 != null) {
                relativeLayout1.setVisibility(View.GONE);
            }
            if (more_list_up != null) {
                // Integer division: a 301 px list becomes 150 px.
                more_list_up.getLayoutParams().height = more_list_up
                        .getLayoutParams().height / 2;
                more_list_up.setLayoutParams(more_list_up.getLayoutParams());
            }
        } else if (PrefsStore.getInstance().getOperType(context) == 3) {
            // Type 3 removes the bind-number row entirely, not just its text.
            bindNumberLayout.setVisibility(View.GONE);
            more_list_up.getLayoutParams().height = more_list_up
                    .getLayoutParams().height * 3 / 4;
            more_list_up.setLayoutParams(more_list_up.getLayoutParams());
            // Shown whatever viceNumber holds; refresh can hide it again when viceNumber is empty.
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the versionName of this app's own package, or "1.0.0" when the package manager
     * cannot find it.
     */
    private String getVersionName() {
        String version = "1.0.0";
        try {
            PackageManager pm = context.getPackageManager();// 得到PackageManager对象
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);// 得到PackageInfo对象，封装了一些信息
            version = info.versionName;// 其中就有版本信息
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Dispatches taps by view id. Many rows are forwarded unchanged to activity.onSelected. The
     * popup cancel, update check, real-name, cancellation, backup, restore, import and the two
     * info screens are handled here. viceNumber is read once per tap and gates backup, restore and
     * import; when it is empty, the login dialog is shown instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String viceNumber = settings.getString("viceNumber", new String[]{""});
        switch (id) { // 更多点击
            // Every id from share down to bindNumber reaches the single onSelected call. blacklist
            // is not bound in initView, but it is still routed for any view that uses this
            // listener.
            case R.id.share:
                // 无 break，继续执行下一分支
            case R.id.blacklist:
            case R.id.exit:
            case R.id.lock_lay:
            case R.id.cost_lay:
            case R.id.new_lay:
            case R.id.about_us:
            case R.id.relayout_feed_back:
            case R.id.relayout_xiaomi_setting:
            case R.id.messageCenter:
            case R.id.bindNumber:
                activity.onSelected(id);
                break;

            // This button exists only in the popup built by showPopup(POPUP_CONFIRM). The popup is
            // left open here, and the activity decides what follows.
            case R.id.zx_ok_btn:
                activity.onSelected(id);
                break;

            // Closes the popup if it is up. A tap when no popup is showing does nothing.
            case R.id.zx_cancel_btn:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                break;

            // Forwards the id first, then starts an update check. Checks are allowed on any
            // network, and the automatic dialog is off so updateListener decides what to show. The
            // download callbacks are empty.
            case R.id.vesion_lay:
                // 更新
            {
                activity.onSelected(id);
                UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(updateListener);
                UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

                    @Override
                    public void OnDownloadStart() {
                    }

                    @Override
                    public void OnDownloadUpdate(int progress) {

                    }

                    @Override
                    public void OnDownloadEnd(int result, String file) {
                    }
                });
                // The outcome of this check arrives in updateListener.onUpdateReturned.
                UmengUpdateAgent.forceUpdate(context);
            }
            break;

            // Only states 0 and 3 open RenzhengActivity. States 1 and 2, and any other value
            // including the default 4, make the tap do nothing.
            case R.id.real_name: {
                int renzheng_state = settings.getInt("renzheng_state", new Integer[]{4});
                if (renzheng_state == 0
                        || renzheng_state == 3) {
                    // 未实名 进入实名界面
                    startRealNameActivity();
                }
            } break;
            // Reachable only while updateMoreZxVisibility shows the row.
            case R.id.more_zx: {
                // 注销
                Intent intent = new Intent(activity, LogOutActivity.class);
                context.startActivity(intent);
            }

            break;

            // This row uses the replace restore behind showRestoreLatestDialog, not the merge
            // restore in showRestoreDialog.
            case R.id.rl_update:
                // 恢复至最近一次备份
            {
                if (!TextUtils.isEmpty(viceNumber))
                    showRestoreLatestDialog();
                else
                    DialogUtil.showLoginDialog(activity);
            }
            break;
            // The contact picker is launched for a result under request code 10010, with the
            // address-contact type as an extra.
            case R.id.rl_import:
                // 导入
                if (TextUtils.isEmpty(viceNumber)) {
                    DialogUtil.showLoginDialog(activity);
                } else {
                    Intent intent = new Intent(activity,
                            SelectAddressContactsActivity.class);
                    intent.putExtra(AppConstants.ADDRESS_TYPE_KEY,
                            AppConstants.ADDRESS_CONTACT_KEY);
                    activity.startActivityForResult(intent,
                            10010);
                }

                break;
            // Backup needs a non-empty viceNumber; otherwise the login dialog is shown.
            case R.id.rl_back:
                // 备份
            {
                if (!TextUtils.isEmpty(viceNumber))
                    showBackupDialog();
                else
                    DialogUtil.showLoginDialog(activity);
            }
            break;

            // These two rows open their screens directly, without checking viceNumber.
            case R.id.attentionWeiXin:

                Intent intent = new Intent(activity,
                        AttentionWeiXinActivity.class);
                context.startActivity(intent);
                break;
            case R.id.scanningDownload:

                Intent scanningDownloadIntent = new Intent(activity,
                        ScanningDownLoadActivity.class);
                context.startActivity(scanningDownloadIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts RenzhengActivity from the stored context. It is reached only from the real-name
     * branch of onClick.
     */
    private void startRealNameActivity() {
        Intent intent = new Intent(context, RenzhengActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true when at least one group row has exactly this title. A null cursor counts as no
     * match, and the finally block closes the cursor on every path.
     */
    private boolean groupExists(String title) {
        Cursor cursor = activity.getContentResolver().query(
                EchoDatabaseContract.GroupColumns.contentUri, null, "title = ? ",
                new String[]{title}, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Flips the spinner and the switch together: while the spinner shows, the switch is disabled.
     * Both fields must be non-null or nothing happens.
     */
    public void toggleLoading() {
        if (progressBar != null && switchToggle != null) {
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.INVISIBLE);
                switchToggle.setEnabled(true);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                switchToggle.setEnabled(false);
            }
        }
    }

    /**
     * Flips the stored ctd flag and sets the toggle to the new value. It does nothing before
     * initView assigns ctdToggle. setChecked calls the toggle's listener only when its state
     * actually changes. When a user tap has already moved the toggle and the two were in step
     * before the tap, this call just brings the flag in line.
     */
    public void toggleCtd() {
        if (ctdToggle != null) {
            if (PrefsStore.getInstance().getCtdFlag(context)) {
                PrefsStore.getInstance().setCtdFlag(context, false);
                ctdToggle.setChecked(false);
            } else {
                PrefsStore.getInstance().setCtdFlag(context, true);
                ctdToggle.setChecked(true);
            }
        }
    }

    /**
     * Popup types for showPopup. POPUP_CONFIRM builds a layout whose ok and cancel buttons go to
     * onClick; POPUP_CLOSING builds a layout with no handlers attached.
     */
    public static final int POPUP_CONFIRM = 0;
    public static final int POPUP_CLOSING = 1;
    /**
     * The two status values toggleSwitchState flips between.
     */
    private static final String STATE_ON = "1";
    private static final String STATE_OFF = "0";

    /**
     * Builds a full-screen popup of the given type and shows it centred over the call_history
     * view. It needs inflater from initView and replaces any earlier popupWindow reference.
     */
    public void showPopup(int type) {
        View popupView = null;
        switch (type) {
            case POPUP_CONFIRM:
                popupView = inflater.inflate(R.layout.zx_layout, null);
                ((Button) popupView.findViewById(R.id.zx_ok_btn))
                        .setOnClickListener(this);
                ((Button) popupView.findViewById(R.id.zx_cancel_btn))
                        .setOnClickListener(this);
                break;
            case POPUP_CLOSING:
                popupView = inflater.inflate(R.layout.closing_layout, null);
                break;
        }
        // The constructor's false for focusable is overridden by setFocusable(true) below, so the
        // popup takes key input such as back presses.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the content can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) rootView.findViewById(R.id.call_history),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Does nothing when no popup has been built or it is already closed.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The null check lets callers use this before initView assigns the badge.
     */
    public void setMsgNewVisible(boolean isVisible) {
        if (msgNewImage != null) {
            if (isVisible) {
                msgNewImage.setVisibility(View.VISIBLE);
            } else {
                msgNewImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same rule as setMsgNewVisible: it returns early until initView has assigned the badge.
     */
    public void setXiaomiNewVisible(boolean isVisible) {
        if (xiaomiNewImage == null) {
            return;
        }
        if (isVisible) {
            xiaomiNewImage.setVisibility(View.VISIBLE);
        } else {
            xiaomiNewImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records that the first switch has happened, then flips status between "1" and "0" and
     * mirrors it on the switch. Any other stored status is left unchanged, and nothing happens at
     * all while switchToggle is unset.
     */
    public void toggleSwitchState() {
        if (switchToggle != null) {
            PrefsStore.getInstance().setHadFirst(context, true);
            String state = PrefsStore.getInstance().getStatus(context);
            if (STATE_ON.equals(state)) {
                PrefsStore.getInstance().setStatus(context, "0");
                switchToggle.setChecked(false);
            } else if (STATE_OFF.equals(state)) {
                PrefsStore.getInstance().setStatus(context, "1");
                switchToggle.setChecked(true);
            }
        }
    }

    /**
     * Asks for confirmation, then backs up the contact list. After a network check it reloads
     * contacts into MyApplication. If the list is non-empty, it builds one JSON object per contact
     * on a worker thread and uploads the array. Every outcome after the upload dismisses the
     * progress dialog on the UI thread and shows a toast.
     */
    public void showBackupDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("您确定要备份通讯录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no network there is only a toast, with no progress dialog and no
                        // upload.
                        if (!NetworkUtil.isConnected(activity)) {
                            DialogUtil.showToast(activity.getApplicationContext(), "当前未连接网络",
                                    Toast.LENGTH_LONG);
                        } else {
                            // reloadContacts is called before getContacts, so the backup is taken
                            // from the list the application holds after the reload.
                            new ContactLoader(activity).reloadContacts();
                            final List<ContactBean> beans = ((MyApplication) activity
                                    .getApplication()).getContacts();

                            // A null or empty list ends with a toast and no upload.
                            if (beans == null || beans.size() == 0) {
                                DialogUtil.showToast(activity.getApplicationContext(),
                                        "当前没有联系人需要备份", Toast.LENGTH_LONG);
                            } else {
                                DialogUtil.showProgressDialog(activity, "正在备份通讯录...");
                                // Everything inside run executes on WorkExecutor's thread; dialogs
                                // and toasts go back through runOnUiThread.
                                WorkExecutor.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Identity numbers are read from the "cfg"
                                        // SharedPreferences directly, not through settings, with
                                        // fixed defaults. answerNumber falls back to primaryNumber
                                        // when absent.
                                        SharedPreferences sharedPreferences = activity
                                                .getSharedPreferences("cfg", Context.MODE_PRIVATE);
                                        String viceNumber = sharedPreferences.getString(
                                                "viceNumber", "10000");
                                        String primaryNumber = sharedPreferences
                                                .getString("primaryNumber", "13800000000");
                                        String answerNumber = sharedPreferences.getString(
                                                "answerNumber", primaryNumber);

                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < beans.size(); i++) {
                                            JSONObject obj = new JSONObject();
                                            try {
                                                // The phone array holds the main number first, then
                                                // each extra number in order.
                                                JSONArray jsonPhones = new JSONArray();
                                                String phoneNum = beans.get(i).getPhoneNum();
                                                jsonPhones.put(phoneNum);

                                                List<String> morenums = beans.get(i)
                                                        .getMorenumbers();
                                                for (int n = 0; n < morenums.size(); n++) {
                                                    jsonPhones.put(morenums.get(n));
                                                }

                                                // groupId is a comma-separated list of group row
                                                // ids, and "-1" means no group. Each id is looked up
                                                // and its title appended. For ids "3,7" with titles
                                                // A and B, gName becomes "A,B" and the array becomes
                                                // ["A","B"]. With "-1", or when no id matches, only
                                                // the placeholder title is sent.
                                                JSONArray jsonGroups = new JSONArray();
                                                String gId = beans.get(i).getGroupId() + "";
                                                String gName = "未分组";
                                                if (!gId.equals("-1")) {
                                                    Cursor cursor_group = null;
                                                    String[] gids = gId.split(",");
                                                    if (gids != null && gids.length > 0) {
                                                        for (int j = 0; j < gids.length; j++) {
                                                            try {
                                                                cursor_group = activity
                                                                        .getContentResolver()
                                                                        .query(EchoDatabaseContract.GroupColumns.contentUri,
                                                                                null,
                                                                                "_id = ? ",
                                                                                new String[]{
                                                                                        gids[j]},
                                                                                null);

                                                                if (cursor_group != null
                                                                        && cursor_group
                                                                        .getCount() > 0) {
                                                                    cursor_group.moveToFirst();
                                                                    String title = cursor_group
                                                                            .getString(cursor_group
                                                                                    .getColumnIndex("title"));
                                                                    // The first title found replaces the placeholder;
                                                                    // later titles are appended after a comma.
                                                                    if ("未分组"
                                                                            .equalsIgnoreCase(gName)) {
                                                                        gName = title;
                                                                    } else {
                                                                        gName += ("," + title);
                                                                    }
                                                                }

                                                            } finally {
                                                                // Each per-id cursor is closed before the next query
                                                                // runs.
                                                                if (cursor_group != null) {
                                                                    cursor_group.close();
                                                                    cursor_group = null;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                Logger2.debug(TAG, "群组名gName=" + gName);

                                                // gName is split back into separate entries, so the
                                                // upload carries one array element per group found.
                                                if (gName
                                                        .equalsIgnoreCase("未分组")) {
                                                    jsonGroups.put(gName);
                                                } else {
                                                    String[] gNames = gName.split(",");
                                                    if (gNames != null && gNames.length > 0) {
                                                        for (int j = 0; j < gNames.length; j++) {
                                                            jsonGroups.put(gNames[j]);
                                                        }
                                                    }
                                                }

                                                // These four keys are what both restore paths read
                                                // back; they require contactName and contactMobile.
                                                obj.put("contactName", beans.get(i).getDisplayName());
                                                obj.put("contactId", beans.get(i).getContactids());
                                                obj.put("contactMobile", jsonPhones);
                                                obj.put("groupName", jsonGroups);
                                                jsonArray.put(i, obj);

                                            } catch (JSONException e) {
                                                // A JSONException drops only that contact's object,
                                                // and the loop moves on to the next bean.
                                                e.printStackTrace();
                                            }
                                        }

                                        Logger2.debug(TAG, "JsonArray =" + jsonArray.toString());

                                        // The whole array goes up as one string. An empty reply is
                                        // treated as failure below.
                                        String backupContacts = ApiRequest
                                                .uploadContacts(activity, viceNumber,
                                                        answerNumber, jsonArray.toString());
                                        Logger2.debug(TAG, "backupContacts = "
                                                + backupContacts);

                                        try {
                                            if (!TextUtils.isEmpty(backupContacts)) {
                                                // The reply passes through
                                                // CipherUtil.encryptJsonData before parsing. A reply
                                                // that fails to parse lands in the JSONException
                                                // branch with the failure toast.
                                                JSONObject json = new JSONObject(
                                                        CipherUtil.encryptJsonData(
                                                                backupContacts, null));
                                                // Success needs a data key and no error key;
                                                // anything else shows the failure toast.
                                                if (json.has("data") && !json.has("error")) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DialogUtil.dismissProgressDialog(activity);
                                                            DialogUtil.showToast(activity,
                                                                    "通讯录备份成功",
                                                                    Toast.LENGTH_LONG);
                                                        }
                                                    });
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DialogUtil.dismissProgressDialog(activity);
                                                            DialogUtil.showToast(activity
                                                                            .getApplicationContext(), "通讯录备份失败！",
                                                                    Toast.LENGTH_LONG);
                                                        }
                                                    });

                                                }
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtil.dismissProgressDialog(activity);
                                                        DialogUtil.showToast(activity
                                                                        .getApplicationContext(), "通讯录备份失败",
                                                                Toast.LENGTH_LONG);
                                                    }
                                                });

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogUtil.dismissProgressDialog(activity);
                                                    DialogUtil.showToast(activity
                                                                    .getApplicationContext(), "通讯录备份失败",
                                                            Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog.
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Merge restore. It fetches the latest backup and inserts only contacts whose contactId is not
     * already known and whose name and first phone are not already in the table, creating missing
     * groups along the way. Unlike restoreLatestBackup, it never deletes rows, never touches
     * syncInProgress, and reports through runOnUiThread rather than through the handler.
     */
    public void showRestoreDialog() {
        new AlertDialog.Builder(activity).setTitle("恢复至最近一次备份.")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkUtil.isConnected(activity)) {
                            DialogUtil.showToast(activity.getApplicationContext(), "当前未连接网络",
                                    Toast.LENGTH_LONG);
                        } else {
                            DialogUtil.showProgressDialog(activity, "正在恢复通讯录...");
                            WorkExecutor.getInstance().execute(new Runnable() {
                                // Counts inserts that returned a URI. It is written on the worker
                                // and read in the UI runnable posted after the loop.
                                private int count = 0;

                                @Override
                                public void run() {
                                    // Unlike the backup, these values come from settings with
                                    // empty defaults; answerNumber falls back to primaryNumber.
                                    String viceNumber = settings.getString(
                                            "viceNumber", new String[]{""});
                                    String primaryNumber = settings.getString(
                                            "primaryNumber", new String[]{""});
                                    String answerNumber = settings.getString(
                                            "answerNumber", new String[]{primaryNumber});

                                    String contactsJsons = ApiRequest.queryContacts(
                                            activity, viceNumber, answerNumber);
                                    Logger2.debug(TAG, "contactsJsons = " + contactsJsons);
                                    if (!TextUtils.isEmpty(contactsJsons)) {
                                        try {
                                            // A parse failure, a wrong value type or an index
                                            // error anywhere below lands in the catch-all, which
                                            // shows the failure toast.
                                            JSONObject json = new JSONObject(
                                                    CipherUtil.encryptJsonData(
                                                            contactsJsons, null));
                                            // The error key is checked before data; its presence
                                            // means no backup exists.
                                            if (json.has("error")) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtil.dismissProgressDialog(activity);
                                                        DialogUtil.showToast(activity
                                                                        .getApplicationContext(), "通讯录未备份！",
                                                                Toast.LENGTH_LONG);
                                                    }
                                                });
                                            } else if (json.has("data")) {
                                                JSONArray dataArray = (JSONArray) json
                                                        .get("data");

                                                // Known contact ids are read once and the dao is
                                                // released before the loop. The list then grows as
                                                // entries are processed.
                                                ContactDao dao = new ContactDao(activity);
                                                ArrayList<String> currentIds = dao
                                                        .getContactIds();
                                                dao.release();

                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    JSONObject obj = dataArray
                                                            .getJSONObject(i);
                                                    // Entries lacking contactName or contactMobile are
                                                    // skipped without being added to currentIds.
                                                    if (obj.has("contactName")
                                                            && obj.has("contactMobile")) {
                                                        String contactId = (String) obj
                                                                .get("contactId");
                                                        // Skips ids already known, including ids seen
                                                        // earlier in this same backup, because each
                                                        // processed id is added to currentIds.
                                                        if (!currentIds.contains(contactId)) {
                                                            String contactName = (String) obj
                                                                    .get("contactName");
                                                            JSONArray phones = (JSONArray) obj
                                                                    .get("contactMobile");
                                                            // Only the first group name is used. Any name other
                                                            // than the "未分组" placeholder is inserted as a new
                                                            // group row unless one with that title exists. The title lookup below then
                                                            // takes whichever row with that title comes first.
                                                            JSONArray groupNames = (JSONArray) obj
                                                                    .opt("groupName");

                                                            // When groupName is missing, gName keeps the
                                                            // placeholder, and the title lookup below matches
                                                            // only if a group row carries that placeholder
                                                            // title.
                                                            Object gName = "未分组";
                                                            // 新建群组
                                                            ContentValues values_title = new ContentValues();
                                                            if (groupNames != null) {
                                                                gName = groupNames
                                                                        .get(0);
                                                                if (!gName.toString()
                                                                        .equals("未分组") && !groupExists(gName.toString())) {
                                                                    values_title
                                                                            .put("title",
                                                                                    gName.toString());
                                                                    Uri uri = activity
                                                                            .getContentResolver()
                                                                            .insert(EchoDatabaseContract.GroupColumns.contentUri,
                                                                                    values_title);
                                                                    if (uri != null) {
                                                                        Logger2.debug(TAG,
                                                                                "新建分组成功");
                                                                    }
                                                                }
                                                            }

                                                            // Stays "#" if pinyin conversion throws the format
                                                            // exception.
                                                            String strpy = "#";
                                                            ContentValues values = new ContentValues();
                                                            try {
                                                                strpy = PinyinUtil
                                                                        .toPinyin(contactName);
                                                            } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                                                e.printStackTrace();
                                                            }
                                                            values.put("cotactids",
                                                                    contactId);
                                                            values.put("name",
                                                                    contactName);
                                                            // The first phone goes in data and each later one in
                                                            // data1, data2 and so on, so phones [a, b, c] gives
                                                            // data=a, data1=b, data2=c. An empty array writes no
                                                            // phone column, and phones.get(0) in the duplicate
                                                            // query below then throws into the catch-all.
                                                            int length = phones.length();
                                                            for (int n = 0; n < length; n++) {
                                                                if (n == 0) {
                                                                    values.put("data",
                                                                            phones.get(0)
                                                                                    .toString());
                                                                } else {
                                                                    values.put("data"
                                                                                    + n,
                                                                            phones.get(n)
                                                                                    .toString());
                                                                }
                                                            }
                                                            values.put("firstalpha",
                                                                    strpy);
                                                            Cursor cursor_group = activity
                                                                    .getContentResolver()
                                                                    .query(EchoDatabaseContract.GroupColumns.contentUri,
                                                                            null,
                                                                            "title = ? ",
                                                                            new String[]{
                                                                                    gName.toString()},
                                                                            null);
                                                            // Stays "-1" when no group row has the title.
                                                            String groupId = "-1";
                                                            if (cursor_group != null
                                                                    && cursor_group.getCount() > 0) {
                                                                cursor_group.moveToFirst();
                                                                groupId = cursor_group
                                                                        .getString(cursor_group
                                                                                .getColumnIndex("_id"));
                                                            }
                                                            values
                                                                    .put("groupid",
                                                                            groupId);
                                                            if (cursor_group != null) {
                                                                cursor_group.close();
                                                            }
                                                            Cursor cursor = null;
                                                            try {
                                                                // Duplicate check: any row with the same name, or
                                                                // with the same first number in data, blocks the
                                                                // insert. The id is still recorded below either way.
                                                                cursor = activity
                                                                        .getContentResolver()
                                                                        .query(EchoDatabaseContract.ContactColumns.contentUri,
                                                                                null,
                                                                                "name = ? or data = ? ",
                                                                                new String[]{
                                                                                        contactName,
                                                                                        phones
                                                                                                .get(0)
                                                                                                .toString()},
                                                                                null);
                                                                if (cursor == null
                                                                        || cursor.getCount() == 0) {
                                                                    Uri uri = activity
                                                                            .getContentResolver()
                                                                            .insert(EchoDatabaseContract.ContactColumns.contentUri,
                                                                                    values);
                                                                    Logger2.debug(TAG,
                                                                            "888-》insert="
                                                                                    + uri);
                                                                    // Only a non-null URI counts toward the total shown
                                                                    // in the toast.
                                                                    if (uri != null) {
                                                                        count++;
                                                                        Logger2.debug(
                                                                                TAG,
                                                                                "新建联系人成功");
                                                                    }
                                                                }
                                                            } finally {
                                                                if (cursor != null) {
                                                                    cursor.close();
                                                                }
                                                            }

                                                            // Recorded even when the insert was skipped or
                                                            // failed, and the whole list is saved under
                                                            // contactids after each entry.
                                                            currentIds.add(contactId + "");
                                                            PrefsStore
                                                                    .getInstance()
                                                                    .saveList(
                                                                            context,
                                                                            "contactids",
                                                                            currentIds);
                                                        }
                                                    }
                                                }

                                                            // Posted once after the loop. Zero inserts shows the
                                                            // up-to-date toast; otherwise the toast shows the
                                                            // count, contacts are reloaded and the message tab
                                                            // is opened.
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    DialogUtil.dismissProgressDialog(activity);
                                                                    if (count == 0) {
                                                                        DialogUtil.showToast(
                                                                                activity
                                                                                        .getApplicationContext(),
                                                                                "当前已为最新通讯录！",
                                                                                Toast.LENGTH_LONG);
                                                                    } else {
                                                                        DialogUtil.showToast(
                                                                                activity
                                                                                        .getApplicationContext(),
                                                                                "通讯录恢复"
                                                                                        + count
                                                                                        + "个联系人！",
                                                                                Toast.LENGTH_LONG);
                                                                        new ContactLoader(
                                                                                activity)
                                                                                .reloadContacts();
                                                                        activity.switchToMessageTab();
                                                                    }
                                                                }
                                                            });
                                            } else {
                                                // Reached when the reply holds neither error nor
                                                // data.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtil.dismissProgressDialog(activity);
                                                        DialogUtil.showToast(activity
                                                                        .getApplicationContext(), "通讯录恢复失败！",
                                                                Toast.LENGTH_LONG);
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogUtil.dismissProgressDialog(activity);
                                                    DialogUtil.showToast(activity
                                                                    .getApplicationContext(), "通讯录恢复失败！",
                                                            Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    } else {
                                        // Reached when queryContacts returns an empty reply.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtil.dismissProgressDialog(activity);
                                                DialogUtil.showToast(activity
                                                                .getApplicationContext(), "通讯录恢复失败！",
                                                        Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Confirmation step for the replace restore. Without a connection it only shows a toast;
     * otherwise it hands off to restoreLatestBackup.
     */
    public void showRestoreLatestDialog() {
        new AlertDialog.Builder(activity).setTitle("恢复至最近一次备份.")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkUtil.isConnected(activity)) {
                            DialogUtil.showToast(activity.getApplicationContext(), "当前未连接网络",
                                    Toast.LENGTH_LONG);
                        } else {
                            restoreLatestBackup();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Replaces the local contacts with the latest backup. The table is emptied with deleteAll
     * before any entry is inserted, so this is a replace, not a merge. If an insert throws part
     * way, only the entries inserted before it remain. Results reach handler as codes: 3 when the
     * reply holds "error", 131 after the entries are written, and 2 for an empty reply, a reply
     * with neither key, an empty backup or any exception.
     */
    public void restoreLatestBackup() {
        // A new dialog replaces progressDialog; the handler codes dismiss this one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum starts at 0 and is set to the entry count once the backup is parsed.
        progressDialog.setMax(0);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在恢复至最近一次备份");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so it stays until a handler message closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Identity values come from settings; answerNumber defaults to primaryNumber.
                String viceNumber = settings.getString("viceNumber", new String[]{""});
                String primaryNumber = settings.getString("primaryNumber", new String[]{""});
                String answerNumber = settings.getString("answerNumber",
                        new String[]{primaryNumber});
                String contactsJsons = ApiRequest.queryContacts(activity,
                        viceNumber, answerNumber);
                Logger2.debug(TAG, "contactsJsons = " + contactsJsons);
                if (!TextUtils.isEmpty(contactsJsons)) {
                    ContactDao dao = null;
                    try {
                        JSONObject json = new JSONObject(
                                CipherUtil.encryptJsonData(contactsJsons,
                                        null));
                        if (json.has("error")) {
                            handler.sendEmptyMessage(3);
                        } else if (json.has("data")) {
                            JSONArray dataArray = (JSONArray) json.get("data");

                            // Raised before any write. It is lowered by handler code 131 on
                            // success, or directly on the empty-backup and exception paths.
                            syncInProgress = 1;
                            dao = new ContactDao(context);
                            int count = dataArray.length();
                            // An empty data array never reaches deleteAll, so the local contacts
                            // stay untouched.
                            if (count > 0) {
                                int result = dao.deleteAll();
                                Logger2.debug(TAG, "清空数据result=" + result);
                                // Progress counts every entry, including entries skipped for
                                // lacking a name or mobile. A backup of 50 entries moves the bar
                                // through 1..50 whatever is inserted.
                                progressDialog.setMax(count);
                                for (int i = 0; i < count; i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    if (obj.has("contactName")
                                            && obj.has("contactMobile")) {
                                        // contactId and contactName must be strings and
                                        // contactMobile an array, or the cast throws into the
                                        // catch. groupName is optional and may be null.
                                        dao.insertContact(
                                                (String) obj.get("contactId"),
                                                (String) obj.get("contactName"),
                                                (JSONArray) obj.get("contactMobile"),
                                                (JSONArray) obj.opt("groupName"));
                                    }
                                    progressDialog.setProgress(i + 1);
                                }

                                // The reload and the syncing flag happen on the worker before code
                                // 131 is sent.
                                new ContactLoader(activity).reloadContacts();
                                MyApplication.getInstance().syncing = true;
                                handler.sendEmptyMessage(131);
                            } else {
                                syncInProgress = 0;
                                handler.sendEmptyMessage(2);
                            }

                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        // Lowered here because code 2 leaves the flag alone.
                        syncInProgress = 0;
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    } finally {
                        // Once created, the dao is released on every path.
                        if (dao != null)
                            dao.release();
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Callback that receives an action by view id.
     */
    public interface ActionCallback {
        public void onAction(int id);
    }

    /**
     * Callback that receives a selected view id; it has the same shape as the onSelected calls
     * this panel makes on its activity.
     */
    public interface SelectionCallback {
        public void onSelected(int id);
    }

    /**
     * Receives the result of the check started in onClick. Because automatic popups are off, the
     * update dialog is shown here and only for status 0; statuses outside 0..3 are ignored.
     */
    UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus,
                                     UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 0: // has update
                    Logger2.debug(TAG, "--->callback result");
                    UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                    break;
                case 1: // has no update
                    Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2: // none wifi
                    Toast.makeText(context, "没有wifi连接， 只在wifi下更新!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(context, "超时,请稍侯重试!", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Shared between importContacts' worker and its dismiss listener: -1 before any result, 0
     * after a successful batch, -2 after an exception. Neither this field nor importedCount is
     * reset when a new import starts.
     */
    private int importResult = -1;
    /**
     * Number of results returned by the last successful batch.
     */
    private int importedCount = 0;

    /**
     * Inserts the picked contacts as one provider batch on a worker thread, filling the spelling
     * and extra-number columns, then reloads contacts. The dialog's dismiss listener reports the
     * outcome. When newBeans is null or empty the worker does nothing, so the dialog closes only
     * when the user cancels it, and the listener then reports whatever importResult already holds.
     */
    public void importContacts(final ArrayList<ContactBean> newBeans) {

        importDialog = new ProgressDialog(activity);
        importDialog.setMessage("正在处理,请稍候...");
        importDialog.setIndeterminate(true);
        // Can be cancelled with back, but not by touching outside.
        importDialog.setCancelable(true);
        importDialog.setCanceledOnTouchOutside(false);

        importDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only 0 and -2 produce a toast; -1 means no batch has finished yet.
                switch (importResult) {
                    case 0:
                        DialogUtil.showToast(
                                activity.getApplicationContext(),
                                "成功导入本地通讯录" + importedCount
                                        + "个人联系人!", Toast.LENGTH_LONG);
                        break;
                    case -2:
                        DialogUtil.showToast(
                                activity.getApplicationContext(),
                                "导入本地通讯录异常" + importedCount
                                        + "个人联系人!", Toast.LENGTH_LONG);
                        break;
                }
            }

        });

        importDialog.show();
        WorkExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (newBeans != null && newBeans.size() > 0) {
                    // One insert operation per bean, all applied together below.
                    ArrayList<ContentProviderOperation> items = new ArrayList<ContentProviderOperation>();
                    for (ContactBean bean : newBeans) {
                        ContentValues values = new ContentValues();
                        values.put("imgpath",
                                bean.getPhotoPath());
                        values.put(
                                "firstalpha",
                                bean.getPinyin());
                        values.put("name",
                                bean.getDisplayName());
                        values.put("data",
                                bean.getPhoneNum());

                        // name is written again from the same getter. The spelling columns below
                        // are filled only when it is non-null.
                        String name = bean.getDisplayName();
                        values.put("name", name);
                        if (name != null) {
                            // The character swap affects only the spelling lookup; the stored name
                            // keeps the original text.
                            name = name.replace("翟", "宅");
                            String[] spells;
                            // Picks the spelling helper by SDK level. The result must have at
                            // least five entries: 0 full spelling, 1 initials, 2 temporary full
                            // spelling, and 3 and 4 stored as fullspellnumber and firstnumber.
                            // firstletter needs entry 0 to be non-empty.
                            if (DeviceInfo.sdkVersion >= 14) {
                                spells = PinyinHelper.getSpells(name);
                            } else {
                                spells = LegacyPinyin.getSpells(name);
                            }
                            values.put(
                                    "fullspell",
                                    spells[0].toLowerCase());
                            values.put(
                                    "firstspell",
                                    spells[1].toLowerCase());
                            values.put(
                                    "tempfullSpell",
                                    spells[2].toLowerCase());
                            values.put(
                                    "fullspellnumber",
                                    spells[3]);
                            values.put(
                                    "firstnumber",
                                    spells[4]);
                            values.put("firstletter",
                                    spells[0].toLowerCase().substring(0, 1));
                        }
                        // A null or empty contact id gets a generated one, so each inserted row
                        // carries an id.
                        if (TextUtils.isEmpty(bean.getContactids()))
                            values.put(
                                    "cotactids",
                                    ContactIdGenerator.generate());
                        else
                            values.put(
                                    "cotactids",
                                    bean.getContactids());

                        // Extra numbers fill data1 onward, and the remaining slots up to data6 are
                        // blanked. Two extras give data1 and data2, with data3 to data6 set to
                        // empty strings. Six or more extras leave nothing to blank, and extras
                        // past six go into data7 and beyond.
                        int dataInd = 1;
                        int aSize = bean.getMorenumbers().size();
                        for (int i = 0; i < aSize; i++) {
                            values.put(
                                    "data"
                                            + (i + dataInd), bean.getMorenumbers()
                                            .get(i));
                        }
                        for (int i = aSize + dataInd; i <= 6; i++) {
                            values.put("data" + i, "");
                        }

                        // Imported contacts start with no group.
                        values.put("groupid", "-1");

                        items.add(ContentProviderOperation
                                .newInsert(
                                        EchoDatabaseContract.ContactColumns.contentUri)
                                .withValues(values).build());
                    }

                    try {
                        // Raised for the batch and the reload, and lowered in finally whatever
                        // happens.
                        syncInProgress = 1;
                        // applyBatch needs every operation's URI under the
                        // "com.zalvafen.echo.provider" authority. One result comes back per
                        // operation, so importedCount equals the number of inserted rows.
                        ContentProviderResult[] results = activity
                                .getContentResolver()
                                .applyBatch("com.zalvafen.echo.provider", items);
                        importedCount = results.length;
                        // The reload runs only after the batch succeeds.
                        ContactLoader loader = new ContactLoader(activity);
                        loader.reloadContacts();
                        importResult = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        importResult = -2;
                    } finally {
                        syncInProgress = 0;
                        // Dismissing fires the listener, which reads the importResult set just
                        // above.
                        importDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Inserts the given contacts one by one through ContactDao with a determinate progress bar,
     * then sends code 131 after half a second. Nothing happens for an empty vector. It ends by
     * clearing SelectAddressContactsActivity.selectedContacts.
     */
    public void importContactsWithProgress(final Vector<ContactBean> beans) {
        // The size is taken once and becomes the loop bound and the progress maximum.
        final int count = beans.size();
        if (count > 0) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(count);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在导入通讯录");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The executor task only starts a separate thread, and that thread does the
                    // inserts.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            ContactDao dao = new ContactDao(activity);
                            syncInProgress = 1;
                            for (int i = 0; i < count; i++) {
                                dao.insertContactBean(beans.get(i));
                                // The bar advances once per bean; with 20 beans it ends at 20 of
                                // 20.
                                progressDialog.setProgress(i + 1);
                            }
                            dao.release();

                            new ContactLoader(activity).reloadContacts();
                            MyApplication.getInstance().syncing = true;
                            // Delayed 500 ms. Code 131 lowers syncInProgress again and, if this
                            // dialog is still showing, closes it, shows a toast and switches to
                            // the message tab.
                            handler.sendEmptyMessageDelayed(
                                    131, 500);
                            // Lowered right away as well, before the delayed message arrives.
                            syncInProgress = 0;
                            SelectAddressContactsActivity.selectedContacts
                                    .clear();
                        }
                    }).start();
                }
            });
        }
    }

}
