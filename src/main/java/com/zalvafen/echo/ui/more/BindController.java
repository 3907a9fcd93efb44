/*
 * Drives the bind screen's input box, confirm button and loading panel for a MoreActivity, and
 * reports clicks back to it by view id. init must run first, because it looks up every view and
 * registers this object as their click listener, and the other methods assume those fields are
 * set. The host reads the entry with getInputText and uses toggleLoading, resetState,
 * hideKeyboard, focusInput and clearInput to move the screen between idle and loading.
 */
package com.zalvafen.echo.ui.more;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvafen.echo.R;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;

public class BindController implements View.OnClickListener {

	private static final String TAG = BindController.class.getName();

	private View rootView;

	private Button okButton;
	private EditText inputEdit;
	private Context context;
	private ImageButton backButton;
	private LinearLayout loadingLayout;
	private LinearLayout bindLayout;
	private MoreActivity moreActivity;

	/**
	 * Stores the host and root view, then binds the back button, confirm button and input box to
	 * this listener.
	 */
	public void init(MoreActivity moreActivity, View rootView,PreferenceStore prefs) {

		this.rootView = rootView;
		this.moreActivity = moreActivity;
		context = moreActivity.getActivityContext();

		bindLayout = (LinearLayout) rootView.findViewById(R.id.bind_ll);

		backButton = (ImageButton) rootView.findViewById(R.id.bind_back);
		backButton.setOnClickListener(this);

		okButton = (Button) rootView.findViewById(R.id.bind_ok);

		okButton.setOnClickListener(this);

		inputEdit = (EditText) rootView.findViewById(R.id.bind_input);
		inputEdit.setOnClickListener(this);

		loadingLayout = (LinearLayout)rootView.findViewById(R.id.bind_loading);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// Confirm and back both pass the view id to the host, but confirm goes to onSelected and
		// back to onAction, so the host sees them through different methods.
		case R.id.bind_ok:
			moreActivity.onSelected(id);
			break;

		case R.id.bind_back:
			moreActivity.onAction(id);

			break;
		case R.id.bind_input:
			Logger2.debug(TAG, "点击了输入框");
			break;
		default:
			break;
		}

	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}
	
	/**
	 * 切换加载状态
	 */
	public void toggleLoading() {
		// 隐藏加载
		if (loadingLayout.isShown()) {
			// isShown is true only when the loading panel and every one of its ancestors are
			// visible, so this branch brings the button back only in that case.
			loadingLayout.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}
		// 显示加载
		else {
			// Otherwise loading is shown and the button is hidden with its label switched to the
			// success text.
			loadingLayout.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.GONE);
			okButton.setText("绑定成功！");
		}
	}
	
	public void hideKeyboard(){
		// The keyboard is dismissed for the window that holds the input field, found through its
		// window token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}
	
	/**
	 * Returns the screen to idle: both controls are enabled, loading is hidden and the button gets
	 * its start label back; clear=true also empties the input, while false keeps the typed text.
	 */
	public void resetState(boolean clear){
		inputEdit.setEnabled(true);
		okButton.setEnabled(true);

		if(clear){
			inputEdit.setText("");
		}
		loadingLayout.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		okButton.setText("开始绑定");
	}
	
	public void focusInput(){
		inputEdit.requestFocus();
	}
	
	public void clearInput(){
		inputEdit.setText("");
	}
}
