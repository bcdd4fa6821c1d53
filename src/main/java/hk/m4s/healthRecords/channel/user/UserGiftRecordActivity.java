/*
 * Shows the list of gifts the user has exchanged. onCreate opens a progress dialog and posts a
 * request carrying the stored token. On code "0", it builds one UserGiftRecord per element of
 * data.gift_list and hands the list to a UserGiftRecordAdapter on the list view. In that case the
 * no-record text is hidden. A missing gift_list or a parse failure shows that text instead, while
 * a non-zero code or a network error closes the activity.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGiftRecordActivity extends Activity {

	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvNorecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication)this.getApplication();
			app.init(this);
		}

		// Shown before the layout is set and dismissed first in both request callbacks.
		progress=ProgressDialog.show(this, null, "正在读取，请稍候...");

		setContentView(R.layout.activity_user_gift_record);

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("我兑换过的礼品");

		tvNorecord=(TextView) findViewById(R.id.norecord);

		Map<String, String> map= new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject obj=new JSONObject();
		map.put("jsonText", obj.toString());
		RequestManager.addRequest(new CustomRequest(Method.POST, "http://health.example:20008/server/"+"B10003/gift/getConvertList", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				try {
					if(response.getString("code").equals("0")){
						JSONObject data=response.getJSONObject("data");
						// An absent gift_list counts as no records. A present but empty array
						// still installs an adapter with zero rows and hides the no-record text.
						if(data.has("gift_list")){
							JSONArray jsonArray=response.getJSONObject("data").getJSONArray("gift_list");
							
							ListView listView=(ListView) findViewById(R.id.listview);
							
							ArrayList<UserGiftRecord> gifts=new ArrayList<UserGiftRecord>();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								UserGiftRecord record=new UserGiftRecord();
								JSONObject jo;jo=jsonArray.getJSONObject(i);
								// Every element must carry gift_id, image_url, gift_name, get_time
								// and is_get. A missing key throws JSONException, which drops the
								// whole list and shows the no-record text.
								record.id=jo.getString("gift_id");
								record.imgUrl=jo.getString("image_url");
								record.name=jo.getString("gift_name");
								String time=jo.getString("get_time");
								record.time= time;
								// is_get arrives as a string and is trimmed before parsing; the
								// adapter uses the resulting int to choose the status icon and
								// label.
								record.isGet=Integer.parseInt(jo.getString("is_get").trim());
								gifts.add(record);
							}
							UserGiftRecordAdapter adapter = new UserGiftRecordAdapter(UserGiftRecordActivity.this, gifts);
							listView.setAdapter(adapter);
							tvNorecord.setVisibility(View.GONE);
						}else{//记录为空
							tvNorecord.setVisibility(View.VISIBLE);
						}
					}else{
						// A non-zero code shows the server's info text and closes the activity.
						Const.showToast(UserGiftRecordActivity.this, response.getString("info"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tvNorecord.setVisibility(View.VISIBLE);
				}
				Log.e("UserGiftRecordActivity", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error closes the activity without a message.
				progress.dismiss();
				error.printStackTrace();
				finish();
			}
		}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
