/*
 * Runs the screen for creating a car-friend group. The user enters a name, picks a subject type
 * from a list fetched from the server, and picks a car series in another activity, whose choice
 * comes back through UserCarType2Activity's static fields. The user also picks a province and city
 * on three wheel views filled from JSON cached in SpUtil under "provinceJson", and adds a logo
 * from the gallery or camera, which is cropped and then uploaded. onClick(View) checks that the
 * fields are filled and no upload is running, then posts them to carFriendInfoAdd; a "0" code
 * opens CreateWaitingActivity and closes this screen.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carclub.CityModel;
import hk.m4s.healthRecords.channel.carclub.DistrictModel;
import hk.m4s.healthRecords.channel.carclub.ProvinceModel;
import hk.m4s.healthRecords.channel.carclub.WorkAdapter;
import hk.m4s.healthRecords.channel.carclub.WorkBean;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the photo-source dialog and as the change listener for all
 * three wheels, so onClick(DialogInterface, int) and onChanged dispatch on which item or wheel
 * fired.
 */
public class CreateCarFriendActivity extends Activity implements DialogInterface.OnClickListener, OnWheelChangedListener {
	private TextView car_type, car_style, proText;
	private LinearLayout click_type, click_style, clcik_arrea;
	private EditText input_name;
	private ImageView back, confirm, create_car;
	private Context context;
	private Button btn_confirm, btn_canle, btn_confirm1, btn_canle1;
	private RelativeLayout select_pro, select_brank;
	private MyApplication app;
	private WorkAdapter workAdapter;
	private List<CityModel> cityList;
	private List<ProvinceModel> proList;
	private List<DistrictModel> disList;
	private ProgressDialog pro;
	/**
	 * Set when a list row is tapped, cleared by btn_canle1; type_id is what the submit request
	 * sends as subjectTypeKey.
	 */
	private String type_id = "", type_name = "";
	/**
	 * Copied from the wheel state only when btn_confirm is pressed, so moving the wheels alone
	 * never changes what is submitted.
	 */
	private String provinceKey, cityKey, areaKey;
	/**
	 * Holds the raw response body of the last successful image upload; it stays null until an
	 * upload succeeds and is sent as logoUrl.
	 */
	String imageUrl;
	/**
	 * True from the moment an upload is queued until its success or error callback runs; the
	 * confirm button refuses to submit while it is set.
	 */
	private boolean uploading;
	private List<WorkBean> workList;
	private ListView listView1;
	private ProgressDialog progress;
	SpUtil sp;
	/**
	 * 所有省
	 */
	protected String[] mProvinceDatas;
	/**
	 * Index-aligned with mProvinceDatas: mProvinceIds[i] is the key of the province named
	 * mProvinceDatas[i].
	 */
	protected String[] mProvinceIds;
	/**
	 * key - 省 value - 市
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by province name, each array index-aligned with the matching mCitisDatasMap array, so
	 * a city wheel position gives both name and key.
	 */
	protected Map<String, String[]> mCitisIdsMap = new HashMap<String, String[]>();

	/**
	 * key - 市 values - 区
	 */
	protected String mCurrentCityID = "";
	protected String mCurrentDistrictID = "";
	protected String mCurrentDistrictName = "";
	/**
	 * Both district maps are keyed by city name; if two provinces contain a city with the same
	 * name, the city parsed last overwrites the earlier arrays.
	 */
	protected Map<String, String[]> mDistrictDatasIdMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前省的名称
	 */
	protected String mCurrentProviceName;
	/**
	 * 当前省的Id
	 */
	protected String mProvinceId = "";
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;
	/**
	 * 滚轮控件
	 */
	private WheelView mViewProvince, mViewCity, mViewDistrict;
	String pronvce = null;
	private final int PIC_FROM_CAMERA = 0x00010006;// 相机

