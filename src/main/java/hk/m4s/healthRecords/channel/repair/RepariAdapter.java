/*
 * Lists Repair records with their time and kilometres, one row per record. Tapping a row starts
 * RepairDetailActivity and passes that record's id as the "id" extra.
 */
package hk.m4s.healthRecords.channel.repair;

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

public class RepariAdapter  extends BaseAdapter {

	private Activity context;
	private ArrayList<Repair> items;
	
	public RepariAdapter(Activity context,
			ArrayList<Repair> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Builds and returns a new row View rather than the Repair object.
	 */
	public Object getItem(int position) {
		return this.getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is created only for newly inflated rows; recycled rows already carry theirs in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.list_item_repair_time);
			holder.tvKm = (TextView) convertView.findViewById(R.id.list_item_repair_km);
			convertView.setTag(holder);
		}
		// Rows past the end of the list are returned without being bound.
		if (position < items.size()) {
				final Repair item = items.get(position);
				TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
				tvTime.setText(item.time);
				TextView tvKm = ((ViewHolder) convertView.getTag()).tvKm;
				tvKm.setText(item.km);
				// The listener is replaced on every bind, so a recycled row opens the record it
				// now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent =new Intent(context, RepairDetailActivity.class);
						intent.putExtra("id", item.id);
						context.startActivity(intent);
					}
				});
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvTime;
		TextView tvKm;
	}
}
