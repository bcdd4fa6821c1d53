/*
 * Backs the home banner pager with one new HomeTopFragment per activity and gives each page the
 * same dot icon for a page indicator. The page count is the icons array length, fixed from the
 * list size at construction, so later changes to the list do not change the count.
 */
package hk.m4s.healthRecords.channel.home;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.activity.MyActivity;

import java.util.ArrayList;

/**
 * viewpager 适配器
 *
 */
class HomeTopFragmentAdapter extends FragmentPagerAdapter  implements IconPagerAdapter {
    /**
     * One entry per page, all the same dot selector; its length is what getCount returns.
     */
    protected int[] icons;
    private ArrayList<MyActivity> items;

    public HomeTopFragmentAdapter(FragmentManager fm, ArrayList<MyActivity> items) {
        super(fm);
        this.items = items;
        this.icons = new int[items.size()];
        for (int i=0; i< icons.length; i++){
            icons[i] = R.drawable.selector_home_dot;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the item at that position on each call.
        return new HomeTopFragment(items.get(position));
    }

    @Override
    public int getCount() {
        return icons.length;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public int getIconResId(int index) {
		// The modulo folds any index into the array, e.g. index 7 with 5 pages gives icon 2.
		return icons[index % icons.length];
	}

	@Override
	public Drawable getIconDrawable(int index) {
		return null;
	}
}
