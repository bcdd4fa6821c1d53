/*
 * Lets the user pick a place by moving a map under a fixed pin and returns its province and city
 * to the caller. onCreate sets the layout and calls initBaiduMap, which centres the map on the
 * app's stored latitude and longitude and registers a GeoCoder listener. The confirm button turns
 * the pin's centre into map coordinates and starts a reverse geocode. On success the listener sets
 * RESULT_OK with citys, province and addr extras and finishes; otherwise it shows a toast and the
 * user can try again. The lifecycle methods forward pause, resume and destroy to the MapView.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

public class RepairPositionActivity extends Activity {
	/**
	 * Drawn over the map; its centre, not a tap, marks the chosen point.
	 */
	private ImageView ivPos;// 地图定位图钉
	private MyApplication app;// 应用程序

	// 百度地图相关
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fallback runs before initBaiduMap reads app.latitude and app.longitude.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_sos_position);
		ivPos = (ImageView) findViewById(R.id.sos_map_pos);
		initBaiduMap();
	}

	/**
	 * 地图定位窗销毁时调用
	 * 
	 */
	@Override
	public void onDestroy() {
		// The location layer, geocoder and map are released here, and mMapView is nulled after its
		// own onDestroy.
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 地图定位窗未获得焦点时调用
	 * 
	 */
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 地图定位窗获得焦点时调用
	 * 
	 */
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 地图定位窗停止时调用
	 * 
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化百度地图
	 * 
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setBuildingsEnabled(true);// 显示建筑物
		// Starts at zoom 10 on the stored position; the my-position button recentres at the closer
		// zoom 15.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(10).target(new LatLng(app.latitude, app.longitude)).build());
		mBaiduMap.animateMapStatus(u);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// Only reverse geocoding is requested in this class, so forward results are not
				// acted on.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 未找到定位

				} else {
					// 获取定位
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// 根据地理坐标获取地址描述
					Intent intent = new Intent();
					intent.putExtra("citys", result.getAddressDetail().city);
					intent.putExtra("province", result.getAddressDetail().province);
					// Province and city are joined with no separator, so province "P" and city "C"
					// give "PC".
					String addr = result.getAddressDetail().province + result.getAddressDetail().city;
					intent.putExtra("addr", addr);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Const.showToast(RepairPositionActivity.this, "没有找到检索结果");
				}
			}
		});
	}

	/**
	 * 按钮点击
	 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.map_mypos: // 地图回到我的位置
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());
			mBaiduMap.animateMapStatus(u);
			break;
		case R.id.sos_map_ok: // 地图定位
			Projection projecton = mBaiduMap.getProjection();
			// The screen point is the pin's centre: a pin at x 300 with width 40 gives x 320, and
			// y is found the same way.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(projecton.fromScreenLocation(new Point((int) ivPos.getX() + ivPos.getWidth() / 2,
					(int) ivPos.getY() + ivPos.getHeight() / 2))));
			break;
		default:
			break;
		}
	}

	/**
	 * 配置发生变化时调用
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
