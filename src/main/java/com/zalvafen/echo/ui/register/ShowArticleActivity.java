package com.zalvafen.echo.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvafen.echo.R;

/**
 * The service agreement, opened from the registration screen: its numbered clauses, each title
 * followed by its text, and a back button.
 */
public class ShowArticleActivity extends Activity {
	private static final int[] CLAUSES = { R.string.about_1, R.string.about_1_content, R.string.about_2,
			R.string.about_2_content, R.string.about_3, R.string.about_3_content, R.string.about_4,
			R.string.about_4_content, R.string.about_5, R.string.about_5_content, R.string.about_6,
			R.string.about_6_content, R.string.about_7, R.string.about_7_content, R.string.about_8,
			R.string.about_8_content, R.string.about_9, R.string.about_9_content, R.string.about_10,
			R.string.about_10_content, R.string.about_11, R.string.about_11_content, R.string.about_12,
			R.string.about_12_content, R.string.about_13, R.string.about_13_content, R.string.about_14,
			R.string.about_14_content, R.string.about_15, R.string.about_15_content, R.string.about_16,
			R.string.about_16_content, R.string.about_17, R.string.about_17_content, R.string.about_18,
			R.string.about_18_content, R.string.about_19, R.string.about_19_content };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_article_view);
		StringBuilder text = new StringBuilder(getString(R.string.about_tip));
		for (int id : CLAUSES) {
			text.append("\n\n").append(getString(id));
		}
		((TextView) findViewById(R.id.tv_content)).setText(text);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
