/*
 * Lets the user file a complaint on a task. onCreate loads the complaint types into a
 * single-choice list, and tapping a type records its key in typeKey and moves WorkAdapter's
 * highlight. The submit button checks that a type and some text are given, then showLonding raises
 * a dialog and calls getComplaintAdd. Both requests post form params with the token from
 * preferences, and getComplaintAdd reads keyCode, typeKey and connect when Volley builds the body.
 * The screen closes only when the server answers code "0".
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files a complaint about an on-door service task (extra "keyCode" = task key, "userName" = the
 * technician). The complaint types come from PhoneByData/complaintList; the complaint is sent to
 * complaintAdd and then listed by carComplaintList.
 */
public class CarClubComplainActivity extends Activity implements View.OnClickListener {
	public MyApplication app;
	private Context context;
	private ProgressDialog progress;
	private ImageButton backs;
	private TextView complain_user;
	private ListView type_list;
	private EditText complain_et;
	private Button complain_btn;
	/**
	 * Null until the type list loads; clickItem checks for that.
	 */
	private List<WorkBean> typeList;
	private WorkAdapter typeAdapter;
	private String keyCode;
	/**
	 * Empty until a type is picked, and submit refuses while it is empty.
	 */
	private String typeKey = "";
	/**
	 * Filled from the text field on submit and read later by getParams.
	 */
	private String connect = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carclub_complain);
		context = this;
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// The task key, sent as taskKey with the complaint.
		keyCode = getIntent().getStringExtra("keyCode");
		backs = (ImageButton) findViewById(R.id.show_backs);
		complain_user = (TextView) findViewById(R.id.complain_user);
		type_list = (ListView) findViewById(R.id.type_list);
		complain_et = (EditText) findViewById(R.id.complain_et);
		complain_btn = (Button) findViewById(R.id.complain_btn);
		// Without a userName extra, the layout's own text stays.
		if (getIntent().getStringExtra("userName") != null) {
			complain_user.setText(getIntent().getStringExtra("userName"));
		}
		backs.setOnClickListener(this);
		complain_btn.setOnClickListener(this);
		type_list.setOnItemClickListener(clickItem);
		// Loaded without a progress dialog; the list stays empty until the reply arrives.
		getComplaintTypeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.complain_btn:
			// Trimmed, so whitespace-only content counts as empty.
			connect = complain_et.getText().toString().trim();
			// The type is checked before the content, so with neither given the user only sees the
			// type message.
			if (typeKey.equals("")) {
				Toast.makeText(context, "请选择投诉类型", Toast.LENGTH_SHORT).show();
				return;
			}
			if (connect.equals("")) {
				Toast.makeText(context, "请输入投诉内容", Toast.LENGTH_SHORT).show();
				return;
			}
			showLonding();
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Guards against a click arriving before typeList has been filled.
			if (typeList != null) {
				typeKey = typeList.get(position).getKeycode();
				// flags marks the highlighted row, and notifyDataSetChanged redraws so the mark
				// moves.
				typeAdapter.flags = position;
				typeAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 投诉类型列表
	 */
	public void getComplaintTypeList() {
		String url = Const.PATH + Const.ComplaintTypeList;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject rep = new JSONObject(response);
							if (rep.get("code").equals("0")) {
								JSONArray arrays = rep.getJSONObject("data").getJSONArray("data_items");
								// Each reply builds a fresh list and adapter, replacing any
								// earlier one.
								typeList = new ArrayList<WorkBean>();
								for (int i = 0; i < arrays.length(); i++) {
									JSONObject obj = arrays.getJSONObject(i);
									WorkBean bean = new WorkBean();
									bean.setName(obj.getString("name"));
									// This keyCode is what a tap stores in typeKey and submit
									// sends as complaintTypeKey.
									bean.setKeycode(obj.getString("keyCode"));
									typeList.add(bean);
								}
								typeAdapter = new WorkAdapter(context, typeList);
								type_list.setAdapter(typeAdapter);
							} else {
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
						// Nothing on this screen reloads the types after this error, so the list
						// stays empty.
						Toast.makeText(context, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// The type list request sends an empty JSON object ("{}") as jsonText.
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

	/**
	 * The dialog is created once and re-shown on later submits; both callbacks of getComplaintAdd
	 * dismiss it.
	 */
	public void showLonding() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "提交中，请稍候...");
		} else {
			progress.show();
		}
		getComplaintAdd();
	}

	/**
	 * 添加投诉
	 */
	public void getComplaintAdd() {
		String url = Const.PATH + Const.ComplaintAdd;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject rep = new JSONObject(response);
							// The server's info text is shown on success and failure alike.
							Toast.makeText(context, rep.getString("info"),
									Toast.LENGTH_SHORT).show();
							// Only code "0" closes the screen; otherwise the user can edit the
							// text and submit again.
							if (rep.get("code").equals("0")) {
								finish();
							}
						} catch (JSONException e) {
							// On a malformed reply the dialog is already dismissed and the screen
							// stays open.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(context, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// Fields are read when Volley builds the body, after onClick has checked
					// typeKey and connect.
					jsondata.put("taskKey", keyCode);
					jsondata.put("complaintTypeKey", typeKey);
					jsondata.put("connect", connect);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Same Const timeout, retry count and backoff as the type list request.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
