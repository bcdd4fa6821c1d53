package com.view.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-thumb slider for the used-car price range (万); see RangeDragView.
 */
public class UsedPriceDragView extends RangeDragView {

	public UsedPriceDragView(Context context) {
		super(context);
	}

	public UsedPriceDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
