/*
 * Sets up process-wide services once, on the first init call from an activity, then holds shared
 * user, location and preference state for the app. It sets up cache folders, the image loader, the
 * chat helper, Volley, push, crash reporting and Baidu location. Chat login data lives in the
 * static hxSDKHelper. The contact list and nickname are loaded lazily and cached in fields. A
 * location listener copies each fix into fields and into sp, so sp is created before the listener
 * is registered. Helper methods download images synchronously and ask the server for approval
 * before placing a phone call.
 */
package hk.m4s.healthRecords.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;

import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.chat.ChatHXSDKHelper;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	File cacheDir;
	/**
	 * Assigned in init rather than onCreate, so getInstance returns null until some activity has
	 * called init; onTerminate clears it again.
	 */
	private static MyApplication instance;
	private static String mVideoCachePath;
	private Activity activity;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("MyApplication", "onCreate()");
	}

	/**
	 * Static, so chat account data is shared across the whole process; the user name, password and
	 * logout methods below only delegate to it.
	 */
	public static ChatHXSDKHelper hxSDKHelper = new ChatHXSDKHelper();

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}

	private Map<String, User> contactList;

	/**
	 * Loads from UserDao only once a chat user id exists, then keeps the map until setContactList
	 * replaces it. With no user it returns whatever the field holds, possibly null. It reads
	 * applicationContext, which init sets.
	 */
	public Map<String, User> getContactList() {
		if (getUserName() != null) {
			if (contactList == null) {
				UserDao dao = new UserDao(MyApplication.applicationContext);
				contactList = dao.getContactList();
			}
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setStrangerList(Map<String, User> List) {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
		Log.e("MyApplication", "onTerminate()");
	}

	public static Context applicationContext;
	public static String currentUserNick = "";
	public final String PREF_USERNICKNAME = "usernickname";

	/**
	 * Reads the preference once and caches it; a null result is looked up again on the next call
	 * because the field stays null.
	 */
	public String getUsernNickName() {
		if (userNickName == null) {
			userNickName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_USERNICKNAME, null);
		}
		return userNickName;
	}

	/**
	 * A null nickname is ignored, and the field changes only when commit reports success, so
	 * memory and storage stay in step.
	 */
	public void setUserNickName(String NickName) {
		if (NickName != null) {
			if (PreferenceManager.getDefaultSharedPreferences(applicationContext)
					.edit().putString(PREF_USERNICKNAME, NickName).commit()) {
				userNickName = NickName;
			}
		}

	}

	private String userNickName = null;

	public SharedPreferences sp;

	/**
	 * The instance == null guard makes the body run once per process; later calls, even from other
	 * activities, do nothing. The activity is used only to measure the screen.
	 */
	public void init(Activity activity) {

		if (instance == null) {
			instance = this;
			// cacheDir must be assigned before initImageLoadCofig, which builds its disk cache on
			// it.
			cacheDir = StorageUtils.getOwnCacheDirectory(instance.getApplicationContext(),
					"M4S/Cache");

			File cach = StorageUtils.getOwnCacheDirectory(
					instance.getApplicationContext(), "carmanchat/.nomedia");

			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			if (!cach.exists()) {
				cach.mkdirs();
			}

			initImageLoadCofig();
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				// If the package lookup fails, versionName stays null.
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			Intent intent = new Intent(MyApplication.this,
					UpdateConfigService.class);
			startService(intent);

			if (sp == null) {
				// Created before the location listener is registered, because onReceiveLocation
				// writes to sp.
				sp = getSharedPreferences("B10003_m4s4_sp", MODE_PRIVATE);
			}

			// Set before hxSDKHelper.onInit and before any contact or nickname lookup, since those
			// read this static.
			applicationContext = this;
			hxSDKHelper.onInit(applicationContext);
			MyVolley.init(instance.getApplicationContext());
			XGPushConfig.enableDebug(this, false);
			RequestManager.init(this);

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Const.scrWidth = dm.widthPixels;
			Const.scrHeight = dm.heightPixels;
			// Rounded to an int: a density of 2.75 becomes 3 and 1.5 becomes 2.
			density = Math.round(dm.density);

			SDKInitializer.initialize(this.getApplicationContext());
			mLocationClient = new LocationClient(this.getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);
			initLocation();
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
			strategy.setAppChannel("B10003");

			CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
			// Tags crash reports with the stored phone only when that key exists.
			if (sp.getString("phone", null) != null) {
				CrashReport.setUserId(sp.getString("phone", null));
			}
		}
	}

	public int density;

	public LocationClient mLocationClient;
	private BDLocationListener mMyLocationListener;

	/**
	 * Overwritten by MyLocationListener on each fix; city and province are static so they can be
	 * read without the instance.
	 */
	public double longitude, latitude;
	public float radius, direction;
	public static String city, province;
	public String addr;

	/**
	 * Called by LocationClient for each result; a null result is only logged. Any exception is
	 * caught and logged, so writes made before the failure stay in sp.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				Log.e("百度定位", "定位失败");
				return;
			} else {
				try {

					city = location.getCity();
					province = location.getProvince();

					longitude = location.getLongitude();
					latitude = location.getLatitude();
					radius = location.getRadius();
					direction = location.getDirection();
					String addrStr = location.getAddrStr();
					// Drops the text before the city name. For example, addrStr
					// "XProvinceYCityZRoad" with city "YCity" gives "YCityZRoad". If the city is
					// missing or not found, the whole addrStr is kept, which may be null.
					int cityIndex = (addrStr != null && city != null) ? addrStr
							.indexOf(city) : -1;
					addr = cityIndex >= 0 ? addrStr.substring(cityIndex) : addrStr;
					String temp_provice = null;

					if (location.getDistrict() != null
							&& !location.getDistrict().equals("")) {
						sp.edit()
								.putString("areaName", location.getDistrict())
								.apply();
					}
					if (addr != null && !addr.trim().equals("")) {
						sp.edit().putString("addr", addr).apply();
					} else {
						// A missing or blank address stores an empty string, so an older address
						// does not linger.
						sp.edit().putString("addr", "").apply();
					}
					if (province != null && !province.trim().equals("")) {
						temp_provice = province;
						sp.edit().putString("pro", province).apply();
					}
					if (city != null && !city.trim().equals("")) {
						// The "province" key joins both parts: province "P" and city "C" give
						// "PC", and only one present gives that one. Neither gives null, which
						// SharedPreferences treats as removing the key.
						temp_provice = temp_provice != null ? temp_provice + city : city;
						sp.edit().putString("city", city).apply();
					}
					sp.edit().putString("province", temp_provice)
							.apply();

					// coordinates are stored as raw double bits
					if (latitude > 0.1 && longitude > 0.1) {
						sp.edit()
								.putLong(
										"longitude",
										Double.doubleToLongBits(MyApplication.this.longitude))
								.apply();
						sp.edit()
								.putLong(
										"latitude",
										Double.doubleToLongBits(MyApplication.this.latitude))
								.apply();
					}


				} catch (Exception e) {
					Log.e("百度定位", "定位结果处理失败", e);
				}

			}

		}

	}

	/**
	 * bd09ll selects Baidu latitude/longitude coordinates. The address option is what fills city,
	 * province, district and getAddrStr in each result. requestLocation asks for a fix that
	 * arrives in MyLocationListener.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
	}

	public String versionName;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Removes the token with a synchronous commit before moving to EntranceActivity and finishing
	 * the calling activity.
	 */
	public void reLogin(Activity activity) {
		Log.e("别处登录", "别处登录，退出程序");
		Const.showToast(activity, "账号在别处登录，请重新绑定");
		sp.edit().remove("token").commit();
		Intent intent = new Intent(activity, EntranceActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	@SuppressWarnings("deprecation")
	private void initImageLoadCofig() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				instance.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private List<Activity> mList = new LinkedList<Activity>();

	String res = null;

	private List<Activity> activityLists = new ArrayList<Activity>();

	/**
	 * The newest activity goes to index 0 and duplicates are not re-added, but the activity field
	 * is updated either way.
	 */
	public void pushActivitys(Activity activity) {
		this.activity = activity;
		if (!activityLists.contains(activity)) {
			activityLists.add(0, activity);
		}
	}

	public void popActivitys(Activity activity) {
		activityLists.remove(activity);
	}

	/**
	 * Blocking download, so it must run off the main thread. It waits up to 5 s to connect and 10
	 * s to read. It returns null for a non-200 status, any exception, or bytes BitmapFactory
	 * cannot decode.
	 */
	public Bitmap getBitmapFromNetWork(final String imageUrl) {
		URL url = null;
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		InputStream input = null;
		HttpURLConnection conn = null;
		try {

			url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(false);

			if (conn.getResponseCode() == 200) {
				input = conn.getInputStream();
			} else {
				System.out.println(("图片请求失败"));
				return bitmap;
			}
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
				baos.flush();
			}
			byte[] pic = baos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		} catch (Exception e) {
			System.out.println("e=" + e.toString());
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (input != null) {
					input.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e2) {
				System.out.println("e=" + e2.toString());
			}
		}

		return bitmap;
	}

	/**
	 * Returns the raw response bytes; only a 5 s read timeout is set. It returns null for a
	 * malformed URL or an IOException, which getInputStream also raises for error statuses.
	 */
	public byte[] getImage(String urls) {
		URL url;
		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			url = new URL(urls);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(5000);
			in = conn.getInputStream();
			data = readInputStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Reads until end of stream in 1 KB chunks without closing the stream; the caller closes it.
	 * It returns null if a read fails.
	 */
	public static byte[] readInputStream(InputStream instream) {
		ByteArrayOutputStream bOutstream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = -1;

			while ((len = instream.read(buffer)) != -1) {
				bOutstream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return bOutstream.toByteArray();
	}

	/**
	 * Posts the phone, plus the html_key text before the first '&' (for example "abc&x=1" sends
	 * "abc"). An empty first part or an empty html_type is left out. The call is placed only when
	 * the response code is "0".
	 */
	public void callTel(final String phone, final String html_key,
			final String html_type) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		JSONObject obj = new JSONObject();
		map.put("token", MyApplication.getInstance().sp.getString("token", null));
		try {
			String[] str = html_key.split("&");
			if (!str[0].equals("")) {
				obj.put("html_key", str[0]);
			}
			if (!html_type.equals("")) {
				obj.put("html_type", html_type);
			}
			obj.put("phone", phone);
			map.put("jsonText", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CustomRequest cr = new CustomRequest(Method.POST,
				"http://img.service.example:20008/server/B10003/wheelLife/callTel", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("code").equals("0")) {
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:" + phone));
								// NEW_TASK is needed because the call is started from the
								// application context, not from an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("TelActivity", response.toString());
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Const.showToast(MyApplication.getInstance(), "读取失败"
						+ error.getMessage());
				error.printStackTrace();
			}
		});
		RequestManager.addRequest(cr, "getCode");
	}

}
