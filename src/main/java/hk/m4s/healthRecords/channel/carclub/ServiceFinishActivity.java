/*
 * Shows the screen reached when a service ends, and loads its explanatory text from the server.
 * onCreate publishes the instance in the static field, binds the views, reads the "keyCode" extra
 * into im_id, then calls GetSysConfig, whose reply fills go_text. The two action buttons forward
 * im_id as "keyCode" to the next screen and close this one. getCarTaskOver posts the same keyCode
 * to carTaskOver and toasts the server's "info" text. Both requests send device_type "20", a token
 * taken from the stored "phone" value, and a JSON string in "jsonText", and both go through the
 * shared Volley queue.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFinishActivity extends Activity implements View.OnClickListener {

	private LinearLayout show_finish,slect_tui;
	private TextView titleName,go_text;
	private ImageView back,is_tui;
	private Button shareBtn,finishBtn,cancleBtn;
	private final int MESSAGE_DELAY_FINISH = 256;
	String im_id;
	private String  click_tui="0";
	/**
	 * Holds the most recently created live instance, assigned in onCreate so other classes can reach
	 * this screen.
	 */
	public static ServiceFinishActivity instace;
	private ImageView record;
	private MyApplication app;
	
	String video_id;
	SpUtil sp;
	/**
	 * Needs setContentView to have run first, since every findViewById here looks in that layout;
	 * im_id stays null when the launching intent has no "keyCode" extra.
	 */
	private void initView() {
		titleName = (TextView) findViewById(R.id.web_title);
		go_text = (TextView)findViewById(R.id.go_text);
		back = (ImageView) findViewById(R.id.web_back);
		show_finish = (LinearLayout)findViewById(R.id.finish_service);
		slect_tui = (LinearLayout)findViewById(R.id.select_tui);
		is_tui = (ImageView)findViewById(R.id.is_tui);
		shareBtn = (Button)findViewById(R.id.look_exit_btn);
		finishBtn = (Button)findViewById(R.id.send_sure_btn);
		cancleBtn = (Button)findViewById(R.id.cancle_btn);
		back.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		slect_tui.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		im_id = this.getIntent().getStringExtra("keyCode");
	}
	/**
	 * Both branches of the reply check show the same toast of the "info" field, so the user sees
	 * the server text whatever "code" is. A body that isn't JSON is only logged, and network
	 * errors are ignored.
	 */
	public void getCarTaskOver(final String keyCode) {
		String url = Const.PATH + "CarPhoneByData/carTaskOver";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							
							JSONObject rep;
							try {
								rep = new JSONObject(response);
								if (rep.get("code").equals("0")) {
									Toast.makeText(app, rep.getString("info"),
											Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(app, rep.getString("info"),
											Toast.LENGTH_SHORT).show();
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
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonData = new JSONObject();
					map.put("device_type",
							"20");
					map.put("token", app.sp.getString("phone", null));
					jsonData.put("keyCode", keyCode);
					map.put("jsonText", jsonData.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return map;
			}
		};
		// Timeout, retry count and backoff all come from Const, the same as for the other requests
		// in these screens.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_back:
			ServiceFinishActivity.this.finish();
			break;
		// This button and look_exit_btn each hand im_id on as "keyCode" and finish this screen, so
		// Back from the next screen skips it.
		case R.id.send_sure_btn:
			Intent intents = new Intent(ServiceFinishActivity.this,GoSendEnActivity.class);
			intents.putExtra("keyCode", im_id);
			startActivity(intents);
			ServiceFinishActivity.this.finish();
			break;
		case R.id.look_exit_btn:
			Intent in = new Intent(ServiceFinishActivity.this,LookReportActivity.class);
			in.putExtra("keyCode", im_id);
			startActivity(in);
			ServiceFinishActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_sucess);
		app = (MyApplication) getApplication();
		// Set before initView, so another class can reach the screen while it is still loading.
		instace = this;
		initView();
		// Runs after initView because its reply writes to go_text, which must already be bound.
		GetSysConfig();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this instance, so a newer screen that has already
		// replaced it keeps its reference.
		if (instace == this) {
			instace = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Requests the config entry with configType "5". On code "0" it shows data.content in go_text.
	 * Any other code, a parse error or a network error leaves the layout's text in place.
	 */
	public void GetSysConfig() {
		String url =  Const.PATH+"CarPhoneByData/getSysConfig";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response!=null) {
							JSONObject rep;
							try {
								rep = new JSONObject(response);
								// getString turns a numeric code into text, so both "0" and 0 in
								// the reply count as success here.
								if(rep.getString("code").equals("0"))
								{
									 String content = rep.getJSONObject("data").getString("content");
									 go_text.setText(content);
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
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					map.put("device_type",
							"20");
					map.put("token", app.sp.getString("phone", null));
					jsondata.put("configType", "5");
					map.put("jsonText", jsondata.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return map;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
