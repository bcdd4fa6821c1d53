/*
 * Form for rating a task and choosing whether to recommend it, identified by the "keyCode" extra.
 * A radio group sets judge and a checkbox image with its label toggles recommend. OK posts both
 * with the key to the carTaskComplaint endpoint. On a "0" code it writes "en_finish" = "0" to
 * preferences and closes; on any other outcome the form stays open for another try.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import org.json.JSONObject;

public class GoSendEnActivity extends Activity implements View.OnClickListener{
	private Context context;
	private String im_key;
	private ImageButton backs;					// 标题栏的返回按钮
	private Button btn_ok;
	private ImageView bindphone_checkbox;
	private TextView bindphone_agreement;
	private Button btn_cancle;
	private ProgressDialog progress;
	/**
	 * Holds "0" or "1" and flips on each tap of the checkbox or its label. It starts at "0", which
	 * matches the unchecked image.
	 */
	private String recommend = "0";
	private RadioGroup radioGroup;
	/**
	 * Starts at "3", the same value the first radio button gives, so an untouched form sends "3".
	 */
	private String judge = "3";
	private InputMethodManager manager;
	public MyApplication app;
	private TextView iv_vhat;
	private LinearLayout iv_layout;
	private SpUtil sp;
	private Handler handler;
	private String logourl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_online);
		context = this;
		sp = new SpUtil(context);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication)getApplication();
			app.init(this);
		}
		handler = new Handler();
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent in = getIntent();
		// If the extra is missing, im_key is null. org.json's put with a null value then leaves
		// "keyCode" out of jsonText.
		im_key = in.getStringExtra("keyCode");
		initView();
	}
	public void initView() {

		backs = (ImageButton) findViewById(R.id.show_backs);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		bindphone_checkbox = (ImageView) findViewById(R.id.bindphone_checkbox);
		bindphone_agreement = (TextView) findViewById(R.id.bindphone_agreement);
		iv_layout = (LinearLayout) findViewById(R.id.tv_layout);
		iv_vhat = (TextView) findViewById(R.id.tv_chatcontents);
		backs.setOnClickListener(this);
		bindphone_agreement.setOnClickListener(this);
		bindphone_checkbox.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// The mapping runs in reverse order: the first button gives "3", the second "2" and the
		// third "1".
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {

					case R.id.yj_rb_1:
						judge = "3";
						break;
					case R.id.yj_rb_2:
						judge = "2";
						break;
					case R.id.yj_rb_3:
						judge = "1";
						break;

					default:
						break;
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		//是否推荐
		case R.id.bindphone_checkbox:
			// The checkbox and the agreement label run the same toggle, so tapping either flips
			// both the image and recommend.
			if (recommend.equals("0")) {
				bindphone_checkbox.setImageResource(R.drawable.carclub_checked);
				recommend = "1";
			}else {
				bindphone_checkbox.setImageResource(R.drawable.carclub_check);
				recommend = "0";
			}
			break;
		case R.id.bindphone_agreement:
			// Same toggle as the checkbox: "0" becomes "1" with the checked image, and back again.
			if (recommend.equals("0")) {
				bindphone_checkbox.setImageResource(R.drawable.carclub_checked);
				recommend = "1";
			}else {
				bindphone_checkbox.setImageResource(R.drawable.carclub_check);
				recommend = "0";
			}
			break;
		case R.id.btn_ok:
			showLonging();
			break;
		case R.id.btn_cancle:
			finish();
			break;
		// Opens TehnicalInfoActivity with the same keyCode and type "0", then closes this form.
		case R.id.go_online:
			in = new Intent(context, TehnicalInfoActivity.class);
			in.putExtra("keyCode", im_key);
			in.putExtra("type", "0");
			context.startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
	private void hideKeyboard() {

		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showLonging() {

		// One dialog is kept and reshown, so repeated submits do not stack dialogs.
		if (progress == null) {
			progress = ProgressDialog.show(GoSendEnActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarOnlineCreateTask();

	}
	public void getCarOnlineCreateTask() {

		// Posts to carTaskComplaint, while the method name repeats the one used on the payment
		// screen.
		String url = Const.PATH + "CarPhoneByData/carTaskComplaint";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				if (progress != null)
					progress.dismiss();
				// Parse errors and a non-"0" code dismiss the dialog and show a message, leaving
				// the form open so the user can submit again.
				try {
					// A null response only dismisses the dialog, with no message and no finish.
					if (response!=null) {
						
						JSONObject rep = new JSONObject(response);
						if(rep.getString("code").equals("0")){
							// The "en_finish" flag is written and committed before finish().
							sp.putVal("en_finish", "0");
							sp.commit();
							finish();
						} else {
							Toast.makeText(context, rep.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failure dismisses the dialog and shows a generic retry message. The
				// activity stays open with the current selections.
				if (progress != null)
					progress.dismiss();
				Toast.makeText(context, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone",null));
					jsondata.put("keyCode", im_key);
					jsondata.put("judge", judge);
					jsondata.put("recommend", recommend);
					params.put("jsonText", jsondata.toString());
					System.out.println(jsondata);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Uses the same timeout and retry settings from Const as the payment request.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
