/*
 * Looks up maintenance-cycle advice for a car type at the mileage the user enters. onClick handles
 * back and search. A search checks the km field, hides the keyboard, shows a progress dialog and
 * posts the car type id from the launching intent, the km value and the stored phone and company
 * key. The response fills two optional sections, prev_list and next_list, each parsed into
 * RepairCycle items for its own RepairCycleAdapter. An absent list hides its section's parent
 * layout.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询维修保养周期
 * 
 * @ClassName: RepairCyclesActivity
 * 
 */
public class RepairCyclesActivity extends Activity {

	public MyApplication app;
	private ProgressDialog progress;
	private EditText etKm;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the shared instance is not set yet, falls back to this activity's Application and
		// initialises it.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_repair_cycle);

		etKm = (EditText) findViewById(R.id.repair_cycle_inputkm);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		case R.id.repair_cycle_search: // 查询

			// 判断是否输入当前公里数
			if (etKm.getText().toString().trim().equals("")) {
				Const.showToast(RepairCyclesActivity.this, "请输入当前公里数");
				return;
			}
			// 隐藏键盘
			imm.hideSoftInputFromWindow(etKm.getWindowToken(), 0); // 强制隐藏键盘

			// 显示等待框
			progress = ProgressDialog.show(RepairCyclesActivity.this, null,
					"正在读取，请稍候...");

			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			try {

				JSONObject jsondata = new JSONObject();
				// Taken from the launching intent's "id" extra.
				jsondata.put("car_type_id", getIntent().getStringExtra("id"));

				jsondata.put("repair_km", etKm.getText().toString());
				jsondata.put("phone_num",
						app.sp.getString("phone", null));
				jsondata.put("comKey",
						app.sp.getString("infokey", null));
				map.put("jsonText", jsondata.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestManager.addRequest(
					new CustomRequest(
							Request.Method.POST,
							"http://203.0.113.10:9001/ycyd-interface/B10003/repair/searchCareCycle",
							map,

							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// Dismissed before parsing, so a parse failure still closes
									// the dialog.
									progress.dismiss();
									try {
										if (response.getString("code").equals(
												"0")) {

											JSONObject data = response
													.getJSONObject("data");
											// 显示优先保养的列表
											ListView listView1 = (ListView) findViewById(R.id.listview1);
											// prev_title is read only when prev_list is present,
											// and a missing title throws, leading to the
											// parse-failure toast.
											if (data.has("prev_list")) {

												String prevTitle = data
														.getString("prev_title");
												((TextView) findViewById(R.id.repair_cycle_km1))
														.setText(prevTitle);
												JSONArray itemArr1 = data
														.getJSONArray("prev_list");
												ArrayList<RepairCycle> items1 = new ArrayList<RepairCycle>();
												for (int i = 0; i < itemArr1
														.length(); i++) {
													RepairCycle item = new RepairCycle();
													JSONObject itemObj = itemArr1
															.getJSONObject(i);
													item.name = itemObj
															.getString("name");

													item.state = itemObj
															.getString("type");
													// user_rate is optional; leaving it null makes the
													// adapter hide the progress bar.
													if (itemObj.has("user_rate"))
														item.user_rate = itemObj
																.getString("user_rate");

													items1.add(item);
												}

												RepairCycleAdapter adapter1 = new RepairCycleAdapter(
														RepairCyclesActivity.this,
														items1);
												// Visibility is toggled on the ListView's parent,
												// which the cast requires to be a LinearLayout.
												listView1.setAdapter(adapter1);
												((LinearLayout) listView1
														.getParent())
														.setVisibility(View.VISIBLE);
											} else {
												((LinearLayout) listView1
														.getParent())
														.setVisibility(View.GONE);

											}

											// 显示建议保养的列表
											ListView listView2 = (ListView) findViewById(R.id.listview2);
											// Parsed the same way as the prev section, with
											// next_title labelling the second list.
											if (data.has("next_list")) {

												String nextTitle = data
														.getString("next_title");
												((TextView) findViewById(R.id.repair_cycle_km2))
														.setText(nextTitle);
												JSONArray itemArr2 = data
														.getJSONArray("next_list");
												ArrayList<RepairCycle> items2 = new ArrayList<RepairCycle>();
												for (int i = 0; i < itemArr2
														.length(); i++) {
													RepairCycle item = new RepairCycle();
													JSONObject itemObj = itemArr2
															.getJSONObject(i);
													item.name = itemObj
															.getString("name");

													item.state = itemObj
															.getString("type");

													if (itemObj.has("user_rate"))
														item.user_rate = itemObj
																.getString("user_rate");

													items2.add(item);
												}

												RepairCycleAdapter adapter2 = new RepairCycleAdapter(
														RepairCyclesActivity.this,
														items2);
												listView2.setAdapter(adapter2);
												((LinearLayout) listView2
														.getParent())
														.setVisibility(View.VISIBLE);
											} else {
												((LinearLayout) listView2
														.getParent())
														.setVisibility(View.GONE);
											}
										} else {
											// A non-zero code shows the server's info and leaves
											// both sections as they were.
											Const.showToast(
													RepairCyclesActivity.this,
													response.getString("info"));
										}

									} catch (JSONException e) {
										// A parse error partway through can leave the first
										// section already filled.
										e.printStackTrace();
										Const.showToast(RepairCyclesActivity.this,
												"数据解析失败，请稍后重试");
									}
									Log.e("RepairCycleActivity",
											response.toString());
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On network failure, shows a retry message after closing the
									// dialog.
									progress.dismiss();
									error.printStackTrace();
									Const.showToast(RepairCyclesActivity.this,
											"网络请求失败，请稍后重试");
								}
							}), "getCode");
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
