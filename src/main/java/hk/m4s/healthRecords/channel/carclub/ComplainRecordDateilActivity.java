/*
 * Shows one complaint in detail from the ComplainBean passed in the Intent's "bundle" extra, then
 * fetches its handling result from the complaintInfo endpoint. initView fills the user, time,
 * state and content fields, picks a type icon, loads up to three images with Picasso and a video
 * thumbnail, and then calls showLonging. That call opens a progress dialog and posts a request
 * keyed by the bean's keyCode. The response callback shows the content of the first result entry,
 * or hides the result section when the list is empty. keyCode is set in initView before the
 * request is built, and getParams reads it.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉记录详情
 */
public class ComplainRecordDateilActivity extends Activity implements View.OnClickListener {

	private Context context;
    private ImageView back;
    
 
    SpUtil sp;
	private MyApplication app;
	private ProgressDialog progress;
	private TextView complain_time; // 投诉的时间
	private TextView complain_user; // 投诉的用户
	private TextView complain_state; // 投诉的状态
	private TextView complain_content; // 投诉的反馈内容
	private LinearLayout tousu_layout; // 投诉结果
	private TextView comlain_jieguo; // 投诉结果
	
	private LinearLayout image_layout; // 显示图片的地方
	private ImageView img1,img2,img3;
	private RelativeLayout complain_click_area; // 投诉视频的地方
	private ImageView complain_status_btn; // 播放右按钮
	private ImageView complain_add_video; // 投诉的视频显示缩收图地方
	
