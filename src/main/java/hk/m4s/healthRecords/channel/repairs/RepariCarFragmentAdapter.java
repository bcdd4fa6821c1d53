/*
 * Shows a list of RepairCar entries as a single-choice car picker inside
 * ChannelOrderRepairsFragment. Rows are inflated from list_item_repair_car with the fragment's
 * activity as the inflater source, and they reuse a ViewHolder in the row tag. Each row shows the
 * car name, turning green with a tick when checked. A click checks only that car, writes its name
 * into repair_car and its id into carId, and swaps ivUpDown to repair_down. It then redraws the
 * rows and hides the list. No reload is started here; the fragment reads carId itself.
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

public class RepariCarFragmentAdapter extends BaseAdapter {

	private ChannelOrderRepairsFragment context;
	/**
	 * Same ArrayList the fragment passed in, so both see the same checked flags.
	 */
	private ArrayList<RepairCar> items;
	
	public RepariCarFragmentAdapter(ChannelOrderRepairsFragment context,ArrayList<RepairCar> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a new row View built for the position rather than the RepairCar.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row skips inflation and keeps the ViewHolder set when it was first made.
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
			// Both branches reset colour and tick because recycled rows keep the last item's
			// state.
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
					// Unchecking all cars first leaves exactly the clicked one checked.
					for(RepairCar car :items){
						car.checked = false;
					}
					item.checked = true;
					context.ivUpDown.setImageResource(R.drawable.repair_down);
					context.repair_car.setText(item.name);
					context.carId = item.id;
					
					// Redraws visible rows so the old choice loses its tick and the new one gains
					// it.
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
