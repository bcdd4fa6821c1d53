/*
 * Binds a list of UserGiftRecord objects to list rows. getView inflates a row only when no
 * recycled view is supplied and caches that row's child views in a ViewHolder stored as its tag.
 * It then fills in the image, name and time, and uses isGet to pick the status icon and the time
 * label. The list passed in is kept by reference, not copied.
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

public class UserGiftRecordAdapter extends BaseAdapter {

	private UserGiftRecordActivity context;
	private ArrayList<UserGiftRecord> items;
	private ImageLoader imageLoader;
	
	public UserGiftRecordAdapter(UserGiftRecordActivity context, ArrayList<UserGiftRecord> items) {
		this.context=context;
		this.items=items;
		// Shared Volley image loader used by every row's NetworkImageView.
		imageLoader= RequestManager.getImageLoader();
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
		// The position itself serves as the row id.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only for a fresh view; a recycled convertView already carries its
		// holder in the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_user_gift_record, null);
			ViewHolder holder=new ViewHolder();
			holder.ivImg=(NetworkImageView) convertView.findViewById(R.id.gift_record_img);
			holder.tvName=(TextView) convertView.findViewById(R.id.gift_record_name);
			holder.tvTimeTitle=(TextView) convertView.findViewById(R.id.gift_record_time_title);
			holder.tvTime=(TextView) convertView.findViewById(R.id.gift_record_time);
			holder.ivIsGet=(ImageView) convertView.findViewById(R.id.gift_record_isget);
			convertView.setTag(holder);
		}
		
		// Positions at or past the list size return the row unchanged.
		if(position<items.size()){
			UserGiftRecord item=items.get(position);
			
			NetworkImageView iv=((ViewHolder)convertView.getTag()).ivImg;
			// A blank or null URL loads nothing and clears any previous request, so a recycled row
			// shows the default image rather than the last row's picture.
			if(item.imgUrl!=null&&!item.imgUrl.trim().equals("")){
				iv.setDefaultImageResId(R.drawable.activity_default);
				iv.setErrorImageResId(R.drawable.activity_default);
				iv.setImageUrl(item.imgUrl, imageLoader);
			}else{
				iv.setDefaultImageResId(R.drawable.activity_default);
				iv.setImageUrl(null, imageLoader);
			}
			
			TextView tvName=((ViewHolder)convertView.getTag()).tvName;
			tvName.setText(item.name);
			
			TextView tvTimeTitle=((ViewHolder)convertView.getTag()).tvTimeTitle;
			TextView tvTime=((ViewHolder)convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			
			ImageView ivIsGet=((ViewHolder)convertView.getTag()).ivIsGet;
			
			// Values 0 and 2 give the exchange-time label with their own icons, and 1 gives the
			// receipt-time label. Any other value leaves the icon and label as they were on the
			// reused row.
			switch (item.isGet) {
			case 0:
				ivIsGet.setImageResource(R.drawable.gift_card0);
				tvTimeTitle.setText("兑换时间：");
				break;
			case 1:
				ivIsGet.setImageResource(R.drawable.gift_card1);
				tvTimeTitle.setText("领取时间：");
				break;
			case 2:
				ivIsGet.setImageResource(R.drawable.gift_card2);
				tvTimeTitle.setText("兑换时间：");
				break;
			default:
				break;
			}
			
		}
		
		
		return convertView;
	}

	/**
	 * Holds one row's child views so that getView avoids repeated findViewById calls.
	 */
	private class ViewHolder{
		NetworkImageView ivImg;
		TextView tvName,tvTime,tvTimeTitle;
		ImageView ivIsGet;
	}
	
}
