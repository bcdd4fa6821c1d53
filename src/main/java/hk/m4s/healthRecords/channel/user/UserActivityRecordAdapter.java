/*
 * Feeds UserActivityRecord rows into a ListView. getView inflates list_item_user_activity_record
 * only for a new view and stores its four child views in a ViewHolder tag. It then binds the image
 * through the shared Volley ImageLoader, the name, the time and a label derived from the type
 * code. getItem builds a fresh row view instead of returning the record.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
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

public class UserActivityRecordAdapter extends BaseAdapter {

	private UserActivityRecordActivity context;
	private ArrayList<UserActivityRecord> items;

	private ImageLoader imageLoader;

	public UserActivityRecordAdapter(UserActivityRecordActivity context, ArrayList<UserActivityRecord> items) {
		this.context = context;
		this.items = items;
		// One shared ImageLoader from RequestManager serves all rows.
		imageLoader = RequestManager.getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get a newly inflated and bound View with no parent, not the UserActivityRecord
		// itself.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable across list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already carry their ViewHolder tag, so only new views are inflated and
		// looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_activity_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.activity_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.activity_record_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.activity_record_time);
			holder.tvType = (TextView) convertView.findViewById(R.id.activity_record_type);
			convertView.setTag(holder);
		}

		// A position beyond the list returns the view without binding any data.
		if (position < items.size()) {
			UserActivityRecord item = items.get(position);
			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// A null or whitespace-only URL sets the image URL to null. This clears any picture
			// left by a recycled row and shows the default drawable.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(null, imageLoader);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			// Prefixing with "" turns a null name into the text "null" instead of failing.
			tvName.setText(""+ item.name);
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText("" + item.time);
			//type:0普通类，1领取类，2支付类，3报名类，4关爱类
			String type="";
			// The type must be non-null. For example, "2" gives the payment label 支付类, while "0"
			// or any unknown code leaves the label empty.
			if(item.type.equals("1")){
				type="领取类";
			}else if(item.type.equals("2")){
				type="支付类";
			}else if(item.type.equals("3")){
				type="报名类";
			}else if(item.type.equals("4")){
				type="关爱类";
			}
			TextView tvType = ((ViewHolder) convertView.getTag()).tvType;
			tvType.setText(type);
		}
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvType;
	}
}
