/*
 * Edits an existing car record. onCreate fills the form from Intent extras. The plate is split
 * into a one-character prefix and an editable body, and UserCarType3Activity's static carTypeId is
 * seeded from the extras. Tapping the type row opens UserCarType1Activity, and onResume shows a
 * newly chosen name read from the static carTypeName. The three date rows share one
 * DatePickerDialog listener, and dialogId tells it which field to fill. The commit button
 * validates the fields and posts them as one JSON text with the device type and token; on success
 * it clears UserCarType3Activity's shared statics and closes with RESULT_OK.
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

public class UserCarEditActivity extends Activity {
	private MyApplication app;
	private TextView tvProvince;
	private EditText etCarNumber;
	private Intent intent;
	private TextView tvCarType;
    private TextView tvBuyTime;
    private TextView tvInsuranceTime;
    private TextView tvNumberTime;
    private EditText etAvgKm;
    private EditText etPrice;
    private EditText etVin;
    private EditText etSn;
    private ProgressDialog progress;
    private GridView gridView;
    /**
     * Set to true when a date row is tapped and set back to false by a background thread 500 ms
     * later; date-row taps that arrive while it is true open no picker.
     */
    private boolean clickFlag;
	/**
	 * Records which date row opened the picker (1 purchase, 2 insurance, 3 plate). onClick sets it
	 * and onDateSet reads it.
	 */
	private int dialogId;
	
	/**
	 * One listener serves all three date pickers and branches on dialogId to choose the target
	 * field and its checks.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picked day is set to midnight with zero milliseconds, so the comparison with the
			// purchase day, also at midnight, is by whole days. Picking the purchase day itself is
			// not "before" and is accepted.
			Calendar calPick = Calendar.getInstance();
			calPick.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			calPick.set(Calendar.MILLISECOND, 0);
			// DatePicker months are zero-based, so one is added, and nothing is zero-padded: year
			// 2020, month 0, day 5 gives "2020-1-5".
			String date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
			switch (dialogId) {
			case 1:
				// The purchase date needs no cross-check; the picker's max date already blocks
				// future days.
				tvBuyTime.setText(date);
				break;
			case 2:
				// Any text after the first space is dropped so only the date part is split, for
				// example "2019-03-08 00:00:00" becomes "2019-03-08".
				String buyTime = tvBuyTime.getText().toString().trim();
				if (buyTime.contains(" ")) {
					buyTime = buyTime.substring(0, buyTime.indexOf(" "));
				}
				// While the purchase field still shows the R.string.select placeholder there is no
				// date to compare with, so the user is told to pick the purchase date first.
				if (!buyTime.equals(getString(R.string.select))) {
            		String[] ymd = buyTime.split("-");
            		Calendar calBuy = Calendar.getInstance();
            		// Splits year-month-day and subtracts one from the month to return to
            		// Calendar's zero-based months; this expects three numeric parts.
            		calBuy.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1,Integer.parseInt(ymd[2]),0,0,0);
            		calBuy.set(Calendar.MILLISECOND, 0);
            		// An insurance date earlier than the purchase date shows a toast and leaves
            		// the field unchanged.
            		if (calPick.before(calBuy)) {
            			Const.showToast(UserCarEditActivity.this, "日期不能早于购买日期");
    				} else {
    					tvInsuranceTime.setText(date);
    				}
            	}else {
            		Const.showToast(UserCarEditActivity.this, "请先选择购买日期");
            	}
				break;
			case 3:
				// Same purchase-date parsing and check as case 2, but a valid pick fills the plate
				// date.
				buyTime = tvBuyTime.getText().toString().trim();
				if (buyTime.contains(" ")) {
					buyTime = buyTime.substring(0, buyTime.indexOf(" "));
				}
				if (!buyTime.equals(getString(R.string.select))) {
            		String[] ymd = buyTime.split("-");
            		Calendar calBuy = Calendar.getInstance();
            		calBuy.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1,Integer.parseInt(ymd[2]),0,0,0);
            		calBuy.set(Calendar.MILLISECOND, 0);
            		if (calPick.before(calBuy)) {
            			Const.showToast(UserCarEditActivity.this, "日期不能早于购买日期");
    				} else {
    					tvNumberTime.setText(date);
    				}
            	}else {
            		Const.showToast(UserCarEditActivity.this, "请先选择购买日期");
            	}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the static application instance is not available yet, the Application object is cast
		// and initialised here instead.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_car_add);
		intent = getIntent();
		// Seeds the shared type id with the car's current type so a submit without re-picking
		// keeps it. The shared logo is cleared so that a logo is sent only when one is present at
		// submit time.
		UserCarType3Activity.carTypeId = intent.getStringExtra("typeid");
		UserCarType3Activity.logo = null;
		tvProvince = (TextView) findViewById(R.id.user_car_province);
		etCarNumber = (EditText) findViewById(R.id.user_car_carnum);
		// The first character of the stored plate becomes the prefix and the rest becomes the
		// body; a 7-character plate gives 1 + 6, which matches the 6-character rule on submit.
		tvProvince.setText(intent.getStringExtra("number").substring(0, 1));
		etCarNumber.setText(intent.getStringExtra("number").substring(1));
		etCarNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// The watcher removes itself before setText so the change does not fire
				// afterTextChanged again. The cursor is then moved to the end because setText
				// resets it, and the watcher is added back.
				etCarNumber.removeTextChangedListener(this);
				etCarNumber.setText(s.toString().toUpperCase());
				Editable editable = etCarNumber.getEditableText();
				Selection.setSelection(editable, editable.length());
				etCarNumber.addTextChangedListener(this);
			}
		});
		tvCarType = (TextView) findViewById(R.id.user_car_cartype);
		tvCarType.setText(intent.getStringExtra("typeName"));
		
		tvBuyTime = (TextView) findViewById(R.id.user_car_buytime);
		tvBuyTime.setText(intent.getStringExtra("buyTime"));
		tvInsuranceTime = (TextView) findViewById(R.id.user_car_insurancetime);
		tvInsuranceTime.setText(intent.getStringExtra("insuranceTime"));
		tvNumberTime = (TextView) findViewById(R.id.user_car_numbertime);
		tvNumberTime.setText(intent.getStringExtra("numberTime"));
		etAvgKm = (EditText) findViewById(R.id.user_car_avgkm);
		etAvgKm.setText(intent.getStringExtra("avgKm"));
		etPrice = (EditText) findViewById(R.id.user_car_price);
		etPrice.setText(intent.getStringExtra("price"));
		etVin = (EditText) findViewById(R.id.user_car_vin);
		etVin.setText(intent.getStringExtra("vin"));
		// VIN input is forced to upper case with the same remove, set, move-cursor and re-add
		// pattern.
		etVin.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				etVin.removeTextChangedListener(this);
				etVin.setText(s.toString().toUpperCase());
				Editable editable = etVin.getEditableText();
				Selection.setSelection(editable, editable.length());
				etVin.addTextChangedListener(this);
			}
		});
		etSn = (EditText) findViewById(R.id.user_car_sn);
		etSn.setText(intent.getStringExtra("sn"));
		// Serial number input is forced to upper case in the same way.
		etSn.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				etSn.removeTextChangedListener(this);
				etSn.setText(s.toString().toUpperCase());
				Editable editable = etSn.getEditableText();
				Selection.setSelection(editable, editable.length());
				etSn.addTextChangedListener(this);
			}
		});
		
		gridView = (GridView) findViewById(R.id.gridview);
		// The grid lists prefixes from R.array.carcodes; tapping one replaces the prefix and hides
		// the grid.
		final String[] strs = getResources().getStringArray(R.array.carcodes);
		CarProvinceGridViewAdapter adapter = new CarProvinceGridViewAdapter(UserCarEditActivity.this, strs);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tvProvince.setText(strs[position]);
				gridView.setVisibility(View.GONE);
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty shared name is treated as a newly picked type: it is shown and then reset to
		// empty so it is applied only once.
		if (!UserCarType3Activity.carTypeName.equals("")) {
			tvCarType.setText(UserCarType3Activity.carTypeName);
			UserCarType3Activity.carTypeName = "";
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open prefix grid and only leaves the screen when the grid is
		// hidden.
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_car_cartypes:
			// Starts the type-picking chain at its first level.
			Intent i = new Intent(this, UserCarType1Activity.class);
			startActivity(i);
			break;
		case R.id.user_car_province:
			if (gridView.getVisibility() == View.GONE) {
				gridView.setVisibility(View.VISIBLE);
			} else {
				gridView.setVisibility(View.GONE);
			}
			break;
		case R.id.user_car_buytime:
			
			// Ignore repeated taps for 500 ms so only one date picker opens
			if (!clickFlag) {
				clickFlag = true;
				// The thread sleeps 500 ms and then clears the flag. While the flag is set, the
				// else branch breaks out of the switch before any dialog is built.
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
				
			} else {
				break;
			}
			
			Calendar c = Calendar.getInstance();
			// The picker opens on today's date, and setMaxDate stops future days from being
			// chosen.
			DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			DatePicker datePicker = dialog.getDatePicker();
			datePicker.setMaxDate(System.currentTimeMillis());
			dialog.show();
			// Setting dialogId after show() works because onDateSet only runs once the user
			// confirms the dialog.
			dialogId = 1;
			break;

		case R.id.user_car_add_commit:
			// Checks run in order and the first failure shows a toast and stops. The plate body
			// must be exactly 6 characters after trimming, and the type must not be the
			// placeholder. VIN is optional but must be 17 characters when given. Mileage and price
			// reject only the exact text "0".
			if (etCarNumber.getText().toString().trim().equals("")) {
				Const.showToast(UserCarEditActivity.this, "车牌号不能为空");
				etCarNumber.requestFocus();
			} else if (etCarNumber.getText().toString().trim().length() != 6) {
				Const.showToast(UserCarEditActivity.this, "车牌号必须为6位");
				etCarNumber.requestFocus();
			} else if (tvCarType.getText().toString().trim().equals(getString(R.string.user_car_cartype))) {
				Const.showToast(UserCarEditActivity.this, "车型未选择");
			} else if (!etVin.getText().toString().trim().equals("") && etVin.getText().toString().trim().length() != 17) {
				Const.showToast(UserCarEditActivity.this, "VIN必须为17位");
			} else if (etAvgKm.getText().toString().trim().equals("0")) {
				Const.showToast(UserCarEditActivity.this, "年均里程不能为0");
			} else if (etPrice.getText().toString().trim().equals("0")) {
				Const.showToast(UserCarEditActivity.this, "裸车价格不能为0");				
			} else {
				// The progress dialog stays up until the success or error callback dismisses it,
				// or until building the JSON fails.
				progress = ProgressDialog.show(UserCarEditActivity.this, null, "提交中，请稍候...");
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", Const.DEVICE_TYPE);
					// The session token comes from shared preferences and is null when none is
					// stored.
					map.put("token", app.sp.getString("token", null));
					
					JSONObject obj = new JSONObject();
					// The "id" extra identifies which car record the server updates.
					obj.put("car_id", intent.getStringExtra("id"));
					// The plate sent is prefix plus body, with the body not trimmed.
					obj.put("car_plate", tvProvince.getText().toString()+etCarNumber.getText().toString());
					obj.put("buy_time",tvBuyTime.getText().toString());
					// Sends either the type seeded in onCreate or the one in the shared static
					// when the request is built.
					obj.put("car_type_id", UserCarType3Activity.carTypeId);

					// Each optional field is sent only when it has a value: dates must differ from
					// the placeholder, and text fields must be non-empty after trimming.
					if (!tvInsuranceTime.getText().toString().trim().equals(getString(R.string.select))) {
						obj.put("insurance_time", tvInsuranceTime.getText().toString());
					}
					if (!tvNumberTime.getText().toString().trim().equals(getString(R.string.select))) {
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
					
					// The whole record goes out as one string parameter next to device_type and
					// token.
					map.put("jsonText", obj.toString());
					
					CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.example:20008/server/B10003/car/editCar", map,
						new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								// Code "0" means the save succeeded. The shared type statics are
								// then cleared so a later screen does not start with this choice.
								if (response.getString("code").equals("0")) {
									Const.showToast(UserCarEditActivity.this, "保存成功");
									setResult(RESULT_OK);
									finish();
									UserCarType3Activity.carTypeNameTmp = "";
									UserCarType3Activity.carTypeName = "";
									UserCarType3Activity.carTypeId = "";
									UserCarType3Activity.logo = null;
									UserCarType3Activity.ivIcon = null;
								} else {
									// For any other code the server's info text is shown and the
									// form stays open for another try.
									Const.showToast(UserCarEditActivity.this, "保存失败："+response.getString("info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("UserCarAddActivity", response.toString());
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure dismisses the progress dialog and keeps the
							// activity open.
							progress.dismiss();
							Const.showToast(UserCarEditActivity.this, "保存失败"+error.getMessage());
							error.printStackTrace();
						}
					});
					// The request is queued under the tag "getCode".
					RequestManager.addRequest(customRequest, "getCode");
				} catch (JSONException e) {
					// Reached only if putting a value into the JSON object fails; no request is
					// sent.
					progress.dismiss();
					Const.showToast(UserCarEditActivity.this, "保存失败"+e.getMessage());
					e.printStackTrace();
				}
			}
			
			break;
		case R.id.user_car_insurancetime:
			// Same 500 ms tap guard as the purchase row; this picker is tagged 2 so the listener
			// fills the insurance date.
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
				
			} else {
				break;
			}
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			datePicker = dialog.getDatePicker();
			datePicker.setMaxDate(System.currentTimeMillis());
			dialog.show();
			dialogId = 2;
			break;
		case R.id.user_car_numbertime:
			// Same tap guard; tagged 3 so the listener fills the plate date.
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
				
			} else {
				break;
			}
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			datePicker = dialog.getDatePicker();
			datePicker.setMaxDate(System.currentTimeMillis());
			dialog.show();
			dialogId = 3;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
