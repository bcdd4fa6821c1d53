/*
 * Builds one row per FinancialTag from list_item_lease_tag. It shows the tag name, and the row at
 * index color_bg gets a different text colour and a visible underline.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * The tab strip of the lease screen: one cell per tag, the selected one (color_bg) highlighted.
 */
public class LeaseTagAdapter extends BaseAdapter {
	private LayoutInflater flater;
	/**
	 * The caller's list itself, not a copy; getCount reads its current size on each call.
	 */
	public List<FinancialTag> list;
	/**
	 * Index of the highlighted row. A change shows only when rows are redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public int color_bg = 0;

	public LeaseTagAdapter(Context context, List<FinancialTag> list) {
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
		if (convertView == null) {
			convertView = flater.inflate(R.layout.list_item_lease_tag, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tag_name);
		name.setText(list.get(position).getTag_name());
		// Both branches set the colour and the line, because a recycled convertView may carry the
		// other row's look.
		if (position == color_bg) {
			name.setTextColor(0xFF2B7BD6);
			convertView.findViewById(R.id.tag_line).setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(0xFF333333);
			convertView.findViewById(R.id.tag_line).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
