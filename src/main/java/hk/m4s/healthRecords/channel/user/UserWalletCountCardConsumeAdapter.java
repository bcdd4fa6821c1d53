/*
 * Fills ListView rows with UserWalletCountCardConsume entries for
 * UserWalletCountCardDetailActivity, which supplies the list. Each row is inflated once with its
 * three TextViews cached in a ViewHolder tag, and later binds only overwrite their text.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class UserWalletCountCardConsumeAdapter extends BaseAdapter {
	private UserWalletCountCardDetailActivity context;
	private ArrayList<UserWalletCountCardConsume> items;

	public UserWalletCountCardConsumeAdapter(UserWalletCountCardDetailActivity context, ArrayList<UserWalletCountCardConsume> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back a fresh, bound row View for the position instead of the stored entry.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_countcard_consume, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_count);
			holder.tvCom = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_com);
			convertView.setTag(holder);
		}
		// Positions past the end skip binding, so the view keeps any text it already had.
		if (position < items.size()) {
			final UserWalletCountCardConsume item = items.get(position);
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(" " + item.time);
			
			TextView tvCount = ((ViewHolder) convertView.getTag()).tvCount;
			// Count is set without the leading space that time and comName get, and a null count
			// gives empty text instead of printing "null".
			tvCount.setText(item.count);
			
			TextView tvCom = ((ViewHolder) convertView.getTag()).tvCom;
			tvCom.setText(" " + item.comName);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvCount;
		TextView tvCom;
	}
}
