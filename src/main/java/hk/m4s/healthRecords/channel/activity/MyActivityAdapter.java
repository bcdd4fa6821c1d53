/*
 * Binds MyActivity entries to list rows that show an image, title, time and a count with a
 * type-dependent label, and opens MyActivityDetailActivity when a row is tapped. It reads directly
 * from the list it was given, so the owning screen changes that list and then calls
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's tag, and
 * images load through the ImageLoader from RequestManager.
 */
package hk.m4s.healthRecords.channel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;

public class MyActivityAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * The same list object the caller owns, kept by reference.
	 */
	private ArrayList<MyActivity> items;

	public MyActivityAdapter(Context context, ArrayList<MyActivity> items) {
		super();
		this.context = context;
		this.items = items;
		imageLoader = RequestManager.getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an id follows the row position rather than the entry.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_activity, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivImg = (NetworkImageView) convertView.findViewById(R.id.home_activity_img);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.home_activity_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.home_activity_time);
			viewHolder.tvCountText = (TextView) convertView.findViewById(R.id.home_activity_count_text);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.home_activity_count);
			convertView.setTag(viewHolder);
		}

		// Positions beyond the list return the row unbound.
		if (position < items.size()) {
			final MyActivity item = items.get(position);

			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// The default image shows while loading and the error image on failure; with no URL,
			// setImageUrl(null) clears any image left from a recycled row and shows the default.
			if (null != item.imgUrl && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(null, imageLoader);
			}
			
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.title);
			
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			
			TextView tvCountText = ((ViewHolder) convertView.getTag()).tvCountText;
			// Types other than "1" to "4" set no label, so a recycled row keeps its previous label
			// text.
			if(item.type.equals("1")) {
				tvCountText.setText("领取人数：");
			}else if(item.type.equals("2")) {
				tvCountText.setText("支付人数：");
			}else if(item.type.equals("3")) {
				tvCountText.setText("报名人数：");
			}else if(item.type.equals("4")) {
				tvCountText.setText("点击人数：");
			}
			
			TextView tvCount = ((ViewHolder) convertView.getTag()).tvCount;
			tvCount.setText(item.count);

			// The listener is set on every bind so a recycled row opens the item now at its
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MyActivityDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("id", item.id);
					b.putString("name", item.title);
					b.putString("type", item.type);
					b.putBoolean("join", item.isJoin);
					b.putString("time", item.time);
					b.putString("url", item.url);
					b.putString("img_url", item.imgUrl);
					if(null!=item.buttons)
						b.putString("buttons", item.buttons);
					// All fields travel in one Bundle under the "keys" extra; "buttons" is
					// included only when the entry had a custom button list.
					intent.putExtra("keys", b);
					context.startActivity(intent);
					if(item.type.equals("4")) {
						
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvCountText;
		TextView tvCount;
	}
}
