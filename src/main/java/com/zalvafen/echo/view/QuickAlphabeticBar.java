/*
 * Draws a column of 27 index letters. While the column is touched, it maps the finger's y position
 * to a letter, scrolls the bound ListView to that letter's row and shows the letter in a separate
 * text view. setListView, setLetterPositions and setTotalHeight supply the list, the map from
 * letter to row, and the height used to split touches into letter slots. bindPositionView finds
 * the text view and creates the Handler. onTouchEvent sets selectedIndex, which onDraw highlights.
 */
package com.zalvafen.echo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.echo.R;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.util.HashMap;

public class QuickAlphabeticBar extends ImageButton {
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	private ListView listView;
	private HashMap<String, Integer> letterPositions;
	private TextView positionText;
	private Handler handler;
	private float totalHeight;

	Paint paint = new Paint();

	boolean touching = false;
	int selectedIndex = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public void bindPositionView(Activity activity) {
		this.positionText = (TextView) activity
				.findViewById(R.id.fast_position);
		positionText.setVisibility(View.INVISIBLE);
		this.handler = new Handler();
	}

	public void setListView(ListView listview) {
		this.listView = listview;
	}

	public void setLetterPositions(HashMap<String, Integer> letterPositions) {
		this.letterPositions = letterPositions;
	}

	public void setTotalHeight(float totalHeight) {
		this.totalHeight = totalHeight;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		if (letterPositions == null || letterPositions.size() < 0) {
			consumed = super.onTouchEvent(event);
			return consumed;
		}

		int action = event.getAction();
		float y = event.getY();
		int oldIndex = selectedIndex;
		// Each letter gets totalHeight / 27 pixels. With totalHeight 540 each slot is 20, so y 65
		// gives index 3, the letter C.
		int newIndex = (int) (y / (totalHeight / (float) letters.length));

		// 滑动中显示字母位置
		if (newIndex > -1 && newIndex < letters.length) {
			String letter = letters[newIndex];
			if (letterPositions.containsKey(letter)) {
				int position = letterPositions.get(letter);
				if (listView != null) {
					// Header views come before the data rows, so the mapped row is shifted by
					// their count.
					if (listView.getHeaderViewsCount() > 0) {
						listView.setSelectionFromTop(
								position + listView.getHeaderViewsCount(), 0);
					} else {
						listView.setSelectionFromTop(position, 0);
					}
				}
				// positionText is set by bindPositionView, which must run before a touch lands on
				// a mapped letter.
				positionText.setText(letters[newIndex]);
			}
		}

		// 更新选中字母并切换提示的显示
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;

			// The 0 < newIndex test leaves index 0, the # sign, out of the highlight, though the
			// list still jumps for it.
			if (oldIndex != newIndex && 0 < newIndex && newIndex < letters.length) {
				selectedIndex = newIndex;
				invalidate();
			}

			if (handler != null) {
				// Posting defers the visibility change to a later pass of the message queue of the
				// thread that called bindPositionView.
				handler.post(new Runnable() {
					public void run() {
						if (positionText != null
								&& positionText.getVisibility() == View.INVISIBLE) {
							positionText.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldIndex != newIndex && 0 < newIndex && newIndex < letters.length) {
				selectedIndex = newIndex;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (positionText != null
								&& positionText.getVisibility() == View.VISIBLE) {
							positionText.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			break;
		}

		consumed = super.onTouchEvent(event);
		return consumed;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a height of 540 gives 20 pixels per letter.
		int singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.WHITE);
			if (ScreenMetrics.screenHeight >= 1920) {
				paint.setTextSize(35);
			}
            if (ScreenMetrics.screenHeight == 1280) {
                paint.setTextSize(20);
            }
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#00BFFF"));
				paint.setFakeBoldText(true);
			}

			float posX = width / 2 - paint.measureText(letters[i]) / 2;
			float posY;
			if (ScreenMetrics.screenHeight >= 1280) {
				// The baseline sits at the bottom of the letter's slot, raised 20 pixels on
				// screens at least 1280 tall. With 20-pixel slots, letter 2 gets 40 instead of 60.
				posY = singleHeight * i + singleHeight - 20;
			} else {
				posY = singleHeight * i + singleHeight;
			}

			canvas.drawText(letters[i], posX, posY, paint);

			// Clears the highlight colour and fake bold so they don't carry into the next letter,
			// which is why size, typeface and anti-aliasing are set again on each pass.
			paint.reset();
		}
	}
}
