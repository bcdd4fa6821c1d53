/*
 * Shows a pull-to-refresh grid of shop items for one tag and loads it page by page from a server
 * POST request. The request carries the stored token, the device type and a JSON text holding
 * tag_id and last_id. getTagList sends the request, and Volley's listener passes the raw response
 * to dataHandler. dataHandler parses it, keeps the last shop_id as the paging cursor, and replaces
 * or appends to the grid adapter's list depending on isLoad. Pulling down resets isLoad and the
 * cursor; pulling up fetches more only while fewer items are shown than the server's total_count.
 * A popup tag list built from cached JSON switches the tag, clears the grid and reloads from the
 * first page.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.pullview.PullToRefreshBase;
import com.view.pullview.PullToRefreshGridView;
import com.view.util.PullToRefreshView;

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

public class ProducetypeActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	private ImageButton back_btn;
	private TextView title;
	private GridView mGridView;
	private ImageView shop_btn;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Paging cursor sent as last_id. "0" asks for the first page; otherwise it holds the shop_id
	 * of the last item in the latest response. It also decides whether the empty tip is shown.
	 */
	public String last_id = "0";
	String tag_id; //分类的id
	private GirdTypeItemAdapter adapter;
	private MyApplication app;
	private ProgressDialog progress;
	private List<ShopBeen> list;
	private ListView listView;
	private List<TypeBeen> typelist;
	private TypeItemAdapter typeAdapter;
	String change;
	Context context;
	/**
	 * Decides whether a response replaces the list (false) or is appended to it (true). While it
	 * is false, getTagList also resets last_id to "0".
	 */
	boolean isLoad = false;
	private TextView  tips_name;
	private PullToRefreshView pullRefresh;
	/**
	 * total_count from the latest response's page_info; pull-up stops fetching once the adapter
	 * holds this many items.
	 */
	int totalCount = 0;
	/**
	 * Opens the detail screen for the tapped grid cell with the item's id, web url, name, image
	 * url and the item itself. If no adapter exists yet, the screen starts with no extras.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent goosIntent = new Intent(context,
					GoodsEventCarActivity.class);
			if (adapter != null) {
				ShopBeen been = adapter.list.get(arg2);
				goosIntent.putExtra("shop_id", been.getShop_id());
				goosIntent.putExtra("url", been.getWeb_url());
				goosIntent.putExtra("title", been.getName());
				goosIntent.putExtra("image", been.getUrl());
				goosIntent.putExtra("been", been);
			}
			startActivity(goosIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_type);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		shop_btn = (ImageView) findViewById(R.id.shop_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.name);
		tips_name = (TextView)findViewById(R.id.tips_name);
		back_btn.setOnClickListener(this);

		// The title extra sets the header. Either of the two fixed titles hides the tag-picker
		// button and shows that title; any other value shows the picker and uses the value as the
		// title.
		change = getIntent().getStringExtra("title_chage");
		tag_id = getIntent().getStringExtra("tag_id");
		if(change.equals("爆款"))
		{
			shop_btn.setVisibility(View.GONE);
			title.setText("爆款");
		}else if(change.equals("推荐"))
		{
			shop_btn.setVisibility(View.GONE);
			title.setText("推荐");
		}else
		{
			shop_btn.setVisibility(View.VISIBLE);
			title.setText(change);
		}
	
		shop_btn.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.dishtype);
		mPullRefreshGridView.setOnRefreshListener(this);
		mGridView = mPullRefreshGridView.getRefreshableView();


		// context is assigned before getTagList, so the adapter created later in dataHandler
		// receives this activity as its context.
		mGridView.setOnItemClickListener(clickItem);
		context = this;
		
		// The first load runs with isLoad false, so it starts from last_id "0".
		getTagList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shop_btn:
			initPopWindow(v);
			break;
		}
		
	}

	/**
	 * Rebuilds the tag list from the JSON string cached under "type_shop". Only when its code is
	 * "0" are the entries of data.tag_list mapped to tag_id and title. With no cached string, or
	 * on any exception, which is swallowed, the adapter keeps whatever it held before.
	 */
	void inittypes(ListView listview) {
		typelist = new ArrayList<TypeBeen>();
		String string = app.sp.getString("type_shop", null);
		try {
			if (string != null) {
				JSONObject jo = new JSONObject(app.sp.getString("type_shop",null));
				JSONObject rep = jo.getJSONObject("data");
				if (jo.get("code").equals("0")) {	
					JSONArray array = rep.getJSONArray("tag_list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						TypeBeen sib = new TypeBeen();
						sib.setTag_id(obj.getString("tag_id"));
						sib.setGoods_name(obj.getString("title"));
						typelist.add(sib);
					}
					// Later popup openings reuse the adapter and swap in the fresh list, so the
					// ListView does not need a new adapter.
					if (typeAdapter == null) {
						typeAdapter = new TypeItemAdapter(context, typelist);
						listview.setAdapter(typeAdapter);
					} else {
						typeAdapter.list = typelist;
						typeAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) { 
		}

	}

	View contentView;
	PopupWindow popupWindow;

	/**
	 * The content view and the popup are created once and reused. Each call reloads the tag list,
	 * so changes to the cached JSON show up the next time it opens.
	 */
	private void initPopWindow(View parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.filedialogitem, null);
		}
		contentView.setBackgroundColor(Color.parseColor("#00000000"));
		if (popupWindow == null) {
			popupWindow = new PopupWindow(findViewById(R.id.pop_layout), 280,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.list);
		inittypes(listView);
		listView.setOnItemClickListener(itemsOnClick);
		popupWindow.setFocusable(true);
		// Horizontal offset from the anchor for the 280-pixel-wide popup, half the display width
		// minus half the popup width. On a 1080-pixel display: 1080 / 2 - 280 / 2 = 400, shown 20
		// pixels below the anchor.
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, xPos, 20);
	}

	/**
	 * Picking a tag changes tag_id and the header text, each only when non-null. It empties the
	 * grid at once and reloads from the first page by clearing isLoad.
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			popupWindow.dismiss();
			if (typeAdapter != null) {
				TypeBeen been = typeAdapter.list.get(arg2);
				if(been.getTag_id() != null)
					tag_id = been.getTag_id();
				if(been.getGoods_name() != null)
					title.setText(been.getGoods_name());
			}
			if (adapter != null) {
				adapter.list.clear();
				adapter.notifyDataSetChanged();
			}
			isLoad = false;
				
			getTagList();
		}
	};
	/**
	 * Created during activity construction, so it handles messages on that thread. Only messages
	 * with what 1 carry a response to parse.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				progress.dismiss();
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						// Each response builds a fresh list. On refresh it becomes the adapter's
						// list; on load-more it is appended to a copy of that list.
						list = new ArrayList<ShopBeen>();
						JSONObject jo = new JSONObject(response_str);
						if (jo.get("code").equals("0")) {
							JSONObject rep = jo.getJSONObject("data");
							JSONArray arrays = rep.getJSONArray("shop_list");
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj = arrays.getJSONObject(i);
								ShopBeen item = new ShopBeen();
								item.setName(obj.getString("title"));
								// discount_price wins over temporary_price; if neither key exists,
								// the new price stays unset.
								if (obj.has("discount_price")) {
									item.setNewprice(obj.getString("discount_price"));
								} else if (obj.has("temporary_price")) {
									item.setNewprice(obj.getString("temporary_price"));
								}
								if(obj.has("people_number"))
								item.setCounts(obj.getString("people_number"));
								// Only the last element's shop_id becomes the cursor, so an empty
								// shop_list leaves last_id unchanged ("0" after a refresh).
								if (i == arrays.length() - 1) {
									last_id = obj.getString("shop_id");
								}
								item.setOldprice(obj.getString("old_price"));
								item.setShop_id(obj.getString("shop_id"));
								item.setWeb_url(obj.getString("web_url"));
								item.setUrl(obj.getString("logo"));
								list.add(item);
							}
							// A missing page_info, like any missing required key above, throws
							// JSONException. The catch below then skips the adapter update and the
							// tip logic.
							rep = rep.getJSONObject("page_info");
							totalCount = (rep.getInt("total_count"));
							// The first response only creates the adapter. onRefreshComplete and
							// the tip hiding in the else branch run only on later responses.
							if (adapter == null) {
								adapter = new GirdTypeItemAdapter(context,
										list);
								mGridView.setAdapter(adapter);
							} else {

								if (list.size() > 0) {
									tips_name.setVisibility(View.GONE);
									if (!isLoad) {
										adapter.list = list;
									} else {
										// Load-more builds a new list from the old items plus this
										// page and assigns it, rather than adding to the adapter's
										// current list object.
										List<ShopBeen> plist = new ArrayList<ShopBeen>(
												adapter.list);
										plist.addAll(list);
										adapter.list = plist;
									}
									adapter.notifyDataSetChanged();
								} else if (!isLoad) {
									adapter.list.clear();
									adapter.notifyDataSetChanged();
								}
								mPullRefreshGridView.onRefreshComplete();
							}

						} else if (jo.get("code").equals("1")){
							tips_name.setVisibility(View.VISIBLE);
							Toast.makeText(ProducetypeActivity.this.app,
									jo.getString("info"), 
									Toast.LENGTH_SHORT).show();
						}
						// The tip follows the cursor: visible while last_id is still "0", hidden
						// otherwise. Example: a refresh returns three items ending with shop_id
						// "57", so last_id becomes "57" and the tip hides.
						if(last_id.equals("0"))
						{
							tips_name.setVisibility(View.VISIBLE);
						}else
						{
							tips_name.setVisibility(View.GONE);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}else
				{
					tips_name.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	/**
	 * Builds the POST request and queues it. The progress dialog shown here is dismissed by
	 * dataHandler on a response or by the error listener.
	 */
	public void getTagList() {

		if (!isLoad) {
			last_id = "0";
		}
		progress = ProgressDialog.show(this, null, "正在获取，请稍候...");
		String url = "http://api.example:20008/server/B10003/shop/tagList";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response is passed to dataHandler as message what 1 rather than
						// handled in the listener.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						mPullRefreshGridView.onRefreshComplete();
						Toast.makeText(ProducetypeActivity.this.app,
								"网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// tag_id and last_id travel together as one JSON string under jsonText, with token
				// and device type as separate form fields. Volley calls getParams when it builds
				// the body, so it reads the values current at that time.
				Map<String, String> params = new HashMap<String, String>();
				try {

					
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("tag_id", tag_id);
					jsondata.put("last_id", last_id);						
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {

					e.printStackTrace();
				}
				// 设置请求的参数
				return params;
			};
		};
		// 设置超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// 使用单例，向服务器端发送请求
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down always restarts from the first page.
		isLoad = false;
		getTagList();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The refresh indicator stops at once. Another page is requested only when the adapter
		// exists and holds fewer items than totalCount: 20 shown of 45 fetches more, 45 of 45 does
		// nothing.
		mPullRefreshGridView.onRefreshComplete();
		isLoad = true;
		if (adapter != null) {
			if (adapter.list.size() < totalCount) {
				getTagList();
			}

		}

	}
}
