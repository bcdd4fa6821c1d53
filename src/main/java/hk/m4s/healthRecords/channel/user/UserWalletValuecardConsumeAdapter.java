/*
 * Feeds consumption records to a ListView with one row per record. Recycled rows are reused
 * through a ViewHolder kept in each row's tag. The list passed in is stored by reference, so later
 * changes to it show up in getCount and getView.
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

public class UserWalletValuecardConsumeAdapter extends BaseAdapter {

	private UserWalletValueCardActivity context;
	private ArrayList<UserWalletValuecardConsume> items;

	public UserWalletValuecardConsumeAdapter(UserWalletValueCardActivity context,
			ArrayList<UserWalletValuecardConsume> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly inflated row view for the position instead of the record object, built
		// with no recycled view and no parent.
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
			// A row is inflated only when no recycled view is offered. The holder caches the four
			// TextViews so later binds skip findViewById.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_wallet_valuecard_consume, null);

			ViewHolder vh = new ViewHolder();
			
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_consume_time);
			
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_consume_content);
			
			vh.tvMoney = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_consume_money);
			
			vh.tvCom = (TextView) convertView
					.findViewById(R.id.user_wallet_valuecard_consume_com);

			convertView.setTag(vh);
		}

		// For a position past the end of the list, the row is returned with whatever text it
		// already held.
		if (position < items.size()) {
			UserWalletValuecardConsume item = items.get(position);

			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			// Every value is shown with a leading space, and a null field other than content
			// prints as " null".
			tvTime.setText(" " + item.time);

			TextView tvContent = ((ViewHolder) convertView.getTag()).tvContent;
			// Null content is set to a single space, so a recycled row does not keep an earlier
			// record's text.
			if (item.content != null) {
				tvContent.setText(" " + item.content);
			} else {
				tvContent.setText(" ");
			}

			TextView tvMoney = ((ViewHolder) convertView.getTag()).tvMoney;
			tvMoney.setText(" " + item.money);

			TextView tvCom = ((ViewHolder) convertView.getTag()).tvCom;
			tvCom.setText(" " + item.comName);
			
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvContent;
		TextView tvMoney;
		TextView tvCom;
	}
}
