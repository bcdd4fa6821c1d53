/*
 * Lists WorkBean names as a single-choice list. getView colours the row whose position equals the
 * public flags field and paints every other row plain. A caller picks a row by setting flags and
 * then calling notifyDataSetChanged. The default of -1 matches no position, so at first nothing is
 * highlighted.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * Rows of the work filter list. The row at flags (the position the user picked) is highlighted;
 * -1 means none is picked yet.
 */
public class WorkAdapter extends BaseAdapter {
	private LayoutInflater flater;
	public List<WorkBean> list;
	public int flags = -1;

	public WorkAdapter(Context context, List<WorkBean> list) {
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_select_name, null);
		}
		name = (TextView) convertView.findViewById(R.id.item_name);
		name.setText(list.get(position).getName());
		// Both branches set the text and background colours, because a recycled row may still
		// carry the highlight from its previous position.
		if (position == flags) {
			name.setTextColor(Color.parseColor("#009944"));
			convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		} else {
			name.setTextColor(Color.parseColor("#020203"));
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
}
