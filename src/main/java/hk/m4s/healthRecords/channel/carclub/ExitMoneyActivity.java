/*
 * Lets the user submit a refund reason for the task given by the "keyCode" intent extra. The send
 * button trims the input and shows a toast when it is empty. Otherwise getShowTaskLine posts the
 * reason as connect and the key as taskKey to the CarOnDoorApplyRefund path. When the reply's code
 * is "0", the server's info text is shown and the screen closes. Any other code shows the info
 * text and keeps the screen open, so the user can send again.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class ExitMoneyActivity extends Activity implements View.OnClickListener{
	
    private ImageButton show_backs;
	private MyApplication app;
	private ProgressDialog progress;
	private EditText content;
	private Button send_te_btn;
	private String keyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_exit_money);
		// On a new instance the field is still null, so this branch always runs and the
		// application is initialised before its preferences are read in getParams.
		if(app == null){
			app = (MyApplication)getApplication();
			app.init(this);
		}
		show_backs = (ImageButton)findViewById(R.id.show_backs);
		send_te_btn = (Button)findViewById(R.id.send_te_btn);
		content = (EditText)findViewById(R.id.question_et);
		show_backs.setOnClickListener(this);
		send_te_btn.setOnClickListener(this);
		// keyCode is null when the extra is absent, and it is read only when the request
		// parameters are built.
		keyCode = getIntent().getStringExtra("keyCode");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			   finish();
			break;
		case R.id.send_te_btn:
			  // Whitespace-only input counts as empty and sends nothing.
			  if(content.getText().toString().trim().equals("")){
				  Const.showToast(app,"请输入退款原因");
			  }else{
				  getShowTaskLine(content.getText().toString().trim());
			  }
			break;

		default:
			break;
		}
		
	}
	
	
	public void getShowTaskLine(final String connect){
		// Creates the dialog on the first submission only and shows the same one on later
		// submissions.
		if(progress == null){
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		}else{
			progress.show();
		}
		String url = Const.PATH+Const.CarOnDoorApplyRefund;
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				if(response != null){
					try {
						JSONObject rep =  new JSONObject(response);
						if(rep.get("code").equals("0")){
							// The toast uses the application context, so it can still appear after
							// finish closes this screen.
							Toast.makeText(app, rep.getString("info"),Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(app, rep.getString("info"),Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						// A reply that isn't valid JSON only closes the dialog; no message reaches
						// the user.
						e.printStackTrace();
						if (progress != null) {
							progress.dismiss();
						}
					}
					
				}
			}
			
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null) {
					progress.dismiss();
				}
			}
		}){
			@Override
			protected Map<String,String> getParams(){
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is the value stored under the "phone" preference key.
					params.put("token", app.sp.getString("phone", null));
					// org.json's put removes the key when the value is null, so a missing keyCode
					// omits taskKey from jsonText.
					jsondata.put("taskKey", keyCode);
					jsondata.put("connect", connect);
					params.put("jsonText",jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
