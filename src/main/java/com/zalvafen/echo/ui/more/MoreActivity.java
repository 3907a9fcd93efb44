package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.address.SelectAddressContactsActivity;
import com.zalvafen.echo.ui.more.lock.LockLayout;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.PrefsStore;

/**
 * More tab. MorePanel runs the settings list and BindController the bind page; both report their
 * clicks here, where each row opens its screen or action. The list, the bind page and the about
 * page share the layout and one of them shows at a time.
 */
public class MoreActivity extends Activity implements MorePanel.SelectionCallback, MorePanel.ActionCallback {

	private final MorePanel morePanel = new MorePanel();
	private final BindController bindController = new BindController();
	private EchoRequestManager session;
	private PreferenceStore prefs;
	private View[] pages;

	/** Replies to sendBind. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1026:
				PrefsStore.getInstance().setAnswerNumber(MoreActivity.this,
						PrefsStore.getInstance().getBindAnswerNumber(MoreActivity.this));
				DialogUtil.showToast(MoreActivity.this, "绑定成功!", Toast.LENGTH_SHORT);
				bindController.resetState(true);
				onAction(R.id.bind_back);
				morePanel.refresh();
				break;
			case 1027:
				bindController.resetState(false);
				DialogUtil.showToast(MoreActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			case 1025:
				bindController.resetState(false);
				DialogUtil.showToast(MoreActivity.this, "绑定请求超时，请稍候重试!", Toast.LENGTH_SHORT);
				break;
			case 1023:
				bindController.resetState(false);
				DialogUtil.showToast(MoreActivity.this, "请检查您的网络连接！", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(this);
		session = app.getSyncManager();
		prefs = new PreferenceStore(this);
		View root = findViewById(android.R.id.content);
		morePanel.initView(this, root, prefs);
		bindController.init(this, root, prefs);
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(R.id.about_back);
			}
		});
		pages = new View[] { findViewById(R.id.more_include), findViewById(R.id.bind_ll),
				findViewById(R.id.about_us_view) };
		showPage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		morePanel.refresh();
		morePanel.updateMsgNewDot();
		morePanel.updateFeedbackDot();
	}

	private void showPage(int index) {
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/** Dialogs need the tab host's window, since this screen runs inside EchoActivity. */
	public Context getActivityContext() {
		return getParent() != null ? getParent() : this;
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	@Override
	public void onSelected(int id) {
		switch (id) {
		case R.id.share:
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
					prefs.getString("inviteMessage"));
			startActivity(Intent.createChooser(share, "分享"));
			break;
		case R.id.exit:
			open(LogOutActivity.class);
			break;
		case R.id.lock_lay:
			open(LockLayout.class);
			break;
		case R.id.cost_lay:
			open(CostActivity.class);
			break;
		case R.id.new_lay:
			open(FishHelpActivity.class);
			break;
		case R.id.relayout_feed_back:
			open(FeedBackActivity.class);
			break;
		case R.id.relayout_xiaomi_setting:
			open(XiaomiSettingActivity.class);
			break;
		case R.id.messageCenter:
			open(MessageCenterActivity.class);
			break;
		case R.id.about_us:
			showPage(2);
			break;
		case R.id.bindNumber:
			if (TextUtils.isEmpty(prefs.getString("viceNumber", new String[] { "" }))) {
				DialogUtil.showLoginDialog(getActivityContext());
			} else {
				bindController.resetState(true);
				showPage(1);
				bindController.focusInput();
			}
			break;
		case R.id.bind_ok:
			String number = bindController.getInputText().trim();
			if (TextUtils.isEmpty(number)) {
				DialogUtil.showToast(this, "请输入要绑定的号码", Toast.LENGTH_SHORT);
			} else {
				PrefsStore.getInstance().setRequestBindNumber(this, number);
				bindController.hideKeyboard();
				bindController.toggleLoading();
				session.setResultHandler(handler);
				session.sendBind();
			}
			break;
		case R.id.toggleButton_ctd:
			PrefsStore.getInstance().setCtdFlag(this,
					((ToggleButton) findViewById(R.id.toggleButton_ctd)).isChecked());
			break;
		default:
			break;
		}
	}

	/** Back from the bind or about page to the list. */
	@Override
	public void onAction(int id) {
		if (id == R.id.bind_back) {
			bindController.hideKeyboard();
		}
		showPage(0);
	}

	/** Shows the Sms tab of the main window. */
	public void switchToMessageTab() {
		if (getParent() != null) {
			getParent().findViewById(R.id.btn_info).performClick();
		}
	}

	/** "MSG" opens the message centre, "FEEDBACK" the feedback form and "FEEDBACKLIST" its answers. */
	public void onPushAction(String key) {
		Intent intent = new Intent(this, "MSG".equals(key) ? MessageCenterActivity.class : FeedBackActivity.class);
		if ("FEEDBACKLIST".equals(key)) {
			intent.putExtra("feedbacklist", "feedbacklist");
		}
		startActivity(intent);
	}

	/** The contacts picked in SelectAddressContactsActivity (request 10010) are imported. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10010 && resultCode == 10011) {
			morePanel.importContactsWithProgress(SelectAddressContactsActivity.selectedContacts);
		}
	}
}
