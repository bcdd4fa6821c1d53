package com.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * GridView with pull-to-refresh from its top and its bottom. The inner GridView takes the
 * GridView attributes given in the layout (numColumns, spacing, ...).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// the layout's id belongs to this container, not to the inner grid
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (grid.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = grid.getChildAt(0);
		return first == null || first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (grid.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return last == null || last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
