/*
 * Adapts a list of UserWalletTicket items into rows for the ticket list screen. Each row shows the
 * name, the month-day part of the validity and a coloured state label. A year header appears only
 * at the first row of each run of equal years. Tapping a row opens a detail screen chosen by the
 * ticket's state and passes the ticket id.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

public class UserWalletTicketAdapter extends BaseAdapter {
	private ArrayList<UserWalletTicket> items;
	/**
	 * Held as the concrete activity and used both to inflate rows and to start the detail
	 * activities.
	 */
	private UserWalletTicketActivity context;
	public UserWalletTicketAdapter(UserWalletTicketActivity context,
			ArrayList<UserWalletTicket> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches the four text views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView tvYear;
		TextView tvName;
		TextView tvValid;
		TextView tvState;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_wallet_ticket, null);
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView) convertView
					.findViewById(R.id.wallet_ticket_year);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.wallet_ticket_name);
			holder.tvValid = (TextView) convertView
					.findViewById(R.id.wallet_ticket_validtime);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.wallet_ticket_state);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserWalletTicket item = items.get(position);
			TextView tvYear = ((ViewHolder) convertView.getTag()).tvYear;
			// the year is shown only where it differs from the previous item
			if(position == 0 || !item.validYear.equals(items.get(position-1).validYear)){
				tvYear.setText(item.validYear);
				tvYear.setVisibility(View.VISIBLE);
			}else{
				tvYear.setVisibility(View.GONE);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			TextView tvValid = ((ViewHolder) convertView.getTag()).tvValid;
			tvValid.setText(item.validMonthDay);
			TextView tvCount = ((ViewHolder) convertView.getTag()).tvState;
			// Labels read unused for "0" in opaque green, used for "1" and expired for "3" in
			// white at 0x33 alpha (about 20% opacity), and transferred for "2" in opaque orange.
			if(item.state.equals("0")){
				tvCount.setTextColor(0xFF00FF00);
				tvCount.setText("未使用");
			}else if(item.state.equals("1")){
				tvCount.setTextColor(0x33FFFFFF);
				tvCount.setText("已使用");
			}else if(item.state.equals("2")){
				tvCount.setText("已转赠");
				tvCount.setTextColor(0xFFEB6100);
			}else if(item.state.equals("3")){
				tvCount.setTextColor(0x33FFFFFF);
				tvCount.setText("已过期");
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// State "3" reuses the unused-ticket detail screen with expired set, which
					// hides its share button row.
					if(item.state.equals("0")){
						intent = new Intent(context, UserWalletTicketDetail1Activity.class);
					}else if(item.state.equals("1")){
						intent = new Intent(context, UserWalletTicketDetail2Activity.class);
					}else if(item.state.equals("2")){
						intent = new Intent(context, UserWalletTicketDetail3Activity.class);
					}else if(item.state.equals("3")){
						intent = new Intent(context, UserWalletTicketDetail1Activity.class);
						intent.putExtra("expired", true);
					}
					intent.putExtra("id", item.id);
					context.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}
}
