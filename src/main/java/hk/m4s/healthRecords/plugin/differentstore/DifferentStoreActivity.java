/*
 * Shows alliance shops on a Baidu map. onCreate sets up the map around the position cached in the
 * application object, then getStores posts one request whose reply fills the shop list and the
 * side menu. setType is the one place that redraws markers: it filters the loaded shops by type
 * and an optional menu or shop id, records what it drew, and sets the marker-click popup again.
 * Menu taps and results from the search screen both go back through setType, and the search screen
 * reads the static storesSelect list that the unfiltered type 1 redraw fills.
 */
package hk.m4s.healthRecords.plugin.differentstore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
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
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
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

public class DifferentStoreActivity extends Activity {
	private MyApplication app;
	/**
	 * Kept so onDestroy can cancel the shop request if it is still in flight.
	 */
	private Request<?> storesRequest;
	
	private TextView tvLiansuo;
	private TextView tvLianmeng;
	private TextView tvSelected;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	/**
	 * Every shop from the last successful load; setType filters this list and never changes it.
	 */
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Shops drawn by the latest setType call; cleared at the start of each call.
	 */
	private ArrayList<Store> storesSelected = new ArrayList<Store>();
	/**
	 * Static so StoresSearchActivity can read it; setType adds type 1 shops to it when called with
	 * no id, and each successful reload empties it first.
	 */
	protected static ArrayList<Store> storesSelect = new ArrayList<Store>();

	/**
	 * Blue markers are drawn for type 0 shops and red ones for type 1.
	 */
	private BitmapDescriptor mapIconBlue = BitmapDescriptorFactory
			.fromResource(R.drawable.map_poi_icon_blue);
	private BitmapDescriptor mapIconRed = BitmapDescriptorFactory
			.fromResource(R.drawable.map_poi_icon_red);
	
	private ListView menu_list;
	private MenuItemAdapter adapter;
	private List<StoreMenu> menuList;
	/**
	 * Used as the type when a search result comes back; nothing shown here changes it, so search
	 * picks always filter type 1 shops.
	 */
	private int selectIndex = 1;
	boolean isFirstLoc = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Falls back to the Application object and initialises it when no shared instance exists
		// yet.
		app = MyApplication.getInstance();
		if (null == app) {
			app = (MyApplication)getApplication();
			app.init(this);
		}

		// Created before any setType call, which needs it to post the zoom step.
		handler = new Handler();

		setContentView(R.layout.activity_differentstores);

		// Must follow setContentView, because it looks up the map view in the inflated layout.
		initBaiduMap();
		
		TextView titile = (TextView)findViewById(R.id.title);
		titile.setText("异业联盟");
		
		menu_list = (ListView)findViewById(R.id.menu_list);
		tvSelected = tvLiansuo;
		
