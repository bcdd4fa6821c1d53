/*
 * Shows a bottom popup that lists service types from the server and broadcasts the one the user
 * picks. The constructor builds the window and starts a POST through the shared Volley queue. The
 * reply string goes to dataHandler, which parses the server_list array into lists and binds or
 * refreshes a SelectTypeAdapter. Tapping a row dismisses the popup and sends a "serverSelect"
 * broadcast with that row's tag name and id. A release above the pop_layout panel closes the
 * window with no choice made.
 */
package hk.m4s.healthRecords.channel.repair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class SelectCarmarsPopupWindow extends PopupWindow  {

	private Activity context;
	private View mMenuView; 
	private ListView listView;
	private SelectTypeAdapter adapter;
	private MyApplication app;

	/**
	 * Holds the parsed rows. It is null until dataHandler handles a reply and is replaced whole on
	 * each parse. The click listener indexes it by position, so its order must match the
	 * adapter's.
	 */
	private List<ServerListBeen> lists;
	public SelectCarmarsPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		app = MyApplication.getInstance();
        //获取自定义布局文件的视图  
        mMenuView = inflater.inflate(R.layout.alert_provinces, null);  
        listView = (ListView) mMenuView.findViewById(R.id.type_listview);

        //设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
        //设置弹出窗体动画效果  
        this.setAnimationStyle(R.style.AnimBottom);  
        //实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
        
        // The request starts while the window is still being built. Rows only appear once the
        // reply reaches dataHandler, so the list can be empty when the popup first shows.
        getServerList();

        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // The panel's top is read in mMenuView coordinates, like event.getY(). For
                // example, a release at y = 120 with the top at 300 counts as a tap on the dimmed
                // area and dismisses the window.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                // Every touch on the root view is consumed, so only the release position decides
                // whether the window closes.
                return true;  
            }  
        }); 
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (lists != null && lists.size() > 0) {
					ServerListBeen been = lists.get(position);
					Intent intents = new Intent();
					// Each extra is added only when its value is non-null, so a receiver may get
					// an intent that lacks either key.
					if (been.getTag_name() != null)
						intents.putExtra("repair_car_types", been.getTag_name());
					if (been.getTag_id() != null)
						intents.putExtra("car_types_id", been.getTag_id());
					intents.setAction("serverSelect");
					// The window itself does nothing with the choice; only receivers that hold
					// Const.BROADCAST_PERMISSION get it and act on it.
					context.sendBroadcast(intents, Const.BROADCAST_PERMISSION);
				}
			}
		});
	}
	/**
	 * Parsing and adapter updates run through the message queue of the thread that built the
	 * window.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			System.out.println(response_str);
			if (response_str != null) {
				try {
					// lists is replaced before parsing, so a reply with an error code or bad JSON
					// still leaves it empty.
					lists = new ArrayList<ServerListBeen>();
					JSONObject jo = new JSONObject(response_str);
					// data is read before code is checked, so a reply without a data object raises
					// JSONException and is only printed.
					JSONObject rep = jo.getJSONObject("data");
					// code is compared as a string. "0" loads rows and "1" shows the server's info
					// text; any other value, including a numeric 0, does nothing.
					if (jo.get("code").equals("0")) {
						JSONArray arrays = rep.getJSONArray("server_list");
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject obj = arrays.getJSONObject(i);
							ServerListBeen beens = new ServerListBeen();
							beens.setTag_name(obj.getString("tag_name"));
							beens.setTag_id(obj.getString("tag_id"));
							lists.add(beens);
						}
						// An empty server_list returns here and leaves the adapter's earlier rows
						// on screen.
						if (lists == null || lists.size() <= 0)
							return;
						if (adapter == null) {
							adapter = new SelectTypeAdapter(app, lists);
							listView.setAdapter(adapter);
						} else {
							// The existing adapter is kept by swapping its public list, so the
							// ListView binding stays the same.
							adapter.list = lists;
							adapter.notifyDataSetChanged();
						}
					} else if (jo.get("code").equals("1")) {
						Toast.makeText(app,
								jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	public void getServerList() {
		String url = "http://api.example:20008/server/B10003/order/serverList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast appears, and the list keeps whatever it showed
						// before.
						Toast.makeText(app, "网络请求失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The form fields are the stored token, the device type, and an empty JSON object
				// as jsonText.
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token",
							app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);// 20 for andriod
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff all come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
