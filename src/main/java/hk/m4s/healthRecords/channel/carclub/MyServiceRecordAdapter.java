/*
 * Binds each ServiceBean of a service-record list into a row with a type icon, name, time, amount,
 * title and up to three action buttons: evaluate, view report and complain. Every bind stores the
 * row position as the tag of each button and attaches new click listeners. Those listeners read
 * the tag back when clicked, so they act on whichever bean the row shows at that moment. The flag
 * string "1" shows the online-service block in every row. getCarTaskOver posts a keyCode and, when
 * the server answers code "0", asks the owning ServiceRecordActivity to reload with the same flag.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务记录适配器
 */
public class MyServiceRecordAdapter extends BaseAdapter{
	SpUtil sp;
	private LayoutInflater flater;
	
	/**
	 * Typed as ServiceRecordActivity rather than a plain Context, so the success path of
	 * getCarTaskOver can call getLoreInfo on it; it is also used to start every activity opened
	 * from a row.
	 */
	private ServiceRecordActivity context;
	
	/**
	 * Public and read fresh by every getView and click listener, so replacing it and notifying the
	 * adapter changes both what is shown and what a click opens.
	 */
	public List<ServiceBean> list;
	
	ListView listView;
	Bitmap bi = null;
	private MyApplication app;
	
	/**
	 * Compared against "1" on every bind to show or hide the online-service layout, and passed
	 * unchanged to getLoreInfo after a successful task-over request.
	 */
	String flags = "0";
	
	public MyServiceRecordAdapter(ServiceRecordActivity context,List<ServiceBean> list,String flag,MyApplication app) {
		this.context = context;
		this.list = list;
		this.app = app;
		this.flags = flag;
		flater = LayoutInflater.from(context);
		sp = new SpUtil(context);
	}
	
