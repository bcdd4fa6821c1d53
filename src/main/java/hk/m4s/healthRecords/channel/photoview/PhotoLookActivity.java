/*
 * Shows every image of one album, chosen by the tag_id intent extra, in a swipeable pager with a
 * caption and an index such as 3/10. onCreate sets up the views and starts a POST request. The
 * Volley callback passes the response string to dataHandler, which parses the image list, installs
 * a new pager adapter and shows the first caption. Page changes update the index and caption
 * through showInfo. The progress dialog is dismissed on a response, on an error and in onDestroy.
 */
package hk.m4s.healthRecords.channel.photoview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册浏览：一个相册(tag_id)的全部图片，左右滑动查看，下方显示图片说明。
 */
public class PhotoLookActivity extends Activity implements View.OnClickListener {

	private ProgressDialog progress;
	private Context context;
	private MyApplication app;
	private String tag_id;
	/**
	 * Starts empty, so showInfo and the adapter see zero images until a response arrives; each
	 * successful load replaces the list rather than clearing it.
	 */
	private List<ImageBeen> images = new ArrayList<ImageBeen>();
	private ViewPager viewPager;
	private TextView tvInfo, tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolook);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(PhotoLookActivity.this);
		}
		context = this;
		tag_id = getIntent().getStringExtra("tag_id");
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		// Uses the title extra when the intent has one; otherwise the default album title is
		// shown.
		if (getIntent().getStringExtra("title") != null) {
			title.setText(getIntent().getStringExtra("title"));
		} else {
			title.setText("电子相册");
		}
		tvInfo = (TextView) findViewById(R.id.photo_info);
		tvIndex = (TextView) findViewById(R.id.photo_index);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps the index and caption in step with the page the user swipes to.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		// Loading starts on every creation, so a recreated activity fetches the list again.
		getPhotoList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	public void getPhotoList() {
		// ProgressDialog.show creates and shows the dialog in one call; the field keeps it so the
		// callbacks and onDestroy can dismiss it.
		progress = ProgressDialog.show(this, null, "获取中，请稍候...");
		String url = "http://img.photos.example:20008/server/B10003" + Const.API_URL_PHOTO_PHOTOLISTt;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response is not parsed here but posted to dataHandler, where parsing
						// and view updates happen; what=1 is the only code handleMessage acts on.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("tag_id", tag_id);
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// The timeout, retry count and backoff multiplier come from Const, in the order
		// DefaultRetryPolicy takes them.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Built without a Looper argument while the activity is being constructed, this handler runs
	 * on the main thread, so handleMessage may touch views.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progress != null) {
					progress.dismiss();
				}
				String response_str = (String) msg.obj;
				// A null body skips parsing; only the dismissed dialog shows that anything
				// happened.
				if (response_str != null) {
					try {
						JSONObject jo = new JSONObject(response_str);
						// Success requires code to be the string "0": jo.get returns the raw
						// value, and a numeric 0 does not equal the string.
						if (jo.get("code").equals("0")) {
							JSONArray array = jo.getJSONObject("data").getJSONArray("img_list");
							// A fresh list replaces the old one; the pager adapter reads the
							// images field directly, so it uses this list.
							images = new ArrayList<ImageBeen>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ImageBeen been = new ImageBeen();
								been.image_id = obj.optString("image_id");
								// image_url is required, because getString throws JSONException
								// when it is missing, which ends parsing with the failure toast;
								// image_id and info fall back to empty strings through optString.
								been.image_url = obj.getString("image_url");
								been.info = obj.optString("info");
								images.add(been);
							}
							viewPager.setAdapter(new PhotoPagerAdapter());
							// Shows 1/n and the first caption, or 0/0 with the empty-album text
							// when the list has no images.
							showInfo(0);
						} else {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * Shows a 1-based index, e.g. position 2 of 5 images reads 3/5. With no images it shows 0/0
	 * and the empty-album message instead, which also keeps images.get from running on an empty
	 * list.
	 */
	private void showInfo(int position) {
		if (images.size() == 0) {
			tvIndex.setText("0/0");
			tvInfo.setText("该相册暂无图片");
			return;
		}
		tvIndex.setText((position + 1) + "/" + images.size());
		tvInfo.setText(images.get(position).info);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView; Picasso shows the placeholder until image_url loads,
			// then fits the image inside the page.
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Picasso.with(context).load(images.get(position).image_url)
					.placeholder(R.drawable.complain_img).into(image);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem returned for this page.
			container.removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, e.g. when the user leaves before the response
		// arrives.
		if (progress != null) {
			progress.dismiss();
		}
	}
}