	private ImageView type_image; // 类型标识
	ComplainBean bean ;
	private String keyCode;
	/**
	 * Holds up to three image URLs; its length also caps how many images are shown.
	 */
	private String[] urls = new String[3];
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_record_detaile);
		this.context = this;
		app = MyApplication.getInstance();
		if (app == null){
			app = (MyApplication)getApplication();
			app.init(this);
		}
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Reads the bean that the list screen put under "bean" inside the "bundle" extra.
		bean = (ComplainBean) bundle.getSerializable("bean");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		complain_time = (TextView)findViewById(R.id.complain_time);
		complain_user = (TextView)findViewById(R.id.service_name);
		complain_state = (TextView)findViewById(R.id.complain_state);
		complain_content = (TextView)findViewById(R.id.service_content);
		comlain_jieguo = (TextView)findViewById(R.id.complain_jieguo);
		image_layout = (LinearLayout)findViewById(R.id.image_layout);
		tousu_layout = (LinearLayout)findViewById(R.id.tousu_layout);
		img1 = (ImageView)findViewById(R.id.repair_add_img1);
		img2 = (ImageView)findViewById(R.id.repair_add_img2);
		img3 = (ImageView)findViewById(R.id.repair_add_img3);
		type_image = (ImageView)findViewById(R.id.type_image);
		complain_add_video = (ImageView)findViewById(R.id.complain_add_video);
		complain_status_btn = (ImageView)findViewById(R.id.complain_status_btn);
		complain_click_area = (RelativeLayout)findViewById(R.id.complain_click_area);
		
	    back.setOnClickListener(this);
	    if(bean != null){
	    	keyCode = bean.getComplain_key();
	    	complain_user.setText(bean.getComplain_user());
	    	complain_time.setText(bean.getComplain_time());
	    	// State codes "0" to "3" map to four labels; any other value leaves the text the
	    	// layout gave it.
	    	if(bean.getComplain_stae().equals("0")){
	    		complain_state.setText("未处理");
	    	}else if(bean.getComplain_stae().equals("1")){
	    		complain_state.setText("处理中");
	    	}else if(bean.getComplain_stae().equals("2")){
	    		complain_state.setText("已处理");
	    	}else if(bean.getComplain_stae().equals("3")){
	    		complain_state.setText("已超时");
	    	}
	    	// A missing type hides the icon; "0" picks one drawable and every other value picks
	    	// the other.
	    	if(bean.getType() != null){
	    		type_image.setVisibility(View.VISIBLE);
	    		if(bean.getType().equals("0")){
	    			type_image.setImageResource(R.drawable.type_thnical);
	    		}else{
	    			type_image.setImageResource(R.drawable.ranking_lv);
	    		}
	    	}else{
	    		type_image.setVisibility(View.GONE);
	    	}
	    	
	    	complain_content.setText(bean.getConnect());
	    	// imgArry is expected to be a JSON array string of objects, each with an "image_url"
	    	// field; a parse failure leaves image_layout's visibility unchanged.
	    	if(bean.getImgArry() != null && !bean.getImgArry().equals("")){
	    		try {
					JSONArray imgArr = new JSONArray(bean.getImgArry());
					if(imgArr.length() > 0){
						image_layout.setVisibility(View.VISIBLE);
					}else{
						image_layout.setVisibility(View.GONE);
					}
					// Stops after three entries even when the array holds more.
					for(int i= 0; i< imgArr.length() && i< urls.length; i++){
						String url = imgArr.getJSONObject(i).getString("image_url");
						urls[i] = url;
			    		// Fills the first ImageView that is still GONE and loads the URL at that
			    		// view's fixed index; if all three start hidden, iteration i fills view i
			    		// with urls[i], which was stored just before.
			    		if(img1.getVisibility() == View.GONE){
			    			Picasso.with(context).load(urls[0]).placeholder(R.drawable.complain_img).into(img1);
			    			img1.setVisibility(View.VISIBLE);
			    		}else if(img2.getVisibility() == View.GONE){
			    			Picasso.with(context).load(urls[1]).placeholder(R.drawable.complain_img).into(img2);
			    			img2.setVisibility(View.VISIBLE);
			    		}else if(img3.getVisibility() == View.GONE){
			    			Picasso.with(context).load(urls[2]).placeholder(R.drawable.complain_img).into(img3);
			    			img3.setVisibility(View.VISIBLE);
			    		}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    	}else{
	    		image_layout.setVisibility(View.GONE);
	    	}
	    	
	    	if(bean.getVideoUrl() != null && !bean.getVideoUrl().equals("")){
	    		complain_status_btn.setVisibility(View.VISIBLE);
		    	complain_add_video.setVisibility(View.VISIBLE);
		    	complain_click_area.setVisibility(View.VISIBLE);
	    		// Builds a 40×40 thumbnail from the video URL through Const.createVideoThumbnail,
	    		// synchronously inside initView.
	    		Bitmap bimp = Const.createVideoThumbnail(bean.getVideoUrl(),40,40);
	    		complain_add_video.setImageBitmap(bimp);
	    	}else{
	    		complain_status_btn.setVisibility(View.GONE);
		    	complain_add_video.setVisibility(View.GONE);
		    	complain_click_area.setVisibility(View.GONE);
	    	}
	    	
	    }
		// The detail request is sent whether or not a bean was found.
		showLonging();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		}
	}

	/**
	 * 获取投诉详情
	 */
	public void showLonging() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getSubjectList();
	}
	/**
	 * 处理url需要的参数
	 */
	public void getSubjectList() {

		String url = Const.PATH + "CarPhoneByData/complaintInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				if (progress != null) {
					progress.dismiss();
				}
				if(response != null ) {
					try {
						JSONObject responses = new JSONObject(response);
						// Only the code string "0" updates the result section; other codes leave
						// it as the layout set it.
						if (responses.get("code").equals("0")) {
							JSONArray arry = responses.getJSONObject("data").getJSONArray("complaintInfoList");
							if(arry.length() > 0){
								tousu_layout.setVisibility(View.VISIBLE);
								// Only the first entry of complaintInfoList is shown, even when
								// there are more.
								comlain_jieguo.setText(arry.getJSONObject(0).getString("content").toString());
							}else{
								tousu_layout.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only closes the dialog; the screen keeps the data from the
				// bean.
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// The bean's keyCode identifies the complaint to the server.
					jsondata.put("keyCode", keyCode);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
}
