/*
 * Shows the car-club channel page: a header for the user's own club, a horizontal strip of the
 * clubs they are in, and a pull-to-refresh list of subjects, with entry points to other car
 * screens. Loading is a chain of two POST requests, both sent through MyVolley's queue. The first
 * response, handled as message 1 on dataHandler, fills the header and the strip and then starts
 * the second request. Its response, handled as message 2, fills the subject list. A refresh, a
 * load-more and every onResume restart the chain from the first request, so the view from
 * onCreateView must exist before any response arrives.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.utils.HorizontalScrollViewAdapter;
import hk.m4s.healthRecords.utils.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车友圈频道页
 */
@SuppressLint("ValidFragment")
public class ChannelCarQuestionFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private String title;
	private LinearLayout shijia_layout;
	private LinearLayout qiche_layout;
	private Context context;
	private MyApplication app;
	private RelativeLayout make_car, jinghua_layout;
	private LinearLayout daren_layout, selct_layout;
	private LinearLayout show_img;
	private ImageView img1, img2, img3, search_te; // 形象组（头像）

	private TextView name1, name2, name3; // 形象组 （车友圈名称）

	private ImageView select_img;
	private TextView select_name;

	private CarQuestionAdapter adapter;
	private View view;
	private SpUtil sp;
	private LinearLayout im1_layout, im2_layout, im_layout;

	private HorizontalScrollViewAdapter mAdapter;// 形象组适配器
	private MyHorizontalScrollView mHorizontalScrollView;// 形象组控件

	private XListView xListView;
	/**
	 * Taken from the first friendInfoList entry; the make_slect click branches on it: null or
	 * empty, "0", "1" or "2".
	 */
	private String state;
	/**
	 * members and queString start empty and are replaced by the first club's peopleNum and
	 * subjectNum strings.
	 */
	private String members = "";
	private String queString = "";
	private String keyCode, names, imgUrl;
	/**
	 * Rebuilt from myFriendInfoList on each successful first response; every entry gets isState
	 * "1".
	 */
	private List<CarMeetBeen> carlist;// 我参加的车友圈列表< 形象组 >
	/**
	 * Holds only the latest subject response; paging merges into the adapter's own list, not into
	 * this field.
	 */
	private List<CarQuestionBean> list; // 专题列表

	/**
	 * The title is held only in a field, not in the fragment arguments; a fragment the system
	 * rebuilds takes the tab's default title.
	 */
	@SuppressLint("ValidFragment")
	public ChannelCarQuestionFragment(String title) {
		this.title = title;
	}

	public ChannelCarQuestionFragment() {
		this.title = "车问";
	}

	/**
	 * Ends both the pull-down and load-more animations and stamps the refresh time, so it is
	 * called after every response or error.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Compared with pageIndex in the message 2 handler; a later page is appended only while
	 * pageIndex is below this value.
	 */
	int totalCount ;
	/**
	 * 专题列表 onItemClick 监听
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Rows map one place off: tapping position 1 opens list.get(0), and position 0 is not
			// a subject.
			if (list != null) {
				CarQuestionBean bean = list.get(position - 1);
				Intent intent = new Intent(getActivity(),
						CarFriendsDetailActivity.class);
				intent.putExtra("titelName", bean.getTitle());
				intent.putExtra("keyCode", bean.getKeyCode());
				startActivity(intent);
			}
		}
	};
	/**
	 * Starts at 1; onRefresh resets it to 1 and onLoadMore raises it before refetching.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// MyApplication.getInstance() may return null here, so the application is then taken from
		// the activity and initialised before app.sp is read by the requests.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();// 获取全局的application
			app.init(getActivity());
		}
		context = getActivity();
		sp = new SpUtil(context);
		view = inflater.inflate(R.layout.fragment_channel_carquestion,
				container, false);
		search_te = (ImageView) view.findViewById(R.id.search_my);
		mHorizontalScrollView = (MyHorizontalScrollView) view
				.findViewById(R.id.id_horizontalScrollView);
		select_img = (ImageView) view.findViewById(R.id.selct_img);
		select_name = (TextView) view.findViewById(R.id.select_name);
		make_car = (RelativeLayout) view.findViewById(R.id.make_car);
		jinghua_layout = (RelativeLayout) view.findViewById(R.id.jinghua_layout);
		selct_layout = (LinearLayout) view.findViewById(R.id.make_slect);
		daren_layout = (LinearLayout) view.findViewById(R.id.daren_layout);
		shijia_layout = (LinearLayout) view.findViewById(R.id.shijia_layout);
		qiche_layout = (LinearLayout) view.findViewById(R.id.qiche_layout);
		show_img = (LinearLayout) view.findViewById(R.id.show_img);
		xListView = (XListView) view.findViewById(R.id.an_list);
		xListView.setOnItemClickListener(clickItem);
		TextView title1 = (TextView) view.findViewById(R.id.title);
		title1.setText(title);
		// Load-more stays off until a later page of subjects turns it on in the message 2 handler.
		xListView.setPullLoadEnable(false);// 禁用上拉加载更多
		xListView.setXListViewListener(this);
		onLoad();
		make_car.setOnClickListener(this);
		jinghua_layout.setOnClickListener(this);
		qiche_layout.setOnClickListener(this);
		// The request is also sent from onResume, so on a first show the chain runs twice.
		onrefsh();
		shijia_layout.setOnClickListener(this);
		selct_layout.setOnClickListener(this);
		search_te.setOnClickListener(this);
		daren_layout.setOnClickListener(this);

		mHorizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
					@Override
					public void onClick(View view, int position) {
						// Marks the tapped club in the adapter and tints its view before opening
						// the club's detail screen.
						mAdapter.setSelect(position);
						view.setBackgroundColor(Color.parseColor("#80000000"));
						// Reads from the adapter's carlist, the list built by the last successful
						// first response, so positions match the strip as last drawn.
						CarMeetBeen bean = mAdapter.carlist.get(position);
						Intent intent = new Intent(getActivity(),
								CarMeetDetailActivity.class);
						intent.putExtra("members", bean.getMembers());
						intent.putExtra("questions",
								bean.getQuestions());
						intent.putExtra("keyCode", bean.getKeyCode());
						intent.putExtra("titleNames", bean.getName());
						intent.putExtra("carLogo", bean.getLogo());
						intent.putExtra("isState", bean.getIsState());
						startActivity(intent);
					}

				});
		return view;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment; Volley's
	 * listeners only post here, keeping all parsing and view changes in this one place.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries the club response; a "code" of "0" is the only success case, and
			// the subject request is only sent from here.
			case 1:

				String response = (String) msg.obj;

				if(response!=null){
					try {
						// Replaced before parsing, so a failed parse leaves carlist empty while
						// the strip still shows the adapter set up earlier.
						carlist = new ArrayList<CarMeetBeen>();
						JSONObject rep = new JSONObject(response);
						if(rep.get("code").equals("0")){
							JSONObject obj = rep.getJSONObject("data");
							// Without friendInfoList the header keeps whatever it showed before.
							if(obj.has("friendInfoList")){
								JSONArray friends = obj.getJSONArray("friendInfoList");
								// Only the first entry of friendInfoList drives the header, and
								// its fields are kept for the make_slect click. With an empty
								// array (no own club, or it was disbanded or handed over) the
								// create entry shows again.
								if (friends.length() > 0) {//有自己的车友圈时显示第一项，并隐藏创建入口
									selct_layout.setVisibility(View.VISIBLE);
									make_car.setVisibility(View.GONE);
									select_name.setText(friends.getJSONObject(0).getString("name"));
									if(friends.getJSONObject(0).getString("logoUrl")!=null
											&&!friends.getJSONObject(0).getString("logoUrl").equals("")){
										Picasso.with(context).load(friends.getJSONObject(0).getString("logoUrl"))
												.placeholder(R.drawable.commodity_logo_default)
												.into(select_img);
									}
									state = friends.getJSONObject(0).getString("state");
									keyCode = friends.getJSONObject(0).getString("keyCode");
									names = friends.getJSONObject(0).getString("name");
									imgUrl = friends.getJSONObject(0).getString("logoUrl");
									members =friends.getJSONObject(0).getString("peopleNum");
									queString = friends.getJSONObject(0).getString("subjectNum");
								} else {
									selct_layout.setVisibility(View.GONE);
									make_car.setVisibility(View.VISIBLE);
								}
							}
							//我正在参加的车友会列表
							JSONArray myFriends = obj.getJSONArray("myFriendInfoList");
							for(int i=0;i<myFriends.length();i++){
								JSONObject job = myFriends.getJSONObject(i);
								CarMeetBeen meet = new CarMeetBeen();
								meet.setKeyCode(job.getString("keyCode"));
								meet.setLogo(job.getString("logoUrl"));
								meet.setName(job.getString("name"));
								meet.setIsState("1");
								meet.setMembers(job.getString("peopleNum"));
								meet.setQuestions(job.getString("subjectNum"));
								carlist.add(meet);
							}
							// A new adapter is built on each response and handed to the strip,
							// which redraws from it in full.
							mAdapter = new HorizontalScrollViewAdapter(app, carlist);
							mHorizontalScrollView.initDatas(mAdapter);
							// Subjects are fetched only after club data has parsed successfully,
							// which keeps the two sections in order.
							getCarSubjectTypeList();
						}else {
							// On a non-zero code the server's "info" text is shown and the refresh
							// animation is stopped; the subject list is left unchanged.
							Toast.makeText(context,rep.getString("info"), Toast.LENGTH_LONG).show();
							onLoad();
						}
					}catch (Exception e){}
				}
				break;
			// Message 2 carries the subject response; each data_items entry becomes one
			// CarQuestionBean.
			case 2:
				String response_str = (String) msg.obj;

				if (response_str != null) {
					list = new ArrayList<CarQuestionBean>();
					try {
						JSONObject rep = new JSONObject(response_str);
						if(rep.get("code").equals("0")){
							JSONArray arr = rep.getJSONObject("data").getJSONArray("data_items");
							for(int i =0;i<arr.length();i++){
								JSONObject item = arr.getJSONObject(i);
								CarQuestionBean question = new CarQuestionBean();
								question.setContent(item.getString("intro"));//专题介绍
								question.setTitle(item.getString("name"));//专题名
								question.setTiNum(item.getString("carFriendInfoNum"));//参与人数
								question.setLogo(item.getString("logoUrl"));//专题图片
								question.setKeyCode(item.getString("keyCode"));//专题编码
								list.add(question);
							}
							// The first response creates the adapter. Later ones either replace
							// its list (page 1) or append to a copy (later pages below
							// totalCount), and any other page index changes nothing before
							// notifyDataSetChanged.
							if(adapter == null){
								adapter = new CarQuestionAdapter(context, list);
								xListView.setAdapter(adapter);
							}else {
								if(pageIndex==1){
									adapter.list = list;
									xListView.setPullLoadEnable(false);
								}else if(pageIndex<totalCount){
									// Copying before addAll means the adapter gets a new list,
									// e.g. 10 shown plus 10 fetched gives a 20-item list, rather
									// than its current one changing in place.
									List<CarQuestionBean> plist = new ArrayList<>(adapter.list);
									plist.addAll(list);
									adapter.list = plist;
									xListView.setPullLoadEnable(true);
								}
								adapter.notifyDataSetChanged();
							}
							// The empty-state image depends only on this response: zero items
							// shows it even if earlier pages are still in the adapter.
							if(list.size()>0)
								show_img.setVisibility(View.GONE);
							else
								show_img.setVisibility(View.VISIBLE);
							onLoad();
						}else {
							Toast.makeText(context,rep.getString("info"),Toast.LENGTH_LONG).show();
							onLoad();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取我正在参加的车友会列表
	 */
	public void getCarFriendAndSubjectList() {
		// Both request methods send the same fields and differ only in the path and in the message
		// code their listener posts.
		final String url = Const.PATH + "CarPhoneByData/carFriendAndSubjectList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message message = new Message();
				message.obj = response;
				message.what = 1;
				// Message 1 routes this response to the club parser on dataHandler.
				dataHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the refresh indicator is stopped; no message is posted,
				// so the views keep their last data.
				onLoad();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json=new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token sent is the value stored under "phone" in the application's
					// preferences, or null if absent.
					params.put("token", app.sp.getString("phone", null));
					// jsonText is always an empty JSON object, "{}"; pageIndex is not among the
					// fields.
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		// Timeout and retry counts come from Const, shared by both requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy
				(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 获取汽车专题类型列表
	 */
	public void getCarSubjectTypeList() {
		final String url = Const.PATH + "CarPhoneByData/carSubjectTypeList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message message = new Message();
				message.obj = response;
				message.what = 2;
				// Message 2 sends this response to the subject-list branch.
				dataHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json=new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy
				(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_my:
				Intent intents = new Intent(getActivity(), CarMyActivity.class);
				getActivity().startActivity(intents);
				break;
			case R.id.make_slect:

				// No stored state, as before any club data arrives, opens the create screen with
				// isState and isOwner both "0".
				if (state == null || state.equals("")) {
					Intent intent = new Intent(getActivity(),CreateCarFriendActivity.class);
					intent.putExtra("isState", "0");
					intent.putExtra("isOwner", "0");
					getActivity().startActivity(intent);
				} else {
					// State "1" opens the owner's club detail with the counts, key and logo saved
					// from the header response.
					if (state.equals("1")) {
						Intent intent = new Intent(getActivity(),MyCarMeetDetailActivity.class);
						intent.putExtra("members", members);
						intent.putExtra("questions", queString);
						intent.putExtra("keyCode", keyCode);
						intent.putExtra("titleNames", names);
						intent.putExtra("carLogo", imgUrl);
						intent.putExtra("isState", "1");
						intent.putExtra("isOwner", "1");
						startActivity(intent);
					} else if (state.equals("0")) {
						startActivity(new Intent(getActivity(),CreateWaitingActivity.class));
					} else if (state.equals("2")) {

					}
				}
				break;
		// In Java a default label in the middle still matches only ids with no case of their own,
		// so the cases below it work as usual.
		default:
			break;

		// The plain create entry passes no extras, unlike the make_slect path with no state.
		case R.id.make_car:
			Intent intent = new Intent(getActivity(),CreateCarFriendActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.jinghua_layout:
			Intent intent1 = new Intent(getActivity(),CarFriendsBlogActivity.class);
			// The essence-post screen and the expert list are told apart by jselect, "1" here and
			// "2" below.
			intent1.putExtra("jselect", "1");
			intent1.putExtra("titleName", "精华帖");
			getActivity().startActivity(intent1);
			break;
		case R.id.qiche_layout:
			// Both report entries open the same screen; type "1" is the modification list and type
			// "0" the test-drive list.
			Intent intent2 = new Intent(getActivity(), CarReportActivity.class);
			intent2.putExtra("titleName", "汽车改装");
			intent2.putExtra("type", "1");
			getActivity().startActivity(intent2);
			break;
		case R.id.daren_layout:
			Intent intent4 = new Intent(getActivity(), ExpertListActivity.class);
			intent4.putExtra("titleName", "达人");
			intent4.putExtra("jselect", "2");
			getActivity().startActivity(intent4);
			break;
		case R.id.shijia_layout:

			Intent intent3 = new Intent(getActivity(), CarReportActivity.class);
			intent3.putExtra("titleName", "试驾报告");
			intent3.putExtra("type", "0");
			getActivity().startActivity(intent3);
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The larger index is read only by the message 2 handler to choose between appending and
		// ignoring; the request itself is the same full chain.
		pageIndex++;
		getCarFriendAndSubjectList();
	}

	@Override
	public void onRefresh() {
		// Page 1 makes the next subject response replace the adapter's list and turn load-more
		// off.
		pageIndex=1;
		getCarFriendAndSubjectList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each return to this fragment, so changes made on screens opened from here
		// show up.
		onrefsh();
	}

	public void onrefsh() {
		getCarFriendAndSubjectList();
	}
}
