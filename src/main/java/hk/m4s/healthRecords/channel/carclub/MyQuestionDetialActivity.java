/*
 * Shows one question, passed in as the serializable "anbean" extra, together with the answers
 * fetched for it from the loreInfo endpoint. initView fills the question text and time, keeps the
 * bean's id as forumSubjectKey and requests its answers. The success string goes through
 * dataHandler, which builds TechnicalDetailBean items, replaces or extends the TeDetailAdapter
 * list according to pageIndex, updates the answer count label and the empty tips, and ends the
 * list's pull indicators. Pull-to-refresh resets pageIndex to 1 and pull-to-load-more advances it,
 * each re-requesting the same key. pd is the one progress dialog reused by every request.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class MyQuestionDetialActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private ImageButton backs;
	private ImageButton shares;
	private XListView bank_listView;
	/**
	 * Items parsed from the latest response; a fresh list each time, so the adapter can hold it
	 * directly.
	 */
	private List<TechnicalDetailBean> list;
	private TeDetailAdapter adater;
	private Context context;
	private ProgressDialog pd;
	private TextView marketname, time;
	private LinearLayout titps_layout, img_layout;
	private ImageView img1, img2, img3;
	private ProgressDialog progress;
	public MyApplication app;
	/**
	 * Id of the shown question, sent as keyCode on the first load and on every refresh and
	 * load-more.
	 */
	private String forumSubjectKey = "";
	private TextView take_answter;
	private ImageView type_image, tv_loaing;
	/**
	 * 1 makes the next response replace the adapter's list; larger values make dataHandler try to
	 * append.
	 */
	private int pageIndex = 1;
	private SpUtil sp;
	int totalCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question_detial);
		context = this;
		sp = new SpUtil(context);
		// Initialises the application before getLoreInfo reads app.sp while building its params.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		initView();
	}

	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		shares = (ImageButton) findViewById(R.id.show_share);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		bank_listView = (XListView) findViewById(R.id.te_list);

		marketname = (TextView) findViewById(R.id.an_content);
		time = (TextView) findViewById(R.id.an_time);
		take_answter = (TextView) findViewById(R.id.take_answter);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		tv_loaing = (ImageView) findViewById(R.id.tv_loaing);
		backs.setOnClickListener(this);

		// Requires the launching intent to carry an AnswerBean under anbean, as MyQurstionAdapter
		// supplies; without it bean is null and the next line throws.
		AnswerBean bean = (AnswerBean) getIntent().getSerializableExtra(
				"anbean");
		marketname.setText(bean.getAn_title());
		forumSubjectKey = bean.getAn_id();
		time.setText(bean.getAn_time());
		// Load-more starts disabled; only the append branch of dataHandler enables it.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		onLoad();
		getLoreInfo(forumSubjectKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Shows the shared dialog, then posts keyCode to loreInfo. The error listener dismisses the
	 * dialog and stops the list's refresh and load-more indicators.
	 */
	public void getLoreInfo(final String keyCode) {
		if (pd == null) {
			pd = ProgressDialog.show(MyQuestionDetialActivity.this, null,
					"请求中，请稍候...");
		} else {
			pd.show();
		}

		String url = Const.PATH + "CarPhoneByData/loreInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						onLoad();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token field is filled from the "phone" entry of the application's
					// SpUtil.
					params.put("token", app.sp.getString("phone", null));

					// keyCode is the question id, the key_code the list screen stored in the
					// AnswerBean.
					jsondata.put("keyCode", keyCode);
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

	/**
	 * Uses the same envelope as the list screen: code "0" carries data.data_items and
	 * data.page.totalCount, code "1" shows info in a toast, and any other code leaves the views
	 * and indicators untouched.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;

			try {
				if (response_str != null) {
					if (pd != null || pd.isShowing()) {
						pd.dismiss();
					}
					list = new ArrayList<>();
					JSONObject response = new JSONObject(response_str);

					
					if(response.get("code").equals("0")){
						JSONObject responses=	response.getJSONObject("data");
						JSONObject responsess = responses.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");
					JSONArray	showArray=	responses.getJSONArray("data_items");
					
						// Every item must supply introFilter, userName, createTime, key_code,
						// replyType and logoUrl; a missing key throws JSONException, which
						// abandons the whole response.
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							TechnicalDetailBean bean1 = new TechnicalDetailBean();
							bean1.setTech_title(obj.getString("introFilter"));
							bean1.setTech_user(obj.getString("userName"));
							bean1.setTech_time(obj.getString("createTime"));
							bean1.setTech_id(obj.getString("key_code"));
							// Only items with replyType "1" carry the work, type, brand and level
							// fields, so those are read in that case alone.
							if(obj.getString("replyType").equals("1")){
								bean1.setTech_work(obj.getString("workName"));
								bean1.setTech_type(obj.getString("type"));
								bean1.setTech_brand(obj.getString("brandName"));
								bean1.setTech_lv(obj.getString("levelName"));
							}
							bean1.setTech_owner("0");
							bean1.setTech_logo(obj.getString("logoUrl"));
							list.add(bean1);
						}
						// The first successful response creates the adapter over list; later ones
						// swap or extend adater.list and notify.
						if (adater == null) {
							adater = new TeDetailAdapter(context, list);
							bank_listView.setAdapter(adater);
						} else {
							
							// Example: pageIndex 1 replaces the list; pageIndex 2 with totalCount
							// 4 appends this page to a copy of the current items and keeps
							// load-more on; pageIndex 4 with totalCount 4 keeps the old items and
							// disables load-more.
							if (pageIndex == 1) {
								adater.list = list;
								bank_listView.setPullLoadEnable(false);
							} else {
								if (pageIndex < totalCount) {
									List<TechnicalDetailBean> plist = new ArrayList<TechnicalDetailBean>(
											adater.list);
									plist.addAll(list);
									adater.list = plist;
									bank_listView.setPullLoadEnable(true);
								} else {
									bank_listView.setPullLoadEnable(false);
								}
							}

							adater.notifyDataSetChanged();
						}
						// The count in the label is the size of the page just received, so after
						// an append it counts only the new items, not the whole list.
						if (list.size() > 0) {
							take_answter.setText("被采纳的答案("+list.size()+")");
							titps_layout.setVisibility(View.GONE);
						} else {
							take_answter.setText("被采纳的答案(0)");
							titps_layout.setVisibility(View.VISIBLE);
							bank_listView.setPullLoadEnable(false);
						}
						onLoad();
					}else if(response.get("code").equals("1")){
						Toast.makeText(context,
								response.getString("info"),
								Toast.LENGTH_LONG).show();
						onLoad();
					}
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure still ends the pull indicators so the list does not keep its
				// refresh or load-more state.
				onLoad();
			}
		};
	};

	/**
	 * Ends both pull indicators and labels the last refresh with the current local time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Back to the first page so the response replaces the list, then re-requests the same
	 * question.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getLoreInfo(forumSubjectKey);

	}

	/**
	 * Advances the page; dataHandler appends the result only while pageIndex stays below
	 * totalCount.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		getLoreInfo(forumSubjectKey);
	}
}
