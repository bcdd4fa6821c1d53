/*
 * Lists Repair entries for an activity, showing each one's time and km in a list_item_repair row.
 * Tapping a row starts RepairDetailsActivity with the entry's id, complaint count and comment
 * count, along with the carName given to the adapter, which is the same for every row.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class RepariAdapter extends BaseAdapter{
	private ArrayList<Repair> items;
	private Activity context;
	String carName;

	public RepariAdapter(Activity context, ArrayList<Repair> items,String carName) {
		this.context = context;
		this.items = items;
		this.carName = carName;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds and returns a new bound row view rather than the Repair entry.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows create a holder; recycled rows already carry theirs as the tag read below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.list_item_repair, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.list_item_repair_time);
			holder.tvKm = (TextView) convertView
					.findViewById(R.id.list_item_repair_km);
			convertView.setTag(holder);
		}
		
		// For a position past the end of the list, nothing is bound.
		if (position < items.size()) {
			final Repair item = items.get(position);

			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(item.time);

			TextView tvKm = ((ViewHolder) convertView.getTag()).tvKm;
			tvKm.setText(item.km);

			// The listener is replaced on every bind and captures the final item, so a recycled
			// row opens the entry it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RepairDetailsActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("carName",carName);
					intent.putExtra("complainNum",item.complainNum);
					intent.putExtra("commentNum",item.commentNum);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime, tvKm;
	}
}
