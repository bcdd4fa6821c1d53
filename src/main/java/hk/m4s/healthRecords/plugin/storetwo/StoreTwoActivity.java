/*
 * Shows companies from a rank-list request as markers on a Baidu map and opens a detail popup when
 * one is tapped. onCreate sets up the map centred on the coordinates the application holds, then
 * posts the request; its response fills stores and calls setType, which rebuilds every marker and
 * the static storesSelect list. StoresSearchsActivity reads storesSelect, and the id it returns
 * through onActivityResult makes setType draw only the matching company. Each marker carries its
 * company's fields in a Bundle, which the popup reads back to fill its texts and to start the
 * booking, navigation, call and web screens.
 */
package hk.m4s.healthRecords.plugin.storetwo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import hk.m4s.healthRecords.channel.repairs.OrderRepairsActivity;
import hk.m4s.healthRecords.channel.web.WebMapActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.utils.MyImageLoader;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTwoActivity extends Activity {
	private MyApplication app;
	private Request<?> storesRequest;
	private Handler handler;
	private Context context;
	
	/**
	 * Every company parsed from the response, in response order; the response handler only appends
	 * to it and nothing here clears it.
	 */
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Companies drawn by the latest setType call: all of stores, or only those whose id matched.
	 */
	private ArrayList<Store> storesSelected = new ArrayList<Store>();
	/**
	 * Static so StoresSearchsActivity can read it without a reference to this activity; refilled
	 * only by a setType call with a null id.
	 */
	protected static  ArrayList<Store> storesSelect= new ArrayList<Store>();
	
	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Default marker icon; mapIconRed starts as this same descriptor and is replaced inside
	 * setType.
	 */
	private BitmapDescriptor mapIconBlue = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_blue);
	private BitmapDescriptor mapIconRed = mapIconBlue;
	boolean isFirstLoc = true; // 是否首次定位
	
	// 菜单栏
	private int selectIndex;
	private TextView tvSelected;
	private TextView tvLiansuo;
	private TextView tvLianmeng;

	private MenuItemAdapter adapter;
	private ListView menu_list;
	private List<StoreMenu> menuList;
	/**
	 * True while a marker popup is open; onBackPressed closes the popup instead of leaving the
	 * screen while it is set.
	 */
	private boolean isShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the singleton is not yet
		// set.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		handler = new Handler();
		context = this;
		setContentView(R.layout.activity_differentstores);
		// The map must exist before getStores runs, because the response handler calls setType,
		// which draws onto mBaiduMap.
		initBaiduMap();
		((TextView)findViewById(R.id.title)).setText("推荐企业");
		menu_list = (ListView) findViewById(R.id.menu_list);
		tvSelected = tvLiansuo;	
		menu_list.setOnItemClickListener(clickItem);
		try {
			// The request runs asynchronously; the JSONException caught here only comes from
			// building the request body, not from parsing the reply.
			getStores();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending request stops Volley from delivering its response, so setType is
		// not called on a destroyed map.
		if (storesRequest != null) {
			storesRequest.cancel();
		}
		mBaiduMap.setMyLocationEnabled(false);
		// The Baidu MapView needs the activity's onDestroy, onPause and onResume forwarded to it
		// by hand.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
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

	/**
	 * Configures the map view, turns on the my-location layer and centres the camera at zoom 18 on
	 * the coordinates the application already holds.
	 */
	private void initBaiduMap() {

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);

		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启建筑物图层
		mBaiduMap.setBuildingsEnabled(true);
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true, null);
		mBaiduMap.setMyLocationConfigeration(config);
		// 定位初始化
		mBaiduMap.setMyLocationEnabled(true);
		// The location data built below reads app's radius, direction and coordinates as they
		// stand at this point; nothing here waits for the requested fix.
		app.mLocationClient.requestLocation();
		
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(app.radius)
		// 此处设置开发者获取到的方向信息，顺时针0-360
		.direction(app.direction).latitude(app.latitude)
		.longitude(app.longitude).build();
		mBaiduMap.setMyLocationData(locData);

		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder()
						.zoom(18.0f)
						.target(new LatLng(app.latitude,app.longitude)).build());
		mBaiduMap.animateMapStatus(u);
		
	}

	/**
	 * Posts the saved token, phone number, province and city to the rank-list endpoint and parses
	 * the reply into Store objects.
	 */
	private void getStores() throws JSONException {

		// Form fields: device type and token go as separate parameters, while the query itself is
		// serialised JSON under jsonText.
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject obj = new JSONObject();
		obj.put("phone_num", app.sp.getString("phone", null));
		obj.put("province", app.sp.getString("pro", null));
		obj.put("city", app.sp.getString("city", null));

		map.put("jsonText", obj.toString());
		RequestManager.addRequest(
				storesRequest = new CustomRequest(1,"http://203.0.113.10:9001/ycyd-interface/B10003/company/ranklist",map, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(	JSONObject response) {
										try {
											// Only code "0" is handled; any other code, or a reply
											// without data.complain_list, leaves stores and the
											// markers as they were.
											if (response.getString("code")	.equals("0")) {// 获取数据成功
												menuList = new ArrayList<StoreMenu>();
												if (response.getJSONObject("data").has("complain_list") ) {
													JSONArray list = response.getJSONObject("data").getJSONArray("complain_list");
													for (int i = 0; i < list.length(); i++) {
														JSONObject obj = list.getJSONObject(i);
														Store store = new Store();
														if(obj.has("companyKey")){
															store.id = obj.getString("companyKey"); }
														// An empty location leaves both coordinates at 0.0
														// and the store is still kept.
														if(!obj.getString("location").equals("")){
															// Location text is longitude first: for
															// "114.1,22.3", parts[0] gives longitude 114.1 and
															// parts[1] latitude 22.3.
															String[] 	parts =obj.getString("location").split(",");
															try {
																store.longitude = Double.parseDouble(parts[0]); //百度经度
																store.latitude  = Double.parseDouble(parts[1]); //百度维度
															} catch (NumberFormatException e) {
																// A non-numeric part skips this entry entirely, so
																// it gets no marker and no search row.
																continue;
															}
														}
														if(obj.has("companyName")){
															store.name = obj.getString("companyName");
														}if(store.name==null){
															store.name="";
														}
														store.addr =obj.optString("address", null);
														if(store.addr==null){
															store.addr="";
														}
														if(obj.has("off")){
															store.state = obj.getString("off");
														}
														if(obj.has("totalcount")){
															store.totalcount = obj.getString("totalcount");
														}
														if(obj.has("uprepairenum")){
															store.nextRepaire = obj.getString("uprepairenum");
														}
														if(obj.has("logourl")){
															store.logourl =obj.getString("logourl");
														}
														if(obj.has("business_scope")){
															store.business_scope = obj.getString("business_scope");
														}
														// companyImg and backUrl are read with getString, so
														// both are required: a missing key throws into the
														// outer catch, parsing stops and setType is not
														// reached.
														store.imageurl = obj.getString("companyImg");
														store.url = obj.getString("backUrl");
														// A missing tel becomes an empty string; the popup
														// relies on it never being null.
														store.tel = obj.optString("tel", null);
														if(store.tel==null){
															store.tel = "";
														}
														stores.add(store);
													}
													// A null id draws every parsed store and refills
													// storesSelect.
													setType(1, null);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										error.printStackTrace();
									}
								}), "getCode");

	}

	/**
	 * Rebuilds the markers from stores: with a null id every store is drawn and copied to
	 * storesSelect, otherwise only stores whose id equals it; then recentres on the user and
	 * installs the marker click handler.
	 */
	private void setType(int type, String id) {

		mBaiduMap.clear(); // 清除地图上当前有的marker
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>(); // 创建覆盖物
		storesSelected.clear();
		// storesSelect is cleared only for a full redraw, so a filtered redraw leaves the full
		// list for the next search.
		if (id == null) {
			storesSelect.clear();
		}
		InputStream inputStream = null;
		for (Store store : stores) {
			inputStream = null;
			try {
				// Each store's companyImg names a file under assets/maps_icons; a file that cannot
				// be opened only prints a trace.
				inputStream = context.getAssets().open("maps_icons/"+  store.imageurl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (inputStream != null) {
				// 把图标缩放后转为BitmapDescriptor
				int len = Math.round(25 * app.density);
				// mapIconRed is overwritten per store and not reset, so a store whose asset fails
				// to open takes the icon of the previous store, or the blue default if none loaded
				// yet.
				mapIconRed = BitmapDescriptorFactory.fromBitmap(Bitmap	.createScaledBitmap(BitmapFactory.decodeStream(inputStream), len, len, false));
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (id != null) {
				// Every store with an equal id is drawn, not just the first one found.
				if (store.id.equals(id)) {// 当selectedID != null，否则显示所有
					LatLng point = new LatLng(store.latitude,store.longitude);
					// Bundle keys, including the spelling totlecount, must match the keys
					// onMarkerClick reads back.
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					bundle.putString("logourl", store.logourl);
					bundle.putString("business_scope", store.business_scope);
					bundle.putString("state", store.state);
					bundle.putString("id", store.id);
					bundle.putString("totlecount", store.totalcount);
					bundle.putString("nextRepaire",store.nextRepaire);
					bundle.putString("name", store.name);
					bundle.putString("latitude", String.valueOf(store.latitude));
					bundle.putString("longitude", String.valueOf(store.longitude));
					OverlayOptions option = new MarkerOptions().title(store.name)
							.position(point).icon(mapIconRed).extraInfo(bundle);
					overlayOptions.add(option);
					storesSelected.add(store); // 当id不为空时，就只包含这唯一一个搜索出来的店面。
				}
			} else {
				LatLng point = new LatLng(store.latitude, store.longitude);
				Bundle bundle = new Bundle();
				bundle.putString("addr", store.addr);
				bundle.putString("tel", store.tel);
				bundle.putString("url", store.url);
				bundle.putString("logourl", store.logourl);
				bundle.putString("business_scope", store.business_scope);
				bundle.putString("state", store.state);
				bundle.putString("totlecount", store.totalcount);
				bundle.putString("nextRepaire", store.nextRepaire);
				bundle.putString("name", store.name);
				bundle.putString("id", store.id);
				bundle.putString("latitude", String.valueOf(store.latitude));
				bundle.putString("longitude", String.valueOf(store.longitude));

				OverlayOptions option = new MarkerOptions().title(store.name)
						.position(point).icon(mapIconRed).extraInfo(bundle);
				overlayOptions.add(option);
				storesSelected.add(store);// 当id为空时，storesSelected数组加入stores中所有的值
				// Only the full-redraw branch feeds storesSelect.
				storesSelect.add(store);
			}
		}

		MyOverlayManager overlays = new MyOverlayManager(mBaiduMap,overlayOptions); // 创造覆盖物管理器
		overlays.addToMap();
		// The camera returns to the user's position at zoom 18 even after a search, not to the
		// found company.
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder()
						.zoom(18.0f)
						.target(new LatLng(app.latitude,app.longitude)).build());
		mBaiduMap.animateMapStatus(u);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// A fresh popup view is inflated on each tap and filled from the marker's title,
				// position and Bundle.
				View view = LayoutInflater.from(StoreTwoActivity.this).inflate(R.layout.map_storepopup, null);
				TextView tvName = (TextView) view.findViewById(R.id.map_popup_name);
				tvName.setText(marker.getTitle());

				TextView tvKm = (TextView) view.findViewById(R.id.map_popup_km);
				// Saved coordinates are stored as the raw long bits of a double; the default 0
				// decodes to 0.0, so with nothing saved the distance is measured from 0,0.
				double latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0));
				double longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0));
				double distance = DistanceUtil.getDistance(marker.getPosition(),
						new LatLng(latitude, longitude));
				// Under 1000 m the text is in metres, otherwise kilometres: 850.0 gives "850.00m",
				// 2340.0 gives "2.34Km".
				if (distance < 1000) {
					tvKm.setText(String.format("%.2f", distance) + "m");
				} else {
					tvKm.setText(String.format("%.2f", distance / 1000) +"Km");
				}
				final Bundle bundle = marker.getExtraInfo();
				String state = bundle.getString("state");
				// State "0" gets the highlight colour and is also the only state in which tapping
				// the name opens the web page.
				if ("0".equals(state)) {
					tvName.setTextColor(Color.parseColor("#23b4cf"));
				}else{
					tvName.setTextColor(Color.parseColor("#ff000000"));
				}

				TextView tvTotal = (TextView) view.findViewById(R.id.map_popup_totla);
				String totlecount = bundle.getString("totlecount");
				// Missing and empty counts both display as 0; the repair count below follows the
				// same rule.
				if (totlecount != null) {
					if (!totlecount.equals("")) {
						tvTotal.setText("综合排名:" + totlecount);
					} else {
						tvTotal.setText("综合排名:"+ "0");
					}
				} else
					tvTotal.setText("综合排名:" + "0");
				TextView tvNextRepaire = (TextView) view.findViewById(R.id.map_popup_nextrepaire);
				String nextRepaire = bundle.getString("nextRepaire");
				if (nextRepaire != null) {
					if (!nextRepaire.equals("")) {
						tvNextRepaire.setText("上个月维修台次:"+ nextRepaire);

					} else {
						tvNextRepaire.setText("上个月维修台次:"+"0");
					}
				} else
					tvNextRepaire.setText("上个月维修台次:"+"0");

				// 手机端导航
				ImageButton gpsbutton = (ImageButton) view.findViewById(R.id.gpsbutton);
				Button button = (Button) view.findViewById(R.id.map_popup);

				TextView tvAddr = (TextView) view.findViewById(R.id.map_popup_addr);
				tvAddr.setText("业务范围:"+ bundle.getString("business_scope"));
				ImageView logoimage = (ImageView) view.findViewById(R.id.repaire_logo);
				String logos = bundle.getString("logourl");
				MyImageLoader.instance().listLoaderImage(logos,logoimage,0);
				TextView  tvPhone = (TextView) view.findViewById(R.id.map_popup_phone);
				// Final so the click listeners below can capture it.
				final String tel = bundle.getString("tel");
				tvPhone.setText("电话:"+ tel);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intents = new Intent(StoreTwoActivity.this,
								OrderRepairsActivity.class);
						intents.putExtra("compny_id", bundle.getString("id"));
						intents.putExtra("compny_name", bundle.getString("name"));
						startActivity(intents);
					}
				});

				gpsbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StoreTwoActivity.this,WebMapActivity.class);
						try {
							// The geo URI is sent whenever com.baidu.BaiduMap is absent; if it is
							// present, the URI is sent only when com.autonavi.minimap is absent,
							// and then only when com.tencent.tencentmap is absent; with all three
							// installed nothing starts.
							if (!isInstallByread("com.baidu.BaiduMap")) {

								// Coordinates come from the Bundle as strings in
								// latitude,longitude order with the name as query, e.g.
								// geo:22.3,114.1?q=name.
								Uri mUri = Uri.parse("geo:"+ bundle.getString("latitude")+ ","+ bundle.getString("longitude") + "?q="+ bundle.getString("name"));
								Intent intents = new Intent(Intent.ACTION_VIEW, mUri);
								startActivity(intents);
							} else {
								if (!isInstallByread("com.autonavi.minimap")) {
									Uri mUri = Uri.parse("geo:"+ bundle.getString("latitude")+ ","+ bundle.getString("longitude") + "?q="+ bundle.getString("name"));
									Intent intents = new Intent(Intent.ACTION_VIEW, mUri);
									startActivity(intents);
								} else {
									if (!isInstallByread("com.tencent.tencentmap")) {
										Uri mUri = Uri.parse("geo:"+ bundle.getString("latitude")+ ","+ bundle.getString("longitude")+ "?q="+ bundle.getString("name"));
										Intent intents = new Intent(Intent.ACTION_VIEW,mUri);
										startActivity(intents);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ImageButton telbutton = (ImageButton) view.findViewById(R.id.telbutton);
				telbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once rather than opening the dialer, and needs the
						// CALL_PHONE permission.
						Intent intents = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + tel));
						startActivity(intents);
					}
				});
				TextView tvDial = (TextView) view.findViewById(R.id.map_popup_dial);
				TextView  nextweb = (TextView) view.findViewById(R.id.nextweb);
				nextweb.setVisibility(View.GONE);
				tvName.setOnClickListener(new View.OnClickListener() { // 点击去网页
							@Override
							public void onClick(View v) {
								// Only a state "0" company opens the web page, carrying its url,
								// phone, coordinates, id and type "1".
								if ("0".equals(state)) {
									Intent intent = new Intent(StoreTwoActivity.this,
											WebMapActivity.class);
									intent.putExtra("web_url", bundle.getString("url"));
									intent.putExtra("web_tel", tel);
									intent.putExtra("latitude", bundle.getString("latitude"));
									intent.putExtra("type", "1");
									intent.putExtra("compny_id", bundle.getString("id"));
									intent.putExtra("longitude", bundle.getString("longitude"));
									intent.putExtra("name", marker.getTitle());
									startActivity(intent);
								}
							}
						});

				// With no phone number the dial text is greyed out and gets no click action.
				if (tel.equals("")) {
					tvDial.setBackgroundResource(R.drawable.btnbg_disable);
				} else {
					tvDial.setOnClickListener(new View.OnClickListener() { // 点击去打电话
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"	+ tel));
									startActivity(intent);
								}
							});
				}

				// A yOffset of -60 places the popup above the marker position rather than over the
				// icon.
				InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -60);
				mBaiduMap.showInfoWindow(mInfoWindow);
				isShow = true;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder()
								.target(marker.getPosition()).build());
				// Pans without animation so the tapped marker sits at the centre, keeping the
				// current zoom.
				mBaiduMap.setMapStatus(u);
				return false;
			}
			
		});
	   
	}

	/**
	 * Reports whether a package is installed by asking PackageManager for its info;
	 * NameNotFoundException means it is absent.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open popup; only a press with none open leaves the
		// screen.
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Dispatches by view id; search opens StoresSearchsActivity with request code 1, whose result
	 * comes back through onActivityResult.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search: // 打开搜索页面并等待返回结果
			Intent intent = new Intent(StoreTwoActivity.this,StoresSearchsActivity.class);
			startActivityForResult(intent, 1);
			break;
		
		case R.id.map_mypos:
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(app.radius)
			.direction(app.direction).latitude(app.latitude)
			.longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			// Zoom 15 here is wider than the zoom 18 used on load and after each redraw.
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());
			mBaiduMap.animateMapStatus(u);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result filters the map; a result without an id
		// extra redraws all stores.
		if (resultCode == RESULT_OK) { // 取返回值，是否成功
			String id = data.getStringExtra("id"); // 获取id
			setType(1, id); // 设置地图上的覆盖物
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	 
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(adapter !=null){
				
					StoreMenu menu = adapter.list.get(position);
					
			}
		}
	};

}
