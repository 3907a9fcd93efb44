/*
 * Gate screen that asks for the stored gesture pattern before it opens EchoActivity. While
 * verifying is true, the completion listener checks each drawing. A match calls setFirst(false) on
 * PrefsStore, starts EchoActivity with the launching intent's action and finishes this screen. A
 * wrong drawing is cleared so the user can try again.
 */
package com.zalvafen.echo.ui.more.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.PrefsStore;

public class SetPasswordActivity extends Activity {

	private LocusPassWordView passwordView;

	private Toast toast;
	private String password;
	private boolean verifying = true;

	private void showToast(CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_activity);

		String action = getIntent().getAction();
		passwordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		passwordView.setOnCompleteListener(new LocusPassWordView.PasswordListener() {
			@Override
			public void onComplete(String resultPassword) {
				password = resultPassword;
				if (verifying) {
					if (passwordView.verifyPassword(resultPassword)) {
						PrefsStore.getInstance().setFirst(SetPasswordActivity.this, false);
						verifying = false;
						Intent intent = new Intent(SetPasswordActivity.this, EchoActivity.class);
						// The action is copied only when it is present, so EchoActivity receives
						// the same entry request that opened this screen.
						if(!TextUtils.isEmpty(action)){
							intent.setAction(action);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else {
						showToast("错误的密码,请重新输入!");
						passwordView.clearPassword();
						password = "";
					}
				}
			}
		});
		// With no pattern stored, verifying is cleared, and onComplete then ignores every drawing.
		if (passwordView.isPasswordEmpty()) {
			verifying = false;
			showToast("请先输入密码!");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		// Key code 4 with action 0 is a back-key press. It finishes every activity through
		// MyApplication and ends the process, rather than returning to an earlier screen.
		if (keyevent.getKeyCode() == 4 && keyevent.getAction() == 0) {
			MyApplication.getInstance().finishAllActivities();
			System.exit(0);
			return true;
		} else {
			return super.dispatchKeyEvent(keyevent);
		}
	}

}
