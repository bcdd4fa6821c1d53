/*
 * Shows one insurance product's web page and lets the user call about it, share it or submit a
 * request for it. onCreate reads the product's fields from the launching Intent, which
 * InsuranceActivity fills when a list item is tapped. It then picks the action button label and
 * the types code from tag_id and loads the url extra into the web view. The submit button calls
 * getAdd, which posts the product ids with the stored token through Volley and hands the reply to
 * dataHandler, which shows it as a toast.
 */
package hk.m4s.healthRecords.channel.insurance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class InDetilActivity extends Activity implements View.OnClickListener {

	private ImageView web_back, tels, share;
	private TextView title;
	private LinearLayout show_btn;
	private Button my_go;
	String tel;
	private MyApplication app;

	/**
	 * Code sent with calls and shares; it stays empty when tag_id is null or is not "1", "2" or
	 * "3".
	 */
	String types = "";
	String share_url = "";
	String titles = "";
	String imgUrl = "";
	String id = "";
	String tag_id;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_car);
		// Falls back to the Application object and initialises it when the singleton is not set,
		// so later uses such as app.sp have an instance.
		app = MyApplication.getInstance();
		if(app==null){
			app = (MyApplication)getApplication();
			 app.init(this);
		}
		tel = getIntent().getStringExtra("tel");
		web_back = (ImageView) findViewById(R.id.web_back);
		tels = (ImageView) findViewById(R.id.web_phone);
		title = (TextView) findViewById(R.id.web_title);
		share = (ImageView) findViewById(R.id.share);

		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		title.setText("详情");

		// These extra keys must match the ones InsuranceActivity puts, including the spellings
		// titel and imgae_url.
		id = getIntent().getStringExtra("insurance_id");
		imgUrl = getIntent().getStringExtra("imgae_url");
		titles = getIntent().getStringExtra("titel");
		tag_id = getIntent().getStringExtra("tag_id");

		share_url = intent.getStringExtra("url");
		web_back.setOnClickListener(this);
		tels.setOnClickListener(this);
		share.setOnClickListener(this);

		show_btn = (LinearLayout) findViewById(R.id.button_show);
		show_btn.setVisibility(View.VISIBLE);

		my_go = (Button) findViewById(R.id.my_go);
		my_go.setOnClickListener(this);
		

		// Maps tag_id to a button label and a types code: "3" gives 6, "2" gives 4 and "1" gives
		// 7; any other value keeps the layout's label.
		if (tag_id != null) {
			if (tag_id.equals("3")) {
				my_go.setText("我要续保");
				types = "6";
			} else if (tag_id.equals("2")) {
				my_go.setText("我要买保险");
				types = "4";
			} else if (tag_id.equals("1")) {
				my_go.setText("我要延保");
				types = "7";
			}
		}

		webView.getSettings().setJavaScriptEnabled(true);
		// Loading each followed link in this same web view and returning true keeps navigation
		// inside the activity.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

		});

		webView.loadUrl(share_url);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;

		case R.id.web_phone:
			// Passes the segment of the page url after the first "keycode=" as the second argument
			// to callTel; for a url ending in keycode=42 that is "42".
			String number = share_url;
			String[] str = number.split("keycode=");
			MyApplication.getInstance().callTel(tel, str[1], types);
			break;
		case R.id.share:
			Const.showShare(this, this.app, types, share_url, imgUrl, titles, id);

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
	
	/**
	 * The dialog is shown before the request is queued so that either result path can dismiss it.
	 * Volley calls getParams only when it sends the request, so the Intent extras are read at that
	 * time.
	 */
	public void getAdd() {
		progress = ProgressDialog.show(InDetilActivity.this, null, "正在提交，请稍候...");
		String url = "http://api.example:20008/server/B10003/insurance/add";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
				if (progress != null)
					progress.dismiss();
				Toast.makeText(app, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					// Form fields are token, device_type and jsonText; jsonText carries both
					// product ids as a JSON string.
					params.put("token", app.sp.getString("token", null));
					jsondata.put("insurance_id", getIntent().getStringExtra("insurance_id"));
					jsondata.put("insurance_type_id", getIntent().getStringExtra("insurance_type_id"));
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());

				}

				catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				// progress is non-null here because getAdd assigns it before queuing the request
				// that produces this message.
				progress.dismiss();
				if (response_str != null) {
					try {

						System.out.println(response_str.toString());
						JSONObject jo = new JSONObject(response_str);
						// A reply without a data object throws here and is dropped by the catch,
						// so no toast appears.
						jo.getJSONObject("data");

						// code is compared with the strings "0" and "1", and both show the
						// server's info text; any other code shows nothing.
						if (jo.get("code").equals("0")) {
							Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();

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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still open when the activity is destroyed before a reply
		// arrives.
		if (progress != null)
			progress.dismiss();
	}
}
