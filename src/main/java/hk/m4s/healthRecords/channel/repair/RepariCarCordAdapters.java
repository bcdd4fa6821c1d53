/*
 * Shows the car picker of a RepairCordActivity. Tapping a car makes it the only checked entry and
 * writes its name and id into the activity. It then flips the activity's arrow icon, hides the
 * list, and calls getOderList with false and the car's id to load that car's records.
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

public class RepariCarCordAdapters extends BaseAdapter {

	private RepairCordActivity context;
	private ArrayList<RepairCar> items;

	public RepariCarCordAdapters(RepairCordActivity context,
			ArrayList<RepairCar> items) {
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
				// Green text and a visible tick mark the checked car; others get white text and no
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
						// After this loop and the next assignment, exactly one car in the list is
						// checked.
						for (RepairCar repairCar : items) {
							repairCar.checked = false;
						}
						item.checked = true;
						context.repair_up_down.setImageResource(R.drawable.repair_down);
						context.showCarName.setText(item.name);
						// carId is stored on the activity before the list call, so the activity
						// already holds the new id when getOderList runs.
						context.carId=item.id;
						notifyDataSetChanged();
						// Hides the ViewGroup that holds the rows, which closes the picker.
						parent.setVisibility(View.GONE);
						context.getOderList(false, item.id);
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
