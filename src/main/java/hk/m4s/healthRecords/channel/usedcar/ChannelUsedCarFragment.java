/*
 * Shows a pageable list of used cars, fetched by POST from either a sorted listing endpoint or a
 * filtered search endpoint, and lets the user re-sort, search and open an item. Sort tabs in
 * onClick set type and order and call getCarList, while a "search" broadcast fills the filter
 * fields and calls newCarSearch. Both requests pass their raw response to dataHandler (what 2 for
 * the listing, 1 for the search). The handler parses it into UsedItemBeen objects and either
 * replaces or extends the adapter's list depending on isLoad. Pull-to-refresh and load-more reuse
 * whichever mode isSearch selects, paging by last_id.
 */
package hk.m4s.healthRecords.channel.usedcar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
import hk.m4s.healthRecords.channel.newCar.NewYearActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation allows the extra constructor taking a title; when Android recreates the fragment
 * it calls the no-argument constructor, so the title reverts to the default.
 */
@SuppressLint("ValidFragment")
public final class ChannelUsedCarFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private MyApplication app;
	private LinearLayout click_price, click_year, click_disp;
	private ImageView price_iamge, year_image, disp_image, sale_car, back,
			search_car;
	private XListView listview1;
	private List<UsedItemBeen> list;
	/**
	 * Direction toggles for the price, year and disp tabs, each "0" or "1". The active tab's flag
	 * decides whether its next tap sorts with order "0" (up icon) or "1" (down icon), and the
	 * other two are reset to "0" on every tab tap.
	 */
	String click_flag = "0", click_year_flag = "0", click_disp_flag = "0";
	private UsedItemAdapter uAdapter;
	View view, contentView;
	PopupWindow popupWindow;
	private ReceiveBroadCast receiveBroadCast;
	private Context context;
	/**
	 * Paging cursor sent as last_id: "0" asks for the first page, otherwise it holds the
	 * usedcar_id of the last item of the previous page.
	 */
	private String last_id = "0";
	/**
	 * When true, the next parsed page is appended to the adapter's list instead of replacing it;
	 * only onLoadMore sets it to true.
	 */
	boolean isLoad = false;
	/**
	 * Selects which endpoint refresh and load-more call: true after a search broadcast, false
	 * again after any sort tab tap.
	 */
	boolean isSearch = false;
	/**
	 * Total from the last response's page_info; load-more fetches only while the adapter holds
	 * fewer items than this.
	 */
	int totalCount = 0;
	private TextView tips_text;
	/**
	 * Query state: type and order feed getCarList, and the remaining fields are filters from the
	 * last search broadcast that feed newCarSearch.
	 */
	String type = "0", order = "0", years = null, car_type_id = null,
			car_body = null, car_disp = null, car_km = null, car_price = null, car_color = null;
	/**
	 * Created on the first search and reused afterwards; dataHandler dismisses it for every
	 * message it handles.
	 */
	public ProgressDialog progress;
	SpUtil sp;
	private String title;

	public ChannelUsedCarFragment() {
		title = "二手车商城";
	}

	public ChannelUsedCarFragment(String title) {
		this.title = title;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Application setup runs only while app is unset, so a recreated view of the same fragment
		// instance does not initialise it again.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		context = getActivity();
		sp = new SpUtil(context);
		view = inflater.inflate(R.layout.activity_used_car, container, false);
		click_price = (LinearLayout) view.findViewById(R.id.show_price);
		click_year = (LinearLayout) view.findViewById(R.id.show_year);
		click_disp = (LinearLayout) view.findViewById(R.id.show_disp);
		price_iamge = (ImageView) view.findViewById(R.id.new_car_price_image);
		year_image = (ImageView) view.findViewById(R.id.new_car_year_image);
		disp_image = (ImageView) view.findViewById(R.id.new_car_disp_image);
		sale_car = (ImageView) view.findViewById(R.id.sale_car);
		back = (ImageView) view.findViewById(R.id.back);
		tips_text = (TextView) view.findViewById(R.id.tips_text);
		search_car = (ImageView) view.findViewById(R.id.search_car);

		listview1 = (XListView) view.findViewById(R.id.listview);
		listview1.setOnItemClickListener(clickItem);
		// Load-more stays disabled until a response shows more items exist than are held.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		onLoad();
		sale_car.setOnClickListener(this);
		back.setVisibility(View.GONE);
		search_car.setOnClickListener(this);

		click_price.setOnClickListener(this);
		click_year.setOnClickListener(this);
		click_disp.setOnClickListener(this);
		// Marks the price tab as already sorted upward, so the first tap on price takes the else
		// branch in onClick: down icon, click_flag "0", order "1".
		click_flag = "1";
		price_iamge.setImageResource(R.drawable.new_car_up);
		// Removes a receiver left by an earlier onCreateView of this instance, so only one stays
		// registered.
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
		}
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("search");
		// The receiver listens for the "search" action, and only senders holding
		// Const.BROADCAST_PERMISSION reach it.
		getActivity().registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);
		sale_car = (ImageView) view.findViewById(R.id.sale_car);
		sale_car.setOnClickListener(this);
		onLoad();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);
		// Initial load: type "0", order "0" and last_id "0" request the first page of the default
		// listing.
		getCarList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the receiver writes into this fragment's
		// fields, so it is removed when the fragment is destroyed.
		getActivity().unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Every tap starts a fresh first page, so the next response replaces the list rather than
		// appending to it.
		isLoad = false;
		last_id = "0";
		switch (v.getId()) {
		case R.id.sale_car:
			Intent carIntent = new Intent(getActivity(), SaleCarActivity.class);
			startActivity(carIntent);
			break;
		case R.id.search_car:
			Intent intent = new Intent(getActivity(), NewYearActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		// The three sort cases share one pattern: set type ("0" price, "1" year, "2" disp),
		// highlight this tab, hide the other icons, reset the other flags, then flip this tab's
		// flag. Example for year from its initial "0": the first tap shows the up icon and sends
		// order "0", and the second tap shows down and sends order "1".
		case R.id.show_price:
			isSearch = false;
			type = "0";
			click_price.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			price_iamge.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			click_year_flag = "0";
			click_disp_flag = "0";
			if (click_flag.equals("0")) {
				price_iamge.setImageResource(R.drawable.new_car_up);
				click_flag = "1";
				order = "0";
			} else {
				price_iamge.setImageResource(R.drawable.new_car_down);
				click_flag = "0";
				order = "1";
			}
			getCarList();
			break;
		case R.id.show_year:
			isSearch = false;
			type = "1";
			click_year.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			year_image.setVisibility(View.VISIBLE);
			price_iamge.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			click_flag = "0";
			click_disp_flag = "0";
			if (click_year_flag.equals("0")) {
				year_image.setImageResource(R.drawable.new_car_up);
				click_year_flag = "1";
				order = "0";
			} else {
				year_image.setImageResource(R.drawable.new_car_down);
				click_year_flag = "0";
				order = "1";
			}
			getCarList();
			break;
		case R.id.show_disp:
			isSearch = false;
			type = "2";
			click_disp.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			disp_image.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			price_iamge.setVisibility(View.GONE);
			click_flag = "0";
			click_year_flag = "0";
			if (click_disp_flag.equals("0")) {
				disp_image.setImageResource(R.drawable.new_car_up);
				click_disp_flag = "1";
				order = "0";
			} else {
				disp_image.setImageResource(R.drawable.new_car_down);
				click_disp_flag = "0";
				order = "1";
			}
			getCarList();
			break;
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Copies the filter extras, switches to search mode, resets paging and empties the shown
		 * items before requesting the first search page. Absent extras read as null, which
		 * newCarSearch treats as no filter.
		 */
		public void onReceive(Context context, Intent intent) {
			years = intent.getStringExtra("year_date");
			car_type_id = intent.getStringExtra("car_type_id");
			car_body = intent.getStringExtra("car_body");
			car_disp = intent.getStringExtra("car_disp");
			car_km = intent.getStringExtra("car_disp_km");
			car_price = intent.getStringExtra("car_disp_price");
			car_color = intent.getStringExtra("car_color");
			isSearch = true;
			last_id = "0";
			isLoad = false;
			// list and uAdapter.list may refer to the same object, because a replace assigns list
			// directly. Both are cleared so no earlier result remains when the search page
			// arrives.
			if (uAdapter != null) {
				if (list != null) {
					list.clear();
				}
				uAdapter.list.clear();
			}
			newCarSearch();
		}
	}

	/**
	 * Posts the sort query. On success it only forwards the raw body to dataHandler as message 2,
	 * where parsing and list updates happen; on failure it stops the list indicators and shows a
	 * toast.
	 */
	public void getCarList() {
		String url = "http://api.example:20008/server/B10003/usedcar/list";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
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
						onLoad();
						Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					params.put("token",
							app.sp.getString("token", null));
					jsondata.put("order", order);
					jsondata.put("type", type);
					jsondata.put("last_id", last_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params.get("jsonText"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry counts come from Const and are the same ones newCarSearch uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Shows a blocking progress dialog, then posts the filter query. On success the body goes to
	 * dataHandler as message 1; on failure the dialog is dismissed, the list indicators stop and a
	 * toast is shown.
	 */
	public void newCarSearch() {
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.example:20008/server/B10003/newcar/search";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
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
						onLoad();
						Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					params.put("token",
							app.sp.getString("token", null));

					// Year, body and disp are sent only when non-empty, whereas color, km and
					// price are sent whenever they are non-null, even if empty.
					if (!(years == null || years
							.equals(""))) {
						jsondata.put("year", years);
					}
					if (!(car_body == null || car_body
							.equals(""))) {
						jsondata.put("car_body", car_body);
					}
					if (!(car_disp == null || car_disp
							.equals(""))) {
						jsondata.put("disp", car_disp);
					}
					// the placeholder entry of the car type picker means no filter
					if (!(car_type_id == null || car_type_id
							.equals("请选择车型"))) {
						jsondata.put("car_type_id", car_type_id);
					}
					if (car_color != null) {
						jsondata.put("color", car_color);
					}
					if (car_km != null) {
						jsondata.put("km", car_km);
					}
					if (car_price != null) {
						jsondata.put("price", car_price);
					}
					// type is fixed to "1" here, independent of the sort tabs' type field.
					jsondata.put("type", "1");
					jsondata.put("last_id", last_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params.get("jsonText"));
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
	 * Ends both pull indicators and stamps the list header with the current local time; it is
	 * called after each parsed response and after request errors.
	 */
	private void onLoad() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Opens the detail screen for the tapped item. It passes the item's tel, url, id, logo and
	 * description as extras, along with fixed tag_id, share_types and button-label values.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// position 0 is the list header
			UsedItemBeen beens = uAdapter.list.get(position - 1);
			String url = beens.getWeb_url();
			String tel = beens.getTel();
			Intent carIntent = new Intent(getActivity(),
					FinalDetilActivity.class);
			carIntent.putExtra("tel", tel);
			carIntent.putExtra("url", url);
			carIntent.putExtra("tag_id", "-2");
			carIntent.putExtra("share_types", "3");
			carIntent.putExtra("id", beens.getUsedcar_id());
			carIntent.putExtra("titleButton", "优惠价格");
			carIntent.putExtra("image_url", beens.getLogo());
			carIntent.putExtra("title", beens.getUsed_desc());
			startActivity(carIntent);
		}

	};
	/**
	 * Runs on the Looper of the thread that constructs the fragment. Both cases parse the same
	 * response shape: code "0" carries data.usedcar_list and data.page_info.total_count, and code
	 * "1" carries an info message to toast. The "data" object is read before the code check, so a
	 * response without it throws JSONException, which is printed and ends handling of that
	 * message.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both message kinds, including listing responses that arrive when no
			// search dialog is showing.
			if (progress != null) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						list = new ArrayList<UsedItemBeen>();
						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("usedcar_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								UsedItemBeen beens = new UsedItemBeen();
								beens.setUsed_names(obj.getString("car_style"));
								beens.setUsed_desc(obj.getString("car_type"));
								beens.setUsed_kilo(obj
										.getString("buy_time_km"));
								beens.setUsed_money(obj.getString("car_price"));
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setDisp(obj.getString("disp"));
								beens.setUsed_time(obj.getString("buy_time"));
								beens.setLogo(obj.getString("img"));
								beens.setUsedcar_id(obj.getString("usedcar_id"));
								// last_id advances to the id of the final item, so an empty page
								// leaves it unchanged.
								if (i == (array.length() - 1)) {
									last_id = obj.getString("usedcar_id");
								}
								list.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							// The first successful response creates the adapter around list
							// itself; later responses update the adapter's list field instead.
							if (uAdapter == null) {
								uAdapter = new UsedItemAdapter(context, list);
								listview1.setAdapter(uAdapter);
							} else {
								if (list.size() > 0) {
									// A refresh or new query replaces the items, while load-more
									// copies the current items into a new list and appends the
									// page. Example: with 10 shown and 10 more arriving against a
									// total of 25, the adapter then holds 20.
									if (!isLoad) {
										uAdapter.list = list;
									} else {
										listview1.setPullLoadEnable(true);
										List<UsedItemBeen> plist = new ArrayList<UsedItemBeen>(
												uAdapter.list);
										plist.addAll(list);
										uAdapter.list = plist;
									}

								} else {
									listview1.setPullLoadEnable(false);
								}
								uAdapter.notifyDataSetChanged();
							}
							if (list.size() > 0) {
								tips_text.setVisibility(View.GONE);
							} else {
								tips_text.setVisibility(View.VISIBLE);
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
						// Recomputed after each response: with 20 of 25 held load-more stays on,
						// and at 25 of 25 it turns off. While no adapter exists it stays off.
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			// Same parsing and list update as case 1, applied to listing responses.
			case 2:
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						System.out.println(response_strs.toString());
						list = new ArrayList<UsedItemBeen>();
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("usedcar_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								UsedItemBeen beens = new UsedItemBeen();
								beens.setUsed_names(obj.getString("car_style"));
								beens.setUsed_desc(obj.getString("car_type"));
								beens.setUsed_kilo(obj
										.getString("buy_time_km"));
								beens.setUsed_money(obj.getString("car_price"));
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setDisp(obj.getString("disp"));
								beens.setUsed_time(obj.getString("buy_time"));
								beens.setLogo(obj.getString("img"));
								beens.setUsedcar_id(obj.getString("usedcar_id"));
								if (i == (array.length() - 1)) {
									last_id = obj.getString("usedcar_id");
								}
								list.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							if (uAdapter == null) {
								uAdapter = new UsedItemAdapter(context, list);
								listview1.setAdapter(uAdapter);
							} else {
								if (list.size() > 0) {
									if (!isLoad) {
										uAdapter.list = list;
									} else {
										listview1.setPullLoadEnable(true);
										List<UsedItemBeen> plist = new ArrayList<UsedItemBeen>(
												uAdapter.list);
										plist.addAll(list);
										uAdapter.list = plist;
									}

								} else {
									listview1.setPullLoadEnable(false);
								}
								uAdapter.notifyDataSetChanged();
							}
							if (list.size() > 0) {
								tips_text.setVisibility(View.GONE);
							} else {
								tips_text.setVisibility(View.VISIBLE);
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		isLoad = false;
		last_id = "0";
		if (isSearch) {
			newCarSearch();
		} else {
			getCarList();
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the next page, starting after last_id, only when an adapter exists and holds
		// fewer items than totalCount; the response is then appended.
		isLoad = true;
		if (uAdapter != null) {
			if (uAdapter.list.size() < totalCount) {
				if (isSearch) {
					newCarSearch();
				} else {
					getCarList();
				}
			}
		}
	}
}
