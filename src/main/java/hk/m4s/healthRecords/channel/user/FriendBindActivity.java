/*
 * Loads an adviser's details when opened and binds the current user to that adviser when the bind
 * button is pressed. The adviser IM id and company id arrive as Intent extras. Both requests post
 * the token, the device type and a jsonText holding adviser_id to paths built from the company id.
 * Each listener forwards the raw response string to dataHandler as a message, with what 1 for the
 * info request and 2 for the bind request. A successful bind stores an optional code URL, saves
 * the adviser as a local contact, opens ChatActivity and finishes this screen.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.ChatActivity;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * erweima
 */
public class FriendBindActivity extends Activity {
	
	private MyApplication app;
	SpUtil sp;
	Context context;
	private ImageView set_photo;
	private ProgressDialog progress;
	
	/**
	 * im_id serves as adviser_id in both requests and as the contact username and chat key; comid
	 * is URI-encoded into the request paths.
	 */
	String im_id,comid;
	/**
	 * Filled only by a successful info response; a bind that finishes before that passes null name
	 * and phone on to the contact and the chat.
	 */
	String name,tel;
	String logo;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}	
		context=this;
		sp =new SpUtil(app);
        setContentView(R.layout.activity_sucess_scan);
        
        // Requires extras on the Intent; getExtras returning null would throw here.
        Bundle bundle = getIntent().getExtras();
        im_id=bundle.getString("im_id");
        comid=bundle.getString("comid");
        set_photo = (ImageView) findViewById(R.id.user_avatar);
        
        // The info request starts immediately; the bind request waits for a button click.
        advisersInfo(im_id);
    }

    @Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		// Handles the back and bind buttons by id; any other id does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.friend_bind:
			bindAdvisers(im_id);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	public void bindAdvisers(final String adviser_id){
		// Created once and then reused; it is dismissed on a bind error, when a bind response is
		// handled, and in onDestroy.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "绑定顾问中，请稍候...");
		} else {
			progress.show();
		}
		String url="http://backend.example:20008/server/"+Uri.encode(comid)+"/im/bindAdviser";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Message msg = new Message();
        		msg.obj=response;
        		msg.what=2;
        		
        		dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On failure only the dialog closes; no message is shown.
            	progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                	JSONObject jsondata = new JSONObject();
            		params.put("token", app.sp.getString("token", null));
            		jsondata.put("adviser_id", adviser_id);
                	params.put("device_type", Const.DEVICE_TYPE);
            		params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
                return params;
            }
        };
        // Timeout, retry count and backoff come from Const and are the same for both requests.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME)); 
        MyVolley.getRequestQueue().add(postRequest);
	}
	
	public void advisersInfo(final String adviser_id){
        String url="http://backend.example:20008/server/"+Uri.encode(comid)+"/im/adviserInfo";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Message msg = new Message();
        		msg.obj=response;
        		msg.what=1;
        		
        		dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            // Errors from the info request are ignored, and the views keep their layout defaults.
            @Override
            public void onErrorResponse(VolleyError error) {
            	
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                	JSONObject jsondata = new JSONObject();
            		params.put("token", app.sp.getString("token", null));
            		jsondata.put("adviser_id", adviser_id);
                	params.put("device_type", Const.DEVICE_TYPE);
            		params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME)); 
        MyVolley.getRequestQueue().add(postRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.dismiss();
		}
	}
	/**
	 * Both message kinds parse a JSON body. The code must be the JSON string "0" or "1", because
	 * equals on a number such as 0 matches neither branch.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str=(String)msg.obj;
				if(response_str!=null){
					JSONObject jsob;
					try {
						jsob = new JSONObject(response_str);
						System.out.println(response_str);
						if (jsob.get("code").equals("0")) {
							JSONObject jsobs = jsob.getJSONObject("data");
							((TextView) findViewById(R.id.user_grade)).setText(jsobs.getString("telphone"));
							((TextView) findViewById(R.id.user_name_phone)).setText(jsobs.getString("username"));
							name=jsobs.getString("username");
							tel=jsobs.getString("telphone");
							// img is optional; when present it is kept in logo so a later bind can
							// save it as the contact avatar.
							if(jsobs.has("img")){
								logo=jsobs.getString("img");
								Picasso.with(app).load(jsobs.getString("img")).placeholder(R.drawable.user_avatar_big)
								.into(set_photo);
							}
						}else if (jsob.get("code").equals("1")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				break;
				
			case 2:
				List<User> userlists = new ArrayList<User>();
				String response_strs=(String)msg.obj;
				if(response_strs!=null){
					JSONObject jsob;
					try {
						// The dialog is dismissed before parsing, so it closes even when the body
						// is not valid JSON.
						progress.dismiss();
						jsob = new JSONObject(response_strs);
						if (jsob.get("code").equals("0")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
							
							// A returned codeurl is stored in preferences, where MarksAlertDialog
							// later reads it to show the code image.
							if(jsob.getJSONObject("data").has("codeurl")){
								sp.putVal("codeurl", jsob.getJSONObject("data").getString("codeurl"));
								sp.commit();
							}
							
							// The contact list holds only this adviser, keyed by im_id with the
							// name from the info response.
							User user=new User();
							user.setUsername(im_id);
							user.setNick(name);
				            if(logo !=null){
				            	user.setAvatar(logo);
				            }
				            userlists.add(user);
				            
				            UserDao dao = new UserDao(context);
				            dao.saveContactList(userlists);
				            
							Intent chat=new Intent(FriendBindActivity.this,ChatActivity.class);
				            chat.putExtra("im_key", im_id);
				            chat.putExtra("names", name);
				            chat.putExtra("tel", tel);
				            startActivity(chat);
							FriendBindActivity.this.finish();
						}else if (jsob.get("code").equals("1")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				break;
				
			}
		}
	};
	
}
