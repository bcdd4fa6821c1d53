/*
 * Renders TechnicalDetailBean rows into the question row layout, reusing rows through a view
 * holder, and can post a request that deletes a reply by its key code. getCount, getItem and
 * getView all read the public list field directly, so whoever owns the adapter can swap that list
 * before calling notifyDataSetChanged. SpUtil supplies the stored version and phone values that
 * deleteReply sends as "v" and "token". On success deleteReply shows the server's info message as
 * a toast; other results are dropped.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailAdapter extends BaseAdapter {
	public List<TechnicalDetailBean> list;
	private Context context;
	private LayoutInflater flater;
	SpUtil sp;
	String flags;
	Bitmap bi = null;
	ListView listView;

	public QuestionDetailAdapter(Context context, List<TechnicalDetailBean> list) {
		this.context = context;
		this.list = list;
		this.flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
	}

	@Override
	public int getCount() {
		// Calls size() directly, so the list must be non-null whenever the view asks for the
		// count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view. The holder is kept in the view's
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_te_question, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.user_logo);
			holder.type_image = (ImageView) convertView.findViewById(R.id.type_image);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.an_usere);
			holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
			holder.content = (TextView) convertView.findViewById(R.id.an_content);
			holder.an_time = (TextView) convertView.findViewById(R.id.an_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is written into the logo's tag on every bind, including binds of recycled
		// rows.
		holder.logoImage.setTag(position);
		if (list != null) {
			TechnicalDetailBean bean = list.get(position);
			holder.marketname.setText(bean.getTech_user());
			// A null type hides the icon. Type "0" shows one drawable and any other value shows
			// the other.
			if (bean.getTech_type() != null) {
				holder.type_image.setVisibility(View.VISIBLE);
				if(bean.getTech_type().equals("0")){
					holder.type_image.setImageResource(R.drawable.type_thnical);
				}else{
					holder.type_image.setImageResource(R.drawable.ranking_lv);
				}
				
			} else {
				holder.type_image.setVisibility(View.GONE);
			}
			holder.content.setText(bean.getTech_title());
			if (bean.getTech_time() != null) {
				holder.an_time.setText(bean.getTech_time());
			} else {
				holder.an_time.setText("");
			}
			// Builds level, then brand, then work. Level "3", brand "A" and work "B" give
			// "3(主修A)(主修B)". The level text is cleared when the level is null.
			String works = "";
			String brand = "";
			if (bean.getTech_work() != null) {
				works = "(主修"+bean.getTech_work()+")";
			}
			
			if (bean.getTech_brand() != null) {
				brand = "(主修"+bean.getTech_brand()+")";
			}
			
			if (bean.getTech_lv() != null) {
				holder.lv.setText(bean.getTech_lv()+brand+works);
			} else {
				holder.lv.setText("");
			}

			// Loads the logo URL into the row and uses delfut_head as the default image.
			MyImageLoader.instance().listLoaderImage(bean.getTech_logo(),
					holder.logoImage, R.drawable.delfut_head);
		}

		return convertView;
	}

	/**
	 * Sets the resource as the view's left compound drawable with fixed 40 by 40 pixel bounds.
	 */
	void setDrawle(int id, TextView view) {
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, 40, 40);
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Caches a row's child views so getView looks each one up only once per inflated row.
	 */
	static class ViewHolder {
		public ImageView logoImage, next;
		public Button delete_info;
		public TextView marketname;
		public TextView lv;
		public ImageView type_image;
		public TextView an_time;
		public TextView content;
	}
	/**
	 * Posts the reply key to the delete endpoint. Only code "0" has an effect, a toast of the
	 * server's info; other codes, unparsable bodies and network errors produce nothing.
	 */
	public void deleteReply(final String keyCode) {
		String url = Const.PATH + "CarPhoneByData/questionReplyDel";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject response_str = new JSONObject(response);
							if (response_str.get("code").equals("0")) {
								Toast.makeText(context, response_str.getString("info"), Toast.LENGTH_SHORT).show();
								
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
					JSONObject jsondata = new JSONObject();
					// The device type is the literal "20" here. The version and token come from
					// the stored "version" and "phone" values.
					params.put("device_type",
							"20");
					params.put("v", sp.getString("version"));
					params.put("token", sp.getString("phone"));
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

}
