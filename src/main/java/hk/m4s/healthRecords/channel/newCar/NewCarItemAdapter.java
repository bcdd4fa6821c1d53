/*
 * Binds a list of NewCar records to list rows, one row per record, showing a logo, the style, the
 * displacement and three prices. The adapter keeps the caller's list object, so changes to that
 * list show up once the adapter is told its data changed. Rows are reused through a ViewHolder
 * stored in each row's tag.
 */
package hk.m4s.healthRecords.channel.newCar;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

/**
 * 在线新车列表的条目
 */
public class NewCarItemAdapter extends BaseAdapter {
	public List<NewCar> list;
	private LayoutInflater flater;

	public NewCarItemAdapter(Context context, List<NewCar> list) {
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
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are looked up once and kept in a ViewHolder in the tag; recycled rows skip the
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_newcar, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.newcar_logo);
			holder.car_style = (TextView) convertView.findViewById(R.id.newcar_style);
			holder.disp = (TextView) convertView.findViewById(R.id.newcar_disp);
			holder.new_price = (TextView) convertView.findViewById(R.id.newcar_new_price);
			holder.old_price = (TextView) convertView.findViewById(R.id.newcar_old_price);
			holder.save_price = (TextView) convertView.findViewById(R.id.newcar_save_price);
			// The strike-through is set only when a row is created, and recycled rows keep it
			// because the flag lives on that TextView's paint.
			holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewCar been = list.get(position);
		holder.car_style.setText(been.getCar_style());
		// Values are shown as given with the 万 unit appended and no number formatting, e.g. a new
		// price of "12.5" reads 优惠价:12.5万.
		holder.disp.setText("排量:" + been.getDisp());
		holder.new_price.setText("优惠价:" + been.getNew_price() + "万");
		holder.old_price.setText("指导价:" + been.getOld_price() + "万");
		holder.save_price.setText("省" + been.getSave_price() + "万");
		// Every bind reloads the image, passing the default car drawable, so a recycled row shows
		// the new record's picture.
		MyImageLoader.instance().listLoaderImages(been.getImg(), holder.logo, R.drawable.car);
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView car_style;
		TextView disp;
		TextView new_price;
		TextView old_price;
		TextView save_price;
	}
}
