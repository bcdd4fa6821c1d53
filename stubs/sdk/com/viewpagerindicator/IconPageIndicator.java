// Stand-in for ViewPagerIndicator's com.viewpagerindicator.IconPageIndicator: a centred row of
// icons ("dots"), one per page of the ViewPager's IconPagerAdapter (getIconDrawable(i) when
// non-null, else getIconResId(i)), the current page's icon selected (state_selected). Page changes
// of the pager are relayed to the listener set with setOnPageChangeListener. Built in code.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selecting a page only switches which icon is selected; unlike the library's indicator, this stub
 * never scrolls to bring the selected icon into view.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout iconsLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		iconsLayout = new LinearLayout(context);
		iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconsLayout.setGravity(Gravity.CENTER);
		addView(iconsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
		buildIcons();
	}

	/**
	 * Icons are built only by setViewPager, and rebinding the same pager returns early; the
	 * library rebuilds them through its public notifyDataSetChanged, which this stub lacks.
	 */
	private void buildIcons() {
		iconsLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = iconAdapter != null ? iconAdapter.getCount() : adapter.getCount();
		int pad = Math.round(3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setPadding(pad, pad, pad, pad);
			if (iconAdapter != null) {
				Drawable drawable = iconAdapter.getIconDrawable(i);
				if (drawable != null) {
					icon.setImageDrawable(drawable);
				} else if (iconAdapter.getIconResId(i) != 0) {
					icon.setImageResource(iconAdapter.getIconResId(i));
				}
			}
			iconsLayout.addView(icon);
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
		for (int i = 0; i < iconsLayout.getChildCount(); i++) {
			iconsLayout.getChildAt(i).setSelected(i == item);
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
