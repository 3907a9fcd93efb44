/*
 * Settings screen that turns the gesture lock on and off. onCreate binds the views and the
 * LocusPassWordView completion listener, then updateLockState chooses the starting mode from
 * whether a pattern is stored. Three flags steer each finished drawing. disableRequested, set by
 * tapping the switch, checks the drawing and then removes the stored pattern. changingPassword
 * collects a new pattern twice, and verifyEnabled only checks the drawing. Each change to the lock
 * status is also written to PrefsStore.
 */
package com.zalvafen.echo.ui.more.lock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.R;
import com.zalvafen.echo.util.PrefsStore;

public class LockLayout extends Activity implements View.OnClickListener {

	private ImageView dotImage;
	private TextView tipText;
	private LinearLayout switchLayout;
	private ImageButton backButton;
	private LocusPassWordView passwordView;

	/**
	 * Holds the first drawing while a new pattern is entered twice. Null means the next drawing
	 * starts a new attempt.
	 */
	private String firstPassword;
	private String password;
	/**
	 * The listener reads these flags in priority order: first the disable request, then the
	 * pattern change, then plain verification.
	 */
	private boolean verifyEnabled = true;
	private boolean disableRequested = false;
	private boolean changingPassword = false;

	private Context context;
	private Toast toast;

	/**
	 * Reuses one Toast and updates its text, instead of creating a new one for each message.
	 */
	private void showToast(CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	protected int pendingState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_layout);
		initViews();
		// Must run after initViews, which assigns passwordView and the other views that this
		// method reads.
		updateLockState();
	}

	/**
	 * 初始化数据
	 */
	public void initViews() {
		context = this;
		backButton = (ImageButton) findViewById(R.id.lock_back);
		backButton.setOnClickListener(this);
		dotImage = (ImageView) findViewById(R.id.lock_dot);
		tipText = (TextView) findViewById(R.id.lock_tip);
		switchLayout = (LinearLayout) findViewById(R.id.lock_on);
		switchLayout.setOnClickListener(this);
		passwordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		disableRequested = false;
		passwordView.setOnCompleteListener(new LocusPassWordView.PasswordListener() {
			@Override
			public void onComplete(String resultPassword) {
				password = resultPassword;
				// Runs only after the switch was tapped and the drawing matches. The stored
				// pattern is reset to empty and the view shows the unlocked state. Change mode is
				// then entered, so the next drawings set a new pattern.
				if (disableRequested && passwordView.verifyPassword(resultPassword)) {
					passwordView.resetPassWord("");
					dotImage.setBackgroundResource(R.drawable.lock_dot);
					tipText.setText("当前没开启密码，绘制开启！");
					switchLayout.setEnabled(false);
					changingPassword = true;
					disableRequested = false;
					showToast("验证正确，已关闭密码功能！");
					passwordView.clearPassword();
					PrefsStore.getInstance().setPasswordOn(context, false);
				} else if (changingPassword) {
					// A blank result is ignored and the drawing stays on screen.
					if (StringUtils.isNotEmpty(password)) {
						passwordView.clearPassword();
						// Two matching drawings are needed: the first is stored and the second is
						// compared with it. A mismatch discards the first, so the user starts
						// again.
						if (firstPassword == null) {
							firstPassword = password;
							showToast("再输入一次！");
						} else if (firstPassword.equals(password)) {
							showToast("密码修改成功,请记住密码.");
							passwordView.resetPassWord(password);
							changingPassword = false;
							verifyEnabled = true;
							firstPassword = null;
							dotImage.setBackgroundResource(R.drawable.lock_dot_yes);
							tipText.setText("当前已开启密码，点击关闭密码");
							switchLayout.setEnabled(true);
							PrefsStore.getInstance().setPasswordOn(context, true);
						} else {
							showToast("密码修改失败,请重新开始!");
							firstPassword = null;
						}
					}
				} else if (verifyEnabled) {
					// In both outcomes the drawing is cleared, so the next attempt starts from an
					// empty grid.
					if (passwordView.verifyPassword(resultPassword)) {
						showToast("密码验证正确!");
						passwordView.clearPassword();
					} else {
						showToast("密码验证非法,请重新输入!");
						passwordView.clearPassword();
					}
				}
			}
		});
		firstPassword = null;
	}

	/**
	 * 更新密码状态
	 */
	public void updateLockState() {
		// With no stored pattern, the switch is disabled and change mode is entered, so the first
		// two drawings set a pattern.
		if (passwordView.isPasswordEmpty()) {
			dotImage.setBackgroundResource(R.drawable.lock_dot);
			tipText.setText("当前没开启密码，绘制开启！");
			showToast("请输入密码");
			switchLayout.setEnabled(false);
			changingPassword = true;
		} else {
			dotImage.setBackgroundResource(R.drawable.lock_dot_yes);
			tipText.setText("当前已开启密码，点击关闭密码");
			verifyEnabled = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lock_back:
			finish();
			break;
		case R.id.lock_on:
			// Tapping the switch only sets disableRequested. The pattern is removed later in
			// onComplete, after a correct drawing.
			passwordView.clearPassword();
			showToast("首先请输入正确的密码");
			disableRequested = true;
			break;
		default:
			break;
		}
	}

}
