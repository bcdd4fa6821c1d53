/*
 * Shows a list of RepairCar entries as a single-choice picker for OrderRepairActivity. Rows come
 * from list_item_repair_car and reuse a ViewHolder kept in the row tag. Colour and tick follow
 * each item's checked flag. A click checks only that car, puts its name in the activity's
 * repair_car view and its id in carId, and empties repair_car_kilo, repair_car_times and
 * repair_car_beizhu. It then redraws and hides the list. The adapter writes the activity's fields
 * directly, so the activity must have those views set up before any row is clicked.
 */
package hk.m4s.healthRecords.channel.repairs;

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
	/**
	 * Shares the caller's list, so checked flags set here are visible to the activity.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarAdapters(OrderRepairActivity context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a freshly built row View, not the RepairCar at that position.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repair_car, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
			holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
			convertView.setTag(holder);
		}
		
		// A position past the end returns the row without binding it to any item or listener.
		if(position < items.size()){
			final RepairCar item = items.get(position);
			final TextView tvName = ((ViewHolder)convertView.getTag()).tvName;			
			tvName.setText(item.name);
			final ImageView imChecked = ((ViewHolder)convertView.getTag()).imChecked;
			// Both branches are needed because a recycled row still shows the previous item's
			// colour and tick.
			if(item.checked){
				tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
				imChecked.setVisibility(View.VISIBLE);
			}else{
				tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
				imChecked.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting every flag before setting this one keeps the selection
					// single-choice.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.repair_car.setText(item.name);
					context.carId = item.id;
					// The three fields are emptied on every pick, including a repeat of the
					// current car, so entries typed for the previous car are not left beside the
					// new one.
					context.repair_car_kilo.setText("");
					context.repair_car_times.setText("");
					context.repair_car_beizhu.setText("");
					notifyDataSetChanged();
					// Collapses the picker by hiding the list that holds these rows.
					parent.setVisibility(View.GONE);
				}
			});
		}
		return convertView;
	}
   private class ViewHolder{
	   TextView tvName;
	   ImageView imChecked;
   }
}
