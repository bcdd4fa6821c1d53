/*
 * Shows a list of RepairCar entries as a single-choice car picker in RepairCordsActivity. Each row
 * is built from list_item_repair_car, with its views cached in a ViewHolder stored as the row tag.
 * The row is coloured green with a tick when checked, and white without one otherwise. A click
 * checks only that car, shows its name in showCarName and stores its id in carId. It then redraws,
 * hides the list and calls getOderList(false, id), so the activity reloads its list for the chosen
 * car.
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

public class RepariCarCordAdapters extends BaseAdapter {

	private RepairCordsActivity context;
	/**
	 * The caller's own list. Flags flipped by a click stay on the caller's RepairCar objects.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarCordAdapters(RepairCordsActivity context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back a new row View for the position, not the data object.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh rows are inflated. Recycled rows reuse the ViewHolder kept in their tag.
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
			// Setting both states each time matters because rows are recycled across positions.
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
					// After this loop and the next line, the clicked car is the only checked one.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.repair_up_down.setImageResource(R.drawable.repair_down);
					context.showCarName.setText(item.name);
					context.carId = item.id;
					notifyDataSetChanged();
					parent.setVisibility(View.GONE);
					// Runs after carId is set and the list is hidden, and passes the same id
					// explicitly.
					context.getOderList(false, item.id);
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
