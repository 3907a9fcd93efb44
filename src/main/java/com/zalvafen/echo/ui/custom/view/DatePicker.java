/*
 * A month-and-year picker built from two NumberPicker spinners inflated from a layout into this
 * frame. The month is kept 0-based, as Calendar uses it, while its spinner shows 1–12. Spinner
 * changes write into the fields and notify the listener, and init, updateDate and state restore
 * write the fields and then push them into the spinners. arrangeFields orders the two spinners by
 * scanning the locale's date pattern, and SavedState carries year and month across instance-state
 * saves.
 */
package com.zalvafen.echo.ui.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvafen.echo.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * Date picker widget, using number picker
 */
public class DatePicker extends FrameLayout {

	/**
	 * Default year range, used when the styled attributes at index 0 and 1 are not given.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private int year;
	/**
	 * Month 0–11; the month spinner shows month + 1, so March is stored as 2 and shown as 3.
	 */
	private int month;

	private final NumberPicker monthPicker;
	private final NumberPicker yearPicker;

	/**
	 * Set only through init; null means changes are not reported.
	 */
	private OnDateChangedListener dateListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this frame is what lets the findViewById calls below find the month, year
		// and parent views.
		inflater.inflate(R.layout.date_picker, this, true);

		// Month
		monthPicker = (NumberPicker) findViewById(R.id.month);
		monthPicker.setFormatter(NumberPicker.DEFAULT_FORMATTER);
		// These names are only used by arrangeFields, to test whether the locale's month names are
		// numeric.
		String[] months = new DateFormatSymbols().getShortMonths();
		String monthLabel = getContext().getString(R.string.month);
		monthPicker.setLabel(monthLabel);
		// Spinner values are 1-based; the listener below subtracts 1 before storing.
		monthPicker.setRange(1, 12);
		monthPicker.setSpeed(200L);
		monthPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				// Converts back to 0-based, so a spinner value of 12 stores month 11.
				month = newVal - 1;
				updateCalendar();
				notifyDateChanged();
			}
		});

		// Year
		yearPicker = (NumberPicker) findViewById(R.id.year);
		String yearLabel = getContext().getString(R.string.year);
		yearPicker.setLabel(yearLabel);
		yearPicker.setSpeed(100L);
		yearPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				year = newVal;
				updateCalendar();
				notifyDateChanged();
			}
		});
		TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.DatePicker);
		// Index 0 is the minimum year and index 1 the maximum, so the attribute order in the
		// styleable matters.
		int minYear = attributesArray.getInt(0, MIN_YEAR);
		int maxYear = attributesArray.getInt(1, MAX_YEAR);
		yearPicker.setRange(minYear, maxYear);
		attributesArray.recycle();

		final Calendar calendar = Calendar.getInstance();
		// Starts on the current year and month with no listener; it runs after both spinner ranges
		// are set.
		init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), null);

		// Runs after init because it detaches and re-adds both spinners under the parent layout.
		arrangeFields(months);

		// Passes a disabled state the frame already has on to both spinners.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}

	/**
	 * Keeps both spinners' enabled state in step with this frame.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		monthPicker.setEnabled(enabled);
		yearPicker.setEnabled(enabled);
	}

	/**
	 * The first unquoted M or L places the month spinner and the first unquoted y places the year
	 * spinner. Any spinner not placed this way is appended at the end, month before year. For
	 * example, "dd/MM/yyyy" gives month then year, and "yyyy-MM-dd" gives year then month.
	 */
	private void arrangeFields(String months[]) {
		// Locales with numeric month names use the short date format
		DateFormat dateFormat;
		// A first month name starting with "1" marks numeric month names, which get the short date
		// format.
		if (months[0].startsWith("1")) {
			dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		} else {
			dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
		}

		String dateFormatString;
		if (dateFormat instanceof SimpleDateFormat) {
			dateFormatString = ((SimpleDateFormat) dateFormat).toPattern();
		} else {
			// The order characters returned here are scanned by the same loop as a pattern.
			dateFormatString = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
		}

		LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
		// Needed because updateDate calls this again, and adding a view that already has a parent
		// throws IllegalStateException.
		parent.removeAllViews();

		boolean monthDone = false;
		boolean yearDone = false;
		boolean quote = false;

		int length = dateFormatString.length();

		for (int i = 0; i < length; i++) {
			char c = dateFormatString.charAt(i);
			// Each quote toggles quoted mode, so letters inside quoted literal text are not taken
			// as fields.
			if (c == '\'') {
				if (quote) {
					quote = false;
				} else {
					quote = true;
				}
			}
			if (!quote) {
				if (c == 'M' || c == 'L') {
					if (!monthDone) {
						parent.addView(monthPicker);
						monthDone = true;
					}
				} else if (c == 'y') {
					if (!yearDone) {
						parent.addView(yearPicker);
						yearDone = true;
					}
				}
			}
		}
		// If some field does not exist in the format...
		if (!monthDone) {
			parent.addView(monthPicker);
		}
		if (!yearDone) {
			parent.addView(yearPicker);
		}
	}

	/**
	 * Takes a 0-based month and acts only on a real change. It then updates the spinners,
	 * re-orders them and notifies the listener.
	 */
	public void updateDate(int year, int month) {
		if (this.year != year || this.month != month) {
			this.year = year;
			this.month = month;
			updateSpinners();

			// Change order of pickers
			String[] months = new DateFormatSymbols().getShortMonths();
			arrangeFields(months);

			notifyDateChanged();
		}
	}

	/**
	 * Thaws only this frame, so the child spinners do not restore their own state; their values
	 * come from SavedState through updateSpinners.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		return new SavedState(parcelable, year, month);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the state object produced by onSaveInstanceState below.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.year = savedState.getSavedYear();
		this.month = savedState.getSavedMonth();
		updateSpinners();
	}

	/**
	 * Initialize the state and update the spinners.
	 * 
	 * @param year
	 *            The initial year.
	 * @param month
	 *            The initial month.
	 * @param onDateChangedListener
	 *            How user is notified date is changed by user, can be null.
	 */
	public void init(int year, int month, OnDateChangedListener onDateChangedListener) {
		// Unlike updateDate, it does not notify the listener and does not re-order the spinners.
		this.year = year;
		this.month = month;
		dateListener = onDateChangedListener;
		updateSpinners();
	}

	private void updateSpinners() {
		yearPicker.setCurrent(year);
		// Converts the 0-based field to the spinner's 1–12 range.
		monthPicker.setCurrent(month + 1);
	}

	/**
	 * @return The selected year.
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @return The selected month.
	 */
	public int getMonth() {
		return month;
	}

	// Updates the calendar
	private void updateCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
	}

	// Notifies the listener, if such, for a change in the selected date.
	private void notifyDateChanged() {
		if (dateListener != null) {
			dateListener.onDateChanged(this, year, month);
		}
	}

	/**
	 * Callback invoked when the date is changed.
	 */
	public interface OnDateChangedListener {

		/**
		 * Called upon a date change.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param month
		 *            The month that was set (0-11) for compatibility with
		 *            {@link java.util.Calendar}.
		 */
		void onDateChanged(DatePicker view, int year, int month);
	}

	/**
	 * Year and month are written and read in the same order (year, then month), and both orders
	 * must stay matched.
	 */
	private static class SavedState extends BaseSavedState {

		private final int year;
		private final int month;

		/**
		 * Lets the framework rebuild SavedState from a parcel through the Parcel constructor.
		 */
		public static final android.os.Parcelable.Creator<SavedState> CREATOR = new android.os.Parcelable.Creator<SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

		};

		private SavedState(Parcelable superState, int year, int month) {
			super(superState);
			this.year = year;
			this.month = month;
		}

		private SavedState(Parcel in) {
			super(in);
			year = in.readInt();
			month = in.readInt();
		}

		public int getSavedYear() {
			return year;
		}

		public int getSavedMonth() {
			return month;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(year);
			dest.writeInt(month);
		}
	}
}
