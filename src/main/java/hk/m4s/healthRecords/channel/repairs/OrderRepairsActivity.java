/*
 * Books a maintenance appointment for one of the user's cars. On creation it loads the user's
 * cars, preselects the first one, and shows the provider passed in the launching intent. Tapping
 * rows opens a date/time popup, a service-type popup filled from the server, or a provider list
 * fetched for the stored province and city. Volley responses are forwarded as Message objects to
 * two Handlers, which parse the JSON and update the views. Fault items arrive by an "oks"
 * broadcast and are kept until submission. The submit button checks car, time and mileage, then
 * posts all collected fields and closes the screen when the server answers code "0".
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.user.UserCarAddActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.DatePicker;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.util.TimePicker;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约保养
 * 
 */
@SuppressLint("ValidFragment")
public final class OrderRepairsActivity extends Activity implements
		View.OnClickListener {
	/** 图片控件 */
	public ImageView back;
	private Button btn_naozhong;
	/** 车牌控件 */
	public TextView repair_car;
	/** 公里数控件 */
	public EditText repair_car_kilo;
	/** 预约时段控件 */
	public TextView repair_car_times;
	/** 保养控件 */
	public TextView repair_car_types;
	/** 备注控件 */
	public EditText repair_car_beizhu;
	/** 点击显示服务商 */
	private RelativeLayout show_service;
	/** 展开/收起车辆列表 */
	public ImageView ivUpDown;
	/** 下单按钮 */
	private Button oder_repiare;
	/** 显示服务商 */
	private ListView service_listview;
	/**
	 * Id of the selected car, taken from the first entry of the car list in getCarList.
	 */
	public String carId;
	/**
	 * Type id of the selected car. It is sent as car_type_id when ordering and as the "car_id"
	 * extra to UnKeepsActivity.
	 */
	public String car_type_id;
	/** 预约类型 */
	private String car_types_id;
	private String title;
	/** 服务器端返回的 */
	private List<ServerListBeen> lists;
	/** 预约类型列表 */
	private ListView listView;
	/** 车辆列表 */
	private InnerListView listView1;
	/**
	 * Provider rows rebuilt from each searchCompanyList response in dataHandler case 1.
	 */
	List<SearchBeen> serviceList;
	List<SearchBeen> likeList;
	/** 弹出菜单 */
	private View mMenuView;
	/** 菜单视图 */
	PopupWindow pop;
	/** 时间选择弹出框 */
	private PopupWindow pw;
	/**
	 * Chosen time as hour and zero-padded minute, e.g. hour 9 and minute 5 give "9:05".
	 */
	private String selectTime;// 选择的时间值
	/** 服务商的id */
	private String compny_id;
	/** 服务商公司的名字 */
	private String compny_name;

	private Button mBtnConfirm;
	/** app */
	private MyApplication app;
	/** 广播 */
	private ReceiveBroadCast receiveBroadCast;
	/** 故障保养 */
	private Button oder_finish;
	/** 布局 */
	private LinearLayout Rl_all;
	// 设置日期
	private DatePicker dp_test;
	// 设置时间
	private TimePicker tp_test;
	// 确定和取消按钮
	private TextView tv_ok, tv_cancel;
	/** 日历 */
	private Calendar calendar;
	/** 服务商 */
	private RelativeLayout click_company;
	/** 选择保养类型 */
	private RelativeLayout click_types;
	/** 弹出年月日和时分 */
	private RelativeLayout click_times;
	/**
	 * currentHour, currentMinute and currentDay are the lower bound for the time popup, read from
	 * the Calendar created once in onCreate. They are the moment the screen opened, not the moment
	 * of the tap.
	 */
	private int currentHour;
	private int currentMinute;
	private int currentDay;
	private String selectDate;
	private int selectHour;
	private int selectMinute;
	/**
	 * Chosen day packed as year*10000 + month*100 + day, so one integer comparison orders days;
	 * for month 3, day 7 the low four digits are 0307.
	 */
	private int selectDay;
	/**
	 * Fault items from the last broadcast. Null means the order is sent with an empty repair_item
	 * array.
	 */
	List<UnKeepBeen> searchList;
	/**
	 * Service-type adapter, created on the first response and then reused with a swapped list.
	 */
	private SelectTypeAdapter adapter;
	/**
	 * Provider adapter, replaced on every provider response. The item-click listener reads its
	 * list, so positions match what is shown.
	 */
	private SearchAdapter adpter;
	public ProgressDialog progress;

	/**
	 * "date time" string sent as reserve_time. It stays null until the time popup accepts a value.
	 */
	String yeardates;
	SpUtil sp;

	String dates;
	String times;
	String km;
	Context context;
	private String initStartDateTime = "2013年9月3日 14:44";
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. what 1 carries
	 * the provider list and what 2 the order reply.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 服务商列表
				try {
					// Expects data.company_list. A missing key throws before serviceList is
					// replaced, so the previous list and adapter stay.
					JSONArray array = new JSONObject((String) msg.obj).getJSONObject("data").getJSONArray("company_list");
					serviceList = new ArrayList<SearchBeen>();
					for (int i = 0; i < array.length(); i++) {
						SearchBeen been = new SearchBeen();
						been.setCompany_id(array.getJSONObject(i).getString("company_id"));
						been.setCompany_name(array.getJSONObject(i).getString("company_name"));
						serviceList.add(been);
					}
					adpter = new SearchAdapter(context, serviceList);
					service_listview.setAdapter(adpter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				String response_str = (String) msg.obj;
				// Dismissed before parsing so the spinner closes even when the reply is not valid
				// JSON.
				progress.dismiss();
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");
						// jo.get returns the raw value, so only a string "0" matches here.
						if (jo.get("code").equals("0")) {
							Toast.makeText(context, rep.getString("successInfo"),
									Toast.LENGTH_SHORT).show();
							// A successful order closes the screen.
							finish();
						} else {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Views are looked up right after setContentView; every later method relies on these
		// references being set.
		setContentView(R.layout.fragment_channel_orderrepairs);
		context = this;
		sp = new SpUtil(context);
		calendar = Calendar.getInstance();// 获得一个日历的实例
		repair_car = (TextView) findViewById(R.id.repair_car);
		repair_car_kilo = (EditText) findViewById(R.id.repair_car_kilo);
		Rl_all = (LinearLayout) findViewById(R.id.pop);
		repair_car_times = (TextView) findViewById(R.id.repair_car_times);
		repair_car_types = (TextView) findViewById(R.id.repair_car_types);
		// Declared further down with the other public view fields.
		repair_car_company = (TextView) findViewById(R.id.repair_add_chang);
		repair_car_beizhu = (EditText) findViewById(R.id.repair_car_beizhu);
		back = (ImageView) findViewById(R.id.back);
		service_listview = (ListView) findViewById(R.id.service_list);
		// Choosing a provider overrides the one from the intent and collapses the list again.
		service_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				compny_id = adpter.list.get(position).getCompany_id();
				compny_name = adpter.list.get(position).getCompany_name();
				repair_car_company.setText(compny_name);
				show_service.setVisibility(View.GONE);
			}
		});
		ivUpDown = (ImageView) findViewById(R.id.repair_up_down);
		oder_repiare = (Button) findViewById(R.id.oder_repiare);
		oder_finish = (Button) findViewById(R.id.finshed);
		oder_finish.setOnClickListener(this);
		oder_repiare.setOnClickListener(this);
		ivUpDown.setOnClickListener(this);
		back.setOnClickListener(this);
		listView1 = (InnerListView) findViewById(R.id.listview1);
		click_times = (RelativeLayout) findViewById(R.id.click_times);
		click_types = (RelativeLayout) findViewById(R.id.click_types);
		click_company = (RelativeLayout) findViewById(R.id.click_company);
		show_service = (RelativeLayout) findViewById(R.id.select_service);
		click_types.setOnClickListener(this);
		click_company.setOnClickListener(this);
		click_times.setOnClickListener(this);
		// Receives fault items under action "oks", guarded by Const.BROADCAST_PERMISSION. It is
		// unregistered in onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("oks");
		// 注册广播
		registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);
		// Provider preselected by the caller. Both values can be replaced later from the provider
		// list.
		compny_id = getIntent().getStringExtra("compny_id");
		compny_name = getIntent().getStringExtra("compny_name");
		repair_car_company.setText(compny_name);
		// Fills the car row; without a car the row shows the add-car prompt.
		getCarList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		// repair_car gets this listener only in hideView, so the tap opens the add-car screen only
		// when there is no car.
		case R.id.repair_car://添加车辆
			Intent intents = new Intent(this, UserCarAddActivity.class);
			// Request code 1000 is shared by every child screen; onActivityResult reloads the cars
			// for it.
			startActivityForResult(intents, 1000);
			break;
		case R.id.repair_up_down:// 显示已有车辆
			if (listView1.getVisibility() == View.GONE) {
				listView1.setVisibility(View.VISIBLE);
				ivUpDown.setImageResource(R.drawable.repair_up);
			} else {
				listView1.setVisibility(View.GONE);
				ivUpDown.setImageResource(R.drawable.repair_down);
			}
			break;

		case R.id.click_times:// 预约的时间
			// The time popup is inflated anew on each tap, and the pickers and buttons are
			// re-bound to it.
			View view = View.inflate(this, R.layout.dialog_select_time, null);
			// 默认情况下代表日期的数字
			selectDate = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			selectDay = calendar.get(Calendar.YEAR) * 10000
					+ (calendar.get(Calendar.MONTH) + 1) * 100
					+ calendar.get(Calendar.DAY_OF_MONTH);
			currentDay = selectDay;
			// 默认情况下代表时间的数字
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentMinute = calendar.get(Calendar.MINUTE);
			selectMinute = currentMinute;
			selectHour = currentHour;
			// Default text uses the same padding as the time picker listener, so both produce the
			// same format.
			selectTime = currentHour + ":"
					+ (currentMinute < 10 ? "0" + currentMinute : currentMinute);
			// 初始化
			dp_test = (DatePicker) view.findViewById(R.id.dp_test);
			tp_test = (TimePicker) view.findViewById(R.id.tp_test);
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			// 设置监听事件
			dp_test.setOnChangeListener(dp_onchanghelistener);
			tp_test.setOnChangeListener(tp_onchanghelistener);
			// 新建弹出框
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.showAtLocation(Rl_all, Gravity.NO_GRAVITY, 0, Gravity.END);
			tv_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 希望当前时间之前的先弹出消息框警告 之后的直接确定
					if (selectDay < currentDay) {
						Toast.makeText(getApplicationContext(),
								"不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
					} else if (selectDay == currentDay) {
						if (selectHour < currentHour) {
							Toast.makeText(getApplicationContext(),
									"不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
						} else if (selectHour == currentHour) {
							if (selectMinute < currentMinute) {
								Toast.makeText(getApplicationContext(),
										"不能选择过去的时间\n        请重新选择", Toast.LENGTH_SHORT).show();
							} else {
								repair_car_times.setText(selectDate
										+ " " + selectTime);
								yeardates = selectDate + " " + selectTime;
								pw.dismiss();
							}
						} else {
							repair_car_times.setText(selectDate + " " + selectTime);
							yeardates = selectDate + " " + selectTime;
							pw.dismiss();
						}
					} else {
						repair_car_times.setText(selectDate + " " + selectTime);
						yeardates = selectDate + " " + selectTime;
						pw.dismiss();
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			break;
		case R.id.oder_repiare:
			// The placeholder text set by hideView marks the no-car state. Ordering then redirects
			// to adding a car.
			if (repair_car.getText().toString().trim().equals("请添加车辆")) {
				Const.showToast(this, "请先添加车辆");
				Intent intent = new Intent(this, UserCarAddActivity.class);
				startActivityForResult(intent, 1000);
				return;
			} else {
				// The time row stays empty until the popup accepts a value, so this also
				// guarantees yeardates is set.
				if (repair_car_times.getText().toString().trim().equals("")) {
					Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
				} else {
					if (repair_car_kilo.getText().toString().trim().equals("")) {
						Toast.makeText(context, "请填写公里数", Toast.LENGTH_SHORT).show();
					} else {
						km = repair_car_kilo.getText().toString();
						String info = repair_car_beizhu.getText().toString();
						System.out.println(times);
						// The car's type id is passed as getAdd's car_id argument; the provider
						// and service type are read from fields inside the request.
						getAdd(car_type_id, km, info, yeardates);
					}
				}
			}
			break;
		case R.id.finshed://故障保养
			if ( repair_car.getText().toString().trim().equals("请添加车辆")) {
				Const.showToast(this, "请先添加车辆");
				Intent intent = new Intent(this, UserCarAddActivity.class);
				startActivityForResult(intent, 1000);
				return;
			} else {
				// Unlike the order path, mileage is not trimmed here.
				if (repair_car_kilo.getText().toString().equals("")) {
					Const.showToast(this, "请填写公里数");
				}else {
					// Passes mileage and car type to the fault-item screen; a RESULT_OK reply
					// reloads the car list.
					Intent keepIntent = new Intent(this, UnKeepsActivity.class);
					keepIntent.putExtra("km", repair_car_kilo.getText().toString());
					keepIntent.putExtra("car_id", car_type_id);
					startActivityForResult(keepIntent,1000);
				}
			}
			break;
		case R.id.click_types:// 选择预约的类型
			showWindow(v);
			break;
		case R.id.click_company:// 选择服务商
			show_service.setVisibility(View.VISIBLE);
			// Province and city come from app preferences, defaulting to empty strings.
			getSearch(app.sp.getString("pro", ""), app.sp.getString("city", ""));
			break;
		}
	}

	/**
	 * 控制保养日期的Listener
	 */
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// Packs the picker's date the same way as the defaults so the checks in tv_ok compare
			// like with like.
			selectDay = year * 10000 + month * 100 + day;
			selectDate = year + "-" + month + "-" + day;
		}
	};
	/**
	 * 控制保养时间的Listener
	 */
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute) {
			// Keeps the text and the numeric hour and minute in step for the past-time checks.
			selectTime = hour + ":" + (minute < 10 ? "0" + minute : minute);
			selectHour = hour;
			selectMinute = minute;
		}
	};

	/**
	 * 获取车辆列表
	 */
	public void getCarList() {
		// Sends the token and an empty jsonText. The reply decides between the car list and the
		// add-car prompt.
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject object = new JSONObject();
		map.put("jsonText", object.toString());
		CustomRequest customRequest = new CustomRequest(Request.Method.POST,
				"http://img.carservice.example:20008/server/B10003/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Code "4" triggers re-login and returns, so nothing else runs,
							// including the log line.
							if (response.getString("code").equals("4")) {
								app.reLogin(OrderRepairsActivity.this);
								return;
							}
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has(
										"car_list")) {
									ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
									JSONArray list = response.getJSONObject(
											"data").getJSONArray("car_list");
									for (int i = 0; i < list.length(); i++) {
										RepairCar car = new RepairCar();
										JSONObject recordObj = list
												.getJSONObject(i);
										car.id = recordObj.getString("car_id");
										car.name = recordObj
												.getString("car_plate");
										car.car_type_id = recordObj
												.getString("car_type_id");
										cars.add(car);
									}
									// The first car is marked checked and preselected; the list
									// starts collapsed behind the arrow.
									if (cars.size() > 0) {
										RepariCarTwoAdapter adapter = new RepariCarTwoAdapter(
												OrderRepairsActivity.this, cars);
										listView1.setVisibility(View.GONE);
										listView1.setAdapter(adapter);
										ivUpDown
												.setImageResource(R.drawable.repair_down);
										ivUpDown.setVisibility(View.VISIBLE);
										RepairCar car = cars.get(0);
										car.checked = true;
										repair_car.setText(car.name);
										carId = car.id;
										car_type_id = car.car_type_id;
									} else
										hideView();
								} else {
									hideView();
								}
							} else {
								Const.showToast(context,
										response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Logs every response that did not return early, including error codes.
						Log.e("ChannelRepairFragment", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Const.showToast(context, "获取车辆失败，请检查网络");
					}
				});
		// Queued under the tag "getCode" in RequestManager.
		RequestManager.addRequest(customRequest, "getCode");
	}

	/**
	 * 下单请求
	 * 
	 * @param car_id
	 *            车辆类型id
	 * @param km
	 *            共里程数
	 * @param info
	 *            备注
	 * @param data
	 *            预约时间
	 */
	public void getAdd(final String car_id, final String km,
			final String info, final String data) {
		// 确认下单的时候出现加载
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "预约中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://203.0.113.10:9001/ycyd-interface/B10003/company/orderSubmit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply is handed to dataHandler as what 2, which dismisses the dialog
						// and parses it.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The network-error path dismisses the dialog itself because dataHandler
						// is not reached.
						if (progress != null)
							progress.dismiss();
						Toast.makeText(context, "预约失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					JSONArray items = new JSONArray();
					// Each fault item becomes an item_id/item_name pair; no items leaves an empty
					// array.
					if (searchList != null) {
						for (int i = 0; i < searchList.size(); i++) {
							UnKeepBeen parts = searchList.get(i);
							JSONObject jsondatas = new JSONObject();
							jsondatas.put("item_id", parts.getId());
							jsondatas.put("item_name", parts.getName());
							items.put(jsondatas);
						}
					}
					params.put("token", app.sp.getString("token", null));
					// The plate is taken from the car row's current text.
					jsondata.put("car_plate", repair_car.getText());
					jsondata.put("car_type_id", car_id);// 车辆的类型
					jsondata.put("km_num", km);// 车公里数
					jsondata.put("phone_num",
							app.sp.getString("phone", null));// 手机号
					jsondata.put("remark", info); // 备注
					// Falls back to the stored phone number when no name is saved.
					if (app.sp.getString("name", null) != null) {
						jsondata.put("user_name",
								app.sp.getString("name", null));// 名字
					} else {
						jsondata.put("user_name", app.sp.getString("phone",
								null));
					}
					jsondata.put("company_id", compny_id);// 公司id
					jsondata.put("reserve_time", data);// 预约时间
					jsondata.put("service_type_id", car_types_id); // 预约类型
					// Items are sent as a JSON string nested inside jsonText.
					jsondata.put("repair_item", items.toString());// 故障保养项目
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry settings come from Const and are shared by all three company requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiveBroadCast);
		if (progress != null)
			progress.dismiss();
	}

	/**
	 * 没车辆的时候
	 */
	public void hideView() {
		// Sets the placeholder that the order buttons test for and makes the row open the add-car
		// screen.
		repair_car.setText("请添加车辆");
		repair_car.setOnClickListener(this);
		listView1.setVisibility(View.GONE);
		listView1.setAdapter(null);
		ivUpDown.setImageResource(R.drawable.repair_down);
		ivUpDown.setVisibility(View.GONE);
	}

	private void showWindow(View parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The menu view and popup are built once and reused on later taps.
		if (mMenuView == null) {
			mMenuView = inflater.inflate(R.layout.alert_provinces, null);
		}
		if (pop == null) {
			pop = new PopupWindow(mMenuView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Re-fetched from the reused view so the item listener below binds to the same list each
		// time.
		listView = (ListView) mMenuView.findViewById(R.id.type_listview);
		pop.setContentView(mMenuView);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		pop.showAtLocation((View) findViewById(R.id.pop),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Reloads service types on every opening; dataHandlers fills the list when the reply
		// arrives.
		getServerList();
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above pop_layout's top dismisses the popup. Returning true
				// consumes every touch on the menu view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss();
					}
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				pop.dismiss();
				// lists is the adapter's current list, so position picks the tapped type; before
				// any reply nothing is selected.
				if (lists != null && lists.size() > 0) {
					ServerListBeen been = lists.get(position);
					repair_car_types.setText(been.getTag_name() + "");
					car_types_id = been.getTag_id();
				}
			}
		});

	}

	//取得服务器预约类型
	public void getServerList() {
		// Fetches service types. The reply goes to dataHandlers, which fills the popup list.
		String url = "http://203.0.113.10:9001/ycyd-interface/B10003/company/orderService";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						// what is left at 0 because dataHandlers ignores it.
						dataHandlers.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(app, "加载失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("phone_num", app.sp.getString("phone", null));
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

	private AdapterView.OnItemClickListener itemsOnClicks = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			pop.dismiss();
		}
	};
	/**
	 * Builds a fresh list per reply. The first non-empty reply creates the adapter; later ones
	 * swap its list and refresh.
	 */
	Handler dataHandlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;
			if (response_str != null) {
				try {
					lists = new ArrayList<ServerListBeen>();
					JSONObject jo = new JSONObject(response_str);
					JSONObject rep = jo.getJSONObject("data");
					if (jo.get("code").equals("0")) {
						JSONArray arrays = rep.getJSONArray("tag_list");
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject obj = arrays.getJSONObject(i);
							ServerListBeen beens = new ServerListBeen();
							beens.setTag_name(obj.getString("name"));
							beens.setTag_id(obj.getString("id"));
							lists.add(beens);
						}
						if (lists != null && lists.size() > 0) {
							if (adapter == null) {
								adapter = new SelectTypeAdapter(app, lists);
								listView.setAdapter(adapter);
							} else {
								adapter.list = lists;
								adapter.notifyDataSetChanged();
							}
						}
					} else if (jo.get("code").equals("1")) {
						Toast.makeText(app, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	public TextView repair_car_company;

	/** 获取城市的4S店列表 */
	public void getSearch(String proid, String cityid) {
		String url = "http://203.0.113.10:9001/ycyd-interface/B10003/repair/searchCompanyList";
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
					// Failures are ignored, so the list keeps its previous contents.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("phone_num", app.sp.getString("phone", null));
					jsondata.put("province_id", proid);
					jsondata.put("city_id", cityid);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child started with 1000 that returns RESULT_OK reloads the cars, selecting the first
		// again.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			getCarList();
		}
	}

	/**
	 * Keeps the "lists" extra as the fault items for the next order. Each broadcast replaces the
	 * previous list, and a missing extra sets it to null.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 保存广播中传来的故障保养项目
			searchList = (List<UnKeepBeen>) intent
					.getSerializableExtra("lists");

		}

	}
}
