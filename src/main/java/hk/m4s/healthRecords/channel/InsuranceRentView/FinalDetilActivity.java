/*
 * Shows a lease entry's page in a web view with share, call and submit buttons, set up from the
 * intent extras the list fragment passes. onCreate reads the extras, chooses the title, button
 * label and share type from tag_id, and loads the entry url. The submit button calls getAdd, which
 * posts the entry id with a type code derived from tag_id. dataHandler shows the server's info
 * text when the reply arrives. tag_id must be present in the intent, as several branches call
 * equals on it.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalDetilActivity extends Activity implements View.OnClickListener {
	private ImageView share_button;
	private LinearLayout show_btn;
	private ProgressDialog progress;

	private Button my_go;
	/**
	 * Share type handed to Const.showShare and callTel; it is never left null after onCreate.
	 */
	String types = "";
	private ImageView tels;
	private MyApplication app;

	private String shareUrl;
	private String tag_id;
	private TextView title;
	private ImageView web_back;
	String tel;
	String id;
	String imgUrl;
	String titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_car);
		// The shared application instance is used when available; otherwise the activity's
		// application object is initialized here.
		app = MyApplication.getInstance();
		if(app == null){
           app =  (MyApplication)getApplication();
            app.init(this);
		}
		tel = getIntent().getStringExtra("tel");
		web_back = (ImageView) findViewById(R.id.web_back);
		tels = (ImageView) findViewById(R.id.web_phone);
		title = (TextView) findViewById(R.id.web_title);
		share_button = (ImageView) findViewById(R.id.share);
		final ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		tag_id = getIntent().getStringExtra("tag_id");
		id = getIntent().getStringExtra("id");
		imgUrl = getIntent().getStringExtra("image_url");
		titles = getIntent().getStringExtra("title");

		// Tag "-1" gets a fixed title. Other tags use the titlename extra plus a suffix, or a
		// fixed fallback when that extra is absent.
		if (tag_id.equals("-1")) {
			title.setText("车型介绍");
		} else {
			if(getIntent().getStringExtra("titlename") != null){
				title.setText(getIntent().getStringExtra("titlename")+"详情");
			} else{
				title.setText("二手车车型介绍");
			}
		}
		tels.setOnClickListener(this);
		share_button.setOnClickListener(this);
		web_back.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		show_btn = (LinearLayout) findViewById(R.id.button_show);
		show_btn.setVisibility(View.VISIBLE);
		my_go = (Button) findViewById(R.id.my_go);
		shareUrl = getIntent().getStringExtra("url");

		// Tag "2" uses share type "9" and the tag name alone as the button label. Tag "0" gets a
		// fixed label. Any other tag puts a prefix before the tag name and keeps the share_types
		// extra.
		if(tag_id.equals("2")){
			types = "9";
			my_go.setText(getIntent().getStringExtra("titleButton").toString());
		}else if(tag_id.equals("0")){
			my_go.setText("我要按揭分期");
			types = getIntent().getStringExtra("share_types");
		} else{
			my_go.setText("我要"+getIntent().getStringExtra("titleButton").toString());
			types = getIntent().getStringExtra("share_types");
		}
		// Guards against a missing share_types extra.
		if (types == null) types = "";

		my_go.setOnClickListener(this);
		// Returning true after loadUrl keeps every link the page follows inside this web view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;

			}
		});

		webView.loadUrl(shareUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share:
				String url = shareUrl;
				Log.e("分享活动url:", url);
				Const.showShare(this, app, types, url, imgUrl, titles,id);
				break;
			case R.id.web_back:
				finish();
				break;
			case R.id.web_phone:
				// The call button needs the url to contain "keycode=" and passes the text after
				// its first occurrence, e.g. a url ending in keycode=57 passes "57".
				String[] str = shareUrl.split("keycode=");
				MyApplication.getInstance().callTel(tel, str[1], types);
				break;
			case R.id.my_go:
				getAdd();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
    public void getAdd() {
		// A new progress dialog is created on every submit; both the error listener and the
		// response handler dismiss it.
		progress = ProgressDialog.show(FinalDetilActivity.this, null, "正在提交，请稍候...");
		String url = "http://api.example:20008/server/B10003/common/add";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				Toast.makeText(app, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("id", getIntent().getStringExtra("id"));
					// map the tag id to the server's request type
					String type_id = "";
					// Tag to type codes: "0"→"2", "1"→"3", "-1"→"0", "-2"→"1", "2"→"4"; any other
					// tag sends an empty type.
					if(tag_id.equals("0")) {
						type_id = "2";
					}else if(tag_id.equals("1")){
						type_id = "3";
					} else if(tag_id.equals("-1")){
						type_id = "0";
					} else if(tag_id.equals("-2")){
						type_id = "1";
					}else if(tag_id.equals("2")){
						type_id = "4";
					}
					jsondata.put("type", type_id);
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

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str;
			switch (msg.what) {
				case 1://提交结果
					response_str = (String) msg.obj;
					// The dialog is closed before parsing, so it closes even when the reply is
					// null or malformed.
					progress.dismiss();
					if (response_str != null) {
						try {
							System.out.println(response_str.toString());
							JSONObject jo = new JSONObject(response_str);
							jo.optJSONObject("data");
							// Both codes "0" and "1" show the server's info text; other codes show
							// nothing.
							if (jo.get("code").equals("0")) {
								Toast.makeText(app,
										jo.getString("info"), Toast.LENGTH_SHORT)
										.show();
							} else if (jo.get("code").equals("1")) {
								Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT)
										.show();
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

}
