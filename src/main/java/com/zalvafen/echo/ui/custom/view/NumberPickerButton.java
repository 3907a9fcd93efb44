package com.zalvafen.echo.ui.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.zalvafen.echo.R;

//Class for custom buttons
//Used by NumberPicker
class NumberPickerButton extends ImageButton {

	private NumberPicker picker;

	public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public NumberPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public NumberPickerButton(Context context) {
		super(context);

	}

	// Set number picker
	public void setPicker(NumberPicker picker) {
		this.picker = picker;
	}

	// Handle touch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		handleTouchEvent(event);
		return super.onTrackballEvent(event);
	}

	// Handle KeyUp event
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys step on release, so holding the key down gives a single step.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			performStep();
		}
		return super.onKeyUp(keyCode, event);
	}

	// Step when the touch is released
	private void handleTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performStep();
		}
	}

	// Increment or decrement the picker depending on the button type
	private void performStep() {
		// The direction comes from the view id. Other ids do nothing. setPicker must have been
		// called before any input arrives.
		if (R.id.increment == getId()) {
			picker.increment();
		} else if (R.id.decrement == getId()) {
			picker.decrement();
		}
	}
}
