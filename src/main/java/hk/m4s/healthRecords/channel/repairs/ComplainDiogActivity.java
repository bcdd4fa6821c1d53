/*
 * Lets the user answer a complaint with one of two choices, or close the dialog without answering.
 * Each choice calls getEdite, which posts the complaint id and a state code along with the stored
 * token and phone number. The string response is passed through a Handler to handleMessage. On
 * code "0" that method unregisters and finishes the activity, and on code "1" it only shows the
 * server's message.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public final class ComplainDiogActivity extends Activity implements View.OnClickListener {
	private Button coloses,complain_ok,complain_no;
	String complain_id ="";
	private MyApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=MyApplication.getInstance();
		// Registers with the application's activity list. handleMessage removes it again with
		// popActivitys before finishing on success.
		app.pushActivitys(this);
		setContentView(R.layout.dialog_alert_layout);
		coloses = (Button) findViewById(R.id.positiveButton);
		complain_ok = (Button) findViewById(R.id.complain_ok);
		complain_no = (Button) findViewById(R.id.complain_no);
		// The complaint id comes from the intent extra and is null when the caller did not set it.
		complain_id = getIntent().getStringExtra("complain_id");
		coloses.setOnClickListener(this);
		complain_ok.setOnClickListener(this);
		complain_no.setOnClickListener(this);
	}
	
    /**
     * Volley calls getParams when it sends the request, so the final complain_id and state
     * captured here go into jsonText next to the token and device type.
     */
    public void getEdite(final String complain_id,final String state) {
    	String url = "http://203.0.113.10:9001/ycyd-interface/B10003/complain/result";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                Message msg = new Message();
						msg.obj = response;
						dataHandlers.sendMessage(msg);
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Toast.makeText(ComplainDiogActivity.this.app, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
		            }
		        }) {
		    @Override
		    protected Map<String, String> getParams() {
		        Map<String, String> params = new HashMap<String, String>();
		           try{
                  JSONObject jsondata = new JSONObject();
		          params.put("token", app.sp.getString("token", null));
                  jsondata.put("state", state);
                  jsondata.put("complain_id", complain_id);
                  jsondata.put("phone_num", app.sp.getString("phone", null));
		          params.put("device_type", Const.DEVICE_TYPE);
		          params.put("jsonText", jsondata.toString());
		         }catch(Exception e){
                        e.printStackTrace();
                 }
		        return params;
		            }
		};
		
		// Timeout, retry count and backoff multiplier all come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
    Handler dataHandlers = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;
			// Codes other than "0" and "1" are ignored, and a body that is not JSON is only
			// printed. In both cases the dialog stays open.
			if (response_str!=null) {
				try {
					JSONObject jo=new JSONObject(response_str);
					jo.optJSONObject("data");
					if(jo.get("code").equals("0")){
						app.popActivitys(ComplainDiogActivity.this);
						Toast.makeText(ComplainDiogActivity.this.app, jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
					}else if(jo.get("code").equals("1")){
						Toast.makeText(ComplainDiogActivity.this.app, jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Closing sends nothing and finishes without calling popActivitys.
		case R.id.positiveButton: {
			
			finish();
			
		break;}
		case R.id.complain_ok: {
			// The confirm button sends state "0" and the reject button sends state "1".
			getEdite(complain_id,"0");
		break;}
		case R.id.complain_no:{
			getEdite(complain_id,"1");
			break;
		}
		
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
