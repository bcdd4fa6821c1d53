/*
 * Collects a new car's details in a form and posts them to the server. The plate is a province
 * abbreviation plus six typed characters. The car type comes from a chain of other activities and
 * is read back through static fields on UserCarType3Activity. All three date fields share one
 * DatePickerDialog listener, which `dialogId` routes to the right field. Submission validates the
 * form, builds a JSON payload and queues a Volley POST through RequestManager. On a success code
 * it sets RESULT_OK, finishes, and clears those static car-type fields so the next add starts
 * empty.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆信息
 *
 */
public class UserCarAddActivity extends Activity {
	/**
	 * Taken from the MyApplication singleton; if that is null, the activity falls back to
	 * getApplication() and initialises it itself.
	 */
	private MyApplication app;

	// 省份
	private TextView tvProvince;
	// 车牌号
	private EditText etCarNumber;
	// 购买时间
	private TextView tvBuyTime;
	// 车型
	private TextView tvCarType;
	// 保险时间
	private TextView tvInsuranceTime;
	// 上牌时间
	private TextView tvNumberTime;
	// 年均里程
	private EditText etAvgKm;
	// 裸车价格
	private EditText etPrice;
	// VIN
	private EditText etVin;
	// SN
	private EditText etSn;

	/**
	 * Tells the shared date listener which field to fill: 1 is purchase time, 2 is insurance time,
	 * 3 is plate time.
	 */
	private int dialogId;

	/**
	 * Debounce for the date fields: set on a tap and cleared by a background thread after 500 ms,
	 * so a second tap in that window opens no second picker.
	 */
	private boolean clickFlag;

	/**
	 * Province-abbreviation picker, shown or hidden by tapping the province text; choosing an item
	 * or pressing back hides it.
	 */
	private GridView gridView;
	private LinearLayout gir_layout;

	/**
	 * Shown while the add request runs; every outcome path dismisses it.
	 */
	private ProgressDialog progress;

	/**
	 * Full province names, paired by index with prosimple; only used to pick the default plate
	 * prefix from MyApplication.province.
	 */
	String pro[] = { "北京市", "天津", "上海市", "重庆市", "河北省", "河南省", "云南省", "辽宁省",
			"黑龙江", "湖南省", "安徽省", "山东省", "新疆", "江苏省", "浙江省", "江西省", "湖北省", "广西",
			"甘肃省", "山西省", "内蒙古", "陕西省", "吉林省", "福建省", "贵州", "广东省", "四川省", "青海",
			"宁夏省", "西藏", "海南省" };

