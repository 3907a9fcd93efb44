/*
 * Shows the screen after a successful registration: the stored vice number, the stored combo
 * description, an optional real-name verification section and, on MIUI, a hint with a button to
 * the app's system settings page. Its state lives in the "cfg" preferences. onCreate redirects
 * straight to EchoActivity once "isReg" is set, and sets that flag itself after building the
 * views, so the screen is normally shown only once. The buttons lead to the order-confirmation
 * screen, the main screen, the verification screen or the system settings. The back key asks
 * before sending the user home and ending the process.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.renzheng.RenzhengActivity;
import com.zalvafen.echo.util.MiuiUtils;
import com.zalvafen.echo.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;

public class RegSuccessActivity extends Activity implements OnClickListener {
	private LinearLayout renzhengLayout;
	private LinearLayout xiaomiLayout;// 小米手机特殊提示
	private Button rightManagerButton; // 小米手机的权限管理
	private TextView firstUsePrompt;
	private Button renzhengButton;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("cfg", Context.MODE_PRIVATE);
        // The vice-number error flag is reset on every entry, even when the redirect below then
        // leaves at once.
        new PreferenceStore(this).save("isOpenViceNumberError", false);
		// Once registration has been recorded, the layout is never inflated: EchoActivity is
		// started with CLEAR_TOP, this activity finishes, and the return skips setupViews and the
		// flag write.
		if (null != getIntent() && preferences.getBoolean("isReg", false)) {
			Intent intent = new Intent(RegSuccessActivity.this,
					EchoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return;
		} else {
			setContentView(R.layout.reg_success);
		}
		setupViews();
		// The flag is written only after the views are built, so the next onCreate takes the
		// redirect branch; commit stores it synchronously.
		preferences.edit().putBoolean("isReg", true).commit();
		((MyApplication) getApplication()).addActivity(RegSuccessActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getApplicationContext(),"event_selectnumber"); 
	}
	private void setupViews() {
		renzhengLayout = (LinearLayout) findViewById(R.id.renzheng_ll);
		renzhengButton = (Button) findViewById(R.id.btn_renzheng);
		renzhengButton.setOnClickListener(this);
		// 设置默认号码
		TextView viceNumberState = (TextView) findViewById(R.id.tv_vicenumber_state);
		viceNumberState.setText("开机状态");
		TextView videnumberText = (TextView) findViewById(R.id.tv_videnumber);
		// When no "viceNumber" has been saved, a fixed default is shown instead.
		videnumberText.setText(preferences.getString("viceNumber", "10010"));

		// 显示定制信息
		TextView interComboTextview = (TextView) findViewById(R.id.tv_combo_desc);
		String interCombo = preferences.getString("combo", "");
		interComboTextview.setText(interCombo);
		// 首次使用类套餐提示
		firstUsePrompt = (TextView) findViewById(R.id.first_phone_use_prompt);
		Button sureBtn = (Button) findViewById(R.id.btn_regSuccessSure);
		// "combo" defaults to "", so a missing combo takes this first branch and hides both the
		// first-use prompt and the verification section.
		if (interCombo != null
				&& !interCombo.contains(getString(R.string.first_use_num_tc_prompt))) {
			firstUsePrompt.setVisibility(View.GONE);
			renzhengLayout.setVisibility(View.GONE);
		} else if (interCombo != null) {
			PreferenceStore preferenceStore = new PreferenceStore(this);
			int needRealNameFlag = preferenceStore.getInt("needRealNameFlag",
					new Integer[]{0});
			int renzheng_state = preferenceStore.getInt("renzheng_state",
					new Integer[]{4});
			if (needRealNameFlag == 0
					|| !(renzheng_state == 0 || renzheng_state == 3)) {
				renzhengLayout.setVisibility(View.GONE);
			} else {
				renzhengLayout.setVisibility(View.VISIBLE);
			}
		} else {
			firstUsePrompt.setVisibility(View.GONE);
			renzhengLayout.setVisibility(View.GONE);
		}
		// The same two values are read again to choose the confirm button's label. A flag of 0 or
		// a state of 1 or 2 switches it to R.string.sure; otherwise the label from the layout
		// stays.
		PreferenceStore preferenceStore = new PreferenceStore(this);
		int needRealNameFlag = preferenceStore.getInt("needRealNameFlag",
				new Integer[]{0});
		int renzheng_state = preferenceStore.getInt("renzheng_state",
				new Integer[]{4});
		if (needRealNameFlag == 0
				|| (renzheng_state == 2
								|| renzheng_state == 1)) {
			sureBtn.setText(R.string.sure);
		}
		Button btn = (Button) findViewById(R.id.btn_backtoconfirmOder);
		sureBtn.setOnClickListener(this);
		btn.setOnClickListener(this);
		xiaomiLayout = (LinearLayout) findViewById(R.id.setting_xiaomi);
		rightManagerButton = (Button) findViewById(R.id.btn_right_manager);
		rightManagerButton.setOnClickListener(this);
		// The MIUI hint is made visible only here; on other systems it keeps the visibility set in
		// the layout.
		if(MiuiUtils.isMiui()){
			xiaomiLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to the order-confirmation screen; CLEAR_TOP plus finish keeps this screen off
		// the back stack.
		case R.id.btn_backtoconfirmOder:
			Intent intent = new Intent(RegSuccessActivity.this,
					RegConfirmOderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			RegSuccessActivity.this.finish();
			break;
		case R.id.btn_regSuccessSure:
			Intent toEcho = new Intent(RegSuccessActivity.this,
					EchoActivity.class);
			toEcho.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toEcho);
			RegSuccessActivity.this.finish();
			break;

		// The verification screen opens on top without finishing this one, so backing out of it
		// returns here.
		case R.id.btn_renzheng:
			Intent intent1 = new Intent(this, RenzhengActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_right_manager:
			// The settings page is chosen by a literal package name, not by getPackageName().
			Uri localUri = Uri.parse("package:" + "com.zalvafen.echo");
	        Intent intent11 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", localUri);
	        startActivity(intent11);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// Back is always consumed: "确定" starts the home screen and then System.exit ends the whole
		// process, and "取消" only closes the dialog. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(RegSuccessActivity.this).setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
