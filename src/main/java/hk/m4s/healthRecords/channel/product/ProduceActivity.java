/*
 * Shows the shop home screen. onCreate binds the views and calls getIndex, which posts a request
 * and passes the raw reply to dataHandler as message 1. The handler parses three JSON arrays:
 * tag_list fills the category grid, hot_list fills grid1 and groom_list fills grid2. onResume
 * shows a badge with the number of cart rows in the local database. Category taps and the two
 * section headers open ProducetypeActivity with a tag_id, and the cart button sends the local cart
 * with getEdit before opening GoodsCarActivity. Both requests share the progress field.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.MyGirdView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProduceActivity extends Activity implements View.OnClickListener {

	LinearLayout.LayoutParams params;
	private TextView msg_number, titleName;
	public MyGirdView grid, grid1, grid2;
	private ImageView shop_btn;
	private ImageButton back_btn;
	private MyApplication app;
	/**
	 * Categories parsed from tag_list; MyAdapter draws them and clickItem reads them by the same
	 * position, so a tapped cell maps to its own entry.
	 */
	private List<ShopImageBeen> typeList;
	private ViewPager viewPager;
	private ListView listview;

	private InnerGridView grd;
	Context context;
	private LayoutInflater flater;
	/**
	 * lists holds the hot_list items shown in grid1, and list holds the groom_list items shown in
	 * grid2; both are rebuilt on each index reply.
	 */
	private List<ShopBeen> list, lists;
	/**
	 * Each adapter is created on the first index reply and reused later by swapping its list
	 * field.
	 */
	private ShopItemAdapter adapter;
	private GirdItemAdapter adapters;
	private int[] imgIdArray;
	/**
	 * getIndex and getEdit both replace this dialog, and their callbacks dismiss whichever one is
	 * current.
	 */
	private ProgressDialog progress;
	public RelativeLayout layout, layout2;
	public TextView shop_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the shared instance has not
		// been set up yet.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		shop_btn = (ImageView) findViewById(R.id.shop_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		msg_number = (TextView) findViewById(R.id.msg_number);
		titleName = (TextView) findViewById(R.id.name);
		// Uses the caller's "title" extra when given and otherwise a fixed default title.
		if (getIntent().getStringExtra("title") != null) {
			titleName.setText(getIntent().getStringExtra("title"));
		} else {
			titleName.setText("电子商城");
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		grid1 = (MyGirdView) findViewById(R.id.grid);
		grid2 = (MyGirdView) findViewById(R.id.grid2);
		layout = (RelativeLayout) findViewById(R.id.shop_click1);
		layout2 = (RelativeLayout) findViewById(R.id.shop_click2);

		back_btn.setOnClickListener(this);
		shop_btn.setOnClickListener(this);

		layout.setOnClickListener(this);
		layout2.setOnClickListener(this);
		dm = new DisplayMetrics();
		grd = (InnerGridView) findViewById(R.id.dishtype);
		context = this;
		flater = LayoutInflater.from(context);
		grd.setOnItemClickListener(clickItem);
		// Runs last so every view and listener is bound before the reply can reach dataHandler.
		getIndex();
	}

	DisplayMetrics dm;

	/**
	 * 监听点击事件
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent carIntent = new Intent(ProduceActivity.this, ProducetypeActivity.class);
			ShopImageBeen sib = typeList.get(arg2);
			carIntent.putExtra("tag_id", sib.getId());
			carIntent.putExtra("title_chage", sib.getName());
			startActivity(carIntent);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts the stored cart on every resume, so the badge reflects changes made on other
		// screens: three rows show "3" and zero rows hide the badge.
		DBManager db = DBManager.getDBManager(app);
		List<ShopBeen> shopList = db.findBrandAll();
		if ((shopList.size()) > 0) {
			msg_number.setVisibility(View.VISIBLE);
			msg_number.setText(String.valueOf(shopList.size()));
		} else {
			msg_number.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shop_btn:
			getEdit();
			break;
		// The header over grid1, whose visibility follows hot_list, opens the list screen with the
		// fixed tag id "-1" in place of a category id.
		case R.id.shop_click1:
			Intent carIntent = new Intent(ProduceActivity.this, ProducetypeActivity.class);
			carIntent.putExtra("tag_id", "-1");
			carIntent.putExtra("title_chage", "爆款");
			startActivity(carIntent);
			break;
		// The header over grid2 follows groom_list and passes "-2" in the same way.
		case R.id.shop_click2:
			Intent carIntents = new Intent(ProduceActivity.this, ProducetypeActivity.class);
			carIntents.putExtra("tag_id", "-2");
			carIntents.putExtra("title_chage", "推荐");
			startActivity(carIntents);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates a new guid_item view on each call, sets the category name and loads its logo
	 * through MyImageLoader.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = flater.inflate(R.layout.guid_item, null);
			ImageView view1 = (ImageView) view.findViewById(R.id.icons);
			TextView gr_name = (TextView) view.findViewById(R.id.gr_name);
			if (typeList != null) {
				ShopImageBeen sib = typeList.get(position);
				gr_name.setText(sib.getName());

				MyImageLoader.instance().listLoaderImages(sib.getUrl(), view1, 0);
			}
			return view;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

	}

	/**
	 * Handles only message 1, which carries the index reply as a String; other messages are
	 * ignored.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				// The dialog is dismissed before parsing, so it also closes when the code is not
				// "0" or the JSON fails to parse.
				progress.dismiss();
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						// Fresh lists for each reply keep an earlier load from being appended to.
						typeList = new ArrayList<ShopImageBeen>();
						list = new ArrayList<ShopBeen>();
						lists = new ArrayList<ShopBeen>();
						JSONObject jo = new JSONObject(response_str);
						// equals("0") matches only a JSON string, so a numeric code value goes to
						// neither branch.
						if (jo.get("code").equals("0")) {
							JSONObject rep = jo.getJSONObject("data");
							JSONArray array = rep.getJSONArray("tag_list");
							if (array.length() > 0) {
								// The whole reply is cached under "type_shop" only when it holds
								// at least one category.
								app.sp.edit().putString("type_shop", response_str).apply();

							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShopImageBeen sib = new ShopImageBeen();
								sib.setId(obj.getString("tag_id"));
								sib.setName(obj.getString("title"));
								sib.setUrl(obj.getString("logo"));
								typeList.add(sib);
							}

							// One column per category puts them all in a single row, so five tags
							// give five columns.
							grd.setNumColumns(array.length());
							grd.setAdapter(new MyAdapter());

							JSONArray arrays = rep.getJSONArray("hot_list");
							if (arrays.length() > 0) {
								layout.setVisibility(View.VISIBLE);
							} else {
								layout.setVisibility(View.GONE);
							}
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj = arrays.getJSONObject(i);
								ShopBeen item = new ShopBeen();
								item.setName(obj.getString("title"));
								// discount_price and people_number are optional, but the other
								// fields use getString, which throws when a key is missing; the
								// catch then skips this item and every later section.
								if (obj.has("discount_price")) {
									item.setNewprice(obj.getString("discount_price"));
								}
								if (obj.has("people_number")) {
									item.setCounts(obj.getString("people_number"));
								}

								item.setOldprice(obj.getString("old_price"));
								item.setShop_id(obj.getString("shop_id"));
								item.setWeb_url(obj.getString("web_url"));
								item.setUrl(obj.getString("logo"));
								lists.add(item);
							}
							// On later loads the existing adapter gets the new list and is
							// notified, so grid1 keeps the same adapter.
							if (adapters == null) {
								adapters = new GirdItemAdapter(context, lists);

								grid1.setAdapter(adapters);
							} else {
								adapters.list = lists;
								adapters.notifyDataSetChanged();
							}

							JSONArray arrs = rep.getJSONArray("groom_list");
							if (arrs.length() > 0) {
								layout2.setVisibility(View.VISIBLE);
							} else {
								layout2.setVisibility(View.GONE);
							}
							for (int i = 0; i < arrs.length(); i++) {
								JSONObject obj = arrs.getJSONObject(i);
								ShopBeen item = new ShopBeen();
								item.setName(obj.getString("title"));
								if (obj.has("discount_price")) {
									item.setNewprice(obj.getString("discount_price"));
								}
								if (obj.has("people_number")) {
									item.setCounts(obj.getString("people_number"));
								}

								item.setOldprice(obj.getString("old_price"));
								item.setShop_id(obj.getString("shop_id"));
								item.setWeb_url(obj.getString("web_url"));
								item.setUrl(obj.getString("logo"));
								list.add(item);
							}
							if (adapter == null) {
								adapter = new ShopItemAdapter(context, list);
								grid2.setAdapter(adapter);
							} else {
								adapter.list = list;
								adapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {

							Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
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
	 * Redraws the pager if it has been bound.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			viewPager.invalidate();
		}
	}

	public void onPageSelected(int position) {

	}

	/**
	 * 从服务端获取购物车信息
	 */
	public void getEdit() {
		// Sends the local cart to the server. Any reply opens GoodsCarActivity, even when the code
		// is not "0" (after a toast) or the body fails to parse, while a network error only
		// dismisses the dialog.
		progress = ProgressDialog.show(ProduceActivity.this, null, "正在获取，请稍候...");
		String url = "http://api.example:20008/server/B10003/shop/cartEdit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				try {
					JSONObject jo = new JSONObject(response);
					jo.optJSONObject("data");
					if (!jo.get("code").equals("0")) {
						Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent ins = new Intent(ProduceActivity.this, GoodsCarActivity.class);
				startActivity(ins);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					// The token comes from shared preferences and is null when none is stored.
					params.put("token", app.sp.getString("token", null));
					DBManager db = DBManager.getDBManager(app);
					List<ShopBeen> shopList = db.findBrandAll();
					JSONArray arrs = new JSONArray();
					// Each cart row becomes a two-element array [shop_id, quantity], and a null
					// quantity is sent as "1". For example rows (A, "2") and (B, null) give
					// [["A","2"],["B","1"]].
					for (ShopBeen been : shopList) {
						JSONArray arr = new JSONArray();
						arr.put(0, been.getShop_id());
						if (been.getNumbers() != null) {
							arr.put(1, been.getNumbers());
						} else {
							arr.put(1, "1");
						}
						arrs.put(arr);
					}
					// cart_info is stored as the string form of the array, so jsonText holds it as
					// an escaped string inside the outer object.
					jsondata.put("cart_info", arrs.toString());
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		// Timeout, retry count and backoff come from Const and are shared with getIndex.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 从服务端获取电商首页
	 */
	public void getIndex() {
		progress = ProgressDialog.show(ProduceActivity.this, null, "正在获取，请稍候...");
		String url = "http://api.example:20008/server/B10003/shop/index";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The listener does no parsing and passes the reply to dataHandler as message 1,
				// where all view updates happen.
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
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
					// The index request sends only an empty JSON object as jsonText, along with
					// the token and device type.
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	public void onPageScrollStateChanged(int state) {

	}
}