	@Override
	public int getCount() {
		// The list must not be null here, because getCount does not check it the way getView does.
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_service_record, null);
			holder.type_image = (ImageView)convertView.findViewById(R.id.type_image);
			holder.marketname = (TextView)convertView.findViewById(R.id.service_name);
			holder.an_time = (TextView)convertView.findViewById(R.id.service_time);
			holder.service_money = (TextView)convertView.findViewById(R.id.service_money);
			holder.service_content = (TextView)convertView.findViewById(R.id.service_content);
			//线上服务
			holder.content_layout= (LinearLayout)convertView.findViewById(R.id.onlain_layout);
			holder.oks_btn = (Button)convertView.findViewById(R.id.oks_btn);
			holder.looks_btn = (Button)convertView.findViewById(R.id.looks_btn);
			holder.complain_btn = (Button)convertView.findViewById(R.id.tousu_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		 }
		holder.type_image.setTag(position);
		if(flags.equals("1")){
			holder.content_layout.setVisibility(View.VISIBLE);
		}else{
			holder.content_layout.setVisibility(View.GONE);
		}
		// The positions are stored on the buttons because the listeners below look up the bean by
		// tag at click time, not through a captured index.
		holder.oks_btn.setTag(position);
		holder.complain_btn.setTag(position);
		holder.looks_btn.setTag(position);
		if(list != null){
			ServiceBean bean = list.get(position);
			holder.marketname.setText(bean.getAn_user_name());
			holder.an_time.setText(bean.getAn_time());
			holder.service_money.setText(bean.getMoneys());
			// Only serviceType "0" hides the report button; any other value shows it.
			if(bean.getServiceType().equals("0")){
				holder.looks_btn.setVisibility(View.GONE);
			}else{
				holder.looks_btn.setVisibility(View.VISIBLE);
			}
			// Clearing to an empty string stops a recycled row from showing the previous item's
			// title when this bean has none.
			if(bean.getAn_title() != null){
				holder.service_content.setText(bean.getAn_title());
			}else{
				holder.service_content.setText("");
			}
			if(bean.getType().equals("0")){
				holder.type_image.setImageResource(R.drawable.type_thnical);
			}else{
				holder.type_image.setImageResource(R.drawable.ranking_lv);
			}
			if(bean.getState().equals("0")){  //未评价
				holder.oks_btn.setBackgroundResource(R.drawable.btn_oks_corn);
				holder.oks_btn.setTextColor(Color.parseColor("#ff2aaf20"));
				holder.oks_btn.setText("我要评价");
			}else{
				holder.oks_btn.setBackgroundResource(R.drawable.btn_complain_finish_corn);
				holder.oks_btn.setTextColor(Color.parseColor("#767575"));
				holder.oks_btn.setText("已评价");
			}
			// A null or empty complaint key counts as not yet complained, so the active complaint
			// style is shown; any other value shows the finished style.
			if(bean.getComplaintKey() == null || bean.getComplaintKey().equals("")){ //我要投诉
				holder.complain_btn.setBackgroundResource(R.drawable.btn_complain_corn);
				holder.complain_btn.setTextColor(Color.parseColor("#e50d4a"));
				holder.complain_btn.setText("我要投诉");
			}else{
				holder.complain_btn.setBackgroundResource(R.drawable.btn_complain_finish_corn);
				holder.complain_btn.setTextColor(Color.parseColor("#767575"));
				holder.complain_btn.setText("已投诉");
			}
		}
		// Clicking only does something when state is "0"; for an already evaluated record the
		// button stays inert.
		holder.oks_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = (Integer)v.getTag();
				if(list != null){
					ServiceBean bean = list.get(num);
					if(bean.getState().equals("0")){ //未评价
						Intent intents = new Intent(context,GoSendEnActivity.class);
						intents.putExtra("keyCode", bean.getAn_id());
						context.startActivity(intents);
					}
				}
			}
		});
		holder.looks_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = (Integer)v.getTag();
				if(list != null){
					ServiceBean bean = list.get(num);
					Intent intents = new Intent(context,LookReportActivity.class);
					intents.putExtra("keyCode", bean.getAn_id());
					context.startActivity(intents);
				}
			}
		});
		holder.complain_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = (Integer)v.getTag();
				if(list != null){
					ServiceBean bean = list.get(num);
					Intent in;
					// Uses the same null-or-empty test as the button styling, so the label and the
					// screen it opens always agree: complaint form with id and user name, or the
					// complaint record list.
					if(bean.getComplaintKey() == null || bean.getComplaintKey().equals("")){
						//我要投诉
						in = new Intent(context,CarClubComplainActivity.class);
						in.putExtra("keyCode", bean.getAn_id());
						in.putExtra("userName", bean.getAn_user_name());
					}else{
						in = new Intent(context,ComplainRecordActivity.class);
					}
					context.startActivity(in);
				}
			}
		});
		return convertView;
	}
	//任务完成接口
	
	public void getCarTaskOver(final String keyCode){
		String url = Const.PATH+"CarPhoneByData/carTaskOver";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				if(response != null){
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						// Matches only when code arrives as the JSON string "0"; any other code,
						// including a numeric one, falls to the branch that only toasts the info
						// message.
						if(obj.get("code").equals("0")){
							Toast.makeText(context, obj.getString("info"), Toast.LENGTH_SHORT).show();
							// Reloads the records with the same flag so the list shows the updated
							// state.
							context.getLoreInfo(flags);
						}else{
							Toast.makeText(context, obj.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String,String> params = new HashMap<String,String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("keyCode", keyCode);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}	
		};
		// Timeout and retry settings come from Const and are shared with the other requests built
		// the same way.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Caches the views found once per inflated row so later binds skip findViewById.
	 */
	static class ViewHolder{
		public TextView service_content, an_time,marketname,service_money;
		public ImageView type_image;
		public Button oks_btn,looks_btn;
		public Button complain_btn;
		public LinearLayout content_layout;
	}
}
