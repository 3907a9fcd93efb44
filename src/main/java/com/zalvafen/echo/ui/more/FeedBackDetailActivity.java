/*
 * Lists the user's earlier feedback. onCreate makes this activity's handler the request manager's
 * result handler and calls queryFeedback only when a viceNumber is stored; without one it just
 * hides the loading view and the list stays empty. In the reply messages, one code fills the
 * ListView with a new FeedbackAdapter over the FeedBackBean list from the bundle, and the other
 * codes hide the loading view and show a toast.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.FeedBackBean;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.view.adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈详情
 */
public class FeedBackDetailActivity extends Activity implements OnClickListener {
    private ImageButton backButton;

    private ListView feedbackList;
    private LinearLayout loadingLayout;

    private List<FeedBackBean> feedbackItems = new ArrayList<FeedBackBean>();
    private FeedbackAdapter adapter;

    private MyApplication app;

    private EchoRequestManager dataClient;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_detail);
        app = (MyApplication) this.getApplication();
        app.addActivity(this);
        dataClient = app.getSyncManager();
        // The handler is set before queryFeedback is called, so the query's reply reaches this
        // screen.
        dataClient.setResultHandler(handler);
        initViews();
        PreferenceStore preference = new PreferenceStore(this);

        // An empty stored viceNumber means no number is bound, so no query is sent and the loading
        // view is hidden at once.
        String v1 = preference.getString("viceNumber", new String[]{""});
        if (TextUtils.isEmpty(v1)) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            dataClient.queryFeedback();
        }

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.feed_back);
        backButton.setOnClickListener(this);
        feedbackList = (ListView) findViewById(R.id.feedback_list);
        loadingLayout = (LinearLayout) findViewById(R.id.feed_ll);
    }

    @SuppressWarnings("unchecked")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1023:
                    loadingLayout.setVisibility(View.GONE);
                    DialogUtil.showToast(FeedBackDetailActivity.this, "网络连接失败",
                            Toast.LENGTH_LONG);
                    break;
                // The list becomes visible only on this code, and each success builds a new
                // adapter that replaces any earlier one.
                case 1104:
                    loadingLayout.setVisibility(View.GONE);
                    feedbackList.setVisibility(View.VISIBLE);
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The bundle key "FB" holds the feedback as a Serializable, which is cast
                        // to a list of FeedBackBean.
                        List<FeedBackBean> fbs = (List<FeedBackBean>) data
                                .getSerializable("FB");
                        adapter = new FeedbackAdapter(
                                FeedBackDetailActivity.this, fbs);
                        feedbackList.setAdapter(adapter);
                    }
                    break;
                // This code means the query succeeded but returned no feedback, so a toast is
                // shown instead of the list.
                case 1103:
                    loadingLayout.setVisibility(View.GONE);
                    DialogUtil.showToast(FeedBackDetailActivity.this, "没有反馈内容",
                            Toast.LENGTH_LONG);
                    break;
                // msg.obj is expected to carry the message text to show; toString is called on it
                // directly.
                case 1102:
                    loadingLayout.setVisibility(View.GONE);
                    DialogUtil.showToast(FeedBackDetailActivity.this,
                            msg.obj.toString(), Toast.LENGTH_LONG);
                    break;
                case 1098:
                    loadingLayout.setVisibility(View.GONE);
                    DialogUtil.showToast(FeedBackDetailActivity.this, "数据请求失败",
                            Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }

    };

}
