/*
 * Shows three intro pages in a ViewPager. The enter control saves the app version, opens
 * EntranceActivity, closes this screen and reports the first open to the server. It reads app.sp
 * and versionName, so MyApplication.init must have run.
 */
package hk.m4s.healthRecords.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.view.util.PasswdEncoder;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	private ViewPagerAdapter ivpAdapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initview();
	}

	private void initview() {
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		// A limit of 3 keeps all three pages alive, so swiping never rebuilds them.
		viewPager.setOffscreenPageLimit(3);
		ArrayList<View> views = new ArrayList<View>();
		ImageView welcome_page1 = (ImageView) findViewById(R.id.welcome_page1);
		views.add(welcome_page1);
		ImageView welcome_page2 = (ImageView) findViewById(R.id.welcome_page2);
		views.add(welcome_page2);
		FrameLayout welcome_page3 = (FrameLayout) findViewById(R.id.welcome_page3);
		views.add(welcome_page3);
		ivpAdapter = new ViewPagerAdapter(this, views);
		viewPager.setAdapter(ivpAdapter);
	}

	/**
	 * Only the welcome_enter view is handled; other ids fall through.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_enter:
			MyApplication app = (MyApplication) getApplication();
			// The stored "ver" defaults to the current versionName, so the first launch writes the
			// current version.
			String ver = app.sp.getString("ver", app.versionName);
			if (ver.equals("") || ver == null) {
			} else {
				app.sp.edit().putString("ver", app.versionName).apply();
			}

			// Navigation and finish happen before the request is queued. The response is only
			// logged, and the null error listener means failures go unreported.
			Intent intent = new Intent(this, EntranceActivity.class);
			startActivity(intent);
			finish();
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_type", Const.DEVICE_TYPE);
				// The client id sent is the MD5 of the MAC address from Const.getMacAddress, so
				// the server receives a hash rather than the raw address.
				JSONObject object = new JSONObject().put(
						"cliendId",
						PasswdEncoder.getMD5Str(Const.getMacAddress(WelcomeActivity.this)))
						.put("system_version", app.versionName);
				map.put("jsonText", object.toString());
				CustomRequest cr = new CustomRequest(Method.POST,
						"http://img.service.example:20008/server/B10003/system/firstOpen", map,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.e("WelcomeActivity", response.toString());
							}
						}, null);
				RequestManager.addRequest(cr, "getCode");

			} catch (JSONException e) {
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

}
