/*
 * A list adapter that renders each GoodsBeen of an order as a row with name, quantity, unit price,
 * a line total and an image loaded through MyImageLoader. The line total is the parsed quantity
 * times the parsed price, rounded to two places by roundDouble. Rows reuse their child views
 * through a ViewHolder kept as the view tag.
 */
package hk.m4s.healthRecords.channel.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

public class GoodsOrderItemAdapter extends BaseAdapter {

	String flags;
	ListView listView;
	// 填充数据的list
	public List<GoodsBeen> list;
	// 上下文
	private Context context;
	private int clickTemp = -1;
	// 用来导入布局
	private LayoutInflater flater;
	public String isCheck = "1";
	Bitmap bi = null;
	private TextView textview;

	public GoodsOrderItemAdapter(Context context, List<GoodsBeen> list,TextView textview) {
		this.context = context;
		this.list = list;
		this.textview = textview;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up only once; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// 导入布局并赋值给convertview
			convertView = flater.inflate(R.layout.list_item_order_goods, null);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.grid_image = (ImageView) convertView
					.findViewById(R.id.goods_logo);
			holder.home_order_count=(TextView) convertView.findViewById(R.id.order_numbers);
			holder.moneys=(TextView) convertView.findViewById(R.id.home_order_price);
			holder.total_money=(TextView) convertView.findViewById(R.id.home_order_total);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			GoodsBeen  been= list.get(position);
			holder.goods_name.setText(been.getGoods_name());
			holder.home_order_count.setText(been.getGoods_count());
			holder.moneys.setText(been.getMoneys());
			// The quantity must parse as an integer and the price as a double; e.g. "3" and "2.50"
			// give 7.5, shown as "7.5".
			Double numbers=Integer.parseInt(been.getGoods_count())*Double.parseDouble(been.getMoneys());
			holder.total_money.setText(String.valueOf(roundDouble(numbers, 2)));
			MyImageLoader.instance().listLoaderImage(been.getUrl(),
					holder.grid_image, 0);
		}

		return convertView;

	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		public TextView goods_name,home_order_count;
		public ImageView grid_image;
		public ImageView add_price;
		public ImageView sale_price;
		public ImageView close;
		public Button checked;
		public TextView moneys,total_money;
	}
	/**
	 * Rounds half up by adding 0.5 to the scaled value before flooring. For example, 7.125 at
	 * precision 2 scales to 712.5 and floors 713.0 to give 7.13. A negative half moves toward
	 * positive, so -7.125 gives -7.12.
	 */
	public static Double roundDouble(double val, int precision) {  
		Double ret = null;  
	        try {  
	            double factor = Math.pow(10, precision);  
	            ret = Math.floor(val * factor + 0.5) / factor;  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return ret;  
	    } 

}
