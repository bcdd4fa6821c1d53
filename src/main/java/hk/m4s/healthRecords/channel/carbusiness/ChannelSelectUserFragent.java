/*
 * Lists the advisers a user can bind to, grouped by type, and binds the chosen one before opening
 * a chat with them. initdata posts the adviser-list request, and both network callbacks hand their
 * payload to dataHandler. Message 1 rebuilds tempList as groups of adviser beans and feeds the
 * adapter, and message 2 handles the bind result. The adapter reports the tapped adviser through
 * showId, which stores the chat key, name, avatar and phone in fields; onClick then resolves that
 * key to an adviser id and calls bindAdvisers. On a successful bind the adviser is saved as a
 * local contact and ChatActivity starts.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSelectUserFragent extends Fragment implements
		View.OnClickListener, CarBusinessAdapters.Listener {
	private ListView listView;
	private CarBusinessAdapters adapter;
	public MyApplication app;
	private ImageView back;
	private Context context;
	private ImageView submit;
	private TextView title;
	/**
	 * Selection state filled by showId: car_id holds the im key passed in, which onClick matches
	 * against each adviser's im key and the chat intent sends as im_key.
	 */
	String car_id,names,head_url,tel;
	private ProgressDialog progress;
	/**
	 * Scratch list used while parsing; each group gets a new instance, so groups never share
	 * adviser lists.
	 */
	private List<CarBean> userlist;
	private String titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
	}
	public ChannelSelectUserFragent() {
		titles = "选择顾问";
	}

	public ChannelSelectUserFragent(String title) {
		this.titles = title;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_select_user, container,
				false);
		this.title= (TextView) view.findViewById(R.id.title);
		this.back = (ImageView) view.findViewById(R.id.back);
		// The back arrow is hidden and the header gets a fixed label.
		back.setVisibility(View.GONE);
		this.submit= (ImageView) view.findViewById(R.id.submit);
		title.setText("选择人员角色");
		listView = (ListView) view.findViewById(R.id.listview);
		submit.setOnClickListener(this);
		// The list loads asynchronously; the ListView stays empty until message 1 arrives.
		initdata();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Searches every adviser in every group for the one whose im key equals car_id; with
			// duplicate keys the last match wins. With no selection car_id is null, nothing
			// matches and the toast asks the user to pick an adviser.
			String adviser_id = null;
			for (CarBean group : tempList)
				for (CarBean one : group.getList())
					if (one.getIm_key().equals(car_id)) adviser_id = one.getCar_id();
			if (adviser_id != null) bindAdvisers(adviser_id);
			else Toast.makeText(context, "请选择顾问!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private void set_listview_adapter(Context context, List<CarBean> tempList,
			ListView listView) {
		// The fragment is passed to the adapter and also registered as its Listener, which is how
		// showId receives selections.
		adapter = new CarBusinessAdapters(this,context, tempList, listView);
		adapter.registerListener(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Groups from the latest list response; it is replaced wholesale on each response, so onClick
	 * searches only current data.
	 */
	List<CarBean> tempList = new ArrayList<CarBean>();

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the fragment, the
	 * main thread, where it can show toasts and update the adapter.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject response_str = (JSONObject) msg.obj;
				if (response_str != null)
					try {
						// Reset before parsing: if a JSONException stops the loop, tempList keeps
						// the groups parsed so far while the adapter keeps showing its previous
						// list.
						tempList = new ArrayList<CarBean>();
						System.out.println(response_str.toString());
						// data is read before code is checked, so a response without it throws
						// into the catch block. code must be a JSON string, because a numeric 0
						// does not equal "0".
						JSONObject res = response_str.getJSONObject("data");
						if (response_str.get("code").equals("0")) {
							
								JSONArray array=res.getJSONArray("adviser_list");
								for (int i = 0; i < array.length(); i++) {
									 JSONObject obj=array.getJSONObject(i);
									 CarBean map= new CarBean();
									 map.setType(obj.getString("type"));
									 map.setIsBind(obj.getString("ifbind"));
									 map.setCar_type_name(obj.getString("title"));
									 JSONArray arrays=obj.getJSONArray("advisers");
									 userlist = new ArrayList<CarBean>();
									 for (int j = 0; j < arrays.length(); j++) {
										 JSONObject job=arrays.getJSONObject(j);
										 CarBean maps= new CarBean();
										 maps.setCar_selectuser(job.getString("username"));
										 maps.setCar_id(job.getString("adviser_id"));
										 maps.setCar_user_head(job.getString("logo"));
										 maps.setIm_key(job.getString("im_id"));
										 // tel is optional in the response; getString throws on a
										 // missing key, so tel is guarded with has while every
										 // other field is required.
										 if(job.has("tel")){
											 maps.setTel(job.getString("tel"));
										 }
										 userlist.add(maps);
									 }
									 map.setList(userlist);
									 tempList.add(map);
								}				
							// The first response creates the adapter; later responses swap its
							// list in place and refresh, keeping the same adapter and listener.
							if (adapter == null) {
								set_listview_adapter(context, tempList, listView);
							} else {
								adapter.list = tempList;
								adapter.notifyDataSetChanged();
							}
						} else {
							// Only code 1 shows the server's info text; any other non-zero code is
							// silent.
							if (response_str.get("code").equals("1")) {
								  Toast.makeText(context, response_str.getString("info"),
										     Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				
			case 2:
				String response_strs = (String) msg.obj;
				if (response_strs != null)
					try {
						System.out.println(response_strs);
						// Dismissed before parsing, so the dialog closes even when the body is not
						// valid JSON.
						progress.dismiss();
						JSONObject jsob = new JSONObject(response_strs);
						if (jsob.get("code").equals("0")) {
				    		Toast.makeText(context,jsob.getString("info"),Toast.LENGTH_SHORT).show();
				    		 // Stores the chosen adviser through UserDao, with the im key from
				    		 // showId as username and the saved name and avatar, before the chat
				    		 // opens.
				    		 List<User> userlist = new ArrayList<User>();  
			 				 User user = new User();
			 				 user.setUsername(car_id);
			 				 user.setNick(names);
			 				 user.setAvatar(head_url);
			 				 userlist.add(user);  
			 				UserDao dao = new UserDao(context);
							dao.saveContactList(userlist);
							Intent chat=new Intent(getActivity(),ChatActivity.class);
							chat.putExtra("im_key",car_id);
							chat.putExtra("names",names);
							chat.putExtra("tel",tel);
							startActivity(chat);
						} else {
							if (jsob.get("code").equals("1")) {
								Toast.makeText(context, jsob.getString("info"),
									     Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posts the token and device type to the adviser-list endpoint. Request errors and exceptions
	 * are ignored, so on failure the list simply stays empty.
	 */
	void initdata() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			CustomRequest customRequest = new CustomRequest(Method.POST,
					"http://api.carservice.example:20008/server/B10003/im/adviserList", map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Message msg = new Message();
							msg.obj = response;
							msg.what = 1;
							dataHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			RequestManager.addRequest(customRequest, "getCode");
		} catch (Exception e) {
		}
		
	}
	/**
	 * Shows a progress dialog that is created on first use and reused afterwards, then posts a
	 * form request whose jsonText field wraps the adviser id, e.g. {"adviser_id":"12"}. The reply
	 * goes to dataHandler as message 2; on a network error only the dialog is dismissed.
	 */
	public void bindAdvisers(final String adviser_id) {
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "绑定顾问中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.carservice.example:20008/server/B10003/im/bindAdviser";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));					
					jsondata.put("adviser_id", adviser_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Arguments are the initial timeout in milliseconds, the retry count and the backoff
		// multiplier, all taken from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.dismiss();
		}
	}
	@Override
	public void showId(String id_task,String username,String url,String tel) {
		if(id_task!=null){
			 car_id=id_task;
		}
		if(username!=null){
			names=username ;
		}
		if(url!=null){
			head_url=url;
		}
		this.tel=tel;
	}
	/**
	 * Opens the chat for the given im key without binding, reusing the name and phone from the
	 * last showId call.
	 */
	public void intents(String id_task){
		Intent chat=new Intent(getActivity(),ChatActivity.class);
		chat.putExtra("im_key",id_task);
		chat.putExtra("names",names);
		chat.putExtra("tel",tel);
		startActivity(chat);
	}
}
