/*
 * Shows a notice page in a web view with JavaScript enabled, with a title bar, a back button and a
 * visible share button. When opened from the list, it loads the "url" extra directly. When the
 * "push" extra is true, it posts info_id and plugin_name to pushPosition and loads the URL the
 * server returns. A share tap posts to shareResult, and the string reply goes through
 * dataHandlers. On code "0", dataHandlers opens the share UI with the returned url, logo and
 * remark and this notice's id.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticeDetailActivity extends Activity implements
		View.OnClickListener {

	private MyApplication app;

	/**
	 * Holds the "notice_id" extra, or the "info_id" extra when opened from a push; it is handed to
	 * the share UI.
	 */
	private String id;
	private String url;
	private ProgressWebView webView;
	private ImageView share;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=MyApplication.getInstance();
		if(app==null){
			app=(MyApplication)getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_notice_detail);
		id = getIntent().getStringExtra("notice_id");

		webView = (ProgressWebView) findViewById(R.id.webview);
		share = (ImageView) findViewById(R.id.share);

		share.setVisibility(View.VISIBLE);

		// Links tapped inside the page load in this same web view, and returning true tells the
		// web view the URL was handled.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);

		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		top.setVisibility(View.VISIBLE);

		findViewById(R.id.web_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.web_title);
		title.setText(R.string.user_notice_detail_title);

		TableLayout layout = (TableLayout) findViewById(R.id.web_bottom);
		layout.setVisibility(View.GONE);

		// A push launch has no url extra, so the page URL must be fetched from the server first.
		if(getIntent().getBooleanExtra("push", false)){
			id = getIntent().getStringExtra("info_id");
			getDetail();
		}else {
			// Any exception while reading or loading the url is ignored, and the page stays
			// unloaded.
			try {
				url = getIntent().getStringExtra("url");
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}
	}

	private void getDetail() {
		Map<String, String> map = new HashMap<>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			Intent i = getIntent();
			// The body is {"info_id":…, "plugin_name":…} from the current intent; org.json's put
			// drops a key whose value is null.
			map.put("jsonText", new JSONObject().put("info_id",
					i.getStringExtra("info_id")).put("plugin_name", i.getStringExtra("plugin_name")).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://server.example:20008/server/B10003/push/pushPosition",map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Code "0" loads data.url; any other code shows the server's info text
							// instead.
							if(response.getString("code").equals("0")) {
								try {
									url = response.getJSONObject("data").getString("url");
									webView.loadUrl(url);
								} catch (Exception e) {
								}
							} else{
								Const.showToast(UserNoticeDetailActivity.this, response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserNoticeDetailActivity", response.toString());
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}), "getCode");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share:
				getShare("3", id);
				break;
			case R.id.web_back:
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onCreate does not run again for a reused instance, so only later getIntent calls see the
		// new extras and the page is not reloaded.
		setIntent(intent);
	}

	/**
	 * The handler is built without a looper argument during construction, so it runs on the thread
	 * that created the activity; what 1 carries the raw share response string.
	 */
	Handler dataHandlers = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo;
			String response_str;
			switch (msg.what) {
				case 1:
					response_str = (String) msg.obj;
					if (null != response_str) {
						try {
							jo = new JSONObject(response_str);
							// "data" is read before the code is checked, so a reply without it
							// falls into the JSONException catch whatever its code.
							JSONObject rep = jo.getJSONObject("data");
							System.out.println(rep);
							if (jo.get("code").equals("0")) {

								Const.showShare(app, app,
										"3",
										rep.getString("url"),
										rep.getString("logo"),
										rep.getString("remark"), id);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;


				default:
					break;
			}

		}
	};

	/**
	 * Only type goes into the request body as {"type": type}; the reply is posted to dataHandlers
	 * as message 1.
	 */
	public void getShare(final String type, final String id) {

		String url = "http://server.example:20008/server/B10003/share/shareResult";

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
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("UserNoticeDetailActivity", "share request failed", error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				try {
					JSONObject jsondata = new JSONObject();
					JSONArray jsonArray = new JSONArray();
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

		// The Volley retry policy takes the initial timeout in milliseconds, the maximum retry
		// count and the backoff multiplier, all from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
