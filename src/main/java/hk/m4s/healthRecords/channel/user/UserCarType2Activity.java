/*
 * Shows the series list that UserCarType1Activity left in its static carType2s field. The chosen
 * result is published through static fields. instance points at the live screen while it exists.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hk.m4s.healthRecords.R;

import java.util.ArrayList;

/**
 * 选择车型第二步：所选品牌下的车系列表（按厂商分组）
 */
public class UserCarType2Activity extends Activity {
	// 选中的 "品牌/厂商/车系" 与车系id（selectCarType 为 "1" 时的结果），调用方用 equals 读取，故不能为 null
	public static String carName = "";
	public static String carId = "";
	// 当前品牌名
	public static String carTypeTmp = "";
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this object. That way an
	 * older screen being destroyed does not wipe a newer one.
	 */
	public static UserCarType2Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_user_car_type2);
		ArrayList<UserCarType2> carType2s = UserCarType1Activity.carType2s;
		// A missing list gives an empty screen instead of a crash.
		if (carType2s == null) {
			carType2s = new ArrayList<UserCarType2>();
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new UserCarType2Adapter(this, carType2s));
	}

	/**
	 * Public with a single View argument, the form a layout's android:onClick needs; only the back
	 * id does anything, closing the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
