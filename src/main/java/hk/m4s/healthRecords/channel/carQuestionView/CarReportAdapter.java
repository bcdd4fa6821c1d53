/*
 * Binds CarReportBean rows to list_item_car_report views, showing the title, the time text and a
 * logo image loaded with Picasso. The activity owns the list and swaps or extends it through the
 * public list field before calling notifyDataSetChanged. Rows are recycled through ViewHolder, so
 * views are looked up only once per inflated row.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

public class CarReportAdapter extends BaseAdapter {
	private LayoutInflater flater;
	/**
	 * Shared with CarReportActivity, which reassigns it directly; whoever changes it must then
	 * notify the adapter.
	 */
	public List<CarReportBean> list;
	private Context context;
	SpUtil sp;
	Bitmap bi = null;

	ListView listView;

	public CarReportAdapter(Context context, List<CarReportBean> list) {
		this.context = context;

		this.list = list;
		this.flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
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
		// The row position doubles as its id, so an id refers to a position rather than to a
		// particular article.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold;

		// A fresh row is inflated and its views are cached in a ViewHolder tag; a recycled row
		// reuses that holder.
		if (convertView == null) {

			hold = new ViewHolder();

			convertView = flater.inflate(R.layout.list_item_car_report, null);

			hold.type_image = (ImageView) convertView.findViewById(R.id.user_logo);
			hold.marketname = (TextView) convertView.findViewById(R.id.an_title);

			hold.an_content = (TextView) convertView.findViewById(R.id.an_time);

			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		hold.type_image.setTag(Integer.valueOf(position));

		if (list != null) {
			CarReportBean bean = list.get(position);
			hold.marketname.setText(bean.getTitle());
			hold.an_content.setText(bean.getTime());
			// Picasso only loads a logo that is not null and not empty.
			if (bean.getLogo() != null && !bean.getLogo().equals("")) {
				Picasso.with(context).load(bean.getLogo()).placeholder(R.drawable.commodity_logo_default)
						.into(hold.type_image);
			} else {
				// Cancelling matters for recycled rows, because a load started for the row's
				// previous item could finish later and overwrite the default image.
				Picasso.with(context).cancelRequest(hold.type_image);
				hold.type_image.setImageResource(R.drawable.commodity_logo_default);
			}

		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView type_image;
		public TextView marketname, an_content;
	}
}
