/*
 * Draws a grid of color swatches from CarColor names and marks the swatch at clickTemp with a
 * check. The caller sets clickTemp and color_bg and then refreshes the grid; the adapter only
 * reads these two fields.
 */
package hk.m4s.healthRecords.channel.orderCar;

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
 * 颜色选择格子：每个颜色一个色块，选中的色块打勾（浅色用深色勾，深色用浅色勾）
 */
public class ColorTagAdapter extends BaseAdapter {
	public List<CarColor> list;
	/**
	 * Position of the checked swatch; the start value of -1 matches no position, so nothing is
	 * checked.
	 */
	public int clickTemp = -1;
	/**
	 * A value of "2" gives a dark #333333 check; any other value gives a white one.
	 */
	public String color_bg = "1";
	private LayoutInflater flater;

	public ColorTagAdapter(Context context, List<CarColor> list) {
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
			convertView = flater.inflate(R.layout.list_item_order_color, null);
		}
		TextView color = (TextView) convertView.findViewById(R.id.color_tag);
		// Color.parseColor throws IllegalArgumentException for text that is not a color, so every
		// name must be a form such as "#RRGGBB".
		color.setBackgroundColor(Color.parseColor(list.get(position).getName()));
		if (position == clickTemp) {
			color.setText("✓");
			if (color_bg.equals("2")) {
				color.setTextColor(Color.parseColor("#333333"));
			} else {
				color.setTextColor(Color.parseColor("#ffffff"));
			}
		} else {
			// The text is cleared because a recycled swatch may still carry the check from another
			// position.
			color.setText("");
		}
		return convertView;
	}
}
