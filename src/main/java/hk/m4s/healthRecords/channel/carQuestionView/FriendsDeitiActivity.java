/*
 * Shows the profile of the user whose id arrives as the "keyCode" intent extra, and lets the
 * viewer add or delete that user as a friend or open a chat. onCreate binds the views and calls
 * showLonding, which loads the profile through carCheckFriendLog. The three POST methods send the
 * same parameters and forward responses to dataHandler with what set to 1 for the profile, 2 for
 * an add and 3 for a delete. isFrends holds the friendship state and decides whether the button
 * adds or deletes, and each request has its own dialog: progress, pro and pd.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.channel.carclub.ChatServiceActivity;
import hk.m4s.healthRecords.chat.HXSDKHelper;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsDeitiActivity extends Activity implements View.OnClickListener{
	public MyApplication app;
	private ImageButton back;
	private ImageButton new_chat; //聊天
	private ProgressDialog progress;
	private TextView userName;//用户名
	private TextView crera;//地址
	private TextView ranking_car;//车型
	private ImageView bank_logo;
	
	/**
	 * im_id, logo and name are filled by the profile response and reused by a successful add to
	 * store a local contact. If the profile has not loaded, im_id stays "" and no contact is
	 * saved.
	 */
	private String im_id = "";
	/**
	 * Starts at "0", so a button tap before the profile arrives takes the add path.
	 */
	private String isFrends = "0";
	private String logo = "";
	private String name = "";
	private Button clBtn;
	
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Selects the branch by the what code set in each request's listener: 1 for the
			// profile, 2 for an add, 3 for a delete.
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if(progress !=null || progress.isShowing()){
					progress.dismiss();
				}
				if(response_str !=null){
					try {
						JSONObject rep = new JSONObject(response_str);
						if(rep.get("code").equals("0")){
							JSONObject objs = rep.getJSONObject("data");
							 im_id = objs.getString("keyCode");//在环信获取的id
							name = objs.getString("userName");
							 // logoUrl, address and carTypeName are read with getString, so a
							 // missing key throws JSONException and leaves the later fields and
							 // the friend state unset.
							 logo = objs.getString("logoUrl");
							userName.setText(name);
							crera.setText(objs.getString("address"));
							ranking_car.setText(objs.getString("carTypeName"));
							// Picasso is called only for a non-empty URL and shows the default
							// logo drawable while loading.
							if(logo !=null  && !logo.equals("")){
								 Picasso.with(app).load(logo).placeholder(R.drawable.commodity_logo_default).into(bank_logo);
							}
							isFrends=objs.getString("userFriend");
							// Any value other than "0" counts as already a friend, which shows the
							// delete label and the chat button.
							if(isFrends.equals("0")){
								clBtn.setText("添加为好友");
								new_chat.setVisibility(View.GONE);
							}else{
								clBtn.setText("删除好友");
								new_chat.setVisibility(View.VISIBLE);
							}
						}else{
							Toast.makeText(app, rep.getString("info"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// A successful add updates the state locally without fetching the profile again, then
			// stores the user as a contact through UserDao.
			case 2:
				String rep_str = (String) msg.obj;
				if(pro !=null || pro.isShowing()){
					pro.dismiss();
				}
				try {
					JSONObject rep = new JSONObject(rep_str);
					if(rep.get("code").equals("0")){
						Toast.makeText(app, rep.getString("info"), Toast.LENGTH_LONG).show();
						isFrends = "1";
						clBtn.setText("删除好友");
						new_chat.setVisibility(View.VISIBLE);
						if(!im_id.equals("")){
							User users = new User();
							users.setUsername(im_id);
							users.setNick(name);
							// The avatar is set only when logo is non-null; on the profile path
							// logo is set from getString.
							if(logo !=null){
								users.setAvatar(logo);
							}
							new UserDao(app).saveContact(users);
						}
					}else{
						Toast.makeText(app, rep.getString("info"), Toast.LENGTH_LONG).show();
					}
				} catch(JSONException e){
					if(pro !=null || pro.isShowing()){
						pro.dismiss();
					}
					e.printStackTrace();
				}
			break;
			// A successful delete closes the screen instead of flipping the button, so isFrends is
			// not reset here.
			case 3:
				String reps_str = (String) msg.obj;
				if(reps_str !=null){
					try {
						if(pd !=null || pd.isShowing()){
							pd.dismiss();
						}
						JSONObject obj = new JSONObject(reps_str);
						if(obj.get("code").equals("0")){
							Toast.makeText(app, obj.getString("info"), Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(app, obj.getString("info"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						if(pd !=null || pd.isShowing()){
							pd.dismiss();
						}
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			
		};
	};
	
	private ProgressDialog pro;
	/**
	 * Reuses one "adding friend" dialog in the same way as showLonding, then sends the add
	 * request.
	 */
	public void showLondings(){
		if(pro ==null){
			pro = ProgressDialog.show(FriendsDeitiActivity.this, null, "加好友中，请稍候...");
		}else{
			pro.show();
		}
		getUserFriendLogAdd();
	}
	
	/**
	 * The friend is named by the keyCode intent extra, not by im_id from the profile.
	 */
	public void getUserFriendLogAdd(){
		String url = Const.PATH + "CarPhoneByData/userFriendLogAdd";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						Message message = new Message();
						message.obj = response;
						message.what = 2;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					// On a network error only the dialog is dismissed; no message is shown and
					// isFrends is unchanged.
					@Override
					public void onErrorResponse(VolleyError error) {
						if(pro != null){
							pro.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friend_username",getIntent().getStringExtra("keyCode"));
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
											Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	
	
	/**
	 * Loads the profile and friendship flag for the keyCode extra; its response is handled as what
	 * 1.
	 */
	public void getCarCheckFriendLog(){
		String url = Const.PATH + "CarPhoneByData/carCheckFriendLog";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						Message message = new Message();
						message.obj = response;
						message.what = 1;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					// On a network error the dialog is dismissed and the profile fields stay as
					// laid out.
					@Override
					public void onErrorResponse(VolleyError error) {
						if(progress != null){
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friend_username",getIntent().getStringExtra("keyCode"));
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
											Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.care_te_btn:
			// When not yet a friend, the keyCode extra is compared with the logged-in chat id from
			// HXSDKHelper so the user cannot add themselves; otherwise the tap deletes the friend.
			if(isFrends.equals("0")){
				if(getIntent().getStringExtra("keyCode").equals(HXSDKHelper.getInstance().getHXId())){
					Toast.makeText(app, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
					return;
				}
				showLondings();
			}else{
				deleteLondings();
			}
			break;
		case R.id.new_message:
			// Opens the chat with keyCode as userId and "che" set to "1", then finishes so Back
			// does not return here.
			Intent ints = new Intent(FriendsDeitiActivity.this, ChatServiceActivity.class);
			ints.putExtra("userId", getIntent().getStringExtra("keyCode"));
			ints.putExtra("che", "1");
			startActivity(ints);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field has no initialiser, so on a fresh instance this branch runs and initialises
		// the Application with this activity.
		if(app == null){
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_friends_detile);
		back = (ImageButton) findViewById(R.id.show_backs);
		new_chat = (ImageButton) findViewById(R.id.new_message);
		userName = (TextView) findViewById(R.id.ranking_name);
		crera = (TextView) findViewById(R.id.ara_name);
		ranking_car = (TextView) findViewById(R.id.ranking_car);
		bank_logo = (ImageView) findViewById(R.id.bank_logo);
		clBtn = (Button) findViewById(R.id.care_te_btn);
		back.setOnClickListener(this);
		new_chat.setOnClickListener(this);
		clBtn.setOnClickListener(this);
		// The profile request starts as soon as the views and listeners are bound.
		showLonding();
	}
	
	public void showLonding(){
		if(progress ==null){
			progress = ProgressDialog.show(FriendsDeitiActivity.this, null, "请求中，请稍候...");
		}else{
			progress.show();
		}
		getCarCheckFriendLog();
	}
	
	private ProgressDialog pd;
	
	public void deleteLondings(){
		// A third dialog instance used only for the delete request, created once and shown again
		// on later calls.
		if(pd ==null){
			pd = ProgressDialog.show(FriendsDeitiActivity.this, null, "删除好友中，请稍候...");
		}else{
			pd.show();
		}
		getCarUserFriendDel();
	}
	
	/**
	 * Sends the same device_type, token and jsonText parameters as the other two requests; its
	 * response is handled as what 3.
	 */
	public void getCarUserFriendDel(){
		String url = Const.PATH + "CarPhoneByData/carUserFriendDel";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						Message message = new Message();
						message.obj = response;
						message.what = 3;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only dismisses the delete dialog, leaving the screen
						// open and the state unchanged.
						if(pd != null){
							pd.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friend_username",getIntent().getStringExtra("keyCode"));
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
											Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
}
