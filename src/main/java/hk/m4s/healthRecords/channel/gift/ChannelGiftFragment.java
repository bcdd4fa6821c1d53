/*
 * Shows a pull-to-refresh list of gifts fetched batch by batch from the server, inside a fragment
 * headed by the given title. onCreateView makes this fragment the XListView's listener and loads
 * the first batch. onRefresh and onLoadMore adjust page and call getGiftList, which posts the
 * lastId cursor and on success either replaces or appends to arrayList, the list GiftAdapter reads
 * from. lastId and page are the shared paging state: lastId is reset to "0" for a fresh load and
 * moved to the last gift id of each batch, while page is rolled back when a load-more fails.
 */
package hk.m4s.healthRecords.channel.gift;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title-taking constructor is a non-default fragment constructor, which lint flags; the
 * annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class ChannelGiftFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private Handler handler;
	private XListView xListView;
	private GiftAdapter adapter;
	/**
	 * Backing list handed to GiftAdapter; a fresh load clears and refills this same instance
	 * rather than replacing it.
	 */
	private ArrayList<Gift> arrayList = new ArrayList<Gift>();
	private String title;
	private MyApplication app;
	/**
	 * Cursor sent as last_id: "0" asks for the first batch, and afterwards it holds the gift_id of
	 * the last item received.
	 */
	private String lastId = "0";
	/**
	 * page counts the batches loaded, starting at 1; pageCount holds total_count from the last
	 * successful reply and is compared with page to decide whether load-more stays on.
	 */
	int page = 1;
	int pageCount = 0;

	@SuppressLint("ValidFragment")
	public ChannelGiftFragment(String title) {
		this.title = title;
	}

	/**
	 * No-argument constructor; it sets a fixed default heading when no title is supplied.
	 */
	public ChannelGiftFragment() {
		this.title = "礼品";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		app = MyApplication.getInstance();
		// Falls back to the Activity's Application and initialises it when the singleton is not
		// yet available, because app.sp is read below.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		view = inflater.inflate(R.layout.fragment_channel_gift, container,
				false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		xListView = (XListView) view.findViewById(R.id.listview);
		// Load-more stays off until a reply shows page below pageCount.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		// Shows the stored refresh stamp; the empty default applies before any successful load.
		xListView
				.setRefreshTime(app.sp.getString("refresh_time_gift_fragment",
						""));
		getGiftList(false);
		return view;
	}

	/**
	 * Sends device type, stored token and a JSON body with last_id. Code "4" calls reLogin and
	 * stops, code "0" parses page_info and gift_list, and any other code shows the server's info
	 * text. isLoad true appends a batch; false resets the cursor and replaces the list.
	 */
	public void getGiftList(final boolean isLoad) {
		if (!isLoad) {
			lastId = "0";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// A missing stored token is passed as null.
		map.put("token", app.sp.getString("token", null));
		try {
			// If building the body throws, the request is still sent, just without jsonText.
			map.put("jsonText",
					new JSONObject().put("last_id", lastId).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestManager.addRequest(
				new CustomRequest(Method.POST, "http://img.healthapp.example:20008/server/B10003/gift/getGiftList", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString("code").equals(
											"4")) {
										app.reLogin(getActivity());
										return;
									} else if (response.getString("code")
											.equals("0")) {
										JSONObject job = response.getJSONObject("data").getJSONObject("page_info");
										// Example: total_count 3 with page 1 enables load-more;
										// after two load-mores page is 3 and it is disabled.
										pageCount = Integer.parseInt(job.getString("total_count"));
										if (response.getJSONObject("data").has("gift_list")) {
											JSONArray list = response.getJSONObject("data").getJSONArray("gift_list");
											ArrayList<Gift> items = new ArrayList<Gift>();
											for (int i = 0; i < list.length(); i++) {
												Gift item = new Gift();
												JSONObject recordObj = list
														.getJSONObject(i);
												item.id = recordObj
														.getString("gift_id");
												// The last element's id becomes the cursor for the
												// next load-more.
												if (i == list.length() - 1) {
													lastId = item.id;
												}
												item.name = recordObj
														.getString("gift_name");
												item.score = recordObj
														.getString("score");
												item.left = recordObj
														.getString("left");
												item.imgUrl = recordObj
														.getString("image_url");
												item.detailUrl = recordObj
														.getString("detail_url");
												items.add(item);
											}
											// An empty or missing gift_list leaves the list,
											// adapter and load-more setting as they were.
											if (items.size() > 0) {
												if (page < pageCount) {
													xListView.setPullLoadEnable(true);
												} else {
													xListView.setPullLoadEnable(false);
												}
												// A fresh load builds a new adapter over the same
												// arrayList; a load-more only notifies the existing
												// adapter, so a fresh load must have created one
												// first.
												if (!isLoad) {
													arrayList.clear();
													arrayList.addAll(items);
													adapter = new GiftAdapter(
															getActivity(), arrayList);
													xListView.setAdapter(adapter);
												} else {
													arrayList.addAll(items);
													adapter.notifyDataSetChanged();
												}
											}
										}
										// Runs onLoad on the looper of the thread that called
										// onCreateView, where the Handler was created.
										handler.post(new Runnable() {
											public void run() {
												onLoad();
											}
										});
									} else {
										Const.showToast(getActivity(), response
												.getString("info"));
										// Undoing onLoadMore's increment keeps page in step with
										// batches shown: page 2 failing drops back to 1, so the
										// next load-more asks for batch 2 again.
										if (isLoad) page--;
										xListView.stopRefresh();
										xListView
												.stopLoadMore();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (isLoad) page--;
									xListView.stopRefresh();
									xListView
											.stopLoadMore();
								}
								// Reached for every reply except code "4", which returns early.
								Log.e("HomeGiftActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								if (isLoad) page--;
								xListView.stopRefresh();
								xListView
								.stopLoadMore();
							}
						}), "getCode");
	}

	/**
	 * Saves the current time as the refresh stamp (two-digit year, month, day, then 24-hour time),
	 * stops both list indicators and shows the new stamp.
	 */
	private void onLoad() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yy-MM-dd HH:mm:ss", Locale.CHINA);
		app.sp.edit()
				.putString("refresh_time_gift_fragment",
						simpleDateFormat.format(new Date())).apply();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(app.sp.getString("refresh_time_gift_fragment",
				""));
	}

	@Override
	public void onRefresh() {
		// Resetting page before the fresh load restarts the pageCount comparison from the first
		// batch.
		page = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// the list is cleared on the main thread when the first page arrives
				getGiftList(false);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		// page goes up before the request and is lowered again by every failure path in
		// getGiftList.
		page++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getGiftList(true);
			}
		}).start();
	}
}
