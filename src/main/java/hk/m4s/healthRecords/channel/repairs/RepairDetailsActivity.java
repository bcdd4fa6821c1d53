/*
 * Shows one repair record and lets the user open its photos and video, or go on to rate it or
 * complain about it. onCreate reads the repair id, the car name and the commentNum and complainNum
 * values from the Intent, and styles the two action buttons from them. It then shows a progress
 * dialog and posts the token, device type and a JSON text of repair id and phone number. The
 * success listener hands the JSON to dataHandler, which fills the text fields, three lists, up to
 * three images and a video thumbnail. It stores the image and video URLs in urls and url, which
 * onClick later opens.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.view.util.PhotoShowActivity;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.complain.AppraiseActivity;
import hk.m4s.healthRecords.channel.complain.ComplainActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailsActivity extends Activity {
	public MyApplication app;
	private ProgressDialog progress;
	private ImageLoader imageLoader;
	private NetworkImageView ivImg1, ivImg2, ivImg3;
	private TextView repair_detail_chang;
	private RelativeLayout re_click_area;
	private ImageView repair_add_video;
	private ImageView chatting_status_btn;
	private LinearLayout show_layout;
	String repair_id, carName;
	Button fuwu;
	/**
	 * Replaced in onCreate by the commentNum extra; only the value "0" gives the appraise button
	 * its active background and lets onClick open the appraisal screen.
	 */
	String fuwu_state = "0";
	Button tousu;
	String tousu_state = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// getInstance can return null here, so the Application object is cast and initialised
		// instead; app.sp is read further down, so this must come first.
		if(app == null)
		{
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		imageLoader = RequestManager.getImageLoader();
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_repair_details);
		ivImg1 = (NetworkImageView) findViewById(R.id.repair_add_img1);
		ivImg2 = (NetworkImageView) findViewById(R.id.repair_add_img2);
		ivImg3 = (NetworkImageView) findViewById(R.id.repair_add_img3);
		repair_detail_chang = (TextView) findViewById(R.id.repair_detail_chang);
		re_click_area = (RelativeLayout) findViewById(R.id.re_click_area);
		repair_add_video = (ImageView) findViewById(R.id.repair_add_video);
		chatting_status_btn = (ImageView) findViewById(R.id.chatting_status_btn);
		tousu = (Button) findViewById(R.id.tousu);
		show_layout = (LinearLayout) findViewById(R.id.show_layout);
		fuwu = (Button) findViewById(R.id.fuwu);
		
		repair_id = getIntent().getStringExtra("id");
		carName = getIntent().getStringExtra("carName");
		fuwu_state = getIntent().getStringExtra("commentNum");
		tousu_state = getIntent().getStringExtra("complainNum");
		// Any value other than "0", for example "1", shows the disabled background, and onClick
		// checks the same string, so the button also ignores taps.
		if(tousu_state.equals("0")){
			tousu.setBackgroundResource(R.drawable.btnbg_orange1);
		}else{
			tousu.setBackgroundResource(R.drawable.btnbg_disable);
		}
		if(fuwu_state.equals("0")){
			fuwu.setBackgroundResource(R.drawable.btnbg_orange1);
		}else{
			fuwu.setBackgroundResource(R.drawable.btnbg_disable);
		}
		// Form parameters for the POST: device type, the stored token, and jsonText holding
		// repair_id and phone_num as a JSON string; if building that JSON throws, the request
		// still goes out without jsonText.
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			map.put("jsonText", new JSONObject().put("repair_id", repair_id).put("phone_num", app.sp.getString("phone", null)).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
						"http://203.0.113.10:9001/ycyd-interface/B10003/repair/getRepairDetailData", map, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The response is not parsed here but wrapped in a Message with
								// what 1, so dataHandler.handleMessage does all parsing and view
								// updates.
								Message msg = new Message();
								msg.obj = response;
								msg.what = 1;
								dataHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progress.dismiss();
								Const.showToast(RepairDetailsActivity.this,
										"读取失败");
								error.printStackTrace();
							}
						}), "getCode");
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread, where touching views is allowed.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject response_str = (JSONObject) msg.obj;
				if (response_str != null)
					try {
						// The dialog is closed as soon as a non-null response arrives, before the
						// code is checked.
						progress.dismiss();
						// get returns the raw value, and a String only equals another String, so
						// {"code":"0"} passes while a numeric {"code":0} does not and nothing is
						// filled in; a missing code key throws and lands in the outer catch.
						if (response_str.get("code").equals("0")) {
							try {
								if (response_str.getString("code").equals("0")) {
									JSONObject detailObj= response_str.getJSONObject("data");
									if(detailObj.has("address")){
										repair_detail_chang.setText(detailObj.getString("address"));
									}
									// repair_time is required: if it is missing, getString throws
									// and the inner catch shows a toast with the exception
									// message, leaving the later fields unfilled; the other keys
									// are checked with has first.
									String time = detailObj.getString("repair_time");
									// Keeps only the text before the first space, so "day 10:30"
									// shows as "day"; a value without a space is shown whole.
									if(time.contains(" ")){
										time = time.substring(0, time.indexOf(" "));
									}
									((TextView) findViewById(R.id.repair_detail_time)).setText(time);
									if(detailObj.has("repair_km")){
										((TextView) findViewById(R.id.repair_detail_km)).setText(detailObj.getString("repair_km") + " km");
									}
									// The remark row is the grandparent of the text view and is
									// made visible only when a remark exists.
									if(detailObj.has("remark")){
										TextView tvRemark = (TextView) findViewById(R.id.repair_detail_desc);
										tvRemark.setText(detailObj.getString("remark"));
										((LinearLayout) tvRemark.getParent().getParent()).setVisibility(View.VISIBLE);
									}
									JSONArray itemArr, partsArr;
									// Each entry's item_name becomes one row; unlike the other two
									// lists, this list's container visibility is not changed here.
									if(detailObj.has("item_list")){
										itemArr = detailObj.getJSONArray("item_list");
										ListView listView1 = (ListView) findViewById(R.id.listview1);
										String[] items = new String[itemArr.length()];
										for(int i = 0; i < itemArr.length(); i++){
											JSONObject item = itemArr.getJSONObject(i);
											items[i] = item.getString("item_name");
										}
										RepairDetailItemAdapter adapter1 = new RepairDetailItemAdapter(RepairDetailsActivity.this, items);
										listView1.setAdapter(adapter1);
									}
									if(detailObj.has("other_list")){
										itemArr = detailObj.getJSONArray("other_list");
										ListView listView3 = (ListView) findViewById(R.id.listview3);
										String[] items = new String[itemArr.length()];
										for(int i = 0; i < itemArr.length(); i++){
											JSONObject item = itemArr.getJSONObject(i);
											items[i] = item.getString("other_name");
										}
										RepairDetailItemAdapter adapter3 = new RepairDetailItemAdapter(RepairDetailsActivity.this, items);
										listView3.setAdapter(adapter3);
										// The container is shown only for a non-empty other_list;
										// an empty array leaves it as the layout set it.
										if(itemArr.length() > 0)
											((LinearLayout) listView3.getParent()).setVisibility(View.VISIBLE);
									}
									if(detailObj.has("part_list")){
										partsArr = detailObj.getJSONArray("part_list");
										ListView listView2 = (ListView) findViewById(R.id.listview2);
										// Each part_list entry needs both part_name and
										// part_count, otherwise the JSONException stops the rest
										// of the parsing.
										ArrayList<RepairDetailParts> parts = new ArrayList<RepairDetailParts>();
										for(int i = 0; i < partsArr.length(); i++){
											RepairDetailParts part = new RepairDetailParts();
											JSONObject recordObj = partsArr.getJSONObject(i);
											part.name = recordObj.getString("part_name");
											part.count = recordObj.getString("part_count");
											parts.add(part);
										}
										RepairDetailPartsAdapter adapter2 = new RepairDetailPartsAdapter(RepairDetailsActivity.this, parts);
										listView2.setAdapter(adapter2);
										if(partsArr.length() > 0)
											((LinearLayout) listView2.getParent()).setVisibility(View.VISIBLE);
									}
									if(detailObj.has("image_list")){
										show_layout.setVisibility(View.VISIBLE);
										JSONArray imgArr = detailObj.getJSONArray("image_list");
									// At most three images are taken because the loop also stops
									// at urls.length; each URL is stored at its index in urls for
									// onClick and shown in the first image view still GONE, so two
									// images fill the first and second views and leave the third
									// hidden.
									for (int i = 0; i < imgArr.length() && i < urls.length; i++) {
										JSONObject imgObj =	imgArr.getJSONObject(i);
										String url = imgObj.getString("image_url");
										urls[i] = url;
										if(ivImg1.getVisibility() == View.GONE){
											ivImg1.setImageUrl(url, imageLoader);
											 ivImg1.setVisibility(View.VISIBLE);
										}else if(ivImg2.getVisibility() == View.GONE){
											ivImg2.setImageUrl(url, imageLoader);
											ivImg2.setVisibility(View.VISIBLE);
										}else if(ivImg3.getVisibility() == View.GONE){
											ivImg3.setImageUrl(url, imageLoader);
											ivImg3.setVisibility(View.VISIBLE);
										} 
									} 
									}
									if(detailObj.has("video_url")){
										show_layout.setVisibility(View.VISIBLE);
										// Kept in the url field, which onClick uses to start
										// playback.
										url = detailObj.getString("video_url");
										 Bitmap bimp = Const.createVideoThumbnail(url, 80, 80);
											// The click area and play icon appear only when a
											// frame could be read; with a null thumbnail the video
											// stays hidden and cannot be opened from here.
											if(bimp!=null){
												re_click_area.setVisibility(View.VISIBLE);
												repair_add_video.setVisibility(View.VISIBLE);
												chatting_status_btn.setVisibility(View.VISIBLE);
												repair_add_video.setImageBitmap(bimp);
											}
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								Const.showToast(RepairDetailsActivity.this, "读取失败"+e1.getMessage());
							}							
							Log.e("RepairDetailActivity", response_str.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	Runnable runs = new Runnable() {
		@Override
		public void run() {
			re_click_area.setVisibility(View.VISIBLE);
			 Bitmap bi = RepairDetailsActivity.createVideoThumbnail(url, 80, 80);
			if(bi!=null){
				repair_add_video.setImageBitmap(bi);
			}
		}
	};

	private String [] urls = new String[3];
	String url;//视频
	
	/**
	 * 按钮点击
	 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.repair_add_img1:
			Intent intent = new Intent(this, PhotoShowActivity.class);
			// urls[0] is still null if no image has been loaded, and the extra is then passed as
			// null.
			intent.putExtra("url", urls[0]);
			startActivity(intent);
			break;
		case R.id.repair_add_img2:
			intent = new Intent(this, PhotoShowActivity.class);
			intent.putExtra("url", urls[1]);
			startActivity(intent);
			break;
		case R.id.repair_add_img3:
			intent = new Intent(this, PhotoShowActivity.class);
			intent.putExtra("url", urls[2]);
			startActivity(intent);
			break;
			
		case R.id.re_click_area:
			// url stays null until a response with video_url has been handled, so the click does
			// nothing before that.
			if(url != null){
			Intent intents = new Intent(Intent.ACTION_VIEW);  
	        String type ="video/*";  
	        Uri uri = Uri.parse(url);  
	        intents.setDataAndType(uri,type);  
	        startActivity(intents); 	
			}
			break;
		case R.id.fuwu:
			if(fuwu_state.equals("0")){
				intent = new Intent(RepairDetailsActivity.this, AppraiseActivity.class);
				
				intent.putExtra("repair_id", repair_id);
				startActivity(intent);
				// The screen is finished after starting the appraisal screen, so it is not left on
				// the back stack.
				finish();
			}
			
			break;
		case R.id.tousu:
			if(tousu_state.equals("0")){
				intent = new Intent(RepairDetailsActivity.this, ComplainActivity.class);
				intent.putExtra("repair_id", repair_id);
				intent.putExtra("carName", carName);
				intent.putExtra("time", ((TextView) findViewById(R.id.repair_detail_time)).getText().toString());
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 配置发生变化时调用
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	 /**
	  * Reads one frame from a local path or URL with MediaMetadataRetriever; an
	  * IllegalArgumentException or any other RuntimeException is swallowed and null is returned.
	  */
	 @SuppressLint("NewApi")
	public static Bitmap createVideoThumbnail(String filePath,int width, int height) {
		    Bitmap bitmap = null;
		    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		    try {
		        if (Build.VERSION.SDK_INT >= 12) {
		            // From API 12 the overload with a header map is used, which accepts network
		            // URLs; the map is empty, so no extra headers are sent.
		            retriever.setDataSource(filePath, new HashMap<String, String>());
		        } else {
		            retriever.setDataSource(filePath);
		        }
		        
		        // With no time argument the retriever picks a representative frame at a position
		        // of its own choosing.
		        bitmap = retriever.getFrameAtTime();
		    } catch (IllegalArgumentException ex) {
		    } catch (RuntimeException ex) {
		    } finally {
		        try {
		            // The retriever is released on every path, and errors from release are ignored
		            // so they cannot replace the result.
		            retriever.release();
		        } catch (Exception ex) {
		        }
		    }
		    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
		        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		    }
		    return bitmap;
	}
}
