/*
 * Lists push settings, each row showing a name and a toggle button whose background shows on for
 * "0" and off for any other value. A tap flips the item's value at once and posts push_id and the
 * new val to push/set. The old value is put back if the server returns a non-"0" code, the reply
 * cannot be parsed, or the request fails. The list is redrawn only on success. The token is read
 * through UserPushSetActivity's app field.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class UserPushAdapter extends BaseAdapter {

	private LayoutInflater flater;
	private UserPushSetActivity context;
	/**
	 * Held rather than copied, and public, so the owner and this adapter share one list.
	 */
	public ArrayList<UserPush> items;

	public UserPushAdapter(UserPushSetActivity context,
						   ArrayList<UserPush> items) {
		this.context = context;
		this.items = items;
		flater=LayoutInflater.from(context);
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

	private class ViewHolder {
		TextView tvTitle;
		Button turnOn;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_push, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.push_name);
			holder.turnOn = (Button) convertView.findViewById(R.id.push_on);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the button so the click handler looks up the item this row
		// shows now, even after the row is recycled.
		holder.turnOn.setTag(position);

		UserPush item = items.get(position);
		holder.tvTitle.setText(item.getPush_name());
		// Any value other than "0" shows the off background.
		if(item.getPush_val().equals("0")){
			holder.turnOn.setBackgroundResource(R.drawable.push_on);
		}else{
			holder.turnOn.setBackgroundResource(R.drawable.push_off);
		}
		holder.turnOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (int) v.getTag();
				final UserPush item = items.get(i);
				// oldVal lets every failure path undo the flip, e.g. "0" becomes "1" and is sent,
				// and a failed request restores "0".
				final String oldVal = item.getPush_val();

				if(item.getPush_val().equals("0")){
					item.setPush_val("1");
				}else{
					item.setPush_val("0");
				}
				Map<String, String> map = new HashMap<>();
				map.put("device_type", Const.DEVICE_TYPE);
				map.put("token", context.app.sp.getString("token", null));
				try {
					map.put("jsonText", new JSONObject().put("push_id",item.getPush_id()).
							put("val",item.getPush_val()).toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://server.example:20008/server/B10003/push/set",map,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									if(response.getString("code").equals("0")) {
										// The click never changed the button background, so on
										// rollback no redraw is needed; on success this redraw
										// shows the new state.
										notifyDataSetChanged();
									} else {
										item.setPush_val(oldVal);
									}
								} catch (JSONException e) {
									item.setPush_val(oldVal);
									e.printStackTrace();
								}
								Log.e("UserNoticeActivity", response.toString());
							}
						}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						item.setPush_val(oldVal);
						error.printStackTrace();
					}
				}), "getCode");
			}
		});

		return convertView;
	}

}
