/*
 * The header row is a wrapper LinearLayout whose child's layout height is all that shows. Touch
 * moves grow or shrink that height, and release either starts a refresh or collapses it. The
 * header and footer each move through STATE_NORMAL, READY and LOADING. The flags mPullRefreshing
 * and mPullLoading block repeat callbacks until the caller invokes stopRefresh or stopLoadMore.
 * The footer exists in the list only after setAdapter, and load-more stays off until
 * setPullLoadEnable(true).
 */
package com.view.util;

import hk.m4s.healthRecords.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header (the first list row, so item positions are offset by
 * one) and a load-more footer. Pulling the header past its full height and releasing calls
 * {@link IXListViewListener#onRefresh()}; tapping the footer, or pulling up past the end of the
 * list, calls {@link IXListViewListener#onLoadMore()} while pull-load is enabled.
 */
public class XListView extends ListView {

	/** Drag distance is divided by this, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pull-up distance (px) past the end of the list that triggers load-more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * States shared by the header and the footer.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;

	/**
	 * -1 means no gesture is in progress. Raw screen Y is used, so it does not depend on the
	 * list's own position.
	 */
	private float mLastY = -1;
	/**
	 * Accumulated pull-up distance past the last row, already divided by OFFSET_RADIO.
	 */
	private float mPullUp;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Last state applied; setHeaderState skips repeats.
	 */
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The container's height is what shows of the header; the wrapper keeps the row
		// measured at exactly that height.
		mHeaderView = new LinearLayout(context);
		// Inflated with a parent only to get layout params. It is then added with height 0, so the
		// header starts collapsed.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header, so it is always row 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts off, with the footer content hidden.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, as the last row
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, so the list wraps the adapter with this footer as its
			// last row.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's size, which getHeaderContentHeight relies on.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling also clears a pending load, so a later enable starts from a normal footer.
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when a move arrives without a preceding down.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down since the previous event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// at the top: the header follows the finger
				setHeaderHeight((int) (deltaY / OFFSET_RADIO) + getHeaderHeight());
				if (!mPullRefreshing) {
					// During a refresh the header keeps its LOADING state.
					setHeaderState(getHeaderHeight() > getHeaderContentHeight() ? STATE_READY
							: STATE_NORMAL);
				}
				// Pins the list to the top while the header resizes. Returning true keeps the list
				// from scrolling with this move.
				setSelection(0);
				return true;
			}
			if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				// at the end: count how far the list is pulled up
				mPullUp = Math.max(0, mPullUp - deltaY / OFFSET_RADIO);
				setFooterState(mPullUp > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			// Any action other than down or move ends the gesture.
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderHeight() > getHeaderContentHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					// The header holds at its content height until stopRefresh collapses it.
					setHeaderHeight(getHeaderContentHeight());
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					// A short pull collapses the header; during a refresh it snaps back to the
					// content height instead.
					setHeaderHeight(mPullRefreshing ? getHeaderContentHeight() : 0);
				}
			} else if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (mEnablePullLoad && !mPullLoading) {
				setFooterState(STATE_NORMAL);
			}
			mPullUp = 0;
			break;
		}
		// Every event except a header drag also reaches ListView.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Stops a second onLoadMore while one is pending or while load-more is disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		// The params are only reapplied on a real change, which avoids needless relayouts.
		if (lp.height != height) {
			lp.height = height;
			mHeaderContainer.setLayoutParams(lp);
		}
	}

	/** Full height of the header's content: pulled past it, the header is ready to refresh. */
	private int getHeaderContentHeight() {
		int h = mHeaderContent.getHeight();
		if (h == 0) {
			// Before layout getHeight() is 0, so the content is measured unconstrained instead.
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = mHeaderContent.getMeasuredHeight();
		}
		return h;
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow turns 180 degrees when releasing would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Unlike the header, there is no memo here, so the footer views are updated on every call.
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
