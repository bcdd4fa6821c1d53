package hk.m4s.healthRecords.utils;

import hk.m4s.healthRecords.channel.carQuestionView.CarMeetBeen;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Item views (logo above name) of the clubs shown in a {@link MyHorizontalScrollView}; the item
 * chosen with setSelect is marked.
 */
public class HorizontalScrollViewAdapter {

	public List<CarMeetBeen> carlist;
	private final Context mContext;
	/** Views made so far, by position, so setSelect can clear the other marks. */
	private final List<View> views = new ArrayList<View>();

	public HorizontalScrollViewAdapter(Context context, List<CarMeetBeen> list) {
		this.mContext = context;
		this.carlist = list;
	}

	public int getCount() {
		return carlist.size();
	}

	public View getView(int position, ViewGroup parent) {
		CarMeetBeen bean = carlist.get(position);
		float density = mContext.getResources().getDisplayMetrics().density;

		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (6 * density);
		item.setPadding(pad, pad, pad, pad);

		ImageView logo = new ImageView(mContext);
		logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = (int) (56 * density);
		item.addView(logo, new LinearLayout.LayoutParams(size, size));
		ImageLoader.getInstance().displayImage(bean.getLogo(), logo);

		TextView name = new TextView(mContext);
		name.setText(bean.getName());
		name.setTextColor(Color.parseColor("#333333"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		name.setGravity(Gravity.CENTER);
		name.setSingleLine(true);
		item.addView(name, new LinearLayout.LayoutParams((int) (68 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		while (views.size() <= position) {
			views.add(null);
		}
		views.set(position, item);
		return item;
	}

	/** Clears the mark of every item but the one at position (its caller marks that one). */
	public void setSelect(int position) {
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v != null && i != position) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
}
