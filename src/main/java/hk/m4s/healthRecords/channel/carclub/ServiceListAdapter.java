/*
 * Binds a list of ServiceBean to grid cells. getCount reports the list size, and getView inflates
 * or reuses a cell, then fills its name text and loads its avatar with Picasso. The list field is
 * public, so a caller that replaces or edits it must call notifyDataSetChanged before the grid
 * redraws.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;

import java.util.List;

/**
 * Cells of the technician profile's grid of served users: avatar and name.
 */
public class ServiceListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<ServiceBean> list;

	public ServiceListAdapter(Context context, List<ServiceBean> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so getItem and getView are never asked for a position.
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = flater.inflate(R.layout.grid_item_service_user, null);
			vh.logo = (ImageView) convertView.findViewById(R.id.user_logo);
			vh.name = (TextView) convertView.findViewById(R.id.user_name);
			// The ViewHolder is kept as the view's tag, so a recycled cell skips the findViewById
			// lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ServiceBean bean = list.get(position);
		vh.name.setText(bean.getAn_user_name());
		// Both branches load into the ImageView, so a recycled cell never keeps the previous
		// user's avatar. The default head drawable is also the placeholder shown while a URL
		// loads.
		if (bean.getLogo() != null && !bean.getLogo().equals("")) {
			Picasso.with(context).load(bean.getLogo())
					.placeholder(R.drawable.delfut_head).into(vh.logo);
		} else {
			Picasso.with(context).load(R.drawable.delfut_head).into(vh.logo);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
	}
}
