/*
 * Renders the model list for one series, grouped under year headers, with a single-choice mark on
 * each row. A tap builds the "brand/series/model" name and model id in the activity's static Tmp
 * fields. It also moves the selected mark and records the marked view in
 * UserCarType3Activity.ivIcon, which the ok button checks.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class UserCarType3Adapter extends BaseAdapter {
	private UserCarType3Activity context;
	private ArrayList<UserCarType3> items;
	/**
	 * Snapshot of carTypeNameTmp ("brand/series") taken at construction. For example, with prefix
	 * "A/B", tapping model C gives "A/B/C", and tapping D then gives "A/B/D" rather than
	 * "A/B/C/D".
	 */
	private String name;
	/**
	 * Compared by reference, so the mark follows the same object in items, not rows with an equal
	 * name.
	 */
	private UserCarType3 selectedItem;

	public UserCarType3Adapter(UserCarType3Activity context, ArrayList<UserCarType3> items) {
		super();
		this.context = context;
		this.items = items;
		this.name = UserCarType3Activity.carTypeNameTmp;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type3, null);
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView) convertView.findViewById(R.id.user_car_type3_year);
			holder.tvName = (TextView) convertView.findViewById(R.id.user_car_type3_name);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.user_car_type3_icon);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserCarType3 item = items.get(position);

			final TextView tvYear = ((ViewHolder) convertView.getTag()).tvYear;
			if (position == 0 || !items.get(position - 1).year.equals(item.year)) {
				// Year headers show the year followed by "款", only on the first row of each year
				// run.
				tvYear.setText(item.year + "款");
				tvYear.setVisibility(View.VISIBLE);
			} else {
				tvYear.setVisibility(View.GONE);
			}

			final TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);

			final ImageView ivIcon = ((ViewHolder) convertView.getTag()).ivIcon;
			// Row views are reused as the list scrolls, so the mark is set again on every bind.
			// The static ivIcon is updated so that it points at the view now showing the selected
			// item.
			if (item == selectedItem) {
				ivIcon.setImageResource(R.drawable.user_car_select1);
				UserCarType3Activity.ivIcon = ivIcon;
			} else {
				ivIcon.setImageResource(R.drawable.user_car_select);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
					UserCarType3Activity.carTypeIdTmp = item.id;
					// Clears the mark on the previously selected view before marking this row,
					// keeping at most one mark visible.
					if (UserCarType3Activity.ivIcon != null) {
						UserCarType3Activity.ivIcon.setImageResource(R.drawable.user_car_select);
					}
					ivIcon.setImageResource(R.drawable.user_car_select1);
					UserCarType3Activity.ivIcon = ivIcon;
					selectedItem = item;
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvYear;
		TextView tvName;
		ImageView ivIcon;
	}
}
