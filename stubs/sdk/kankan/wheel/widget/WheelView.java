// Stand-in for kankan android-wheel's kankan.wheel.widget.WheelView: a vertical picker built in
// code. It shows visibleItems rows of its adapter (default 5; 40dp each, or less to fit a given
// height) with the current item in the middle row, highlighted; a tap on another row, a vertical
// drag (one item per row height) or a fling, or setCurrentItem, makes another item current and
// calls the changing listeners with (old, new). Out-of-range indexes are ignored (the wheel is not
// cyclic), as in the original.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Each change of item, adapter or row count rebuilds every row from the adapter, without reusing
 * views. rowItems records each row's item index, or -1 for a blank row, so that a tap can find its
 * item. onMeasure then fits the row heights to the height the wheel is given.
 */
public class WheelView extends LinearLayout {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * The current item is marked only by this flat row background, while the library's wheel draws
	 * its own centre and shadow drawables over the items.
	 */
	private static final int CURRENT_ROW_COLOR = 0xFFE6E6E6;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int[] rowItems = new int[0];
	private GestureDetector gestures;
	private float scrolled;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrolled = 0;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View row = getChildAt(i);
					if (e.getY() >= row.getTop() && e.getY() < row.getBottom() && rowItems[i] >= 0) {
						setCurrentItem(rowItems[i]);
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolled += distanceY;
				int rows = (int) (scrolled / rowHeight());
				if (rows != 0) {
					scrolled -= rows * rowHeight();
					moveBy(rows);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Unlike the library's animated fling, this moves in one jump by velocity over
				// eight row heights. For example, -3200 px/s with 40 px rows moves forward
				// round(3200/320) = 10 items, clamped by moveBy.
				moveBy(Math.round(-velocityY / (rowHeight() * 8)));
				return true;
			}
		});
		buildRows();
	}

	/** 40dp, or less so that visibleItems rows fit a given height. */
	private int rowHeight() {
		if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
			return getChildAt(0).getHeight();
		}
		return defaultRowHeight();
	}

	private int defaultRowHeight() {
		return Math.round(40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int rowHeight = defaultRowHeight();
		if (mode == MeasureSpec.EXACTLY) {
			rowHeight = Math.max(1, size / visibleItems);
		} else if (mode == MeasureSpec.AT_MOST) {
			rowHeight = Math.max(1, Math.min(rowHeight, size / visibleItems));
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getLayoutParams().height = rowHeight;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void moveBy(int rows) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || rows == 0) {
			return;
		}
		int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows));
		setCurrentItem(target);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildRows();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		this.visibleItems = Math.max(1, count);
		buildRows();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildRows();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** One row per visible item, the current item in the middle; blank rows beyond the ends. */
	private void buildRows() {
		removeAllViews();
		rowItems = new int[visibleItems];
		int first = currentItem - visibleItems / 2;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			View row = null;
			if (index >= 0 && index < count) {
				row = viewAdapter.getItem(index, null, this);
			}
			if (row == null) {
				row = new View(getContext());
				index = -1;
			}
			rowItems[i] = index;
			row.setBackgroundColor(index >= 0 && index == currentItem ? CURRENT_ROW_COLOR : 0);
			if (row.getParent() instanceof ViewGroup) {
				((ViewGroup) row.getParent()).removeView(row);
			}
			addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultRowHeight()));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
