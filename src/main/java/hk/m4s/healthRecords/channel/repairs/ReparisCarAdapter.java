/*
 * Shows a list of RepairCar entries as a single-choice car picker for RepairActivity. Rows are
 * built from list_item_repair_car and keep their views in a ViewHolder stored as the row tag.
 * Green text with a tick marks the checked item. A click checks only that car and puts its name in
 * the activity's tvName. It then redraws the rows, hides the list and calls getRepair with the
 * car's id, name and car_type_id, so the activity loads data for it.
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

public class ReparisCarAdapter extends BaseAdapter {

	private RepairActivity context;
	/**
	 * Kept by reference, so flags set by a click change the activity's own RepairCar objects.
	 */
	private ArrayList<RepairCar> items;
	
	public ReparisCarAdapter(RepairActivity context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a new row View for the position, not the RepairCar.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only for a fresh row. Recycled rows reuse the tagged ViewHolder.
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
			// Both states are written each time because a recycled row keeps the previous item's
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
					// After this reset and the next line, exactly the clicked car is checked.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.tvName.setText(item.name);
					notifyDataSetChanged();
					parent.setVisibility(View.GONE);
					// Called after the list is hidden, passing the clicked item's values directly
					// rather than anything read back from the activity.
					context.getRepair(item.id,item.name,item.car_type_id);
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
