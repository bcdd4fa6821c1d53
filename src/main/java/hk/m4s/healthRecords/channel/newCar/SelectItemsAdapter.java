/*
 * Shows each chosen NewSearch condition as one text label, built from the tag title, then the tag
 * name if present, then a trailing " ×" mark.
 */
package hk.m4s.healthRecords.channel.newCar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * 已选搜索条件标签，点击标签移除该条件
 */
public class SelectItemsAdapter extends BaseAdapter {
	public List<NewSearch> list;
	private LayoutInflater flater;

	public SelectItemsAdapter(Context context, List<NewSearch> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so the label is looked up again on every bind.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_newcar_select, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.select_name);
		NewSearch been = list.get(position);
		String text = been.getTag_title();
		// A null name leaves only the title, e.g. title "价格:" with no name gives "价格: ×", while
		// name "10万" gives "价格:10万 ×".
		if (been.getTag_name() != null) {
			text = text + been.getTag_name();
		}
		name.setText(text + " ×");
		return convertView;
	}
}
