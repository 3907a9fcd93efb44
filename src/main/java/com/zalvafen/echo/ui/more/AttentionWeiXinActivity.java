/*
 * Shows a static screen built from the attention_wei_xin layout, whose only wired control, the
 * feed_back image button, closes it. onCreate registers the activity with MyApplication through
 * addActivity and fetches the shared request manager, but no request is sent from this screen.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;

public class AttentionWeiXinActivity extends Activity implements OnClickListener {
    private ImageButton feedBackButton;

    private MyApplication app;

    private EchoRequestManager dataClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_wei_xin);
        // initViews must run after setContentView, because its findViewById lookup needs the
        // inflated layout.
        initViews();
        app = (MyApplication) this.getApplication();
        app.addActivity(this);
        dataClient = app.getSyncManager();
    }

    private void initViews() {
        feedBackButton = (ImageButton) findViewById(R.id.feed_back);
        feedBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click id other than feed_back falls through and does nothing.
        switch (v.getId()) {
            case R.id.feed_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
