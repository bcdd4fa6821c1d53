/*
 * Shows a list of RepairCar entries as a single-choice car picker inside
 * ChannelOrderRepairFragment. Rows are inflated from list_item_repair_car through the fragment's
 * activity and reuse a ViewHolder stored as the row tag. Colour and tick follow each item's
 * checked flag. A click checks only that car, sets its name on repair_car and its id on carId, and
 * switches ivUpDown to repair_down. It then redraws and hides the list. No loading call follows
 * the pick.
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

public class RepariCarsAdapters extends BaseAdapter {

	private ChannelOrderRepairFragment context;
	/**
	 * The caller's list, held by reference, so click changes reach the fragment's RepairCar
	 * objects.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarsAdapters(ChannelOrderRepairFragment context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds and returns a row View rather than the data item.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Skips inflation when a recycled row is passed in; its ViewHolder is already in the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.list_item_repair_car, null);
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
			// Setting both colour and visibility is required because rows are reused across
			// positions.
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
					// Unchecking every car first makes the clicked one the single checked entry.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.repair_car.setText(item.name);
					context.carId = item.id;
					notifyDataSetChanged();
					// Hides the list containing these rows, closing the picker.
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
