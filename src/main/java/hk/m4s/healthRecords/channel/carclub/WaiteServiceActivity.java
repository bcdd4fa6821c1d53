/*
 * Ties the waiting screen into the app lifecycle. onCreate registers the activity with
 * ChatHXSDKHelper, binds views, queues the getSysConfig POST and registers the broadcast receiver
 * on the application context. onDestroy unregisters the receiver and pops the activity again. The
 * receiver forwards the broadcast's keyCode and price to PayMoneyActivity and closes this screen.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.chat.ChatHXSDKHelper;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waiting screen. It shows an animated spinner and server-supplied HTML text, then moves to
 * PayMoneyActivity when a "dilogs" broadcast of type "task1" arrives.
 */
public class WaiteServiceActivity extends Activity implements View.OnClickListener {
	private InnerListView listView1;
	private ImageView back, record;
	private TextView showCarName, go_text, statusItem;
	private final int MESSAGE_DELAY_FINISH = 0x100;
	private MyApplication app;
	AnimationDrawable spinner;
	String video_id, im_id;
	ChatHXSDKHelper sdkHelper;
	SpUtil sp;
	/**
	 * Set in onCreate; cleared in onDestroy.
	 */
	public static WaiteServiceActivity instace = null;

	/**
	 * An AnimationDrawable cannot run before its view is attached, so the spinner starts from the
	 * pre-draw pass instead of onCreate; returning true lets the frame draw.
	 */
	ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			spinner.start();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_waite);
		instace = this;
		app = MyApplication.getInstance();
		// When MyApplication has no instance yet, the Application object is fetched and
		// initialized with this activity before use.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sdkHelper = (ChatHXSDKHelper) ChatHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		initView();
		GetSysConfig();
		// Registered once on the application context, so it outlives this activity until onDestroy
		// unregisters it.
		IntentFilter cmdIntentFilter = new IntentFilter("dilogs");
		app.registerReceiver(broadCastReceiver, cmdIntentFilter, Const.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadCastReceiver != null) {
			app.unregisterReceiver(broadCastReceiver);
		}
		sdkHelper.popActivity(this);
		// Clears the static only if it still points here, so a newer instance created before this
		// one is destroyed keeps its reference.
		if (instace == this) {
			instace = null;
		}
	}

	private void initView() {
		statusItem = (TextView) findViewById(R.id.go_text);
		back = (ImageView) findViewById(R.id.web_back);
		back.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.status_item);
		// The cast expects the status_item view's background to be an animation-list drawable; any
		// other background throws ClassCastException here.
		spinner = (AnimationDrawable) imageView.getBackground();
		imageView.getViewTreeObserver().addOnPreDrawListener(opdl);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.web_back:
			// Stops the animation before finishing so it does not keep running while the activity
			// closes.
			if (spinner != null) {
				spinner.stop();
			}
			finish();
			break;

		}

	}

	BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any other type value, or none, is ignored and the screen keeps waiting.
			if ("task1".equals(arg1.getStringExtra("type"))) {
				if (spinner != null) {
					spinner.stop();
				}
				String keyCode = arg1.getStringExtra("keyCode");
				String type = arg1.getStringExtra("type");
				String price = arg1.getStringExtra("price");
				Intent in = new Intent(WaiteServiceActivity.this,
						PayMoneyActivity.class);
				in.putExtra("keyCode", keyCode);
				in.putExtra("price", price);
				startActivity(in);
				sdkHelper.popActivity(WaiteServiceActivity.this);
				finish();
			}
		}

	};

	public void GetSysConfig() {
		String url = Const.PATH + "CarPhoneByData/getSysConfig";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject rep = new JSONObject(
										response);
								// Only code "0" updates the text. Other codes, malformed JSON
								// (printed and dropped) and network errors leave the layout's own
								// text in place.
								if (rep.getString("code").equals("0")) {
									String content = rep.getJSONObject("data")
											.getString("content");
									statusItem
											.setText(Html.fromHtml(content));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The saved phone value is sent as the token; if none is stored, the parameter
					// is null.
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("configType", "2");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff multiplier all come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	};

}
