/*
 * Feeds a grid from a String array, one short text cell per element. Recycled cells are reused and
 * only their text is reset.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

/**
 * 车牌省份简称九宫格，选中由调用方的 OnItemClickListener 处理
 */
public class CarProvinceGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public CarProvinceGridViewAdapter(Context context, String[] items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must not be null; its length is the cell count, so an empty array gives an empty
		// grid.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new cells are inflated; a reused cell keeps its layout and simply gets new
			// text.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_car_province, null);
		}
		((TextView) convertView.findViewById(R.id.car_province_text)).setText(items[position]);
		return convertView;
	}
}
