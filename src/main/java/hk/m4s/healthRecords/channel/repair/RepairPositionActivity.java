/*
 * Lets the user pick a place on a map and returns its province and city to the calling activity.
 * The map starts centred on the app's stored latitude and longitude at zoom 10, and the
 * my-position button re-centres there at zoom 15. Confirming reverse-geocodes the map point under
 * the centre of the pin image. The async callback either finishes with the address in a RESULT_OK
 * Intent or shows a toast. The lifecycle methods forward to the map view, and onDestroy releases
 * the geocoder.
 */
package hk.m4s.healthRecords.channel.repair;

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
	
	private MapView    mMapView;
	private BaiduMap	mBaiduMap;
	private GeoCoder   mSearch;
	
	private ImageView	ivPos;
	private MyApplication	app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

        setContentView(R.layout.activity_sos_position);
        ivPos = (ImageView) findViewById(R.id.sos_map_pos);
		
		initBaiduMap();
	}
	
	@Override
	public void onDestroy() {
		// Turns off the location layer and destroys the geocoder before the map view, then clears
		// mMapView, all before super.onDestroy.
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The map view must receive pause and resume alongside the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//地图类型一般为正常模式
		mBaiduMap.setBuildingsEnabled(true);
		
		// Starting centre is read once from app.latitude and app.longitude.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
        .zoom(10)
        .target(new LatLng(app.latitude, app.longitude))
        .build());
		mBaiduMap.animateMapStatus(u);
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
		    public void onGetGeoCodeResult(GeoCodeResult result) {
		        // Forward geocoding is never requested here, so both branches are left empty.
		        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		        	//详细地址没有找到
		        }
		        else {
					//详细地址找到。
		        }
		    }
		    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		        	// A failed or empty reverse lookup keeps the screen open so the user can move
		        	// the map and try again.
		        	Const.showToast(RepairPositionActivity.this, "没有找到检索结果");
		        }
		        else {
		        	Intent intent = new Intent();
		        	intent.putExtra("citys", result.getAddressDetail().city);
		        	intent.putExtra("province", result.getAddressDetail().province);
		        	// addr joins province and city with no separator, for example "P" and "C" give
		        	// "PC".
		        	String addr = result.getAddressDetail().province+result.getAddressDetail().city;
		        	intent.putExtra("addr", addr);
		        	// A result is set only after a successful lookup; leaving by Back returns the
		        	// default cancelled result.
		        	setResult(RESULT_OK, intent);
		        	finish();
		        }
		    }
		});

	}
	
	/**
	 * Back finishes without a result. My-position re-centres the map. OK starts the reverse
	 * lookup, whose answer arrives later in the geocoder listener.
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
				
			case R.id.map_mypos:
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
		        .zoom(15)
		        .target(new LatLng(app.latitude, app.longitude))
		        .build());
				mBaiduMap.animateMapStatus(u);
				break;
				
			case R.id.sos_map_ok:
				// Uses the pin image's centre, its x and y plus half its width and height, for
				// example x 100 and width 40 give 120, and converts that point to a map location.
				Projection projecton = mBaiduMap.getProjection();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		        .location(projecton.fromScreenLocation(new Point((int)ivPos.getX() + ivPos.getWidth()/2,(int)ivPos.getY() + ivPos.getHeight()/2))));
		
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
