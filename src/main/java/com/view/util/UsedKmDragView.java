package com.view.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-thumb slider for the used-car mileage range (万公里); see RangeDragView.
 */
public class UsedKmDragView extends RangeDragView {

	public UsedKmDragView(Context context) {
		super(context);
	}

	public UsedKmDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
