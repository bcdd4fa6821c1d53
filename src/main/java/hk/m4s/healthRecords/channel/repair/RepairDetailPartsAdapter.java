/*
 * Lists the parts replaced in a repair, each row showing a RepairDetailParts name and its count
 * after "x ", e.g. a count of 2 reads x 2. Rows are reused with a ViewHolder kept in the view tag,
 * so the two TextViews are looked up once per row.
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

import java.util.ArrayList;

/**
 * 维修详情-更换配件列表，每行显示配件名称和数量
 */
public class RepairDetailPartsAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<RepairDetailParts> items;

	public RepairDetailPartsAdapter(Activity context,
			ArrayList<RepairDetailParts> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent drops the root's layout attributes; the annotation only
	 * silences the lint warning.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repair_detail_parts, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.repair_detail_parts_name);
			holder.tvCount = (TextView) convertView
					.findViewById(R.id.repair_detail_parts_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RepairDetailParts part = items.get(position);
		holder.tvName.setText(part.name);
		holder.tvCount.setText("x " + part.count);
		return convertView;
	}

	/**
	 * As a non-static inner class, each holder keeps a reference to its adapter.
	 */
	private class ViewHolder {
		TextView tvName, tvCount;
	}
}
