/*
 * Shows the list of goods the signed-in user has bought. onCreate makes sure the application
 * object is ready and shows a blocking progress dialog. It then posts the stored token to the shop
 * goodsList endpoint through RequestManager. The success listener turns each goods_list entry into
 * a UserGiftRecord and hands the list to UserBuyGoodstRecordAdapter. A reply whose code is not
 * "0", or a network error, shows a toast and closes the screen, and onClick also closes it when
 * the view with id back is clicked.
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

import com.android.volley.Request;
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

public class UserActivityBuyRecordActivity extends Activity {

	private MyApplication app;
	private ProgressDialog progress;
	ListView listView;
	private TextView tvNorecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// When getInstance gives null, the app is taken from this Activity and initialised with
		// it, so that app.sp exists before the token is read below.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// The dialog is shown before the layout is set, and both listeners dismiss it before doing
		// anything else.
		progress = ProgressDialog.show(this, null,"正在读取，请稍候...");

		setContentView(R.layout.activity_user_buy_record);
		listView = (ListView) findViewById(R.id.listview);
		((TextView)findViewById(R.id.title)).setText("我购买的过商品");
		tvNorecord = (TextView) findViewById(R.id.norecord);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// A token that was never stored puts null into the request map.
		map.put("token", app.sp.getString("token", null));
		// jsonText is sent as an empty JSON object, "{}".
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(
				Request.Method.POST,
				"http://api.health-app.example:20008/server/B10003/shop/goodsList",
				map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						progress.dismiss();
						try {
							// Code "0" means success; any other code shows the server's info text
							// and closes the screen.
							if (result.getString("code").equals("0")) {
								tvNorecord.setVisibility(View.GONE);
								// A reply without goods_list hides the list and shows the
								// no-record text. An empty goods_list array instead leaves the
								// list visible but empty, with the no-record text hidden by the
								// line above.
								if (result.getJSONObject("data").has("goods_list")) {
									JSONArray activityList = result.getJSONObject("data").getJSONArray("goods_list");
									listView.setVisibility(View.VISIBLE);
									ArrayList<UserGiftRecord> activitys = new ArrayList<UserGiftRecord>();
									for (int i = 0; i < activityList.length(); i++) {
										UserGiftRecord item = new UserGiftRecord();
										JSONObject data = activityList.getJSONObject(i);
										item.id = data.getString("good_id");
										item.imgUrl = data.getString("image_url");
										item.name = data.getString("good_name");
										item.time = data.getString("get_time");
										item.number = data.getString("good_number");
										// The is_get text is trimmed before parsing, so " 1 "
										// becomes 1; the adapter picks its icon from 0 or 1.
										item.isGet=Integer.parseInt(data.getString("is_get").trim());
										activitys.add(item);
									}
									UserBuyGoodstRecordAdapter adapter = new UserBuyGoodstRecordAdapter(
											UserActivityBuyRecordActivity.this, activitys);
									listView.setAdapter(adapter);
								}else{
									listView.setVisibility(View.GONE);
									tvNorecord.setVisibility(View.VISIBLE);//显示没有历史记录
								}
							} else {
								Const.showToast(UserActivityBuyRecordActivity.this,"读取失败："+result.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							// A missing or mistyped JSON field only prints the stack trace. The
							// dialog is already gone, the screen stays open, and any views changed
							// before the failure keep their state.
							e.printStackTrace();
						}
						// The raw response is logged on every successful reply, after parsing has
						// been attempted.
						Log.e("UserActivityRecordActivity", result.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure dismisses the dialog, shows a generic failure toast
						// and closes the screen.
						progress.dismiss();
						Const.showToast(UserActivityBuyRecordActivity.this,"读取失败");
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
