package com.zalvafen.echo.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.register.RegActivity;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;

/**
 * Account tab: the vice number and its package status (region, minutes and SMS left, award, end
 * dates) as syncTcInfo last stored them, refreshed on every return to the tab and by the update
 * button, and the entries to buying a package, recharge records, call records and the black/white
 * list. Without a vice number every entry leads to sign-in.
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	private PreferenceStore prefs;
	private EchoRequestManager session;
	private View progressBar;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 1011:
				progressBar.setVisibility(View.GONE);
				showStatus();
				break;
			case 1006:
				progressBar.setVisibility(View.GONE);
				DialogUtil.showToast(AccountActivity.this, "请检查您的网络连接！", Toast.LENGTH_SHORT);
				break;
			case 1012:
				progressBar.setVisibility(View.GONE);
				DialogUtil.showToast(AccountActivity.this, "获取套餐信息失败，请稍候重试!", Toast.LENGTH_SHORT);
				break;
			case 1055:
				progressBar.setVisibility(View.GONE);
				DialogUtil.showToast(AccountActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(this);
		session = app.getSyncManager();
		prefs = new PreferenceStore(this);
		progressBar = findViewById(R.id.account_pb);
		int[] clickable = { R.id.account_vienum_rl, R.id.iv_copy_number, R.id.account_update, R.id.thyd_row,
				R.id.czrecord_row, R.id.rl_gmtc, R.id.rl_zx };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showStatus();
		refresh();
	}

	private String viceNumber() {
		return prefs.getString("viceNumber", new String[] { "" });
	}

	/** The request manager is shared, so this screen takes its replies before each request. */
	private void refresh() {
		if (!TextUtils.isEmpty(viceNumber())) {
			session.setResultHandler(handler);
			session.syncTcInfo();
		}
	}

	private void showStatus() {
		boolean signedIn = !TextUtils.isEmpty(viceNumber());
		setText(R.id.account_vienum, signedIn ? viceNumber() : "未登录，点击登录");
		setText(R.id.tv_primaryNumber_operationName, prefs.getString("primaryNumber", new String[] { "" }));
		setText(R.id.tv_city, prefs.getString("vice_province", new String[] { "" }) + " "
				+ prefs.getString("vice_city", new String[] { "" }));
		setText(R.id.tv_minute, prefs.getString("callMinutes", new String[] { "0" }) + "分钟");
		setText(R.id.tv_sms, prefs.getString("smsCounts", new String[] { "0" }) + "条");
		setText(R.id.zhf, prefs.getString("totalAward", new String[] { "0" }));
		setText(R.id.call_validate, prefs.getString("endDate", new String[] { "" }));
		setText(R.id.sms_validate, prefs.getString("endDateOfSMS", new String[] { "" }));
		setText(R.id.tv_updatetime, prefs.getString("updateDate", new String[] { "" }));
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** "BUY" opens the package purchase, "ANTI" the black/white list. */
	public void handleSpecialAction(String key) {
		if ("BUY".equals(key)) {
			onClick(findViewById(R.id.rl_gmtc));
		} else if ("ANTI".equals(key)) {
			onClick(findViewById(R.id.rl_zx));
		}
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(viceNumber())) {
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra(RegActivity.START_MODE_KEY, RegActivity.startModeReg);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.iv_copy_number:
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("viceNumber", viceNumber()));
			DialogUtil.showToast(this, getString(R.string.tip_copy_vicenumber_success), Toast.LENGTH_SHORT);
			break;
		case R.id.account_update:
			refresh();
			break;
		case R.id.thyd_row:
			startActivity(new Intent(this, CallRecordActivity.class));
			break;
		case R.id.czrecord_row:
			startActivity(new Intent(this, CZRecordActivity.class));
			break;
		case R.id.rl_gmtc:
			startActivity(new Intent(this, BuyTCActivity.class));
			break;
		case R.id.rl_zx:
			startActivity(new Intent(this, BlackListActivity.class));
			break;
		default:
			break;
		}
	}
}
