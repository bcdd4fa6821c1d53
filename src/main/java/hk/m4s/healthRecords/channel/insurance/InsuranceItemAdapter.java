/*
 * Binds InsuranceBeen items to list rows, showing each item's name, time, follow count and logo
 * image. The owning activity replaces the public list field and then calls notifyDataSetChanged to
 * redraw. getView inflates a row only when no recycled view is given and caches the child views in
 * a ViewHolder.
 */
package hk.m4s.healthRecords.channel.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class InsuranceItemAdapter extends BaseAdapter {
	private int clickTemp = -1;
	ListView listView;
	private Context context;
	private LayoutInflater flater;
	public List<InsuranceBeen> list;

	String flags;
	Bitmap bi = null;

	public InsuranceItemAdapter(Context context, List<InsuranceBeen> list) {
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
		// The row id is simply the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row stores its ViewHolder as the view's tag, so a recycled row reuses the lookups
		// instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_insurance, null);
			holder.in_names = (TextView) convertView.findViewById(R.id.in_name);
			holder.in_times = (TextView) convertView.findViewById(R.id.in_time);
			holder.in_counts = (TextView) convertView.findViewById(R.id.in_counts);
			holder.in_logo = (ImageView) convertView.findViewById(R.id.in_logo);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.click_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			InsuranceBeen been = list.get(position);
			holder.in_names.setText(been.getNames());
			// Time and count are written only when present; the count is wrapped in a follow-count
			// label.
			if (been.getTimes() != null)
				holder.in_times.setText(been.getTimes());
			if (been.getCounts() != null)
				holder.in_counts.setText("关注: " + been.getCounts() + "次");
			// The logo is loaded by URL through MyImageLoader into the row's ImageView, with
			// R.drawable.car passed as the third argument.
			MyImageLoader.instance().listLoaderImage(been.getUrl(), holder.in_logo, R.drawable.car);
		}
		return convertView;
	}

	static class ViewHolder {
		public LinearLayout layout;
		public TextView in_names, in_times, in_counts;
		public ImageView in_logo;
	}

}
