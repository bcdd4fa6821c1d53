/*
 * Shows each ShopBeen as a name plus an image loaded through MyImageLoader, and reuses item views
 * through a ViewHolder. The click listener on each item's click_layout reads the position stored
 * in the layout's tag. It then opens the detail screen with the item's id, web url, name, image
 * url and the item itself. list is public so callers can swap it and then call
 * notifyDataSetChanged.
 */
package hk.m4s.healthRecords.channel.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShopItemAdapter extends BaseAdapter {
	String flags;
	Bitmap bi = null;
	/**
	 * Set by setSeclection; stays -1 until then.
	 */
	private  int clickTemp = -1; 
	public  List<ShopBeen> list;
	private LayoutInflater flater;
	private Context context;
	public ShopItemAdapter(Context context,List<ShopBeen> list)
	{
		this.context = context;
		this.list =list;
		flater = LayoutInflater.from(context);
	}
	public void setSeclection(int position) {     
        clickTemp = position;     
    } 

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_grid,null);
			holder.gird_name = (TextView)convertView.findViewById(R.id.gird_name);
			holder.grid_image = (ImageView)convertView.findViewById(R.id.grid_image);
			holder.click_layout = (LinearLayout)convertView.findViewById(R.id.click_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Updated on every bind, recycled views included, because the click listener reads the row
		// position from this tag when tapped.
		holder.click_layout.setTag(position);
		if(list != null) {
			ShopBeen been = list.get(position);
			holder.gird_name.setText(been.getName());
			MyImageLoader.instance().listLoaderImages(been.getUrl(), holder.grid_image,0); 
		}

		holder.click_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read at click time, so if it was swapped after binding, the item now
				// at that index is opened.
				int position = (Integer)v.getTag();
				ShopBeen been = list.get(position);
				Intent goosIntent = new Intent(context,GoodsEventCarActivity.class);
				goosIntent.putExtra("shop_id", been.getShop_id());
				goosIntent.putExtra("url",been.getWeb_url());
				goosIntent.putExtra("title", been.getName());
				goosIntent.putExtra("image", been.getUrl());
				goosIntent.putExtra("been", been);
				context.startActivity(goosIntent);
			}
		});
		return convertView;
	}

   static class ViewHolder {
		public LinearLayout click_layout;
		public TextView gird_name;
		public ImageView grid_image;
		
	}  
}
