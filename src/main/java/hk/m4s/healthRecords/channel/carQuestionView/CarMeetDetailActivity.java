/*
 * Shows one car club's topic list with pull-to-refresh and paged loading, and lets the user join
 * the club, leave it, ask a question or open related screens. Intent extras fill the header and
 * choose between member controls (ask button, menu) and the join button, and the "keyCode" extra
 * identifies the club in every request. Each of the three POST requests hands its raw response to
 * dataHandler with what 1 (list), 2 (join) or 3 (leave), so parsing and view updates happen in one
 * place. The list request shares pageIndex and totalCount with the refresh, load-more and error
 * paths, which together decide whether a response replaces or extends the shown rows.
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
import android.view.ViewGroup;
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
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carclub.ActionItem;
import hk.m4s.healthRecords.channel.carclub.TitlePopup;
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
 * Handles its own clicks, list refresh and load-more, and the exit confirmation buttons. Row taps
 * go through the separate clickItem listener rather than the AdapterView method implemented here.
 */
public class CarMeetDetailActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnDismissListener, OnItemClickListener{
	private ImageButton backs;
	private TitlePopup titlePopup;
	private XListView bank_listView;
	private RelativeLayout join_layout, send_question;
	private AlertView mAlertView;
	private TextView title,member,question,jont_text;
	private ImageView tv;
	private List<CarMeetBean> list;
	private CarMeetAdapter adpter;
	private LinearLayout shijia_layout,titps_layout,daren_layout;
	private ImageButton show_exit;
	private ProgressDialog progress,prog,pro;
	private String flag="1";
	private InputMethodManager manager;
	/**
	 * One-based page number sent as pageIndex. The server is asked for 20 rows per page, and the
	 * handler uses the same 20 when deciding whether more pages remain.
	 */
	private int pageIndex=1;
	String type;
	private SpUtil sp;
	/**
	 * Search title sent as "title" in each list request. Nothing in this class reassigns it, so
	 * every request sends an empty title.
	 */
	private String serach_name ="";
    private Context context;
    /**
     * keyCode is the club key read from the launching intent. It is sent as friendInfoKey in all
     * three requests and passed on to the ask and detail screens.
     */
    private String keyCode,subKey;
    private String isTalk;
    /**
     * Total row count from the last successful list response's page object. Load-more stays
     * enabled while pageIndex * 20 < totalCount; with 45 rows, page 1 gives 20 < 45 (on), page 2
     * gives 40 < 45 (on), page 3 gives 60 < 45 (off).
     */
    int totalCount=0;
    
