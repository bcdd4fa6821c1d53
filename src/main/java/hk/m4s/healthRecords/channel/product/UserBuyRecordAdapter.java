/*
 * Backs the purchase-record list by holding the records the activity passes in and building one
 * row per record from list_item_user_gift_record. Each inflated row keeps its child views in a
 * ViewHolder stored as its tag, so recycled rows skip the lookups. getView fills the image, name,
 * time and status icon from the record at that position, loading images through the shared Volley
 * ImageLoader.
 */
package hk.m4s.healthRecords.channel.product;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;

public class UserBuyRecordAdapter extends BaseAdapter {
	
	private UserBuyRecordActivity context;
	private ArrayList<UserBuyRecord> items;
	private ImageLoader imageLoader;
	
	public UserBuyRecordAdapter(UserBuyRecordActivity context,
			ArrayList<UserBuyRecord> userGiftRecords) {
		super();
		this.context = context;
		items = userGiftRecords;
		imageLoader = RequestManager.getImageLoader();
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
	public long getItemId(int position) {
		// The row id is just the position, so a given record's id changes if the list changes.
		return position;
	}
	
	/**
	 * Created once per inflated row and reused whenever the list passes that row back as
	 * convertView.
	 */
	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTimeTitle;
		TextView tvTime;
		ImageView ivIsGet;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_gift_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.gift_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.gift_record_name);
			holder.tvTimeTitle = (TextView) convertView.findViewById(R.id.gift_record_time_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.gift_record_time);
			holder.ivIsGet = (ImageView) convertView.findViewById(R.id.gift_record_isget);
			convertView.setTag(holder);
		}
		
		// A position past the list returns the row unfilled, so a recycled row keeps its old
		// content.
		if (position < items.size()) {
			UserBuyRecord item = items.get(position);
			NetworkImageView ivImg = ((ViewHolder)convertView.getTag()).ivImg;
			// A blank URL still calls setImageUrl with null, so a recycled row drops the previous
			// record's picture and shows the default drawable.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")){
			        ivImg.setDefaultImageResId(R.drawable.activity_default);
			        ivImg.setErrorImageResId(R.drawable.activity_default);
			        ivImg.setImageUrl(item.imgUrl, imageLoader);	        
			} else {
			        ivImg.setDefaultImageResId(R.drawable.activity_default);
			        ivImg.setImageUrl(null, imageLoader);
			}
			TextView tvName = ((ViewHolder)convertView.getTag()).tvName;
			tvName.setText(item.name);
			TextView tvTimeTitle = ((ViewHolder)convertView.getTag()).tvTimeTitle;
			TextView tvTime = ((ViewHolder)convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			ImageView ivIsGet = ((ViewHolder)convertView.getTag()).ivIsGet;
			// Both known states label the time as purchase time and differ only in icon; other
			// values leave the reused row's icon and label as they were.
			switch (item.isGet) {
			case 0:			//未兑换
				ivIsGet.setImageResource(R.drawable.buy_card0);
				tvTimeTitle.setText("购买时间：");
				break;
			case 1:			//已兑换
				ivIsGet.setImageResource(R.drawable.buy_card1);
				tvTimeTitle.setText("购买时间：");
				break;
			}
		}
		return convertView;
	}
}
