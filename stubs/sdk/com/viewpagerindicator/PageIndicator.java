// Stand-in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator: an indicator bound to a
// ViewPager, which relays the pager's page changes to its own listener.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
