/*
 * Drives the final registration screen: it shows the numbers, region and combo read from the "cfg"
 * preferences, then turns a confirm tap into either a direct account save or a paid order. For a
 * paid combo, placeOrder sends the order request on a worker thread, parses the reply on the UI
 * thread, and starts one of three payment paths chosen by the tapped button. The AliPay result
 * comes back to the handler as message 1095. PayActivity results arrive through onActivityResult.
 * Either success leads to initViceNumber, which stores the returned codes and opens
 * RegSuccessActivity. State is shared through the prefs store and through the handler, which
 * onCreate hands to the application's sync manager.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.util.ResponseDecoder;
import com.zalvafen.echo.util.UiUtil;
import com.zalvafen.echo.util.LogUtil;
import com.zalvafen.echo.util.PayUrlBuilder2;
import com.zalvafen.echo.util.PayRequestBuilder;
import com.zalvafen.echo.util.PayResult;
import com.zalvafen.echo.ui.pay.PayActivity;
import com.zalvafen.echo.view.display.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegConfirmOderActivity extends Activity implements
		OnClickListener {

	private Button btnConfirmOrder;
	private Button btnTianyi;
	private Button btnConfirmOrderEpay;
	private String primaryNumber;
	private MyApplication app;
	/**
	 * Request code for both PayActivity launches in the handler; onActivityResult does not compare
	 * against it and reads only the returned extra.
	 */
	public static int payRequestCode = 4008;
	private SharedPreferences prefs;
	/**
	 * Single editor created in onCreate and written by initViceNumber from a worker thread, so
	 * onCreate must have taken its else branch first.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The application's sync manager; startPay and startTianyiPay are called on it, and it
	 * received this activity's handler in onCreate.
	 */
	private EchoRequestManager orderService;

	private final static String TAG = RegConfirmOderActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("cfg", MODE_PRIVATE);
		editor = prefs.edit();
		// An already registered user never sees this screen: it opens EchoActivity and finishes
		// before any view or handler setup.
		if (prefs.getBoolean("isReg", false)) {
			startActivity(new Intent(this, EchoActivity.class));
			finish();

		} else {
			setContentView(R.layout.reg_confirmoder);
			initViews();

			app = (MyApplication) getApplication();
			app.addActivity(this);
			orderService = app.getSyncManager();
			// The handler is a field initializer, so it already exists here; registering it lets
			// the sync manager post messages such as 1074 and 1100 back to this activity.
			orderService.setResultHandler(handler);
		}
	}

	private void initViews() {
		TextView tvMyNumber = (TextView) findViewById(R.id.tv_mynumber);
		// This local shadows the field but opens the same "cfg" store.
		SharedPreferences prefs = getSharedPreferences("cfg", MODE_PRIVATE);
		primaryNumber = prefs.getString("primaryNumber", "");
		tvMyNumber.setText(primaryNumber);
		((TextView) findViewById(R.id.tv_vicenumber)).setText(prefs.getString(
				"viceNumber", ""));
		((TextView) findViewById(R.id.tv_citybelong)).setText(prefs.getString(
				"provinceName", "未知")
				+ " "
				+ prefs.getString("cityName", "未知"));
		((TextView) findViewById(R.id.tv_combocontent)).setText(prefs
				.getString("combo", ""));

		btnConfirmOrder = (Button) findViewById(R.id.btn_confirmorder);
		btnConfirmOrder.setOnClickListener(this);
		btnConfirmOrderEpay = (Button) findViewById(R.id.btn_confirmorder_epay);
		btnConfirmOrderEpay.setOnClickListener(this);

		btnTianyi = (Button) findViewById(R.id.tc_tianyi);
		btnTianyi.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.btn_backtoChooseCombo);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three confirm buttons run the same guards (network, then free or already paid goes
		// to saveAccountInfo) and differ only in how the order is built and which payway code, 0,
		// 1 or 2, placeOrder gets.
		switch (v.getId()) {
		case R.id.btn_backtoChooseCombo:
			finish();
			break;
		case R.id.btn_confirmorder:
			if (!NetworkUtil.isConnected(this)) {
				UiUtil.showToast(this, "当前未连接网络", Toast.LENGTH_LONG);
				return;
			}
			// 无需支付或已支付时直接保存开户信息
			if (prefs.getFloat("comboPrice", 0) == 0
					|| prefs.getBoolean("paysuccess", false)) {
				saveAccountInfo();
				return;
			}

			String pkId = getIntent().getStringExtra("packageId");
			// 下单（生成订单）
			placeOrder(
					PrefsStore.getInstance().getCId(app).toString()
							+ "_"
							+ String.valueOf(Calendar.getInstance()
									.getTimeInMillis()),
					pkId,
					"",
					0,
					String.valueOf(100 * prefs.getFloat("comboPrice", 1)));

			break;

		case R.id.btn_confirmorder_epay:
			if (!NetworkUtil.isConnected(this)) {
				UiUtil.showToast(this, "当前未连接网络", Toast.LENGTH_LONG);
				return;
			}
			// 无需支付或已支付时直接保存开户信息
			if (prefs.getFloat("comboPrice", 0) == 0
					|| prefs.getBoolean("paysuccess", false)) {
				saveAccountInfo();
				return;
			}

			String pkId1 = getIntent().getStringExtra("packageId");
			// This path uses an id from the sub-merchant id and a description from getOrderDay,
			// and passes the price unscaled, so 5 becomes "5.0".
			String orderId = PayUrlBuilder2.generateOrderId(PrefsStore.getInstance()
					.getSubMerchantId(this));
			String desc = PayUrlBuilder2.getOrderDay();
			float prizeYuan = prefs.getFloat("comboPrice", 1);
			// 下单（生成订单）
			placeOrder(orderId, pkId1, desc, 1, String.valueOf(prizeYuan));

			break;

		case R.id.tc_tianyi:
			if (!NetworkUtil.isConnected(this)) {
				UiUtil.showToast(this, "当前未连接网络", Toast.LENGTH_LONG);
				return;
			}
			// 无需支付或已支付时直接保存开户信息
			if (prefs.getFloat("comboPrice", 0) == 0
					|| prefs.getBoolean("paysuccess", false)) {
				saveAccountInfo();
				return;
			}

			// Same order building as the epay button, but payway 2 sends placeOrder to
			// startTianyiPay with the description.
			String pkId2 = getIntent().getStringExtra("packageId");
			String orderId2 = PayUrlBuilder2.generateOrderId(PrefsStore.getInstance()
					.getSubMerchantId(this));
			String desc2 = PayUrlBuilder2.getOrderDay();
			String priceyuan2 = String.valueOf(prefs.getFloat("comboPrice",
					1));
			// 下单（生成订单）
			placeOrder(orderId2, pkId2, desc2, 2, priceyuan2);
			break;
		}
	}

	/**
	 * Runs the pay verification request on a worker thread, then on the UI thread decodes it and
	 * treats "requestId" present with no "error" as success. On success it starts a payment of 100
	 * times the stored price under a fresh CId_millis code.
	 */
	public void verifyAndPay() {
		WorkExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				String request = ApiRequest.verifyPay(RegConfirmOderActivity.this,
						prefs.getString("viceNumber", ""), primaryNumber);

				if (TextUtils.isEmpty(request)) {
					UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
							Toast.LENGTH_LONG);

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// 获取请求的数据
								JSONObject obj = new JSONObject(ResponseDecoder.decode(request,
										null));
								// 判定业务是否异常
								if (obj.has("requestId")
										&& !obj.has("error")) {
									Long orderId;
									float prizeYuan;
									prizeYuan = prefs.getFloat(
											"comboPrice", 1);
									orderId = PrefsStore.getInstance()
											.getCId(app);
									String code = orderId.toString()
											+ "_"
											+ String.valueOf(Calendar
													.getInstance()
													.getTimeInMillis());
									orderService
											.startPay(String
													.valueOf(100 * prizeYuan),
													code);

								} else {
									UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
											Toast.LENGTH_LONG);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
										Toast.LENGTH_LONG);
							}
						}
					});

				}

			}
		});

	}

	/**
	 * The network call runs on WorkExecutor; decoding and the payway branch run on the UI thread.
	 * payway 1 drives AliPay itself, 0 and 2 hand off to the sync manager, and any other value
	 * only marks topay.
	 */
	public void placeOrder(final String id, final String pkId,
			final String desc, final int payway, final String priceyuan) {
		WorkExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The "0" and the trailing 1 are fixed for every payway; only the id, package and
				// numbers vary.
				String orderResp = ApiRequest.createOrder(app, primaryNumber,
						prefs.getString("viceNumber", ""), id, pkId, "0",
						prefs.getString("invitedCode", ""), 1);

				if (TextUtils.isEmpty(orderResp)) {
					UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
							Toast.LENGTH_LONG);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try {
								// 获取请求的数据
								String result = ResponseDecoder.decode(orderResp, null);

								JSONObject obj = new JSONObject(result);
								// 判定业务是否异常
								if (obj.has("requestId")
										&& !obj.has("error")) {
									PrefsStore.getInstance().getCId(app);

									if (payway == 1) {
										// "data" holds a JSON string that is parsed a second time
										// to reach the pay URL parts.
										String data = obj.getString("data");

										// 确认订单后解析代码
										JSONObject jsd = new JSONObject(data);
										// If either key is missing, the field keeps its value from
										// an earlier order, or null on the first one.
										if (jsd.has("payUrlSign")) {
											payUrlSign = jsd
													.getString("payUrlSign");
										}
										if (jsd.has("payUrlString"))
											payUrlString = jsd
													.getString("payUrlString");

										// Builds payUrlString&sign="payUrlSign"&signType, with the
										// sign wrapped in double quotes.
										final String info = payUrlString
												+ "&sign=\"" + payUrlSign
												+ "\"&" + PayRequestBuilder.getSignType();

										LogUtil.info(TAG, "ExternalPartner->,start pay");
										LogUtil.info(TAG, "info = " + info);

										// alipay.pay returns only when the payment flow ends, so
										// it runs on its own thread and reports through the
										// handler, which runs on the main thread.
										Thread payThread = new Thread() {
											@Override
											public void run() {
												try {
													AliPay alipay = new AliPay(
															RegConfirmOderActivity.this,
															handler);
													String result = alipay
															.pay(info);
													LogUtil.info(TAG, "result = "
															+ result);
													Message msg = new Message();
													msg.what = 1095;
													msg.obj = result;
													handler.sendMessage(msg);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										payThread.start();
									} else if (payway == 0) {
										orderService.startPay(priceyuan, id);
									} else if (payway == 2) {
										orderService.startTianyiPay(priceyuan, id, desc);

									}
									// topay is set for every successful order reply whatever the
									// payway; initViceNumber clears it once the number data is
									// stored.
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putBoolean("topay", true);
									editor.commit();

								} else {
									UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
											Toast.LENGTH_LONG);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								UiUtil.showToast(RegConfirmOderActivity.this, "支付验证失败！",
										Toast.LENGTH_LONG);
							}
						}
					});
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the "paysuccess" extra decides the outcome; a null result intent produces neither
		// toast nor follow-up.
		if (data != null) {
			boolean payresult = data.getBooleanExtra("paysuccess", false);
			// 返回成功后查看绑定状态
			if (payresult) {
				// A successful payment records the analytics event and then reloads the number
				// data through initViceNumber.
				MobclickAgent.onEvent(getApplicationContext(), "event_buy");
				prefs.edit().putBoolean("paysuccess", false);
				initViceNumber();
			} else {
				UiUtil.showToast(getApplicationContext(), "未支付成功！", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so messages posted from the AliPay thread or
	 * the sync manager are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1095: {
				// Only the status field of the parsed result is used to decide success.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResultInfo();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”时视为支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					initViceNumber();
				} else {
					UiUtil.showToast(getApplicationContext(), "未支付成功！", Toast.LENGTH_LONG);
				}
				break;
			}
			// Cases 1074 and 1100 do the same thing: open PayActivity with the URL in msg.obj and
			// wait for its result.
			case 1074: {
				String url = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(RegConfirmOderActivity.this, PayActivity.class);
				startActivityForResult(intent, payRequestCode);
				break;
			}
			case 1100: {
				String url = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(RegConfirmOderActivity.this, PayActivity.class);
				startActivityForResult(intent,
						payRequestCode);
				break;
			}
			}
		}

	};
	/**
	 * Filled by placeOrder for payway 1 and kept between orders.
	 */
	String payUrlString = null;
	String payUrlSign = null;

	/**
	 * 获取渠道id
	 */
	public String getChannelId() {
		// Returns the UMENG_CHANNEL meta-data value, or null when the lookup fails or the
		// application has no meta-data, since every exception is caught.
		String msg = null;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(
							getPackageName(), PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("UMENG_CHANNEL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Shows progress on the UI thread, sends the save request on a worker thread, and handles the
	 * reply back on the UI thread. An empty reply or JSON error shows the failure dialog, and an
	 * "error" key or any empty code only toasts. code 0 stores the codes and moves on, code 1
	 * shows the dialog, and other codes only dismiss progress.
	 */
	public void saveAccountInfo() {

		UiUtil.showProgress(this, "正在保存开户信息...");
		WorkExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String channelId = getChannelId();
				final String request = ApiRequest.saveAccount(RegConfirmOderActivity.this,
						primaryNumber, prefs.getString("viceNumber", ""),
						getIntent().getStringExtra("packageId"),
						prefs.getString("invitedCode", ""), 1L, channelId);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						UiUtil.dismissProgress(RegConfirmOderActivity.this);
						if (TextUtils.isEmpty(request)) {
							UiUtil.showToast(RegConfirmOderActivity.this, "保存开户信息失败！",
									Toast.LENGTH_LONG);
							showSaveFailedDialog();
						} else {
							try {
								// 获取请求的数据
								String result = ResponseDecoder.decode(request, null);
								JSONObject obj = new JSONObject(result);
								obj = (JSONObject) obj.get("data");
								if (obj.has("error")) {
									UiUtil.showToast(RegConfirmOderActivity.this,
											"保存开户信息失败，请重新注册！",
											Toast.LENGTH_LONG);

								} else {
									// getLong and getString throw JSONException on a missing key,
									// which lands in the catch below and shows the failure dialog.
									long code = obj.getLong("code");
									String inviteCode = "";
									// inviteCode is optional and stored as an empty string when
									// absent.
									if (obj.has("inviteCode"))
										inviteCode = obj.getString("inviteCode");
									String callcode = obj.getString("callCode");
									String calledcode = obj
											.getString("calledCode");

									String msgSendCode = obj
											.getString("msgSendCode");
									String msgReceiveCode = obj
											.getString("msgReceiveCode");

									if (TextUtils.isEmpty(callcode)
											|| TextUtils.isEmpty(calledcode)
											|| TextUtils
													.isEmpty(msgSendCode)
											|| TextUtils
													.isEmpty(msgReceiveCode)) {
										UiUtil.showToast(RegConfirmOderActivity.this,
												"保存开户信息失败，请重新注册！",
												Toast.LENGTH_LONG);
									} else {
										// 返回保存成功后的回调
										if (code == 0) {
											// 标识保存成功、主副号、主叫码等信息
											SharedPreferences.Editor editor = prefs
													.edit();
											editor.putBoolean(
													"orderConfirmed", true);
											editor.putString("answerNumber",
													primaryNumber);
											editor.putString("inviteCode",
													inviteCode);
											editor.putString("callCode",
													callcode);
											editor.putString("calledCode",
													calledcode);
											editor.putString(
													"msgSendCode",
													msgSendCode);
											// operType 1 is written alongside the codes on this
											// save path.
											editor.putInt("operType", 1);
											editor.putString(
													"msgReceiveCode",
													msgReceiveCode);

											editor.commit();
											Intent intent = new Intent(
													RegConfirmOderActivity.this,
													RegSuccessActivity.class);
											intent.putExtra("toRegSuccess", "");
											startActivity(intent);
											// Starts the success screen first, then asks the
											// application to finish its tracked activities, which
											// include this one from onCreate.
											app.finishAllActivities();

										} else if (code == 1) {
											UiUtil.showToast(RegConfirmOderActivity.this,
													"保存开户信息失败！",
													Toast.LENGTH_LONG);
											showSaveFailedDialog();

										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UiUtil.showToast(RegConfirmOderActivity.this, "保存开户信息失败！",
										Toast.LENGTH_LONG);
								showSaveFailedDialog();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Non-cancelable retry dialog, so the user must choose retry or cancel.
	 */
	public void showSaveFailedDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Both sizes come from screen width: 1080 gives 864 by 432.
		int width = ScreenMetrics.screenWidth * 4 / 5;
		int hight = ScreenMetrics.screenWidth * 2 / 5;
		window.setLayout(width, hight);
		// Layout and size are applied to the window after show(), replacing the empty AlertDialog
		// content.
		window.setContentView(R.layout.exitdialog);
		TextView tvinfo = (TextView) dialog.findViewById(R.id.tv_info);
		tvinfo.setText("保存开户信息失败");
		Button btnRetry = (Button) window.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Retry reruns the whole save, which can bring this dialog up again on another
				// failure.
				saveAccountInfo();
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Cancel sends the user to the home screen, then ends the process with
				// System.exit.
				Intent intent = new Intent(Intent.ACTION_MAIN);

				// 申明意图为跳转桌面

				intent.addCategory(Intent.CATEGORY_HOME);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
				System.exit(0);
			}
		});
	}

	/**
	 * Queries the number data for the stored primary number on a worker thread. An empty reply or
	 * one without "data" ends silently. A reply missing any of the four codes toasts without
	 * saving. Otherwise it stores the codes, status (default "0") and interceptRules (default 0),
	 * then opens RegSuccessActivity.
	 */
	public void initViceNumber() {
		// 重新初始化副号
		WorkExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				String number = ApiRequest
						.queryViceNumber(RegConfirmOderActivity.this, prefs.getString(
								"primaryNumber", ""), 0, 1);

				try {
					if (!TextUtils.isEmpty(number)) {
						String result = ResponseDecoder.decode(number, null);

						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("data")) {
							jsonObject = (JSONObject) jsonObject.get("data");
							String vicenumber = jsonObject
									.getString("viceNumber");
							String callCode = jsonObject.getString("callCode");
							String calledCode = jsonObject
									.getString("calledCode");
							String msgSendCode = jsonObject
									.getString("msgSendCode");
							String msgReceiveCode = jsonObject
									.getString("msgReceiveCode");

							String status = "0";
							if (jsonObject.has("status")) {
								status = jsonObject.getString("status");
							}

							int rules = 0;
							if (jsonObject.has("interceptRules")) {
								rules = jsonObject.getInt("interceptRules");
							}

							if (TextUtils.isEmpty(callCode)
									|| TextUtils.isEmpty(calledCode)
									|| TextUtils.isEmpty(msgSendCode)
									|| TextUtils.isEmpty(msgReceiveCode)) {
								UiUtil.showToast(RegConfirmOderActivity.this,
										"保存开户信息数据异常，请重新注册！",
										Toast.LENGTH_LONG);

							} else {
								// 本地保存
								if (!TextUtils.isEmpty(vicenumber))
									editor.putString("viceNumber",
											vicenumber);
								String alreadyAswNum = prefs.getString(
										"answerNumber", "");
								// An answer number already saved, e.g. by saveAccountInfo, is
								// kept; only an empty one is set to the primary number.
								if (TextUtils.isEmpty(alreadyAswNum)) {
									editor.putString("answerNumber", prefs
											.getString("primaryNumber", ""));
								}
								String invitecode = "";
								if (jsonObject.has("inviteCode"))
									invitecode = jsonObject
											.getString("inviteCode");

								editor.putString("inviteCode", invitecode);
								editor.putString("callCode", callCode);
								editor.putString("calledCode", calledCode);
								editor.putString("msgSendCode",
										msgSendCode);
								editor.putString("msgReceiveCode",
										msgReceiveCode);
								editor.putString("status", status);
								editor.putInt("interceptRules", rules);
								editor.putBoolean("topay", false); // 标识已付款
								editor.commit();
								// 标识已购买
								prefs.edit().putBoolean("paysuccess", true).commit();

								Intent intent = new Intent(
										RegConfirmOderActivity.this,
										RegSuccessActivity.class);
								intent.putExtra("toRegSuccess", "");
								startActivity(intent);
								app.finishAllActivities();
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					UiUtil.showToast(RegConfirmOderActivity.this, "初始化副号信息失败，请重试！",
							Toast.LENGTH_LONG);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 控制支付方式
		int paySign = PrefsStore.getInstance().getCanPay(this);
		switch (paySign) {
		case 0:
			btnConfirmOrderEpay.setVisibility(View.VISIBLE);
			btnTianyi.setVisibility(View.GONE);
			break;
		case 1:
			btnConfirmOrderEpay.setVisibility(View.GONE);
			btnTianyi.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnConfirmOrderEpay.setVisibility(View.VISIBLE);
			btnTianyi.setVisibility(View.VISIBLE);
			break;
		default:
			btnConfirmOrderEpay.setVisibility(View.VISIBLE);
			btnTianyi.setVisibility(View.GONE);
		}

	}
}
