/*
 * Shows a list of RepairCar entries as a single-choice car picker for OrderRepairsActivity. Rows
 * come from list_item_repair_car and cache their views in a ViewHolder set as the row tag. A row's
 * green text and tick come from its checked flag. A click checks only that car and copies both its
 * id and car_type_id into the activity. It also empties the activity's entry fields, nulls
 * searchList, redraws the rows and hides the list. All of this happens by writing the activity's
 * fields directly, so the fields must exist before a click.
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

public class RepariCarTwoAdapter extends BaseAdapter {

	private OrderRepairsActivity context;
	/**
	 * Shared with the activity, so checked flags set on click are visible there.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarTwoAdapter(OrderRepairsActivity context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a freshly built row View, not the RepairCar at that index.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation runs only when no recycled row is offered.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repair_car, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
			holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
			convertView.setTag(holder);
		}
		
		if(position < items.size()){
			final RepairCar item = items.get(position);
			final TextView tvName = ((ViewHolder)convertView.getTag()).tvName;			
			tvName.setText(item.name);
			final ImageView imChecked = ((ViewHolder)convertView.getTag()).imChecked;
			// Both states are set every time because a recycled row keeps the previous item's
			// look.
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
					// Clearing all flags before setting this one keeps exactly one car checked.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.repair_car.setText(item.name);
					context.carId = item.id;
					// The type id is stored beside carId, so both values always come from the same
					// clicked item.
					context.car_type_id = item.car_type_id;
					// The three entry fields and the chosen upkeep items are emptied on every pick,
					// including a repeat of the current car.
					context.repair_car_kilo.setText("");
					context.repair_car_times.setText("");
					context.repair_car_beizhu.setText("");
					context.searchList = null;
					notifyDataSetChanged();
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
