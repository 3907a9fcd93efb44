/*
 * Shows a static download help screen: onCreate inflates the layout, then adds one text view with
 * a fixed download tip to the scanningDownload container and registers the activity with the
 * application. The back button finishes the activity.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.view.swipe.widget.MyTextView;

public class ScanningDownLoadActivity extends Activity implements
		View.OnClickListener {

	private MyApplication app;
	private EchoRequestManager session;

	private MyTextView tipView;

	private LinearLayout container;

	private ImageButton feedBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scanning_download);

		initView();

		// initView has already run by this point, so it must not rely on app or session.
		app = (MyApplication) getApplication();
		app.addActivity(this);
		session = app.getSyncManager();

	}

	private void initView() {

		// Width and height are read in pixels from the default display and are used only to pick
		// the tip's text size.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		
		feedBackButton = (ImageButton)findViewById(R.id.feed_back);
		feedBackButton.setOnClickListener(this);
		
		container = (LinearLayout) findViewById(R.id.scanningDownload);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		tipView = new MyTextView(this);
		tipView.setTextColor(Color.WHITE);
		
		// Converts 10 dp to pixels for the tip's left padding only.
		int dip10 = MyTextView.dip2px(this, 10.0f);
		
		tipView.setPadding(dip10, 0, 0, 0);

		// Both limits must hold: a 720×1280 screen gets 18.2, while 720×1184 falls back to 16.2.
		if (width >= 720 && height >= 1280) {
			tipView.setTextSize(18.2f);
		} else {
			tipView.setTextSize(16.2f);
		}
		// setDisplayText is the custom view's own text setter, and it is used here instead of
		// setText.
		tipView.setDisplayText("2.直接访问 http://www.download.example下载(Iphone、Android用户均可).");

		container.addView(tipView, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back:
			finish();
			break;
		default:
			break;
		}
	}
}
