// Stand-in for ViewPagerIndicator's com.viewpagerindicator.IconPagerAdapter, in the modified form
// the app uses: besides getIconResId it gives getIconDrawable (a page's icon as a Drawable; null
// means use getIconResId), which the indicators prefer when non-null.
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {

	int getIconResId(int index);

	Drawable getIconDrawable(int index);

	int getCount();
}
