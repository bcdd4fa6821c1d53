/*
 * Shows one forum question and a paged list of its replies, and lets the user post a new reply.
 * onCreate reads the question from a serialized bean in the launching intent, fills the header,
 * and then starts the first page load. getLoreInfo posts the question key and pageIndex to the
 * questionInfo endpoint and hands the raw response to dataHandler. dataHandler parses the rows
 * into TechnicalDetailBean objects and either replaces or extends the adapter's list, depending on
 * pageIndex. pageIndex, totalCount and isTalk are shared between these steps: refresh resets
 * pageIndex to 1, load-more raises it, an error steps it back, and a successful reply resets it
 * and reloads.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.view.util.XListView.IXListViewListener;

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
 * Acts as the click handler for the back, share and send buttons, and as the XListView listener
 * for pull-to-refresh and load-more.
 */
public class MyAnswerDetialActivity extends Activity implements OnClickListener,IXListViewListener{

	private ImageButton backs,share;
	private TextView marketname,take_answter,take_content,time,an_counts;
	private XListView bank_listView;
	private Context context;
	private ImageButton add;
	private ImageView type_image;
	public MyApplication app;
	private LinearLayout show_img;
	private EditText send_etx;
	private InputMethodManager manager;
	private ProgressDialog progress;
	/**
	 * Holds the question key taken from the bean; it is sent as keyCode when loading replies and
	 * as questionKey when posting one.
	 */
	private String forumSubjectKey = "";
	/**
	 * Holds the 1-based page number, which is read when the request parameters are built.
	 */
	private int pageIndex = 1;
	/**
	 * Holds page.totalCount from the last successful response; it is compared with the number of
	 * rows shown to decide whether pull-to-load stays enabled.
	 */
	int totalCount = 0;
	private List<TechnicalDetailBean> list;
	private QuestionDetailAdapter adater;
	private SpUtil sp;
	/**
	 * Holds the istalk value of the last parsed reply row and stays null until a page with rows
	 * arrives; the value "2" blocks posting.
	 */
	private String isTalk;
	/**
	 * Is a separate dialog for posting a reply, so it never dismisses the list-loading dialog.
	 */
	private ProgressDialog pd;
	
