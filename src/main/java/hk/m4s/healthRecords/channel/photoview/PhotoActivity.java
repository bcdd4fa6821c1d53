/*
 * Standalone activity form of the photo tag list. onCreate sets the title from the "title" extra
 * or a default, wires the back button to finish, and calls getTagList. The request, the
 * dataHandler message with what 1 and the adapter create-or-swap step follow the same path as the
 * fragment, with two differences: a failed request dismisses the dialog and then shows a toast,
 * and each row's time passes through dates() before display.
 */
package hk.m4s.healthRecords.channel.photoview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class PhotoActivity extends Activity implements View.OnClickListener {

	private ProgressDialog progress;
	private Context context;
	private ListView listview1;

	private List<PhotoBeen> list;

	private List<PhotoBeen> lists;

	private PhotoItemAdapter adapter;

	private ImageButton back_btn;
	private TextView titleName;

	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fotoview);
		// Uses the existing application singleton if there is one. Otherwise it takes this
		// activity's application object and initialises it with this activity.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(PhotoActivity.this);
		}
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		titleName = (TextView) findViewById(R.id.name);
		// A missing extra falls back to the default album title.
		if(getIntent().getStringExtra("title")!=null){
			titleName.setText(getIntent().getStringExtra("title"));
		}else{
			titleName.setText("电子相册");
		}
		
		back_btn.setOnClickListener(this);
		context = this;
		listview1 = (ListView) findViewById(R.id.listviews);
		getTagList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;
		}
	}

	public void getTagList() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "获取中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://img.photos.example:20008/server/B10003/photo/tagList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
						// On any Volley failure the dialog closes and a short retry message
						// appears; the list keeps its previous rows.
						Toast.makeText(context, "获取失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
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

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progress != null) {
					progress.dismiss();
				}
				String response_str = (String) msg.obj;
				if (response_str != null) {
					JSONObject jo;
					try {
						list = new ArrayList<PhotoBeen>();
						lists = new ArrayList<PhotoBeen>();
						jo = new JSONObject(response_str);
						JSONObject res = jo.getJSONObject("data");
						// Matches only the string "0". A code of "1" shows the server's info text,
						// and any other value changes nothing on screen.
						if (jo.get("code").equals("0")) {
							JSONArray array = res.getJSONArray("tag_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								PhotoBeen been = new PhotoBeen();
								been.setCarname(obj.getString("title"));
								// Only the date part of time is shown, reformatted by dates().
								been.setTimes(dates(obj.getString("time")));
								been.setTag_id(obj.getString("tag_id"));
								JSONArray ary = obj.getJSONArray("img_list");
								been.setJary(ary);
								lists.add(been);
							}
							// The first success creates and attaches the adapter. Later successes
							// swap its list and notify, so scrolling state stays with the same
							// adapter.
							if (adapter == null) {
								adapter = new PhotoItemAdapter(context, lists);
								listview1.setAdapter(adapter);
							} else {
								adapter.list = lists;
								adapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress != null){
			progress.dismiss();
		}
	}
	
	/**
	 * Keeps the text before the first space, splits it on hyphens, and joins the first three
	 * pieces with the year, month and day characters. For example "a-b-c hh:mm" becomes "a年b月c日"
	 * and the time of day is dropped. A date part with fewer than three pieces throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String dates(String str){
		String dates = "";
		String[] s = str.split(" ");
		if(s != null){
			String[] st = s[0].split("-");
			dates = st[0]+"年"+st[1]+"月"+st[2]+"日";
		}
		
		return dates ;
	}
}
