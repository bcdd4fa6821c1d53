/*
 * Shows one question thread, taken from the CarMeetBean passed in the intent, together with a
 * paged list of its replies, and lets the user post a new reply. onCreate fills the header views
 * from the bean and calls showloding1, which shows a progress dialog and calls getLoreInfo. The
 * Volley response goes through dataHandler, which parses it into CarMeetBean rows and either
 * replaces or extends the adapter's list. The shared pageIndex decides which page is requested and
 * how the result is merged: XListView load-more raises it, while refresh and a successful post
 * reset it to 1 before reloading.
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
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, share and send views, and as the XListView listener
 * for pull-to-refresh and load-more.
 */
public class MyCarMeetAnswerDetialActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private ImageButton		backs,				show_share;
	private XListView		bank_listView;
	private ImageView		user_head,			type_image,			img1, img2, img3;
	private LinearLayout	show_img,			img_layout;
	private TextView		take_content,		time,				marketname, take_answter, an_counts;
	private Context			context;
	/**
	 * Holds only the most recently parsed page, because every response replaces it; the adapter's
	 * list holds what is displayed.
	 */
	private List<CarMeetBean>	list;

	private CarMeetQuestionDetailAdapter adater;
	private EditText sendEtx;
	public MyApplication app;
	private SpUtil sp;

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}
	};

	/**
	 * Built with no Looper argument while the activity is being constructed, so it handles
	 * messages on the main thread where views can be touched.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			if (progress != null || progress.isShowing()) {
				progress.dismiss();
			}
			list = new ArrayList<>();
			try {
				if (response != null) {
					JSONObject re = new JSONObject(response);
					// get returns an Object, so this matches only when the code is the string "0";
					// a numeric 0 fails equals against a String.
					if (re.get("code").equals("0")) {
						JSONObject objs = re.getJSONObject("data");
						JSONArray arry = objs.getJSONArray("data_items");
						JSONObject page = objs.getJSONObject("page");
						// Kept in a field so that the later-page branch below can decide whether
						// to append.
						totalCount =  page.getInt("totalCount");
						for (int i = 0; i < arry.length(); i++) {
							JSONObject obj = arry.getJSONObject(i);
							CarMeetBean carMeetBean = new CarMeetBean();
							// getString throws JSONException when a key is absent, so these keys
							// are required; the has() checks mark optional ones. A throw stops the
							// loop and skips every adapter update, and the finally block still
							// runs.
							carMeetBean.setTech_title(obj.getString("contentFilter"));
							carMeetBean.setTech_user(obj.getString("userName"));
							if (obj.has("brandName")) {
								carMeetBean.setTech_brand(obj.getString("brandName"));
							}
							carMeetBean.setTech_time(obj.getString("createTime"));
							carMeetBean.setTech_id(obj.getString("keyCode"));
							if (obj.has("workName")) {
								carMeetBean.setTech_work(obj.getString("workName"));
							}
							carMeetBean.setTech_owner(obj.getString("owner"));
							if (obj.has("type")) {
								carMeetBean.setTech_type(obj.getString("type"));
							}
							carMeetBean.setTech_logo(obj.getString("logoUrl"));
							if (obj.has("carUserInfoKey")) {
								carMeetBean.setCarUserInfoKey(obj.getString("carUserInfoKey"));
							}
							if (obj.has("istalk")) {
								carMeetBean.setIstalk(obj.getString("istalk"));
							}
							 list.add(carMeetBean);
						 }
						// The first successful response creates the adapter. The threshold 20
						// matches the pageSize sent by getLoreInfo, so a shorter page means there
						// is nothing more to load.
						if (adater == null) {
							adater = new CarMeetQuestionDetailAdapter(context, list);
							bank_listView.setAdapter(adater);
							bank_listView.setPullLoadEnable(list.size() >= 20);
						} else {
							// Page 1 replaces the adapter contents, as after a refresh or a posted
							// reply, and turns load-more on only for a full page.
							if (pageIndex == 1) {
								adater.list = list;
								bank_listView.setPullLoadEnable(list.size() >= 20);
							} else {
								// Later pages are appended only while pageIndex is below
								// totalCount; otherwise the page is dropped and the old list is
								// redrawn. For example, with pageIndex 3 and totalCount 3 nothing
								// is added.
								if (pageIndex < totalCount) {
									// Copies the shown rows and then appends, e.g. 20 existing
									// rows plus a 5-row page gives 25, and assigns a new list
									// instead of mutating the adapter's own.
									List<CarMeetBean> pList= new ArrayList<>(adater.list);
									pList.addAll(list);
									adater.list = pList;
									bank_listView.setPullLoadEnable(true);
								}
							}
							adater.notifyDataSetChanged();
						}
						// An empty page shows the placeholder and disables load-more. onLoad also
						// runs once handling ends, whatever the outcome.
						if (list.size() > 0) {
							show_img.setVisibility(View.GONE);
							onLoad();
						} else {
							bank_listView.setPullLoadEnable(false);
							show_img.setVisibility(View.VISIBLE);
						}
					} else {
						// A non-zero code shows the server's info text and leaves the displayed
						// list unchanged.
						Toast.makeText(context, re.getString("info"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				onLoad();
			}
		}
	};

	/**
	 * isTalk comes from the bean in onCreate; the value "2" blocks posting in onClick.
	 */
	private String forumSubjectKey = "",	isTalk = "1";
	/**
	 * Page numbers start at 1. getParams reads this field, and the handler reads it to choose
	 * between replacing and appending.
	 */
	private int pageIndex = 1;
	private ProgressDialog progress;
	/**
	 * Kept separate from progress so that posting and loading each show and dismiss their own
	 * dialog.
	 */
	private ProgressDialog pd;
	int totalCount = 0;
	private InputMethodManager manager;

	/**
	 * Needs manager, which is set in onCreate. It does nothing when the window's soft-input mode
	 * is the hidden state or when no view has focus.
	 */
	private void hideKeyboard() {
		if ((MyCarMeetAnswerDetialActivity.this.getWindow().getAttributes().softInputMode) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(MyCarMeetAnswerDetialActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(MyCarMeetAnswerDetialActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Stops both the refresh and load-more indicators, since either one may have started the
	 * request, and stamps the current time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}


	/**
	 * Posts device_type, the token stored under "phone", and a jsonText JSON holding subjectKey,
	 * pageIndex and pageSize 20. Volley calls getParams when it builds the body, so pageIndex is
	 * read at that moment.
	 */
	public void getLoreInfo() {
		String url = Const.PATH + "CarPhoneByData/carSubjectReplyList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
						// The raw string, which may be null, is handed to dataHandler, and all
						// parsing and view work happens there.
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog and indicators are reset; the list is
						// left as it was.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						onLoad();
					}
				}) {

			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("subjectKey", forumSubjectKey);
					json.put("pageIndex", pageIndex);
					json.put("pageSize", "20");
					params.put("jsonText", json.toString());

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return params;

			}
		};

		// Timeout and retry counts come from shared constants, as in the reply request below.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}


	/**
	 * Reuses one dialog across posts, creating it on first use.
	 */
	public void getQuestionReply(final String  subjectKey,final  String content) {
		if (pd == null) {
			pd = ProgressDialog.show(MyCarMeetAnswerDetialActivity.this, null, "发表中，请稍候...");
		}else
			pd.show();
		String url = Const.PATH + "CarPhoneByData/carSubjectReply";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (pd != null) {
							pd.dismiss();
						}
						JSONObject repsonser;

						try {
							repsonser = new JSONObject(response);
							// On success, the counters are updated only when data carries lookNum
							// or replayNum. The input is cleared and page 1 is reloaded so the new
							// reply appears. A non-zero code only dismisses the dialog.
							if (repsonser.get("code").equals("0")) {
								if(repsonser.has("data")){
									JSONObject json = repsonser.getJSONObject("data");
									if(json.has("lookNum")){
										take_answter.setText("浏览数(" + json.getString("lookNum") + ")");
									}
									if(json.has("replayNum")){
										an_counts.setText("回复(" + json.getString("replayNum") + ")");
									}
								}
								sendEtx.setText("");
								pageIndex = 1;
								getLoreInfo();
								Toast.makeText(context, repsonser.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// An unparseable response still shows the failure toast and reloads
							// page 1, because the post may have gone through.
							e.printStackTrace();
							Toast.makeText(context, "发表失败，请稍后再试", Toast.LENGTH_SHORT).show();
							pageIndex = 1;
							getLoreInfo();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (pd != null) {
							pd.dismiss();
						}
						Toast.makeText(context, "发表失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}) {

			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("subjectKey", subjectKey);
					json.put("content", content);
					params.put("jsonText", json.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return params;

			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	// 界面
	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		show_share = (ImageButton) findViewById(R.id.show_share);
		marketname = (TextView) findViewById(R.id.an_usere);
		take_answter = (TextView) findViewById(R.id.an_count);
		an_counts = (TextView) findViewById(R.id.an_counts);
		take_content = (TextView) findViewById(R.id.an_content);
		time = (TextView) findViewById(R.id.an_time);
		user_head = (ImageView) findViewById(R.id.user_head);
		type_image = (ImageView) findViewById(R.id.tv_loaing);
		show_img = (LinearLayout) findViewById(R.id.show_img);
		bank_listView = (XListView) findViewById(R.id.an_list);
		sendEtx = (EditText) findViewById(R.id.search_users);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);

		backs.setOnClickListener(this);
		// tv_loaing is the send button; onClick routes it to the reply flow.
		type_image.setOnClickListener(this);
		// Load-more starts disabled and is enabled once a full page or a later page arrives.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		show_share.setOnClickListener(this);
		onLoad();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.show_share:
			// Passes "20" and empty strings to the shared share helper.
			Const.showShare(context,app,"20","","","","");
			break;
		case R.id.tv_loaing:
			hideKeyboard();
			// Only an exactly empty string is rejected, so whitespace-only text is still posted.
			if(sendEtx.getText().toString().equals("")){
				Toast.makeText(context, "请填写要回复内容", Toast.LENGTH_LONG).show();
			}else {
				// A null isTalk drops the tap silently, and "2" shows the muted message instead of
				// posting.
				if(isTalk != null){
					if(isTalk.equals("2")){
						Toast.makeText(context, "您已经被禁言,请稍后再试或者联系客服", Toast.LENGTH_LONG).show();
					}
					else {
						getQuestionReply(forumSubjectKey, sendEtx.getText().toString());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answter_detial);
		initView();
		context = this;
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent1 = getIntent();
		Bundle bunde = intent1.getBundleExtra("tebean");
		CarMeetBean bean = (CarMeetBean) bunde.getSerializable("tech");

		if (bean.getTech_user() != null) {
			marketname.setText(bean.getTech_user());
		}
		if(bean.getIstalk() != null){
			isTalk = bean.getIstalk();
		}
		take_content.setText(bean.getTech_title());
		forumSubjectKey = bean.getTech_id();
		time.setText(bean.getTech_time());
		take_answter.setText("浏览数(" + (Integer.parseInt(bean.getBrowse_num()) +1) + ")");
		an_counts.setText("回复(" + Integer.parseInt(bean.getReply_num()) + ")");
		MyImageLoader.instance().listLoaderImage(bean.getTech_logo(), user_head, R.drawable.delfut_head);
		// urls must be a JSON array of objects with image_url. Only the first three are shown, and
		// a one-element array hides img2 and img3.
		if(bean.getUrls() != null && !bean.getUrls().equals("")){
			try {
				JSONArray arry = new JSONArray(bean.getUrls());
				img_layout.setVisibility(View.VISIBLE);
				if(arry.length() == 1){
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.GONE);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.close_prss);
				}
				// This chain is separate from the one-image check above; arrays of length 2 and of
				// 3 or more each set all three views.
				if(arry.length() == 2){
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.GONE);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.close_prss);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(1).getString("image_url").toString(), img2, R.drawable.close_prss);
				}else if(arry.length() >= 3)
				{
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.close_prss);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(1).getString("image_url").toString(), img2, R.drawable.close_prss);
					MyImageLoader.instance().listLoaderImage(arry.getJSONObject(2).getString("image_url").toString(), img3, R.drawable.close_prss);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs last, after forumSubjectKey is set, because getLoreInfo sends it as subjectKey.
		showloding1();
	}


	@Override
	public void onLoadMore() {
		pageIndex++;
		getLoreInfo();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getLoreInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Creates the loading dialog once and reuses it, then starts the first page fetch; dataHandler
	 * dismisses it.
	 */
	public void showloding1() {
		if (progress == null) {
			progress = ProgressDialog.show(MyCarMeetAnswerDetialActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getLoreInfo();
	}

}
