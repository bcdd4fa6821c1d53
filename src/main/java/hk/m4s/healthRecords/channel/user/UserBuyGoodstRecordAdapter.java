/*
 * Binds UserGiftRecord goods rows for UserActivityBuyRecordActivity. getView inflates
 * list_item_user_buygoods_record only for a new view and caches its six child views in a
 * ViewHolder tag. It then fills the image through the shared Volley ImageLoader, the name, the
 * quantity, the time and an icon chosen by isGet. getItem returns a freshly built row view rather
 * than the record.
 */
package hk.m4s.healthRecords.channel.user;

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

public class UserBuyGoodstRecordAdapter extends BaseAdapter {

	private UserActivityBuyRecordActivity context;
	private ArrayList<UserGiftRecord> items;

	private ImageLoader imageLoader;

	public UserBuyGoodstRecordAdapter(UserActivityBuyRecordActivity context, ArrayList<UserGiftRecord> items) {
		this.context = context;
		this.items = items;
		// All rows share the ImageLoader from RequestManager.
		imageLoader = RequestManager.getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get a newly built View with no parent, not the UserGiftRecord.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new view is inflated and tagged; recycled ones keep their holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_buygoods_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.gift_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.gift_record_name);
			holder.tvTimeTitle = (TextView) convertView.findViewById(R.id.gift_record_time_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.gift_record_time);
			holder.ivIsGet = (ImageView) convertView.findViewById(R.id.gift_record_isget);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.gift_record_number);
			convertView.setTag(holder);
		}

		// Out-of-range positions return the view without binding.
		if (position < items.size()) {
			UserGiftRecord item = items.get(position);
			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// A blank or null URL clears the image to the default drawable, so that a recycled row
			// does not keep an earlier picture.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(null, imageLoader);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			TextView tvNumber = ((ViewHolder) convertView.getTag()).tvNumber;
			// The quantity follows a fixed prefix; for example, number "3" shows "购买数量  3".
			tvNumber.setText("购买数量  "+ item.number);
			TextView tvTimeTitle = ((ViewHolder) convertView.getTag()).tvTimeTitle;
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			ImageView ivIsGet = ((ViewHolder) convertView.getTag()).ivIsGet;
			// isGet 0 and 1 pick buy_card0 and buy_card1 and set the same time title. Any other
			// value changes neither, so a recycled row keeps its previous icon and title.
			switch (item.isGet) {
			case 0:
				ivIsGet.setImageResource(R.drawable.buy_card0);
				tvTimeTitle.setText("购买时间：");
				break;
			case 1:
				ivIsGet.setImageResource(R.drawable.buy_card1);
				tvTimeTitle.setText("购买时间：");
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Caches the six child views found once per inflated row.
	 */
	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvTimeTitle;
		TextView tvNumber;
		ImageView ivIsGet;
	}
}
