/*
 * Binds a list of TechnicalDetailBean items to list_item_knowlege rows, reusing recycled rows
 * through a ViewHolder kept in each row's tag. Each row shows the user name, a combined level,
 * work and brand line with a type badge, the title and an avatar loaded by MyImageLoader. It also
 * shows a delete button unless the owner flag is "0". The row position is stored in the tags of
 * the button and the avatar so a click can find its bean. setDrawle puts a 40 by 40 drawable on
 * the left of a TextView.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class TeDetailAdapter extends BaseAdapter {
	Bitmap bi = null;
	private Context context;
	/**
	 * Must be non-null while the adapter is attached, because getCount calls size() on it without
	 * a check.
	 */
	public List<TechnicalDetailBean> list;
	private LayoutInflater flater;
	ListView listView;
	String flags;
	SpUtil sp;

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	public TeDetailAdapter(Context context, List<TechnicalDetailBean> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_knowlege, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.user_logo);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.delete_info = (Button) convertView
					.findViewById(R.id.delete_info);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.an_usere);
			holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
			holder.content = (TextView) convertView.findViewById(R.id.an_content);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The tags are reset on every bind because a recycled row still carries the position it
		// showed before.
		holder.delete_info.setTag(position);
		holder.logoImage.setTag(position);
		if (list != null) {
			TechnicalDetailBean bean = list.get(position);
			holder.marketname.setText(bean.getTech_user());
			// lv text is the same for both types, and only the badge differs: "0" shows
			// type_thnical, anything else ranking_lv. A null or empty type clears the text and
			// badge.
			if (bean.getTech_type() != null && !bean.getTech_type().equals("")) {
				if (bean.getTech_type().equals("0")) {
					holder.lv.setText(bean.getTech_lv() + bean.getTech_work()
							+ bean.getTech_brand());
					holder.type_image.setImageResource(R.drawable.type_thnical);
				} else {
					holder.lv.setText(bean.getTech_lv() + bean.getTech_work()
							+ bean.getTech_brand());
					holder.type_image.setImageResource(R.drawable.ranking_lv);
				}
			} else {
				holder.lv.setText("");
				holder.type_image.setImageDrawable(null);
			}
			
			// getTech_owner() must not return null here, or binding the row throws.
			if(bean.getTech_owner().equals("0"))
			{
				holder.delete_info.setVisibility(View.GONE);
			}
			else
			{
				holder.delete_info.setVisibility(View.VISIBLE);
			}
			holder.content.setText(bean.getTech_title());
			// Called on every bind, with delfut_head as the fallback image.
			MyImageLoader.instance().listLoaderImage(bean.getTech_logo(), holder.logoImage,R.drawable.delfut_head);
			// A new listener is attached each bind, and it reads the position from the button's
			// tag rather than from the captured position.
			holder.delete_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int num = (Integer) view.getTag();
					TechnicalDetailBean bean = list.get(num);
				}
			});
		}

		return convertView;
	}
	static class ViewHolder {
		public ImageView logoImage, type_image;
		public TextView marketname, lv, content;
		public Button delete_info;
	}
	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are fixed
	 * at 40 by 40 pixels first.
	 */
	void setDrawle (int id,TextView view)
	{
		Drawable drawable= context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, 40, 40);
		view.setCompoundDrawables(drawable,null,null,null);
	}
}
