/*
 * Runs the phone-number registration screen and decides at launch where the user goes next.
 * onCreate reads flags from PreferenceStore to pick a path: a delayed jump to Whatsnew on first
 * launch, a direct hand-off to EchoActivity, or the registration path, which compares the stored
 * app version with the installed one. initClient fetches client settings on a worker thread and
 * writes them to preferences. The registration flow then runs requestVerifyCode, an SmsObserver
 * that fills in the code from an incoming SMS, a 60-second countdown, and validateCode, which
 * stores the account fields and moves on to choosing or confirming a vice number. Worker threads
 * hand results back through runOnUiThread or uiHandler messages, and the preference keys written
 * here are read again by onCreate on later launches.
 */
package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.MsgRecordColumns;
import com.zalvafen.echo.getui.MyPushReceiver;
import com.zalvafen.echo.util.CipherUtil;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.network.ApiRequest;
import com.zalvafen.echo.network.NetworkUtil;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private static final String logTag = RegActivity.class.getName();
	/**
	 * Gates the extra topay logging in checkAndFinishRegistration.
	 */
	private static final boolean debug = true;
	/**
	 * Intent extra key whose value, compared with the two mode strings below, selects the branch
	 * onCreate takes once the notfirst flag is set.
	 */
	public static final String START_MODE_KEY = "key_start_mode";
	public static final String startModeEcho = "start_mode_echo";
	public static final String startModeReg = "start_mode_reg";
	
	private LinearLayout welcomeLayout, mainLayout;
	/**
	 * Set true in onCreate when a vice number is already stored after a version change; initClient
	 * then skips its progress dialog and, on success, calls checkViceNumberValid.
	 */
	private boolean hasVicePhone = false;
	private PreferenceStore prefs;
	private Button confirmButton;
	private ImageButton backButton;
	private Button regCodeButton;// 获取验证码按钮
	private EditText inviteCodeEdit;// 邀请码editText
	private EditText phoneEdit;// 请输入号码editText
	private TextView hiddenCodeView;// 隐藏验证码editText
	private EditText captchaEdit;// 验证码editText
	private CheckBox protocolCheckBox;// 同意协议
	private RelativeLayout codeLayout;
	private View regCodeLayout;
	private TextView noticeView;
	private View loadingView;
	private Intent startIntent;
	private EditText recommendCodeEdit;
	private TextView serverTipsView;
	private TextView articleLink;

	/**
	 * Holds the latest matching SMS body, then the five-character code cut from it; only
	 * SmsObserver writes it.
	 */
	private String verificationCode;

	/**
	 * False while the countdown runs. enableRegButton and the failure paths of validateCode act
	 * only when it is true, so a failed check cannot unlock the code button before the 60 seconds
	 * are up.
	 */
	private boolean canRequestCode = true;

	private SmsObserver smsObserver;
	private MyApplication app;

	private EchoRequestManager messageHub;

	/**
	 * Wall-clock milliseconds when the server accepted the code request; SmsObserver compares each
	 * SMS date against it.
	 */
	private long codeSentTime;

	/**
	 * Created anew by each startCountdown call and cancelled when it reaches zero or in onDestroy.
	 */
	private Timer countdownTimer;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch views; validateCode's network-failure path sends to it from a worker thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 1 restores the code button only if the countdown has ended, because
			// enableRegButton checks canRequestCode; what 2 restores it unconditionally.
			case 1:
				enableRegButton();
				break;
			case 2:
				resetRegButton();
				break;
			// The handler is also given to the request manager in onCreate; what 1088 only records
			// the isnewmsg flag.
			case 1088:
				prefs.put("isnewmsg", true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Status 0 stores isversion true and enables the application object; status 1 stores false and
	 * disables it; any other status changes nothing.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0:
				prefs.put("isversion", true);
				app.setEnabled(true);
				break;
			case 1:
				prefs.put("isversion", false);
				app.setEnabled(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies the push-message extra, when non-null, from the most recent intent, which onNewIntent
	 * keeps current, then finishes this screen so the back stack does not return to it.
	 */
	private void startEchoActivity() {
		Logger2.info("msg", "startEchoActivity...");
		Intent emsActivityIntent = new Intent(RegActivity.this, EchoActivity.class);
		if (startIntent != null) {
			String extra = startIntent.getStringExtra("extra_key_push_message");
			if (extra != null) {
				Logger2.info("msg", "extra:" + extra);
				emsActivityIntent.putExtra("extra_key_push_message", extra);
			}
		}
		startActivity(emsActivityIntent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing startIntent makes a later startEchoActivity forward the new intent's
		// push-message extra instead of the first one's.
		super.onNewIntent(intent);
		startIntent = intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PreferenceStore(this);
		// isShortCut is written true by createShortcut, so the launcher shortcut is requested only
		// until that write has happened.
		boolean isFirst = prefs.getBoolean("isShortCut", new Boolean[] { false });
		// requestWindowFeature has to run before setContentView; the framework throws if content
		// was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_layout);
		hideLogo360();
		startIntent = getIntent();
		// Push is initialized and switched on with the application context each time this screen
		// is created.
		PushManager.getInstance().initialize(this.getApplicationContext());
		PushManager.getInstance().turnOnPush(this.getApplicationContext());
		findViewById(R.id.yzm_layout).setVisibility(View.GONE);
		DebugLog.init(this);
		mainLayout = (LinearLayout) findViewById(R.id.reg_main);
		// Tapping the background of the form hides the soft keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager immr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				immr.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		});
		welcomeLayout = (LinearLayout) findViewById(R.id.welcome_view);
		if (!isFirst) {
			createShortcut();
		}
		app = (MyApplication) (getApplication());
		app.addActivity(this);
		// The request manager is handed uiHandler so it can post messages back to this screen.
		messageHub = app.getSyncManager();
		messageHub.setHandler(uiHandler);
		// initViews runs before any branch below, because initClient, the SMS observer and the
		// countdown all use the views it looks up.
		initViews();

		// First launch: the splash flag is set and Whatsnew replaces this screen after 1500 ms;
		// none of the start-mode branches run.
		if (!prefs.getBoolean("notfirst", new Boolean[] { false})) {
			prefs.put("splash", true);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(RegActivity.this, Whatsnew.class);
					startActivity(intent);
					finish();
				}
			}, 1500);
		} else {
			// Mode echo hands off to EchoActivity at once; mode reg runs the version and
			// registration checks below.
			String startMode = getIntent().getStringExtra(START_MODE_KEY);
			if (startModeEcho.equals(startMode)) {
				startEchoActivity();
				finish();
			} else if (startModeReg.equals(startMode)) {

				// A stored version different from getVersionName() marks a first run after install
				// or update; checkViceNumberValid and validateCode store the current version after
				// a successful server reply.
				String version = PrefsStore.getInstance().getVersion(app);
				String currentVersion = getVersionName();

				if (!currentVersion.equals(version)) {
					// No stored vice number: show the registration form and fetch client settings;
					// both splash branches do the same, except that the first also clears the
					// splash flag.
					if (TextUtils.isEmpty(prefs.getString("viceNumber", new String[] { ""}))) {

						if (prefs.getBoolean("splash", new Boolean[] { false})) {
							initClient();
							switchLayouts(welcomeLayout, mainLayout);
							prefs.put("splash", false);
						} else {
							initClient();
							switchLayouts(welcomeLayout, mainLayout);
						}
						// Clearing validated makes later checkAndFinishRegistration calls skip the
						// vice-number chooser and lets startCountdown keep the code button locked
						// on each tick.
						prefs.put("validated", false);
					} else {
						// 更新版本，并且已经注册成功
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						switchLayouts(mainLayout, welcomeLayout);
						// hasVicePhone is set before initClient, so no progress dialog is shown and
						// the UI callback sees it as true and calls checkViceNumberValid.
						hasVicePhone = true;
						initClient();
					}

				} else {
					// Same version: isReg only switches to full screen; topay or validated runs
					// checkAndFinishRegistration, whose server call runs on this thread.
					if (prefs.getBoolean("isReg", new Boolean[] { false})) {
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

					} else if (prefs.getBoolean("topay", new Boolean[] { false})) {
						checkAndFinishRegistration();
					} else {
						if (prefs.getBoolean("validated", new Boolean[] { false})) {
							checkAndFinishRegistration();
						}
					}
				}
			} else {

				// Any other start mode, including none, opens EchoActivity after 1500 ms.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startEchoActivity();
						finish();
					}
				}, 1500);
			}
		}
	}


	/**
	 * INVISIBLE hides logo_360_ll but keeps its space in the layout.
	 */
	private void hideLogo360() {
		findViewById(R.id.logo_360_ll).setVisibility(View.INVISIBLE);
	}

	/**
	 * Either argument may be null and that side is skipped; GONE also removes the hidden layout
	 * from measurement.
	 */
	private void switchLayouts(LinearLayout from, LinearLayout to) {
		if (from != null)
			from.setVisibility(View.GONE);
		if (to != null)
			to.setVisibility(View.VISIBLE);
	}

	private void checkSecretKey() {
		TextUtils.isEmpty(prefs.getString("secretKey", new String[] { ""}));
	}

	/**
	 * Returns true if at least one row in the message-record provider has this msgid; an empty or
	 * null mid returns false without querying, and the cursor is closed on every path through the
	 * finally block.
	 */
	protected boolean hasMessageWithId(String mid) {
		if (TextUtils.isEmpty(mid)) {
			return false;
		}
		String[] args = new String[] { mid };

		Cursor c = null;
		try {
			c = this.getContentResolver().query(MsgRecordColumns.contentUri, null, "msgid = ? ", args, null);
			if (c != null && c.getCount() > 0) {
				return true;
			}
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	/**
	 * Fetches client settings from the server and saves them; with no network it shows a toast and
	 * the retry dialog instead of making the request.
	 */
	public void initClient() {

		if (!NetworkUtil.isConnected(this)) {
			DialogUtil.showToast(app, "当前未连接网络", 1);
			showRetryDialog();
		} else {
			if (!hasVicePhone)
				DialogUtil.showProgress(this, "初始化客户端...");
			WorkExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Timing the call lets the code below pad the total to at least 2000 ms; for
					// example, a reply after 700 ms is followed by a 1300 ms sleep before the UI
					// update.
					long start = System.currentTimeMillis();
					final String clientInfo = ApiRequest.registerClient(RegActivity.this);
					Logger2.info(logTag, "cIdNDsecretKey received: " + !TextUtils.isEmpty(clientInfo));
					long cost = System.currentTimeMillis() - start;

					// 至少等待2秒
					if (cost < 2000) {
						SystemClock.sleep(2000 - cost);
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The progress dialog is dismissed only when it was shown, which
							// happens only when hasVicePhone is false.
							if (!hasVicePhone)
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											DialogUtil.dismissProgress(RegActivity.this);
										} catch (Exception e) {
										}
									}
								});
							try {
								Logger2.info("zq", "cid... received: " + !TextUtils.isEmpty(clientInfo));
								// An empty reply and a JSON parse error both end in a toast and
								// the retry dialog; a reply lacking id or secretKey but carrying
								// error shows a toast and finishes, and one lacking all three does
								// nothing.
								if (!TextUtils.isEmpty(clientInfo)) {
									JSONObject o = new JSONObject(clientInfo);
									if (o.has("id") && o.has("secretKey")) {
										if (o.has("desc2")) {
											// desc2, when present, is shown in the server tips
											// view, which is otherwise left as the layout defines
											// it.
											serverTipsView.setVisibility(View.VISIBLE);
											serverTipsView.setText(o.getString("desc2"));
										}

										// 个推集成
										if (o.has("gtAppKey")) {
											Logger2.info("zq", "key.." + o.getString("gtAppKey"));
										}
										if (o.has("gtAppSecret")) {
											Logger2.info("zq", "secret.. received");
										}
										if (o.has("gtAppId")) {
											Logger2.info("zq", o.getString("gtAppId"));
										}

										// Each URL key is copied only when present, so values
										// stored earlier survive a reply that omits them.
										if (o.has("smsNumber"))
											prefs.put("smsNumber", o.getString("smsNumber"));
										Logger2.info(logTag, "smsNumber= " + o.optString("smsNumber"));
										if (o.has("backEchoUrl")) {
											prefs.put("backEchoUrl", o.getString("backEchoUrl"));

										}
										if (o.has("backClientUrl")) {
											prefs.put("backClientUrl", o.getString("backClientUrl"));
										}

										if (o.has("payUrl")) {
											prefs.put("payUrl", o.getString("payUrl"));
										}
										if (o.has("sessionUrl")) {
											prefs.put("sessionUrl", o.getString("sessionUrl"));
										}

										// The server's id and secretKey are stored only when no
										// client id (the -1 default) or no secret key is stored
										// yet; otherwise the stored id is kept and the reply's
										// pair is ignored. Either way cId ends up as the id now in
										// use.
										String cId = null;
										if (prefs.getLong("cId", new Long[] { (long) -1 }) == -1 || "".equals(prefs.getString("secretKey", new String[] { ""}))) {
											prefs.put("cId", (long) o.getLong("id"));
											prefs.put("secretKey", o.getString("secretKey"));
											cId = o.getString("id");
										} else {
											cId = String.valueOf(prefs.getLong("cId", new Long[] { (long) -1 }));
										}
										// The request key is rebuilt from keyFirst and cId on each
										// successful init, so it has to follow the cId decision
										// above.
										ApiRequest.defaultKey = CipherUtil.replaceSuffix(ApiRequest.keyFirst, cId);

										// The Epay URLs and merchant ids go to PrefsStore rather
										// than prefs, again only when the reply contains them.
										if (o.has("payUrlEpay")) {
											PrefsStore.getInstance().setPayUrlEpay(RegActivity.this, o.getString("payUrlEpay"));
										}

										if (o.has("backEchoUrlEpay")) {
											PrefsStore.getInstance().setBackEchoUrlEpay(RegActivity.this, o.getString("backEchoUrlEpay"));
										}

										if (o.has("backClientUrlEpay")) {
											PrefsStore.getInstance().setBackClientUrlEpay(RegActivity.this, o.getString("backClientUrlEpay"));
										}

										if (o.has("merchantId")) {
											PrefsStore.getInstance().setMerchantId(RegActivity.this, o.getString("merchantId"));
										}

										if (o.has("subMerchantId")) {
											PrefsStore.getInstance().setSubMerchantId(RegActivity.this, o.getString("subMerchantId"));
										}

										DialogUtil.showToast(app, "客户端初始化成功", 1);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												boolean serviceEnabled = MyApplication.getInstance().serviceEnabled;
											}
										});
										// Refreshes through the request manager with uiHandler for
										// replies; with a stored vice number the server is then
										// asked whether it is still valid, and
										// checkViceNumberValid leaves this screen on success.
										messageHub.refresh(uiHandler, true);
										if (hasVicePhone) {
											// 请求一下是否还有效
											checkViceNumberValid();
										}
									} else {
										if (o.has("error")) {
											DialogUtil.showToast(app, "网络错误", 1);
											finish();
										}
									}
								} else {
									DialogUtil.showToast(app, "客户端初始化信息失败！", 1);
									showRetryDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(app, "客户端初始化信息失败！", 1);
								showRetryDialog();

							}
						}
					});
				}
			});
		}

	}

	/**
	 * Non-cancelable, so the user must choose: retry dismisses it and calls initClient again,
	 * which can show this dialog again on another failure; cancel finishes the activity.
	 */
	public void showRetryDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		final Window window = dialog.getWindow();
		// The custom layout is set after show(), once the dialog has installed its own content, so
		// it replaces that content.
		window.setContentView(R.layout.exitdialog);
		Button retry = (Button) window.findViewById(R.id.btn_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				initClient();
			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Looks up the views the rest of the screen uses and wires the click listeners; it must run
	 * before any code that touches these fields.
	 */
	private void initViews() {
		serverTipsView = (TextView) findViewById(R.id.tvGetServerTips);
		serverTipsView.setMovementMethod(LinkMovementMethod.getInstance());
		articleLink = (TextView) findViewById(R.id.tv_showarticle);
		articleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		articleLink.setOnClickListener(this);
		regCodeLayout = findViewById(R.id.lv_regCode);
		loadingView = findViewById(R.id.iv_loadcircle);
		recommendCodeEdit = (EditText) findViewById(R.id.et_recommendCode);
		noticeView = (TextView) findViewById(R.id.tv_notice);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		// Prefills the stored answerNumber and places the cursor at its end; the instanceof check
		// guards the cast to Spannable.
		phoneEdit.setText(prefs.getString("answerNumber", new String[] { ""}));
		CharSequence text = phoneEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		codeLayout = (RelativeLayout) findViewById(R.id.ll_et_code);
		// The invite-code checkbox is kept only as a local; onCheckedChanged is the only code that
		// reacts to it.
		CheckBox haveInviteCodeCheckBox = (CheckBox) findViewById(R.id.cb_haveinviteCode);
		protocolCheckBox = (CheckBox) findViewById(R.id.cb_acceptprotocol);
		protocolCheckBox.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		haveInviteCodeCheckBox.setOnCheckedChangeListener(this);
		inviteCodeEdit = (EditText) findViewById(R.id.et_inviteCode);
		// hiddenCodeView receives the SMS code in SmsObserver but is kept invisible.
		hiddenCodeView = (TextView) findViewById(R.id.et_code);
		confirmButton = (Button) findViewById(R.id.btn_sure);
		confirmButton.setOnClickListener(this);
		regCodeButton = (Button) findViewById(R.id.img_regCode);
		regCodeButton.setOnClickListener(this);
		captchaEdit = (EditText) findViewById(R.id.et_captchacode);
		captchaEdit.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.hf_back);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_showarticle:
			startActivity(new Intent(RegActivity.this, ShowArticleActivity.class));
			break;
		case R.id.btn_sure:

			// Confirm does nothing unless the protocol box is checked; it then needs a network,
			// saves a non-empty invite code, and rejects an empty captcha before calling
			// validateCode.
			if (protocolCheckBox.isChecked()) {
				if (!NetworkUtil.isConnected(this)) {
					DialogUtil.showToast(app, "当前未连接网络", 1);
					break;
				}

				if (!TextUtils.isEmpty(inviteCodeEdit.getText()))
					prefs.put("invitedCode", inviteCodeEdit.getText().toString());

				if (TextUtils.isEmpty(captchaEdit.getText())) {
					DialogUtil.showToast(app, "验证码不能为空", 1);
					break;
				}

				Logger2.info(logTag, "验证码" + captchaEdit.getText().toString());

				validateCode(captchaEdit.getText().toString());

			}
			break;
		case R.id.hf_back:
			startEchoActivity();
			break;
		// Get-code: after the network and phone checks it locks the phone field and the button so
		// the number cannot change while the request and the countdown run; enableRegButton and
		// resetRegButton undo this.
		case R.id.img_regCode:
			if (!NetworkUtil.isConnected(this)) {
				DialogUtil.showToast(app, "当前未连接网络", 1);
				break;
			}

			if (TextUtils.isEmpty(phoneEdit.getText())) {
				DialogUtil.showToast(app, "号码不能为空.", 1);
			} else if(!TextUtils.isEmpty(phoneEdit.getText()) && !isValidPhone(phoneEdit.getText().toString())) {
				DialogUtil.showToast(app, "请输入正确的手机号码.", 1);
			} else {
				regCodeButton.setEnabled(false);
				regCodeButton.setBackgroundResource(R.drawable.btn_bg_black);
				regCodeButton.setText("正在获取");
				phoneEdit.setFocusable(false);
				phoneEdit.setEnabled(false);
				InputMethodManager immr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				immr.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				regCodeLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				requestVerifyCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to send a code to the entered phone number on a worker thread and handles
	 * the reply on the UI thread.
	 */
	public void requestVerifyCode() {
		WorkExecutor.getInstance().execute(new Runnable() {
			public void run() {
				final String s = ApiRequest.openValidate(RegActivity.this, phoneEdit.getText().toString());
				Logger2.info("msg", "s:" + s);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(s)) {
							DialogUtil.showToast(app, "网络错误", 1);
							uiHandler.sendEmptyMessage(1);
						} else {
							try {
								// The reply passes through CipherUtil.encryptJsonData before
								// parsing. Success needs requestId and no error; then the SMS
								// inbox is watched, the send time recorded and the countdown
								// started, and every other outcome sends message 1 to restore the
								// button.
								JSONObject jobj = new JSONObject(CipherUtil.encryptJsonData(s, null));
								if (jobj.has("requestId") && !jobj.has("error")) {
									Uri mSmsUri = Uri.parse("content://sms");
									// One SmsObserver instance is created and reused across
									// requests; it unregisters itself as soon as it finds a
									// matching message.
									if (smsObserver == null) {
										smsObserver = new SmsObserver(new Handler());
									}
									getContentResolver().registerContentObserver(mSmsUri, true, smsObserver);
									codeSentTime = new Date().getTime();
									startCountdown();

								} else {
									DialogUtil.showToast(app, "无法获取验证码！", 1);
									uiHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(app, "无法获取验证码！", 1);
								uiHandler.sendEmptyMessage(1);
							}
						}
					}
				});
			};
		});
	}

	// 可重新获取验证码时恢复按钮
	public void enableRegButton() {
		// Acts only when canRequestCode is true, so a message 1 during the countdown leaves the
		// button locked; it also reattaches the click listener that startCountdown may have
		// removed.
		if (canRequestCode) {
			regCodeButton.setOnClickListener(this);
			regCodeButton.setEnabled(true);
			noticeView.setVisibility(View.INVISIBLE);
			regCodeButton.setBackgroundResource(R.drawable.btn_bg_green);
			regCodeButton.setText("获取验证码");
			phoneEdit.setEnabled(true);
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.setFocusable(true);
			loadingView.setVisibility(View.GONE);
			regCodeLayout.setVisibility(View.VISIBLE);
			regCodeButton.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.INVISIBLE);
		}

	}

	// 推荐码验证失败时恢复按钮
	public void resetRegButton() {
		// Unlike enableRegButton it ignores canRequestCode; it is reached through message 2 after
		// the server rejects the recommend code.
		regCodeButton.setEnabled(true);
		noticeView.setVisibility(View.INVISIBLE);
		regCodeButton.setBackgroundResource(R.drawable.btn_bg_green);
		regCodeButton.setText("获取验证码");
		phoneEdit.setEnabled(true);
		phoneEdit.setFocusableInTouchMode(true);
		phoneEdit.setFocusable(true);
		loadingView.setVisibility(View.GONE);
		regCodeLayout.setVisibility(View.VISIBLE);
		regCodeButton.setVisibility(View.VISIBLE);
		codeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 请求一下服务器，查看当前副号是否还有效
	 */
	public void checkViceNumberValid() {
		// On a worker thread, asks for the receive records of the stored primaryNumber with
		// arguments 0 and 1. An error field shows a notice dialog; otherwise the current version
		// is stored and EchoActivity opened. A JSON error also opens EchoActivity, and an empty
		// reply does nothing.
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String queryReceiveRecordsResult = ApiRequest.queryReceiveRecords(RegActivity.this, prefs.getString("primaryNumber", new String[] { ""}), 0, 1);
				if (!TextUtils.isEmpty(queryReceiveRecordsResult)) {
					try {
						JSONObject jobj = new JSONObject(CipherUtil.encryptJsonData(queryReceiveRecordsResult, null));
						if (jobj.has("error")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(RegActivity.this);
									builder.setTitle("退出");
									builder.setMessage("您的副号已经失效，请重新注册.");
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.show();
								}
							});
						} else {
							// Storing the version here makes the next launch take the same-version
							// path in onCreate.
							PrefsStore.getInstance().setVersion(app, getVersionName());
							startEchoActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						startEchoActivity();
					}
				}
			}

		});
	}

	/**
	 * Sends the typed code together with the phone number, recommend code and push client id, then
	 * acts on the server's data object on the UI thread.
	 */
	public void validateCode(final String valCode) {
		Logger2.info(logTag, "&&&&&&&&&&&&&&&&&&&valcode:" + valCode);
		// An empty code or the literal -1 is ignored without any request.
		if (TextUtils.isEmpty(valCode) || "-1".equals(new StringBuilder().append(valCode).toString())) {
			return;
		}
		WorkExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final String result = ApiRequest.validateAuthCode(RegActivity.this, phoneEdit.getText().toString(), valCode, recommendCodeEdit.getText().toString(), MyPushReceiver.clientId);
				Logger2.info(logTag, "validateResult==" + result);
				if (!TextUtils.isEmpty(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject jobject;
							String viceNumber = null;
							// resultCode stays -1 unless the data object carries code; the value 1
							// is treated as a rejected code and stops the method.
							long resultCode = -1;
							try {
								JSONObject jobj = new JSONObject(CipherUtil.encryptJsonData(result, null));
								if (jobj.has("data")) {
									jobject = (JSONObject) jobj.get("data");
									if (jobject.has("code")) {
										Logger2.info(logTag, "cccccccccccccccccccodeeeeeeeeee");
										resultCode = jobject.getLong("code");
										Logger2.info(logTag, "resultCode====" + resultCode);
										if (resultCode == 1) {
											DialogUtil.showToast(RegActivity.this, "验证码验证失败 ", 1);
											if (canRequestCode)
												uiHandler.sendEmptyMessage(1);
											return;
										}
									}

									if (jobject.has("answerNumber")) {
										String answerNumber = jobject.getString("answerNumber");
										prefs.put("answerNumber", answerNumber);
									}
									// The recommend-code result is checked only while no vice
									// number is stored; vipCodeValid 0 then sends message 2, which
									// restores the button regardless of the countdown.
									if (TextUtils.isEmpty(prefs.getString("viceNumber", new String[] { ""}))) {
										if (jobject.has("vipCodeValid") && jobject.getInt("vipCodeValid") == 0) {
											DialogUtil.showToast(RegActivity.this, "推荐码验证失败 ", 1);
											uiHandler.sendEmptyMessage(2);
											return;
										}
									}
									regCodeButton.setEnabled(true);

									if (jobject.has("viceNumber")) {
										viceNumber = jobject.getString("viceNumber");
										prefs.put("viceNumber", viceNumber);
									}

									if (jobject.has("authenStatus")) {
										int renzheng_state = jobject.getInt("authenStatus");
										prefs.put("renzheng_state", renzheng_state);
									}

									if (jobject.has("operType")) {
										int operType = jobject.getInt("operType");
										prefs.put("operType", operType);
									}

									// canCall, canSms and canPay default to 0 when missing, so
									// values from an earlier reply do not carry over.
									if (jobject.has("canCall")) {
										int canCall = jobject.getInt("canCall");
										PrefsStore.getInstance().setCanCall(app, canCall);
									} else {
										PrefsStore.getInstance().setCanCall(app, 0);
									}

									if (jobject.has("canSms")) {
										int canSms = jobject.getInt("canSms");
										PrefsStore.getInstance().setCanSms(app, canSms);
									} else {
										PrefsStore.getInstance().setCanSms(app, 0);
									}

									if (jobject.has("canPay")) {
										int canPay = jobject.getInt("canPay");
										PrefsStore.getInstance().setCanPay(app, canPay);
									} else {
										PrefsStore.getInstance().setCanPay(app, 0);
									}

									PrefsStore.getInstance().setVersion(app, getVersionName());
								} else {
									// With no data, an error reply restores the button and stops;
									// a reply with neither leaves jobject null, viceNumber null
									// and resultCode -1, so the empty-viceNumber check below
									// returns before jobject is read.
									if (jobj.has("error")) {
										jobject = (JSONObject) jobj.get("error");
										if (canRequestCode)
											uiHandler.sendEmptyMessage(1);
										DialogUtil.showToast(RegActivity.this, "验证码验证失败 ", 1);
										return;
									}
									jobject = null;
								}
								app.setAuthCodeMod(Integer.valueOf(valCode).intValue());
								// No vice number in the reply: with resultCode 0 the region and
								// primary number are stored and, if no vice number is stored
								// either, RegChooseVicePhoneActivity replaces this screen; with
								// code missing (-1) nothing more happens.
								if (TextUtils.isEmpty(viceNumber) || resultCode == 1) {
									if (resultCode == 0) {
										prefs.put("provinceCode", jobject.getLong("provinceCode"));
										prefs.put("cityCode", jobject.getLong("cityCode"));
										prefs.put("primaryNumber", jobject.getString("primaryNumber"));
										prefs.put("provinceName", jobject.getString("provinceName"));
										prefs.put("cityName", jobject.getString("cityName"));
										prefs.put("defaultprovincecity", jobject.getString("provinceName") + " " + jobject.getString("cityName"));
										prefs.put("operationName", jobject.getString("operationName"));

										if (TextUtils.isEmpty(prefs.getString("viceNumber", new String[] { "" }))) {
											Intent i = new Intent(RegActivity.this, RegChooseVicePhoneActivity.class);
											startActivity(i);
											finish();
										}

									}
									return;
								}

								// A vice number was returned: only provinceCode is stored here and
								// a non-cancelable dialog shows the number; the account is saved
								// only after the user taps enter.
								prefs.put("provinceCode", jobject.getLong("provinceCode"));

								final AlertDialog dialog = new AlertDialog.Builder(RegActivity.this).create();
								dialog.setCancelable(false);
								dialog.show();
								final Window window = dialog.getWindow();
								window.setContentView(R.layout.enter_dialog);
								final TextView vice_number_view = (TextView) window.findViewById(R.id.tv_vicenumber);
								vice_number_view.setText("副号为：" + viceNumber);
								Button enterButton = (Button) window.findViewById(R.id.btn_enter);
								enterButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View vw) {
										WorkExecutor.getInstance().execute(new Runnable() {
											public void run() {
												// This query uses the phone number typed on this
												// screen, not the stored primaryNumber.
												String queryViceNumberInfo = ApiRequest.queryReceiveRecords(RegActivity.this, phoneEdit.getText().toString(), 0, 1);
												if (!TextUtils.isEmpty(queryViceNumberInfo)) {
													Logger2.info(logTag, "queryViceNumberInfo= " + queryViceNumberInfo);
													Logger2.info("msg", "queryViceNumberInfo:" + queryViceNumberInfo);
													try {
														JSONObject d_json = (JSONObject) new JSONObject(CipherUtil.encryptJsonData(queryViceNumberInfo, null)).get("data");
														String inviteCode = null;
														if (d_json.has("inviteCode")) {
															inviteCode = d_json.getString("inviteCode");
														} else {
															inviteCode = "";
														}
														String viceNumber = d_json.getString("viceNumber");
														String callCode = d_json.getString("callCode");
														String calledCode = d_json.getString("calledCode");
														String msgSendCode = d_json.getString("msgSendCode");
														String msgReceiveCode = d_json.getString("msgReceiveCode");

														int openFlag = d_json.optInt("openFlag");

														String status = "0";
														if (d_json.has("status")) {
															status = d_json.getString("status");
														}

														int interceptRules = 0;
														if (d_json.has("interceptRules")) {
															interceptRules = d_json.getInt("interceptRules");
														}

														int chargeFlag = 0;
														if (d_json.has("chargeFlag")) {
															chargeFlag = d_json.getInt("chargeFlag");
														}

														int canDeleteFlag = 0;
														if (d_json.has("canDeleteFlag")) {
															canDeleteFlag = d_json.getInt("canDeleteFlag");
														}

														// All four codes must be non-empty before anything
														// is saved; otherwise a toast asks the user to
														// register again and the dialog stays open.
														if (!TextUtils.isEmpty(callCode) && !TextUtils.isEmpty(calledCode) && !TextUtils.isEmpty(msgSendCode)
																&& !TextUtils.isEmpty(msgReceiveCode)) {

															if (!TextUtils.isEmpty(viceNumber)) {
																prefs.put("viceNumber", viceNumber);
															}

															if (TextUtils.isEmpty(prefs.getString("answerNumber", new String[] { ""}))) {
																prefs.put("answerNumber", prefs.getString("primaryNumber", new String[] { ""}));
															}

															// 成功后初始化数据到preference中
															prefs.put("inviteCode", inviteCode);
															prefs.put("callCode", callCode);
															prefs.put("calledCode", calledCode);
															prefs.put("msgSendCode", msgSendCode);
															prefs.put("msgReceiveCode", msgReceiveCode);
															// primaryNumber is overwritten with the typed number
															// only after answerNumber may have been filled from
															// its older value above.
															prefs.put("primaryNumber", phoneEdit.getText().toString());
															prefs.put("status", status);
															prefs.put("interceptRules", interceptRules);

															// isReg makes the same-version path in onCreate skip
															// the server checks on later launches.
															prefs.put("isReg", true);

															prefs.put("chargeFlag", chargeFlag);
															prefs.put("canDeleteFlag", canDeleteFlag);

															prefs.put("openFlag", openFlag);
															PrefsStore.getInstance().setHadFirst(app, true);
															if (dialog != null && dialog.isShowing())
																dialog.dismiss();
															startEchoActivity();

														} else {
															DialogUtil.showToast(RegActivity.this, "保存开户信息数据异常，请重新注册！", 1);
														}

													} catch (JSONException e1) {
														e1.printStackTrace();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																DialogUtil.showToast(RegActivity.this, "初始化副号信息失败，请重试！", 1);
															}
														});
													}

												}
											}
										});
									}
								});

							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(RegActivity.this, "验证码验证失败 ", 1);
								if (canRequestCode)
									uiHandler.sendEmptyMessage(1);
							}

						}
					});
				} else {
					DialogUtil.showToast(RegActivity.this, "网络错误", 1);
					uiHandler.sendEmptyMessage(1);
				}

			}
		});

	}

	/**
	 * Ticks once per second, starting one second after the call, on the timer's own thread, and
	 * moves each tick onto the UI thread.
	 */
	public void startCountdown() {
		final long startTime = new Date().getTime();
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						canRequestCode = false;
						long current = new Date().getTime();
						// Remaining seconds are 60 minus whole elapsed seconds: after 15500 ms the
						// notice reads 45. The first tick at or past 60000 ms cancels the timer,
						// unlocks the phone field and sends message 1 with canRequestCode already
						// true.
						noticeView.setText(new StringBuilder().append(60 - ((current - startTime) / 1000)).append("秒后，可重新获取验证码.").toString());
						if (60 - ((current - startTime) / 1000) <= 0) {
							canRequestCode = true;
							try {
								countdownTimer.cancel(); // 终止此计时器，放弃所有当前已安排的任务。
							} catch (Exception e) {
							}
							// 恢复原状
							noticeView.setVisibility(View.INVISIBLE);
							phoneEdit.setEnabled(true);
							phoneEdit.setFocusableInTouchMode(true);
							phoneEdit.setFocusable(true);
							uiHandler.sendEmptyMessage(1);
						} else {
							noticeView.setVisibility(View.VISIBLE);
							// While no SMS has validated the code, each tick keeps the button dark
							// and detaches its click listener so taps are ignored.
							if (!prefs.getBoolean("validated", new Boolean[] { false})) {
								regCodeButton.setBackgroundResource(R.drawable.btn_bg_black);
								regCodeButton.setText("获取验证码");
								regCodeButton.setOnClickListener(null);
							}
						}

					}
				});

			}
		}, 1000, 1000);
	}

	/**
	 * Watches the SMS provider for a code message from the configured smsNumber; requestVerifyCode
	 * registers it for all descendants of the SMS URI.
	 */
	private class SmsObserver extends ContentObserver {
		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Logger2.info(logTag, "sms selfChange " + selfChange);
			// android 4.4以上才需要设置延迟
			if (Build.VERSION.SDK_INT >= 19) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} // 延时后遍历收件箱可保证读取到最新的一条短信
			}

			Uri uri = Uri.parse("content://sms");
			String[] projection = new String[] { "date", // 0
					"address", // 1
					"person", // 2
					"body", // 3
					"type", // 4
					"_id", // 5
					"thread_id" // 6
			};

			// A leading 86 is stripped so the LIKE match also finds addresses stored without it;
			// for example 86123 becomes 123. An empty smsNumber gives the pattern %%, which
			// matches any address.
			String smsNumber = prefs.getString("smsNumber", new String[] { ""});

			if (smsNumber.startsWith("86")) {
				smsNumber = smsNumber.substring(2);
			}

			Cursor csr = null;
			try {
				// Only unread incoming messages are considered, oldest first, so moveToLast
				// selects the newest match.
				csr = getContentResolver().query(uri, projection, "read = 0 and type = 1 and address  like ? ", new String[] { "%" + smsNumber + "%" }, "date asc");
				if (csr == null) {
					return;
				}

				if (csr.getCount() <= 0) {
					return;
				}
				csr.moveToLast();

				// Unregistering on the first match means later messages are not seen until
				// requestVerifyCode registers again, even when the checks below reject this one.
				if (smsObserver != null) {
					getContentResolver().unregisterContentObserver(smsObserver);
				}

				long dateSmsRecie = csr.getLong(0);// 短信发送时间long
				String msgid = csr.getString(5); // 短信id
				verificationCode = csr.getString(3);// 短信内容

				Logger2.info(logTag, "验证码短信内容为 " + verificationCode);
				if (TextUtils.isEmpty(verificationCode)) {
					return;
				}

				// Takes the five characters at indices 6 to 10 of the SMS body. A body shorter
				// than 11 characters is ignored. For example, a body
				// of "abcdef12345xyz" yields "12345".
				if (verificationCode.length() < 11) {
					return;
				}
				verificationCode = csr.getString(3).substring(6, 11);
				Logger2.info(logTag, "valcode = " + verificationCode);
				Logger2.info(logTag, "验证码发送请求成功时间毫秒值为 " + codeSentTime);
				Logger2.info(logTag, "验证码短信时间毫秒值为 " + dateSmsRecie);
				// Messages dated more than 60000 ms after codeSentTime are skipped; any message
				// dated earlier, including before the request, passes this test.
				if (dateSmsRecie - codeSentTime > 60000) {// 一分钟内
					return;
				}
				// A code equal to the stored valcode is ignored, so the same message is not
				// applied twice; a new code is stored, its message deleted from its conversation,
				// and validated set true.
				if (!verificationCode.equals(prefs.getString("valcode", new String[] { ""}))) {
					prefs.put("valcode", verificationCode);

					try {
						String thread_id = csr.getString(6);
						// Deletion failures are only logged and do not stop the fields below from
						// being filled.
						int delete = getContentResolver().delete(Uri.parse("content://sms/conversations/" + thread_id), "_id" + "=" + msgid, null);
						if (delete > 0) {
							Logger2.info(logTag, "验证码短信删除成功。");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger2.info(logTag, "**************");
					prefs.put("validated", true);
					// The code is placed in the captcha field with the cursor after it and in the
					// hidden view; the user still taps confirm to run validateCode.
					captchaEdit.setText(prefs.getString("valcode", new String[] { ""}));
					captchaEdit.setSelection(prefs.getString("valcode", new String[] { ""}).length());
					hiddenCodeView.setText(prefs.getString("valcode", new String[] { ""}));
					hiddenCodeView.setVisibility(View.INVISIBLE);
					codeLayout.setVisibility(View.INVISIBLE);
					regCodeLayout.setVisibility(View.VISIBLE);
					regCodeButton.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					noticeView.setVisibility(View.VISIBLE);
					regCodeButton.setText("获取验证码");
				}
			} finally {
				if (csr != null) {
					csr.close();
				}
			}
		}
	}

	public static boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits beginning 13, 14, 15, 17 or 18: 13812345678 passes, while
		// 16812345678 and the 10-digit 1381234567 fail. The pattern is compiled on each call.
		Pattern p = Pattern.compile("^((13)|(14)|(15)|(17)|(18))\\d{9}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_haveinviteCode:
			if (isChecked) {
				inviteCodeEdit.setVisibility(View.VISIBLE);
			} else {
				// Unchecking clears the invite code, so confirm will not save one that is no
				// longer shown.
				inviteCodeEdit.setText("");
				inviteCodeEdit.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.cb_acceptprotocol:
			// Flips the selected state, which is separate from the checked state that confirm
			// reads.
			protocolCheckBox.setSelected(!protocolCheckBox.isSelected());
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back always goes to EchoActivity and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 回退到语E号页面
			startEchoActivity();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Queries, on the calling thread, the receive records of the stored primaryNumber and, when
	 * all four codes are present, saves the account and opens RegSuccessActivity. Returns true
	 * only in that case; data with an empty code, or an empty reply, returns false with nothing
	 * saved.
	 */
	public boolean checkAndFinishRegistration() {
		String queryReceiveRecordsResult = ApiRequest.queryReceiveRecords(RegActivity.this, prefs.getString("primaryNumber", new String[] { ""}), 0, 1);
		if ((!TextUtils.isEmpty(queryReceiveRecordsResult))) {
			try {
				JSONObject jobj = new JSONObject(CipherUtil.encryptJsonData(queryReceiveRecordsResult, null));
				if (jobj.has("data")) {
					JSONObject dataObject = (JSONObject) jobj.get("data");

					String viceNumber = dataObject.getString("viceNumber");
					String callCode = dataObject.getString("callCode");
					String calledCode = dataObject.getString("calledCode");
					String msgSendCode = dataObject.getString("msgSendCode");
					String msgReceiveCode = dataObject.getString("msgReceiveCode");
					String status = "0";
					if (dataObject.has("status")) {
						status = dataObject.getString("status");
					}

					int interceptRules = 0;
					if (dataObject.has("interceptRules")) {
						interceptRules = dataObject.getInt("interceptRules");
					}

					if (!TextUtils.isEmpty(callCode) && !TextUtils.isEmpty(calledCode) && !TextUtils.isEmpty(msgSendCode) && !TextUtils.isEmpty(msgReceiveCode)) {

						if (!TextUtils.isEmpty(viceNumber)) {
							prefs.put("viceNumber", viceNumber);
						}

						// An empty answerNumber takes the stored primaryNumber.
						if (TextUtils.isEmpty(prefs.getString("answerNumber", new String[] { ""}))) {
							prefs.put("answerNumber", prefs.getString("primaryNumber", new String[] { ""}));
						}

						// 成功后初始化数据到preference中
						String inviteCode = "";
						if (dataObject.has("inviteCode")) {
							inviteCode = dataObject.getString("inviteCode");
						}
						prefs.put("inviteCode", inviteCode);

						prefs.put("callCode", callCode);
						prefs.put("calledCode", calledCode);
						prefs.put("msgSendCode", msgSendCode);
						prefs.put("msgReceiveCode", msgReceiveCode);
						prefs.put("status", status);
						prefs.put("interceptRules", interceptRules);

						if (debug)
							Logger2.error("RegActivity", "testtopay=" + prefs.getBoolean("topay", new Boolean[] { false}));
						// topay is cleared on success, on a reply without data and on a parse
						// error, so the next same-version launch does not come back here through
						// that flag.
						prefs.put("topay", false);
						if (debug)
							Logger2.error("RegActivity", "testtopay=" + prefs.getBoolean("topay", new Boolean[] { false}));
						if (debug)
							Logger2.error("RegActivity", "testtopay=" + prefs.getBoolean("topay", new Boolean[] { false}));
						PrefsStore.getInstance().setHadFirst(getApplicationContext(), true);
						Intent i = new Intent(RegActivity.this, RegSuccessActivity.class);
						i.putExtra("toRegSuccess", "");
						startActivity(i);
						app.finishAllActivities();
						return true;
					}
				} else {
					// No data: a validated code leads to the vice-number chooser and this screen
					// finishes; the parse-error path below does the same but leaves this activity
					// open.
					prefs.put("topay", false);
					if (prefs.getBoolean("validated", new Boolean[] { false})) {
						startActivity(new Intent(this, RegChooseVicePhoneActivity.class));
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				prefs.put("topay", false);
				if (prefs.getBoolean("validated", new Boolean[] { false})) {
					startActivity(new Intent(this, RegChooseVicePhoneActivity.class));
				}
			}
		}
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		checkSecretKey();
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Resets canRequestCode and releases the SMS observer and the timer so neither keeps
		// calling into this destroyed activity.
		canRequestCode = true;
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		if (countdownTimer != null) {
			try {
				countdownTimer.cancel();
				if (countdownTimer != null)
					countdownTimer = null;
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public String getVersionName() {
		String versionName = null;
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * On a new thread, marks isShortCut first, then broadcasts the launcher install-shortcut
	 * action carrying the app name, the icon, duplicate false and an intent that opens this
	 * activity.
	 */
	public void createShortcut() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				prefs.put("isShortCut", true);
				Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				String appName = getResources().getString(R.string.app_name);// 获取应用的名称
				shortCutIntent.putExtra("duplicate", false);
				Intent.ShortcutIconResource shortIconRes = Intent.ShortcutIconResource.fromContext(RegActivity.this, R.drawable.app_icon);
				Intent startActivityIntent = new Intent(RegActivity.this, RegActivity.class);
				shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);// 快捷方式的标题
				shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortIconRes); // 快捷方式的图标
				shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startActivityIntent);// 快捷方式的动作
				sendBroadcast(shortCutIntent);
			}
		}).start();
	}
}
