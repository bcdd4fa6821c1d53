/*
 * Builds one NumberPicker wheel whose entries are the next DAYS days starting today, each labelled
 * with month, day and weekday. The dates are fixed when the view is built. The wheel's index maps
 * straight into the dates array, so the change callback reads the chosen day with no date
 * arithmetic.
 */
package hk.m4s.healthRecords.util;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Wheel of the days from today on ("M月d日 周X"), starting at today. Turning it reports the day
 * shown: year, month (1-based), day of month and day of week (Calendar.SUNDAY..SATURDAY).
 */
public class DatePicker extends LinearLayout {

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	/** How many days, from today, the wheel offers. */
	private static final int DAYS = 30;
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private final Calendar[] dates = new Calendar[DAYS];
	private OnChangeListener onChangeListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		String[] labels = new String[DAYS];
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < DAYS; i++) {
			// Each day gets its own clone because add changes a Calendar in place. It rolls past
			// month ends: from 31 Jan, i = 1 gives 1 Feb.
			Calendar c = (Calendar) today.clone();
			c.add(Calendar.DAY_OF_MONTH, i);
			dates[i] = c;
			// Calendar.MONTH counts from 0, hence the +1. DAY_OF_WEEK runs from SUNDAY (1) to
			// SATURDAY (7), so subtracting SUNDAY gives an index of 0 to 6 into WEEK.
			labels[i] = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 "
					+ WEEK[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
		}
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(DAYS - 1);
		wheel.setDisplayedValues(labels);
		wheel.setWrapSelectorWheel(false);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only turns are reported, so the starting day is never sent to the listener.
				if (onChangeListener != null) {
					Calendar c = dates[newVal];
					onChangeListener.onChange(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
							c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK));
				}
			}
		});
		addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}
}
