/*
 * Shows a scan result in a WebView and, when flag is "2", offers a sign-in button. onCreate reads
 * the result, keyCode and flag extras and loads result only if isWebUrl accepts it; later in-page
 * links pass the same check. The sign button runs getSign, which posts keyCode with the stored
 * token and finishes the activity when the server answers code "0". onClick routes the header,
 * navigation and sign buttons.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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

public class WebCodeViewActivity extends Activity implements View.OnClickListener {

	private ProgressWebView webView;

	/**
	 * Created by the first getSign call and reused by later calls.
	 */
	public ProgressDialog progress;

	private String url;

	private Button activity_sign;

	/**
	 * Sent to the server as keycode by getSign.
	 */
	private String keyCode;

	/**
	 * Only "2" shows the sign button.
	 */
	private String flag;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_code);
		app = MyApplication.getInstance();
		webView = (ProgressWebView) findViewById(R.id.webview);
		activity_sign = (Button) findViewById(R.id.activity_sign);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Always returning true keeps the WebView from handling links itself. http and https links
		// load in this same view, and any other scheme is dropped.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;

			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		getIntent();
		RelativeLayout webTopLayout = (RelativeLayout) findViewById(R.id.web_top);
		TextView webTitle = (TextView) findViewById(R.id.web_title);
		webTitle.setText("处理扫描结果");
		webTopLayout.setVisibility(View.VISIBLE);
		TableLayout webBottomLayout = (TableLayout) findViewById(R.id.web_bottom);
		webBottomLayout.setVisibility(View.GONE);
		// result is the page to open, while keyCode and flag drive the sign button.
		Bundle b = getIntent().getExtras();
		String result = b.getString("result");
		keyCode = b.getString("keyCode");
		flag = b.getString("flag");
		// A missing flag is treated like any value other than "2", so the button stays hidden.
		if (flag != null) {
			if (flag.equals("2")) {
				activity_sign.setVisibility(View.VISIBLE);

			} else {
				activity_sign.setVisibility(View.GONE);
			}
		} else {
			activity_sign.setVisibility(View.GONE);
		}
		activity_sign.setOnClickListener(this);
		findViewById(R.id.web_back).setOnClickListener(this);
		try {
			// A null result or anything other than an http or https URL leaves the page blank.
			// Exceptions from loading are swallowed.
			if (isWebUrl(result)) {
				webView.loadUrl(result);
			}
		} catch (Exception e) {

		}

	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Sends clicks from the five navigation buttons to onClick.
	 */
	private void setWebOnClickListenter() {
		findViewById(R.id.web_previous).setOnClickListener(this);
		findViewById(R.id.web_refresh).setOnClickListener(this);
		findViewById(R.id.web_home).setOnClickListener(this);
		findViewById(R.id.web_close).setOnClickListener(this);
		findViewById(R.id.web_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_previous:
			webView.goBack();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		case R.id.web_home:
			webView.loadUrl(url);
			break;
		case R.id.web_close:
			finish();
			break;
		case R.id.web_next:
			webView.goForward();
			break;
		case R.id.activity_sign:
			getSign();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void getSign() {
		// One dialog is reused across taps: it is shown on each call and dismissed by either
		// listener.
		if (progress == null) {
			progress = ProgressDialog.show(WebCodeViewActivity.this, null,
					"签到中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://server.example:20008/server/B10003/activity/signActivity";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (progress != null) {
								progress.dismiss();
							}
							// A parse failure is only printed; the dialog has already been
							// dismissed by then.
							JSONObject obj = new JSONObject(response);
							// The server's info text is toasted in both branches, but only code
							// "0" also finishes the activity.
							if (obj.getString("code").equals("0")) {
								Toast.makeText(app, obj.getString("info"),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(app, obj.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure, the dialog closes without any message.
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("keycode", keyCode);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					Map<String, String> logParams = new HashMap<String, String>(params);
					logParams.remove("token");
					// Prints the parameters without the token.
					System.out.println(logParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}

		};
		// DefaultRetryPolicy takes an initial timeout, a retry count and a backoff multiplier, all
		// supplied here from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// Goes to the shared MyVolley queue, which sends it asynchronously; getSign returns at
		// once.
		MyVolley.getRequestQueue().add(postRequest);
	}

}
