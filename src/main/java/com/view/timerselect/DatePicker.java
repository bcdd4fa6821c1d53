package com.view.timerselect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Month calendar: a title with the previous/next month arrows, the weekday row and the days of the
 * month in rows of seven (Sunday first). Tapping a day marks it and reports it to both listeners.
 */
public class DatePicker extends LinearLayout {

	public interface OnDatePickedListener {
		/** month is 1-based; day is the day number without padding. */
		void onDatePicked(int year, int month, String day);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int SELECTED_COLOR = Color.parseColor("#FF8800");
	private static final int TODAY_COLOR = Color.parseColor("#FFE0B2");

	private OnDateSelected onDateSelected;
	private OnDatePickedListener onDatePickedListener;
	/** Whether lunar dates are shown under the days; only the plain calendar is drawn. */
	private boolean lunarDisplay;

	private final TextView title;
	private final LinearLayout daysBox;
	/** Month shown: year and 0-based month. */
	private int year;
	private int month;
	/** Day picked: year, 0-based month, day; day 0 when none. */
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = makeCell(context, "‹", 22);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(year, month - 1);
			}
		});
		title = makeCell(context, "", 16);
		TextView next = makeCell(context, "›", 22);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(year, month + 1);
			}
		});
		head.addView(prev, new LayoutParams(0, dp(44), 1));
		head.addView(title, new LayoutParams(0, dp(44), 5));
		head.addView(next, new LayoutParams(0, dp(44), 1));
		addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			week.addView(makeCell(context, w, 14), new LayoutParams(0, dp(32), 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		daysBox = new LinearLayout(context);
		daysBox.setOrientation(VERTICAL);
		addView(daysBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Calendar today = Calendar.getInstance();
		showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
	}

	public void isLunarDisplay(boolean display) {
		lunarDisplay = display;
	}

	public void setOnDateSelected(OnDateSelected onDateSelected) {
		this.onDateSelected = onDateSelected;
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.onDatePickedListener = listener;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources()
				.getDisplayMetrics());
	}

	private TextView makeCell(Context context, String text, int sp) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setText(text);
		return tv;
	}

	private void showMonth(int y, int m) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(y, m, 1);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		title.setText(year + "年" + (month + 1) + "月");

		Calendar today = Calendar.getInstance();
		int blanks = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		daysBox.removeAllViews();
		LinearLayout row = null;
		for (int cell = 0; cell < blanks + days; cell++) {
			if (cell % 7 == 0) {
				row = new LinearLayout(getContext());
				daysBox.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			final int day = cell - blanks + 1;
			TextView tv = makeCell(getContext(), day > 0 ? String.valueOf(day) : "", 15);
			if (day > 0) {
				if (year == pickedYear && month == pickedMonth && day == pickedDay) {
					tv.setBackgroundColor(SELECTED_COLOR);
					tv.setTextColor(Color.WHITE);
				} else if (year == today.get(Calendar.YEAR)
						&& month == today.get(Calendar.MONTH)
						&& day == today.get(Calendar.DAY_OF_MONTH)) {
					tv.setBackgroundColor(TODAY_COLOR);
				}
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pick(day);
					}
				});
			}
			row.addView(tv, new LayoutParams(0, dp(40), 1));
		}
		// fill the last row so the cells keep their width
		int tail = (7 - (blanks + days) % 7) % 7;
		for (int i = 0; i < tail; i++) {
			row.addView(makeCell(getContext(), "", 15), new LayoutParams(0, dp(40), 1));
		}
	}

	private void pick(int day) {
		pickedYear = year;
		pickedMonth = month;
		pickedDay = day;
		showMonth(year, month);
		if (onDateSelected != null) {
			List<String> dates = new ArrayList<String>();
			dates.add(year + "-" + (month + 1) + "-" + day);
			onDateSelected.selected(dates);
		}
		if (onDatePickedListener != null) {
			onDatePickedListener.onDatePicked(year, month + 1, String.valueOf(day));
		}
	}
}
