/*
 * Shows the car picker of a ChannelOrderRepairFragment. Tapping a car makes it the only checked
 * one and updates the fragment's arrow icon and car name. It stores the car's id in the fragment's
 * carId and hides the list. No loading is started here; the fragment uses carId later.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class RepariCarsAdapters extends BaseAdapter {

	private ChannelOrderRepairFragment context;
	private ArrayList<RepairCar> items;

	public RepariCarsAdapters(ChannelOrderRepairFragment context,ArrayList<RepairCar> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Returns a new row View built by getView, not the RepairCar.
		return this.getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			// The fragment's activity provides the inflater, because the fragment itself is not
			// passed as a Context.
			convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.list_item_repair_car, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
			holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
				final RepairCar item = items.get(position);
				TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
				tvName.setText(item.name);
				ImageView imChecked = ((ViewHolder) convertView.getTag()).imChecked;
				if (item.checked) {
					// The text colour comes from the fragment's resources: green for the checked
					// car, white for the rest.
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					imChecked.setVisibility(View.VISIBLE);
				} else {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
					imChecked.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Every flag is cleared first, so exactly one car stays checked after the
						// tap.
						for (RepairCar car : items) {
							car.checked = false;
						}
						item.checked = true;
						context.ivUpDown.setImageResource(R.drawable.repair_down);
						context.repair_car.setText(item.name);
						context.carId = item.id;
						// The rows are redrawn so the tick moves, then the parent list is hidden
						// to close the picker.
						notifyDataSetChanged();
						parent.setVisibility(View.GONE);
					}
				});
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvName;
		ImageView imChecked;
	}
}
