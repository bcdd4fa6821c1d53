/*
 * Drives a car search-filter screen whose options come from the server: onCreate posts the `type`
 * extra to a params endpoint, and dataHandler turns the reply into body, displacement, year and
 * color lists plus range sliders for year, mileage and price. Type "0" gets the new-car layout
 * (year picked from a list, NewPriceDragView); any other value gets the used-car layout (year, km
 * and price drag views, sell button). Popup list taps, color taps and slider drags write into
 * shared String fields. The commit button copies the non-empty ones into a "search" broadcast and
 * closes the screen. The brand choice arrives through static fields of UserCarType2Activity,
 * consumed in onResume.
 */
package hk.m4s.healthRecords.channel.newCar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.NewPriceDragView;
import com.view.util.UsedKmDragView;
import com.view.util.UsedPriceDragView;
import com.view.util.UsedYearDragView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.orderCar.CarBody;
import hk.m4s.healthRecords.channel.orderCar.CarColor;
import hk.m4s.healthRecords.channel.orderCar.CarDisp;
import hk.m4s.healthRecords.channel.orderCar.CarYear;
import hk.m4s.healthRecords.channel.orderCar.ColorTagAdapter;
import hk.m4s.healthRecords.channel.usedcar.SaleCarActivity;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewYearActivity extends Activity {

	/**
	 * Set only by onDateSetListener, and then only to the picked year as text.
	 */
	String date;
	private ColorTagAdapter adapter;
	private ListView yearListView;
	private ListView listView;
	private ListView lvListView;
	private ListView dispListView;
	private LinearLayout km_layout;
	private UsedYearDragView nysb;
	private TextView title;
	private ImageView sale_car;

	private RelativeLayout click_disp;
	private TextView car_disp;
	private TextView car_kms;
	private TextView car_year_text;
	private LinearLayout click_year;
	private TextView order_car_km;
	private RelativeLayout pop_layout;
	private TextView car_style;
	private ScrollView mScrollView;
	private TextView tvCarType;// 车型品牌显示
	PopupWindow popupWindow;
	PopupWindow popupWindows;
	private CarBodyItemsAdapter carAdapter;
	private CarDispItemsAdapter carDispAdapter;
	private CarYearItemsAdapter carYearAdapter;
	private TextView colors;
	private List<CarColor> list;
	private List<CarDisp> dispList;
	private List<CarYear> yearList;
	private GridView gridview;
	private TextView year_text;
	private TextView price_text;
	/**
	 * Holds the tag name picked from the year list in new-car mode, or a "left;right" pair from
	 * the year slider in used-car mode.
	 */
	String car_year;
	private TextView newYears;
	private TextView newcar_type;
	private TextView newprice;
	private LinearLayout gir_layout;
	PopupWindow pop;
	private MyApplication app;
	private List<CarBody> lists;
	/**
	 * The intent extra; "0" selects new-car mode, and anything else selects used-car mode, both
	 * here and in the request body.
	 */
	String type;
	String type_id;
	String car_type_name;
	String car_body;
	String car_disps;
	/**
	 * Slider results are stored as "left;right" strings and stay null until the user drags, so the
	 * commit step skips them until then.
	 */
	String car_km;
	String car_price;
	/**
	 * tag_id of the color last tapped in the grid; null until a tap.
	 */
	String color;
	boolean isScreen;
	Context context;
	SpUtil sp;
	public ProgressDialog progress;
	private NewPriceDragView seekBar;
	private UsedPriceDragView usedPrice;
	private UsedKmDragView kms;
	View yearView, contentView, views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when the singleton has not been
		// set yet.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		context = this;
		sp = new SpUtil(context);
		setContentView(R.layout.activity_newyear);
		type = getIntent().getStringExtra("type");
		year_text = (TextView) this.findViewById(R.id.year_text);
		newprice = (TextView) this.findViewById(R.id.newprice);
		tvCarType = (TextView) this.findViewById(R.id.car_types_text);
		price_text = (TextView) this.findViewById(R.id.car_price_text);
		car_style = (TextView) this.findViewById(R.id.car_style);
		title = (TextView) this.findViewById(R.id.title);
		pop_layout = (RelativeLayout) this.findViewById(R.id.pro_layout);
		yearListView = (ListView) this.findViewById(R.id.yearlist);
		lvListView = (ListView) this.findViewById(R.id.lvlist);
		dispListView = (ListView) this.findViewById(R.id.displist);
		sale_car = (ImageView) findViewById(R.id.sale_car);
		newYears = (TextView) findViewById(R.id.newYears);
		newcar_type = (TextView) findViewById(R.id.newcar_type);
		car_year_text = (TextView) findViewById(R.id.car_year_text);
		click_year = (LinearLayout) this.findViewById(R.id.car_year);
		order_car_km = (TextView) this.findViewById(R.id.order_car_km);
		car_kms = (TextView) this.findViewById(R.id.car_km);
		colors = (TextView) this.findViewById(R.id.colors);
		gridview = (GridView) this.findViewById(R.id.gridview);
		mScrollView = (ScrollView) this.findViewById(R.id.srcoll);
		gir_layout = (LinearLayout) findViewById(R.id.gir_layout);
		click_disp = (RelativeLayout) this.findViewById(R.id.car_disp_layout);
		km_layout = (LinearLayout) findViewById(R.id.km_layout);
		car_disp = (TextView) this.findViewById(R.id.car_disp);
		seekBar = (NewPriceDragView) this.findViewById(R.id.at_dragView);
		nysb = (UsedYearDragView) this.findViewById(R.id.new_click);
		usedPrice = (UsedPriceDragView) this.findViewById(R.id.seekBar_used);
		kms = (UsedKmDragView) this.findViewById(R.id.order_car_km_click);

		// The request is started before the mode-specific visibility below. The handler later
		// shows or hides several of the same views again based on which keys the reply contains.
		getNewCar(type);
		gridview.setOnItemClickListener(clickItems);
		if (type.equals("0")) {
			click_year.setVisibility(View.VISIBLE);
			nysb.setVisibility(View.GONE);
			gir_layout.setVisibility(View.GONE);
			km_layout.setVisibility(View.GONE);
			kms.setVisibility(View.GONE);
			newYears.setText("年款:");
			usedPrice.setVisibility(View.GONE);
			seekBar.setVisibility(View.VISIBLE);
			newcar_type.setText("车品牌");
			title.setText("新车在线");
			sale_car.setVisibility(View.GONE);
		} else {
			newYears.setText("年份:");
			newcar_type.setText("品牌");
			title.setText("二手车商城");
			click_year.setVisibility(View.GONE);
			nysb.setVisibility(View.VISIBLE);
			gir_layout.setVisibility(View.VISIBLE);
			km_layout.setVisibility(View.VISIBLE);
			kms.setVisibility(View.VISIBLE);
			usedPrice.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.GONE);
			sale_car.setVisibility(View.VISIBLE);
		}
		// While a finger is on the price slider, the ScrollView is told not to steal the gesture.
		// On ACTION_UP it may intercept again. Returning false leaves the event to the slider
		// itself.
		usedPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});


		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		// Unlike the price sliders, this asks the slider's direct parent, not mScrollView, and
		// does so on every event including ACTION_UP.
		nysb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		kms.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * Dispatches by view id. The three popup cases set clickTag first, so the shared itemsOnClick
	 * knows which list a later tap belongs to.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sale_car:
			Intent carIntent = new Intent(this, SaleCarActivity.class);
			startActivity(carIntent);
			finish();
			break;
		case R.id.search_car:
			this.finish();
			break;
		// Year popup, reachable only in new-car mode, because click_year is hidden otherwise. It
		// shows the overlay and fills yearListView from yearList.
		case R.id.car_year:
			clickTag = 2;
			pop_layout.setVisibility(View.VISIBLE);
			initYearType(yearListView);
			yearListView.setOnItemClickListener(itemsOnClick);
			break;
		case R.id.car_types:
			// 新车选择标签
			Intent intent = new Intent(this, UserCarType1Activity.class);
			intent.putExtra("selectCarType", "1");
			startActivity(intent);
			break;
		case R.id.car_style_layout:
			clickTag = 0;
			pop_layout.setVisibility(View.VISIBLE);
			inittypes(lvListView);
			lvListView.setOnItemClickListener(itemsOnClick);
			break;
		case R.id.car_disp_layout:
			clickTag = 1;
			pop_layout.setVisibility(View.VISIBLE);
			inittype(dispListView);
			dispListView.setOnItemClickListener(itemsOnClick);
			break;
		// Only fields the user actually set are sent. Body and displacement are tested by their
		// displayed text, but the ids sent beside them come from car_body and car_disps.
		case R.id.order_car_add_commit:// 发送搜索条件广播
			Intent intents = new Intent();
			if (car_year != null && !car_year.equals("")) {
				intents.putExtra("year_date", car_year);
			}
			if (type_id != null && !type_id.equals("")) {
				intents.putExtra("car_type_id", type_id);
				intents.putExtra("car_type_name", car_type_name);
			}
			if (car_style.getText().toString() != null
					&& !car_style.getText().toString().equals("")) {
				intents.putExtra("car_body_name", car_style.getText()
						.toString());
				intents.putExtra("car_body", car_body);
			}
			if (car_disp.getText().toString() != null
					&& !car_disp.getText().toString().equals("")) {
				intents.putExtra("car_disp_name", car_disp.getText().toString());
				intents.putExtra("car_disp", car_disps);
			}
			if (color != null) {
				intents.putExtra("car_color", color);
			}
			if (car_km != null) {
				intents.putExtra("car_disp_km", car_km);
			}
			if (car_price != null) {
				intents.putExtra("car_disp_price", car_price);
			}
			intents.setAction("search");
			sendBroadcast(intents, Const.BROADCAST_PERMISSION);
			// The screen closes right after broadcasting, so receivers of the "search" action get
			// the filters.
			finish();
			break;
		// Tapping the overlay closes the popup without changing any selection.
		case R.id.pro_layout:
			pop_layout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 0 = body style list, 1 = displacement list, any other value (2) = year list; read by
	 * itemsOnClick.
	 */
	private int clickTag = 0;

	/**
	 * Color grid taps: clickTemp marks the chosen cell, and color_bg is "2" for the grey, yellow
	 * and white hex names listed here and "1" for every other name. The match is exact text, so
	 * "#FfFfFf" falls through to "1".
	 */
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter != null) {
				CarColor been = adapter.list.get(position);
				adapter.clickTemp = position;
				if (been.getName().equals("#bfbfbf")
						|| been.getName().equals("#BFBFBF")) {
					adapter.color_bg = "2";
				} else if (been.getName().equals("#fff45c")
						|| been.getName().equals("#FFF45C")) {
					adapter.color_bg = "2";
				} else if (been.getName().equals("#ffffff")
						|| been.getName().equals("#FFFFFF")) {
					adapter.color_bg = "2";
				} else {
					adapter.color_bg = "1";
				}
				color = been.getId();
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Only the year survives; the label becomes the year followed by "款", and month and day are
	 * dropped.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calPick = Calendar.getInstance();
			calPick.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			date = year + "";
			car_year_text.setText(date + "款");
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a brand chosen in UserCarType2Activity, then clears both static fields to "" so
		// the same choice is applied only once.
		if (!UserCarType2Activity.carName.equals("")) {
			tvCarType.setText(UserCarType2Activity.carName);
			type_id = UserCarType2Activity.carId;
			car_type_name = UserCarType2Activity.carName;
			UserCarType2Activity.carName = "";
			UserCarType2Activity.carId = "";
		}
	}

	/**
	 * Shared by all three popup lists; clickTag picks the backing list. A tap on a list that was
	 * never filled does nothing.
	 */
	AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (clickTag == 0) {
				if (lists != null) {
					CarBody bodys = lists.get(position);
					car_style.setText(bodys.getName());
					pop_layout.setVisibility(View.GONE);
					car_body = bodys.getId();
				}
			} else if (clickTag == 1) {
				if (dispList != null) {
					CarDisp disps = dispList.get(position);
					car_disp.setText(disps.getName());
					pop_layout.setVisibility(View.GONE);
					car_disps = disps.getId();
				}
			} else {
				if (yearList != null) {
					CarYear disps = yearList.get(position);
					car_year_text.setText(disps.getName());
					pop_layout.setVisibility(View.GONE);
					// The year list stores the tag name, not the tag id, unlike the body and
					// displacement branches.
					car_year = disps.getName();
				}
			}
		}
	};

	/**
	 * Shows the given list and hides the other two. The adapter is created on first use and later
	 * just given the current lists and refreshed. With lists still null (no reply yet or failed
	 * request) nothing is bound.
	 */
	void inittypes(ListView listview) {
		listview.setVisibility(View.VISIBLE);
		dispListView.setVisibility(View.GONE);
		yearListView.setVisibility(View.GONE);
		// Any exception here is swallowed, so the popup may open empty.
		try {
			if (lists != null) {
				if (carAdapter == null) {
					carAdapter = new CarBodyItemsAdapter(app, lists);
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
	 * Same show-one-hide-others and create-or-refresh pattern as inittypes, for displacement,
	 * without the catch.
	 */
	void inittype(ListView listview) {
		listview.setVisibility(View.VISIBLE);
		lvListView.setVisibility(View.GONE);
		yearListView.setVisibility(View.GONE);
		if (dispList != null) {
			if (carDispAdapter == null) {
				carDispAdapter = new CarDispItemsAdapter(app, dispList);
				listview.setAdapter(carDispAdapter);
			} else {
				carDispAdapter.list = dispList;
				carDispAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same pattern for the new-car year list.
	 */
	void initYearType(ListView listview) {
		listview.setVisibility(View.VISIBLE);
		lvListView.setVisibility(View.GONE);
		dispListView.setVisibility(View.GONE);
		if (yearList != null) {
			if (carYearAdapter == null) {
				carYearAdapter = new CarYearItemsAdapter(app, yearList);
				listview.setAdapter(carYearAdapter);
			} else {
				carYearAdapter.list = yearList;
				carYearAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only message 1 is handled: the raw reply string posted by getNewCar's success listener. The
	 * progress dialog is dismissed first, whatever the message.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 1:
				String response_strss = (String) msg.obj;
				// All four lists are replaced before parsing. A reply that fails halfway leaves
				// them partly filled rather than holding the previous data.
				lists = new ArrayList<CarBody>();
				dispList = new ArrayList<CarDisp>();
				yearList = new ArrayList<CarYear>();
				list = new ArrayList<CarColor>();
				if (response_strss != null) {
					try {
						if (type.equals("0")) {
							// The raw reply is cached per mode before it is parsed, so even
							// replies with a non-"0" code or bad JSON are stored.
							sp.putVal("new_car_json", response_strss);
						} else {
							sp.putVal("used_car_json", response_strss);
						}
						sp.commit();
						JSONObject jo = new JSONObject(response_strss);
						// "data" is read before "code" is checked; a reply without it goes to the
						// JSONException toast.
						JSONObject rep = jo.getJSONObject("data");
						System.out.println(rep);
						// equals on the raw value matches only a JSON string "0"; a numeric 0
						// would not match either branch and nothing is shown.
						if (jo.get("code").equals("0")) {
							// car_body is read without a has() check, so a missing key aborts
							// parsing through the catch below.
							JSONArray arrays = rep.getJSONArray("car_body");
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj = arrays.getJSONObject(i);
								CarBody beens = new CarBody();
								beens.setName(obj.getString("tag_name"));
								beens.setId(obj.getString("tag_id"));
								lists.add(beens);
							}
							if (rep.has("year")) {
								if (type.equals("0")) {
									JSONArray yearAry = rep
											.getJSONArray("year");
									for (int i = 0; i < yearAry.length(); i++) {
										JSONObject obj = yearAry
												.getJSONObject(i);
										CarYear beens = new CarYear();
										beens.setName(obj.getString("tag_name"));
										beens.setId(obj.getString("tag_id"));
										yearList.add(beens);
									}
								} else {
									newYears.setVisibility(View.VISIBLE);
									nysb.setVisibility(View.VISIBLE);
									// This local `list` shadows the color field of the same name;
									// the color code further down uses the field.
									List<String> list = new ArrayList<String>();
									JSONArray arrayss = rep
											.getJSONArray("year");
									for (int i = 0; i < arrayss.length(); i++) {
										JSONObject obj = arrayss
												.getJSONObject(i);
										list.add(obj.getString("tag_name"));
									}
									nysb.setData(
											list,
											new UsedYearDragView.OnDragFinishedListener() {
												@Override
												public void dragFinished(
														int leftPostion,
														int rightPostion) {
													// The slider's two positions become both the filter
													// value and the label. For example 3 and 7 give
													// car_year "3;7" and the text "3年-7年". Math.rint on
													// an int leaves it unchanged.
													car_year = (int) Math
															.rint(leftPostion)
															+ ";"
															+ (int) Math
																	.rint(rightPostion);
													year_text
															.setText((int) Math
																	.rint(leftPostion)
																	+ "年"
																	+ "-"
																	+ (int) Math
																			.rint(rightPostion)
																	+ "年");
													
												}
											});
								}

							} else {
								// Without a "year" key, the year label and slider are hidden in
								// both modes.
								newYears.setVisibility(View.GONE);
								nysb.setVisibility(View.GONE);
							}
							if (rep.has("disp")) {
								JSONArray ars = rep.getJSONArray("disp");
								for (int i = 0; i < ars.length(); i++) {
									JSONObject obj = ars.getJSONObject(i);
									CarDisp beens = new CarDisp();
									beens.setName(obj.getString("tag_name"));
									beens.setId(obj.getString("tag_id"));
									dispList.add(beens);
								}
							}
							// Colors fill the field `list`, which the adapter code after the price
							// block binds to the grid.
							if (rep.has("color")) {
								colors.setVisibility(View.VISIBLE);
								JSONArray arss = rep.getJSONArray("color");
								for (int ls = 0; ls < arss.length(); ls++) {
									JSONObject jobje = arss.getJSONObject(ls);
									CarColor beens = new CarColor();
									beens.setName(jobje.getString("tag_name"));
									beens.setId(jobje.getString("tag_id"));
									list.add(beens);
								}
							} else {
								colors.setVisibility(View.GONE);
							}
							// Same "left;right" scheme as the year slider, with 万公里 as the unit in
							// the label.
							if (rep.has("km")) {
								car_kms.setVisibility(View.VISIBLE);
								kms.setVisibility(View.VISIBLE);
								List<String> list = new ArrayList<String>();
								JSONArray arrayss = rep.getJSONArray("km");
								for (int i = 0; i < arrayss.length(); i++) {
									JSONObject obj = arrayss.getJSONObject(i);
									list.add(obj.getString("tag_name"));
								}
								kms.setData(
										list,
										new UsedKmDragView.OnDragFinishedListener() {
											@Override
											public void dragFinished(
													int leftPostion,
													int rightPostion) {
												car_km = (int) Math
														.rint(leftPostion)
														+ ";"
														+ (int) Math
																.rint(rightPostion);
												order_car_km
														.setText((int) Math
																.rint(leftPostion)
																+ "万公里"
																+ "-"
																+ (int) Math
																		.rint(rightPostion)
																+ "万公里");
											}
										});
							} else {
								car_kms.setVisibility(View.GONE);
								kms.setVisibility(View.GONE);
							}
							// Price values go to NewPriceDragView in new-car mode and
							// UsedPriceDragView otherwise. Both write car_price as "left;right"
							// and label the range in 万.
							if (rep.has("price")) {
								newprice.setVisibility(View.VISIBLE);
								List<String> list = new ArrayList<String>();
								JSONArray arrayss = rep.getJSONArray("price");
								for (int i = 0; i < arrayss.length(); i++) {
									JSONObject obj = arrayss.getJSONObject(i);
									list.add(obj.getString("tag_name"));
								}
								if (type.equals("0")) {
									seekBar.setVisibility(View.VISIBLE);
									seekBar.setData(
											list,
											new NewPriceDragView.OnDragFinishedListener() {
												@Override
												public void dragFinished(
														int leftPostion,
														int rightPostion) {
													car_price = (int) Math
															.rint(leftPostion)
															+ ";"
															+ (int) Math
																	.rint(rightPostion);
													price_text
															.setText((int) Math
																	.rint(leftPostion)
																	+ "万"
																	+ "-"
																	+ (int) Math
																			.rint(rightPostion)
																	+ "万");
												}
											});
								} else {
									usedPrice.setVisibility(View.VISIBLE);
									usedPrice
											.setData(
													list,
													new UsedPriceDragView.OnDragFinishedListener() {
														@Override
														public void dragFinished(
																int leftPostion,
																int rightPostion) {
															car_price = (int) Math
																	.rint(leftPostion)
																	+ ";"
																	+ (int) Math
																			.rint(rightPostion);
															price_text
																	.setText((int) Math
																			.rint(leftPostion)
																			+ "万"
																			+ "-"
																			+ (int) Math
																					.rint(rightPostion)
																			+ "万");
														}
													});
								}
							} else {
								// Without a "price" key, both price sliders and the label are
								// hidden and car_price stays null.
								seekBar.setVisibility(View.GONE);
								newprice.setVisibility(View.GONE);
								usedPrice.setVisibility(View.GONE);
							}
							// One column per color puts all colors in a single row; with no colors
							// the previous column count is kept.
							if (list.size() > 0) {
								gridview.setNumColumns(list.size());
							}
							// The adapter is created once and later given the new list, so
							// clickTemp and color_bg from an earlier tap are not reset here.
							if (adapter == null) {
								adapter = new ColorTagAdapter(context, list);
								gridview.setAdapter(adapter);
							} else {
								adapter.list = list;
								adapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							// Code "1" shows the server's info text and leaves the lists empty.
							Toast.makeText(app, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(app, "数据解析失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	};

	/**
	 * The progress dialog is created once and reshown on later calls. dataHandler or the error
	 * listener dismisses it.
	 */
	public void getNewCar(final String type) {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://img.example:20008/server/B10003/newcar/params";
		final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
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
						// On failure the lists stay null, so the popups open empty and the sliders
						// keep whatever data they had.
						if (progress != null) {
							progress.dismiss();
						}
						Toast.makeText(app, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token",
							app.sp.getString("token", null));
					jsondata.put("type", type);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry settings come from shared constants in Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only passes the change to the superclass; no view or data is rebuilt here.
		super.onConfigurationChanged(newConfig);
	}
}
