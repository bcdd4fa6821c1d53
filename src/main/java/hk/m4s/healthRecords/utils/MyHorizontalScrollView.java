/*
 * Lays out one view per adapter item in a horizontal LinearLayout inside the scroll view, and
 * forwards each tap to one listener along with that item's index. The container is created once in
 * the constructor, and initDatas rebuilds its children on every call. Each click reads the
 * listener field when the tap happens, so the listener may be set before or after initDatas.
 */
package hk.m4s.healthRecords.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of the items of a {@link HorizontalScrollViewAdapter}; a tap on an item is
 * reported with its position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private final LinearLayout mContainer;
	/**
	 * Null until set; while it is null, taps on items do nothing.
	 */
	private OnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Shows every item of the adapter, replacing what was shown. */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy per pass, so each anonymous listener keeps its own index rather than
			// reading the loop counter.
			final int position = i;
			View item = adapter.getView(i, mContainer);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(item);
		}
		// Puts the strip back at its left edge after a rebuild, whatever the previous scroll
		// position was.
		scrollTo(0, 0);
	}
}
