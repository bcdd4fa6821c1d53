/*
 * Drives a car ordering form: onCreateView wires the views, marks "new car" as chosen and calls
 * getNewCar, whose response reaches dataHandler as message 1 and fills the body, displacement and
 * color option lists. Two popup lists pick a body and a displacement, a grid picks a color, a date
 * dialog picks a year, and the car type comes back from another screen through static fields read
 * in onResume. The chosen ids stay in fields until the commit click, where add() posts them and
 * message 2 reports the outcome. Both requests share one progress dialog, which the handler
 * dismisses before parsing.
 */
package hk.m4s.healthRecords.channel.orderCar;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType3Activity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check on the non-default constructor is silenced; when the framework re-creates this
 * fragment it uses the no-argument constructor, so the default title applies then.
 */
@SuppressLint("ValidFragment")
public final class ChannelOderCarFragment extends Fragment implements
		View.OnClickListener {
	private MyApplication app;
	private ImageView select_new, select_old, back, carbody_image,
			pailiang_image;
	private RelativeLayout new_car, old_car, order_car_year_select,
			order_car_type_select, order_car_pailiang_select;
	/**
	 * date holds only the picked year; car_body, disp, color and car_type hold tag ids rather than
	 * display names; km and price are read from their text views only inside add().
	 */
	String date, km, car_body, disp, color, price, car_type;
	/**
	 * "0" means new car and "1" used car; add() sends it as "type" and sends km and color only
	 * when it is "1".
	 */
	private String selected = "0";
	private LinearLayout user_car_cartypes, gir_layout;
	private TextView order_car_km;
	private TextView tvCarType, tvBuyTime, order_car_type_text,
			order_car_pailiang_text, order_car_add_commit;
	private LinearLayout km_layout;
	View view;
	private String title;
	private Context context;
	private GridView gridview;
	private ColorTagAdapter adapter;
	private List<CarColor> list;
	private List<CarBody> lists;
	private ListView listView;
	/**
	 * 0 when the body popup was opened last, 1 for the displacement popup; the shared itemsOnClick
	 * listener uses it to decide which list the tapped position indexes.
	 */
	private int clickTag = 0;
	/**
	 * popupWindow with contentView serves the body list, popupWindows with views the displacement
	 * list; each pair is built on first use and reused afterwards.
	 */
	PopupWindow popupWindow, popupWindows;
	View contentView, views;
	private List<CarDisp> dispList;
	private CarBodyItemAdapter carAdapter;
	private CarDispItemAdapter carDispAdapter;
	private TextView order_car_price;

	public ChannelOderCarFragment() {
		title = "个性化订车";
	}

	public ChannelOderCarFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app survives view recreation in this instance, so init runs only on the first
		// onCreateView.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		view = inflater.inflate(R.layout.activity_order_car_add, container, false);
		context = getActivity();
		select_new = (ImageView) view.findViewById(R.id.select_new);
		select_old = (ImageView) view.findViewById(R.id.select_old_car);
		new_car = (RelativeLayout) view.findViewById(R.id.new_car);
		old_car = (RelativeLayout) view.findViewById(R.id.old_car);
		back = (ImageView) view.findViewById(R.id.back);
		pailiang_image = (ImageView) view.findViewById(R.id.pailiang_image);
		back.setVisibility(View.GONE);
		order_car_year_select = (RelativeLayout) view
				.findViewById(R.id.order_car_year_select);
		order_car_type_select = (RelativeLayout) view
				.findViewById(R.id.order_car_type_select);
		order_car_pailiang_select = (RelativeLayout) view
				.findViewById(R.id.order_car_pailiang_select);
		tvCarType = (TextView) view.findViewById(R.id.user_car_cartype);
		tvBuyTime = (TextView) view.findViewById(R.id.order_car_year_text);
		order_car_type_text = (TextView) view
				.findViewById(R.id.order_car_type_text);
		order_car_pailiang_text = (TextView) view
				.findViewById(R.id.order_car_pailiang_text);
		user_car_cartypes = (LinearLayout) view
				.findViewById(R.id.user_car_cartypes);
		gir_layout = (LinearLayout) view.findViewById(R.id.gir_layout);
		km_layout = (LinearLayout) view.findViewById(R.id.km_layout);
		order_car_price = (TextView) view.findViewById(R.id.order_car_price);
		order_car_km = (TextView) view.findViewById(R.id.order_car_km);
		carbody_image = (ImageView) view.findViewById(R.id.carbody_image);
		order_car_add_commit = (TextView) view
				.findViewById(R.id.order_car_add_commit);
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(clickItems);
		user_car_cartypes.setOnClickListener(this);
		order_car_add_commit.setOnClickListener(this);
		back.setOnClickListener(this);
		old_car.setOnClickListener(this);
		new_car.setOnClickListener(this);
		order_car_year_select.setOnClickListener(this);
		order_car_type_select.setOnClickListener(this);
		order_car_pailiang_select.setOnClickListener(this);
		// Initial state matches a new_car click: selected stays "0" and the km and color sections
		// are hidden.
		select_new.setImageResource(R.drawable.car_selected);
		km_layout.setVisibility(View.GONE);
		gir_layout.setVisibility(View.GONE);
		// Options are fetched on every view creation; the reply is parsed in dataHandler case 1.
		getNewCar();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);
		return view;
	}

	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Stores the tapped position as the adapter's clickTemp and picks color_bg "2" for
			// three specific tag names and "1" for any other, then redraws; for example tapping
			// position 2 named "#ffffff" gives clickTemp 2, color_bg "2" and color set to that
			// entry's tag id.
			if (null != adapter) {
				CarColor been = adapter.list.get(arg2);
				adapter.clickTemp = arg2;
				if (been.getName().equals("#bfbfbf")) {
					adapter.color_bg = "2";
				} else if (been.getName().equals("#fff45c")) {
					adapter.color_bg = "2";
				} else if (been.getName().equals("#ffffff")) {
					adapter.color_bg = "2";
				} else {
					adapter.color_bg = "1";
				}
				adapter.notifyDataSetChanged();
				color = been.getId();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any parsing so the dialog closes even when the JSON is malformed.
			progress.dismiss();
			switch (msg.what) {
			case 1:
				String response_strs = (String) msg.obj;
				// Fresh empty lists replace the old ones first, so a reply with a code other than
				// "0" leaves the popups and grid with empty data.
				list = new ArrayList<CarColor>();
				lists = new ArrayList<CarBody>();
				dispList = new ArrayList<CarDisp>();
				if (response_strs != null) {
					try {
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");
						// code is compared as the string "0"; code "1" shows the server's info
						// text and any other code shows nothing.
						if (jo.get("code").equals("0")) {
							// 车型
							JSONArray arrays = rep.getJSONArray("car_body");
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj = arrays.getJSONObject(i);
								CarBody beens = new CarBody();
								beens.setName(obj.getString("tag_name"));
								beens.setId(obj.getString("tag_id"));
								lists.add(beens);
							}
							// 排量
							JSONArray ars = rep.getJSONArray("disp");
							for (int i = 0; i < ars.length(); i++) {
								JSONObject obj = ars.getJSONObject(i);
								CarDisp beens = new CarDisp();
								beens.setName(obj.getString("tag_name"));
								beens.setId(obj.getString("tag_id"));
								dispList.add(beens);
							}
							// 颜色
							if (rep.has("color")) {
								JSONArray arss = rep.getJSONArray("color");
								for (int i = 0; i < arss.length(); i++) {
									JSONObject obj = arss.getJSONObject(i);
									CarColor beens = new CarColor();
									beens.setName(obj.getString("tag_name"));
									beens.setId(obj.getString("tag_id"));
									list.add(beens);
								}
								if (list.size() > 0) {
									// One column per color keeps every color on a single row, e.g.
									// 6 colors give 6 columns; an empty list leaves the column
									// count as it was.
									gridview.setNumColumns(list.size());
								}
								// The adapter is created once and then only has its list swapped,
								// because each load builds a new list object.
								if (adapter == null) {
									adapter = new ColorTagAdapter(context, list);
									gridview.setAdapter(adapter);
								} else {
									adapter.list = list;
									adapter.notifyDataSetChanged();
								}
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_str = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(response_str);
					jo.optJSONObject("data");
					if (jo.get("code").equals("0")) {
						Toast.makeText(context, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					} else {
						// Falls back to the fixed failure text when the reply has no info field.
						Toast.makeText(context, jo.optString("info", "提交失败"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 选择经过修改后的车型
	@Override
	public void onResume() {
		super.onResume();
		// A car type chosen on the screens opened from user_car_cartypes is handed over through
		// static fields; clearing the name after copying means it is applied once and later
		// resumes keep the current choice.
		if (!UserCarType3Activity.carTypeName.equals("")) {
			tvCarType.setText(UserCarType3Activity.carTypeName);
			car_type = UserCarType3Activity.carTypeId;
			UserCarType3Activity.carTypeName = "";
		}

	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calPick = Calendar.getInstance();
			calPick.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			// Only the year is kept; month and day are ignored, e.g. picking 2015 shows "2015款"
			// and sends "2015".
			date = new StringBuilder(String.valueOf(year)).toString();
			tvBuyTime.setText(new StringBuilder(String.valueOf(date)).append(
					"款").toString());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_car_add_commit:
			// Submission is blocked only while the car type label still shows this exact text;
			// every other field is optional.
			if (tvCarType.getText().toString().trim().equals("请选择车品牌")) {
				Const.showToast(getActivity(), "车型未选择");
			} else {
				add();
			}
			break;
		case R.id.new_car:
			km_layout.setVisibility(View.GONE);
			gir_layout.setVisibility(View.GONE);
			// Switching back to new car clears no values; km and color are simply omitted by add()
			// while selected is "0".
			selected = "0";
			select_new.setImageResource(R.drawable.car_selected);
			select_old.setImageResource(R.drawable.car_select);
			break;
		case R.id.old_car:
			km_layout.setVisibility(View.VISIBLE);
			gir_layout.setVisibility(View.VISIBLE);
			selected = "1";
			select_new.setImageResource(R.drawable.car_select);
			select_old.setImageResource(R.drawable.car_selected);
			break;
		case R.id.user_car_cartypes:
			Intent intent = new Intent(getActivity(), UserCarType1Activity.class);
			startActivity(intent);
			break;
		case R.id.order_car_year_select:
			Calendar c = Calendar.getInstance();
			// The dialog opens at the current year with month 0 and day 0, and the max date stops
			// any date after now.
			DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					onDateSetListener, c.get(Calendar.YEAR), 0, 0);
			DatePicker datePicker = dialog.getDatePicker();
			datePicker
					.setMaxDate(System.currentTimeMillis());
			dialog.show();
			// The dialog's view tree is searched only after show(), when it exists; the third
			// child of the picker's first nested group is hidden, and nothing happens if no picker
			// is found.
			DatePicker dp = Const.findDatePicker((ViewGroup) dialog.getWindow()
					.getDecorView());
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			break;
		case R.id.order_car_type_select:
			// clickTag must be set before the popup opens so the shared list listener reads the
			// right list.
			clickTag = 0;
			initPopWindow(v);
			break;
		case R.id.order_car_pailiang_select:
			clickTag = 1;
			initPopWindows(v);
			break;
		default:
			break;
		}
	}

	// ProgressDialog
	public ProgressDialog progress;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progress != null)
			progress.dismiss();
	}

	/**
	 * Reuses one progress dialog across requests; the success path hands off to dataHandler, the
	 * error path dismisses the dialog itself.
	 */
	public void getNewCar() {
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.example:20008/server/B10003/newcar/params";
		// 创建一个请求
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
						progress.dismiss();
						Toast.makeText(context, "网络请求失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", "2");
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
	 * Posts only the fields the user actually set; the reply goes to dataHandler case 2.
	 */
	public void add() {
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://api.example:20008/server/B10003/ordercar/add";
		// 创建一个请求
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
						progress.dismiss();
						Toast.makeText(context, "网络请求失败，订车未提交",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// Each optional field is sent only when set and not equal to the selector's
					// prompt text, so an untouched selector omits its key, e.g. a displacement
					// never picked leaves disp null and no "disp" key.
					if (null != date && !date.equals("")) {
						jsondata.put("year", date);
					}
					if (null != car_body && !car_body.equals("")
							&& !car_body.equals("请选择")) {
						jsondata.put("car_body", car_body);
					}
					if (null != disp && !disp.equals("")
							&& !disp.equals("请选择")) {
						jsondata.put("disp", disp);
					}
					// Price is read from the view at send time, so edits made after earlier
					// submits are picked up.
					price = order_car_price.getText().toString();
					if (null != price && !price.equals("请输入")
							&& !price.equals("")) {
						jsondata.put("price", price);
					}
					// km and color apply only to a used car; for a new car they are skipped even
					// if filled in.
					if (selected.equals("1")) {
						km = order_car_km.getText().toString();
						if (!km.equals("请输入")
								&& !km.equals("")) {
							jsondata.put("km", km);
						}
						if (null != color && !color.equals("")) {
							jsondata.put("color", color);
						}
					}
					if (null != car_type
							&& !car_type.equals("")) {
						jsondata.put("car_type_id",
								car_type);
					}
					// type is always present, unlike the optional fields above.
					jsondata.put("type", selected);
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

	// 车型 / 排量
	AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The tapped position indexes lists when clickTag is 0 and dispList otherwise; the tag
			// id is stored, the name is shown and the matching popup closes. Both lists are null
			// until the first options reply.
			if (null != lists && null != dispList) {
				if (clickTag == 0) {
					CarBody bodys = lists.get(arg2);
					car_body = bodys.getId();
					order_car_type_text.setText(bodys.getName());
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else {
					CarDisp disps = dispList.get(arg2);
					disp = disps.getId();
					order_car_pailiang_text.setText(disps.getName());
					if (popupWindows != null) {
						popupWindows.dismiss();
					}
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void initPopWindow(View parent) {
		// PopupWindow浮动下拉框布局
		if (contentView == null) {
			contentView = LayoutInflater.from(
					getActivity().getApplicationContext()).inflate(
					R.layout.filedialogitem, null);
		}
		contentView.setBackgroundColor(Color.parseColor("#ffffff"));
		if (null == popupWindow) {
			popupWindow = new PopupWindow(getActivity().findViewById(
					R.id.order_car_type_select), 280, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.list);
		inittypes(listView);
		listView.setOnItemClickListener(itemsOnClick);
		popupWindow.setFocusable(true);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(carbody_image, xPos, 0);
	}

	// 排量
	@SuppressWarnings("deprecation")
	private void initPopWindows(View parent) {
		// PopupWindow浮动下拉框布局
		if (views == null) {
			views = LayoutInflater.from(getActivity().getApplicationContext())
					.inflate(R.layout.filedialogitem, null);
		}
		views.setBackgroundColor(Color.parseColor("#ffffff"));
		if (null == popupWindows) {
			popupWindows = new PopupWindow(getActivity().findViewById(
					R.id.order_car_pailiang_select), 280,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindows.setContentView(views);
		listView = (ListView) views.findViewById(R.id.list);
		inittype(listView);
		listView.setOnItemClickListener(itemsOnClick);
		popupWindows.setFocusable(true);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int i = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindows.getWidth() / 2;
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		popupWindows.showAtLocation(order_car_pailiang_text, Gravity.RIGHT
				| Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The first call creates the adapter and attaches it to the list; later calls swap in the
	 * newest lists object, since the handler replaces it on every load. Exceptions are swallowed.
	 */
	void inittypes(ListView listview) {
		try {
			if (lists != null) {
				if (null == carAdapter) {
					carAdapter = new CarBodyItemAdapter(context, lists);
					listview.setAdapter(carAdapter);
				} else {
					carAdapter.list = lists;
					carAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same as inittypes for dispList, without the exception guard.
	 */
	void inittype(ListView listview) {
		if (dispList != null) {
			if (null == carDispAdapter) {
				carDispAdapter = new CarDispItemAdapter(context, dispList);
				listview.setAdapter(carDispAdapter);
			} else {
				carDispAdapter.list = dispList;
				carDispAdapter.notifyDataSetChanged();
			}
		}
	}

}
