/*
 * Binds lease offers to rows of the list layout, recycling row views through a ViewHolder that
 * caches their child views. Each row takes one of two forms depending on whether the offer has a
 * gear value: a rental form with a vehicle-type icon, usage count and daily price, or a financing
 * form with plain count and time text. The owning screen replaces the public list and calls
 * notifyDataSetChanged to show new pages.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class LeaseItemAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	String flags;
	Bitmap bi = null;
	private int clickTemp = -1;
	ListView listView;

	/**
	 * Public so the screen can swap or extend it; row counts and lookups read it directly.
	 */
	public List<FinancialInfo> list = null;

	public LeaseItemAdapter(Context context, List<FinancialInfo> list) {
		super();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates the layout and caches its views in a holder; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_financeal, null);
			holder.used_names = (TextView) convertView.findViewById(R.id.car_name);
			holder.used_desc = (TextView) convertView.findViewById(R.id.car_desc);
			holder.used_kilo = (TextView) convertView.findViewById(R.id.used_kilo);
			holder.used_count = (TextView) convertView.findViewById(R.id.used_counts);
			holder.chuzu_count = (TextView) convertView.findViewById(R.id.chuzu_counts);
			holder.carType = (ImageView) convertView.findViewById(R.id.cartype);
			holder.logo = (ImageView) convertView.findViewById(R.id.car_logo);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.click_select);
			holder.chuzuLayout = (LinearLayout) convertView.findViewById(R.id.chuzu_layout);
			holder.jinrongLayout = (LinearLayout) convertView.findViewById(R.id.jinrong_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (list != null) {
			FinancialInfo been = list.get(position);
			// 租赁
			if(been.getGear() != null && !been.getGear().equals("")){	
				holder.carType.setVisibility(View.VISIBLE);
				holder.chuzuLayout.setVisibility(View.VISIBLE);
				holder.jinrongLayout.setVisibility(View.GONE);
				holder.chuzu_count.setText(new StringBuilder(String.valueOf(been.getCares())).append("次").toString());
				// Gear "0" shows the auto icon; any other value shows the headcar icon.
				if(been.getGear().equals("0")){
					holder.carType.setImageResource(R.drawable.auto);
				}else{
					holder.carType.setImageResource(R.drawable.headcar);
				}
				holder.used_kilo.setTextColor(Color.parseColor("#ff00ff00"));
				holder.used_kilo.setText(new StringBuilder(String.valueOf(been.getTimes())).append("元/天").toString());
			}else{
				// Each branch sets every visibility and colour it touches, since a recycled row
				// may still carry the other form's settings; here count and time are shown as
				// received, in gray.
				holder.carType.setVisibility(View.GONE);
				holder.chuzuLayout.setVisibility(View.GONE);
				holder.jinrongLayout.setVisibility(View.VISIBLE);
				holder.used_count.setText(been.getCares());	
				holder.used_kilo.setTextColor(Color.parseColor("#a9a9a9"));
				holder.used_kilo.setText(been.getTimes());
			}
			// With a plate, the plate is the row name and the title moves to the description line;
			// without one, the title is the name and the description is hidden.
			if(been.getCar_plate() != null){
				holder.used_desc.setVisibility(View.VISIBLE);
				holder.used_desc.setText(been.getTitle());	
				holder.used_names.setText(been.getCar_plate());
			}else{
				holder.used_desc.setVisibility(View.GONE);
				holder.used_names.setText(been.getTitle());
			}
			// The logo is loaded by URL with the car drawable as the placeholder image.
			MyImageLoader.instance().listLoaderImage(been.getLogos(), holder.logo, R.drawable.car);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView used_names;
		public TextView used_desc;
		public TextView used_kilo;
		public TextView used_count;
		public TextView chuzu_count;
		public ImageView carType;
		public ImageView logo;
		public LinearLayout layout,chuzuLayout,jinrongLayout;
	}
}
