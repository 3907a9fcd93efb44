/*
 * Guide screen that sends the user to an app details page in system settings. initView clears the
 * "isopenxmsetting" flag each time the screen is created. The manager button opens the settings
 * page, and back finishes the activity.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalvafen.echo.R;
import com.zalvafen.echo.util.PreferenceStore;

/**
 * 小米手机设置引导页
 */
public class XiaomiSettingActivity extends Activity implements View.OnClickListener {

	private Context context;

	private PreferenceStore prefs;

	private Button managerButton;

	private ImageButton backButton;

	/**
	 * Must run after setContentView, since it looks up both buttons in the inflated layout.
	 */
	public void initView() {
		context = this;
		managerButton = (Button) findViewById(R.id.btn_right_manager);
		managerButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.xiaomi_back);
		backButton.setOnClickListener(this);

		prefs = new PreferenceStore(this);
		prefs.put("isopenxmsetting", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiaomisetting_layout);

		initView();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_right_manager:
			// The fixed package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS open the details
			// page of package com.zalvafen.echo.
			Uri packageURI = Uri.parse("package:com.zalvafen.echo");
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					packageURI);

			startActivity(intent);

			break;
		case R.id.xiaomi_back:
			finish();
			break;
		default:
			break;
		}
	}
}
