/*
 * Shows the paged topic list of one car group, whose key arrives as the "keyCode" intent extra. It
 * also lets the user delete a topic by long-pressing it. Each request posts form fields to a
 * Const.PATH endpoint: device_type, a token read from app.sp under "phone", and a jsonText JSON
 * string. List, join and exit replies are passed as Messages to dataHandler, which handles them on
 * the main thread by what code: 1 for the list, 2 for join, 3 for exit. The shared state is
 * pageIndex, totalCount and adpter.list, which onRefresh, onLoadMore and the list reply read and
 * change together.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.alertview.AlertView;
import com.squareup.picasso.Picasso;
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

public class MyCarMeetDetailActivity  extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * The back button finishes the screen, and show_exit opens the contact list.
	 */
	private ImageButton  backs,show_exit;
	 private XListView bank_listView;
	 private CarMeetAdapter adpter;
	 private LinearLayout titps_layout,shijia_layout,daren_layout;
	 /**
	  * Holds only the rows parsed from the latest reply; the adapter keeps its own list, which is
	  * the one the screen shows.
	  */
	 private List<CarMeetBean> list;
	 private SpUtil sp;
	 private TextView title,member,question,jont_text;
	 private ImageView tv;
	 private RelativeLayout  join_layout,send_question;
	 /**
	  * Three dialogs, each created once and then reused: progress for list loads, pro for joining
	  * and prog for exiting.
	  */
	 private ProgressDialog prog,progress,pro;
	 private Context context;
		public MyApplication app;
		private AlertView mAlertView;
		private InputMethodManager manager;
		
		/**
		 * Hides the keyboard only when the window's soft input mode is not already the hidden
		 * state and a view has focus.
		 */
		private void hideKeyboard(){
			if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
				if(this.getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		/**
		 * Opens the answer detail screen for the tapped topic, passing its CarMeetBean in a Bundle
		 * under "tebean" with key "tech".
		 */
		AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(null!=adpter.list){
					// List positions are treated as one higher than adapter indices, so tapped
					// position 1 opens row 0.
					CarMeetBean  bean=adpter.list.get(position-1);
					Intent answerr= new Intent(MyCarMeetDetailActivity.this, MyCarMeetAnswerDetialActivity.class);
					Bundle abundle = new Bundle();
					abundle.putSerializable("tech", bean);
					answerr.putExtra("tebean", abundle);
					startActivity(answerr);
				}
				
			 }
			 };
			 
	    /**
	     * Runs on the thread that created the activity, so reply handling can touch views safely
	     * even though Volley delivers the replies.
	     */
	    Handler dataHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						String	responseStr=(String)msg.obj;
						if(progress!=null||progress.isShowing()){
							progress.dismiss();
						}
						// A fresh list is built for every reply, so rows from an earlier page are
						// never parsed twice.
						list = new ArrayList<CarMeetBean>();
						if(null!=responseStr){
							JSONObject response = new JSONObject(responseStr);
							// This matches only when the server sends the code as the string "0";
							// a numeric 0 falls through to the else branch.
							if (response.get("code").equals("0")) {
								JSONObject data=response.getJSONObject("data");
								JSONObject sge =data.getJSONObject("page");
								// The total row count on the server, used below to decide whether
								// another page exists.
								totalCount =sge.getInt("totalCount");
								JSONArray jsArray = data.getJSONArray("data_items");
								try {
									for (int i = 0; i < jsArray.length(); i++) {
										JSONObject itemJson = jsArray.getJSONObject(i);
										CarMeetBean item1 = new CarMeetBean();
										item1.setTech_id(itemJson.getString("keyCode"));
										item1.setTech_user(itemJson.getString("userName"));
										item1.setTech_title(itemJson.getString("title"));
										item1.setTech_logo(itemJson.getString("carLogoUrl"));
										item1.setTech_time(itemJson.getString("createTime"));
										item1.setBrowse_num(itemJson.getString("goodNum"));
										item1.setReply_num(itemJson.getString("replyNum"));
										// Every topic loaded here is marked with type "0".
										item1.setTech_type("0");
										// isTop, carUserInfoKey and istalk are optional. The other
										// keys are required: a missing one throws, and the inner
										// catch then drops the whole reply without updating the
										// adapter or stopping the indicators.
										if(itemJson.has("isTop")){
											item1.setIs_top(itemJson.getString("isTop"));
										}
										if(itemJson.has("carUserInfoKey")){
											item1.setCarUserInfoKey(itemJson.getString("carUserInfoKey"));
										}
										if(itemJson.has("istalk")){
											item1.setIstalk(itemJson.getString("istalk"));
										}
										item1.setIsGood(itemJson.getString("isGood"));
										list.add(item1);
									}
									
									// The first reply only creates the adapter. Later replies on
									// page 1 replace its rows, and later pages are appended. For
									// example, 20 shown rows plus a second page of 20 give 40 rows.
									// Load-more stays on while rows remain beyond the current page.
									if (adpter== null) {
										adpter= new CarMeetAdapter(app,list);
										bank_listView.setAdapter(adpter);
									} else {
										if (pageIndex== 1) {
											adpter.list=list;
										} else {
											List<CarMeetBean> newList = new ArrayList<CarMeetBean>(adpter.list);
											newList.addAll(list);
											adpter.list = newList;
										}
										adpter.notifyDataSetChanged();
									}
									// With 20 rows per page and totalCount 45, page 2 gives 40 <
									// 45, so load-more stays on; page 3 gives 60 < 45, which is
									// false.
									bank_listView.setPullLoadEnable(pageIndex*20<totalCount);
									
									// Every reply stops the pull indicators. The empty-list tip
									// shows only when the adapter holds no rows.
									onLoad();
									if(adpter.list.size()>0){
										titps_layout.setVisibility(View.GONE);
									}else{
										titps_layout.setVisibility(View.VISIBLE);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// A non-zero code shows the server's info message and leaves the
								// adapter's rows unchanged.
								Toast.makeText(context, response.getString("info"), Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						// This catch covers malformed JSON and missing code, data or page keys; it
						// stops the pull indicators and shows a generic failure toast.
						e.printStackTrace();
						onLoad();
						Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
					break;
				// Join reply: on code "0" the server message is shown and the screen closes;
				// otherwise only the message is shown.
				case 2:
					String responseStrs=(String)msg.obj;
					if(null!=responseStrs){
						try {
							if(pro!=null||pro.isShowing()){	
								pro.dismiss();
							}
							JSONObject rep=new JSONObject(responseStrs);
							if (rep.get("code").equals("0")) {
								Toast.makeText(context, rep.getString("info"), Toast.LENGTH_LONG).show();
								 finish();
							}else{
								Toast.makeText(context, rep.getString("info"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							if(pro!=null||pro.isShowing()){	
								pro.dismiss();
							}
						}
					}
					break;
				// Exit reply: same handling as join, but it uses the prog dialog.
				case 3:
					if(prog!=null||prog.isShowing()){	
						prog.dismiss();
					}
					String reStr=(String)msg.obj;
					if(null!=reStr){
						try {
							JSONObject reps=new JSONObject(reStr);
							if (reps.get("code").equals("0")) {
								Toast.makeText(context, reps.getString("info"), Toast.LENGTH_LONG).show();
								 finish();
							}else{
								Toast.makeText(context, reps.getString("info"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							if(prog!=null||prog.isShowing()){	
								prog.dismiss();
							}
						}
					}
				break;
				}
				
			}
		};
		
		String type;
		/**
		 * keyCode comes from the starting intent and is sent as friendInfoKey by the list, join
		 * and exit requests.
		 */
		private String keyCode,isTalk,subKey;
		private String flag = "1";
	 /**
	  * A 1-based page number, read into the request parameters; onRefresh resets it and onLoadMore
	  * raises it.
	  */
	 private int pageIndex = 1;
	 /**
	  * Passed as the title filter on every list request.
	  */
	 private String serach_name = "";
	 int totalCount = 0;
	 /**
	  * The shown topic count, set from the "questions" extra and lowered by one after each
	  * successful delete.
	  */
	 private int aNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_meet_detail);
		this.context=MyCarMeetDetailActivity.this;
		//获取app对象
		app= MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the shared instance is not
		// set yet.
		if (app == null) {
        app = (MyApplication) getApplication();
        app.init(this);
        }
		sp= new SpUtil(context);
		 initView();
	}
	/**
	 * Reloads the list each time the screen comes to the front, using the current pageIndex and
	 * search text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showLonding(serach_name);

	}
	/**
	 * The first call both creates and shows the dialog; later calls reuse it. The list reply or
	 * the list error listener dismisses it.
	 */
	public void showLonding(String name) {
		if (progress== null) {
			progress = ProgressDialog.show(MyCarMeetDetailActivity.this, null, "请求中，请稍候...");
		}
		getCarSubjectList(name);
		progress.show();
	}
	/*
	 * 页面的初期化
	 */
	public void initView() {
		 // Binds the views and fills the header from the intent extras. Each extra is applied only
		 // when present, so missing extras leave the layout's default text.
		 backs=(ImageButton) findViewById(R.id.show_backs);
		 show_exit=(ImageButton) findViewById(R.id.show_exit);
		 bank_listView=(XListView) findViewById(R.id.te_list);
		 bank_listView.setOnItemClickListener(clickItem);//点击事件
		 title=(TextView) findViewById(R.id.te_title);
		 member=(TextView) findViewById(R.id.send_num);
		 question=(TextView) findViewById(R.id.replay_num);
		 tv=(ImageView) findViewById(R.id.tv_loaing);
		 jont_text=(TextView) findViewById(R.id.jon_text);
		 join_layout=(RelativeLayout) findViewById(R.id.join_car);
		send_question=(RelativeLayout) findViewById(R.id.send_question);
		
		title.setText("我的车友会");
		Intent intent=this.getIntent();
		if(intent.getStringExtra("titleNames")!=null){
			jont_text.setText(intent.getStringExtra("titleNames"));
		}
		if(intent.getStringExtra("members")!=null){
			member.setText("成员:"+intent.getStringExtra("members"));
		}
		if(intent.getStringExtra("questions")!=null){
			// The "questions" extra must be a decimal integer; any other text makes parseInt
			// throw, and activity creation fails.
			aNum=Integer.parseInt(intent.getStringExtra("questions"));
			question.setText("话题:"+intent.getStringExtra("questions"));
		}
		
		keyCode=getIntent().getStringExtra("keyCode");
		// The logo is loaded only for a non-empty URL, with a default image shown as placeholder.
		if(intent.getStringExtra("carLogo")!=null&&!intent.getStringExtra("carLogo").equals("")){
			Picasso.with(context).load(intent.getStringExtra("carLogo")).placeholder(R.drawable.commodity_logo_default).into(tv);
		}
		
		titps_layout=(LinearLayout) findViewById(R.id.titps_layout);
		shijia_layout=(LinearLayout) findViewById(R.id.shijia_layout);
		daren_layout=(LinearLayout) findViewById(R.id.daren_layout);
		daren_layout.setOnClickListener(this);
		shijia_layout.setOnClickListener(this);
		backs.setOnClickListener(this);
		show_exit.setOnClickListener(this);
		send_question.setOnClickListener(this);
		// Load-more stays off until a reply shows that more rows remain.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		join_layout.setOnClickListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		// A long press asks for confirmation, then deletes the topic at position minus one, using
		// the same offset as the tap handler. Returning true stops a normal click from also
		// firing.
		bank_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
					new AlertDialog.Builder(MyCarMeetDetailActivity.this)
					.setTitle("提示").setMessage("你确定要删除吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Guards against a long press before the first list reply, when there
							// is no adapter or it has no rows.
							if(null!=adpter&&adpter.list.size()>0){
								getCarSubjectDel(adpter.list.get(position-1).getTech_id());
							}
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
				return true;
			}

		});
		// Stops any pull indicator and sets the first refresh-time label.
		onLoad();
		
		
	}
	/*
	 * 退出车友会
	 */
	public void getCarFriendInfoByCarUserInfoDel(){
		// Sends a request to leave this group, identified by keyCode, and the reply goes to
		// dataHandler as what 3.
		if (prog == null) {
			prog = ProgressDialog.show(MyCarMeetDetailActivity.this, null, "正在退出，请稍候...");
		} else {
			prog.show();
		}
		String url = Const.PATH+"CarPhoneByData/carFriendInfoByCarUserInfoDel";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
						message.what = 3;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						   if(progress!=null){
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
					json.put("friendInfoKey",keyCode);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/*
	 * 加入车队
	 */
	public void getCarFriendInfoByCarUserInfo(){
		// Sends a request to join this group, identified by keyCode, and the reply goes to
		// dataHandler as what 2.
		if (pro == null) {
			pro = ProgressDialog.show(MyCarMeetDetailActivity.this, null, "正在加入，请稍候...");
		} else {
			pro.show();
		}
		String url = Const.PATH+"CarPhoneByData/carFriendInfoByCarUserInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
						message.what = 2;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						   if(progress!=null){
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
					json.put("friendInfoKey",keyCode);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/*
	 *  删除话题
	 */
	public void getCarSubjectDel(final String delKey){
		// Deletes the topic with the given key and shows no dialog; the error listener is empty,
		// so a network failure leaves the screen unchanged.
		String url = Const.PATH+"CarPhoneByData/carSubjectDel";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// This runs on any response from the delete request. It lowers the count
						// by one when the code is "0", then reloads the list.
						try {
							if (new JSONObject(response).get("code").equals("0")) {
								question.setText("话题:"+(--aNum));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reloads with the current pageIndex so the shown rows match the server
						// after the delete.
						showLonding(serach_name);
						 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("delKey", delKey);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
	/*
	 *  获取话题列表
	 */
	public void getCarSubjectList(final String keyword){
		// Requests one page of this group's topics filtered by keyword; the reply goes to
		// dataHandler as what 1.
		String url = Const.PATH+"CarPhoneByData/carSubjectList";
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
						   if(progress!=null){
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
					json.put("friendInfoKey", keyCode);
					// Volley reads pageIndex when it builds the request body, so the value in
					// effect then is the one sent.
					json.put("pageIndex", pageIndex);// 页码
					json.put("title", keyword);
					// The page size of 20 must match the 20 used in dataHandler's load-more check.
					json.put("pageSize", "20");// 每页条数
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The timeout and retry settings come from Const and are the same for every request on
		// this screen.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
	/**
	 * Ends both the refresh and load-more animations and stamps the current local time as the last
	 * refresh.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}
	  /**
	   * Handles header and layout taps by view id; any id without a case does nothing.
	   */
	  @Override
	  public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_backs:
				finish();
				break;
			case R.id.show_exit:
				Intent intent = new Intent(this,ContactlistActivity.class);
		    	startActivity(intent);
				break;
			// Opens the group edit screen with this group's key.
			case R.id.join_car:
				Intent addCar= new Intent(MyCarMeetDetailActivity.this,EditCarFriendActivity.class);	
				addCar.putExtra("keyCode",keyCode);
				startActivity(addCar);
				break;
			case R.id.send_num:
				Intent friends= new Intent(MyCarMeetDetailActivity.this,CarFrinedlistActivity.class);	
				friends.putExtra("keyCode",keyCode);
				startActivity(friends);
				break;

			case R.id.shijia_layout://车辆试驾
				// The detail screen gets the group key, the title as "titlename" when present, and
				// isOwner "1".
				Intent deta= new Intent(MyCarMeetDetailActivity.this,CarDetailActivity.class);	
				deta.putExtra("keyCode",keyCode);
				if(getIntent().getStringExtra("titleNames")!=null){
					deta.putExtra("titlename",getIntent().getStringExtra("titleNames"));
				}
				deta.putExtra("isOwner","1");//是否为车主 1 是
				startActivity(deta);
				break;
			default:
				break;
			}

		}
	/**
	 * A pull refresh asks for page 1 again, and the handler then replaces the adapter's rows.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getCarSubjectList(serach_name);
	}
	/**
	 * pageIndex rises before the request, so the handler sees a page above 1 and appends the new
	 * rows.
	 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		getCarSubjectList(serach_name);
	}
	
}
