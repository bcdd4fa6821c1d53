/*
 * Screen for entering a car's plate, purchase date, type, kilometres and price, and posting them
 * to the lease "out" endpoint. onCreate wires the views, forces the plate text to upper case and
 * fills a province-prefix grid. It then requests the user's car list so the form is prefilled with
 * the last car returned. A car type chosen in UserCarType3Activity comes back through that class's
 * static fields: onResume reads them, and a successful submit clears them. onClick dispatches by
 * view id, and every date picker reports to one shared listener that checks dialogId.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repair.RepairCar;
import hk.m4s.healthRecords.channel.user.CarProvinceGridViewAdapter;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType3Activity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxiCarActivity extends Activity {

	private TextView tvCarType;
	private TextView tvBuyTime;
	/**
	 * Tags which date picker was opened last: 1 for buy time, 2 for insurance time, 3 for number
	 * time.
	 */
	private int dialogId;
	private ProgressDialog progress;
	private MyApplication	app;
	private GridView gridView;
	private TextView tvProvince;
	private EditText etCarNumber;
	private EditText etCarKm;
	private EditText etCarMoney;
	/**
	 * Debounce for the date fields: set on the first tap and reset by a background thread 500 ms
	 * later, so a quick double tap cannot open two pickers.
	 */
	private boolean clickFlag;
	/**
	 * Sent as car_type_id on submit; filled either from the last car in getCarList or from
	 * UserCarType3Activity in onResume.
	 */
	private String car_type_id="";// 车型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the shared instance is not available yet, fall back to this activity's application
		// object and initialise it here.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_txi_car);
		tvProvince = (TextView) findViewById(R.id.user_car_province);
		etCarNumber = (EditText) findViewById(R.id.user_car_carnum);
		etCarKm = (EditText) findViewById(R.id.user_car_km);
		etCarMoney = (EditText) findViewById(R.id.user_car_money);
		etCarNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//auto to big letter
				etCarNumber.removeTextChangedListener(this);
				etCarNumber.setText(s.toString().toUpperCase(Locale.CHINA));
				Editable etext = etCarNumber.getEditableText();
				// setText puts the cursor back at the start, so move it to the end to let typing
				// continue.
				Selection.setSelection(etext,etext.length());
				etCarNumber.addTextChangedListener(this);
			}
		});
		tvBuyTime = (TextView) findViewById(R.id.user_car_buytime);
		tvCarType = (TextView) findViewById(R.id.user_car_cartype);
		gridView = (GridView)findViewById(R.id.gridview);
		// Tapping a cell copies that entry into the province label and hides the grid again.
		final String[] strs = getResources().getStringArray(R.array.carcodes);
		final CarProvinceGridViewAdapter adapter = new CarProvinceGridViewAdapter(this, strs);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				tvProvince.setText(strs[position]);
				gridView.setVisibility(View.GONE);
			}
		});

		// Asynchronous; when the response arrives it can overwrite whatever the user has already
		// typed.
		getCarList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty name means a type was just picked; both statics are cleared so a later
		// resume does not apply the same pick again.
		if (!UserCarType3Activity.carTypeName.equals("")) {
			car_type_id = UserCarType3Activity.carTypeId;
			tvCarType.setText(UserCarType3Activity.carTypeName);
			UserCarType3Activity.carTypeName="";
			UserCarType3Activity.carTypeId="";


		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the province grid first and only leaves the screen when the grid is hidden.
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_car_cartypes:
			Intent intent = new Intent(this, UserCarType1Activity.class);
			startActivity(intent);
			break;
		case R.id.user_car_province:
			if (gridView.getVisibility() == View.GONE) {
				gridView.setVisibility(View.VISIBLE);
			} else {
				gridView.setVisibility(View.GONE);
			}
			break;
		case R.id.user_car_buytime:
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
				// Calendar months are zero-based, the same as DatePickerDialog expects, so the
				// picker opens on today.
				DatePickerDialog dialog = new DatePickerDialog(this,onDateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH) );
				DatePicker datePicker=dialog.getDatePicker();
				// Limit the picker to today, so no future date can be chosen.
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
				dialogId = 1;
			}
			break;
		case R.id.user_car_add_commit:
			// Checks run in order and stop at the first failure, which shows a toast. The plate
			// number excludes the province prefix held in tvProvince, so "AB1234" (6 characters
			// after trim) passes.
			if (etCarNumber.getText().toString().trim().equals("")) {
				Const.showToast(this, "车牌号不能为空");
				etCarNumber.requestFocus();
			}
			else if(!(etCarNumber.getText().toString().trim().length() == 6)){
				Const.showToast(this, "车牌号必须为6位");
				etCarNumber.requestFocus();
			}
			else if (etCarKm.getText().toString().trim().equals("")) {
				Const.showToast(this, "公里数不能为空");
				etCarKm.requestFocus();
			}else if (tvCarType.getText().toString().trim().equals(getString(R.string.user_car_cartype))) {
				Const.showToast(this, "车型未选择");
			}else if (etCarMoney.getText().toString().trim().equals("")) {
				Const.showToast(this, "价格不能为空");
			}
			else{

				progress = ProgressDialog.show(this, null, "提交中，请稍候...");
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", Const.DEVICE_TYPE);
					// Token comes from shared preferences and is null when none has been stored.
					map.put("token", app.sp.getString("token", null));
					JSONObject obj = new JSONObject();
					// The plate is sent as province label plus number text joined without a
					// separator, so one prefix character plus "AB1234" gives a 7-character
					// car_plate.
					obj.put("car_plate",tvProvince.getText().toString()+ etCarNumber.getText().toString())
							.put("buy_time", tvBuyTime.getText().toString())
							.put("car_type_id",  car_type_id)
							.put("km",  etCarKm.getText().toString())
							.put("out_price",  etCarMoney.getText().toString());
					// The logo is sent only when a type screen has set one.
					if(UserCarType3Activity.logo!=null){
						obj.put("logo",  UserCarType3Activity.logo);
					}

					map.put("jsonText", obj.toString());
					// Queued with the tag "getCode", which is the same tag getCarList uses.
					RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.example:20008/server/B10003/lease/out" , map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								// On code "0" the activity returns RESULT_OK and clears the static
								// type selection, so the next visit starts empty.
								if (response.getString("code").equals("0")) {
									Const.showToast(TxiCarActivity.this, "提交成功");
									setResult(Activity.RESULT_OK);
									finish();
									UserCarType3Activity.carTypeNameTmp = "";
									UserCarType3Activity.carTypeName = "";
									UserCarType3Activity.carTypeId = "";
									UserCarType3Activity.logo = null;
									UserCarType3Activity.ivIcon = null;
								}else {
									// Any other code shows the server's "info" text and keeps the
									// form open for another try.
									Const.showToast(TxiCarActivity.this,  response.getString("info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("UserCarAddActivity", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Const.showToast(TxiCarActivity.this, "提交失败");
							error.printStackTrace();
						}
					}), "getCode");

				} catch (JSONException e) {
					// Building the JSON failed before any request was queued, so the progress
					// dialog is closed here.
					progress.dismiss();
					Const.showToast(this, e.getMessage());
					e.printStackTrace();
				}
			}
			break;
		// Same debounce and picker as buy time; dialogId 2 tags this picker for onDateSetListener.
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
				DatePickerDialog dialog1 = new DatePickerDialog(this,onDateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH) );
				DatePicker datePicker1 =dialog1.getDatePicker();
				datePicker1.setMaxDate(System.currentTimeMillis());
				dialog1.show();
				dialogId = 2;
			}
			break;
		// Same debounce and picker again, tagged with dialogId 3.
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
				DatePickerDialog dialog2 = new DatePickerDialog(this,onDateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH) );
				DatePicker datePicker2 =dialog2.getDatePicker();
				datePicker2.setMaxDate(System.currentTimeMillis());
				dialog2.show();
				dialogId = 3;
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Formats the picked date as year-month-day with monthOfYear+1 and no zero padding:
	 * monthOfYear 2 and dayOfMonth 5 give "Y-3-5".
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener =new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			Calendar calPick = Calendar.getInstance();
			calPick.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

			String date = new StringBuilder().append(year)
					.append("-").append((monthOfYear+1))
					.append("-").append(dayOfMonth).toString();
			// Only id 1 writes a view here; other ids fall to default and change nothing.
			switch (dialogId) {
			case 1:
				tvBuyTime.setText(date);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * 获取车辆列表
	 */
	public void getCarList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject obj = new JSONObject();
		map.put("jsonText", obj.toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.example:20008/server/B10003/car/getCarList", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Code "4" returns at once and skips the log line; only code "0" with a
					// car_list array fills the form.
					if (response.getString("code").equals("4")) {
						return;
					} else if (response.getString("code").equals("0")) {
						if (response.getJSONObject("data").has("car_list")) {
							ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
							JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
							for (int i = 0; i < list.length(); i++) {
								RepairCar car = new RepairCar();
								JSONObject recordObj = list.getJSONObject(i);
								// getString throws JSONException on a missing key, which ends the
								// parse for the whole list and leaves the form unchanged.
								car.id = recordObj.getString("car_id");
								car.name = recordObj.getString("car_plate");
								car.car_type = recordObj.getString("car_type_name");
								car.buy_time  =  recordObj.getString("buy_time");
								car.car_type_id = recordObj.getString("car_type_id");
								
								cars.add(car);
							}
							// 显示最后一辆车的信息
							if (cars.size() > 0) {
								// One RepairCar is added per array element, so list.length() - 1
								// is the last index of cars.
								RepairCar car = cars.get(list.length() - 1);
								car.checked = true;
								 car_type_id = car.car_type_id;
								 // The first character of the plate goes to the province label and
								 // the rest goes to the number field, where the upper-case watcher
								 // runs on it.
								 String  name = car.name.substring(1);
								tvProvince.setText(car.name.substring(0, 1));
								etCarNumber.setText(name);
								tvBuyTime.setText(car.buy_time);
								tvCarType.setText(car.car_type);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logged for every response that was not code "4", including ones that failed to
				// parse.
				Log.e("ChannelRepairFragment", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}), "getCode");

	}
}
