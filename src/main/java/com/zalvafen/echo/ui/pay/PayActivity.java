/*
 * Shows a web payment page in a WebView and passes its outcome back to the activity that started
 * it. onCreate loads the page named by the "url" extra and exposes this activity to page script as
 * "echopay". The page reports its result through callback, which WebView calls on its own thread,
 * so the result handling is posted to handler to run on the main thread. That handling sets a
 * result intent carrying "paysuccess" and finishes the activity. When the launching intent had the
 * gopay action, which onResume records in isFromGTC, it also sets the application's service mode
 * to "0" on success or "1" on failure.
 */
package com.zalvafen.echo.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.ui.register.RegConfirmOderActivity;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;

//公共支付页面
public class PayActivity extends Activity {

	private static final String TAG = PayActivity.class.getName();

	private WebView wv;
	private Handler handler = new Handler();
	private SharedPreferences sp;
	private String url;
	/**
	 * Becomes true in onResume when the launching intent's action is the gopay action and is never
	 * reset, so callback sees it once the activity has resumed.
	 */
	private boolean isFromGTC = false;
	private AlertDialog dlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("cfg", MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_layout);
		ImageButton btn = ((ImageButton) findViewById(R.id.zf_back));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv_pay);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		// 启用DOM存储
		settings.setDomStorageEnabled(true);
		// 设置解析字符串类型
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);// 支持缩放
		settings.setSupportMultipleWindows(true);
		// 设置WebView内置的缩放功能是否可用
		settings.setBuiltInZoomControls(true);

		// Of this activity's methods, only callback carries @JavascriptInterface, so it is the one
		// page script can call as echopay.callback(result).
		wv.addJavascriptInterface(PayActivity.this, "echopay");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 使用当前WebView处理跳转
				return true; // true表示此事件在此处被处理，不需要再广播
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
		}
		// A missing or empty url extra leaves the WebView blank and only writes a log entry.
		if (!TextUtils.isEmpty(url)) {
			wv.loadUrl(url);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 60 * 1000);
		} else {
			Logger2.log(TAG, "异常：支付页面传入的url为空");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("com.zalvafen.echo.gopay".equals(getIntent().getAction())) {
			isFromGTC = true;
		}
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@JavascriptInterface
	public void callback(String result) {
		// 供js调用的支付结果回调
		if (!TextUtils.isEmpty(result)) {
			if ("0".equals(result)) {// 支付成功
				Logger2.log(TAG, "支付成功回调");
				// handler was created with the activity on the main thread, so setResult and
				// finish run there rather than on the WebView thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent i = null;
						if (isFromGTC) {
							((MyApplication) getApplication())
									.setServiceMode("0");
							i = new Intent();
							i.putExtra("paysuccess", true);
							// The result code is payRequestCode, not RESULT_OK, so the caller has
							// to compare against that value and read "paysuccess" from the intent.
							setResult(RegConfirmOderActivity.payRequestCode, i);
						} else {
							i = new Intent();
							i.putExtra("paysuccess", true);
							setResult(RegConfirmOderActivity.payRequestCode, i);
						}
						finish();
					}
				});
			} else {// 支付失败
				Logger2.log(TAG, "支付失败回调");
				// Failure waits 1000 ms before finishing, while success finishes as soon as the
				// main thread runs the post.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = null;
						if (isFromGTC) {
							((MyApplication) getApplication())
									.setServiceMode("1");
							i = new Intent();
							i.putExtra("paysuccess", false);
							setResult(RegConfirmOderActivity.payRequestCode, i);
						} else {
							i = new Intent();
							i.putExtra("paysuccess", false);
							setResult(RegConfirmOderActivity.payRequestCode, i);
						}
						finish();

					}
				}, 1000);

			}
		} else {
			Logger2.log(TAG, "支付回调:参数为空");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 0:
			if (dlg == null) {
				dlg = new AlertDialog.Builder(PayActivity.this).create();
			}
			dlg.setCancelable(false);
			dlg.show();
			// The window is sized and given its layout after show(), once the dialog's window
			// exists.
			Window window = dlg.getWindow();
			window.setLayout(ScreenMetrics.screenWidth * 4 / 5,
					ScreenMetrics.screenWidth * 2 / 5);
			window.setContentView(R.layout.pay_dialog);
			window.findViewById(R.id.btn_pay_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							PayActivity.this.finish();
						}
					});
			break;
		default:
			break;
		}
		return super.onCreateDialog(id, args);
	}
}