	/**
	 * Example: if MyApplication.province equals "上海市" (index 2), the prefix shown is "沪". A name
	 * with no exact match in pro leaves index 0, so "京" is shown.
	 */
	String prosimple[] = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘",
			"皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
			"吉", "闽", "贵", "粤", "川", "青", "宁", "藏", "琼" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(UserCarAddActivity.this);
		}
		setContentView(R.layout.activity_user_car_add);
		tvProvince = (TextView) findViewById(R.id.user_car_province);
		etCarNumber = (EditText) findViewById(R.id.user_car_carnum);
		gir_layout = (LinearLayout) findViewById(R.id.gir_layout);
		// Index into prosimple for the default prefix; it stays 0 when the province is null, empty
		// or unmatched.
		int number = 0;
		if (MyApplication.province != null && !MyApplication.province.equals("")) {
			for (int i = 0; i < pro.length; i++) {
				// The loop has no break, so the last matching index wins.
				if (MyApplication.province != null
						&& MyApplication.province.equals(pro[i])) {
					number = i;
				}
			}
		}
		etCarNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Detaching the watcher before setText stops setText from re-entering
				// afterTextChanged in an endless loop. The caret is then moved to the end, because
				// replacing the text moves it. Example: typing "ab1" leaves "AB1" with the cursor
				// after the "1".
				etCarNumber.removeTextChangedListener(this);
				etCarNumber.setText(s.toString().toUpperCase());
				Editable etable = etCarNumber.getEditableText();
				Selection.setSelection(etable, etable.length());
				etCarNumber.addTextChangedListener(this);
			}
		});
		tvBuyTime = (TextView) findViewById(R.id.user_car_buytime);
		Calendar.getInstance();
		tvCarType = (TextView) findViewById(R.id.user_car_cartype);
		tvInsuranceTime = (TextView) findViewById(R.id.user_car_insurancetime);
		tvNumberTime = (TextView) findViewById(R.id.user_car_numbertime);
		etAvgKm = (EditText) findViewById(R.id.user_car_avgkm);
		etPrice = (EditText) findViewById(R.id.user_car_price);
		tvProvince.setText(prosimple[number]);
		etVin = (EditText) findViewById(R.id.user_car_vin);
		// VIN gets the same uppercase-in-place treatment as the plate number.
		etVin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				etVin.removeTextChangedListener(this);
				etVin.setText(s.toString().toUpperCase());
				Editable etable = etVin.getEditableText();
				Selection.setSelection(etable, etable.length());
				etVin.addTextChangedListener(this);
			}
		});
		etSn = (EditText) findViewById(R.id.user_car_sn);
		// SN is uppercased the same way.
		etSn.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				etSn.removeTextChangedListener(this);
				etSn.setText(s.toString().toUpperCase());
				Editable etable = etSn.getEditableText();
				Selection.setSelection(etable, etable.length());
				etSn.addTextChangedListener(this);
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		// The grid's entries come from the carcodes resource, not from prosimple; a tap copies the
		// chosen entry into the province text.
		final String[] strs = getResources().getStringArray(R.array.carcodes);
		CarProvinceGridViewAdapter adapter = new CarProvinceGridViewAdapter(
				this, strs);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tvProvince.setText(strs[position]);
				gridView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up the name UserCarType3Activity left after a selection, then clears only the name
		// so a later resume does not reapply it. carTypeId stays set, because submit sends it.
		if (!UserCarType3Activity.carTypeName.equals("")) {
			tvCarType.setText(UserCarType3Activity.carTypeName);
			UserCarType3Activity.carTypeName = "";
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open province grid first; only a second press leaves the activity.
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.user_car_cartypes:
			// Starts the car-type selection chain; the chosen values come back through
			// UserCarType3Activity's static fields.
			Intent intent = new Intent(this, UserCarType1Activity.class);
			intent.putExtra("selectCarType", "0");
			startActivity(intent);
			break;
		case R.id.user_car_province:
			if (gridView.getVisibility() == View.GONE) {
				gridView.setVisibility(View.VISIBLE);
			} else
				gridView.setVisibility(View.GONE);
			break;
		case R.id.user_car_buytime:
			// A tap is ignored while the previous one is under 500 ms old.
			if (!clickFlag) {
				clickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();

				// The picker opens on today, and setMaxDate blocks future dates.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(this,
						onDateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DATE));
				DatePicker datePicker = dialog.getDatePicker();
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
				// show() does not block, so the id is already set when the user confirms and the
				// listener runs.
				dialogId = 1;
			}
			break;
		case R.id.user_car_add_commit:
			// Checks run in order; the first failure shows a toast and returns before the progress
			// dialog appears or a request is sent.
			if (etCarNumber.getText().toString().trim().equals("")) {
				Const.showToast(this, "车牌号不能为空");
				etCarNumber.requestFocus();
				return;
			}
			// Exactly six characters after trimming; the sent plate is the prefix plus this text,
			// e.g. "沪" + "A12345".
			if (etCarNumber.getText().toString().trim().length() != 6) {
				Const.showToast(this, "车牌号必须为6位");
				etCarNumber.requestFocus();
				return;
			}
			// If the car-type text still shows its placeholder string, no type has been chosen.
			if (tvCarType.getText().toString().trim()
					.equals(getString(R.string.user_car_cartype))) {
				Const.showToast(this, "车型未选择");
				return;
			}
			if (tvBuyTime.getText().toString().trim()
					.equals(getString(R.string.select))) {
				Const.showToast(this, "请先选择购买日期");
				return;
			}
			// VIN is optional, but a non-empty VIN must be 17 characters long.
			if (!etVin.getText().toString().trim().equals("")
					&& etVin.getText().toString().trim().length() != 17) {
				Const.showToast(this, "VIN必须为17位");
				return;
			}
			// Only the exact text "0" is rejected; an empty field passes and is left out of the
			// payload below.
			if (etAvgKm.getText().toString().trim().equals("0")) {
				Const.showToast(this, "年均里程不能为0");
				return;
			}
			if (etPrice.getText().toString().trim().equals("0")) {
				Const.showToast(this, "裸车价格不能为0");
				return;
			}
			progress = ProgressDialog.show(UserCarAddActivity.this, null,
					"提交中，请稍候...");
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_type", Const.DEVICE_TYPE);
				// The session token is read from the app's shared preferences and sent as a form
				// field next to the JSON.
				map.put("token", app.sp.getString("token", null));
				JSONObject obj = new JSONObject();
				// Plate, purchase time and type id are always sent; the type id comes from the
				// static field the type screens set.
				obj.put("car_plate", tvProvince.getText().toString()
						+ etCarNumber.getText().toString())
						.put("buy_time", tvBuyTime.getText().toString())
						.put("car_type_id", UserCarType3Activity.carTypeId);
				// Optional dates are added only when their text differs from the "select"
				// placeholder.
				if (!tvInsuranceTime.getText().toString().trim()
						.equals(getString(R.string.select))) {
					obj.put("insurance_time", tvInsuranceTime.getText()
							.toString());
				}
				if (!tvNumberTime.getText().toString().trim()
						.equals(getString(R.string.select))) {
					obj.put("plate_time", tvNumberTime.getText().toString());
				}
				if (!etAvgKm.getText().toString().trim().equals("")) {
					obj.put("average_km", etAvgKm.getText().toString());
				}
				if (!etPrice.getText().toString().trim().equals("")) {
					obj.put("car_price", etPrice.getText().toString());
				}
				if (!etVin.getText().toString().trim().equals("")) {
					obj.put("vin", etVin.getText().toString());
				}
				if (!etSn.getText().toString().trim().equals("")) {
					obj.put("sn", etSn.getText().toString());
				}
				if (UserCarType3Activity.logo != null) {
					obj.put("logo", UserCarType3Activity.logo);
				}
				map.put("jsonText", obj.toString());
				// POSTs the form map, with the payload under jsonText, through the shared request
				// queue using the tag "getCode".
				RequestManager.addRequest(new CustomRequest(Request.Method.POST,
						"http://api.example:20008/server/B10003/car/addCar", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								progress.dismiss();
								try {
									// A code of "0" means the car was saved; any other code shows
									// the server's info text.
									if (response.getString("code").equals("0")) {
										Const.showToast(UserCarAddActivity.this,
												"保存成功");
										// The caller gets RESULT_OK. The static selection state is
										// then reset so the next add starts without a type, logo
										// or icon.
										UserCarAddActivity.this.setResult(RESULT_OK);
										UserCarAddActivity.this.finish();
										UserCarType3Activity.carTypeNameTmp = "";
										UserCarType3Activity.carTypeName = "";
										UserCarType3Activity.carTypeId = "";
										UserCarType3Activity.logo = null;
										UserCarType3Activity.ivIcon = null;
									} else {
										Const.showToast(UserCarAddActivity.this,
												"保存失败："
														+ response
																.getString("info"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs after both branches, and also when reading code or info
								// threw.
								Log.e("UserCarAddActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progress.dismiss();
								Const.showToast(UserCarAddActivity.this, "保存失败"
										+ error.getMessage());
								error.printStackTrace();
							}
						}), "getCode");
			} catch (JSONException e) {
				// Reached if building the JSON fails; the dialog is dismissed because no request
				// was queued.
				progress.dismiss();
				Const.showToast(UserCarAddActivity.this, "保存失败"
						+ e.getMessage());
				e.printStackTrace();
			}
			break;
		// Same debounced picker as purchase time, routed to the insurance field.
		case R.id.user_car_insurancetime:
			if (!clickFlag) {
				clickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(this,
						onDateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DATE));
				DatePicker datePicker = dialog.getDatePicker();
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
				dialogId = 2;
			}
			break;
		// Same debounced picker, routed to the plate-time field.
		case R.id.user_car_numbertime:
			if (!clickFlag) {
				clickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(this,
						onDateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DATE));
				DatePicker datePicker = dialog.getDatePicker();
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
				dialogId = 3;
			}
			break;
		}
	}

	/**
	 * 日期选择回调
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The chosen date is set to midnight with zero milliseconds, so comparing it with the
			// purchase date works at day precision.
			Calendar calPick = Calendar.getInstance();
			calPick.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			calPick.set(Calendar.MILLISECOND, 0);
			// The month is 0-based in the callback, hence +1. Nothing is zero-padded: month index
			// 0, day 5 gives "-1-5" after the year.
			String date = new StringBuilder().append(year).append("-")
					.append((monthOfYear + 1)).append("-").append(dayOfMonth)
					.toString();
			switch (dialogId) {
			case 1:
				tvBuyTime.setText(date);
				break;
			case 2:
				// Insurance time cannot be set before a purchase date exists.
				String buyTime2 = tvBuyTime.getText().toString().trim();
				if (!buyTime2.equals(getString(R.string.select))) {
					// The purchase date is parsed back from the text written in case 1
					// ("year-month-day"); -1 turns the month back to 0-based.
					String split2[] = buyTime2.split("-");
					Calendar calBuy2 = Calendar.getInstance();
					calBuy2.set(Integer.parseInt(split2[0]),
							Integer.parseInt(split2[1]) - 1,
							Integer.parseInt(split2[2]), 0, 0, 0);
					calBuy2.set(Calendar.MILLISECOND, 0);
					// before() is strict, so a date on the purchase day itself is accepted and
					// only earlier dates are refused.
					if (calPick.before(calBuy2)) {
						Const.showToast(UserCarAddActivity.this, "日期不能早于购买日期");
					} else {
						tvInsuranceTime.setText(date);
					}
				} else {
					Const.showToast(UserCarAddActivity.this, "请先选择购买日期");
				}
				break;
			case 3:
				// Plate time follows the same purchase-date check as insurance time.
				String buyTime3 = tvBuyTime.getText().toString().trim();
				if (!buyTime3.equals(getString(R.string.select))) {
					String split3[] = buyTime3.split("-");
					Calendar calBuy3 = Calendar.getInstance();
					calBuy3.set(Integer.parseInt(split3[0]),
							Integer.parseInt(split3[1]) - 1,
							Integer.parseInt(split3[2]), 0, 0, 0);
					calBuy3.set(Calendar.MILLISECOND, 0);
					if (calPick.before(calBuy3)) {
						Const.showToast(UserCarAddActivity.this, "日期不能早于购买日期");
					} else {
						tvNumberTime.setText(date);
					}
				} else {
					Const.showToast(UserCarAddActivity.this, "请先选择购买日期");
				}
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only defers to the superclass.
		super.onConfigurationChanged(newConfig);
	}

}
