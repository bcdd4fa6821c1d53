/*
 * Draws a strip of category labels and highlights the row whose position equals color_bg. Every
 * bind sets both text and background color, so a recycled row never keeps a stale highlight.
 */
package hk.m4s.healthRecords.channel.usedcar;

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
 * 分类标签条，color_bg 为当前选中标签的位置
 */
public class UsedCarAdapter extends BaseAdapter {
	public List<UsedBeen> list;
	/**
	 * Starts at 0, so the first tab is highlighted before any choice is made. After changing it,
	 * notifyDataSetChanged is what redraws the visible rows.
	 */
	public int color_bg = 0;
	private LayoutInflater flater;

	public UsedCarAdapter(Context context, List<UsedBeen> list) {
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
			convertView = flater.inflate(R.layout.list_item_usedcar, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.used_tab_name);
		name.setText(list.get(position).getNames());
		if (position == color_bg) {
			name.setTextColor(Color.parseColor("#2B7BD6"));
			name.setBackgroundColor(Color.parseColor("#E3EEFB"));
		} else {
			name.setTextColor(Color.parseColor("#333333"));
			name.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		return convertView;
	}
}
