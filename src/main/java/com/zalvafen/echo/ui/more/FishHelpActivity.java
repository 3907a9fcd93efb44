/*
 * Shows the fish_layout help page, whose fish_back button is the only wired control and closes it.
 * Unlike the sibling screens, it does not register with MyApplication or use the request manager.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.zalvafen.echo.R;

public class FishHelpActivity extends Activity implements OnClickListener {

    private MoreActivity moreActivity;
    private Context context;
    private View rootView;

    private ImageButton helpButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fish_layout);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.fish_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fish_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
