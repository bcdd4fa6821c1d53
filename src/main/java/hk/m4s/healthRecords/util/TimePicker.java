/*
 * Builds side-by-side hour and minute NumberPicker wheels, both starting at the time the view is
 * built. One shared listener serves both wheels and reads both values, so turning either wheel
 * reports the whole time shown.
 */
package hk.m4s.healthRecords.util;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour (0-23) and minute (00-59) wheels, starting at the current time. Turning either reports
 * the time shown.
 */
public class TimePicker extends LinearLayout {

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	private final NumberPicker hourWheel;
	private final NumberPicker minuteWheel;
	private OnChangeListener onChangeListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		Calendar now = Calendar.getInstance();
		// The listener reads hourWheel and minuteWheel when it runs, after both are assigned
		// below, not when it is created.
		NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onChangeListener != null) {
					onChangeListener.onChange(hourWheel.getValue(), minuteWheel.getValue());
				}
			}
		};
		hourWheel = makeWheel(context, 23, now.get(Calendar.HOUR_OF_DAY), changed);
		minuteWheel = makeWheel(context, 59, now.get(Calendar.MINUTE), changed);
		addView(hourWheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(minuteWheel, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	private NumberPicker makeWheel(Context context, int max, int value,
			NumberPicker.OnValueChangeListener l) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Pads one-digit values with a leading zero; for example, 7 becomes "07".
				return v < 10 ? "0" + v : String.valueOf(v);
			}
		});
		// Keeps the wheel's text field from taking focus, so values are chosen by scrolling rather
		// than typed.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheel.setOnValueChangedListener(l);
		return wheel;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}
}
