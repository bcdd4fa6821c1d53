/*
 * Binds a list of User objects to rows that show an avatar, a nickname and a remove icon. Tapping
 * the icon tells the registered Listener the user's username, removes that user from the list and
 * refreshes the view. The list is held by reference and is public, so a removal also shows in the
 * caller's list.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.List;

/**
 * 适配器
 * 
 */
public class SelectCarFriendsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	public List<User> list;
	ListView listView;
	Bitmap bi = null;
	SpUtil sp;

	/**
	 * The list is kept by reference and must not be null, because getCount calls list.size()
	 * directly.
	 */
	public SelectCarFriendsAdapter(Context c, List<User> list) {
		context = c;
		this.list = list;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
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
		// The position is used as the id, so ids shift down by one for every row after a removed
		// user.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; its child views are cached in
		// a ViewHolder stored as the row's tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_select_car_friends, null);
			holder.type_image = (ImageView) convertView.findViewById(R.id.user_logo);
			holder.marketname = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_select = (ImageView) convertView.findViewById(R.id.user_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored again on every bind, so a recycled row's click handler reads the
		// position it shows now, not the one it had when first inflated.
		holder.user_select.setTag(position);
		if (list != null) {
			final User user = list.get(position);
			holder.marketname.setText(user.getNick());
			// A null or empty avatar skips the Picasso load and shows the default image.
			if (user.getAvatar() != null && !user.getAvatar().equals("")) {
				Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.commodity_logo_default)
						.into(holder.type_image);
			} else {
				// Cancelling first stops an earlier, still pending load for this recycled view
				// from replacing the default image later.
				Picasso.with(context).cancelRequest(holder.type_image);
				holder.type_image.setImageResource(R.drawable.commodity_logo_default);
			}
		}
		
		holder.user_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				final User user = list.get(p);
				
				
				// The listener is optional and is told before the removal, while the username can
				// still be read from the list.
				if (mListener != null) {
					mListener.onDelete(user.getUsername());
				}
				// 删除
				list.remove(p);
				// 通知数据刷新
				SelectCarFriendsAdapter.this.notifyDataSetChanged(); // 必须要
			}
		});
		return convertView;
	}

	/**
	 * Only one listener is held; a later registerListener call replaces the earlier one.
	 */
	private SelectCarFriendsAdapter.Listener mListener = null;

	public void registerListener(SelectCarFriendsAdapter.Listener listener) {
		this.mListener = listener;
	}

	public interface Listener {
		/**
		 * 点击后的事件处理
		 * 
		 * @param username
		 */
		public void onDelete(String username);
	}

	
	static class ViewHolder {
		public ImageView type_image;
		public TextView marketname;
		public ImageView user_select;
	}

}
