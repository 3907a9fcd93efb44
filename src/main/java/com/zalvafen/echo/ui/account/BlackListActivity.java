/*
 * Lets the user pick how calls are intercepted (none, blacklist or whitelist), turn interception
 * on or off, and see how many entries each list holds, and opens the list editor for either list.
 * Each change is saved to PrefsStore first and then sent through the shared EchoRequestManager,
 * whose results come back as numbered messages to this screen's handler. currentMode keeps the
 * last mode that was confirmed, so a failed request can put the radio selection back. A content
 * observer records list edits, so counts are queried again only when returning from the editor
 * after a change.
 */
package com.zalvafen.echo.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.database.EchoDatabaseContract.BlackRecordColumns;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

/**
 * 黑白名单类
 * 
 */
public class BlackListActivity extends Activity implements View.OnClickListener {
	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}

	/* 选中状态 */
	private final static String ENABLED_VALUE = "1";
	/**
	 * Stored switch status strings; any other stored value leaves the toggle at its layout
	 * default.
	 */
	private final static String DISABLED_VALUE = "0";
	private static final String TAG = BlackListActivity.class.getName();
	/* 当前界面的固定模式 */
	private int currentMode;
	private RelativeLayout blackListLayout;
	private RelativeLayout whiteListLayout;
	private ImageButton backButton;
	private ToggleButton toggleSwitch;
	private RadioGroup modeGroup;
	private EchoRequestManager service;
	private MyApplication app;
	private PreferenceStore settings;
	private Context context;
	private TextView whiteCountView;
	private TextView blackCountView;
	private RadioButton interceptNoButton;
	private ProgressBar progressBar;
	/** 控制是否要重新更新contacts数据 */
	private Boolean contentChanged = false;
	/**
	 * These values are what PrefsStore getInterceptRules returns and setInterceptRules stores; any
	 * other value selects no radio button.
	 */
	protected static final int MODE_WHITE = 2;
	protected static final int MODE_BLACK = 1;
	protected static final int MODE_NO_INTERCEPT = 0;
	// 当网络不可用时提示消息
	protected static final String MSG_NO_NETWORK = "当前无可用网络!";
	// 返回错误时提示消息
	protected static final String MSG_ERROR_RETRY = "消息出现异常，请稍候重试!";

	/**
	 * 处理异步网络返回的消息的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Codes 1035, 1031 and 1033 are failures and all revert the radio group to currentMode;
		// 1046 carries the black count in arg1 and the white count in arg2.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1034:
				DialogUtil.showToast(context, "拦截已生效!", Toast.LENGTH_SHORT);
				// Only on success is currentMode taken from prefs, which the radio listener wrote
				// before sending the request.
				setCurrentMode(PrefsStore.getInstance().getInterceptRules(BlackListActivity.this));
				break;
			case 1035:
				DialogUtil.showToast(context, MSG_ERROR_RETRY, Toast.LENGTH_SHORT);
				restoreRadioSelection();
				break;
			case 1031:
				DialogUtil.showToast(context, MSG_NO_NETWORK, Toast.LENGTH_SHORT);
				restoreRadioSelection();// 由于网络问题造成的请求不成功时，要将模式选项重置为原来的状态
				break;
			case 1033:
				String mmsg = msg.obj.toString();
				if (TextUtils.isEmpty(mmsg)) {
					DialogUtil.showToast(context, "操作异常，请稍候重试!", Toast.LENGTH_SHORT);
				} else {
					DialogUtil.showToast(context, mmsg, Toast.LENGTH_SHORT);
				}
				restoreRadioSelection();
				break;
			case 1046:
				showCounts(msg.arg1, msg.arg2);
				break;
			case 1078:
				// Runs the same count query as loadCounts.
				service.queryBlackCount();
				break;
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before loadCounts and sendBlacklist, because it fetches the service
		// and attaches the handler that receives their results.
		setContentView(R.layout.blacklist_layout);
		initViews();
		loadCounts();
		// 加载黑白名单
		service.sendBlacklist();
	}

	/**
	 * 页面恢复时
	 */
	protected void onResume() {
		super.onResume();
		PreferenceStore s = new PreferenceStore(this);
		// The flag defaults to -1 when missing, so the tip appears only after something stored 0
		// and only while no interception mode is set; storing 1 keeps it from showing again.
		int flag = s.getInt("blacklist_first_type", new Integer[] { -1 });
		if (flag == 0) {
			if (PrefsStore.getInstance().getInterceptRules(this) == MODE_NO_INTERCEPT) {
				// 显示第一次打开时的提示对话框
				showFirstTipDialog();
				s.setInt("blacklist_first_type", 1);
			}
		}

	}

	/**
	 * 显示设置拦截模式的提示窗口
	 */
	private void showFirstTipDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.set_intercept_mode_tip_title);
		dialog.setMessage(R.string.set_intercept_mode_tip_content);
		dialog.setPositiveButton(R.string.sure, null);
		AlertDialog ad = dialog.create();
		ad.show();

	}

	public void initViews() {
		// Set first, because initInterceptMode and the toggle setup read it.
		context = this;
		// 加入到Activity统一管理器
		app = (MyApplication) this.getApplication();
		app.addActivity(this);
		service = app.getSyncManager();
		service.setResultHandler(handler);
		settings = new PreferenceStore(this);
		backButton = (ImageButton) findViewById(R.id.black_back);
		backButton.setOnClickListener(this);
		modeGroup = (RadioGroup) findViewById(R.id.black_rg);
		// Called before the radio listener is attached further down, so the initial check neither
		// saves prefs nor sends a request.
		initInterceptMode();
		blackCountView = (TextView) findViewById(R.id.blackcount);
		whiteCountView = (TextView) findViewById(R.id.whitecount);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		toggleSwitch = (ToggleButton) findViewById(R.id.toggleButton1);
		String toggleFlag = PrefsStore.getInstance().getStatus(context);
		// The toggle state is likewise set before its listener is attached.
		if (ENABLED_VALUE.equals(toggleFlag)) {
			toggleSwitch.setChecked(true);
		} else if (DISABLED_VALUE.equals(toggleFlag)) {
			toggleSwitch.setChecked(false);
		}
		toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// An empty viceNumber shows the login dialog, and nothing is stored or sent,
				// though the toggle keeps its new position.
				String tel = settings.getString("viceNumber", new String[] { "" });
				if (TextUtils.isEmpty(tel)) {
					DialogUtil.showLoginDialog(BlackListActivity.this);
				} else {
					String flag = DISABLED_VALUE;
					if (arg1) {
						flag = ENABLED_VALUE;
					}
					if (PrefsStore.getInstance().isHadFirst(context)) {
						PrefsStore.getInstance().setHadFirst(context, false);
					}
					PrefsStore.getInstance().setStatus(context, flag);
					// 到后台进行更新
					service.sendSwitch2();
					Logger2.log(TAG, "当前开关状态为:" + flag);
				}
			}
		});
		// 拦截模式更改
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				PrefsStore prefsStore = PrefsStore.getInstance();
				// Unknown ids fall back to MODE_NO_INTERCEPT.
				int interceptRule = MODE_NO_INTERCEPT;
				switch (arg1) {
				case R.id.intercept_no:
					Logger2.log(TAG, "intercept_no");
					interceptRule = MODE_NO_INTERCEPT;
					break;
				case R.id.intercept_black:
					Logger2.log(TAG, "intercept_black");
					interceptRule = MODE_BLACK;
					break;
				case R.id.intercept_white:
					Logger2.log(TAG, "intercept_white");
					interceptRule = MODE_WHITE;
					break;
				default:
					break;
				}
				String tel = settings.getString("viceNumber", new String[] { "" });
				if (TextUtils.isEmpty(tel)) {
					DialogUtil.showLoginDialog(BlackListActivity.this);
				} else {
					// The rule is saved before the request goes out; the handler then either
					// confirms currentMode from prefs or reverts the selection.
					prefsStore.setInterceptRules(context, interceptRule);
					service.sendIntercept();
				}
			}

		});
		blackListLayout = (RelativeLayout) findViewById(R.id.rl_blacklist);
		blackListLayout.setOnClickListener(this);
		whiteListLayout = (RelativeLayout) findViewById(R.id.rl_whitelist);
		whiteListLayout.setOnClickListener(this);
		// Passing true also reports changes under descendant URIs; the observer stays registered
		// until back is pressed or onDestroy runs.
		context.getContentResolver().registerContentObserver(BlackRecordColumns.contentUri, true, contactsObserver);
	}

	/**
	 * 加载记录数
	 */
	void loadCounts() {
		service.queryBlackCount();
	}

	/**
	 * 初始化拦截模式
	 */
	private void initInterceptMode() {
		// 初始化的时候必须有初始值，否则会进入监听器
		int mode = PrefsStore.getInstance().getInterceptRules(context);
		switch (mode) {
		case MODE_NO_INTERCEPT:
			modeGroup.check(R.id.intercept_no);
			break;
		case MODE_BLACK:
			modeGroup.check(R.id.intercept_black);
			break;
		case MODE_WHITE:
			modeGroup.check(R.id.intercept_white);
			break;
		default:
			break;
		}
		setCurrentMode(mode);
	}

	@Override
	public void onClick(View v) {
		String tel = settings.getString("viceNumber", new String[] { "" });
		switch (v.getId()) {
		case R.id.black_back:
			// Unregistered here as well as in onDestroy.
			unregisterObserver();
			this.finish();
			break;
		case R.id.rl_blacklist:
			if (TextUtils.isEmpty(tel)) {
				DialogUtil.showLoginDialog(BlackListActivity.this);
			} else {
				// Both rows open BlackContentActivity, passing "black" or "white", with request
				// code 10111, which onActivityResult checks.
				DebugLog.startActivityForResultWithText(this, BlackContentActivity.class, "black",
						10111);
			}

			break;
		case R.id.rl_whitelist:
			if (TextUtils.isEmpty(tel)) {
				DialogUtil.showLoginDialog(BlackListActivity.this);
			} else {
				DebugLog.startActivityForResultWithText(this, BlackContentActivity.class, "white",
						10111);
			}
			break;

		}
	}

	/**
	 * 由于异步导致的一些异常需要恢复用户畅通返选项
	 */
	public void restoreRadioSelection() {
		// Only the three known modes restore a selection; any other value leaves the group
		// unchanged.
		switch (currentMode) {
		case MODE_NO_INTERCEPT:
			modeGroup.check(R.id.intercept_no);
			break;
		case MODE_BLACK:
			modeGroup.check(R.id.intercept_black);
			break;
		case MODE_WHITE:
			modeGroup.check(R.id.intercept_white);
			break;
		default:
			break;
		}
	}

	/**
	 * 注销观察者
	 */
	public void unregisterObserver() {
		context.getContentResolver().unregisterContentObserver(contactsObserver);
	}

	@Override
	protected void onDestroy() {
		unregisterObserver();
		super.onDestroy();
	}

	/**
	 * 名单数据观察者
	 */
	private ContentObserver contactsObserver = new ContentObserver(new Handler()) {
		// Runs on the Handler created with this field on the main thread, so the flag is written
		// there.
		public void onChange(boolean selfChang) {
			super.onChange(selfChang);
			contentChanged = true;
		}

	};

	/**
	 * 显示黑白名单列表的数量
	 * 
	 */
	public void showCounts(final int blackCount, final int whiteCount) {
		// Example: counts 3 and 0 show as "3人" and "0人".
		blackCountView.setText(new StringBuilder(String.valueOf(blackCount)).append("人").toString());
		whiteCountView.setText(new StringBuilder(String.valueOf(whiteCount)).append("人").toString());
	}

	/**
	 * 从名单页面返回且数据有变化时重新加载记录数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10111) {
			// Re-attaches this screen's handler to the shared manager after the editor screen
			// closes.
			service.setResultHandler(handler);
		}
		// Counts are queried again only when the observer saw a change, and the flag is then
		// reset.
		if (requestCode == 10111 && contentChanged) {
			loadCounts();
			contentChanged = false;
		}
	}
}
