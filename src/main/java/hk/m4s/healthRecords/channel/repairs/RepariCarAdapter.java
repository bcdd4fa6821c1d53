/*
 * Shows a list of RepairCar entries as a single-choice picker inside a ChannelRepairFragments
 * screen. Rows come from list_item_repair_car, and each keeps a ViewHolder in its tag. Each row's
 * text colour and tick follow the item's checked flag. A click moves the flag to that item, writes
 * its name into the fragment's tvName, hides the list and asks the fragment to load repairs for
 * the car. The list is the caller's own ArrayList, so the fragment sees the flags changed here.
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

public class RepariCarAdapter extends BaseAdapter {

	private ChannelRepairFragments context;
	/**
	 * Kept by reference, not copied, so the click handler changes checked on the caller's objects.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarAdapter(ChannelRepairFragments context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds and returns a new row View for the position rather than the RepairCar, so item
		// data has to be read from items.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and the two lookups run only for a fresh row. A recycled row already carries
		// its ViewHolder in the tag.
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
			// Both branches set colour and visibility because a recycled row keeps whatever state
			// the previous item left on it.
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
					// Clearing every flag first means exactly one car is checked after a click.
					// For example, picking the third of three leaves only index 2 true.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.tvName.setText(item.name);
					notifyDataSetChanged();
					// Hides the list view that holds these rows, which collapses the picker once a
					// car is chosen.
					parent.setVisibility(View.GONE);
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
