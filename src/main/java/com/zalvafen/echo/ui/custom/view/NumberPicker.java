package com.zalvafen.echo.ui.custom.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.echo.R;

/**
 * Picks a number in a range with an up and a down button; stepping past one end wraps to the other.
 * Holding a button steps repeatedly, once every speed milliseconds.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String toString(int value);
	}

	public static final Formatter DEFAULT_FORMATTER = new Formatter() {
		@Override
		public String toString(int value) {
			return String.valueOf(value);
		}
	};

	private final TextView valueText;
	private final NumberPickerButton incrementButton;
	private final NumberPickerButton decrementButton;
	private final Handler handler = new Handler();
	private Formatter formatter = DEFAULT_FORMATTER;
	private OnChangedListener listener;
	private String label = "";
	private int start;
	private int end;
	private int current;
	private long speed = 300;

	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			if (incrementButton.isPressed()) {
				increment();
			} else if (decrementButton.isPressed()) {
				decrement();
			} else {
				return;
			}
			handler.postDelayed(this, speed);
		}
	};

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		OnLongClickListener repeat = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handler.post(repeater);
				return true;
			}
		};
		incrementButton = (NumberPickerButton) findViewById(R.id.increment);
		incrementButton.setPicker(this);
		incrementButton.setOnLongClickListener(repeat);
		decrementButton = (NumberPickerButton) findViewById(R.id.decrement);
		decrementButton.setPicker(this);
		decrementButton.setOnLongClickListener(repeat);
		valueText = (TextView) findViewById(R.id.timepicker_input);
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		updateView();
	}

	public void setLabel(String label) {
		this.label = label;
		updateView();
	}

	/** Sets the range and moves to its start. */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		current = start;
		updateView();
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** Shows the value without telling the listener. */
	public void setCurrent(int current) {
		this.current = current;
		updateView();
	}

	public void increment() {
		changeCurrent(current + 1);
	}

	public void decrement() {
		changeCurrent(current - 1);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		valueText.setEnabled(enabled);
	}

	private void changeCurrent(int value) {
		if (value > end) {
			value = start;
		} else if (value < start) {
			value = end;
		}
		int old = current;
		current = value;
		updateView();
		if (listener != null) {
			listener.onChanged(this, old, current);
		}
	}

	private void updateView() {
		valueText.setText(formatter.toString(current) + label);
	}
}
