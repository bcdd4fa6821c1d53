/*
 * Shows the car friends tied to the key passed in the "keyCode" intent extra as a grid, and lets
 * the user delete one friend or all of them. Each time the screen resumes, getFriends posts a list
 * request. Its reply goes to dataHandler as message 1, which rebuilds contactList and the adapter.
 * A delete from the adapter or from the confirm dialog goes through CarUserFriendTransfer. That
 * reply arrives as message 2 and, on success, opens a dialog whose button closes the screen. Both
 * requests send the same device type, a token read from the app's preferences under "phone", and
 * friendInfoKey.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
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

public class CarFrinedlistActivity extends Activity implements  
		View.OnClickListener,OnItemClickListener, OnDismissListener,SelectCarFriendsAdapter.Listener {

	public static final String TAG = "Contactlist";
	private List<User> contactList;
	private GridView listView;
	private boolean hidden;
	private ImageButton back;
	private Button care_te_btn;
	private SelectCarFriendsAdapter adapter;
	private InputMethodManager inputMethodManager;
	private TextView message_title;
	private LinearLayout titps_layout;
	/**
	 * Read once in onCreate and sent in both the list and the delete requests, so every call acts
	 * on the same friend group.
	 */
	private String friendInfoKey;
	private User toBeProcessUser;
	private String toBeProcessUsername;
	private Context context;
	private MyApplication app;
	private AlertView mAlertView;
	SpUtil sp;
	View progressBar;
	/**
	 * Takes the raw server replies from the request callbacks and switches on what: 1 is the
	 * friend list and 2 is the delete result.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						// Users are keyed by carUserInfoKey, so an item that repeats a key
						// replaces the earlier one. For example, three items where two share a key
						// give two users and the title "我的车友(2)". The list then follows HashMap
						// order, not the server's order.
						HashMap<String, User> userList = new HashMap<String, User>();
						JSONObject responses = new JSONObject(response_str);
						JSONObject rep = responses.getJSONObject("data");
						// get returns the raw JSON value, so success needs code to be the string
						// "0". Any other code shows the server's info text as a toast and leaves
						// the grid as it was.
						if (rep.get("code").equals("0")) {
							JSONArray arry = rep.getJSONArray("data_items");
							for (int i = 0; i < arry.length(); i++) {
								JSONObject obj = arry.getJSONObject(i);
								User user = new User();
								if (obj.has("userName")) {
									user.setNick(obj.getString("userName"));
								}
								if(obj.has("carLogoUrl")){
									user.setAvatar(obj.getString("carLogoUrl"));
								}
								// Every user starts unselected, and carUserInfoKey becomes its
								// username.
								user.setIsSelect("0");
								user.setUsername(obj.getString("carUserInfoKey"));
								userList.put(obj.getString("carUserInfoKey"), user);
							}
							contactList = new ArrayList<User>(userList.values());
							// An empty list clears the grid, shows the tips layout and hides the
							// delete-all button. A non-empty list does the reverse.
							if (contactList.size() > 0) {
								message_title.setText("我的车友("
								+ contactList.size() + ")");
								titps_layout.setVisibility(View.GONE);
								care_te_btn.setVisibility(View.VISIBLE);
								adapter = new SelectCarFriendsAdapter(context,
										contactList);
								adapter.registerListener(CarFrinedlistActivity.this);
								listView.setAdapter(adapter);
							} else {
								message_title.setText("我的车友");
								listView.setAdapter(null);
								titps_layout.setVisibility(View.VISIBLE);
								care_te_btn.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(context, rep.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				break;
			// Delete result: code "0" opens the conflict dialog with the server's info text, whose
			// button finishes the activity. Any other code only shows the info as a toast.
			case 2:
				try {
					String response_strs = (String) msg.obj;
					JSONObject responses = new JSONObject(response_strs);
					if (responses.get("code").equals("0")) {
						showConflictDialog(responses.getString("info"));
					} else {
						Toast.makeText(context, responses.getString("info"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
		setContentView(R.layout.activity_select_car_friends);
		// When the saved state has isConflict set to true, setup stops right after the layout is
		// set, so no views, listeners or fields are bound.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
		context = this;
		// app is null on a new instance, so init runs once per onCreate.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		back = (ImageButton) findViewById(R.id.show_backs);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (GridView) findViewById(R.id.list);
		message_title = (TextView) findViewById(R.id.message_title);
		care_te_btn = (Button) findViewById(R.id.care_te_btn);
		care_te_btn.setOnClickListener(this);
		contactList = new ArrayList<User>();
		back.setOnClickListener(this);
		friendInfoKey = getIntent().getStringExtra("keyCode");
		// 设置ListView的触摸监听
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch while a view has focus. Returning false leaves
				// the touch to the grid, so scrolling and item taps still work.
				if (CarFrinedlistActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& CarFrinedlistActivity.this.getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							CarFrinedlistActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		registerForContextMenu(listView);
		progressBar = findViewById(R.id.progress_bar);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Uses the same check as the grid's touch listener: it hides the keyboard only when the
	 * window's soft input mode isn't the hidden state and some view holds focus.
	 */
	void hideSoftKeyboard() {
		if (CarFrinedlistActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& CarFrinedlistActivity.this.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(
					CarFrinedlistActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Called by the delete-all AlertView. Any button other than cancel sends the delete with the
	 * key "all".
	 */
	@Override
	public void onItemClick(Object o, int position) {
		if (position != AlertView.CANCELPOSITION) {
			CarUserFriendTransfer("all");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.care_te_btn:
			// The confirm dialog is built on the first tap and then reused. This activity handles
			// both its button clicks and its dismiss.
			if (mAlertView == null) {
				mAlertView = new AlertView("提示", "您确定要全部删除吗?", "再想想", new String[] {"确认" }, null,
						this, AlertView.Style.Alert, this).setCancelable(true)
						.setOnDismissListener(this);
			}
			mAlertView.show();
			break;
		}

	}

	public void refresh() {
		// getFriends only queues the request; the handler registers this screen on the new adapter.
		getFriends();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void getFriends() {
		String url = Const.PATH
				+ "CarPhoneByData/carFriendInfoPeopleList";
		// The success callback forwards the body to dataHandler as message 1. A network error only
		// shows a toast, and the grid stays as it was.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
						message.what = 1;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "网络错误，请稍后重试",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone",null));
					json.put("friendInfoKey", friendInfoKey);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry settings come from Const and are the same ones the delete request
		// uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Returns, in list order, the users whose nick contains the search text. An empty search
	 * string matches every user, because String.contains("") is true.
	 */
	public List search(String search, List<User> messages) {
		List<User> mes = new ArrayList<User>();
		for (User message : messages) {
			if (message.getNick().contains(search)) {
				mes.add(message);
			}
		}
		return mes;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private AlertDialog.Builder conflictBuilder;

	/**
	 * Builds nothing while the activity is finishing. The builder is created once and reused. Any
	 * exception while showing the dialog is logged instead of thrown.
	 */
	private void showConflictDialog(String conflict) {

		if (!this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("提示");
				conflictBuilder.setMessage(conflict);
				conflictBuilder.setPositiveButton("重新选择车友",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				conflictBuilder.create().show();
			} catch (Exception e) {
				EMLog.e("Technical",
						"---------color conflictBuilder error" + e.getMessage());
			}
		}

	}

	@Override
	public void onDismiss(Object o) {
	}

	/**
	 * Called by SelectCarFriendsAdapter with the key of a single friend to delete.
	 */
	@Override
	public void onDelete(String delKey) {
		CarUserFriendTransfer(delKey);
	}

	/**
	 * delKey is either one friend's carUserInfoKey or "all". A progress dialog stays up until the
	 * success or error callback dismisses it. A successful reply goes to dataHandler as message 2.
	 */
	public void CarUserFriendTransfer(String delKey) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在删除...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String url = Const.PATH
				+ "CarPhoneByData/carFriendInfoPeopleDel";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Message message = new Message();
						message.obj = response;
						message.what = 2;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(context, "网络错误，请稍后重试",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone",null));
					json.put("friendInfoKey", friendInfoKey);
					json.put("delKey", delKey);
					params.put("jsonText", json.toString());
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
}