    private void hideKeyboard() {
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
	/**
	 * Ends both the refresh and load-more animations and stamps the header with the current local
	 * time. It runs after every list outcome and once in initView so the list starts idle.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * 上拉加载
	 */

	@Override
	public void onLoadMore() {
		// The page number is raised before the request is built. If the request fails, the error
		// listener steps it back so the next load-more asks for the same page again.
		pageIndex++;
		getCarSubjectList(serach_name);
	}

	/**
	 * 下滑刷新
	 */

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the handler replace the adapter's rows instead of appending to
		// them.
		pageIndex=1;
		getCarSubjectList(serach_name);
	}
	/**
	 * Application singleton; its sp supplies the "phone" value sent as the token in every request.
	 */
	public  MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_meet_detail);
		context = this;
        // When no instance is registered yet, the Application object is cast and initialised with
        // this activity before anything reads app.sp.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
		sp = new SpUtil(context);
		// initView runs first because it builds mAlertView, which the popup's exit item shows.
		initView();
		initPopWindow();
	}

	

	/**
	 * Popup menu behind the show_exit button. It has two actions, exit and share, and only the
	 * exit action at position 0 does anything.
	 */
	private void initPopWindow() {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClicks);
        titlePopup.addAction(new ActionItem(this, "我要退出"));
        titlePopup.addAction(new ActionItem(this, "我要分享"));
    }
	private TitlePopup.OnItemOnClickListener onitemClicks = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:
                	// Asks for confirmation first. The leave request is sent only from
                	// onItemClick(Object, int) when a non-cancel button is pressed.
                	mAlertView.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * List positions are offset by one, so a tap on position 1 opens adapter row 0. The bean
     * travels serialized under "tech" inside a Bundle stored as the "tebean" extra, and the
     * receiving screen must unwrap both levels.
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (adpter.list != null){
			CarMeetBean bean = adpter.list.get(position - 1);
			Intent ins= new Intent(CarMeetDetailActivity.this,MyCarMeetAnswerDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tech", bean);
			ins.putExtra("tebean", bundle);
			startActivity(ins);
			}
		}
	};
	/**
	 * Binds the views and fills the header from the intent extras "titleNames", "members",
	 * "questions", "carLogo" and "isState". It also registers the click and refresh listeners.
	 * Load-more stays off until a response shows more pages remain.
	 */
	public void initView(){
		backs =(ImageButton)findViewById(R.id.show_backs);
		show_exit=(ImageButton)findViewById(R.id.show_exit);
		bank_listView=(XListView)findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		title=(TextView)findViewById(R.id.te_title);
		member =(TextView)findViewById(R.id.send_num);
		question=(TextView)findViewById(R.id.replay_num);
		tv=(ImageView)findViewById(R.id.tv_loaing);
		jont_text=(TextView)findViewById(R.id.jon_text);
		join_layout =(RelativeLayout)findViewById(R.id.join_car);
		send_question =(RelativeLayout)findViewById(R.id.send_question);
		if(mAlertView == null){
            // Confirmation dialog with a cancel button and one "确定" button. This activity receives
            // both the button callback and the dismiss callback.
            mAlertView = new AlertView("提示", "您确定要退出吗!", "取消", new String[]{"确定" }, null, this, AlertView.Style.Alert, this).setCancelable(true).setOnDismissListener(this);
        }
		Intent intent = getIntent();
		if(intent.getStringExtra("titleNames")!=null){
		title.setText(intent.getStringExtra("titleNames"));
		}
		if(intent.getStringExtra("members")!=null){
			member.setText("成员:"+ intent.getStringExtra("members"));
		}
		if(intent.getStringExtra("questions")!=null){
			question.setText("话题:" +intent.getStringExtra("questions"));
		}
		// "isState" equal to "1" shows member controls (ask button and menu) and hides join. Any
		// other value, or no extra at all, shows only the join button.
		if(intent.getStringExtra("isState")!=null){
			if(intent.getStringExtra("isState").equals("1")){
				join_layout.setVisibility(View.GONE);
				send_question.setVisibility(View.VISIBLE);
				show_exit.setVisibility(View.VISIBLE);
			}else{
				join_layout.setVisibility(View.VISIBLE);
				send_question.setVisibility(View.GONE);
				show_exit.setVisibility(View.GONE);
			}}else{
				join_layout.setVisibility(View.VISIBLE);
				send_question.setVisibility(View.GONE);
				show_exit.setVisibility(View.GONE);
			}
		keyCode=getIntent().getStringExtra("keyCode");
		// The logo is loaded only for a non-null, non-empty URL, with the default commodity logo
		// shown while it loads.
		if(intent.getStringExtra("carLogo")!=null&&!intent.getStringExtra("carLogo").equals("")){
		Picasso.with(context).load(intent.getStringExtra("carLogo")).placeholder(R.drawable.commodity_logo_default).into(tv);
		}
		shijia_layout=(LinearLayout)findViewById(R.id.shijia_layout);
		shijia_layout.setOnClickListener(this);
		titps_layout=(LinearLayout)findViewById(R.id.titps_layout);
		daren_layout=(LinearLayout)findViewById(R.id.daren_layout);
		daren_layout.setOnClickListener(this);
		backs.setOnClickListener(this);
		show_exit.setOnClickListener(this);
		send_question.setOnClickListener(this);
		// Load-more starts off and is turned on once a loaded page shows more pages remain.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		join_layout.setOnClickListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		onLoad();
	}
	@Override
	public void onClick(View view) {
		// Routes clicks by view id. Join sends the join request, ask opens the question screen
		// with keyCode, and the experts row opens the contact list. The club row opens the detail
		// screen with keyCode, isOwner "0" and the title when one was passed in.
		switch (view.getId()) {
			          case R.id.show_backs: // 返回键
				        	finish();
				            break;
			          case R.id.show_exit: //下拉菜单
				        	titlePopup.show(view);
				            break;
			          case R.id.join_car: //加入车友会
				        	getCarFriendInfoByCarUserInfo();
				            break;
			          case R.id.send_question: //提问
				        	  Intent ints =new Intent(CarMeetDetailActivity.this,CarAskingQuestionActivity.class);
				        	  ints.putExtra("keyCode", keyCode);
				        	  startActivity(ints);
				            break;
			          case R.id.daren_layout: //达人联系方式
				        	  startActivity(new Intent(CarMeetDetailActivity.this,ContactlistActivity.class));
				          break;
			          case R.id.shijia_layout: //  车友会详情
				        	 Intent intss = new Intent(CarMeetDetailActivity.this,CarDetailActivity.class);
				        	  intss.putExtra("keyCode", keyCode);
				        	  intss.putExtra("isOwner", "0");
				        	  if(getIntent().getStringExtra("titleNames")!=null){
				        		  intss.putExtra("titlename", getIntent().getStringExtra("titleNames"));
				        	  }
				        	  startActivity(intss);
				          break;
			          default:
				              break;
			          }
	}
	//车友会话题列表查询
	public void getCarSubjectList(final String subject){
		 // Relative endpoint joined to Const.PATH. The join and leave requests below use the same
		 // pattern.
		 String url = "CarPhoneByData/carSubjectList";
	        url = Const.PATH + url;

	        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
	                new Response.Listener<String>() {

	                    @Override
	                    public void onResponse(String response) {
	                    	// Only the raw string is forwarded. Parsing, dialog dismissal and
	                    	// adapter updates all happen in dataHandler case 1.
	                    	Message message = new Message();
	            			message.obj = response;
	            			message.what = 1;
	            			dataHandler.sendMessage(message);
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError volleyError) {
	                    	// A failed list request dismisses the loading dialog, stops the
	                    	// indicators and steps pageIndex back so the same page is retried.
	                    	if(progress!=null){
	        					progress.dismiss();
	        				}
	                    	if(pageIndex>1){
	                    		pageIndex--;
	                    	}
	                    	onLoad();
	                    }
	                }) {
	            @Override
	            protected Map<String, String> getParams() {
	                HashMap<String, String> params = new HashMap<String, String>();
	                try {
	                    JSONObject json = new JSONObject();
	                    params.put("device_type", Const.DEVICE_TYPE);
	                    params.put("token", app.sp.getString("phone",null));
		                json.put("friendInfoKey", keyCode);
		                json.put("pageIndex", pageIndex);
		                json.put("title", subject);
		                json.put("pageSize", "20");
	                    params.put("jsonText", json.toString());
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return params;
	            }
	        };
	        // Timeout and retry values come from Const. The join and leave requests use the same
	        // policy.
	        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
	        MyVolley.getRequestQueue().add(postRequest);
	}
