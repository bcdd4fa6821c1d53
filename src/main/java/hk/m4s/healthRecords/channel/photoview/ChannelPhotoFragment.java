/*
 * Shows the photo tag list inside a fragment. onCreateView inflates the shared photo layout, sets
 * the title and calls getTagList, which shows a progress dialog and POSTs the stored token through
 * the shared Volley queue. The reply string reaches dataHandler as a message with what 1; the
 * handler parses tag_list into PhotoBeen rows and either creates the PhotoItemAdapter or swaps its
 * list. The progress dialog is shared state: it is created on the first call, reshown on later
 * calls, and dismissed on reply, error and destroy.
 */
package hk.m4s.healthRecords.channel.photoview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;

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
 * The lint suppression covers the one-argument constructor. When the framework recreates a
 * fragment it uses the no-argument constructor, so a title passed in is replaced by the default.
 */
@SuppressLint("ValidFragment")
public final class ChannelPhotoFragment extends Fragment implements View.OnClickListener {

	private ProgressDialog progress;
	private Context context;
	private ListView listview1;

	private List<PhotoBeen> list;

	private List<PhotoBeen> lists;

	/**
	 * Null until the first successful reply; later replies reuse it.
	 */
	private PhotoItemAdapter adapter;

	private ImageButton back_btn;

	private String title;

	private MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public ChannelPhotoFragment() {
		title = "电子相册";
	}

	public ChannelPhotoFragment(String title) {
		this.title = title;
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resolves and initialises the application object once per fragment instance, because
		// getParams reads the token from it.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		view = inflater.inflate(R.layout.activity_fotoview, container, false);
		back_btn = (ImageButton) view.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		context = getActivity();
		listview1 = (InnerListView) view.findViewById(R.id.listviews);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);
		// Every new view sends the request again, so recreating the view reloads the list.
		getTagList();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onClick(View v) {
	}

	public void getTagList() {
		// Reuses one dialog so repeated calls don't stack new dialogs.
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "获取中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://img.photos.example:20008/server/B10003/photo/tagList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply goes through dataHandler with what 1, the only case the
						// handler acts on.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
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
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();

					// Sends the value stored under "token" (null if absent), the device type, and
					// an empty JSONObject, which serialises as {}.
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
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

	/**
	 * Handler() with no argument binds to the looper of the thread that constructs this fragment,
	 * so handleMessage runs there.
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
				if (response_str != null) {
					JSONObject jo;
					try {
						list = new ArrayList<PhotoBeen>();
						lists = new ArrayList<PhotoBeen>();
						System.out.println(response_str.toString());
						jo = new JSONObject(response_str);
						// data is read before code is checked. A reply without a data object
						// throws, is caught below, and leaves the list and adapter unchanged with
						// no toast.
						JSONObject res = jo.getJSONObject("data");
						// jo.get returns the raw value, so this matches only when code is the JSON
						// string "0". A numeric 0 is not equal to it, and neither branch runs.
						if (jo.get("code").equals("0")) {
							JSONArray array = res.getJSONArray("tag_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								PhotoBeen been = new PhotoBeen();
								been.setCarname(obj.getString("title"));
								been.setTimes(obj.getString("time"));
								been.setTag_id(obj.getString("tag_id"));
								JSONArray ary = obj.getJSONArray("img_list");
								been.setJary(ary);
								lists.add(been);
							}
							// The first success attaches a new adapter. Later successes replace
							// its list field and notify, so the ListView keeps the same adapter
							// instance.
							if (adapter == null) {
								adapter = new PhotoItemAdapter(context, lists);
								listview1.setAdapter(adapter);
							} else {
								adapter.list = lists;
								adapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it is not left showing over a host that is being destroyed.
		if(progress != null){
			progress.dismiss();
		}
	}
	
}
