/*
 * Adapter that renders CarMeetBean rows with the user name, an optional type icon, a level and
 * specialty label, the title, the time and the user logo, and that can post a reply deletion to
 * the server. The activity passes in the list, and the adapter keeps that list object rather than
 * a copy, so changes to it show on the next redraw. getView reads only the bean at the requested
 * position. deleteReply builds a Volley POST and puts it on the shared request queue. It relies on
 * the same SpUtil values for the version and token.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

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
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMeetQuestionDetailAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context context;
	public List<CarMeetBean> list;
	Bitmap bi = null;
	String flags;
	ListView listView;
	SpUtil sp;

	/**
	 * SpUtil is created here because deleteReply reads the stored "version" and "phone" values
	 * when it builds its request parameters.
	 */
	public CarMeetQuestionDetailAdapter(Context context, List<CarMeetBean> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);

	}

	/**
	 * 删除回复，并提示返回结果
	 */
	public void deleteReply(final String delKey) {
		String url = Const.PATH + "CarPhoneByData/carMySubjectReplyDel";
		// The server's "info" text is shown only when the response "code" equals the string "0".
		// Other codes, unparseable bodies and network errors show nothing.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject rep = new JSONObject(response);
							if (rep.get("code").equals("0")) {
								Toast.makeText(context, rep.getString("info"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException je) {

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
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("v", sp.getString("version"));
					params.put("token", sp.getString("phone"));
					json.put("delKey", delKey);
					params.put("jsonText", json.toString());
					System.out.println(params);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return params;
			}

		};
		// The timeout, retry count and backoff all come from Const, so every request in these
		// screens shares the same retry behaviour.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * getCount reads list without a null check, so the list must be non-null even though getView
	 * guards against null.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are inflated once and their children are cached in a ViewHolder stored as the row's
	 * tag. A recycled row keeps its old contents until each field below is set again.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_carmeet_deatail,
					null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.user_logo);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.marketname = (TextView) convertView
					.findViewById(R.id.an_usere);
			holder.lv = (TextView) convertView.findViewById(R.id.te_lv);
			holder.content = (TextView) convertView.findViewById(R.id.an_content);
			holder.an_time = (TextView) convertView
					.findViewById(R.id.an_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The logo view is tagged with the row position it is currently showing.
		holder.logoImage.setTag(Integer.valueOf(position));
		if (list != null) {
			CarMeetBean bean = list.get(position);
			holder.marketname.setText(bean.getTech_user());
			// The type image is hidden when the bean has no type and shown otherwise.
			if (bean.getTech_type() == null) {
				holder.type_image.setVisibility(View.GONE);
			} else {
				holder.type_image.setVisibility(View.VISIBLE);
			}
			if (bean.getTech_owner().equals("0")) {
			} 
			holder.content.setText(bean.getTech_title());

			if (bean.getTech_time() != null) {
				holder.an_time.setText(bean.getTech_time());

			}
			// Brand comes before work. For example, lv "A", brand "B" and work "C" give
			// "A(主修B)(主修C)". The label is cleared when lv is null.
			String workCar = "";
			String brandCar = "";
			if (bean.getTech_work() != null) {
				workCar = "(主修" + bean.getTech_work() + ")";
			}
			if (bean.getTech_brand() != null) {
				brandCar = "(主修" + bean.getTech_brand() + ")";
			}
			if (bean.getTech_lv() != null) {
				holder.lv.setText(bean.getTech_lv() + brandCar + workCar);
			} else {
				holder.lv.setText("");
			}
			// The image loads only for a non-empty logo URL. Otherwise the default head is
			// shown.
			if (bean.getTech_logo() != null && !bean.getTech_logo().equals("")) {
				Picasso.with(context).load(bean.getTech_logo())
						.placeholder(R.drawable.commodity_logo_default)
						.into(holder.logoImage);
			} else {
				// The pending Picasso load is cancelled first, so a slow image requested for an
				// earlier row that used this recycled view cannot replace the default head.
				Picasso.with(context).cancelRequest(holder.logoImage);
				holder.logoImage.setImageResource(R.drawable.delfut_head);
			}
		}
		
		 return convertView; }

	/**
	 * Holds the child views looked up once per inflated row, so scrolling does not repeat
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView content;
		public ImageView logoImage;
		public TextView marketname;
		public TextView lv;
		public TextView an_time;
		public Button delete_info;
		public ImageView type_image;
		public ImageView next;
	}

	/**
	 * @param img
	 *            需要设置的图片
	 * @param type
	 *            需要设置的Textview
	 */
	void setDrawle(int img, TextView type) {
		Drawable dw = context.getResources().getDrawable(img);
		// setCompoundDrawables draws the drawable within its own bounds, so the 40 by 40 pixel
		// bounds must be set before the call or the icon would have no size.
		dw.setBounds(0, 0, 40, 40);
		type.setCompoundDrawables(dw, null, null, null);
	}

}
