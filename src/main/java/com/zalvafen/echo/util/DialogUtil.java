/*
 * Shows toasts, one shared progress dialog and a login prompt for any caller. When an Activity is
 * available, toasts are posted through runOnUiThread, so worker threads can call them. The
 * progress dialog lives in a single static field: each show first dismisses the current one, so
 * only the newest stays up. showMessage, showProgress, dismissProgress and showNoNumberTip pass
 * straight through to these methods.
 */
package com.zalvafen.echo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvafen.echo.EchoActivity;
import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.address.AddressActivity;
import com.zalvafen.echo.ui.more.MoreActivity;
import com.zalvafen.echo.ui.sms.SmsActivity;
import com.zalvafen.echo.ui.talk.TalkActivity;
import com.zalvafen.echo.view.display.ScreenMetrics;

public class DialogUtil {
	private static ProgressDialog progressDialog;

	public static void showToast(final Activity activity, final String content, final int duration) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, content, duration).show();
			}
		});
	}

	public static void showToast(final Context context, final String content, final int duration) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, content, duration).show();
				}
			});
		} else {
			// Without an Activity the toast is built on the calling thread; a failure there, such
			// as a thread with no Looper, is only printed.
			try {
				Toast.makeText(context, content, duration).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void showProgressDialog(Context context, String content) {
		// Dismissing before the null check means a call with null content still hides the dialog
		// that is already showing.
		dismissProgressDialog(context);
		if (context == null || content == null) {
			return;
		}
		// Indeterminate and not cancelable, so Back does not close it; the cancel listener is
		// empty, and the dialog stays until dismissProgressDialog.
		progressDialog = ProgressDialog.show(context, "", content, true, false, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * context is unused; the one static dialog is dismissed whatever context it was shown with.
	 */
	public static void dismissProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void showMessage(Context context, String content, int duration) { showToast(context, content, duration); }

	public static void showProgress(Context context, String content) { showProgressDialog(context, content); }

	public static void dismissProgress(Context context) { dismissProgressDialog(context); }

	public static Dialog showNoNumberTip(Context context) { return showLoginDialog(context); }

	/**
	 * 弹出登录对话框
	 */
	public static Dialog showLoginDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.login_dialog, null);
		dialog.setView(view);
		final Dialog myDialog = dialog.create();
		myDialog.show();
		// -----set dialog size-------
		myDialog.getWindow().setLayout(ScreenMetrics.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		myDialog.getWindow().setContentView(R.layout.login_dialog);
		myDialog.getWindow().findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送关闭所有Activity的广播
				Intent intent = new Intent("finish_echo_activity");
				context.sendBroadcast(intent);
				if (context instanceof EchoActivity || context instanceof AddressActivity || context instanceof TalkActivity
						|| context instanceof SmsActivity || context instanceof MoreActivity) {
				} else {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		return myDialog;
	}
}
