package com.view.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-thumb slider for the used-car year range (年); see RangeDragView.
 */
public class UsedYearDragView extends RangeDragView {

	public UsedYearDragView(Context context) {
		super(context);
	}

	public UsedYearDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
