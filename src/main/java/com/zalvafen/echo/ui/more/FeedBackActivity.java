/*
 * Lets a user type feedback text and an optional email, submit them, and open
 * FeedBackDetailActivity to see earlier feedback. Submitting saves the content and email into
 * PreferenceStore under feedbackcontent and feedbackemail, shows the loading view and calls
 * sendBindWithHandler; the handler's reply codes then either finish the screen or reset the form
 * for another try. onCreate also clears the hasFeedbackNew flag and, like onNewIntent, opens the
 * detail page when the intent carries the "feedbacklist" extra.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;

public class FeedBackActivity extends Activity implements OnClickListener {
    private MoreActivity moreActivity;
    private Context context;
    private View rootView;

    private Button referButton;

    private ImageButton backButton;
    private Button sureButton;
    private EditText contentEdit, emailEdit;

    private EchoRequestManager dataClient;

    private MyApplication app;

    private PreferenceStore preferences;

    /** 提交中view */
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initViews();
        app = (MyApplication) this.getApplication();
        app.addActivity(this);
        dataClient = app.getSyncManager();
        // The result handler is set here, so replies to requests started from this screen reach
        // its handleMessage.
        dataClient.setResultHandler(handler);
        preferences = new PreferenceStore(this);
        // Opening this screen sets the hasFeedbackNew preference back to false.
        preferences.put("hasFeedbackNew", false);
        // resetForm(true) empties both fields and puts the submit button in its idle state before
        // focus moves to the content box.
        resetForm(true);
        focusContent();
        // The intent is handled last, so the form is already set up when the user comes back from
        // the detail page.
        handleIntent(getIntent());
    }

    /**
     * Only the exact extra value "feedbacklist" opens the detail page; a null intent or a missing
     * extra does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String pushFeedback = intent.getStringExtra("feedbacklist");
            if ("feedbacklist".equals(pushFeedback)) {
                DebugLog.openPage(this, FeedBackDetailActivity.class, "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void initViews() {
        context = this;
        backButton = (ImageButton) findViewById(R.id.feed_back);
        sureButton = (Button) findViewById(R.id.feed_sure);
        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        referButton = (Button) findViewById(R.id.refer_btn);
        referButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        emailEdit = (EditText) findViewById(R.id.email);
        loadingLayout = (LinearLayout) findViewById(R.id.bind_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_back:
                this.finish();
                break;
            case R.id.feed_sure:
                DebugLog.openPage(this, FeedBackDetailActivity.class, "");
                break;

            case R.id.refer_btn:
                // An empty stored viceNumber means no number is bound, so the login dialog is
                // shown and nothing is submitted.
                String v1 = preferences.getString("viceNumber", new String[]{""});
                if (TextUtils.isEmpty(v1)) {
                    DialogUtil.showLoginDialog(context);
                } else {
                    String content = getContent();
                    String email = getEmail();
                    // Only the content is required; the email may be empty and is stored as typed.
                    if (!TextUtils.isEmpty(content)) {
                        preferences.put("feedbackcontent", content);
                        preferences.put("feedbackemail", email);
                        // Showing the loading view hides the submit button, so the request can't
                        // be sent again while it is pending.
                        toggleLoading();
                        dataClient.sendBindWithHandler(handler);
                    } else {
                        DialogUtil.showToast(context, "反馈内容不能为空",
                                Toast.LENGTH_SHORT);
                    }

                }
                break;
            default:
                break;
        }
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public String getEmail() {
        return emailEdit.getText().toString();
    }

    /**
     * Chooses its direction from loadingLayout.isShown(), so calls must come in pairs: one at
     * submit and one when a reply arrives. The success text set while hiding the button only shows
     * once the next call makes the button visible again.
     */
    public void toggleLoading() {
        if (loadingLayout.isShown()) {
            loadingLayout.setVisibility(View.GONE);
            referButton.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            referButton.setVisibility(View.GONE);
            referButton.setText("提交成功！");
        }

    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Re-enables the inputs and returns the button to its idle text and visibility; with clear set
     * to false the typed text stays for a retry.
     */
    public void resetForm(boolean clear) {
        contentEdit.setEnabled(true);
        referButton.setEnabled(true);
        if (clear) {
            contentEdit.setText("");
            emailEdit.setText("");
        }
        loadingLayout.setVisibility(View.GONE);
        referButton.setVisibility(View.VISIBLE);
        referButton.setText("提交");
    }

    public void focusContent() {
        contentEdit.requestFocus();
    }

    public void clearInputs() {
        contentEdit.setText("");
        emailEdit.setText("");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the loading view is toggled back, DebugLog.refreshFeedbackState is
                // told about the new state, and the screen closes.
                case 1097:
                    DialogUtil.showToast(context, "提交成功!", Toast.LENGTH_SHORT);
                    toggleLoading();
                    DebugLog.refreshFeedbackState(FeedBackActivity.this);
                    FeedBackActivity.this.finish();
                    break;
                // A failed or timed-out submit restores the form without clearing it, so the user
                // can send the same text again.
                case 1098:
                    resetForm(false);
                    DialogUtil.showToast(context, "意见提交请求超时或其它异常,请稍候重试!",
                            Toast.LENGTH_SHORT);
                    break;
                // resetForm(false) restores the submit button and keeps the typed text.
                case 1023:
                    resetForm(false);
                    DialogUtil.showToast(context, "请检查您的网络连接！",
                            Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

    };
}
