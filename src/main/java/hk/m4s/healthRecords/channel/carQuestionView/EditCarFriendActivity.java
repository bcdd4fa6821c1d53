/*
 * Edits an existing car-friend club, identified by the launching intent's "keyCode" extra, and can
 * also disband it. onCreate fetches the subject-type list; its success handler then requests the
 * club's current details, which fill the form and the state fields that the save request later
 * sends back. A three-wheel province/city/district picker is built from province JSON cached in
 * SpUtil. A new logo is picked from the gallery or camera, cropped into the shared photoUri file,
 * shown and uploaded, and the upload response becomes imageUrl. A car type chosen in another
 * activity comes back through static fields of UserCarType2Activity that onResume reads.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.squareup.picasso.Picasso;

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

public class EditCarFriendActivity extends Activity implements DialogInterface.OnClickListener, OnWheelChangedListener,OnItemClickListener, OnDismissListener{
	private Button care_te_btn;
	/**
	 * Request codes that onActivityResult switches on: PIC_FROM_CAMERA and PIC_FROM_IMAGE mark the
	 * camera and gallery results, and PIC_FROM_LOCALPHOTO marks the result of the crop step.
	 */
	private final int PIC_FROM_CAMERA = 0x10086;
	private final int PIC_FROM_IMAGE = 0x10088;
	private final int PIC_FROM_LOCALPHOTO = 0x10087;
	private String carTypeKey = "";
	private String carTypeName = "";
	/**
	 * Passed to upload as its parm argument, together with the cropped file's path.
	 */
	private final String imgPath1 = "img1.png";
	/**
	 * Holds the logo address, either the raw response of the last successful upload or the logoUrl
	 * loaded from the server; the confirm button refuses to save while it is null or empty.
	 */
	String imageUrl;
	private EditText input_name;
	private Bitmap bitmap;
	private Button btn_confirm1;
	private Button btn_canle1;
	/**
	 * Set by clickItems from the tapped subject type and sent as subjectTypeKey; btn_canle1 clears
	 * both to "".
	 */
	private String type_id = "";
	private String type_name = "";
	/**
	 * Filled from the loaded club details and replaced when the wheel picker's confirm button is
	 * pressed; the save request sends provinceKey and cityKey.
	 */
	private String provinceKey;
	private String cityKey;
	private String areaKey;
	private String subjectTypeKey;
	private AlertView mAlertView;
	/**
	 * pro is used by upload and pr by disband; progress is shared by the subject-list, details and
	 * save requests, so the details response dismisses the dialog that the subject-list request
	 * opened.
	 */
	private ProgressDialog pro;
	private ProgressDialog pr;
	SpUtil sp;
	private ProgressDialog progress;
	private ImageView back;
	private ImageView confirm;
	private ImageView create_car;
	private Button btn_confirm;
	private Button btn_canle;
	private TextView car_type;
	private TextView car_style;
	private TextView proText;
	private RelativeLayout select_pro;
	private RelativeLayout select_brank;
	String pronvce = null;
	private LinearLayout click_type;
	private LinearLayout click_style;
	private LinearLayout clcik_arrea;
	private RelativeLayout click_owner;
	public static Bitmap bmpPhoto;
	private MyApplication app;
	private Context context;
	private Uri photoUri;
	/**
	 * Parallel arrays indexed by the province wheel position: the name and the key at the same
	 * index describe one province.
	 */
	protected String[] mProvinceDatas;
	protected String[] mProvinceIds;
	/**
	 * Keyed by province name; the name and id arrays for one province line up index by index with
	 * the city wheel.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mCitisIdsMap = new HashMap<String, String[]>();
	protected String mCurrentCityName;
	protected String mCurrentCityID = "";
	protected String mCurrentProviceName;
	protected String mCurrentDistrictID = "";
	protected String mCurrentDistrictName = "";
	/**
	 * Keyed by city name, so a city name that appears under two provinces keeps only the districts
	 * of the one parsed last.
	 */
	protected Map<String, String[]> mDistrictDatasIdMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected String mProvinceId = "";
	/**
	 * 所有城市集合
	 */
	private List<CityModel> cityList;
	/**
	 * 所有省集合
	 */
	private List<ProvinceModel> proList;
	/**
	 * 所有地区集合
	 */
	private List<DistrictModel> disList;
	/**
	 * 省布局
	 */
	private WheelView mViewProvince;
	/**
	 * 市布局
	 */
	private WheelView mViewCity;
	/**
	 * 县布局
	 */
	private WheelView mViewDistrict;
	/**
	 * Rebuilt on each subject-list response; positions match the list view rows that clickItems
	 * receives.
	 */
	private List<WorkBean> workList;
	private ListView listView1;
	private WorkAdapter workAdapter;

	/**
	 * Hands photoUri to the system crop action; the extras from setIntentParams make the crop
	 * write back into photoUri, and the result arrives as PIC_FROM_LOCALPHOTO.
	 */
	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
	}

	/**
	 * 根据Uri返回Bitmap
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the URI cannot be opened, and also when BitmapFactory cannot decode
		// the stream; the stream is closed in every case once opened.
		Bitmap bitmap = null;
		try {
			// 读取uri所在的图片
			InputStream in = this.getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Makes sure image.jpg exists inside a DCIM subdirectory and stores its URI in photoUri, which
	 * the crop and upload steps reuse. It then starts either the gallery picker with crop extras
	 * or the camera with photoUri as its output; any exception is only logged and nothing is
	 * launched.
	 */
	private void doHandlerPhoto(int type) {
		try {
			// 保存裁剪后的图片文件
			File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "carmanchat/tmp.jpg");

			if (!pictureFileDir.exists()) {
				// mkdirs creates the full path, including its last segment, as a directory, so
				// picFile is created inside it.
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir, "image.jpg");

			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);

			if (type == PIC_FROM_IMAGE) {
				// 从相册图片获取
				startActivityForResult(getCropImageIntent(), PIC_FROM_IMAGE);
			} else {
				// 拍摄
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(imageCaptureIntent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			Log.i("HandlerPicError", "处理图片出现错误");
		}
	}

	/**
	 * Returns true only for the MEDIA_MOUNTED state; a read-only mount or any other state gives
	 * false.
	 */
	public static boolean hasSdcard() {
		// sdcard挂载是否成功
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 设置裁剪参数
	 * 
	 * @param intent
	 */
	private void setIntentParams(Intent intent) {
		// Asks for a square 1:1 crop scaled to 600 by 600, saved as JPEG to photoUri rather than
		// returned in the result intent ("return-data" false), so result handling reads the file
		// at photoUri.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 保存路径
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * getPro fills the arrays from the cache; with no cached province JSON mProvinceDatas stays
	 * null and the wheels are left without adapters.
	 */
	private void setUpData() {
		getPro();
		if (mProvinceDatas == null) {
			return;
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Brings the city and district wheels in line with the province wheel's current item.
		updateCities();
		updateAreas();
	}

	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * The wheels are looked up first because both the listener setup and the data setup
	 * dereference them.
	 */
	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		setUpListener();
		setUpData();
	}

	/**
	 * Reads the city wheel position, resolves the city name and id through the current province's
	 * maps, and resets the district wheel to its first entry. Example: the province at index 0 has
	 * cities [A, B] and the city wheel is at 1, so mCurrentCityName is B, mCurrentCityID is the
	 * second city id, and the district becomes B's first district.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		// 得到城市ID（城市编码）
		mCurrentCityID = mCitisIdsMap.get(mCurrentProviceName)[pCurrent];
		// 得到地区ID（地区编码）
		String[] areaIds = mDistrictDatasIdMap.get(mCurrentCityName);
		// A city without district ids leaves mCurrentDistrictID as "".
		mCurrentDistrictID = (areaIds != null && areaIds.length > 0) ? areaIds[0] : "";
		if (areas == null) {
			// With no district list the wheel shows a single blank entry and the district name
			// becomes "".
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas.length > 0 ? areas[0] : "";

		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * Reads the province name and id at the province wheel position, resets the city wheel to its
	 * first entry and cascades into updateAreas, so all three selections stay consistent.
	 */
	private void updateCities() {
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
	 * Shows the pro dialog, creating it once and reusing it afterwards, then queues a multipart
	 * upload of the file at the path `files` with a fixed comid form field, tagged "upload" in
	 * RequestManager. On success the raw response string becomes imageUrl, which the save request
	 * sends as logoUrl; on failure imageUrl is left unchanged and a toast is shown.
	 */
	private void upload(String parm, String files) {
		if (pro == null) {
			pro = ProgressDialog.show(this, null, "上传中，请稍候...");
		} else {
			pro.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		File file = new File(files);
		map.put("comid", "B10003"); // 商户标识
		MultipartRequest uploadRequest = new MultipartRequest("http://img.upload.example/upload/uploadServlet.do", new Response.Listener<String>() {
			// 请求成功响应回调监听
			@Override
			public void onResponse(String response) {
				if (pro != null) {
					pro.dismiss();
				}
				imageUrl = response;
			}
		}, new Response.ErrorListener() {
			// 请求失败响应回调监听
			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
				if (pro != null) {
					pro.dismiss();
				}
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}, parm, file, map);
		RequestManager.addRequest(uploadRequest, "upload");
	}

	/**
	 * Posts the edited club to the carFriendUserCenterEdit endpoint. A response code of "0" closes
	 * the activity; any other code shows the server's info text and keeps the form open.
	 */
	public void getCarFriendInfoAdd() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = Const.PATH + "CarPhoneByData/carFriendUserCenterEdit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (response != null) {
						// get returns the stored JSON value, so this matches only a string "0"; a
						// numeric 0 in the response would take the else branch.
						if (jsonObject.get("code").equals("0")) {
							finish();
						} else {
							Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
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
			public void onErrorResponse(VolleyError arg0) {
				System.out.println(arg0);
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is the "phone" value from app.sp, or null when it is absent.
					params.put("token", app.sp.getString("phone", null));
					json.put("logoUrl", imageUrl);
					// The same "keyCode" extra is sent as friendInfoKey by the details, save and
					// disband requests.
					json.put("friendInfoKey", getIntent().getStringExtra("keyCode"));
					json.put("name", input_name.getText().toString().trim());
					json.put("subjectTypeKey", type_id);
					json.put("provinceKey", provinceKey);
					json.put("cityKey", cityKey);
					json.put("carTypeKey", carTypeKey);
					json.put("carTypeName", carTypeName);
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
	 * Loads the club's current details. It opens no dialog of its own and dismisses the one left
	 * open by getCarSubjectTypeList, which calls it after a successful type list. Code "0" inside
	 * the data object fills the views and fields, so saving without changes resends the same
	 * values; code "1" shows the info text.
	 */
	public void getCarFriendInfoByKey() {
		String url = Const.PATH + "CarPhoneByData/carFriendInfoByKey";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (response != null) {
						JSONObject rep = jsonObject.getJSONObject("data");
						if (rep.get("code").equals("0")) {
							input_name.setText(rep.getString("name"));

							// The logo is loaded only for a non-empty URL, with a placeholder
							// while it loads; imageUrl is still assigned, so an empty logo makes
							// the confirm button ask for one.
							if (rep.getString("logoUrl") != null && !rep.getString("logoUrl").equals("")) {
								Picasso.with(context).load(rep.getString("logoUrl")).placeholder(R.drawable.commodity_logo_default).into(create_car);
							}
							imageUrl = rep.getString("logoUrl");
							type_id = rep.getString("subjectTypeKey");
							car_style.setText(rep.getString("carTypeName"));
							carTypeName = rep.getString("carTypeName");
							carTypeKey = rep.getString("carTypeKey");
							cityKey = rep.getString("cityKey");
							provinceKey = rep.getString("provinceKey");
							proText.setText(rep.getString("provinceName"));
							if (rep.getString("provinceName") != null) {
								if (rep.getString("cityName") != null) {
									// Replaces the province-only text with the province and city
									// names joined without a separator.
									proText.setText(rep.getString("provinceName") + rep.getString("cityName"));
								}
							}
							car_type.setText(rep.getString("subjectTitle"));

						} else if (rep.get("code").equals("1")) {
							Toast.makeText(context, rep.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friendInfoKey", getIntent().getStringExtra("keyCode"));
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
	 * Runs after the disband confirmation in onItemClick. It shows the pr dialog, posts the club
	 * key, and on code "0" shows the server's message and closes the activity.
	 */
	public void getCarFriendInfoDisband() {
		if (pr == null) {
			pr = ProgressDialog.show(EditCarFriendActivity.this, null, "正在解散，请稍候...");
		} else {
			pr.show();
		}
		String url = Const.PATH + "CarPhoneByData/carFriendInfoDisband";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (pr != null) {
					pr.dismiss();
				}
				JSONObject jsonObject;
				if (response != null) {
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.get("code").equals("0")) {
							Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (pr != null) {
							pr.dismiss();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (pr != null) {
					pr.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friendInfoKey", getIntent().getStringExtra("keyCode"));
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
	 * Shows progress and fetches the subject types. On code "0" it creates the adapter the first
	 * time, or on later calls swaps in the new list, and then chains getCarFriendInfoByKey, which
	 * dismisses progress when it completes. On a failure code, a JSON error or a network error,
	 * the dialog is dismissed here.
	 */
	public void getCarSubjectTypeList() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = Const.PATH + "CarPhoneByData/carSubjectTypeList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						JSONObject rep = jsonObject.getJSONObject("data");
						// workList is replaced before the code check, so after a failure code it
						// is an empty list.
						workList = new ArrayList<WorkBean>();
						if (rep.get("code").equals("0")) {
							JSONArray arry = rep.getJSONArray("data_items");
							for (int i = 0; i < arry.length(); i++) {
								JSONObject obj = arry.getJSONObject(i);
								WorkBean workBean = new WorkBean();
								workBean.setName(obj.getString("name"));
								workBean.setKeycode(obj.getString("keyCode"));
								workList.add(workBean);
							}
							if (workAdapter == null) {
								workAdapter = new WorkAdapter(context, workList);
								listView1.setAdapter(workAdapter);
							} else {
								workAdapter.list = workList;
								workAdapter.notifyDataSetChanged();
							}
							getCarFriendInfoByKey();
						} else {
							if (progress != null) {
								progress.dismiss();
							}
							Toast.makeText(context, rep.getString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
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

	// 直接调用系统的图片裁剪
	public Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 用户没有进行有效的设置操作，返回
		if (resultCode != Activity.RESULT_OK || requestCode == 100) {
			return;
		}

		Bitmap bitmap;
		switch (requestCode) {
		case PIC_FROM_CAMERA:
			break;
		case PIC_FROM_LOCALPHOTO:
			// 从剪切图片返回的数据
			try {
				if (photoUri != null) {
					// The crop wrote into photoUri, so the bitmap is decoded from that file and
					// the same path is uploaded.
					bitmap = decodeUriAsBitmap(photoUri);
					create_car.setImageBitmap(bitmap);
					upload(imgPath1, photoUri.getPath());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Returning here means a crop result never starts another crop.
			return;
		case PIC_FROM_IMAGE:
			// 如果是直接从相册获取
			Uri uriBackup = data.getData();
			if (uriBackup != null && uriBackup.toString().contains("content://")) {
				create_car.setImageURI(data.getData());

				// The image is read back from the ImageView's drawable and written as PNG; the
				// quality value is ignored for PNG.
				this.bitmap = ((BitmapDrawable) create_car.getDrawable()).getBitmap();
				try {
					OutputStream os = new FileOutputStream(photoUri.getPath());
					this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.flush();
					os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The nested call passes PIC_FROM_LOCALPHOTO as its resultCode, which is not
			// RESULT_OK, so it returns at the first check; control then reaches the break and the
			// copied file goes to the crop step.
			onActivityResult(PIC_FROM_LOCALPHOTO, PIC_FROM_LOCALPHOTO, null);
			break;
		default:
			return;
		}
		// 拍照或选图后进入裁剪
		try {
			// Reached only by the camera and gallery cases; the crop result arrives back as
			// PIC_FROM_LOCALPHOTO.
			cropImageUriByTakePhoto();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the cached "provinceJson": a top-level code of "0", then data.province_list, with a
	 * city_List per province and an area_List per city. It fills the parallel arrays and
	 * name-keyed maps, sets the province wheel and cascades through updateCities. Parse errors are
	 * swallowed, which can leave the maps partly filled; an empty or missing cache returns without
	 * touching the arrays.
	 */
	public void getPro() {
		cityList = new ArrayList<CityModel>();
		proList = new ArrayList<ProvinceModel>();
		disList = new ArrayList<DistrictModel>();
		String result = sp.getString("provinceJson");
		JSONObject jsonObject;
		try {
			if (result != null && !"".equals(result)) {
				jsonObject = new JSONObject(result);
				JSONObject rep;
				try {
					rep = jsonObject.getJSONObject("data");
					if (jsonObject.get("code").equals("0")) {
						JSONArray array = rep.getJSONArray("province_list");
						mProvinceDatas = new String[array.length()];
						mProvinceIds = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							mProvinceDatas[i] = obj.getString("name");
							ProvinceModel bean = new ProvinceModel();
							bean.setName(obj.getString("name"));
							// A province without "key" leaves null at its index in mProvinceIds.
							if (obj.has("key")) {
								mProvinceIds[i] = obj.getString("key");
								bean.setPro_key(obj.getString("key"));
							}
							JSONArray ary = obj.getJSONArray("city_List");
							String[] citys = new String[ary.length()];
							String[] cityIds = new String[ary.length()];
							for (int j = 0; j < ary.length(); j++) {
								JSONObject jsons = ary.getJSONObject(j);
								JSONArray arys = jsons.getJSONArray("area_List");
								citys[j] = jsons.getString("name");
								cityIds[j] = jsons.getString("key");
								CityModel model = new CityModel();
								model.setName(jsons.getString("name"));
								model.setCity_id(jsons.getString("key"));
								cityList.add(model);
								String[] areas = new String[arys.length()];
								String[] areaId = new String[arys.length()];
								for (int k = 0; k < arys.length(); k++) {
									JSONObject json = arys.getJSONObject(k);
									areas[k] = json.getString("name");
									areaId[k] = json.getString("key");
									DistrictModel disModel = new DistrictModel();
									disModel.setName(json.getString("name"));
									disModel.setZipcode(json.getString("key"));
									disList.add(disModel);
								}
								mDistrictDatasMap.put(jsons.getString("name"), areas);
								mDistrictDatasIdMap.put(jsons.getString("name"), areaId);
							}
							mCitisDatasMap.put(obj.getString("name"), citys);
							mCitisIdsMap.put(obj.getString("name"), cityIds);
							bean.setCityList(cityList);
							proList.add(bean);
						}
						// The wheel is populated here as well as in setUpData, so the picker is
						// filled as soon as parsing succeeds.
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

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentDistrictID = mDistrictDatasIdMap.get(mCurrentCityName)[newValue];
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			doHandlerPhoto(PIC_FROM_IMAGE);
			break;
		case 1:
			doHandlerPhoto(PIC_FROM_CAMERA);
			break;
		}
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirm:
			// Saving requires a non-empty logo address and name; the type, area and car type are
			// sent as they stand.
			if (imageUrl == null || imageUrl.equals("")) {
				Toast.makeText(context, "请选择车友会logo", Toast.LENGTH_SHORT).show();
				break;
			} else if (input_name.getText().toString().trim().equals("")) {
				Toast.makeText(context, "请输入名称", Toast.LENGTH_SHORT).show();
				break;
			}
			getCarFriendInfoAdd();
			break;
		case R.id.btn_canle:
			// Cancelling the area picker clears only the text; provinceKey and cityKey keep their
			// earlier values, so a save still sends them.
			select_pro.setVisibility(View.GONE);
			proText.setText("");
			break;
		case R.id.btn_confirm:
			select_pro.setVisibility(View.GONE);
			// Commits the wheel selection into the keys the save request sends; the text joins the
			// names with a space, for example province X and city Y give "X Y".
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
			// Cancelling the type list clears the selection, so a later save sends an empty
			// subjectTypeKey.
			car_type.setText("");
			type_name = "";
			type_id = "";
			break;
		case R.id.btn_confirm1:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			// Keeps the type_id set by clickItems and shows its name.
			car_type.setText(type_name);
			break;
		case R.id.create_car:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("添加图片");
			dialog.setItems(new String[] { "从相册选择", "拍照" }, this);
			dialog.create().show();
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
			// The car type picked there comes back through UserCarType2Activity's static fields,
			// which onResume reads.
			Intent intent = new Intent(this, UserCarType1Activity.class);
			intent.putExtra("selectCarType", "1");
			startActivity(intent);
			break;
		case R.id.care_te_btn:
			if (mAlertView == null) {
				// Built once and reused; this activity receives its item clicks in onItemClick and
				// its dismissal in onDismiss.
				mAlertView = new AlertView("提示", "您确定要解散吗!", "取消", new String[] { "确定" }, null, this, AlertView.Style.Alert, this).setCancelable(true).setOnDismissListener(this);
			}
			mAlertView.show();
			break;
		case R.id.clcik_owner:
			// Opens SelectlistActivity with the club key and closes this screen.
			Intent intents = new Intent(this,SelectlistActivity.class);
			intents.putExtra("friendInfoKey", getIntent().getStringExtra("keyCode"));
			startActivity(intents);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (this.app == null) {
			this.app = (MyApplication) getApplication();
			this.app.init(this);
		}
		setContentView(R.layout.activity_edit_car);
		car_type = (TextView) findViewById(R.id.input_type);
		car_style = (TextView) findViewById(R.id.input_car);
		proText = (TextView) findViewById(R.id.input_arrera);
		click_type = (LinearLayout) findViewById(R.id.clcik_type);
		click_style = (LinearLayout) findViewById(R.id.clcik_car);
		clcik_arrea = (LinearLayout) findViewById(R.id.clcik_arrera);
		click_owner = (RelativeLayout) findViewById(R.id.clcik_owner);
		
		input_name = (EditText) findViewById(R.id.input_name);
		back = (ImageView) findViewById(R.id.back);
		care_te_btn = (Button) findViewById(R.id.care_te_btn);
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
		getCarSubjectTypeList();
		setUpViews();
	}

	/**
	 * Marks the tapped row in the adapter's flags for display and stores its key and name; the
	 * name reaches car_type only when btn_confirm1 is pressed.
	 */
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (workList != null) {
				WorkBean bean = workList.get(position);
				workAdapter.flags = position;
				workAdapter.notifyDataSetChanged();
				type_id = bean.getKeycode();
				type_name = bean.getName();
			}
		}
	};

	@Override
	public void onDismiss(Object o) {
	}

	/**
	 * Any position other than cancel, which here can only be the single confirm button, starts the
	 * disband request.
	 */
	@Override
	public void onItemClick(Object o, int position) {
		if (position != AlertView.CANCELPOSITION) {
			getCarFriendInfoDisband();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!UserCarType2Activity.carName.equals("")){
			car_style.setText(UserCarType2Activity.carName);
			carTypeName = UserCarType2Activity.carName;
			UserCarType2Activity.carName = "";
		}
		if(!UserCarType2Activity.carId.equals("")){
			carTypeKey = UserCarType2Activity.carId;
		}
	}
}
