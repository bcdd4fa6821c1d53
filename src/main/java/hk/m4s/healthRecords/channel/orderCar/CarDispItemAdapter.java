/*
 * Shows CarDisp options as a pop-up list with one text row per option, holding only its name. The
 * id stays on the item, which callers get back through getItem.
 */
package hk.m4s.healthRecords.channel.orderCar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * 订车排量弹出列表
 */
public class CarDispItemAdapter extends BaseAdapter {
	public List<CarDisp> list;
	private LayoutInflater flater;

	public CarDispItemAdapter(Context context, List<CarDisp> list) {
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is rewritten.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_order_select, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.order_select_name);
		name.setText(list.get(position).getName());
		return convertView;
	}
}
