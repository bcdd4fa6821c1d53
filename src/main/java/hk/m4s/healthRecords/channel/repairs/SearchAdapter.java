/*
 * Lists SearchBeen entries by company name, one row each. Recycled rows are reused and only their
 * name text is reset.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * 服务商列表
 */
public class SearchAdapter extends BaseAdapter {
	/**
	 * Public, so callers can change the backing list; after a change, notifyDataSetChanged is what
	 * makes the list view redraw.
	 */
	public List<SearchBeen> list;
	private LayoutInflater flater;

	public SearchAdapter(Context context, List<SearchBeen> list) {
		this.list = list;
		// The inflater is obtained once here and reused for every row.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_selectcompy, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.compy_name);
		tvName.setText(list.get(position).getCompany_name());
		return convertView;
	}
}
