/*
 * Binds notice items into rows showing title, day and time, with grey text for read notices and
 * white and orange for unread ones. Tapping a row opens UserNoticeDetailActivity with the notice's
 * url, title and id, and at the same moment posts a readNotice request. When the server answers
 * code "0", the item is marked read and the list is redrawn, so the row switches to the read
 * colours. The token is read through the owning UserNoticeActivity's app field, which ties this
 * adapter to that activity.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticeAdapter extends BaseAdapter {

	private UserNoticeActivity context;
	/**
	 * The list passed in is held rather than copied, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserNotice> items;


	public UserNoticeAdapter(UserNoticeActivity context,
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
		// Returns a newly inflated row View rather than the data item, because the null
		// convertView forces getView to inflate.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDay;
		TextView tvMinute;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is inflated once and its three TextViews are cached in a ViewHolder tag, which
		// recycled rows reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_notice, null);
			ViewHolder holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);
			holder.tvDay = (TextView) convertView.findViewById(R.id.notice_day);
			holder.tvMinute = (TextView) convertView.findViewById(R.id.notice_minute);

			convertView.setTag(holder);
		}
		// A position past the end of the list leaves the row with whatever text it already held.
		if (position < items.size()) {
			final UserNotice item = items.get(position);
			TextView tvTitle=((ViewHolder) convertView.getTag()).tvTitle;
			tvTitle.setText(item.title);
			TextView tvDay=((ViewHolder) convertView.getTag()).tvDay;
			tvDay.setText(item.day);
			TextView tvMinute=((ViewHolder) convertView.getTag()).tvMinute;
			tvMinute.setText(item.minute);

			// Both branches set all three colours, so a recycled row never keeps the colours of
			// its previous item.
			if(item.isRead){
				tvTitle.setTextColor(context.getResources().getColor(R.color.gray4));
				tvDay.setTextColor(context.getResources().getColor(R.color.gray4));
				tvMinute.setTextColor(context.getResources().getColor(R.color.gray4));
			}else{
				tvTitle.setTextColor(context.getResources().getColor(R.color.textcolor_white));
				tvDay.setTextColor(context.getResources().getColor(R.color.orange));
				tvMinute.setTextColor(context.getResources().getColor(R.color.orange));
			}

			// The listener is replaced on every bind, so it always captures the item now shown in
			// this row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, UserNoticeDetailActivity.class);
					intent.putExtra("url", item.url);
					intent.putExtra("title", item.title);
					intent.putExtra("notice_id", item.id);
					context.startActivity(intent);

					Map<String, String> map = new HashMap<>();
					map.put("device_type", Const.DEVICE_TYPE);
					map.put("token", context.app.sp.getString("token", null));
					try {
						// The request body is {"notice_id": id} for the tapped notice.
						map.put("jsonText", new JSONObject().put("notice_id", item.id).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://server.example:20008/server/B10003/notice/readNotice",map,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// Only code "0" marks the item read; any other answer
										// leaves the row in unread colours.
										if(response.getString("code").equals("0")) {
											item.isRead = true;
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Log.e("UserNoticeActivity", response.toString());
								}
							}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					}), "getCode");
				}
			});
		}
		return convertView;
	}

}