	private LinearLayout img_layout;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	
	private ImageView user_head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answter_detial);
		initView();
		context = this;
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Intent intent = getIntent();
		// The launching intent must carry a bundle under "tebean" with the bean under "tech"; if
		// either is missing, the next lines throw.
		Bundle bundle = intent.getBundleExtra("tebean");
		TechnicalDetailBean bean = (TechnicalDetailBean) bundle.getSerializable("tech");
		if(bean.getTech_user()!=null){
			marketname.setText(bean.getTech_user());
		}else{
			marketname.setText("");
		}
		
		take_content.setText(bean.getTech_title());
		forumSubjectKey = bean.getTech_id();
		time.setText(bean.getTech_time());
		// Shows the browse count one higher than the bean's value, so that this view is counted;
		// for example, "12" is shown as 浏览数(13), and a non-numeric value throws
		// NumberFormatException.
		take_answter.setText("浏览数("+(Integer.parseInt(bean.getBrowse_num())+1)+")");
		an_counts.setText("回复("+Integer.parseInt(bean.getReply_num())+")");
		
		MyImageLoader.instance().listLoaderImage(bean.getTech_logo(), user_head, R.drawable.delfut_head);
		
		// urls is parsed as a JSON array of objects that each have image_url, and one image view
		// is filled per entry for lengths 1 to 3. Any other length makes the layout visible but
		// leaves the three image views as the layout declares them.
		if(bean.getUrls()!=null&&!bean.getUrls().equals("")){
			try {
				JSONArray arr = new JSONArray(bean.getUrls());
				img_layout.setVisibility(View.VISIBLE);
				if(arr.length()==1){
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.GONE);
					
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.commodity_logo_default);
				}else if(arr.length()==2){
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.GONE);
					
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.commodity_logo_default);
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(1).getString("image_url").toString(), img2, R.drawable.commodity_logo_default);
				}else if(arr.length()==3){
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), img1, R.drawable.commodity_logo_default);
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(1).getString("image_url").toString(), img2, R.drawable.commodity_logo_default);
					MyImageLoader.instance().listLoaderImage(arr.getJSONObject(2).getString("image_url").toString(), img3, R.drawable.commodity_logo_default);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			img_layout.setVisibility(View.GONE);
		}
		
		// Starts the first page request only after forumSubjectKey has been set above, because
		// getParams reads that key.
		showloding1();
	}

	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		share = (ImageButton) findViewById(R.id.show_share);
		marketname = (TextView) findViewById(R.id.an_usere);
		take_answter = (TextView) findViewById(R.id.an_count);
		an_counts = (TextView) findViewById(R.id.an_counts);
		take_content = (TextView) findViewById(R.id.an_content);
		time = (TextView) findViewById(R.id.an_time);
		user_head = (ImageView) findViewById(R.id.user_head);
		type_image = (ImageView) findViewById(R.id.tv_loaing);
		show_img = (LinearLayout) findViewById(R.id.show_img);
		bank_listView = (XListView) findViewById(R.id.an_list);
		send_etx = (EditText) findViewById(R.id.search_users);
		
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		
		backs.setOnClickListener(this);
		type_image.setOnClickListener(this);
		// Pull-to-load starts off and is turned on only when a response reports more rows than are
		// shown.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		share.setOnClickListener(this);
		// Clears the refresh and load-more indicators and stamps the refresh time before any data
		// arrives.
		onLoad();
	}

	OnItemClickListener clickItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.show_share:
			Const.showShare(context, app,"20", "", "","","");
			break;
		// The send button rejects only an empty string, so whitespace-only text is still posted.
		// Posting is refused only when isTalk is "2"; a null isTalk, before any reply has loaded,
		// is treated as allowed.
		case R.id.tv_loaing:
			hideKeyboard();
			if(send_etx.getText().toString().equals("")){
				Toast.makeText(context, "请填写要回复内容", Toast.LENGTH_LONG).show();
			}else{
				if(isTalk!=null){
					if(isTalk.equals("2")){
						Toast.makeText(context, "您已经被禁言,请稍后再试或者联系客服", Toast.LENGTH_LONG).show();
					}else{
						getQuestionReply(forumSubjectKey, send_etx.getText().toString());
					}
				}else{
					getQuestionReply(forumSubjectKey, send_etx.getText().toString());
				}
			}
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
	 * Reuses one dialog across loads; it is dismissed by dataHandler or by the error listener.
	 */
	public void showloding1() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getLoreInfo();
	}
	
  /**
   * 获取问题详情
   */
  public void getLoreInfo(){
      String url = Const.PATH+"CarPhoneByData/questionInfo";
      StringRequest postRequest = new StringRequest(Request.Method.POST, url,
              
              new Response.Listener<String>() {
                  @Override
                  public void onResponse(String response) {
                      // The listener does no parsing; it wraps the body in a Message so that
                      // dataHandler does all list updates.
                      Message msg = new Message();
                      msg.obj = response;
                      dataHandler.sendMessage(msg);
                  }
              }, new Response.ErrorListener() {
          // An error closes the dialog, stops the pull indicators and steps back an advanced page
          // index; the list is left unchanged.
          @Override
          public void onErrorResponse(VolleyError error) {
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
              // Builds form fields: device_type, a token read from the stored "phone" value, and
              // jsonText, a JSON string holding keyCode and pageIndex.
              Map<String, String> params = new HashMap<String, String>();
              try {
                  /** 数据请求参数 **/
  				JSONObject jsondata = new JSONObject();
				params.put("device_type", Const.DEVICE_TYPE);
				params.put("token", app.sp.getString("phone", null));
				jsondata.put("keyCode", forumSubjectKey);
				jsondata.put("pageIndex",pageIndex);
				params.put("jsonText", jsondata.toString());
				System.out.println(params);
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return params;
          }
      };
      //设置超时时间、错误请求的次数
      postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
      MyVolley.getRequestQueue().add(postRequest);
  } 
  
  @SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			final String response_str = (String) msg.obj;
			try {
				if (response_str != null) {
					if (progress != null || progress.isShowing()) {
						progress.dismiss();
					}
					// A fresh list is built for each response, so it holds only this page's rows.
					list = new ArrayList<TechnicalDetailBean>();
					JSONObject response = new JSONObject(response_str);
					System.out.println(response);
					// The code field is compared as a string, so only "0" and "1" take a branch;
					// any other value leaves the dialog-closed state and the list untouched.
					if (response.get("code").equals("0")) {
						JSONObject responses = response.getJSONObject("data");
						JSONArray showArray = responses.getJSONArray("data_items");
						JSONObject responsess = responses.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							TechnicalDetailBean bean1 = new TechnicalDetailBean();

							bean1.setTech_title(obj.getString("introFilter"));
							bean1.setTech_user(obj.getString("userName"));
							if(obj.has("brandName")){
								bean1.setTech_brand(obj.getString("brandName"));
							}
							bean1.setTech_time(obj.getString("createTime"));
							bean1.setTech_id(obj.getString("key_code"));
							if(obj.has("workName")){
								bean1.setTech_work(obj.getString("workName"));
							}
							bean1.setTech_owner(obj.getString("owner"));
							if(obj.has("type")){
								bean1.setTech_type(obj.getString("type"));
							}
							bean1.setTech_logo(obj.getString("logoUrl"));
							// Overwritten on every row, so after the loop it reflects the last row
							// of this page.
							isTalk = obj.getString("istalk");
							list.add(bean1);
						}

						// On the first successful response the adapter is built from this page and
						// pull-to-load is on while more rows remain than are shown.
						if (adater == null) {
							adater = new QuestionDetailAdapter(context, list);
							bank_listView.setAdapter(adater);
							bank_listView.setPullLoadEnable(list.size() < totalCount);
						} else {
							// Page 1, which comes from a refresh or the reload after a reply,
							// replaces the adapter's rows instead of appending to them.
							if (pageIndex == 1) {

								//重置adapter中的list值
								adater.list = list;
								bank_listView.setPullLoadEnable(list.size() < totalCount);

							} else if (pageIndex < totalCount) {
								// Appending copies the shown rows and adds this page; for example,
								// 10 shown plus 10 new with totalCount 25 gives 20, and since 20 <
								// 25, load-more stays on.
								List<TechnicalDetailBean> plist = new ArrayList<TechnicalDetailBean>(adater.list);
								plist.addAll(list);
								adater.list = plist;
								bank_listView.setPullLoadEnable(plist.size() < totalCount);

							} else {
								bank_listView.setPullLoadEnable(false);

							}
							adater.notifyDataSetChanged();
						}
						// The empty-state view show_img follows the row count of this page alone.
						if (list.size() > 0) {
							show_img.setVisibility(View.GONE);
						}else{
							show_img.setVisibility(View.VISIBLE);
						}
						onLoad();
					}else if(response.get("code").equals("1")){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_LONG).show();
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	 /**
     * 问题回复
     */
    public void getQuestionReply(final String keyCode,final String info){
    	if (pd == null) {
			pd = ProgressDialog.show(this, null, "发表中，请稍候...");
		} else {
			pd.show();
		}
        String url = Const.PATH+"CarPhoneByData/questionReply";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	if(pd!=null){
							pd.dismiss();
						}
                    	try {
                    		final JSONObject response_str = new JSONObject(response);

							// On success, the view and reply counters are updated if the server
							// sent them, the input is cleared, and the list is reloaded from page
							// 1 so that the new reply appears.
							if (response_str.get("code").equals("0")) {
								if (response_str.has("data")) {
									JSONObject obj = response_str.getJSONObject("data");
									if (obj.has("lookNum")) {
										take_answter.setText("浏览数(" + (obj.getString("lookNum")) + ")");
									}
									if (obj.has("replayNum")) {
										an_counts.setText("回复("+ obj.getString("replayNum") + ")");
									}
								}
								send_etx.setText("");
								pageIndex=1;
								getLoreInfo();
								Toast.makeText(context, response_str.getString("info"),Toast.LENGTH_SHORT)
								.show();
							} 
                    	} catch (JSONException e) {

						}
                    	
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

                    /** 数据请求参数 **/
    				JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("questionKey", keyCode);
					jsondata.put("intro", info);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        //设置超时时间、错误请求的次数
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
    
    /**
	 * 
	 * 关闭键盘事件
	 */
	private void hideKeyboard() {
		// Hides the keyboard unless the window's soft input mode is exactly STATE_HIDDEN; a
		// focused view is needed to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
    /**
     * Ends both XListView indicators and stamps the current time; it runs after every successful
     * page and after every load error.
     */
    private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	/*
	 * refresh misson(non-Javadoc)
	 * 
	 * @see com.view.util.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1, so dataHandler will replace the rows.
		pageIndex = 1;
		getLoreInfo();
		
	}

	/*
	 * get more misson (non-Javadoc)
	 * 
	 * @see com.view.util.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Raises the page before requesting it; if the request fails, the error listener steps it
		// back.
		pageIndex += 1;
		getLoreInfo();
	}

}
