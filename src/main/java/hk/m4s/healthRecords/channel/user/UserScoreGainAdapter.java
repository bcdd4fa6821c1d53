/*
 * Adapts UserScoreGain records to list_item_user_score_gain rows. The three text views are cached
 * in a ViewHolder tag, so a recycled row only rebinds its time, score and reason.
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

public class UserScoreGainAdapter extends BaseAdapter {
	private UserScoreActivity context;
	private ArrayList<UserScoreGain> items;
	
	public UserScoreGainAdapter(UserScoreActivity context, ArrayList<UserScoreGain> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly inflated row view bound to this position, not the UserScoreGain record,
		// and it recycles no view.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_score_gain, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView)convertView.findViewById(R.id.score_gain_time);
			holder.tvScore = (TextView)convertView.findViewById(R.id.score_gain_score);
			holder.tvReason = (TextView)convertView.findViewById(R.id.score_gain_reason);
			convertView.setTag(holder);
		}
		// A position at or past the list size leaves a reused row showing its previous text.
		if(position<items.size()){
			UserScoreGain item = items.get(position);
			TextView tvTime = ((ViewHolder)convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			TextView tvScore = ((ViewHolder)convertView.getTag()).tvScore;
			// The score is shown with the 分 suffix, in the same format as the spent list.
			tvScore.setText(item.score+"分");
			TextView tvReason = ((ViewHolder)convertView.getTag()).tvReason;
			tvReason.setText(item.reason);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tvTime;
		TextView tvScore;
		TextView tvReason;
	}
}
