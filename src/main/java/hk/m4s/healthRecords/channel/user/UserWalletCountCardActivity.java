/*
 * Fetches the user's count cards in one POST request on creation and lists them in a single
 * ListView, with a tip view shown when there is nothing to list. A progress dialog covers the
 * request, and both listeners dismiss it. Each entry of count_card_list becomes a
 * UserWalletCountCard whose validity date is split into year and month-day.
 * UserWalletCountCardAdapter uses the year part to print a header wherever the year changes.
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

public class UserWalletCountCardActivity extends Activity {
	private TextView tips;
	private MyApplication app;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(UserWalletCountCardActivity.this);
		}
		progress = ProgressDialog.show(UserWalletCountCardActivity.this, null , "正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_countcard);
		tips = (TextView) findViewById(R.id.tips);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// The token comes from the shared preferences held by MyApplication; null is sent when
		// none is stored.
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonObj = new JSONObject();
		map.put("jsonText", jsonObj.toString());
		final String url = "http://api.example:20008/server/B10003/wallet/getCountCardRecord";
		Log.e(url + "请求参数：", map.keySet().toString());
		CustomRequest request = new CustomRequest(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				try {
					System.out.println(response);
					if (response.getString("code").equals("0")) {
						// A missing count_card_list shows the tip and leaves the list view
						// untouched.
						if(response.getJSONObject("data").has("count_card_list")){
							JSONArray countCardList = response.getJSONObject("data").getJSONArray("count_card_list");
							ListView listView = (ListView) findViewById(R.id.listview);
							ArrayList<UserWalletCountCard> countCards = new ArrayList<UserWalletCountCard>();							
							for (int i = 0; i < countCardList.length(); i++) {
								JSONObject obj = countCardList.getJSONObject(i);
								UserWalletCountCard countCard = new UserWalletCountCard();
								countCard.id = obj.getString("count_card_id");
								countCard.name = obj.getString("name");
								// The remaining use count is kept as the server's string.
								countCard.count = obj.getString("left_count");
								String time = obj.getString("vaild_time");
								// Splits at the first hyphen, so a value shaped yyyy-MM-dd gives
								// validYear yyyy and validMonthDay MM-dd. With no hyphen, indexOf
								// returns -1 and substring(0, -1) throws
								// StringIndexOutOfBoundsException, which the JSONException handler
								// below does not catch.
								countCard.validYear = time.substring(0, time.indexOf("-"));
								countCard.validMonthDay = time.substring(time.indexOf("-") + 1);
								countCards.add(countCard);
							}
							// An empty list hides the ListView and shows the tip, and a non-empty
							// list does the reverse; the adapter is set either way.
							if(countCards.size() > 0){
								tips.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}else {
								listView.setVisibility(View.GONE);
								tips.setVisibility(View.VISIBLE);
							}
							UserWalletCountCardAdapter adapter = new UserWalletCountCardAdapter(UserWalletCountCardActivity.this, countCards);
							listView.setAdapter(adapter);
						}else {
							tips.setVisibility(View.VISIBLE);
						}
					}else {
						// A code other than "0" shows the server's info message.
						Const.showToast(UserWalletCountCardActivity.this, response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the cash screen, a JSON failure here shows the tip instead of a
					// toast.
					tips.setVisibility(View.VISIBLE);
				}
				Log.e("UserWalletCashActivity",response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only closes the dialog, so neither the list nor the tip
				// changes.
				progress.dismiss();
				error.printStackTrace();
			}
		});
		RequestManager.addRequest(request, "getCode");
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
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
