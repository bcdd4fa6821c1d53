/*
 * Shows the car picker of a ChannelRepairFragment, painting the chosen car green with a tick.
 * Tapping a car makes it the only checked entry. It then updates the fragment's arrow and name
 * header, hides the list, and asks the fragment to load repairs for that car's id.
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

public class RepariCarAdapter extends BaseAdapter {

	private ChannelRepairFragment context;
	private ArrayList<RepairCar> items;

	public RepariCarAdapter(ChannelRepairFragment context,
			ArrayList<RepairCar> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns a freshly inflated row, not the RepairCar.
	 */
	public Object getItem(int position) {
		return this.getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getActivity()).inflate(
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
				// The checked flag decides both the text colour and the tick, so recycled rows
				// never keep another car's look.
				if (item.checked) {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					imChecked.setVisibility(View.VISIBLE);
				} else {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
					imChecked.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Every car is cleared before the tapped one is set, so exactly one car is
						// checked after a tap.
						for (RepairCar repairCar : items) {
							repairCar.checked = false;
						}
						item.checked = true;
						context.ivUpDown.setImageResource(R.drawable.repair_down);
						context.tvName.setText(item.name);
						notifyDataSetChanged();
						// The parent is the list holding these rows; hiding it closes the picker.
						parent.setVisibility(View.GONE);
						// Loading runs last, after the header and the list already show the new
						// car.
						context.getRepair(item.id);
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
