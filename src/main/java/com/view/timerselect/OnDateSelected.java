package com.view.timerselect;

import java.util.List;

/**
 * Hears the dates chosen in a {@link DatePicker}, each as "yyyy-M-d".
 */
public interface OnDateSelected {
	void selected(List<String> date);
}
