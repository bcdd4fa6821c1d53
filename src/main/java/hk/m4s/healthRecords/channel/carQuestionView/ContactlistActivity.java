/*
 * Fetches the friend list from the server on every resume and shows it in a ListView. onResume
 * raises a progress dialog and calls getFriendList, whose Volley callbacks dismiss it. On success
 * the callback replaces ContactAdapter's list with User objects built from the response. The
 * row-click listener reads that same list, so a tapped position maps to the User just drawn. An
 * empty result shows the tips layout, and a failed request leaves the previous rows in place.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's car friends (those added through userFriendLogAdd, then the members of his clubs),
 * listed by carUserFriendLogList.
 * A row opens the friend's profile (FriendsDeitiActivity, extra "keyCode" = the friend's chat
 * id). The list reloads on every resume, so a friend deleted there disappears here.
 */
public class ContactlistActivity extends Activity implements View.OnClickListener {
	public MyApplication app;
	private Context context;
	/**
	 * Created on the first resume and reused afterwards; both response callbacks dismiss it.
	 */
	private ProgressDialog progress;
	private ImageButton backs;
	private ListView listView;
	private LinearLayout titps_layout;
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		context = this;
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		backs = (ImageButton) findViewById(R.id.show_backs);
		listView = (ListView) findViewById(R.id.list);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		backs.setOnClickListener(this);
		// An empty starting list keeps getCount valid before the first response arrives.
		adapter = new ContactAdapter(new ArrayList<User>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = adapter.list.get(position);
				Intent in = new Intent(ContactlistActivity.this, FriendsDeitiActivity.class);
				// The friend's keyCode from the server, stored as username, becomes the extra.
				in.putExtra("keyCode", user.getUsername());
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-shown on later resumes too, so returning from a profile screen shows the dialog again
		// while the list reloads.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getFriendList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 好友列表
	 */
	public void getFriendList() {
		String url = Const.PATH + Const.CarUserFriendLogList;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so a malformed reply still leaves the screen
						// usable.
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject rep = new JSONObject(response);
							// Success is a "code" equal to the string "0". Any other value shows
							// the server's "info" text and keeps the old list.
							if (rep.get("code").equals("0")) {
								JSONArray array = rep.getJSONObject("data").getJSONArray("data_items");
								List<User> list = new ArrayList<User>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									User user = new User();
									// keyCode becomes the chat id used by the click listener, and
									// userName becomes the nick shown in the row.
									user.setUsername(obj.getString("keyCode"));
									user.setNick(obj.getString("userName"));
									// logoUrl is optional; without it the avatar stays null and
									// the row draws the default head.
									if (obj.has("logoUrl")) {
										user.setAvatar(obj.getString("logoUrl"));
									}
									list.add(user);
								}
								// The list is replaced as a whole, not merged, so friends removed
								// on the server drop out on reload.
								adapter.list = list;
								adapter.notifyDataSetChanged();
								titps_layout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
							} else {
								Toast.makeText(context, rep.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse error is only logged; the dialog is already gone and the
							// list is unchanged.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only dismisses the dialog. No message is shown and the
						// list keeps its previous rows.
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					// The endpoint gets an empty JSON object ("{}") as jsonText. The user is
					// identified by the token, read from the preferences under "phone".
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count and the
		// backoff multiplier; all three come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// Volley delivers responses on the main thread, which is why the listeners touch views
		// directly.
		MyVolley.getRequestQueue().add(postRequest);
	}

	private class ContactAdapter extends BaseAdapter {
		/**
		 * Package-visible so the click listener can read it; getFriendList swaps in a new list.
		 */
		List<User> list;

		ContactAdapter(List<User> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, null);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			User user = list.get(position);
			name.setText(user.getNick());
			// A null or empty avatar URL loads the default head instead, which also replaces the
			// recycled row's old image.
			if (user.getAvatar() != null && !user.getAvatar().equals("")) {
				Picasso.with(context).load(user.getAvatar())
						.placeholder(R.drawable.delfut_head).into(avatar);
			} else {
				Picasso.with(context).load(R.drawable.delfut_head).into(avatar);
			}
			return convertView;
		}
	}
}
