/*
 * Shows a searchable, paged list of rows for the subject key passed in the launching Intent's
 * "keyCode" extra. onResume, pull-to-refresh, load-more and the search button all set pageIndex
 * and call getCarFriendInfoList, which posts a Volley request. The response text is handed to
 * dataHandler, which parses the rows into beans, then replaces or extends the adapter's list. It
 * also toggles load-more against totalCount and shows or hides the empty-result tips. The state
 * shared between these paths is pageIndex, serach_name, totalCount and adpter. Tapping a row opens
 * one of two detail screens, chosen by the row's isCreate value.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarFriendsDetailActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageButton backs;
	public MyApplication app;
	private InputMethodManager manager;
	private XListView bank_listView;
	private EditText search_text;
	private String subKey;
	private Context context;
	private String isTalk;
	private LinearLayout titps_layout;
	private SpUtil sp;
	private TextView title;
	private TextView te_select;
	private String flag = "1";
	private ImageView tv;
	private int pageIndex = 1;
	private ProgressDialog progress;
	private String serach_name = "";
	int totalCount = 0;
	String type;
	private CarFDeAdapter adpter;
	private List<CarFriendsDeBean> list;

	/**
	 * Hides the keyboard only when the window's soft input mode is not already "hidden" and some
	 * view holds focus, because the window token comes from that focused view.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Ends both pull animations and stamps the refresh time. It is called once at setup, after
	 * every failed request, and after a successful response that has rows.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());

	}

	/**
	 * Must run after setContentView, since every view here is looked up from that layout. The
	 * title changes only when the "titelName" extra is present.
	 */
	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		title = (TextView) findViewById(R.id.te_title);
		search_text = (EditText) findViewById(R.id.search_users);
		Intent intent = getIntent();
		if (intent.getStringExtra("titelName") != null) {
			title.setText(intent.getStringExtra("titelName"));
		}
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		backs.setOnClickListener(this);
		tv = (ImageView) findViewById(R.id.tv_loaing);
		tv.setOnClickListener(this);
		// Load-more stays off until a response reports more rows in totalCount than are shown.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		onLoad();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing:
			hideKeyboard();

			// A new search starts again at the first page.
			serach_name = search_text.getText().toString();
			pageIndex = 1;

			getCarFriendInfoList(serach_name);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_friends_detail);
		context = this;
		// If the shared instance is not yet available, the Application object is used and
		// initialised here.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(CarFriendsDetailActivity.this);
		}
		sp = new SpUtil(context);
		// manager must be set before hideKeyboard can run, because that method uses it directly.
		manager = (InputMethodManager) CarFriendsDetailActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();

	}

	@Override
	public void onLoadMore() {
		// The page advances before the request is sent; the error listener steps it back, so a
		// failed page is fetched again on the next pull.
		pageIndex = pageIndex + 1;
		getCarFriendInfoList(serach_name);

	}

	@Override
	public void onRefresh() {
		// Refresh keeps the current search text and reloads only from page 1.
		pageIndex = 1;
		getCarFriendInfoList(serach_name);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume shows the dialog and reloads the first page with the current search text.
		pageIndex = 1;
		showLonding(serach_name);

	}

	/**
	 * The dialog is created once and reused on later calls. It is dismissed either in dataHandler
	 * or in the error listener.
	 */
	public void showLonding(String serach_name) {
		if (progress == null) {
			progress = ProgressDialog.show(CarFriendsDetailActivity.this, null,
					"请求中，请稍候...");
		}

		else {

			progress.show();
		}
		getCarFriendInfoList(serach_name);

	}

	/**
	 * serach_name is captured from the argument, but pageIndex is read from the field inside
	 * getParams when Volley builds the request body.
	 */
	public void getCarFriendInfoList(final String serach_name) {
		String url = Const.PATH + "CarPhoneByData/carFriendInfoList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response, including a null one, goes to dataHandler, which does
						// all parsing and view updates.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog is dismissed, the pull indicators stop and an
						// advanced page index steps back. The list stays unchanged.
						if (progress != null) {
							progress.dismiss();
						}
						if (pageIndex > 1) {
							pageIndex--;
						}
						onLoad();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsonObject = new JSONObject();
					map.put("device_type", Const.DEVICE_TYPE);
					// The token is the "phone" value from the app's preferences, or null if none
					// is stored. The page size is sent as the fixed string "20".
					map.put("token", app.sp.getString("phone", null));
					jsonObject.put("subjectTypeKey", getIntent()
							.getStringExtra("keyCode"));
					jsonObject.put("pageIndex", pageIndex);
					jsonObject.put("title", serach_name);
					jsonObject.put("pageSize", "20");
					map.put("jsonText", jsonObject.toString());

				} catch (Exception e) {
					// If building the map fails, the map is returned with only the entries added
					// before the failure.
					e.printStackTrace();
				}
				return map;

			}

		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();

			}
			// A fresh list is built on every response, so it holds only the rows of this page.
			list = new ArrayList<CarFriendsDeBean>();
			JSONObject rep = null;
			try {
				if (result != null) {
					rep = new JSONObject(result);
					// Success requires "code" to equal the string "0"; any other value shows the
					// server's "info" text in a toast and leaves the list untouched.
					if (rep.get("code").equals("0")) {
						JSONObject data = rep.getJSONObject("data");
						JSONObject page = data.getJSONObject("page");
						totalCount = page.getInt("totalCount");

						JSONArray array = data.getJSONArray("data_items");

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);

							CarFriendsDeBean bean = new CarFriendsDeBean();
							// Every key except logoUrl is required. A missing key throws
							// JSONException, which abandons the whole response before the adapter
							// is touched.
							bean.setKeyCode(jsonObject.getString("keyCode"));
							bean.setTitleName(jsonObject.getString("name"));
							bean.setMembers(jsonObject.getString("peopleNum"));
							bean.setQuestions(jsonObject
									.getString("subjectNum"));
							bean.setsCreate(jsonObject.getString("isCreate"));
							if (jsonObject.has("logoUrl")) {
								bean.setLogos(jsonObject.getString("logoUrl"));
							}
							bean.setIsState(jsonObject.getString("isState"));
							list.add(bean);

						}
						// The first successful response becomes the adapter's list whatever
						// pageIndex is. Load-more is on while more rows remain than are shown.
						if (adpter == null) {
							adpter = new CarFDeAdapter(context, list);
							bank_listView.setAdapter(adpter);
							bank_listView.setPullLoadEnable(list.size() < totalCount);

						} else {
							// Page 1 replaces the adapter's rows. Later pages are appended to a
							// copy of the existing rows.
							if (pageIndex == 1) {
								adpter.list = list;
								bank_listView.setPullLoadEnable(list.size() < totalCount);
							} else {
								if (pageIndex < totalCount) {
									List<CarFriendsDeBean> newDatas = new ArrayList<CarFriendsDeBean>(
											adpter.list);
									newDatas.addAll(list);
									adpter.list = newDatas;
									// Example with totalCount 45: page 1 shows 20 rows (load-more
									// on), page 2 shows 40 (still on), page 3 shows 45 (load-more
									// off).
									bank_listView.setPullLoadEnable(newDatas.size() < totalCount);
								}
							}
							adpter.notifyDataSetChanged();
						}
						// An empty page shows the tips layout. A non-empty page hides it and stops
						// the pull indicators.
						if (list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
							onLoad();
						} else {
							titps_layout.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(context, rep.getString("info"),
								Toast.LENGTH_LONG).show();
					}

				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adpter.list != null) {
				// position counts the list header row
				CarFriendsDeBean bean = adpter.list.get(position - 1);
				Intent intent;
				// "0" opens CarMeetDetailActivity; any other value, including the bean's default
				// "1", opens MyCarMeetDetailActivity.
				if (bean.getsCreate().equals("0")) {
					intent = new Intent(CarFriendsDetailActivity.this,
							CarMeetDetailActivity.class);
				}

				else {

					intent = new Intent(CarFriendsDetailActivity.this,
							MyCarMeetDetailActivity.class);
				}
				intent.putExtra("members", bean.getMembers());
				intent.putExtra("questions", bean.getQuestions());
				intent.putExtra("keyCode", bean.getKeyCode());
				intent.putExtra("titleNames", bean.getTitleName());
				// Can be null when the row had no logoUrl.
				intent.putExtra("carLogo", bean.getLogos());
				intent.putExtra("isState", bean.getIsState());
				intent.putExtra("isCreate", bean.getsCreate());
				startActivity(intent);
			}

		}
	};

}
