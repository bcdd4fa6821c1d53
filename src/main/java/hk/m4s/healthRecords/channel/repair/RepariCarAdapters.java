/*
 * Shows the car picker of an OrderRepairActivity. Tapping a car marks it as the only checked entry
 * and writes its name and id into the activity. It also clears the activity's kilometre, time and
 * note fields and its chosen upkeep list, then closes the list. It loads nothing; the activity
 * keeps carId for later use.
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

public class RepariCarAdapters extends BaseAdapter {

	private OrderRepairActivity context;
	private ArrayList<RepairCar> items;

	public RepariCarAdapters(OrderRepairActivity context,
			ArrayList<RepairCar> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Returns a new row View, not the RepairCar.
		return this.getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_car, null);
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
				// The checked car shows green text and a tick; all others show white text with no
				// tick.
				if (item.checked) {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					imChecked.setVisibility(View.VISIBLE);
				} else {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
					imChecked.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing every flag before setting the tapped one leaves exactly one car
						// checked.
						for (RepairCar repairCar : items) {
							repairCar.checked = false;
						}
						item.checked = true;
						context.ivUpDown.setImageResource(R.drawable.repair_down);
						context.repair_car.setText(item.name);
						// The activity reads carId afterwards; this adapter only stores it.
						context.carId =item.id;
						// The fields and the chosen upkeep items are emptied so values given for the previous
						// car are not kept under the new carId.
						context.repair_car_kilo.setText("");
						context.repair_car_times.setText("");
						context.repair_car_beizhu.setText("");
						context.searchList = null;
						// The adapter redraws so the tick moves, and then hides the parent list,
						// which closes the picker.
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