		menu_list.setOnItemClickListener(clickItem);
		// The reply draws on the map and fills the menu list, so both are set up above first.
		getStores();
	}
	
	@Override
    public void onDestroy() {
    	// Cancelling keeps the reply callback from drawing on a map that is about to be destroyed.
    	if (storesRequest != null) {
    		storesRequest.cancel();
    	}
    	// The location layer is switched off before the map view is destroyed and dropped.
    	mBaiduMap.setMyLocationEnabled(false);
    	mMapView.onDestroy();
    	mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
    	// The map view is paused and resumed along with the activity.
    	mMapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
		super.onResume();
    	mMapView.onResume();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * Centres the map at zoom 15 on the position the application object currently holds, and draws
	 * the own-location dot from the same values. requestLocation only asks for a new fix; the
	 * fields read right after it are whatever is cached at that moment.
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);

		mBaiduMap = mMapView.getMap();

		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setBuildingsEnabled(true);
		
		// NORMAL mode with direction shown, and null for the default location icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationEnabled(true);
		app.mLocationClient.requestLocation();
		
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(app.radius).direction(app.direction)
				.latitude(app.latitude).longitude(app.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(15f)
						.target(new LatLng(app.latitude, app.longitude)).build());

		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * Posts a form with the device type, the saved token, type "1" and an empty JSON object as
	 * jsonText; the token entry is null when none is saved. The request is queued under the tag
	 * "getCode".
	 */
	private void getStores() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		
		map.put("type", "1");
		JSONObject o = new JSONObject();
		map.put("jsonText", o.toString());
		RequestManager.addRequest(storesRequest = new CustomRequest(Method.POST,
				"http://stores.example:20008/server/B10003/alliance/getAllianceList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Any code other than "0" leaves the current shops, markers and menu
							// as they were.
							if (response.getString("code").equals("0")) {
						
								// A new list on each reply, but the adapter gets it below only if
								// the reply has a menu_list.
								menuList = new ArrayList<StoreMenu>();
								
								if (response.getJSONObject("data").has("shop_list")) {
									JSONArray list = response.getJSONObject("data").getJSONArray("shop_list");
									// each reload replaces the previously loaded shops
									ArrayList<Store> loaded = new ArrayList<Store>();
									// Shops are parsed into a separate list first, so a JSON or
									// number error on any entry jumps to the catch before stores
									// is cleared, and the old shops stay on the map.
									for (int i = 0; i < list.length(); i ++) {
										JSONObject obj = list.getJSONObject(i);
										Store store = new Store();
										store.id = obj.getString("shop_id");
										// Type and coordinates arrive as strings and are parsed
										// here; a bad value throws NumberFormatException, which is
										// caught below.
										store.type = Integer.parseInt(obj.getString("type"));
										store.longitude = Double.parseDouble(obj.getString("longitude"));
										store.latitude = Double.parseDouble(obj.getString("latitude"));
										store.name = obj.getString("title");
										store.menu_id = obj.getString("menu_id");
										if (null == store.name) {
											store.name = "";
										}
										// A missing address or phone falls back to null and then
										// to an empty string, so the popup can compare tel with ""
										// without a null check.
										store.addr = obj.optString("address", null);
										if (null == store.addr) {
											store.addr = "";
										}
										store.url = obj.getString("url");
										store.tel = obj.optString("tel", null);
										if (null == store.tel) {
											store.tel = "";
										}
										loaded.add(store);
									}
									// storesSelect is emptied here so the setType call below
									// refills it without keeping shops from the earlier load.
									stores.clear();
									storesSelect.clear();
									stores.addAll(loaded);
									// Redraws every type 1 shop in red and recentres on the user's
									// position.
									setType(1, null);
								}
								
								if (response.getJSONObject("data").has("menu_list")) {
									JSONArray lists = response.getJSONObject("data").getJSONArray("menu_list");
									for (int j = 0; j < lists.length(); j ++) {
										JSONObject object = lists.getJSONObject(j);
										StoreMenu store = new StoreMenu();
										store.menu_id = object.getString("menu_id");
										store.menu_img = object.getString("menu_img");
										menuList.add(store);
									}
									
									// The adapter is built on the first menu reply; later replies
									// only swap in the new list.
									if (adapter == null) {
										adapter = new MenuItemAdapter(app, menuList);
										menu_list.setAdapter(adapter);
									} else {
										adapter.list = menuList;
										adapter.notifyDataSetChanged();
									}
								}
							}
			
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Logged for every response this callback receives, including ones whose
						// parsing failed above.
						Log.e("StoresActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only printed; the screen keeps what it showed before.
						error.printStackTrace();
					}
				}), "getCode");
	}

	Handler handler;
	private boolean isShow;
	
	// type 0: blue markers, all or the single shop with the given id;
	// type 1: red markers, all or those of the given menu id
	private void setType(int type, String id) {
		// Removes the markers drawn by the previous call before the new set is added.
		mBaiduMap.clear();
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		storesSelected.clear();
		
		LatLng point;
		
		OverlayOptions option;
		
		for (final Store store : stores) {
			// Shops of the other type are skipped, so type 1 never shows blue markers and type 0
			// never shows red.
			if (store.type != type) continue;
			
			if (type == 1) {
				if (null != id) {
					// An id matches either a menu id or a shop id, so one call serves both menu
					// taps and search picks. For example, id "7" shows the shops whose menu_id is
					// "7" plus any shop whose own id is "7".
					if (store.menu_id.equals(id) || store.id.equals(id)) {
						point = new LatLng(store.latitude, store.longitude);
						
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						
						option = new MarkerOptions()
						.title(store.name)
						.position(point)
						.icon(mapIconRed)
						.extraInfo(bundle);
					
						overlayOptions.add(option);
						
						storesSelected.add(store);
					}
				} else {
					point = new LatLng(store.latitude, store.longitude);
					
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					
					option = new MarkerOptions()
					.title(store.name)
					.position(point)
					.icon(mapIconRed)
					.extraInfo(bundle);
				
					overlayOptions.add(option);
					
					storesSelected.add(store);
					// Only this unfiltered branch adds to the list the search screen reads.
					storesSelect.add(store);
				}
				
			} else if (type == 0) {
				if (null == id) {
					point = new LatLng(store.latitude, store.longitude);
							
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					
					option = new MarkerOptions()
					.title(store.name)
					.position(point)
					.icon(mapIconBlue)
					.extraInfo(bundle);
				
					overlayOptions.add(option);
					
					storesSelected.add(store);
				} else if (store.id.equals(id)) {
					point = new LatLng(store.latitude, store.longitude);
					
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					
					option = new MarkerOptions()
					.title(store.name)
					.position(point)
					.icon(mapIconBlue)
					.extraInfo(bundle);
				
					overlayOptions.add(option);
					
					storesSelected.add(store);
					break;
				}
			}
		}

		final MyOverlayManager overlays = new MyOverlayManager(mBaiduMap, overlayOptions);

		overlays.addToMap();
		
		// With an id, the view is fitted to the drawn markers, and that step is posted to run
		// later on the main thread rather than now. Without an id, the map returns to the user's
		// position at zoom 15.
		if (id != null) {
			handler.post(new Runnable() {
			    @Override
			    public void run() {
			    	overlays.zoomToSpan();
			    }
			});
		} else {
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15f)
							.target(new LatLng(app.latitude, app.longitude)).build());

			mBaiduMap.animateMapStatus(u);
		}
		
		
		// Set again on every redraw. The popup reads everything from the marker itself, so it
		// works for markers from any call.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				View popup = LayoutInflater.from(DifferentStoreActivity.this).inflate(R.layout.map_popup, null);
				TextView tv;
				tv = (TextView)popup.findViewById(R.id.map_popup_name);
				tv.setText(marker.getTitle());
				
				tv = (TextView)popup.findViewById(R.id.map_popup_km);
				// The saved position is stored as raw double bits in long preferences. With
				// nothing saved, both values read as 0, and distances are then measured from
				// latitude 0, longitude 0.
				final double latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0));
				final double longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0));
				double distance = DistanceUtil.getDistance(marker.getPosition(), new LatLng(latitude, longitude));
				// Under 1000 m the distance is shown in metres, otherwise in kilometres; for
				// example, 850.0 shows "850.00m" and 2345.0 shows "2.35Km".
				if (distance < 1000) {
					tv.setText(String.format("%.2f", distance) + "m");
				} else {
					tv.setText(String.format("%.2f", distance / 1000) + "Km");
				}
				
				// Carries the addr, tel and url that setType packed into this marker.
				final Bundle bundle = marker.getExtraInfo();
				
				tv = (TextView)popup.findViewById(R.id.map_popup_addr);
				tv.setText(bundle.getString("addr"));
				
				tv = (TextView)popup.findViewById(R.id.map_popup_phone);
				final String tel = bundle.getString("tel");
				tv.setText(tel);
				
				tv = (TextView)popup.findViewById(R.id.map_popup_dial);
				
				TextView nextweb = (TextView)popup.findViewById(R.id.nextweb);
				nextweb.setVisibility(View.VISIBLE);
				// The web screen gets the shop's url, phone, name and coordinates as strings, with
				// type "0".
				nextweb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(DifferentStoreActivity.this,
								WebMapActivity.class);
						i.putExtra("web_url", bundle.getString("url"));
						i.putExtra("web_tel", tel);
						i.putExtra("latitude", String.valueOf(marker.getPosition().latitude));
						i.putExtra("type", "0");
						i.putExtra("longitude", String.valueOf(marker.getPosition().longitude));
						i.putExtra("name", marker.getTitle());
						
						startActivity(i);
					}
				});
				
				// tel is never null here because parsing replaced a missing phone with "". An
				// empty phone only greys out the dial button and adds no listener.
				if (tel.equals("")) {
					tv.setBackgroundResource(R.drawable.btnbg_disable);
				} else {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
							startActivity(i);
						}
					});
				}
				
				// The popup is anchored at the marker with a y offset of -60; isShow lets the back
				// key close it.
				InfoWindow mInfoWindow = new InfoWindow(popup, marker.getPosition(), -60);
			    mBaiduMap.showInfoWindow(mInfoWindow);
			    isShow = true;
			    MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder()
								.target(marker.getPosition()).build());
				mBaiduMap.setMapStatus(u);
				return false;
			}
		});
		
		
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open popup; only a later press leaves the screen.
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Handles clicks by view id. Back closes the screen, search opens the search screen with
	 * request code 1, and the location button redraws the own-location dot and recentres at zoom
	 * 15 from the cached position.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search:
			Intent intent = new Intent(this, StoresSearchActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.map_mypos:
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(app.radius).direction(app.direction)
			.latitude(app.latitude).longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);

			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15f)
							.target(new LatLng(app.latitude, app.longitude)).build());

			mBaiduMap.animateMapStatus(u);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any OK result counts as a search pick, and its "id"
		// extra filters the markers with selectIndex as the type.
		if (resultCode == RESULT_OK) {
			setType(selectIndex, data.getStringExtra("id"));
		}
	}

	
	/**
	 * A menu tap shows only the type 1 shops of the tapped entry's menu id. Taps before the first
	 * menu reply find no adapter and do nothing.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (null != adapter) {
				StoreMenu store = adapter.list.get(position);
		
				setType(1, store.menu_id);
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
