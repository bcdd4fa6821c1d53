/*
 * Binds ShopBeen products to grid cells that show an image, a name, the current price, the
 * struck-through original price and the buyer count. Cells are reused through a ViewHolder kept in
 * each view's tag, so the child views are looked up once per cell.
 */
package hk.m4s.healthRecords.channel.product;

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
 * 分类商品格子：图片、名称、现价、原价、购买人数
 */
public class GirdTypeItemAdapter extends BaseAdapter {
	public List<ShopBeen> list;
	private LayoutInflater flater;

	public GirdTypeItemAdapter(Context context, List<ShopBeen> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_grid_type, null);
			holder.image = (ImageView) convertView.findViewById(R.id.type_image);
			holder.name = (TextView) convertView.findViewById(R.id.type_name);
			holder.newprice = (TextView) convertView.findViewById(R.id.type_newprice);
			holder.oldprice = (TextView) convertView.findViewById(R.id.type_oldprice);
			holder.counts = (TextView) convertView.findViewById(R.id.type_counts);
			// Set once when a cell is created; recycled cells keep the strike-through on that
			// paint.
			holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopBeen been = list.get(position);
		holder.name.setText(been.getName());
		// A null current price leaves the field blank; otherwise the price gets a ¥ prefix, e.g.
		// "99" reads ¥99.
		holder.newprice.setText(been.getNewprice() == null ? "" : "¥" + been.getNewprice());
		holder.oldprice.setText("¥" + been.getOldprice());
		// A null count blanks the field, and "12" reads 12人购买.
		holder.counts.setText(been.getCounts() == null ? "" : been.getCounts() + "人购买");
		// Every bind reloads the image and passes the default product drawable, so a recycled cell
		// shows the new product's picture.
		MyImageLoader.instance().listLoaderImages(been.getUrl(), holder.image, R.drawable.commodity_logo_default);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView newprice;
		TextView oldprice;
		TextView counts;
	}
}
