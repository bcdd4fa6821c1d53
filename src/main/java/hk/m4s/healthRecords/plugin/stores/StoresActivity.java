/*
 * Shows stores on a Baidu map and lets the user open details for each one. onCreate builds the map
 * centred on the location cached in MyApplication, then posts a request whose response is parsed
 * into Store objects in the stores list. setType draws markers for the stores of one type, or for
 * one store id, and fills the static storesSelect list that StoresSearchActivity reads. A result
 * returned from that search screen calls setType again with the chosen id. Tapping a marker opens
 * an info window with distance, address, a dial button and a link to WebMapActivity, and the back
 * key closes that window before leaving.
 */
package hk.m4s.healthRecords.plugin.stores;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.web.WebMapActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresActivity extends Activity {
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tvLianmeng,tvLiansuo;
	private TextView tvSelected;
	private Handler handler;
	/**
	 * Every store parsed from the server response; entries are only appended, so each response
	 * adds to what is already there.
	 */
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Stores drawn by the latest setType call; it is cleared at the start of each call.
	 */
	private ArrayList<Store> storesSelected = new ArrayList<Store>();
	private int selectIndex;
	/**
	 * Blue markers are used for type 0 stores and red ones for type 1.
	 */
	private BitmapDescriptor mapIconBlue = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_blue);
	private BitmapDescriptor mapIconRed = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_red);
	/**
	 * True while a marker's info window is shown; onBackPressed uses it to close the window
	 * instead of finishing.
	 */
	private boolean isShow;
	private MyApplication app;
	/**
	 * Kept so onDestroy can cancel the request if it is still pending.
	 */
	private Request<?> storesRequest;
	
	boolean isFirstLoc = true;
	/**
	 * Static so StoresSearchActivity can read it; only setType(0, null) fills it, with every type
	 * 0 store, and getStores clears it before that refill.
	 */
	protected static ArrayList<Store> storesSelect = new ArrayList<Store>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the singleton has not been
		// set yet.
		if (app == null){
			app = (MyApplication) getApplication();
	    	app.init(this);
		}
		
		// Created on the main thread; setType posts its zoomToSpan call to it.
		handler = new Handler();
		
		setContentView(R.layout.activity_stores);
		
		// Must follow setContentView because it looks up the map view, and must come before
		// getStores because the response handler draws on mBaiduMap.
		initBaiduMap();
		
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText(getIntent().getStringExtra("title"));
		
		tvSelected = tvLiansuo;
		
		getStores();
	}
	
	
	@Override
	public void onDestroy() {
		// Cancelling a pending request keeps its listener from drawing on the map after the map
		// view is destroyed.
		if (storesRequest != null) {
			storesRequest.cancel();
		}
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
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
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //普通地图, BaiduMap。MAP_TYPE_SATELLITE卫星
		mBaiduMap.setBuildingsEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationEnabled(true);
		// Asks the location client for a fresh fix, but the map is set up at once from the
		// coordinates, radius and direction already cached on app, not from that new fix.
		app.mLocationClient.requestLocation();
		MyLocationData locData = new MyLocationData.Builder()//
				.accuracy(app.radius)// 以下为获取手机当前所在位置精确度半径
				.direction(app.direction)// 此处设置开发者获取到的方向信息，顺时针0-360
				.latitude(app.latitude).longitude(app.longitude)// 经纬度
				.build();
		mBaiduMap.setMyLocationData(locData);  // 设置定位图层

		// Zoom level 15 centred on the cached position; setType and the my-location button use the
		// same status.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());  // 地图状态改变相关接口
		mBaiduMap.animateMapStatus(u);
		
		
	}
	
	private void getStores() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		
		JSONObject jsonText = new JSONObject();
		try {
			jsonText.put("type", "0");
			map.put("jsonText", jsonText.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestManager.addRequest(storesRequest = new CustomRequest(Request.Method.POST, "http://api.stores.example:20008/server/B10003/alliance/getAllianceList", map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	try {
							// Only code "0" with a shop_list array is parsed; any other response
							// is just logged.
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has("shop_list")) {
									JSONArray list = response.getJSONObject("data").getJSONArray("shop_list");
									for(int i=0;i<list.length();i++) {
										// shop_id, title and url are read with getString, so if
										// one is missing the JSONException ends the whole loop,
										// keeping the stores added so far but skipping setType, so
										// no markers are drawn.
										JSONObject obj = list.getJSONObject(i);
										Store store = new Store();
										store.id = obj.getString("shop_id");
										// A store whose type, longitude or latitude is not a
										// number is skipped: latitude "abc" makes parseDouble
										// throw, and continue moves on to the next entry.
										try {
											store.type = Integer.parseInt(obj.getString("type"));
											store.longitude = Double.parseDouble(obj.getString("longitude"));
											store.latitude = Double.parseDouble(obj.getString("latitude"));
										} catch (NumberFormatException e) {
											continue;
										}
										store.name = obj.getString("title");
										if(store.name == null) { store.name = ""; }
										// address and tel are optional; a missing value becomes an
										// empty string, and the marker popup later tests tel for
										// that.
										store.addr = obj.optString("address", null);
										if(store.addr == null) { store.addr = ""; }
										store.url = obj.getString("url");
										store.tel = obj.optString("tel", null);
										if(store.tel == null) { store.tel = ""; }
										
										stores.add(store);
									}
									// Cleared here because setType(0, null) appends to it.
									storesSelect.clear();
									setType(0,null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    	
                    	Log.e("StoresActivity", response.toString());
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	error.printStackTrace();
                    }
                }), "getCode");
	}
	
	/**
	 * Redraws the map with markers for the stores whose type equals type: every such store when id
	 * is null, otherwise only the store with that id. Example: setType(0, "12") clears the map,
	 * finds the type 0 store with id "12", adds one blue marker and zooms to it. Each marker
	 * carries addr, tel and url in its extra Bundle for the popup.
	 */
	private void setType(int type,String id) {
		// Clearing removes the old markers and overlays, so only this call's markers remain.
		mBaiduMap.clear();
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		storesSelected.clear();
		for (Store store : stores) {
			LatLng point;
			OverlayOptions option;
			if (store.type == type) {
				if (type == 0) {
					if (id == null) {
						point = new LatLng(store.latitude,store.longitude);
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						option = new MarkerOptions().title(store.name).position(point).icon(mapIconBlue).extraInfo(bundle);
						overlayOptions.add(option);
						storesSelected.add(store);
						// Only the full type 0 listing fills storesSelect, so the search screen
						// sees every type 0 store rather than a single chosen one.
						storesSelect.add(store);
					} else {
						if (store.id.equals(id)) {
							point = new LatLng(store.latitude,store.longitude);
							Bundle bundle = new Bundle();
							bundle.putString("addr", store.addr);
							bundle.putString("tel", store.tel);
							bundle.putString("url", store.url);
							option = new MarkerOptions().title(store.name).position(point).icon(mapIconBlue).extraInfo(bundle);
							overlayOptions.add(option);
							storesSelected.add(store);
							// For type 0 the scan stops at the first matching id; the type 1
							// branch keeps scanning.
							break;
						}
					}
				}else if(type == 1) {
					if (id == null) {
						point = new LatLng(store.latitude,store.longitude);
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						option = new MarkerOptions().title(store.name).position(point).icon(mapIconRed).extraInfo(bundle);
						overlayOptions.add(option);
						storesSelected.add(store);
					} else {
						if (store.id.equals(id)) {
							point = new LatLng(store.latitude,store.longitude);
							Bundle bundle = new Bundle();
							bundle.putString("addr", store.addr);
							bundle.putString("tel", store.tel);
							bundle.putString("url", store.url);
							option = new MarkerOptions().title(store.name).position(point).icon(mapIconRed).extraInfo(bundle);
							overlayOptions.add(option);
							storesSelected.add(store);
						}
					}
				}
			}
		}
		
		//将OverlayOptions添加进MyOverlayManager里  
		final MyOverlayManager overlays = new MyOverlayManager(mBaiduMap, overlayOptions);
		overlays.addToMap();
		// Listing all stores recentres on the user at zoom 15; a single store is framed by the
		// overlay span instead.
		if (id == null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());  // 地图状态改变相关接口
			mBaiduMap.animateMapStatus(u);
		}else{
			// Posted to the handler so zoomToSpan runs on a later pass of the main thread's queue,
			// after this method returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					overlays.zoomToSpan();
				}
			});
		}
		
		
		// Replaced on every setType call; the listener builds a fresh popup view for each tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {   //  地图View，进行用户的点击事件处理，比如标记物跳转  
			@Override
            public boolean onMarkerClick(final Marker marker) {     
                View view = LayoutInflater.from(StoresActivity.this).inflate(R.layout.map_popup, null);
                
                TextView tvName = (TextView) view.findViewById(R.id.map_popup_name);
                tvName.setText(marker.getTitle());
                
                TextView tvKm = (TextView) view.findViewById(R.id.map_popup_km);
				// These coordinates are kept in preferences as raw long bits and turned back into
				// doubles here; they come from preferences, not from app.latitude.
				final double latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0));
				final double longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0));
				double distance = DistanceUtil.getDistance(marker.getPosition(), new LatLng(latitude, longitude));
                // Under 1000 metres the distance is shown in metres, otherwise in kilometres, both
                // to two decimals: 850.456 gives "850.46m" and 2500 gives "2.50Km".
                if (distance < 1000) {
                	tvKm.setText(String.format("%.2f", distance)+"m");
				}else{
					tvKm.setText(String.format("%.2f", distance/1000)+"Km");
				}
                final Bundle bundle = marker.getExtraInfo();
				TextView tvAddr = (TextView) view.findViewById(R.id.map_popup_addr);
				tvAddr.setText(bundle.getString("addr"));
				
				TextView tvPhone = (TextView) view.findViewById(R.id.map_popup_phone);
				final String tel = bundle.getString("tel");
				tvPhone.setText(tel);
				TextView tvDial = (TextView) view.findViewById(R.id.map_popup_dial);
				TextView nextweb = (TextView)view.findViewById(R.id.nextweb);
				nextweb.setVisibility(View.VISIBLE);
				nextweb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			    		Intent intent = new Intent(StoresActivity.this, WebMapActivity.class);
						intent.putExtra("web_url", bundle.getString("url"));  
						intent.putExtra("web_tel", tel);
						intent.putExtra("latitude", String.valueOf(marker.getPosition().latitude));
						intent.putExtra("longitude", String.valueOf(marker.getPosition().longitude));
						intent.putExtra("name", marker.getTitle());
	    				startActivity(intent);
					}
				});
				
				// An empty tel leaves the dial button with the disabled background and no click
				// listener.
				if (tel.equals("")) {
					tvDial.setBackgroundResource(R.drawable.btnbg_disable);
				}else{
					tvDial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
				    		Intent intent = new Intent(Intent.ACTION_CALL,  Uri.parse("tel:"+tel));  
				    		startActivity(intent);
						}
					});
				}

                // -60 is the vertical offset given to the info window relative to the marker
                // position.
                InfoWindow mInfoWindow = new InfoWindow(view,marker.getPosition(), -60);
                mBaiduMap.showInfoWindow(mInfoWindow);
                
                isShow = true;
                
                // Moves the map centre to the tapped marker at once, without animation.
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(marker.getPosition()).build());  // 地图状态改变相关接口
    			mBaiduMap.setMapStatus(u);
                
				return false;
            }    
        });
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes an open info window; the next one leaves the activity.
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search:
			Intent intent = new Intent(StoresActivity.this,StoresSearchActivity.class);
			// Request code 1; onActivityResult checks only the result code, not this one.
			startActivityForResult(intent, 1);
			break;
		case R.id.map_mypos:
			// Redraws the location layer from app's cached fix and recentres at zoom 15, as
			// initBaiduMap does.
			MyLocationData locData = new MyLocationData.Builder().accuracy(app.radius).direction(app.direction).latitude(app.latitude).longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());  // 地图状态改变相关接口
			mBaiduMap.animateMapStatus(u);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A store picked in the search screen comes back as the "id" extra and is then shown alone
		// on the map; any other result leaves the map as it is.
		if (resultCode == RESULT_OK) {
			setType(0, data.getStringExtra("id"));
		}
	}
	
	@Override  
	   public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);  
	}
}
