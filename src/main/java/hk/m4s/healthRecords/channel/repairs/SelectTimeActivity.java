/*
 * Lets the user pick a day on a calendar, loads that day's bookable time slots from the server
 * into a grid, and stores the chosen day and slot. onDatePicked builds a zero-padded yyyy-MM-dd
 * string, keeps it in dates and calls getTimes. The Volley response reaches dataHandler, which
 * builds TimesBeen items, creates or refreshes the SelectTimesAdapter and shows click_times.
 * Tapping a slot that isn't full writes dates and times to SpUtil under "selectdates" and
 * "selecttimes" and then finishes. The choice is passed on only through that storage, never
 * through a result Intent. A day must be picked first, because the grid has no adapter until a
 * slot list loads.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.timerselect.DatePicker;
import com.view.timerselect.OnDateSelected;
import com.view.util.InnerGridView;
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class SelectTimeActivity extends Activity implements
		View.OnClickListener {

	public ImageView back, left, right;

	private InnerListView listView1;
	private Context context;
	private InnerGridView gird;
	private List<TimesBeen> list;
	private SelectTimesAdapter adapter;
	private String title;
	private TextView monthTitle;
	private String[] monthTitles;
	public static String selectTimes;
	/**
	 * dates holds the last picked day in yyyy-MM-dd form, and times holds the label of the tapped
	 * slot.
	 */
	String dates, times;
	private RelativeLayout click_times;
	private DatePicker calendarView;
	int years, months, days;
	private MyApplication app;
	SpUtil sp;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setContentView(R.layout.activity_selecttimes);
		context = this;
		sp = new SpUtil(context);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		click_times = (RelativeLayout) findViewById(R.id.click_times);

		calendarView = (DatePicker) findViewById(R.id.calendar);
		calendarView.isLunarDisplay(false);
		calendarView.setOnDateSelected(new OnDateSelected() {
			@Override
			public void selected(List<String> date) {

			}
		});
		calendarView
				.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
					@Override
					public void onDatePicked(int year, int month, String day) {
						String months, days;
						// Month and day are padded to two digits, so month 3 and day "7" become
						// "03" and "07".
						if (month < 10) {
							months = "0" + month;
						} else {
							months = String.valueOf(month);

						}
						// The day arrives as a String and is parsed only to check its width; a
						// non-numeric day would throw NumberFormatException here.
						if (Integer.parseInt(day) < 10) {
							days = "0" + day;
						} else {
							days = day;
						}

						// dates is set before the request, so a later slot tap pairs the slot with
						// the most recently picked day.
						dates = year + "-" + months + "-" + days;
						getTimes(year + "-" + months + "-" + days);

					}
				});
		gird = (InnerGridView) findViewById(R.id.select_times_gird);
		gird.setOnItemClickListener(clickItem);

	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Taps are ignored until the first successful load has created the adapter.
			if (adapter != null) {
				TimesBeen one = adapter.list.get(position);
				times = one.getTimes();
				// A slot counts as full when its number and about_number strings are exactly equal
				// (e.g. "5" and "5"). Tapping a full slot changes nothing.
				if (!one.getSelect_user_number().equals(
						one.getSellect_user_number_finish())) {
					// The tapped cell is highlighted just before the activity closes.
					adapter.clickTemp = position;
					adapter.notifyDataSetChanged();
					sp.putVal("selectdates", dates);
					sp.putVal("selecttimes", times);
					// Both values are committed before finish, so they are written before the
					// activity goes away.
					sp.commit();
					finish();
				}

			}

		}
	};

	Handler dataHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			String response_str = (String) msg.obj;
			if (response_str != null) {
				try {
					System.out.println(response_str.toString());
					list = new ArrayList<TimesBeen>();
					JSONObject jo = new JSONObject(response_str);
					if (jo.get("code").equals("0")) {
						JSONObject rep = jo.getJSONObject("data");
						// click_times is shown only for code "0". Code "1" and a network error
						// both hide it.
						click_times.setVisibility(View.VISIBLE);
						JSONArray array = rep.getJSONArray("time_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							TimesBeen been = new TimesBeen();
							been.setSelect_user_number(obj.getString("number"));
							been.setSellect_user_number_finish(obj
									.getString("about_number"));
							// Every parsed slot is marked with isSelect "1".
							been.setIsSelect("1");
							been.setTimes(obj.getString("time"));
							list.add(been);
						}
						// As in the popup, the first load attaches a new adapter and later loads
						// replace its list and notify it.
						if (adapter == null) {
							adapter = new SelectTimesAdapter(context, list);
							gird.setAdapter(adapter);

						} else {
							adapter.list = list;
							adapter.notifyDataSetChanged();
						}

					} else if (jo.get("code").equals("1")) {
						click_times.setVisibility(View.GONE);
						Toast.makeText(context, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public void getTimes(final String time) {
		String url = "http://service.example:20008/server/B10003/order/getTime";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request hides the slot area but leaves the previous adapter
						// data in place.
						click_times.setVisibility(View.GONE);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// time is the zero-padded yyyy-MM-dd string built in onDatePicked.
					jsondata.put("time", time);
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
}
