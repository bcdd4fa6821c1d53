/*
 * Shows a list of car names in which a checked car appears green with a tick, using any Context
 * for inflating rows and reading colours. No row listener is set, so the checked flags change only
 * through the public items list, which the owner can edit before it calls notifyDataSetChanged.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class RepariCarVideoAdapters extends BaseAdapter {

	private Context context;
	/**
	 * Public so the owner can change checked flags or entries; getCount reads this field on every
	 * call.
	 */
	public ArrayList<RepairCar> items;

	public RepariCarVideoAdapters(Context context,
			ArrayList<RepairCar> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Returns a newly inflated row View, not the RepairCar.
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
		// Rows past the end of the list are returned unbound.
		if (position < items.size()) {
				final RepairCar item = items.get(position);
				TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
				tvName.setText(item.name);
				ImageView imChecked = ((ViewHolder) convertView.getTag()).imChecked;
				// Both colour and tick are set in each branch, so a recycled row shows only the
				// current car's state.
				if (item.checked) {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
					imChecked.setVisibility(View.VISIBLE);
				} else {
					tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
					imChecked.setVisibility(View.GONE);
				}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvName;
		ImageView imChecked;
	}
}
