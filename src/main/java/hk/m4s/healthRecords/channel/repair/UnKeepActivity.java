/*
 * Shows the upkeep items for a car at a given mileage and lets the user mark which ones were left
 * undone. onCreate reads car_id and km from the launching Intent and calls getUnKeep. getUnKeep
 * shows a progress dialog and posts a form request through the shared Volley queue. The success
 * listener passes the raw body to dataHandler, which parses it into UnKeepBeen items shown by a
 * RepairfinishCycleAdapter in the grid. onClick either toggles every item's check state through
 * the shared ischeck flag, or broadcasts the unchecked items under the action "oks" and closes.
 */
package hk.m4s.healthRecords.channel.repair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnKeepActivity extends Activity{
	
	MyApplication app;
	/**
	 * Holds "0" or "1". The select-all toggle flips it, and every newly parsed item starts with
	 * its current value, so a reload after select-all arrives already checked.
	 */
	String ischeck="0";
	private ImageView back,slect_checked;
	private RepairfinishCycleAdapter adapter;
	private InnerGridView grid;
	private TextView commit,km;
	
	String tag_id,tag_km;
	public ProgressDialog progress;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setContentView(R.layout.activity_repair_finish);
		slect_checked=(ImageView) findViewById(R.id.slect_checked);
		km=(TextView) findViewById(R.id.fin_km);
		grid=(InnerGridView) findViewById(R.id.gridview);
		commit=(TextView) findViewById(R.id.repair_add_commit);
		tag_km=getIntent().getStringExtra("km");
		tag_id=getIntent().getStringExtra("car_id");
		getUnKeep(tag_id, tag_km);
	}
	public void getUnKeep(final String car_id,final String km){
		// The dialog is created once and reused on later calls, so every request shares one
		// ProgressDialog, which the error listener and dataHandler both dismiss.
		if(progress==null){
			 progress = ProgressDialog.show(UnKeepActivity.this, null, "请求中，请稍候...");
			}else{
				 progress.show();
			}
			String url = "http://img.repair-service.example:20008/server/B10003/order/upkeepList";
			StringRequest  request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		       	 // The body is not parsed here. It goes through dataHandler, so the parsing and
		       	 // the view updates run in handleMessage.
		       	 Message msg=new Message();
		            msg.obj=response;
		            dataHandler.sendMessage(msg);
		        }
		    },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if(progress!=null){
		            		progress.dismiss();
		            	}
		            	Toast.makeText(app, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
		            }
		        }) {
		            @Override
		            protected Map<String,String> getParams(){
		            	Map<String,String> params = new HashMap<String,String>();
		            	try {
		            	JSONObject jsondata=new JSONObject();
		            	params.put("token",  app.sp.getString("token", null));
		            	jsondata.put("car_id", car_id);
		            	jsondata.put("km", km);
		            	params.put("device_type", Const.DEVICE_TYPE);
		        		params.put("jsonText", jsondata.toString());
		        		System.out.println(params.get("jsonText"));
		            	}catch(Exception e) {e.printStackTrace();}
		                return params;
		            }
		    };
		    // The initial timeout, retry count and backoff multiplier all come from Const.
		    request.setRetryPolicy(new DefaultRetryPolicy(
		            Const.TIME_OUT,
		            Const.ORDER,
		            Const.ORDER_TIME));
			MyVolley.getRequestQueue().add(request);
	}
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			progress.dismiss();
		if(response_str!=null){
		try {
		System.out.println(response_str.toString());
		JSONObject jo = new JSONObject(response_str);
		// The comparison only matches when code is a JSON string. "0" fills the grid and "1" shows
		// the server's info text. Any other code is ignored, with the dialog already dismissed.
		if (jo.get("code").equals("0")) {
		JSONObject data=jo.getJSONObject("data");
		// Only the text before the first "/" is shown, so a title of "5000/x" displays "5000 km".
		// A title with no "/" is shown whole.
		String[] str=data.getString("upkeep_title").split("/");
		km.setText(str[0]+" km");
		JSONArray itemArr1 =data.getJSONArray("upkeep_list");
		List<UnKeepBeen> items1 =new ArrayList<UnKeepBeen>();
		for (int i = 0; i < itemArr1.length(); i++) {
			UnKeepBeen item =new UnKeepBeen();
			JSONObject itemObj = itemArr1.getJSONObject(i);
			item.setName(itemObj.getString("name"));
			item.setType(itemObj.getString("type"));
			// user_rate is optional, but name, type, flag, id and img are required. A missing
			// field throws JSONException, which drops the whole list and shows the parse-failure
			// toast.
			if(itemObj.has("user_rate")){
				item.setUser_rate(itemObj.getString("user_rate"));
			}
			item.setFlag(itemObj.getString("flag"));
			item.setId(itemObj.getString("id"));
			item.setImg(itemObj.getString("img"));
			item.setIsCheck(ischeck);
		items1.add(item);
			}
		// The first load builds the adapter and hands it the header check image. Later loads
		// replace its items list in place.
		if(adapter==null){
			adapter=new RepairfinishCycleAdapter(UnKeepActivity.this, items1,slect_checked);
			grid.setAdapter(adapter);
		}else{
			adapter.items=items1;
			adapter.notifyDataSetChanged();
		}
						}else if(jo.get("code").equals("1")){
							Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
		}catch(JSONException e) {e.printStackTrace(); Toast.makeText(app, "数据解析失败", Toast.LENGTH_SHORT).show();}
		}
		}
	};
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
		break;
		case R.id.repair_add_commit:
			//未保养
			List<UnKeepBeen> lists=new ArrayList<UnKeepBeen>();
			 Intent intents=new Intent();
			 // If no data ever loaded, the adapter is null and the broadcast carries an empty
			 // list. Only the name and id of each unchecked item are copied.
			 if(adapter!=null){
				 for(int i=0;i<adapter.items.size();i++){
					 	UnKeepBeen item=new UnKeepBeen();
			    		if(adapter.items.get(i).getIsCheck().equals("0")){
			    			item.setName(adapter.items.get(i).getName());
			    			item.setId(adapter.items.get(i).getId());
			    			lists.add(item);
			    		}
			    	}
			     }
			  // The list goes out as a Serializable extra, and only receivers holding the
			  // permission from Const get it.
			  intents.putExtra("lists",(Serializable)lists);
			  intents.setAction("oks");
		      sendBroadcast(intents, Const.BROADCAST_PERMISSION);
		    finish();
		break;
		case R.id.check_layout:
			 
    	    if(ischeck.equals("0")){
    	    	ischeck="1";
    	    	slect_checked.setBackgroundResource(R.drawable.checked);
    	        if(adapter!=null){
    	        	// Select-all sets checkNum to the item count and marks every item "1". The
    	        	// else branch resets it to 0 and marks every item "0", so checkNum stays in
    	        	// step with the items.
    	        	adapter.checkNum=adapter.items.size();
    			for(int i=0;i<adapter.items.size();i++){
    	    		adapter.items.get(i).setIsCheck("1");
    	    	}
    	    	adapter.notifyDataSetChanged();
    		  }
    	    }else{
    	    	ischeck="0";
        	    slect_checked.setBackgroundResource(R.drawable.check);
        	    if(adapter!=null){
        	    	adapter.checkNum=0;
        			for(int i=0;i<adapter.items.size();i++){
        	    		adapter.items.get(i).setIsCheck("0");
        	    	}
        	    	adapter.notifyDataSetChanged();
        		}
    	    }
    	    	    
		break;

		default:
		break;
		}
	}
}
