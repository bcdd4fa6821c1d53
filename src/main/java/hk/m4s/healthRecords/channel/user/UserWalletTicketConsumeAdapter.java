/*
 * Binds consumption records to rows of time, count and company, each text prefixed with a space.
 * Rows are inflated once, with their three TextViews cached in a ViewHolder stored as the row's
 * tag. Later binds read the tag back and refill it, hiding the count's container when a record has
 * no count.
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

/**
 * 已使用卡券的使用记录
 */
public class UserWalletTicketConsumeAdapter extends BaseAdapter {
	private UserWalletTicketDetail2Activity context;
	private ArrayList<UserWalletTicketConsume> items;

	public UserWalletTicketConsumeAdapter(UserWalletTicketDetail2Activity context, ArrayList<UserWalletTicketConsume> items) {
		this.context = context;
		this.items = items;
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only together with the view, and the bind block below relies on
		// every reused view having come from this branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_ticket_consume, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_ticket_consume_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.user_wallet_ticket_consume_count);
			holder.tvCom = (TextView) convertView.findViewById(R.id.user_wallet_ticket_consume_com);
			convertView.setTag(holder);
		}
		// A position past the end of the list leaves the row as it is instead of throwing.
		if (position < items.size()) {
			UserWalletTicketConsume item = items.get(position);
			// The holder comes from the tag for both new and recycled rows. All three texts and
			// the count's visibility are rewritten, so nothing from an earlier record remains.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tvTime.setText(" " + item.time);
			// 使用次数只在服务器给出 consume_count 时才有
			if (item.count != null) {
				((View) holder.tvCount.getParent()).setVisibility(View.VISIBLE);
				holder.tvCount.setText(" " + item.count);
			} else {
				((View) holder.tvCount.getParent()).setVisibility(View.GONE);
			}
			holder.tvCom.setText(" " + item.comName);
		}
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; it only caches
	 * the three views of one row.
	 */
	private class ViewHolder {
		TextView tvTime;
		TextView tvCount;
		TextView tvCom;
	}
}
