/*
 * Binds a list of stored-value card recharge records to list rows, one row per record showing its
 * time and amount. A row is inflated only when no recycled view is offered, and its two text views
 * are kept in a ViewHolder tag, so reused rows skip the findViewById lookups.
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
 * 储值卡充值记录
 */
public class UserWalletValuecardRechargeAdapter extends BaseAdapter {

	private UserWalletValueCardActivity context;
	private ArrayList<UserWalletValuecardRecharge> items;

	public UserWalletValuecardRechargeAdapter(UserWalletValueCardActivity context,
			ArrayList<UserWalletValuecardRecharge> items) {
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
		if (convertView == null) {
			// The row is inflated without a parent, which the lint suppression above accepts.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_wallet_valuecard_recharge, null);
			ViewHolder vh = new ViewHolder();
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_recharge_time);
			vh.tvMoney = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_recharge_money);
			convertView.setTag(vh);
		}
		// A position at or beyond the list size leaves the row as it is, showing any text it held
		// before.
		if (position < items.size()) {
			UserWalletValuecardRecharge item = items.get(position);
			ViewHolder vh = (ViewHolder) convertView.getTag();
			// A space is put in front of each value; a null time or money shows as " null".
			vh.tvTime.setText(" " + item.time);
			vh.tvMoney.setText(" " + item.money);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvMoney;
	}
}
