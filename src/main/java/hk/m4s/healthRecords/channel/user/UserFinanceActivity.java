/*
 * Lets the user view and edit three finance settings: loan amount, repayment start date and number
 * of installments. onCreate first fills the fields from values cached in app.sp, then posts a
 * fetch request. When that succeeds, the server's values replace any that differ, are written back
 * to the cache, and any finance_id is kept. onClick handles back, date picking and saving. Saving
 * validates the fields, skips the request when nothing changed since the last load, then submits,
 * caches the new values and closes on success. The fields money, date and month hold the last
 * loaded values for that change check.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFinanceActivity extends Activity {

	private MyApplication app;
	private EditText etMoney,etMonth;
	/**
	 * money, date and month hold the last values known from the cache or the server. financeId is
	 * set only when the fetch response carries finance_id, and the submit body includes it only
	 * then.
	 */
	private String money,date,month,financeId;
	private TextView tvDate;
	/**
	 * Shown for the duration of a save; every path out of the save (server response, network
	 * error, JSON build failure) dismisses it.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		// When the static instance is null, the Application object is cast and initialised here so
		// that app.sp is usable for the reads below.
		if (app == null) {
			app = (MyApplication)this.getApplication();
			app.init(this);
		}

		setContentView(R.layout.activity_user_finance);
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(this.getIntent().getStringExtra("title"));

		etMoney = (EditText) this.findViewById(R.id.user_finance_money);
		tvDate= (TextView) findViewById(R.id.user_finance_date);
		etMonth = (EditText) this.findViewById(R.id.user_finance_month);

		// Each key may be absent on first use, giving null; only non-null values are copied into
		// the views, so the layout's own text stays otherwise.
		money = app.sp.getString("finance_money", null);
		date = app.sp.getString("finance_date", null);
		month = app.sp.getString("finance_month", null);

		// Both focus listeners move the cursor to the end of the existing text when the field
		// gains focus.
		etMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etMoney.setSelection(etMoney.getText().toString().length());
				}
			}
		});
		etMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etMonth.setSelection(etMonth.getText().toString().length());
				}
			}
		});
		if(money!=null){
			etMoney.setText(money);
		}
		if(date!=null){
			tvDate.setText(date);
		}
		if(month!=null){
			etMonth.setText(month);
		}

		// The fetch sends device_type, the stored token (null if none is stored) and an empty JSON
		// object as jsonText.
		Map<String, String> map= new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject obj=new JSONObject();
		map.put("jsonText", obj.toString());
		Log.e("金融设置获取接口", "URL:"+"http://health.example:20008/server/"+"B10003/finance/getFinanceSetting"+"\n参数："+map.get("jsonText"));
		RequestManager.addRequest(new CustomRequest(Method.POST, "http://health.example:20008/server/"+"B10003/finance/getFinanceSetting", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The code "0" means success; any other code shows the server's info text and
					// closes the activity.
					if(response.getString("code").equals("0")){
						JSONObject data=response.getJSONObject("data");
						String str;
						// Each key is optional, and an absent key keeps the cached value. Example:
						// cached money "5000" and server loan_money "6000" set both money and the
						// field to "6000".
						if(data.has("loan_money")){
							str=data.getString("loan_money");
							if(money==null||!str.equals(money)){
								money=str;
								etMoney.setText(money);
							}
						}
						if(data.has("start_time")){
							str=data.getString("start_time");
							if(date==null||!str.equals(date)){
								date=str;
								tvDate.setText(date);
							}
						}
						if(data.has("count")){
							str=data.getString("count");
							if(month==null||!str.equals(month)){
								month=str;
								etMonth.setText(month);
							}
						}
						// The merged values are cached. SharedPreferences treats putString with
						// null as a removal, so a value still null clears its key.
						app.sp.edit()
						.putString("finance_money", money)
						.putString("finance_date", date)
						.putString("finance_month", month)
						.apply();
						if(data.has("finance_id")){
							financeId=data.getString("finance_id");
						}
					}else{
						Const.showToast(UserFinanceActivity.this, "读取设置失败："+response.getString("info"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("UserFinanceActivity", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows the error message and closes the activity.
				Const.showToast(UserFinanceActivity.this, "读取设置失败"+error.getMessage());
				error.printStackTrace();
				finish();
			}
		}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_finance_date:
			Calendar c= Calendar.getInstance();
			Date myDate=new Date();;
			c.setTime(myDate);
			// Any text other than the unset literal is split on '-' as year-month-day. The middle
			// part is reduced by one because DatePickerDialog months are zero-based, so a middle
			// part of 3 opens the picker on month index 2.
			if(!tvDate.getText().toString().trim().equals("请选择")){
				String str=tvDate.getText().toString().trim();
				String[] strs=str.split("-");
				int months=Integer.parseInt(strs[1])-1;
				new DatePickerDialog(this, onDateSetListener,
						Integer.parseInt(strs[0]), 
						months,
						Integer.parseInt(strs[2])
						).show();
			}else{
				// With no date chosen yet, the picker opens on today's date from the Calendar
				// built above.
				new DatePickerDialog(this, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
			break;
		case R.id.user_finance_save:
			// Checks run in order: amount empty, amount "0", installments empty, installments "0",
			// date unset. The first failure shows a message and returns without sending anything;
			// the zero checks compare the trimmed text with the literal "0".
			if(etMoney.getText().toString().trim().equals("")){
				Const.showToast(this, "贷款金额不能为空");
				etMoney.requestFocus();
				return;
			}
			if(etMoney.getText().toString().trim().equals("0")){
				Const.showToast(this, "贷款金额不能为0");
				etMoney.requestFocus();
				return;
			}
			if(etMonth.getText().toString().trim().equals("")){
				Const.showToast(this, "分期数不能为空");
				etMonth.requestFocus();
				return;
			}
			if(etMonth.getText().toString().trim().equals("0")){
				Const.showToast(this, "分期数不能为0");
				etMonth.requestFocus();
				return;
			}
			if(tvDate.getText().toString().trim().equals("请选择")){
				Const.showToast(this, "起始还款日期未选择");
				return;
			}

			// The request is skipped only when all three trimmed fields equal the last loaded
			// values; if any of money, date or month is null, a request is always sent.
			if(money!=null&&money.equals(etMoney.getText().toString().trim())
					&&date!=null&&date.equals(tvDate.getText().toString().trim())
					&&month!=null&&month.equals(etMonth.getText().toString().trim())
					){
				Const.showToast(this, "没做任何改变");
				return;
			}

			progress=ProgressDialog.show(this, null, "提交中，请稍候...");
			try {
				Map<String, String> map= new HashMap<String, String>();
				map.put("device_type", Const.DEVICE_TYPE);
				map.put("token", app.sp.getString("token", null));
				JSONObject obj=new JSONObject();

				// The body carries the raw field text, while the checks above compare trimmed
				// text.
				obj.put("loan_money", etMoney.getText().toString())
				.put("start_time", tvDate.getText().toString())
				.put("count", etMonth.getText().toString());
				if(financeId!=null){
					obj.put("finance_id", financeId);
				}
				map.put("jsonText", obj.toString());
				Log.e("金融设置提交接口", "URL:"+"http://health.example:20008/server/"+"B10003/finance/submitFinanceSetting"+"\n参数："+map.get("jsonText"));
				RequestManager.addRequest(new CustomRequest(Method.POST, "http://health.example:20008/server/"+"B10003/finance/submitFinanceSetting", map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is dismissed first so that it closes whatever the outcome.
						progress.dismiss();
						try {
							if(response.getString("code").equals("0")){
								Const.showToast(UserFinanceActivity.this, "保存成功");
								// On success the cache is refreshed from the fields, not from
								// money, date and month. A non-zero code leaves the activity open
								// so the user can retry.
								app.sp.edit()
								.putString("finance_money", etMoney.getText().toString())
								.putString("finance_date", tvDate.getText().toString())
								.putString("finance_month", etMonth.getText().toString())
								.apply();
								finish();
							}else{
								Const.showToast(UserFinanceActivity.this, "保存失败："+response.getString("info"));
							}
						} catch (JSONException e) {
							Const.showToast(UserFinanceActivity.this, "保存失败"+e.getMessage());
							e.printStackTrace();
						}
						Log.e("UserFinanceActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserFinanceActivity.this, "保存失败"+error.getMessage());
						error.printStackTrace();
					}
				}), "getCode");
			} catch (JSONException e) {
				// Reached only when building the JSON body throws; the dialog opened above must be
				// closed here.
				progress.dismiss();
				Const.showToast(this, "保存失败"+e.getMessage());
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//起始还款日期选择监听器，以 年-月-日 格式写入日期
	DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {       
			// monthOfYear is zero-based, so one is added, and no zero padding is applied. Month
			// index 2 with day 5 gives a text ending in "-3-5", which the split in onClick reads
			// back.
			String str = year + "-" +(monthOfYear+1) + "-" + dayOfMonth;

			tvDate.setText(str);
		}
	};

}
