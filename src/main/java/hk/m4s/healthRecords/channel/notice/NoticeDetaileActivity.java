/*
 * Shows one notice. Its title and content first come from intent extras; a POST to remind/info
 * then returns the content again, plus an optional gift list that fills the grid through
 * GiftsAdapter. The notice_type extra picks the visible section: "4" shows the bottom button row,
 * "3" shows the score section, and any other value hides both. The two buttons post to
 * remind/submit with type "1" or "2" and toast the server's info on success. Both requests share
 * one progress dialog, and the info response is passed through dataHandler before it is parsed.
 */
package hk.m4s.healthRecords.channel.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.view.util.InnerGridView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.gift.Gift;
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

public class NoticeDetaileActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private LinearLayout score_layout, bottom_layout;
	private Button my_takes, my_interesting;
	private TextView notice_title, notice_content;
	private MyApplication app;
	public ProgressDialog progress;
	private Context context;
	/**
	 * Set in onCreate from the "notice_id" extra, which may be null; both request bodies read this
	 * field when they are sent.
	 */
	private String noctice_id = "";
	private InnerGridView gridView;
	private GiftsAdapter adapter;
	private List<Gift> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detaile);
		app = MyApplication.getInstance();
		context = this;
		bottom_layout = (LinearLayout) findViewById(R.id.button_show);
		score_layout = (LinearLayout) findViewById(R.id.score_layout);
		notice_title = (TextView) findViewById(R.id.title);
		notice_content = (TextView) findViewById(R.id.text_content);
		my_takes = (Button) findViewById(R.id.my_takes);
		my_interesting = (Button) findViewById(R.id.my_intersing);
		gridView = (InnerGridView) findViewById(R.id.girdview);
		back = (ImageView) findViewById(R.id.back);
		noctice_id = getIntent().getStringExtra("notice_id");
		
		// Falls back to a fixed default title when the caller sends no title.
		if(getIntent().getStringExtra("title")!= null){
			notice_title.setText(getIntent().getStringExtra("title"));
		}else{
			notice_title.setText("通知详情");
		}

		if(getIntent().getStringExtra("contents")!= null){
			notice_content.setText(getIntent().getStringExtra("contents"));
		}
		
		// Without a notice_type extra, both sections keep the visibility set in the layout XML.
		if(getIntent().getStringExtra("notice_type") != null){
			if (getIntent().getStringExtra("notice_type").equals("4")) {
				bottom_layout.setVisibility(View.VISIBLE);
				score_layout.setVisibility(View.GONE);
			} else if (getIntent().getStringExtra("notice_type").equals("3")) {
				bottom_layout.setVisibility(View.GONE);
				score_layout.setVisibility(View.VISIBLE);
			}else{
				bottom_layout.setVisibility(View.GONE);
				score_layout.setVisibility(View.GONE);
			}
		}
		
	
		
		

		my_takes.setOnClickListener(this);
		my_interesting.setOnClickListener(this);
		back.setOnClickListener(this);
		// The request starts as soon as the views are bound; the content from the intent stays on
		// screen until the response replaces it.
		getInfo(noctice_id);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_takes:
			getSubmit("1");
			break;
		case R.id.my_intersing:
			getSubmit("2");
			break;
		}

	}

	/**
	 * types comes from onClick: "1" for my_takes and "2" for my_intersing. A toast appears only
	 * when the response code equals "0"; any other code just dismisses the dialog.
	 */
	public void getSubmit(final String types) {
		// One dialog is created on first use and reused by both requests, so any response or error
		// dismisses it.
		if (progress == null) {
			progress = ProgressDialog.show(NoticeDetaileActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.example:20008/server/B10003/remind/submit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.get("code").equals("0")) {
								
								Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("notice_id", noctice_id);
					jsondata.put("type", types);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The arguments are the initial timeout in milliseconds, the retry count and the backoff
		// multiplier, in the order DefaultRetryPolicy takes them.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * The body is built from the noctice_id field at send time, not from this parameter.
	 */
	public void getInfo(final String notice_id) {
		if (progress == null) {
			progress = ProgressDialog.show(NoticeDetaileActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.example:20008/server/B10003/remind/info";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response is handed to dataHandler, which dismisses the dialog
						// and parses it.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("notice_id", noctice_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and may touch views.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;
			if (progress != null) {
				progress.dismiss();
			}
			if (response_str != null) {
				try {
					System.out.println(response_str.toString());

					// The list is replaced before parsing; if gift_list is absent, this new list
					// is never attached and the grid keeps its previous items.
					list = new ArrayList<Gift>();
					JSONObject jo = new JSONObject(response_str);
					// Code "0" replaces the content and parses the gifts, "1" toasts the server
					// info, and any other code changes nothing beyond dismissing the dialog.
					if (jo.get("code").equals("0")) {
						JSONObject rep = jo.getJSONObject("data");
						notice_content.setText(rep.getString("content"));
						if (rep.has("gift_list")) {
							JSONArray array = rep.getJSONArray("gift_list");
							// A gift object missing any of these keys throws JSONException. That
							// ends the loop before the adapter is touched, so the grid stays
							// unchanged.
							for (int i = 0; i < array.length(); i++) {
								JSONObject recordObj = array.getJSONObject(i);
								Gift item = new Gift();
								item.id = recordObj.getString("gift_id");
								item.name = recordObj.getString("gift_name");
								item.score = recordObj.getString("score");  
								item.left = recordObj.getString("left");
								item.imgUrl = recordObj.getString("image_url");
								item.detailUrl = recordObj.getString("detail_url");
								
								list.add(item);
							}
							// The first successful response creates and attaches the adapter;
							// later responses swap its items and notify it.
							if (adapter == null) {
								adapter = new GiftsAdapter(context, list);
								gridView.setAdapter(adapter);
							} else {
								adapter.items = list;
								adapter.notifyDataSetChanged();
							}
						}
					} else if (jo.get("code").equals("1")) {

						Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
