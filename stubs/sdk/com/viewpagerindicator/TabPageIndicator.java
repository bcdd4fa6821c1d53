// Stand-in for ViewPagerIndicator's com.viewpagerindicator.TabPageIndicator: a horizontal strip of
// tabs, one per page of the ViewPager's adapter, each showing getPageTitle and, when the adapter is
// an IconPagerAdapter, the icon above it (getIconDrawable(i) when non-null, else getIconResId(i)
// when non-zero). Tapping a tab selects its page; the selected tab is highlighted; page changes of
// the pager are relayed to the listener set with setOnPageChangeListener. Built in code.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * setViewPager makes the indicator the pager's page listener and builds one tab per page. Tab taps
 * and pager selections both go through setCurrentItem, which moves the pager only if it is on
 * another page, then recolours the tabs and scrolls the chosen one to the centre.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * These colours are fixed here, while the library's indicator takes its tab look from the
	 * theme's indicator style.
	 */
	private static final int TEXT_COLOR = 0xFF555555;
	private static final int SELECTED_COLOR = 0xFF23B4CF;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		buildTabs();
	}

	private void buildTabs() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		float density = getResources().getDisplayMetrics().density;
		int pad = Math.round(6 * density);
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tab.setPadding(pad, pad, pad, pad);
			tab.setFocusable(true);
			if (iconAdapter != null) {
				Drawable icon = iconAdapter.getIconDrawable(i);
				if (icon == null && iconAdapter.getIconResId(i) != 0) {
					icon = getResources().getDrawable(iconAdapter.getIconResId(i));
				}
				if (icon != null) {
					icon.setBounds(0, 0, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(24 * density),
							icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(24 * density));
					tab.setCompoundDrawables(null, icon, null, null);
				}
			}
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			tab.setMinWidth(Math.round(64 * density));
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		setCurrentItem(Math.max(0, viewPager.getCurrentItem()));
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		if (viewPager.getCurrentItem() != item) {
			viewPager.setCurrentItem(item);
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_COLOR : TEXT_COLOR);
			if (selected) {
				smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
