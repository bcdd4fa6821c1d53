package com.view.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-thumb slider for the new-car price range (万); see RangeDragView.
 */
public class NewPriceDragView extends RangeDragView {

	public NewPriceDragView(Context context) {
		super(context);
	}

	public NewPriceDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
