/*
 * Shows a list of RepairCar entries from any Context, built from list_item_repair_car with a
 * ViewHolder in each row tag. Each row shows the car name, green with a tick when checked and
 * white without one otherwise. There is no click handling here. Whatever sets checked must do so
 * outside the adapter and then ask it to redraw. Because items is public, the owner can read or
 * replace the list; getCount and getView read the field on every call.
 */
package hk.m4s.healthRecords.channel.repairs;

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
	 * Public and read on every call, so replacing it followed by a redraw changes what the list
	 * shows.
	 */
	public ArrayList<RepairCar> items;
	
	
	public RepariCarVideoAdapters(Context context,ArrayList<RepairCar> items){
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
		// Only a fresh row is inflated. A recycled one reuses the ViewHolder kept in its tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repair_car, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.list_item_repair_car);
			holder.imChecked = (ImageView) convertView.findViewById(R.id.list_item_repair_checked);
			convertView.setTag(holder);
		}
		
		if(position < items.size()){
			// Not final, since no listener captures it in this adapter.
			RepairCar item = items.get(position);
			final TextView tvName = ((ViewHolder)convertView.getTag()).tvName;			
			tvName.setText(item.name);
			final ImageView imChecked = ((ViewHolder)convertView.getTag()).imChecked;
			// Both branches run on every bind because recycled rows keep the previous item's
			// colour and tick.
			if(item.checked){
				tvName.setTextColor(context.getResources().getColor(R.color.textcolor_green));
				imChecked.setVisibility(View.VISIBLE);
			}else{
				tvName.setTextColor(context.getResources().getColor(R.color.textcolor_white));
				imChecked.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
   private class ViewHolder{
	   TextView tvName;
	   ImageView imChecked;
   }
}
