/*
 * Binds the same kind of notice items for UserNoticesActivity, filling a title view, a content
 * view and a time view. Read items are grey, while unread items show a black title and orange
 * content and time. Tapping a row opens NoticeDetaileActivity and passes the day field as
 * "contents", together with the title, id and userType. No read request is sent, so a row's
 * colours change only when its data changes.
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
import hk.m4s.healthRecords.channel.notice.NoticeDetaileActivity;
import hk.m4s.healthRecords.channel.notice.UserNoticesActivity;

import java.util.ArrayList;

public class UserNoticeAdapters extends BaseAdapter {

	private UserNoticesActivity context;
	private ArrayList<UserNotice> items;


	public UserNoticeAdapters(UserNoticesActivity context,
							  ArrayList<UserNotice> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// The null convertView makes getView inflate a new row, so a View is returned rather than
		// the data item.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvonctent;
		TextView tvMinute;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_notices, null);
			ViewHolder holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);
			holder.tvonctent = (TextView) convertView.findViewById(R.id.notice_content);
			holder.tvMinute = (TextView) convertView.findViewById(R.id.notice_minute);

			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserNotice item = items.get(position);
			TextView tvTitle=((ViewHolder) convertView.getTag()).tvTitle;
			tvTitle.setText(item.title);
			// The content view is filled from item.day, the same field the tap sends as
			// "contents".
			TextView tvDay=((ViewHolder) convertView.getTag()).tvonctent;
			tvDay.setText(item.day);
			TextView tvMinute=((ViewHolder) convertView.getTag()).tvMinute;
			tvMinute.setText(item.minute);

			// Every branch sets all three colours, so recycled rows do not carry over stale
			// colours.
			if(item.isRead){
				tvTitle.setTextColor(context.getResources().getColor(R.color.carclub_text_gray));
				tvDay.setTextColor(context.getResources().getColor(R.color.carclub_text_gray));
				tvMinute.setTextColor(context.getResources().getColor(R.color.carclub_text_gray));
			}else{
				tvTitle.setTextColor(context.getResources().getColor(R.color.carclub_text_black));
				tvDay.setTextColor(context.getResources().getColor(R.color.orange));
				tvMinute.setTextColor(context.getResources().getColor(R.color.orange));
			}

			// Rebound on each getView, so the tap always opens the item shown at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, NoticeDetaileActivity.class);
					intent.putExtra("contents", item.day);
					intent.putExtra("title", item.title);
					intent.putExtra("notice_id", item.id);
					intent.putExtra("notice_type", item.userType);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
