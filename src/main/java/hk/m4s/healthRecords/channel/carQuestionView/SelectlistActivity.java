/*
 * Lets the user pick one member from a grid of friends loaded from the server, then sends a
 * transfer request for that member. Both requests go through the shared Volley queue, and their
 * listeners pass the raw response to dataHandler: what 1 fills the grid and what 2 reports the
 * transfer result. The list is requested again on every onResume, so returning to the screen
 * reloads it and clears all ticks. The care_te_btn click takes the first ticked user in
 * contactList and starts the transfer, and friendInfoKey from the intent goes with both requests.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.util.EMLog;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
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

/**
 * 联系人列表页
 * 
 */
public class SelectlistActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "Contactlist";
	private Context context;
	private SelectContactAdapter adapter;
	private GridView listView;
	private InputMethodManager inputMethodManager;
	private ImageButton back;
	private boolean hidden;
	private Button care_te_btn;
	private LinearLayout titps_layout;
	/**
	 * Read from the launching intent in onCreate and sent with both the list and the transfer
	 * request.
	 */
	private String friendInfoKey;

	private AlertDialog.Builder conflictBuilder;

	SpUtil sp;
	View progressBar;
	private MyApplication app;
	/**
	 * Replaced on each successful list response; the adapter gets this same list, so ticks made in
	 * the grid can be seen here when the button scans it.
	 */
	private List<User> contactList;
	private User toBeProcessUser;
	private String toBeProcessUsername;
	
	/**
	 * what 1 carries the list response and what 2 the transfer response; any other value is
	 * ignored.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case 1:
				String str = (String) msg.obj;
				if (str != null) {
					try {
						// Keying by carUserInfoKey collapses duplicates to the last item with that
						// key, so three items keyed A, B, A give two users, with A taken from the
						// third item. HashMap order also means the grid order need not match the
						// server order.
						HashMap<String, User> user = new HashMap<String, User>();
						JSONObject json = new JSONObject(str);
						// data is read before code is checked, so a response without a data object
						// throws into the catch below and gives no message at all.
						JSONObject data = json.getJSONObject("data");
						// code must be the string "0"; a numeric 0 in the JSON is an Integer, does
						// not equal "0", and goes to the else branch.
						if (json.get("code").equals("0")) {
							JSONArray array = data.getJSONArray("data_items");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								User let = new User();
								if (item.has("userName")) {
									let.setNick(item.getString("userName"));
								}
								if (item.has("carLogoUrl")) {
									let.setAvatar(item.getString("carLogoUrl"));
								}
								// Every fetched user starts unticked, so each refresh clears
								// earlier choices.
								let.setIsSelect("0");
								// getString throws when carUserInfoKey is missing, which ends the
								// whole parse in the catch and leaves the grid as it was.
								let.setUsername(item.getString("carUserInfoKey"));
								user.put(item.getString("carUserInfoKey"), let);
							}
						
							contactList = new ArrayList<User>(user.values());
							adapter = new SelectContactAdapter(context,contactList);
							listView.setAdapter(adapter);
							//-----判断是否有联系人
							if(contactList.size() > 0){
								titps_layout.setVisibility(View.GONE);
							}else{
								titps_layout.setVisibility(View.VISIBLE);
							}
						} else {
							// A non-zero code shows the server's info text and does not change the
							// grid.
							Toast.makeText(context, json.getString("info"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				break;

			case 2:
				String str2 = (String) msg.obj;
				if (str2 != null) {
					try {
						JSONObject json = new JSONObject(str2);
						JSONObject data = json.getJSONObject("data");
						// Only a success code gives feedback, a dialog with data.info and a toast
						// with the top-level info; other codes are silently ignored.
						if (json.get("code").equals("0")) {
							showConflictDialog(data.getString("info"));
							Toast.makeText(context, json.getString("info"), Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carfriends_topic);
		// When restored state carries isConflict as true, setup stops here and no fields, views or
		// listeners are set.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		context = this;
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		sp = new SpUtil(context);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		// The back button is found by this id, and onClick matches the same id, so the two must stay
		// equal.
		back = (ImageButton) findViewById(R.id.show_backs);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (GridView) findViewById(R.id.list);
		care_te_btn = (Button) findViewById(R.id.care_te_btn);
		care_te_btn.setOnClickListener(this);
		contactList = new ArrayList<User>();
		back.setOnClickListener(this);
		friendInfoKey = this.getIntent().getStringExtra("friendInfoKey");
		// hide the softkeyboard
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					inputMethodManager
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		registerForContextMenu(listView);
		progressBar = findViewById(R.id.progress_bar);

	}

	/**
	 * 获得车友列表
	 */
	public void getFriends() {
		
		// Posts the request and passes the response to dataHandler as what 1. Errors show a toast,
		// and the grid keeps its previous content.
		String listUrl = Const.PATH + "CarPhoneByData/carFriendInfoPeopleList";
		StringRequest postRequest = new StringRequest(Request.Method.POST,listUrl, new Response.Listener<String>() {
		    
		    @Override
		    public void onResponse(String response) {
		    	Message message = new Message();
				message.obj = response;
				message.what=1;
				dataHandler.sendMessage(message);
		    }
		    }, new Response.ErrorListener() {
		    
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
		    }
		}) {
	
		    @Override
		    protected Map<String, String> getParams() {
		        Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token comes from the "phone" entry in app.sp and is null if it is
					// absent; the keys go as a JSON string inside the jsonText form field.
					params.put("token", app.sp.getString("phone", null));
					json.put("friendInfoKey", friendInfoKey);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

		        return params;
		    }
		};
		
		// Timeout and retry values come from Const and are the same for both requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy( Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	
	/**
	 * Sends friendInfoKey and userInfoKey. The progress dialog ignores outside taps and is
	 * dismissed when the request succeeds or fails.
	 */
	public void CarUserFriendTransfer(final String userInfoKey){
		
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(getResources().getString(R.string.Is_sending_a_invitation));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		String listUrl = Const.PATH + "CarPhoneByData/carUserFriendTransfer";
		StringRequest postRequest = new StringRequest(Request.Method.POST,listUrl, new Response.Listener<String>() {
		    
		    @Override
		    public void onResponse(String response) {
		    	 pd.dismiss();
		    	Message message = new Message();
				message.obj = response;
				message.what=2;
				dataHandler.sendMessage(message);
		    }
		    }, new Response.ErrorListener() {
		    
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	pd.dismiss();
		    	Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
		    }
		}) {
	
		    @Override
		    protected Map<String, String> getParams() {
		        Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friendInfoKey", friendInfoKey);
					// The body then carries both keys, for example jsonText =
					// {"friendInfoKey":"F1","userInfoKey":"U7"}.
					json.put("userInfoKey", userInfoKey);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

		        return params;
		    }
		};
		
		postRequest.setRetryPolicy(new DefaultRetryPolicy( Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some view
	 * has focus, the same test the grid's touch listener uses.
	 */
	void hideSoftKeyboard() {
		if (SelectlistActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (SelectlistActivity.this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						SelectlistActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		
		case R.id.show_backs:
			finish();
			break;
		case R.id.care_te_btn:
			// The first member ticked in the grid becomes the new owner.
			toBeProcessUsername = null;
			// The loop runs over the whole list, but the null check keeps the first match, so
			// ticks on the second and fourth users pick the second user's username, in contactList
			// order.
			for (User u : contactList) {
				if (u.getIsSelect().equals("1") && toBeProcessUsername == null) {
					toBeProcessUsername = u.getUsername();
				}
			}
			// With nothing ticked, a prompt dialog is shown and no request is sent.
			if (toBeProcessUsername == null) {
				showConflictDialog("请选择要转让的车友");
			} else {
				CarUserFriendTransfer(toBeProcessUsername);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void refresh() {
		getFriends();
	}

	
	
	/**
	 * Reuses an existing builder or creates one. The positive button dismisses the dialog and
	 * clears the builder so the next call starts fresh, and any exception while building or
	 * showing is logged and swallowed.
	 */
	private void showConflictDialog(String ss) {
		if (!isFinishing()) {

		}
		try {
			if (conflictBuilder == null)
				conflictBuilder = new AlertDialog.Builder(
						SelectlistActivity.this);
			conflictBuilder.setTitle("提示");
			conflictBuilder.setMessage(ss);
			conflictBuilder.setPositiveButton("重新选择车友",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							conflictBuilder = null;
						}
					});
			conflictBuilder.create().show();
		} catch (Exception e) {
			EMLog.e("Technical", "---------color conflictBuilder error" + e.getMessage());
		}

	}

	/**
	 * Does nothing when no progress_bar view was found in the layout.
	 */
	public void showProgressBar(boolean flag){
		if (progressBar != null) {
			if(flag){
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}

		}
	}
	
	
	public void onItemClick(Object obj, int position) {}

	public void onDismiss(Object obj) {}

}
