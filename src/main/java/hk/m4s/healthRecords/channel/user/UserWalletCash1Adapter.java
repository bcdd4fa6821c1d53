/*
 * Binds a list of UserWalletCash1 payment records into ListView rows for UserWalletCashActivity.
 * The activity builds the list from its server response and reads the public items field to decide
 * whether its empty-state tip shows. Each row is inflated once, its four TextViews are cached in a
 * ViewHolder tag, and later binds only reset their text.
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

public class UserWalletCash1Adapter extends BaseAdapter {
	private UserWalletCashActivity context;
	/**
	 * Public because UserWalletCashActivity checks items.size() when switching tabs; the adapter
	 * holds the caller's list reference, so later changes to it appear on the next bind.
	 */
	public ArrayList<UserWalletCash1> items;

	public UserWalletCash1Adapter(UserWalletCashActivity context, ArrayList<UserWalletCash1> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds and binds a new row view for the position on each call, so the returned object is
		// a View, not the UserWalletCash1 record.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_cash1, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.wallet_cash_time);
			holder.tvId = (TextView) convertView.findViewById(R.id.wallet_cash_id);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.wallet_cash_money);
			holder.tvContent = (TextView) convertView.findViewById(R.id.wallet_cash_content);
			convertView.setTag(holder);
		}
		// A position past the list's end returns the view with whatever text it already had, from
		// inflation or an earlier bind.
		if (position < items.size()) {
			final UserWalletCash1 item = items.get(position);
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			// Each field is prefixed with a space, and a null field shows as " null" through
			// string concatenation.
			tvTime.setText(" " + item.time);
			
			TextView tvId = ((ViewHolder) convertView.getTag()).tvId;
			tvId.setText(" " + item.id);
			
			TextView tvMoney = ((ViewHolder) convertView.getTag()).tvMoney;
			tvMoney.setText(" " + item.money);
			
			TextView tvContent = ((ViewHolder) convertView.getTag()).tvContent;
			tvContent.setText(" " + item.content);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvId;
		TextView tvMoney;
		TextView tvContent;
	}
}
