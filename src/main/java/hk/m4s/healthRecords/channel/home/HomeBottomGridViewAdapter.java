/*
 * Supplies the bottom grid's cells from the HomeBottomItem list built by the home fragment,
 * showing each item's icon and label. Cells are recycled through a ViewHolder stored as the view's
 * tag. Each bind attaches a click listener that opens the screen matching the item's plugin name.
 * It passes the item's title, or for web items its title, top, bottom and URL.
 */
package hk.m4s.healthRecords.channel.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.gift.GiftActivity;
import hk.m4s.healthRecords.channel.web.WebViewActivity;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.plugin.differentstore.DifferentStoreActivity;
import hk.m4s.healthRecords.plugin.service.ServiceActivity;
import hk.m4s.healthRecords.plugin.stores.StoresActivity;
import hk.m4s.healthRecords.plugin.storetwo.StoreTwoActivity;

import java.util.ArrayList;

public class HomeBottomGridViewAdapter extends BaseAdapter {

	private MainActivity context;
	private ArrayList<HomeBottomItem> items;

	/**
	 * Holds the caller's list itself, not a copy.
	 */
	public HomeBottomGridViewAdapter(MainActivity context, ArrayList<HomeBottomItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated only when no recycled one is given; its child views are looked up
		// once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_home_bottom, null);

			ViewHolder holder = new ViewHolder();
			holder.tvImg = (ImageView) convertView.findViewById(R.id.home_bottom_img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.home_bottom_title);

			convertView.setTag(holder);
		}

		// Positions past the end of the list leave the cell as it is.
		if (position < items.size()) {
			final HomeBottomItem item = items.get(position);
			ImageView ivImg = ((ViewHolder) convertView.getTag()).tvImg;
			ivImg.setImageBitmap(item.img);
			TextView tvTitle = ((ViewHolder) convertView.getTag()).tvTitle;
			tvTitle.setText(item.title);
			
			// The listener is replaced on every bind, so a recycled cell opens its current item
			// rather than the one it showed before. An unknown plugin name does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {                               
				
					@Override
					public void onClick(View v) {
						if(item.plugName.equals("M4S_ServiceView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,ServiceActivity.class);
							intent.putExtra("title", item.title);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}else if(item.plugName.equals("M4S_StoresView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,StoresActivity.class);
							intent.putExtra("title", item.title);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}else if(item.plugName.equals("M4S_GiftView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,GiftActivity.class);
							intent.putExtra("title", item.title);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}else if(item.plugName.equals("M4S_WebView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,WebViewActivity.class);
							intent.putExtra("title", item.webTitle);
							intent.putExtra("top", item.webTop);
							intent.putExtra("bottom", item.webBottom);
							intent.putExtra("url", item.webUrl);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}else if(item.plugName.equals("M4S_StoresTwoView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,StoreTwoActivity.class);
							intent.putExtra("title", item.title);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}else if(item.plugName.equals("M4S_DifferentStoresView")){
							Intent intent = new Intent(HomeBottomGridViewAdapter.this.context,DifferentStoreActivity.class);
							intent.putExtra("title", item.title);
							HomeBottomGridViewAdapter.this.context.startActivity(intent);
						}
					}
			});

		}
		return convertView;
	}

	private class ViewHolder {
		ImageView tvImg;
		TextView tvTitle;
	}
}
