/*
 * Turns count cards into ListView rows that open UserWalletCountCardDetailActivity for the tapped
 * card. Rows are grouped by validity year by comparing each card with the one before it. The
 * headers therefore mark year boundaries correctly only when the activity's list keeps cards of
 * the same year next to each other. Inflated row views keep their TextViews in a ViewHolder tag
 * for reuse.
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

public class UserWalletCountCardAdapter extends BaseAdapter {
	private UserWalletCountCardActivity context;
	private ArrayList<UserWalletCountCard> items;

	public UserWalletCountCardAdapter(UserWalletCountCardActivity context, ArrayList<UserWalletCountCard> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly inflated and bound row View, not the UserWalletCountCard at that
		// position.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_countcard, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView) convertView.findViewById(R.id.wallet_countcard_year);
			holder.tvName = (TextView) convertView.findViewById(R.id.wallet_countcard_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.wallet_countcard_leftcount);
			holder.tvValid = (TextView) convertView.findViewById(R.id.wallet_countcard_validtime);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserWalletCountCard item = items.get(position);
			TextView tvYear = ((ViewHolder) convertView.getTag()).tvYear;
			// The year header is only shown for the first card of each year
			if(position == 0 || !item.validYear.equals(items.get(position-1).validYear)){
				// For years X, X, Y at positions 0, 1, 2, headers show at positions 0 and 2 only.
				tvYear.setText(item.validYear);
				tvYear.setVisibility(View.VISIBLE);
			}else {
				// The header must be hidden explicitly because a recycled view may still have it
				// visible from an earlier row.
				tvYear.setVisibility(View.GONE);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			// Appending "" turns a null name into the text "null" rather than passing null.
			tvName.setText(item.name + "");
			
			TextView tvCount = ((ViewHolder) convertView.getTag()).tvCount;
			tvCount.setText(item.count);
			
			TextView tvValid = ((ViewHolder) convertView.getTag()).tvValid;
			tvValid.setText(item.validMonthDay);
			
			// A new listener is set on every bind so a recycled row opens the card it now shows;
			// the listener captures the final item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserWalletCountCardDetailActivity.class);
					// The detail screen receives the card's count_card_id under the key "id".
					intent.putExtra("id", item.id);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvYear;
		TextView tvName;
		TextView tvCount;
		TextView tvValid;
	}
}
