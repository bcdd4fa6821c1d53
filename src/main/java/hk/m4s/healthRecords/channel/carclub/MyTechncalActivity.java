/*
 * Shows a grid of users fetched from the userFollowLog service, with two tabs that set type to "0"
 * or "1" and reload. Each load shows a progress dialog and posts the device type, stored token and
 * type. The raw response goes to dataHandler, which parses data.data_items into UserFlagBean
 * entries. It then creates the grid adapter or swaps the new list into it, and shows a placeholder
 * when the list is empty. Tapping a cell opens TehnicalInfoActivity with the current type and that
 * user's keyCode.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTechncalActivity extends Activity implements View.OnClickListener{
	private RelativeLayout  check_gongyi,check_youchang;
	private ImageView back;
	private GridView show_gird;
	private LinearLayout show_img;
	private View lin1,lin2;

	private UserFlgAdapter adapter;
	private MyApplication app;
	private Context context;
	
	/**
	 * Set in onCreate to the latest created instance and cleared when that instance is destroyed.
	 */
	public static MyTechncalActivity instace;
	String video_id ;
    private final int MESSAGE_DELAY_FINISH = 256;
    private List<UserFlagBean> list;
    /**
     * Used both as the request parameter and as the extra sent on item click; starts at "0", the
     * tab that loads first.
     */
    private String type = "0";
    private int pageIndex = 1;
    int totalCount = 0;
	private ProgressDialog progress;
	SpUtil sp;
	String im_id ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carclub_my_tech);

		instace = MyTechncalActivity.this;
		context = this;
		// On first creation the application object is fetched and initialised before any request
		// reads app.sp for the token.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instace == this) {
			instace = null;
		}
	}

	private void initView() {
		check_gongyi = (RelativeLayout) findViewById(R.id.check_gongyi);
		check_youchang = (RelativeLayout)findViewById(R.id.check_youchang);
		show_img = (LinearLayout)findViewById(R.id.show_img);
		back = (ImageView) findViewById(R.id.back);
		show_gird = (GridView) findViewById(R.id.show_gird);
		show_gird.setOnItemClickListener(clickItem);
		lin1 = findViewById(R.id.qu_layout);
		lin2 = findViewById(R.id.shai_layout);
		back.setOnClickListener(this);
		check_gongyi.setOnClickListener(this);
		check_youchang.setOnClickListener(this);
		// Starts the first load with type "0" as soon as the views are wired.
		showloding1();
	}
	
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The field list is assigned only after a successful parse, so taps before the first
			// result do nothing, and grid positions index into the same list the adapter was
			// given.
			if(list != null){
				UserFlagBean bean = list.get(arg2);
				Intent in = new Intent(MyTechncalActivity.this,TehnicalInfoActivity.class);
				// Type is read at click time, not stored with the list, so it reflects the tab
				// last selected.
				in.putExtra("type", type);
				in.putExtra("keyCode", bean.getKeyCode());
				MyTechncalActivity.this.startActivity(in);
			}
		}
	};
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
   		case R.id.back:
   			this.finish();
			break;
		// Each tab click swaps the two highlight colours, sets type and issues a new request, even
		// when that tab is already selected.
		case R.id.check_gongyi:
			lin1.setBackgroundColor(Color.parseColor("#009944"));
			lin2.setBackgroundColor(Color.parseColor("#bdbcbc"));
			type = "0";
			showloding1();
			break;
		case R.id.check_youchang:
			lin2.setBackgroundColor(Color.parseColor("#009944"));
			lin1.setBackgroundColor(Color.parseColor("#bdbcbc"));
			type = "1";
			showloding1();
			break;
		default:
			break;
		}
	}
	
	public void showloding1() {
		// One dialog is created on the first load and shown again on later loads.
		if (progress == null) {
			progress = ProgressDialog.show(MyTechncalActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getUserFollowLog();
	}	
	
	public void getUserFollowLog(){
		String url = Const.PATH+"CarPhoneByData/userFollowLog";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
					// Only the raw body is passed on; parsing and all view updates happen in
					// dataHandler.
					Message msg = new Message();
					msg.obj = response;
					dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed; the grid keeps whatever it showed
				// before.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String,String> params = new HashMap<String,String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("type", type);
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
	 * Created without a Looper argument, the handler runs messages on the thread that built the
	 * activity, the main thread, so it may touch views.
	 */
	Handler dataHandler = new Handler(){
		public void handleMessage(Message msg){
			String response_str = (String) msg.obj;
			JSONObject response;
			try {
				if (response_str != null) {
					if(progress != null || progress.isShowing()){
						progress.dismiss();
					}
					// A fresh local list is filled first and published to the adapter and field
					// only after the loop, so a JSON error midway leaves the previous data shown.
					List<UserFlagBean> list = new ArrayList<UserFlagBean>();
					response = new JSONObject(response_str);
					System.out.println(response);
					if(response.get("code").equals("0")){
						JSONObject responses = response.getJSONObject("data");
						JSONArray showArray = responses.getJSONArray("data_items");
                        JSONObject responsess = responses.getJSONObject("page");
                        // Taken from data.page.totalCount of each successful response.
                        totalCount = responsess.getInt("totalCount");
						for(int j=0;j<showArray.length();j++){
							JSONObject obj = showArray.getJSONObject(j);
							UserFlagBean bean1 = new UserFlagBean();
							bean1.setKeyCode(obj.getString("keyCode"));
							// The nickname wins when present and non-empty, otherwise the user
							// name is used; for {"nickName":"","userName":"u1"} the cell shows
							// "u1".
							if(obj.has("nickName")){
								if(obj.getString("nickName").equals("")){
									bean1.setUserName(obj.getString("userName"));
								}else{
									bean1.setUserName(obj.getString("nickName"));
								}
							}else{
								bean1.setUserName(obj.getString("userName"));
							}
							bean1.setUserLogo(obj.getString("logoUrl"));
							list.add(bean1);
						}
						// The first successful response creates the adapter; later ones replace
						// its list and notify it so the same adapter is reused.
						if(adapter == null){
							adapter = new UserFlgAdapter(context,list);
							show_gird.setAdapter(adapter);
						}else{
							adapter.list = list;
							adapter.notifyDataSetChanged();
						}
						MyTechncalActivity.this.list = list;
						// An empty result shows the show_img placeholder instead of the grid
						// content.
						if(list.size()>0){
							show_img.setVisibility(View.GONE);
						}else{
							show_img.setVisibility(View.VISIBLE);
						}
					}else{
						// Any code other than the string "0" shows the server's info message and
						// leaves the grid unchanged.
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
