package com.zalvafen.echo.view.swipe.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view that breaks its display text at any character once a line is full, so a long URL
 * runs on to the next line instead of leaving the line short.
 */
public class MyTextView extends TextView {

	private String displayText;

	public MyTextView(Context context) {
		super(context);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setDisplayText(String text) {
		displayText = text;
		setText(breakLines(text, getWidth()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (displayText != null && w != oldw) {
			final CharSequence text = breakLines(displayText, w);
			post(new Runnable() {
				@Override
				public void run() {
					setText(text);
				}
			});
		}
	}

	/** Before the first layout the width is 0 and the text is shown as it is. */
	private CharSequence breakLines(String text, int width) {
		float room = width - getPaddingLeft() - getPaddingRight();
		if (room <= 0) {
			return text;
		}
		StringBuilder lines = new StringBuilder();
		int start = 0;
		while (start < text.length()) {
			int count = Math.max(1, getPaint().breakText(text, start, text.length(), true, room, null));
			lines.append(text, start, start + count);
			start += count;
			if (start < text.length()) {
				lines.append('\n');
			}
		}
		return lines;
	}
}
