/*
 * Confirmation screen shown after a submission. It displays the passed title and info, then
 * fetches share data for the given type. Intent extras seed shareUrl, imgUrl, title, id, type and
 * info. getShare posts the type, and when the response has code "0", dataHandlers overwrites
 * shareUrl, imgUrl and title with url, logo and remark. onClick shares whatever values are current
 * at that moment, so a share before the response arrives uses the Intent values. The text views
 * are set only once and don't change after the response.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDetileActivity extends Activity {

	private TextView tousu_name, tousu_detile, titles;
	Context context;
	private MyApplication app;
	/**
	 * The "" defaults are replaced in onCreate by getStringExtra, which returns null for any extra
	 * that is missing.
	 */
	String shareUrl = "", imgUrl = "", title = "", id = "", type = "",
			info = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = MyApplication.getInstance();
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_server_detile);
		shareUrl = getIntent().getStringExtra("url");
		imgUrl = getIntent().getStringExtra("logo");
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("order_id");
		type = getIntent().getStringExtra("types");
		info = getIntent().getStringExtra("info");

		tousu_detile = (TextView) findViewById(R.id.tousu_detile);
		titles = (TextView) findViewById(R.id.title);
		tousu_name = (TextView) findViewById(R.id.tousu_name);
		tousu_name.setText("成功提交" + title);
		// A missing or empty info keeps the text from the layout.
		if (info != null && !info.equals("")) {
			tousu_detile.setText(info);
		}

		titles.setText(title);
		getShare(type, id);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.share_button:
			// Passes the current share fields, which are either the Intent values or the ones from
			// the server response.
			Const.showShare(app, app, "14", shareUrl, imgUrl, title, id);
			break;

		default:
			break;
		}

	}

	Handler dataHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 1 are handled, and getShare is the code that sends them.
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject jo = new JSONObject(response_str);
						// data is read before code is checked, so a response without data throws
						// here and is caught below, leaving the fields unchanged.
						JSONObject rep = jo.getJSONObject("data");
						System.out.println(rep);
						if (jo.get("code").equals("0")) {
							shareUrl = rep.getString("url");
							imgUrl = rep.getString("logo");
							// title takes the server's remark, but the text views keep what
							// onCreate put in them.
							title = rep.getString("remark");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Only type goes into jsonText, together with the stored token and the device type.
	 */
	public void getShare(final String type, final String id) {
		String url = "http://service.example:20008/server/B10003/share/shareResult";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						dataHandlers.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					// Failures are ignored, so the share fields keep their Intent values.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;

				try {
					jsondata = new JSONObject();
					JSONArray jsonLabelsArray = new JSONArray();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", type);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {

					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
