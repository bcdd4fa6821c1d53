/*
 * Lists repair item names from a String array, one text row per entry. The array is kept by
 * reference, so its length sets the row count.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

/**
 * 维修详情-维修项目列表，每行一个项目名称
 */
public class RepairDetailItemAdapter extends BaseAdapter {

	private Activity context;
	private String[] items;

	public RepairDetailItemAdapter(Activity context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent drops the layout attributes on the row's root; the annotation
	 * only silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_detail_item, null);
		}
		// The row is looked up on every bind because this adapter keeps no holder.
		TextView tvName = (TextView) convertView
				.findViewById(R.id.repair_detail_item_name);
		tvName.setText(items[position]);
		return convertView;
	}
}
