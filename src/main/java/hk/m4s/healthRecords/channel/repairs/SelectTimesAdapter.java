/*
 * Binds TimesBeen slots to grid cells that show the time, the booked count and the available
 * count. Full slots are greyed out, and the cell at clickTemp gets a highlighted background. list
 * is public, so the activity can swap in new data and then call notifyDataSetChanged. getCount
 * reads that list directly.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class SelectTimesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	/** 时间段集合 */
	public List<TimesBeen> list;
	ListView listView;
	String flags;
	Bitmap bi = null;
	/**
	 * -1 means no cell is highlighted. The value is set through setSeclection or directly by the
	 * activity.
	 */
	public int clickTemp = -1;

	public SelectTimesAdapter(Context context, List<TimesBeen> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	public void setSeclection(int position) {
		clickTemp = position;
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
		ViewHolder holder = null;
		// A new cell inflates its views once and caches them in a ViewHolder tag; recycled cells
		// reuse the cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_selecttimes, null);
			holder.selelct_user_finsh = (TextView) convertView
					.findViewById(R.id.list_item_user_finish);
			holder.selelct_user_count = (TextView) convertView
					.findViewById(R.id.list_item_user_count);
			holder.times = (TextView) convertView
					.findViewById(R.id.list_item_time);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.chage_item);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding is skipped for a null or empty list, which leaves a recycled cell showing its
		// old content.
		if (list != null && list.size() > 0) {
			TimesBeen been = list.get(position);
			holder.times.setText(been.getTimes());
			holder.selelct_user_finsh.setText("已约 "
					+ been.getSellect_user_number_finish() + "人");
			holder.selelct_user_count.setText("可约 "
					+ been.getSelect_user_number() + "人");

			// 已约满的时间段显示为灰色
			if (been.getSelect_user_number().trim()
					.equals(been.getSellect_user_number_finish().trim())) {
				holder.selelct_user_finsh.setTextColor(Color.parseColor("#848484"));
				holder.selelct_user_count.setTextColor(Color.parseColor("#848484"));
				holder.times.setTextColor(Color.parseColor("#848484"));

			} else {
				holder.selelct_user_finsh.setTextColor(Color.parseColor("#8fc31f"));
				holder.selelct_user_count.setTextColor(Color.parseColor("#8fc31f"));
				holder.times.setTextColor(Color.parseColor("#8fc31f"));
			}

			// Both branches set the background, so a recycled cell never keeps a highlight from
			// another position.
			if (clickTemp == position) {
				holder.layout.setBackgroundResource(R.drawable.btnbg_blue0);
			} else {
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			}

		}
		return convertView;
	}

	static class ViewHolder {
		public TextView selelct_user_finsh;
		public TextView selelct_user_count;
		public TextView times;
		public LinearLayout layout;
	}
}
