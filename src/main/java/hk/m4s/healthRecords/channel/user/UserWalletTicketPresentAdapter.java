/*
 * Binds transfer records to rows of time, recipient name and recipient phone, each prefixed with a
 * space. A row's three TextViews are found once at inflation and cached in a ViewHolder tag that
 * every later bind reads back.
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
 * 已转赠卡券的转赠记录
 */
public class UserWalletTicketPresentAdapter extends BaseAdapter {
	private UserWalletTicketDetail3Activity context;
	private ArrayList<UserWalletTicketPresent> items;

	public UserWalletTicketPresentAdapter(UserWalletTicketDetail3Activity context, ArrayList<UserWalletTicketPresent> items) {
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
		// Only freshly inflated rows get a holder; the bind below reads it from the tag for both
		// new and recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_ticket_present, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_ticket_present_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.user_wallet_ticket_present_getter_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.user_wallet_ticket_present_getter_tel);
			convertView.setTag(holder);
		}
		// A position past the end of the list leaves the row unchanged instead of throwing.
		if (position < items.size()) {
			UserWalletTicketPresent item = items.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// All three texts are rewritten on every bind, so a recycled row never shows an
			// earlier record. A null field appears as " null" through string concatenation.
			holder.tvTime.setText(" " + item.time);
			holder.tvName.setText(" " + item.getterName);
			holder.tvTel.setText(" " + item.getterTel);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvName;
		TextView tvTel;
	}
}
