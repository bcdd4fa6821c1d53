/*
 * Feeds a list or grid with one row per Gift, taken from a list the caller supplies and may later
 * replace through the public items field. Each row shows an image loaded through the shared Volley
 * image loader, plus the name, the score and a stock line. Tapping a row opens GiftDetailActivity
 * with that gift's id, score, left and detail url as extras. Row views are recycled, and their
 * child views are cached in a ViewHolder stored as the view's tag.
 */
package hk.m4s.healthRecords.channel.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.gift.Gift;
import hk.m4s.healthRecords.channel.gift.GiftDetailActivity;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.List;

public class GiftsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public so the owner can swap in a new list and then call notifyDataSetChanged; getCount
	 * reads its size, so a null list throws.
	 */
	public List<Gift> items;
	private ImageLoader imageLoader;
	

	public GiftsAdapter(Context context, List<Gift> items) {
		this.context = context;
		this.items = items;
		// Fetched once per adapter; every row's image request goes through this loader.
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
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a holder here; recycled views keep the tag set below,
		// so every view reaching the tag lookups carries a ViewHolder.
		if (convertView == null) {
			// Inflated with a null parent, so the parent does not apply the row root's layout
			// params; the lint warning for this is suppressed above.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_score, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.home_gift_img);
			
			holder.tvName = (TextView) convertView.findViewById(R.id.home_gift_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.home_gift_score);
			holder.home_gift_yue = (TextView) convertView.findViewById(R.id.home_gift_yue);
			
			
			
			convertView.setTag(holder);
		}

		// A position past the current list end binds nothing, and the returned view keeps whatever
		// it showed before.
		if (position < items.size()) {
			final Gift item = items.get(position);
			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// A null url, or one that is empty after trimming, takes the else branch.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				// A null url clears any load the recycled view still had pending and shows the
				// default image, so a reused row does not keep the previous gift's picture.
				ivImg.setImageUrl(null, imageLoader);
			}
			
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			
			TextView tvScore = ((ViewHolder) convertView.getTag()).tvScore;
			tvScore.setText(item.score);
			
			TextView tvLeft = ((ViewHolder) convertView.getTag()).home_gift_yue;
			tvLeft.setText("库存量："+item.left);
			
			// The listener is replaced on every bind and captures this position's item, so a
			// recycled row opens the gift it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GiftDetailActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("score", item.score);
					intent.putExtra("left", item.left);
					intent.putExtra("url", item.detailUrl);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
		
		/**
		 * Holds a row's child views so findViewById runs only once per inflated row.
		 */
		private class ViewHolder {
			NetworkImageView ivImg;
			TextView tvName;
			TextView tvLeft;
			TextView tvScore;
			TextView home_gift_yue;
			
		}

	}