/**
 * 加入车友会
 */
	public void getCarFriendInfoByCarUserInfo(){
		// Reuses a single join dialog across taps. It is dismissed in dataHandler case 2 or by the
		// error listener.
		if (pro == null) {
			pro = ProgressDialog.show(CarMeetDetailActivity.this, null, "正在加入，请稍候...");
		} else {
			pro.show();
		}
	String url = "CarPhoneByData/carFriendInfoByCarUserInfo";
        url = Const.PATH + url;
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
                    public void onErrorResponse(VolleyError volleyError) {
                    	if(pro!=null){
        					pro.dismiss();
        				}
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject();
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone",null));
	                // Join and leave send only the club key inside jsonText, next to the same
	                // device_type and token fields.
	                json.put("friendInfoKey", keyCode);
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
	/**
	 * 退出车友会接口
	 */
	public void getCarFriendInfoByCarUserInfoDel(){
		// Leave request, sent after the exit dialog is confirmed. It reuses its own dialog, which
		// is closed in dataHandler case 3 or by the error listener.
		if (prog == null) {
			prog = ProgressDialog.show(CarMeetDetailActivity.this, null, "正在退出，请稍候...");
		} else {
			prog.show();
		}
	String url = "CarPhoneByData/carFriendInfoByCarUserInfoDel";
        url = Const.PATH + url;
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
                    public void onErrorResponse(VolleyError volleyError) {
                    	if(prog!=null){
        					prog.dismiss();
        				}
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject();
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone",null));
	                json.put("friendInfoKey", keyCode);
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
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. It
	 * receives the raw responses: what 1 is the topic list, 2 is join and 3 is leave.
	 */
	Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
            case 1: //车友会列表查询
                try{
                	String response_str=(String) message.obj;
                	if (progress != null||progress.isShowing()) {
               		  progress.dismiss();
               	      }
                	// The new list holds only this response's page. The branches below decide
                	// whether it replaces the adapter's rows or is appended to them.
                	list= new ArrayList<CarMeetBean>();
                	if(response_str!=null){
                		 JSONObject response = new JSONObject(response_str);
                		  // Success means code equals the string "0". Any other code toasts the
                		  // server's "info" text and leaves the list as it was.
                		  if(response.get("code").equals("0")){
                			JSONObject obj =  response.getJSONObject("data");
                			JSONObject pageObj  = obj.getJSONObject("page");
                			totalCount = pageObj.getInt("totalCount");
                			JSONArray arry =obj.getJSONArray("data_items");
                			try{
                				// isTop, carUserInfoKey and istalk are read only if present. The
                				// other keys are required, and a missing one throws a
                				// JSONException that the inner catch handles, leaving the adapter
                				// unchanged for this response.
                				for(int i=0;i<arry.length();i++){
                					JSONObject item = arry.getJSONObject(i);
                					CarMeetBean carMeetBean=new CarMeetBean();
                					carMeetBean.setTech_id(item.getString("keyCode"));
                					carMeetBean.setTech_user(item.getString("userName"));
                					carMeetBean.setTech_title(item.getString("title"));
                					carMeetBean.setTech_logo(item.getString("carLogoUrl"));
                					carMeetBean.setTech_time(item.getString("createTime"));
                					carMeetBean.setBrowse_num(item.getString("goodNum"));
                					carMeetBean.setReply_num(item.getString("replyNum"));
                					if(item.has("isTop")){
                						carMeetBean.setIs_top(item.getString("isTop"));
                					}
                					if(item.has("carUserInfoKey")){
                						carMeetBean.setCarUserInfoKey(item.getString("carUserInfoKey"));
                					}
                					if(item.has("istalk")){
                						carMeetBean.setIstalk(item.getString("istalk"));
                					}
                					carMeetBean.setIsGood(item.getString("isGood"));
                					list.add(carMeetBean);
                				}
                				  // The first successful response creates the adapter with the
                				  // application as its context. Later responses update
                				  // adapter.list in place.
                				  if (adpter == null) {
                	                    adpter = new CarMeetAdapter(app, list);
                	                    bank_listView.setAdapter(adpter);
                	                    bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
                					} else {
                						// Page 1 replaces the shown list. A later page is appended
                						// to a copy of the current list while pageIndex is at most
                						// totalCount. Load-more stays on only while more pages
                						// remain; notifyDataSetChanged always runs.
                						if (pageIndex == 1) {
											adpter.list = list;
											bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
										} else if (pageIndex <= totalCount) {
											// The appended rows go into a new list that then
											// replaces adapter.list, instead of adding to the
											// current list object.
											List<CarMeetBean> pList = new ArrayList<CarMeetBean>(adpter.list);
											pList.addAll(list);
											adpter.list = pList;
											bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
										}
                						adpter.notifyDataSetChanged();
                					}
                				  // An empty page shows titps_layout instead. onLoad, which stops
                				  // the refresh and load-more indicators, runs in both cases.
                				  if(list.size()>0){
       	   	    					 titps_layout.setVisibility(View.GONE);
       	   	    					 onLoad();
       	   	    					 }else{
       	   	    						titps_layout.setVisibility(View.VISIBLE);
       	   	    						onLoad();
       	   	    					 }
							} catch (JSONException e) {
								e.printStackTrace();
							}
                		   }else{
                			   Toast.makeText(CarMeetDetailActivity.this.context, response.getString("info"), Toast.LENGTH_LONG).show();
                		    }
                	      }
                	
                }catch(Exception e){
                	e.printStackTrace();
                }
            	break;
            	case 2:   //加入车友会
            		// On a join response, code "0" toasts the info text and closes this screen.
            		// Any other code toasts info and stays here.
            		String response_strs=(String) message.obj;
                	if(response_strs!=null){
                    	try {
                    	if (pro != null||pro.isShowing()) {
                  		  pro.dismiss();
                  	      }
						JSONObject rep = new JSONObject(response_strs);
	                    if(rep.get("code").equals("0")){
	                    	 Toast.makeText(CarMeetDetailActivity.this.context, rep.getString("info"), Toast.LENGTH_LONG).show();
	                    	finish();
	                    	}else{
	                    		 Toast.makeText(CarMeetDetailActivity.this.context, rep.getString("info"), Toast.LENGTH_LONG).show();
	                    	} 
						} catch (Exception e) {
							if (pro != null||pro.isShowing()) {
	                  		  pro.dismiss();
	                  	      }
						}	
                }
            	break;
            	case 3:       //退出车友会
            		// The leave dialog is closed before the response is parsed. On code "0" the
            		// screen is finished after the toast.
            		if (prog != null||prog.isShowing()) {
              		  prog.dismiss();
              	      }
                	String re_str=(String) message.obj;
                	if(re_str!=null){
                    	try {
							JSONObject reps= new JSONObject(re_str);
	                    if(reps.get("code").equals("0")){
	                    	 Toast.makeText(CarMeetDetailActivity.this.context, reps.getString("info"), Toast.LENGTH_LONG).show();
	                    	 finish();
	                    	}else{
	                    		 Toast.makeText(CarMeetDetailActivity.this.context, reps.getString("info"), Toast.LENGTH_LONG).show();
	                    	} 
						} catch (Exception e) {
							if (prog != null || prog.isShowing()) {
              				  prog.dismiss();
              				}
						}	
                }
                break;
            }
        }
    };
    
	@Override
	protected void onResume() {
		super.onResume();
		showLonding(serach_name);	
	}
	/**
	 * Reuses one loading dialog, which the list handler or the list error listener dismisses.
	 */
	public void showLonding(String name) {
		if (progress== null) {
			progress = ProgressDialog.show(CarMeetDetailActivity.this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarSubjectList(name);
	}
	/**
	 * AlertView button callback. Every position except CANCELPOSITION, which here means only the
	 * "确定" button, sends the leave request.
	 */
	@Override
	public void onItemClick(Object o, int position) {
		if(position!=AlertView.CANCELPOSITION){
			getCarFriendInfoByCarUserInfoDel();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onDismiss(Object o) {
		
	}
}
