/*
 * Loads one on-door service report as soon as the page opens and fills in the name, time and
 * content views. onCreate reads the task key and calls showLonding, which shows the dialog and
 * posts carOnDoorReadReport. The response listener hides the dialog. On code "0" it fills the
 * views and hides the tip layout; otherwise it shows the tip layout and toasts the server's info.
 * Back only closes the page.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the technician's report of an on-door service task (extra "keyCode" = task key), read
 * from carOnDoorReadReport.
 */
public class LookReportActivity extends Activity implements View.OnClickListener {
	public MyApplication app;
	private Context context;
	private ProgressDialog progress;
	private ImageButton backs;
	/**
	 * Filled only from a successful reply; userName and createTime are optional in it.
	 */
	private TextView report_user, report_time, report_content;
	/**
	 * Tip area: hidden once a report shows, and shown when the server returns any other code.
	 */
	private LinearLayout titps_layout;
	private String keyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_report);
		context = this;
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Null when the extra is missing; JSONObject.put then leaves keyCode out of the request.
		keyCode = getIntent().getStringExtra("keyCode");
		backs = (ImageButton) findViewById(R.id.show_backs);
		report_user = (TextView) findViewById(R.id.report_user);
		report_time = (TextView) findViewById(R.id.report_time);
		report_content = (TextView) findViewById(R.id.report_content);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		backs.setOnClickListener(this);
		// Loading starts here, so the request is sent once each time the page is created.
		showLonding();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		default:
			break;
		}
	}

	public void showLonding() {
		// The dialog is created on the first call and re-shown on later ones.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getReadReport();
	}

	/**
	 * 查看上门服务报告
	 */
	public void getReadReport() {
		String url = Const.PATH + Const.CarOnDoorReadReport;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject rep = new JSONObject(response);
							if (rep.get("code").equals("0")) {
								JSONObject data = rep.getJSONObject("data");
								// userName and createTime are set only when present, so otherwise
								// the layout's own text stays. content is read without a check, so
								// a reply without it throws a JSONException, which is caught
								// below; the update stops there and the tip layout keeps its
								// state.
								if (data.has("userName")) {
									report_user.setText(data.getString("userName"));
								}
								if (data.has("createTime")) {
									report_time.setText(data.getString("createTime"));
								}
								report_content.setText(data.getString("content"));
								titps_layout.setVisibility(View.GONE);
							} else {
								titps_layout.setVisibility(View.VISIBLE);
								Toast.makeText(context, rep.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error leaves both the report views and the tip layout
						// unchanged.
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
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("keyCode", keyCode);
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
