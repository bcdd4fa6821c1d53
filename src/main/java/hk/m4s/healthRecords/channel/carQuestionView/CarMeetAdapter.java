/*
 * Binds a list of CarMeetBean posts to reused list rows. Each row shows the author's avatar and
 * level line, the title, the time, like and reply counts, a pinned marker, and up to three images.
 * Every getView call refills a row cached in a ViewHolder, so each field is set again on every
 * call. getCarSubjectIsGood separately posts a like for one post and discards the reply.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarMeetAdapter extends BaseAdapter {
	public List<CarMeetBean> list;
	private LayoutInflater flater;
	Bitmap bi = null;
	public MyApplication app;
	ListView listView;
	SpUtil sp;
	String flags;

	/**
	 * The inflater and the SpUtil both use the application context, not an activity.
	 */
	public CarMeetAdapter(MyApplication app, List<CarMeetBean> list) {
		super();
		this.app = app;
		this.list = list;
		flater = LayoutInflater.from(app);
		sp = new SpUtil(app);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated. Reused rows get their holder back
		// from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_car_my, (ViewGroup) null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.user_logo);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.an_usere);
			holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
			holder.content = (TextView) convertView
					.findViewById(R.id.an_content);
			holder.time = (TextView) convertView.findViewById(R.id.an_time);
			holder.brosw = (TextView) convertView
					.findViewById(R.id.browse_count);
			holder.replay = (TextView) convertView
					.findViewById(R.id.replay_count);
			holder.top_img = (ImageView) convertView.findViewById(R.id.top_img);
			holder.img_layout = (LinearLayout)convertView.findViewById(R.id.img_layout);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.img3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the position on the views the click listeners read, since a recycled row can
		// belong to a different item each time.
		holder.brosw.setTag(position);
		holder.logoImage.setTag(position);
		if (list != null) {
			CarMeetBean map = list.get(position);
			holder.marketname.setText(map.getTech_user());
			// Type "0" shows the technical icon and any other type the ranking icon. Both use the
			// same level text. A null type clears the text but leaves the icon visible with its
			// current image.
			if (map.getTech_type() != null) {
				holder.type_image.setVisibility(View.VISIBLE);
				if (map.getTech_type().equals("0")) {
					holder.lv.setText(map.getTech_lv() + "(主修"
							+ map.getTech_brand() + ")" + "(主修"
							+ map.getTech_work() + ")");
					holder.type_image.setImageResource(R.drawable.type_thnical);
				} else {
					holder.lv.setText(map.getTech_lv() + "(主修"
							+ map.getTech_brand() + ")" + "(主修"
							+ map.getTech_work() + ")");
					holder.type_image.setImageResource(R.drawable.ranking_lv);
				}
			} else {

				holder.lv.setText("");
				holder.type_image.setVisibility(View.VISIBLE);
			}

			holder.content.setText(map.getTech_title());
			holder.time.setText(map.getTech_time());
			holder.brosw.setText("赞(" + map.getBrowse_num() + ")");
			holder.replay.setText("回复(" + map.getReply_num() + ")");
			// The pinned image shows only when is_top is "0". Any other value, or null, hides it.
			if (map.getIs_top() != null) {
				if (map.getIs_top().equals("0")) {
					holder.top_img.setVisibility(View.VISIBLE);
				} else {
					holder.top_img.setVisibility(View.GONE);
				}
			} else {
				holder.top_img.setVisibility(View.GONE);
			}
			
			// urls is a JSON array of objects that each have an image_url. One entry fills img1,
			// two fill img1 and img2, and any other count fills all three from the first three
			// entries. So five entries show only the first three, and "[]" reaches the last
			// branch, where getJSONObject(0) throws and the catch hides the strip.
			if(map.getUrls()!=null&&!map.getUrls().equals("")){
				JSONArray arr;
				try {
					arr = new JSONArray(map.getUrls());
					holder.img_layout.setVisibility(View.VISIBLE);
					if(arr.length()==1){
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.GONE);
						holder.img3.setVisibility(View.GONE);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), holder.img1,
								R.drawable.commodity_logo_default);
					}else if(arr.length()==2){
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.GONE);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), holder.img1,
								R.drawable.commodity_logo_default);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(1).getString("image_url").toString(), holder.img2,
								R.drawable.commodity_logo_default);
					}else{
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.VISIBLE);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(0).getString("image_url").toString(), holder.img1,
								R.drawable.commodity_logo_default);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(1).getString("image_url").toString(), holder.img2,
								R.drawable.commodity_logo_default);
						MyImageLoader.instance().listLoaderImage(arr.getJSONObject(2).getString("image_url").toString(), holder.img3,
								R.drawable.commodity_logo_default);
					}
				} catch (JSONException e) {
					holder.img_layout.setVisibility(View.GONE);
					e.printStackTrace();
				}
				
			}else{
				holder.img_layout.setVisibility(View.GONE);
			}

			// The avatar loads last, and delfut_head is the placeholder.
			MyImageLoader.instance().listLoaderImage(map.getTech_logo(), holder.logoImage,
					R.drawable.delfut_head);
		}
		holder.brosw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer) v.getTag();
			}
		});
		holder.logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int itemPosition = (Integer) v.getTag();

			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
		public ImageView top_img;
		public ImageView type_image;
		public TextView marketname;
		public TextView brosw;
		public TextView replay;
		public TextView lv;
		public TextView content;
		public TextView time;
		public LinearLayout img_layout;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
	}

	/**
	 * Sets the drawable's bounds to 30 by 30 pixels and puts it at the left of the text, replacing
	 * any other compound drawables.
	 */
	void setDrawle(int id, TextView view) {
		Drawable drawable = app.getResources().getDrawable(id);
		drawable.setBounds(0, 0, 30, 30);
		view.setCompoundDrawables(drawable, null, null, null);
	}
	

	/**
	 * Posts device_type, the token from the app's "phone" preference, and jsonText {"subjectKey":
	 * ...}. The success and error callbacks do nothing, so the caller never learns the result.
	 */
	public void getCarSubjectIsGood(final String forumSubjectKey) {
		String url = Const.PATH
				+ "CarPhoneByData/carSubjectIsGood";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone",null));
					json.put("subjectKey", forumSubjectKey);
					params.put("jsonText", json.toString());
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
}
