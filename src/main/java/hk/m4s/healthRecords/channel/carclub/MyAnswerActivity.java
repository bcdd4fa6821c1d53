/*
 * Shows the list of questions the signed-in user has replied to, loaded from the server with a
 * time-range filter and optional search text. Each request is a Volley POST built in
 * getSubjectList. Successful responses are passed through dataHandler, which parses them into
 * TechnicalDetailBean rows and binds them to a QuestionlAdapter. Pull-to-refresh, load-more, the
 * search button and the filter popup all feed the shared type, serchText and pageIndex fields back
 * into the same request. Tapping a row opens MyAnswerDetialActivity with that row's bean.
 */
package hk.m4s.healthRecords.channel.carclub;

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

/**
 * 我回答的问题列表
 */
public class MyAnswerActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private Context context;
	private ImageView tv;
	public MyApplication app;
	private SpUtil sp;
	private TextView title;
	private ProgressDialog progress;
	private XListView bank_listView;
	private ImageButton backs, qu_select;
	private QuestionlAdapter adpter;
	private String subKey, isTalk;
	/**
	 * Starts at 1; onRefresh resets it and onLoadMore increments it, and dataHandler uses it to
	 * choose between replacing and appending rows.
	 */
	private int pageIndex = 1;
	/**
	 * Taken from data.page.totalCount in each successful response and compared against pageIndex.
	 */
	int totalCount = 0;
	/**
	 * Holds only the rows parsed from the latest response; it stays null until the first
	 * successful response, which the item click listener relies on.
	 */
	private List<TechnicalDetailBean> list;
	private EditText search_text;
	private String serchText = "";
	/**
	 * Defaults to "0", the first popup entry, and is sent as the type field of jsonText.
	 */
	private String type = "0";
	private InputMethodManager manager;
	private LinearLayout titps_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		context = this;
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initView already starts the first request through showLonging.
		initView();
		subKey = getIntent().getStringExtra("title_id");
		isTalk = getIntent().getStringExtra("istalk");
	}

	// 初始化页面控件
	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		qu_select = (ImageButton) findViewById(R.id.qu_select);
		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);

		title = (TextView) findViewById(R.id.te_title);
		search_text = (EditText) findViewById(R.id.search_users);
		title.setText("我回复的问题");

		backs.setOnClickListener(this);
		tv = (ImageView) findViewById(R.id.tv_loaing);
		qu_select.setOnClickListener(this);
		tv.setOnClickListener(this);
		// Load-more stays off until an appended page turns it on in dataHandler.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		initPopWindow();
		onLoad();
		showLonging();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing:
			hideKeyboard();
			// The search text is stored so later refresh, load-more and filter requests reuse it.
			serchText = search_text.getText().toString();
			getSubjectList(serchText);
			break;
		case R.id.qu_select:
			if (titlePopup != null) {
				titlePopup.show(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard only when the window is not set to keep it hidden and some view holds
	 * focus, because the focused view's window token is needed.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 服务器开始请求
	public void showLonging() {
		// The dialog is created on the first call and reused afterwards.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getSubjectList(serchText);
	}

	// 请求数据集合
	public void getSubjectList(final String titles) {

		String url = Const.PATH + "CarPhoneByData/questionReplyList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The Volley response is forwarded to dataHandler, so all parsing and view
						// updates run in one place.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, the spinner and the list's refresh animations are cleared so
						// the screen doesn't stay stuck loading.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						onLoad();
						Toast.makeText(context, "请求失败，请稍后重试",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token comes from the stored "phone" value and is null when nothing is
					// stored.
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("type", type);
					jsondata.put("title", titles);
					// The time-range type and search text travel as one JSON string inside the
					// form parameter jsonText.
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	// 加载数据解析
	Handler dataHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			String response_str = (String) msg.obj;
			try {
				// A null body skips everything and falls through to the final onLoad.
				if (response_str != null) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					list = new ArrayList<TechnicalDetailBean>();
					JSONObject response = new JSONObject(response_str);
					System.out.println(response);
					// This matches only when code is the string "0"; any other code except "1"
					// just ends the list animations.
					if (response.get("code").equals("0")) {

						JSONObject responses = response.getJSONObject("data");
						// 总条数
						JSONObject responsess = responses.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");
						JSONArray showArray = responses
								.getJSONArray("data_items");
						// introFilter, carUserName, carLogoUrl, lookNum, createTime and key_code
						// are read without a has() check. If one is absent, the JSONException
						// drops the whole page and the catch leads to onLoad.
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							TechnicalDetailBean bean = new TechnicalDetailBean();
							bean.setTech_title(obj.getString("introFilter")); // "introFilter"
																				// 文章标题
							bean.setTech_user(obj.getString("carUserName")); // 作者
							if (obj.has("userKey")) {
								bean.setUserKey(obj.getString("userKey")); // 作者
							}
							// An empty imgUrl is treated like a missing one, so the bean keeps its
							// default.
							if (obj.has("imgUrl") && !obj.getString("imgUrl").equals("")) {
								bean.setUrls(obj.getString("imgUrl")); // 作者图片
							}
							bean.setTech_logo(obj.getString("carLogoUrl")); // 作者图标
							
							if (obj.has("levelName")) {
								bean.setTech_lv(obj.getString("levelName")); // levelName
																				// 作者等级
							}
							// 问题类型
							if (obj.has("type")) {
								bean.setTech_type(obj.getString("type"));
							}
							bean.setBrowse_num(obj.getString("lookNum")); // lookNum
																			// 浏览量
							if (obj.has("replyNum")) {
								bean.setReply_num(obj.getString("replyNum")); // 回复量
							}
							if (obj.has("workName")) {
								bean.setTech_work(obj.getString("workName")); // 作者工作名称
							}
							if (obj.has("brandName")) {
								bean.setTech_brand(obj.getString("brandName")); // 品牌名称
							}
							bean.setTech_time(obj.getString("createTime")); // 问题发表时间
							bean.setTech_id(obj.getString("key_code"));// 文章的主键
							// 是否置顶1是0否
							if (obj.has("istop")) {
								bean.setIs_top(obj.getString("istop"));
							}
							list.add(bean);
						}
						// The first successful response creates the adapter with this page,
						// whatever pageIndex is.
						if (adpter == null) {
							adpter = new QuestionlAdapter(context, list);
							bank_listView.setAdapter(adpter);
						} else {
							if (pageIndex == 1) {// 第一页
								adpter.list = list;
								bank_listView.setPullLoadEnable(false);
							} else if (pageIndex < totalCount) {
								List<TechnicalDetailBean> plist = new ArrayList<TechnicalDetailBean>(
										adpter.list);
								plist.addAll(list);
								adpter.list = plist;
								bank_listView.setPullLoadEnable(true);
							}
							adpter.notifyDataSetChanged();
						}
						// The empty-state tips depend only on this response's rows, not on what
						// the adapter already shows.
						if (list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
						} else {
							titps_layout.setVisibility(View.VISIBLE);
						}
						onLoad();
						return;
					} else if (response.get("code").equals("1")) {
						// For code "1", the server's info text is shown and the list stays as it
						// was.
						Toast.makeText(context, response.getString("info"),
								Toast.LENGTH_LONG).show();
						onLoad();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onLoad();
		};
	};

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This guard blocks clicks before any response has been parsed.
			if (list != null) {
				// XListView rows count its header, so the data index is position minus one.
				TechnicalDetailBean bean = adpter.list.get(position - 1);
				Intent in = new Intent(MyAnswerActivity.this,
						MyAnswerDetialActivity.class);
				Bundle bundle = new Bundle();
				// The bean is wrapped in a Bundle under "tech", which goes into the Intent under
				// "tebean".
				bundle.putSerializable("tech", bean);
				in.putExtra("tebean", bundle);
				startActivity(in);
			}
		}
	};

	/**
	 * Called after every outcome to stop both pull animations and stamp the refresh time with the
	 * current local time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the next response replace the rows instead of appending them.
		pageIndex = 1;
		getSubjectList(serchText);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getSubjectList(serchText);
	}

	TitlePopup titlePopup;

	private void initPopWindow() {
		// The three actions below are added in order, so popup positions 0, 1 and 2 match the type
		// values set in onitemClicks.
		titlePopup = new TitlePopup(this, -2, -2);
		// 给标题栏弹窗添加子类
		titlePopup.setItemOnClickListener(onitemClicks);
		titlePopup.addAction(new ActionItem(this, "最近一周"));
		titlePopup.addAction(new ActionItem(this, "最近一月"));
		titlePopup.addAction(new ActionItem(this, "最近一年"));

	}

	private TitlePopup.OnItemOnClickListener onitemClicks = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {

			// pageIndex is not reset here, so the filtered response is merged according to
			// whichever page is current.
			switch (position) {
			case 0:
				type = "0";
				getSubjectList(serchText);
				break;
			case 1:
				type = "1";
				getSubjectList(serchText);
				break;
			case 2:
				type = "2";
				getSubjectList(serchText);
				break;
			default:
				break;
			}
		}
	};
}
