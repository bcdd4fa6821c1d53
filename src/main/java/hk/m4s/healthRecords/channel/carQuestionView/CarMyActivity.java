/*
 * Screen that shows the signed-in user's own posts, with a header holding their name, avatar and
 * reply and post counts. getCarFriendUserCenter posts the current pageIndex with a page size of
 * 20. The Volley response string goes to dataHandler, which parses the header and the items and
 * then creates, replaces or extends the CarMeetAdapter list. onRefresh resets pageIndex to 1 and
 * onLoadMore raises it, and both go through the same request. pageIndex and totalCount are shared
 * fields that the handler reads when the response arrives, not when the request was made.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  我的问题
 */
public class CarMyActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private ImageView back;// 返回
	private ImageView messages;// 消息
	private ImageView my_head;// 我的头像
	private ImageView red;
	private TextView car_my_name;//我的名字

	private XListView xListView;
	private CarMeetAdapter adpter;
	private TextView my_sends;// 我的发布
	private TextView my_replay;// 我的回复
	private TextView myFriends;// 我的好友
	private MyApplication app;
	private List<CarMeetBean> list;
	/**
	 * This is a 1-based page number. It is read twice, once when the request is built and again by
	 * dataHandler to choose between replacing and appending, so it should not change while a
	 * request is in flight.
	 */
	private int pageIndex = 1;
	private ProgressDialog progress;
	private TextView send_num;
	private TextView replay_num;
	private LinearLayout titps_layout;

	/**
	 * Opens the detail screen for the tapped post. The bean is passed as a Serializable under
	 * "tech", inside a Bundle stored under the extra "tebean".
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adpter.list != null) {
				// List positions run one ahead of list indexes, so position 1 maps to list.get(0).
				// The bean comes from the adapter's list, which holds every row shown.
				CarMeetBean bean = adpter.list.get(position - 1);

				Intent ints = new Intent(CarMyActivity.this,
						MyCarMeetAnswerDetialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tech", bean);
				ints.putExtra("tebean", bundle);
				startActivity(ints);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_carquestion_my);
		back = (ImageView) findViewById(R.id.back);
		messages = (ImageView) findViewById(R.id.message);
		my_head = (ImageView) findViewById(R.id.my_head);
		red = (ImageView) findViewById(R.id.re_img);
		xListView = (XListView) findViewById(R.id.an_list);
		myFriends = (TextView) findViewById(R.id.my_friends);

		
		my_sends = (TextView) findViewById(R.id.my_sends);
		my_replay = (TextView) findViewById(R.id.my_replay);
		send_num = (TextView) findViewById(R.id.send_num);
		replay_num = (TextView) findViewById(R.id.replay_num);
		car_my_name = (TextView) findViewById(R.id.car_my_name);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		my_replay.setOnClickListener(this);
		back.setOnClickListener(this);
		my_sends.setOnClickListener(this);
		messages.setOnClickListener(this);
		// Load-more stays off until a response shows that a later page exists.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		myFriends.setOnClickListener(this);
		xListView.setOnItemClickListener(clickItem);
		// The refresh header gets a timestamp before the first request. That request fetches page
		// 1 and the user header.
		onLoad();
		getCarFriendUserCenter();
	}

	@Override
	public void onClick(View v) {
		// Sent posts and sent replies open the same activity. They differ only by the "selectIn"
		// extra, "1" for posts and "2" for replies.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.message:
			startActivity(new Intent(this, ChatHistoryActivity.class));
			break;
		case R.id.my_friends:
			startActivity(new Intent(this, ContactlistActivity.class));
			break;
		case R.id.my_sends:
			Intent ints = new Intent(this, MyCarBloglActivity.class);
			ints.putExtra("selectIn", "1");
			startActivity(ints);
			break;
		case R.id.my_replay:
			Intent intss = new Intent(this, MyCarBloglActivity.class);
			intss.putExtra("selectIn", "2");
			startActivity(intss);
			break;

		default:
			break;
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more animations and stamps the header with the
	 * current local time. It runs after every completed load and every failed one.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(new Date().toLocaleString());

	}

	/**
	 * This is the total row count from the last response's page.totalCount. For example, with
	 * totalCount 45, page 2 gives 40 < 45 and load-more stays on, while page 3 gives 60 ≥ 45 and
	 * it turns off.
	 */
	int totalCount = 0;

	public void getCarFriendUserCenter() {
		// A single dialog is created on the first request and shown again on later ones.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = Const.PATH + "CarPhoneByData/carMySubjectList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only the raw string is passed on. dataHandler does all the parsing and
						// view updates.
						Message message = new Message();
						message.obj = response;
						dataHandler.sendMessage(message);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the dialog is dismissed and the list indicators are
						// reset, so the list does not stay in a loading state.
						if (progress != null) {
							progress.dismiss();
						}
						onLoad();
						Toast.makeText(app, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The stored "phone" value is sent as the token, or null if none is saved.
					params.put("token", app.sp.getString("phone", null));
					json.put("pageIndex", pageIndex);
					json.put("title", "");

					// The page size is sent as the string "20". dataHandler's load-more test
					// hard-codes the same 20, so the two values must change together.
					json.put("pageSize", "20");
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

	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String repsonse_str = (String) msg.obj;
			if (progress != null) {
				progress.dismiss();
			}
			// A fresh list is built for each response and holds only this page's rows.
			list = new ArrayList<CarMeetBean>();

			// A null response does nothing beyond dismissing the dialog.
			if (repsonse_str != null) {
				try {
					JSONObject rep = new JSONObject(repsonse_str);
					if (rep.get("code").equals("0")) {
						JSONObject obj = rep.getJSONObject("data");

						JSONObject pageObj = obj.getJSONObject("page");
						totalCount = pageObj.getInt("totalCount");
						// The user block is optional. An avatar URL that is empty leaves my_head
						// with whatever image it already shows.
						if (obj.has("user")) {
							JSONObject user = obj.getJSONObject("user");
							replay_num.setText(user.getString("friendReplyNum"));
							send_num.setText(user.getString("friendSubjectNum"));
							car_my_name.setText(user.getString("name"));
							if (user.getString("logoUrl") != null && !user.getString("logoUrl").equals("")) {
								Picasso.with(app).load(user.getString("logoUrl")).placeholder(R.drawable.delfut_head).into(my_head);
							} 
						}
						// Only isTop, carUserInfoKey and istalk are optional per item. Any other
						// missing key throws a JSONException, which the catch below turns into the
						// failure toast.
						JSONArray arry = obj.getJSONArray("data_items");
						for (int i = 0; i < arry.length(); i++) {
							JSONObject item = arry.getJSONObject(i);
							CarMeetBean bean = new CarMeetBean();
							bean.setTech_id(item.getString("keyCode"));
							bean.setTech_user(item.getString("userName"));
							bean.setTech_title(item.getString("title"));
							bean.setTech_logo(item.getString("carLogoUrl"));
							bean.setTech_time(item.getString("createTime"));
							bean.setBrowse_num(item.getString("goodNum"));
							bean.setReply_num(item.getString("replyNum"));
							if (item.has("isTop")) {
								bean.setIs_top(item.getString("isTop"));
							}
							if (item.has("carUserInfoKey")) {
								bean.setCarUserInfoKey(item.getString("carUserInfoKey"));
							}
							if (item.has("istalk")) {
								bean.setIstalk(item.getString("istalk"));
							}
							list.add(bean);
						}
						// The first response creates the adapter. After that, page 1 replaces the
						// adapter's list and a later page is appended. Load-more stays on while
						// rows remain beyond this page. The adapter is notified in every case.
						if (adpter == null) {
							adpter = new CarMeetAdapter(app, list);
							xListView.setAdapter(adpter);
							xListView.setPullLoadEnable(pageIndex * 20 < totalCount);
						} else {
							if (pageIndex == 1) {
								adpter.list = list;
								xListView.setPullLoadEnable(pageIndex * 20 < totalCount);
							} else {
								// A new list is built from the old rows plus this page and then
								// assigned, so the previous list object is not modified.
								List<CarMeetBean> pList = new ArrayList<CarMeetBean>(
										adpter.list);
								pList.addAll(list);
								adpter.list = pList;
								xListView.setPullLoadEnable(pageIndex * 20 < totalCount);
							}
							adpter.notifyDataSetChanged();
						}
						// Visibility of the empty hint depends on this page alone. The refresh and
						// load-more indicators are reset for every page.
						onLoad();
						if (list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
						} else {
							titps_layout.setVisibility(View.VISIBLE);
						}
					

					} else {
						Toast.makeText(app, rep.getString("info"),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progress != null) {
						progress.dismiss();
					}
					onLoad();
					Toast.makeText(app, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pulling down always reloads from page 1, and the response then replaces the whole list.
		pageIndex = 1;
		getCarFriendUserCenter();

	}

	@Override
	public void onLoadMore() {
		// The page number rises before the request, so the response is appended as the next page.
		pageIndex++;
		getCarFriendUserCenter();

	}
}