	/**
	 * Marks the tapped row through workAdapter.flags and remembers its key and name; the visible
	 * car_type text changes only when btn_confirm1 is pressed.
	 */
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (workList != null) {
				WorkBean bean = workList.get(position);
				workAdapter.flags = position;
				workAdapter.notifyDataSetChanged();
				type_id = bean.getKeycode();
				type_name = bean.getName();

			}
		}
	};

	private final int PIC_FROM_IMAGE = 0x00010008;// 图库
	private final int PIC_FROM_LOCALPHOTO = 0x00010007;// 裁剪

	private final String imgPath1 = "img1.png";
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		if (app == null) {
			app = (MyApplication) this.getApplication();
			// init receives this activity; the branch runs only when app is still unset on this
			// instance.
			app.init(this);
		}
		setContentView(R.layout.activity_create_car);
		car_type = (TextView) findViewById(R.id.car_type);
		car_style = (TextView) findViewById(R.id.car_style);
		proText = (TextView) findViewById(R.id.province_name);
		click_type = (LinearLayout) findViewById(R.id.clcik_type);
		click_style = (LinearLayout) findViewById(R.id.clcik_car);
		clcik_arrea = (LinearLayout) findViewById(R.id.clcik_arrera);
		input_name = (EditText) findViewById(R.id.create_name);
		back = (ImageView) findViewById(R.id.back);
		confirm = (ImageView) findViewById(R.id.confirm);
		create_car = (ImageView) findViewById(R.id.create_car);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_canle = (Button) findViewById(R.id.btn_canle);
		select_pro = (RelativeLayout) findViewById(R.id.select_pro);
		select_brank = (RelativeLayout) findViewById(R.id.select_brank);

		listView1 = (ListView) findViewById(R.id.listview);

		btn_confirm1 = (Button) findViewById(R.id.btn_confirm1);
		btn_canle1 = (Button) findViewById(R.id.btn_canle1);
		listView1.setOnItemClickListener(clickItems);
		sp = new SpUtil(context);
		// The type request is asynchronous, so its list fills in later; setUpViews must look up
		// the wheels before getPro, reached through setUpData, sets adapters on them.
		getCarSubjectTypeList();
		setUpViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UserCarType2Activity leaves the chosen series name in a static field; it is copied here
		// and reset to "" so it is applied once, while its carId is still read at submission.
		if (!UserCarType2Activity.carName.equals("")) {
			car_style.setText(UserCarType2Activity.carName);
			UserCarType2Activity.carName = "";
		}
	}

	/**
	 * Sends the file at filePath as a multipart request together with the comid field. The request
	 * is tagged "upload" in RequestManager, and imgPath is passed as the part's file name.
	 */
	private void upload(final String imgPath, String filePath) {
		Map<String, String> map = new HashMap<>();
		File file = new File(filePath);
		map.put("comid", "B10003");

		MultipartRequest multipartRequest = new MultipartRequest("http://img.example/upload/uploadServlet.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				uploading = false;
				imageUrl = str;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				uploading = false;
				error.printStackTrace();
				Toast.makeText(context, "图片上传失败，请重新选择", Toast.LENGTH_SHORT).show();
			}
		}, imgPath, file, map);
		// Set before the request is queued, so a confirm tap in the gap cannot slip through before
		// the response arrives.
		uploading = true;
		RequestManager.addRequest(multipartRequest, "upload");
	}

	/**
	 * Crops the image already stored at photoUri; setIntentParams points EXTRA_OUTPUT at the same
	 * uri, so the cropped result overwrites that file.
	 */
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
	}

	public static Bitmap bmpPhoto;

	/**
	 * Returns null when the uri cannot be opened; BitmapFactory also yields null for data it
	 * cannot decode. The stream is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private Uri photoUri;

	/**
	 * Prepares the shared temp file, then starts either the gallery picker or the camera. The DCIM
	 * path ".../carmanchat/tmp.jpg" is created as a directory by mkdirs, and image.jpg is created
	 * inside it, giving photoUri ".../DCIM/carmanchat/tmp.jpg/image.jpg". Any exception is only
	 * logged, and no activity is started.
	 */
	private void doHandlerPhoto(int type) {
		try {
			File fGeneralPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);// SD卡目录
			fGeneralPath = new File(fGeneralPath, "carmanchat" + "/tmp.jpg");
			if (!fGeneralPath.exists())
				fGeneralPath.mkdirs();
			File tempFile = new File(fGeneralPath, "image.jpg");
			if (!tempFile.exists())
				tempFile.createNewFile();
			photoUri = Uri.fromFile(tempFile);

			if (type == PIC_FROM_IMAGE) {
				startActivityForResult(getCropImageIntent(), PIC_FROM_IMAGE);
			} else {
				Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(cameraintent, PIC_FROM_CAMERA);
			}

		} catch (Exception e) {
			Log.i("HandlerPicError", "处理图片出现错误");
		}
	}

	/**
	 * Reports true only when the external storage state is exactly MEDIA_MOUNTED; read-only mounts
	 * count as false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 600x600 JPEG, written to photoUri instead of being returned as
	 * intent data, which is why results are read back from photoUri.
	 */
	private void setIntentParams(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	// 设置省市
	private void setUpData() {
		// getPro already sets the province adapter and calls updateCities when parsing succeeds;
		// this early return covers the case where nothing was cached or parsing failed.
		getPro();
		if (mProvinceDatas == null || mProvinceIds == null) {
			return;
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));

		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		// Only this path sets the district wheel's visible count; getPro sets just the province
		// and city wheels.
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);

		setUpListener();
		setUpData();
	}

	/**
	 * Expects mCurrentProviceName to be set and mCitisDatasMap and mCitisIdsMap to hold arrays for
	 * it. The city wheel's position indexes both arrays. Example: city wheel at 1 gives
	 * mCurrentCityName = cities[1] and mCurrentCityID = cityIds[1].
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		mCurrentCityID = mCitisIdsMap.get(mCurrentProviceName)[pCurrent];
		// 区滚轮重置到第一项
		String[] areaIds = mDistrictDatasIdMap.get(mCurrentCityName);
		// The district wheel is reset to position 0, so the current district becomes the first
		// entry, or "" when the city has no districts.
		mCurrentDistrictID = (areaIds != null && areaIds.length > 0) ? areaIds[0] : "";
		if (areas == null) {
			// A city absent from the map still shows one blank row, so the wheel is never given an
			// empty adapter.
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas.length > 0 ? areas[0] : "";
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Reads name and key from the same index of the two province arrays, resets the city wheel
		// to its first row, and cascades into updateAreas so district state also matches.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mProvinceId = mProvinceIds[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Submits the form. The progress dialog is created on first use and reused afterwards, and
	 * every callback path dismisses it.
	 */
	public void getCarFriendInfoAdd() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = Const.PATH + "CarPhoneByData/carFriendInfoAdd";
		StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				JSONObject json;
				try {
					json = new JSONObject(response);
					if (response != null) {
						// json.get returns the raw value, so this matches only when "code" is the
						// JSON string "0"; a numeric 0 goes to the else branch and its info is
						// shown.
						if (json.get("code").equals("0")) {
							Toast.makeText(context, json.getString("info"), Toast.LENGTH_SHORT).show();
							Intent ints = new Intent(CreateCarFriendActivity.this, CreateWaitingActivity.class);
							startActivity(ints);
							CreateCarFriendActivity.this.finish();

						} else {
							Toast.makeText(context, json.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (progress != null) {
						progress.dismiss();
					}
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println(error);
				if (progress != null) {
					progress.dismiss();
				}

			}

		}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();

					params.put("device_type", Const.DEVICE_TYPE);
					// The token parameter is the value stored under "phone" in the application's
					// SpUtil, or null when absent.
					params.put("token", app.sp.getString("phone", null));

					json.put("logoUrl", imageUrl);
					json.put("name", input_name.getText().toString().trim());
					json.put("subjectTypeKey", type_id);
					json.put("provinceKey", provinceKey);
					json.put("cityKey", cityKey);
					// The series key comes from UserCarType2Activity's static carId, set in that
					// activity, while the name is read from the label onResume filled.
					json.put("carTypeKey", UserCarType2Activity.carId);
					json.put("carTypeName", car_style.getText().toString());
					params.put("jsonText", json.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}

		};
		// Timeout, retry count and backoff multiplier all come from Const, shared with the
		// subject-type request.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Loads the selectable subject types. The first successful response creates the list adapter;
	 * later ones swap its list and refresh, which keeps the selected row flag in workAdapter.
	 */
	public void getCarSubjectTypeList() {

		String url = Const.PATH + "CarPhoneByData/carSubjectTypeList";
		StringRequest postRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				JSONObject json;
				try {
					json = new JSONObject(response);
					if (response != null) {
						// The success code is read from the nested "data" object, but the error
						// text on the else branch is read from the top level.
						JSONObject rep = json.getJSONObject("data");
						// workList is replaced with a new empty list before the code is checked,
						// so a non-zero code leaves workList empty while the adapter keeps showing
						// its previous list.
						workList = new ArrayList<WorkBean>();
						if (rep.get("code").equals("0")) {

							JSONArray arry = rep.getJSONArray("data_items");

							for (int i = 0; i < arry.length(); i++) {
								JSONObject obj = arry.getJSONObject(i);
								WorkBean work = new WorkBean();
								work.setName(obj.getString("name"));
								work.setKeycode(obj.getString("keyCode"));
								workList.add(work);
							}
							if (workAdapter == null) {
								workAdapter = new WorkAdapter(context, workList);
								listView1.setAdapter(workAdapter);
							} else {
								workAdapter.list = workList;
								workAdapter.notifyDataSetChanged();
							}

						} else {
							Toast.makeText(context, json.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "获取类型失败", Toast.LENGTH_SHORT).show();
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "获取类型失败", Toast.LENGTH_SHORT).show();
			}

		}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// The request body carries an empty JSON object, so the server receives only
					// the device type and token.
					params.put("jsonText", json.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Gallery pick intent carrying the same crop extras, so the chosen image is requested at
	 * 600x600 and written to photoUri.
	 */
	public Intent getCropImageIntent() {
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}

	/**
	 * Handles only RESULT_OK results whose request code is not 100. Camera results go to cropping.
	 * Gallery results are shown, saved into photoUri and then cropped. Crop results are shown and
	 * uploaded, so an upload starts only after a successful crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataa) {
		super.onActivityResult(requestCode, resultCode, dataa);
		if (resultCode == Activity.RESULT_OK && requestCode != 100) {
			switch (requestCode) {

			case PIC_FROM_IMAGE:
				Uri uri = dataa.getData();

				if ((uri != null) && (uri.toString().contains("content://"))) {

					// The picked image is shown at once, and its bitmap is taken back from the
					// ImageView so it can be saved to the photoUri file.
					create_car.setImageURI(dataa.getData());

					bitmap = ((BitmapDrawable) create_car.getDrawable()).getBitmap();

					try {
						// 将所选图片写入photoUri对应的文件
						OutputStream out = new FileOutputStream(photoUri.getPath());
						// PNG at quality 100 is written even though the file is named .jpg; the
						// crop step then reads this file.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				onActivityResult(PIC_FROM_LOCALPHOTO, PIC_FROM_LOCALPHOTO, null);
				// 继续进入裁剪
			case PIC_FROM_CAMERA:
				try {
					cropImageUriByTakePhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PIC_FROM_LOCALPHOTO:
				try {
					if (photoUri != null) {
						Bitmap bitmap = decodeUriAsBitmap(photoUri);
						create_car.setImageBitmap(bitmap);
						// The cropped file at photoUri is uploaded under the name "img1.png"; the
						// response sets imageUrl and clears uploading.
						upload(imgPath1, photoUri.getPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}
	}

	/**
	 * Parses the cached area JSON shaped as data.province_list[] of {name, key, city_List[] of
	 * {name, key, area_List[] of {name, key}}}, with "code" read at the top level. It fills the
	 * arrays and maps the wheels use, then shows the provinces. Every parse error is silently
	 * swallowed, which can leave the arrays partly filled.
	 */
	public void getPro() {
		cityList = new ArrayList<CityModel>();
		proList = new ArrayList<ProvinceModel>();
		disList = new ArrayList<DistrictModel>();
		String result = sp.getString("provinceJson");

		try {
			if (result != null && !"".equals(result)) {
				JSONObject jsonObject = new JSONObject(result);
				try {
					JSONObject rep = jsonObject.getJSONObject("data");
					if (jsonObject.get("code").equals("0")) {

						JSONArray array = rep.getJSONArray("province_list");
						mProvinceDatas = new String[array.length()];
						mProvinceIds = new String[array.length()];

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							mProvinceDatas[i] = obj.getString("name");
							final ProvinceModel bean = new ProvinceModel();
							bean.setName(obj.getString("name"));
							if (obj.has("key")) {
								// Without a "key" field the slot in mProvinceIds stays null, and
								// that null becomes provinceKey if this province is confirmed.
								mProvinceIds[i] = obj.getString("key");
								bean.setPro_key(obj.getString("key"));
							}

							JSONArray ary = obj.getJSONArray("city_List");
							String[] cityData = new String[ary.length()];
							String[] cityIds = new String[ary.length()];
							for (int j = 0; j < ary.length(); j++) {
								JSONObject cbj = ary.getJSONObject(j);
								JSONArray arys = cbj.getJSONArray("area_List");
								cityData[j] = cbj.getString("name");
								cityIds[j] = cbj.getString("key");
								CityModel cb = new CityModel();
								cb.setName(cbj.getString("name"));
								cb.setCity_id(cbj.getString("key"));
								cityList.add(cb);
								String[] disData = new String[arys.length()];
								String[] disIds = new String[arys.length()];
								for (int k = 0; k < arys.length(); k++) {
									JSONObject abj = arys.getJSONObject(k);
									disData[k] = abj.getString("name");
									disIds[k] = abj.getString("key");
									final DistrictModel model = new DistrictModel();
									model.setName(abj.getString("name"));
									model.setZipcode(abj.getString("key"));
									disList.add(model);
								}

								mDistrictDatasMap.put(cbj.getString("name"), disData);
								mDistrictDatasIdMap.put(cbj.getString("name"), disIds);

							}
							mCitisDatasMap.put(obj.getString("name"), cityData);
							mCitisIdsMap.put(obj.getString("name"), cityIds);
							bean.setCityList(cityList);
							proList.add(bean);
						}
						// Once the province wheel has its adapter, updateCities fills the city and
						// district wheels from its first position.
						mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));

						mViewProvince.setVisibleItems(7);
						mViewCity.setVisibleItems(7);
						updateCities();
					}

				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

		}
	}

	// 省市滚动
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Each wheel refreshes only what depends on it: a province change cascades through cities
		// to districts, and a city change refreshes only districts.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// newValue indexes the district arrays of the current city directly; a city with no
			// map entry would make this lookup fail.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentDistrictID = mDistrictDatasIdMap.get(mCurrentCityName)[newValue];
		}
	}

	/**
	 * dialog回调方法
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which follows the item order given to builder.setItems: 0 is the gallery and 1 is the
		// camera.
		switch (which) {
		case 0:
			doHandlerPhoto(PIC_FROM_IMAGE);
			break;
		case 1:
			doHandlerPhoto(PIC_FROM_CAMERA);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles taps by view id. The confirm checks run in order (name, series, type, area, pending
	 * upload), and the first failing one shows its message and stops the submission.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirm:
				if (input_name.getText().toString().trim().equals("")) {
					Toast.makeText(context, "请输入名称", Toast.LENGTH_SHORT).show();
				} else if (car_style.getText().toString().trim().equals("")) {
					Toast.makeText(context, "请选择车系", Toast.LENGTH_SHORT).show();
				} else if (car_type.getText().toString().trim().equals("")) {
					Toast.makeText(context, "请选择类型", Toast.LENGTH_SHORT).show();
				} else if (proText.getText().toString().trim().equals("")) {
					Toast.makeText(context, "请选择省市", Toast.LENGTH_SHORT).show();
				} else if (uploading) {
					Toast.makeText(context, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					getCarFriendInfoAdd();
				}

			break;
		case R.id.btn_canle:

			select_pro.setVisibility(View.GONE);
			// Cancelling clears the shown area text, which makes the area check fail on submit,
			// while the keys keep any earlier confirmed values.
			proText.setText("");
			break;
		case R.id.btn_confirm:

			select_pro.setVisibility(View.GONE);
			// Joins the names with a space, for example province "A" and city "B" give "A B". The
			// keys are taken from the wheel state at this moment.
			pronvce = mCurrentProviceName + " " + mCurrentCityName;
			if (pronvce != null) {
				proText.setText(pronvce);
				provinceKey = mProvinceId;
				cityKey = mCurrentCityID;
				areaKey = mCurrentDistrictID;
			}

			break;
		case R.id.btn_canle1:

			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			car_type.setText("");
			type_name = "";
			type_id = "";

			break;
		case R.id.btn_confirm1:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			// Shows the name of the last tapped row, or "" if none was tapped, in which case the
			// type check blocks submission.
			car_type.setText(type_name);
			break;
		case R.id.create_car:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("添加图片");
			builder.setItems(new String[] { "从相册选择", "拍照" }, this);
			builder.create().show();
			break;
		case R.id.clcik_type:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.VISIBLE);
			break;
		case R.id.clcik_arrera:
			select_pro.setVisibility(View.VISIBLE);
			select_brank.setVisibility(View.GONE);
			break;
		case R.id.clcik_car:
			// Opens the series picker with selectCarType "1"; its choice comes back through static
			// fields that onResume reads.
			Intent ints = new Intent(CreateCarFriendActivity.this, UserCarType1Activity.class);
			ints.putExtra("selectCarType", "1");
			startActivity(ints);
			break;
		}
	}

}
