/*
 * Adapts a list of UserScoreConsume records to rows of list_item_user_score_consume for a
 * ListView. getView inflates a row once and caches its four text views in a ViewHolder stored as
 * the view tag. When a row is reused, getView only rebinds the text. The adapter keeps the list it
 * was given by reference.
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

public class UserScoreConsumeAdapter extends BaseAdapter {
	/**
	 * Typed as UserScoreActivity, so this adapter can only be built from that screen.
	 */
	private UserScoreActivity context;
	private ArrayList<UserScoreConsume> items;
	
	public UserScoreConsumeAdapter(UserScoreActivity context, ArrayList<UserScoreConsume> items){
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
	public long getItemId(int id) {
		// The position doubles as the row id, so ids do not stay fixed when the data changes.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_score_consume, null);
			ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView)convertView.findViewById(R.id.score_consume_content);
			holder.tvDay = (TextView)convertView.findViewById(R.id.score_consume_day);
			holder.tvMinute = (TextView)convertView.findViewById(R.id.score_consume_minute);
			holder.tvScore = (TextView)convertView.findViewById(R.id.score_consume_score);
			convertView.setTag(holder);
		}
		// A position at or past the list end returns the row unbound instead of throwing.
		if(position<items.size()){
			UserScoreConsume item = items.get(position);
			TextView tvContent = ((ViewHolder)convertView.getTag()).tvContent;
			tvContent.setText(item.content);
			TextView tvDay = ((ViewHolder)convertView.getTag()).tvDay;
			tvDay.setText(item.day);
			TextView tvScore = ((ViewHolder)convertView.getTag()).tvScore;
			// Appends the fixed 分 unit to the score, so "20" shows as "20分".
			tvScore.setText(item.score+"分");
			TextView tvMinute = ((ViewHolder)convertView.getTag()).tvMinute;
			tvMinute.setText(item.minute);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tvContent;
		TextView tvDay;
		TextView tvMinute;
		TextView tvScore;
	}
}
