/*
 * Shows advisers fetched from the server as grouped list rows and binds the user to the adviser
 * picked there before opening a chat. onResume clears the stored pick and calls initdata. That
 * request's reply reaches dataHandler as message 1, which parses the groups, saves each adviser as
 * a chat contact and fills or refreshes the list. Tapping submit reads the pick from the shared
 * preferences and calls bindAdvisers, whose reply arrives as message 2. On success the chosen
 * adviser is saved as a contact, ChatActivity is started and the stored pick is wiped.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUserActivity extends Activity implements View.OnClickListener {

	private Context context;
	public MyApplication app;
	SpUtil sp;
	private ImageView back, submit;
	private TextView title;
	private ListView listView;
	private CarBusinessAdapter adapter;
	private List<CarBean> userlist;
	List<CarBean> tempList;
	/**
	 * Read from the preferences only when a bind succeeds, then passed to ChatActivity as extras.
	 */
	String car_id, names, tels;
	String head_url;
	/**
	 * Created by the first bindAdvisers call and reused after that; dismissed on each bind reply
	 * or error and in onDestroy.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_user);
		app = MyApplication.getInstance();
		// When getInstance() gives null, the Application object is taken from the activity and
		// initialised with it, before sp and the token are read from app.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		sp = new SpUtil(app);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		submit = (ImageView) findViewById(R.id.submit);
		title.setText("选择人员角色");
		listView = (ListView) findViewById(R.id.listview);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		// Set only here, after the views are bound; the request callbacks and dataHandler use it
		// for toasts and UserDao.
		context = this;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// An adviser counts as picked only when user_im is non-null and non-empty, but the
			// bind sends the separate user_adviser key; UserSelectAdapter writes and clears both
			// keys together.
			if (sp.getString("user_im") != null
					&& !sp.getString("user_im").equals("")) {
				bindAdvisers(sp.getString("user_adviser"));

			} else
				Toast.makeText(context, "请选择顾问!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void set_listview_adapter(Context context, List<CarBean> tempList,
			List<CarBean> userlist, ListView listView) {
		// Built only on the first successful list load; later loads swap adapter.list and notify
		// instead.
		adapter = new CarBusinessAdapter(this, tempList, userlist, listView);
		listView.setAdapter(adapter);
	}

	/**
	 * Posts the device type and stored token to the adviser-list endpoint, tagged "getCode" for
	 * RequestManager; the reply is forwarded as message 1, while a network error only shows a
	 * toast.
	 */
	void initdata() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			RequestManager
					.addRequest(
							new CustomRequest(1,
									"http://api.server.example:20008/server/B10003/im/adviserList",
									map,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											Message msg = new Message();
											msg.obj = response;
											msg.what = 1;
											dataHandler.sendMessage(msg);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											Toast.makeText(context, "网络错误，请稍后重试",
													Toast.LENGTH_SHORT).show();
										}
									}), "getCode");

		} catch (Exception e1) {
		}
	}

	/**
	 * Created on the thread that builds the activity; what 1 carries the list reply as a
	 * JSONObject, what 2 carries the bind reply as a raw String.
	 */
	Handler dataHandler = new Handler() {
		private JSONObject jsob;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only response_str is assigned here; res is set below to the reply's data object.
				JSONObject res, response_str = (JSONObject) msg.obj;
				if (response_str != null) {
					try {
						tempList = new ArrayList<CarBean>();
						List<User> userlists = new ArrayList<User>();
						System.out.println(response_str.toString());
						res = response_str.getJSONObject("data");
						// code is compared as the string "0"; a numeric 0 in the JSON matches
						// neither branch and nothing is shown.
						if (response_str.get("code").equals("0")) {
							// Each entry is a group with a type, bind flag, title and its own
							// advisers array; for example two groups with 3 and 2 advisers give a
							// tempList of 2 CarBeans and a userlists of 5 Users.
							JSONArray array = res.getJSONArray("adviser_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								CarBean map = new CarBean();
								map.setType(obj.getString("type"));
								map.setIsBind(obj.getString("ifbind"));
								map.setCar_type_name(obj.getString("title"));
								JSONArray arrays = obj.getJSONArray("advisers");
								map.setJson(arrays);
								// Rebuilt for each group, so after the loop userlist holds only
								// the last group's advisers.
								userlist = new ArrayList<CarBean>();
								for (int j = 0; j < arrays.length(); j++) {
									JSONObject job = arrays.getJSONObject(j);
									CarBean maps = new CarBean();
									maps.setCar_selectuser(job
											.getString("username"));
									maps.setCar_id(job.getString("adviser_id"));
									// logo and tel are optional; the other adviser keys are read
									// with getString, which throws JSONException when one is
									// absent and abandons the whole parse.
									if (job.has("logo"))
										maps.setCar_user_head(job
												.getString("logo"));
									maps.setIm_key(job.getString("im_id"));
									if (job.has("tel"))
										maps.setTel(job.getString("tel"));
									// Every adviser starts unticked.
									maps.setIscheck("0");
									User user = new User();
									// The contact's username is im_id, the same value stored as
									// Im_key and later sent to ChatActivity as im_key.
									user.setUsername(job.getString("im_id"));
									user.setNick(job.getString("username"));
									if (job.has("logo"))
										user.setAvatar(job.getString("logo"));
									userlists.add(user);
									userlist.add(maps);
								}
								map.setList(userlist);
								tempList.add(map);
							}
							// Advisers from every group are saved in one saveContactList call.
							UserDao dao = new UserDao(context);
							dao.saveContactList(userlists);
							if (adapter == null)
								set_listview_adapter(context, tempList,
										userlist, listView);
							else {
								adapter.list = tempList;
								adapter.notifyDataSetChanged();
							}
						} else if (response_str.get("code").equals("1")) {
							Toast.makeText(context,
									response_str.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						System.out.println(response_strs);
						// Dismissed before parsing, so a malformed body still closes the dialog;
						// progress is non-null here because bindAdvisers sets it before sending.
						progress.dismiss();
						jsob = new JSONObject(response_strs);
						if (jsob.get("code").equals("0")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
							List<User> userlist = new ArrayList<User>();
							User user = new User();
							// The contact and chat extras come from the preferences, not from the
							// reply, so they reflect the pick stored when the reply arrives.
							names = sp.getString("user_names");
							tels = sp.getString("user_tels");
							car_id = sp.getString("user_im");
							head_url = sp.getString("user_logo");
							user.setUsername(car_id);
							user.setNick(names);
							user.setAvatar(head_url);
							userlist.add(user);
							UserDao dao = new UserDao(context);
							dao.saveContactList(userlist);
							Intent chat = new Intent(SelectUserActivity.this,
									ChatActivity.class);
							chat.putExtra("im_key", car_id);
							chat.putExtra("names", names);
							chat.putExtra("tel", tels);
							startActivity(chat);
							// Clearing the pick means the next submit needs a new choice;
							// user_adviser is not cleared here.
							sp.putVal("user_im", "");
							sp.putVal("user_names", "");
							sp.putVal("user_logo", "");
							sp.putVal("user_tels", "");
							sp.commit();
						} else if (jsob.get("code").equals("1")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				break;
			default:
				break;
			}
		};

	};

	protected void onResume() {
		super.onResume();
		// The list is shown again with no adviser ticked, so an earlier tick is not kept either.
		sp.putVal("user_im", "");
		sp.commit();
		// Runs on every resume, including the first, so the list also reloads after returning from
		// ChatActivity.
		initdata();
	}

	/**
	 * Shows the progress dialog, then POSTs token, device type and jsonText as form fields, where
	 * jsonText is a JSON object holding only adviser_id; for example adviser_id "7" gives
	 * {"adviser_id":"7"}. Timeout and retries come from the Const values.
	 */
	public void bindAdvisers(final String adviser_id) {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "绑定顾问中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.server.example:20008/server/B10003/im/bindAdviser";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Toast.makeText(context, "网络错误，请稍后重试",
								Toast.LENGTH_SHORT).show();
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
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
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
	 * Opens ChatActivity for the given adviser with FLAG_ACTIVITY_CLEAR_TOP and request code 0.
	 */
	public void intents(String car_ids, String names, String tel) {
		System.out.println(tel + "  =========================");

		Intent chat = new Intent(this, ChatActivity.class);
		chat.putExtra("im_key", car_ids);
		chat.putExtra("names", names);
		chat.putExtra("tel", tel);
		chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(chat, 0);
	}
}
