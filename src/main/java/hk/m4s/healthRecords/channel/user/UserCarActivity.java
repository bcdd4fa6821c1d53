/*
 * Loads the signed-in user's car list from the server and shows it in a list through
 * UserCarAdapter. onCreate shows a progress dialog, sets the title from the launching intent's
 * "title" extra, and starts the first fetch. The response is parsed into UserCar objects that back
 * a new adapter. The add button opens UserCarAddActivity, and any RESULT_OK coming back repeats
 * the fetch. The public app and progress fields are also read and replaced by the adapter during
 * deletes.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class UserCarActivity extends Activity {
	//全局变量
	public MyApplication app;
	public ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the singleton is not yet set, fall back to the Application object and initialise it
		// before app.sp is read in getCarList.
		app = MyApplication.getInstance();
		if(app == null){
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Shown before the request is queued; both the success and the error listener dismiss it.
		this.progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_car);
		TextView title = (TextView)this.findViewById(R.id.title);
        title.setText(this.getIntent().getStringExtra("title"));
        this.getCarList();
	}	
	private void getCarList(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// The stored token is sent as-is; it is null when none has been saved.
		map.put("token", app.sp.getString("token", null));
    	JSONObject obj = new JSONObject();
    	// The body carries an empty JSON object, so the request sends no filter fields.
    	map.put("jsonText", obj.toString());
    	CustomRequest requestJson = new CustomRequest(Request.Method.POST,"http://api.example:20008/server/B10003/car/getCarList", map,
    			new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							// Code "0" marks success; any other code shows the server's "info"
							// text and leaves the list as it was.
							if(response.getString("code").equals("0")){
								// A successful response without "car_list" sets no adapter, so any
								// earlier rows stay on screen.
								if(response.getJSONObject("data").has("car_list")){
									JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
									ListView listview =(ListView) findViewById(R.id.listview);
									ArrayList<UserCar> cars = new ArrayList<UserCar>();
									for(int i=0;i<list.length();i++){
										UserCar car = new UserCar();
										JSONObject obj = list.getJSONObject(i);
										car.id = obj.getString("car_id");
										// Logo is optional and stays null when absent, which makes
										// the adapter keep its default car icon.
										if(obj.has("logo")){
											car.logo = obj.getString("logo");
										}
										car.typeId = obj.getString("car_type_id");
										car.typeName = obj.getString("car_type_name");
										car.number = obj.getString("car_plate");
										car.buyTime = obj.getString("buy_time");
										car.avgKm = obj.getString("average_km");
										car.insuranceTime = obj.getString("insurance_time");
										// A blank or whitespace-only insurance time is replaced by
										// the R.string.select text, so the row and the edit screen
										// get a prompt instead of an empty value.
										if(car.insuranceTime.trim().equals("")){
											car.insuranceTime = UserCarActivity.this.getString(R.string.select);
										}
										car.numberTime = obj.getString("plate_time");
										if(car.numberTime.trim().equals("")){
											car.numberTime = UserCarActivity.this.getString(R.string.select);
										}
										car.price = obj.getString("car_price");
										car.vin = obj.getString("vin");
										car.sn = obj.getString("sn");
										
										cars.add(car);
									}
									UserCarAdapter adapter = new UserCarAdapter(UserCarActivity.this, cars);
									listview.setAdapter(adapter);
								}
							}else{
								Const.showToast(UserCarActivity.this, response.getString("info"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Const.showToast(UserCarActivity.this, "数据解析失败，请稍后重试");
						}
						Log.e("UserCarActivity", response.toString());
					}
        		}, 
        		new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						error.printStackTrace();
						Const.showToast(UserCarActivity.this, "网络连接失败，请稍后重试");
					}
        		});
    	RequestManager.addRequest(requestJson, "getCode");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void onClick(View v) {
		Intent intent = null;
    	switch (v.getId()) {
		case R.id.back:
			this.finish();
	        break;
		case R.id.user_car_addcar:
			intent = new Intent(UserCarActivity.this,UserCarAddActivity.class);
			// Request code 1; onActivityResult below does not check the code, so this and the
			// adapter's edit request (2) both trigger a reload.
			startActivityForResult(intent, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads the full list from the server instead of
		// patching rows locally.
		if(resultCode == Activity.RESULT_OK){
			this.getCarList();
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
