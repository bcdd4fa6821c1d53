/*
 * Collects a complaint about one repair and posts it. onCreate reads the repair id, car name and
 * time from the Intent and sets up three photo slots. It then starts two requests, one filling the
 * car drop-down and one loading the complaint types. The video is uploaded as soon as it is
 * chosen, and only its returned URL is kept. submit checks the car, type and text, then posts
 * everything as jsonText. The type-list and submit replies are parsed in dataHandler, told apart
 * by what 1 and 2, and the video upload and submit share the progress dialog.
 */
package hk.m4s.healthRecords.channel.complain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.MediaFileManager;
import com.view.util.PhotoSlots;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repair.RepairCar;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 投诉：对一次维修提出投诉（车辆、维修时间、投诉类型、投诉内容、最多三张图片（PhotoSlots）、一段视频）
 */
public class ComplainActivity extends Activity implements DialogInterface.OnClickListener {

	/** 待裁剪的图片，PhotoPickActivity 读取 */
	public static Bitmap bmpPhoto;
	public ImageView ivUpDown;
	public TextView repair_car;

	private MyApplication app;
	private ProgressDialog progress;
	private ListView carList;
	private TextView tvTime, tvType;
	private EditText etInfo;
	private ImageView ivVideo;
	private PhotoSlots photos;
	/**
	 * This is null until an upload succeeds, and null again after the user removes the video;
	 * while it is null, submit sends "" in its place.
	 */
	private String videoUrl;
	/**
	 * Taken from the repair_id Intent extra and sent unchanged with the complaint; it is null when
	 * the extra is absent.
	 */
	private String repair_id;
	/**
	 * Replaced by dataHandler case 1. While it is empty, tapping the type field requests the list
	 * again instead of opening the dialog.
	 */
	private List<ComplainBeen> types = new ArrayList<ComplainBeen>();
	/**
	 * The chosen complaint type; while it is null, submit stops with a toast.
	 */
	private ComplainBeen type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// When getInstance returns null, the Application object is fetched and initialised here,
		// so that app.sp, which every request below reads, is available.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_complain);
		Intent intent = getIntent();
		repair_id = intent.getStringExtra("repair_id");
		repair_car = (TextView) findViewById(R.id.repair_car);
		ivUpDown = (ImageView) findViewById(R.id.repair_up_down);
		carList = (ListView) findViewById(R.id.listview1);
		tvTime = (TextView) findViewById(R.id.complain_repair_time);
		tvType = (TextView) findViewById(R.id.complain_type);
		etInfo = (EditText) findViewById(R.id.complain_info);
		ImageView ivImg1 = (ImageView) findViewById(R.id.complain_img1);
		ImageView ivImg2 = (ImageView) findViewById(R.id.complain_img2);
		ImageView ivImg3 = (ImageView) findViewById(R.id.complain_img3);
		// The anonymous subclass changes only one thing: it routes the picked bitmap into the
		// static bmpPhoto field.
		photos = new PhotoSlots(this, findViewById(R.id.complain_add_img), 800, true) {
			@Override
			protected void setBmpPhoto(Bitmap bitmap) {
				bmpPhoto = bitmap;
			}
		};
		// Each slot passes the same ImageView twice along with its own file name. The slot order
		// 0, 1, 2 matches the indexes that onClick passes to photos.remove.
		photos.addSlot(ivImg1, ivImg1, "complain_img1.png")
				.addSlot(ivImg2, ivImg2, "complain_img2.png")
				.addSlot(ivImg3, ivImg3, "complain_img3.png");
		ivVideo = (ImageView) findViewById(R.id.complain_add_video);
		// The extras prefill the car and the repair time; getCarList later pre-checks the car
		// whose plate equals this text.
		if (intent.getStringExtra("carName") != null) {
			repair_car.setText(intent.getStringExtra("carName"));
		}
		if (intent.getCharSequenceExtra("time") != null) {
			tvTime.setText(intent.getCharSequenceExtra("time"));
		}
		// Both requests run at once. They fill different views, so the order of their replies does
		// not matter.
		getCarList();
		getTagList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.repair_up_down:
			// Until getCarList has set an adapter there is nothing to expand, so the toggle is
			// ignored.
			if (carList.getAdapter() == null) {
				break;
			}
			if (carList.getVisibility() == View.GONE) {
				carList.setVisibility(View.VISIBLE);
				ivUpDown.setImageResource(R.drawable.repair_up);
			} else {
				carList.setVisibility(View.GONE);
				ivUpDown.setImageResource(R.drawable.repair_down);
			}
			break;
		case R.id.complain_type:
			// If the type list has not arrived or failed to load, a tap sends the request again
			// instead of showing an empty dialog, and the user taps again once it loads.
			if (types.size() == 0) {
				getTagList();
			} else {
				String[] names = new String[types.size()];
				for (int i = 0; i < types.size(); i++) {
					names[i] = types.get(i).getConfigName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("投诉类型");
				builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes names, which was built in the same order as types, so it
						// selects the matching ComplainBeen.
						type = types.get(which);
						tvType.setText(type.getConfigName());
					}
				});
				builder.create().show();
			}
			break;
		case R.id.complain_add_img:
			photos.pick();
			break;
		// Tapping a filled photo removes it, using the index of that slot in addSlot order.
		case R.id.complain_img1:
			photos.remove(0);
			break;
		case R.id.complain_img2:
			photos.remove(1);
			break;
		case R.id.complain_img3:
			photos.remove(2);
			break;
		case R.id.complain_add_video:
			// The same button removes an attached video or, when there is none, offers to add one.
			// Removing only forgets the URL; no request is sent.
			if (videoUrl != null) {
				videoUrl = null;
				ivVideo.setImageResource(R.drawable.complain_img);
				Const.showToast(this, "已删除视频");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("添加视频");
				builder.setItems(new String[] { "从相册选择", "录像" }, this);
				builder.create().show();
			}
			break;
		case R.id.complain_commit:
			submit();
			break;
		default:
			break;
		}
	}

	/** 添加视频：相册或录像 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both choices use request code 4, which onActivityResult treats as a video; every other
		// code goes to the photo slots.
		switch (which) {
		// 从本地相册获取
		case 0:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("video/*");
			startActivityForResult(Intent.createChooser(intent, "选择视频"), 4);
			break;
		// 录像
		case 1:
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 4);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped for both video and photos, so PhotoSlots only
		// receives RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 视频
		if (requestCode == 4) {
			if (data != null && data.getData() != null) {
				// The content Uri is resolved to a file path through the DATA column; a null path
				// skips the upload without a message.
				String videoPath = MediaFileManager.getPath(this, data.getData(), MediaStore.Video.Media.DATA);
				if (videoPath != null) {
					uploadVideo(videoPath);
				}
			}
		} else {
			photos.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void uploadVideo(final String videoPath) {
		progress = ProgressDialog.show(this, null, "视频上传中，请稍候...");
		final File file = new File(videoPath);
		Map<String, String> map = new HashMap<String, String>();
		map.put("comid", "B10003");
		RequestManager.addRequest(new MultipartRequest(Const.API_URL_UPLOAD_VIDEO,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
						Log.e("上传视频成功：", response);
						// The trimmed reply body itself is taken as the video URL; no code field
						// is checked.
						videoUrl = response.trim();
						// The thumbnail is built from the local file. When none can be made, the
						// stock play icon fills the button instead.
						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
								MediaStore.Images.Thumbnails.MINI_KIND);
						if (thumb != null) {
							ivVideo.setImageBitmap(thumb);
						} else {
							ivVideo.setImageResource(android.R.drawable.ic_media_play);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(ComplainActivity.this, "上传视频失败：" + error.getMessage());
						error.printStackTrace();
					}
				}, file.getName(), file, map), "upload");
	}

	/**
	 * 车辆列表，下拉选择投诉的车辆
	 */
	public void getCarList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"http://img.app.example:20008/server/B10003/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a code of "0" with a car_list key is used. Any other reply
							// leaves the list without an adapter and does not make the arrow
							// visible.
							if (response.getString("code").equals("0")
									&& response.getJSONObject("data").has("car_list")) {
								ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
								JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
								for (int i = 0; i < list.length(); i++) {
									RepairCar car = new RepairCar();
									JSONObject recordObj = list.getJSONObject(i);
									car.id = recordObj.getString("car_id");
									car.name = recordObj.getString("car_plate");
									// A car is pre-checked when its plate equals the prefilled
									// text; for example, carName "A123" checks only the entry
									// whose plate is "A123".
									car.checked = car.name.equals(repair_car.getText().toString());
									cars.add(car);
								}
								if (cars.size() > 0) {
									// With no prefilled car, the first car becomes the default
									// choice: it is checked and its plate is shown in repair_car.
									if (repair_car.getText().toString().equals("")) {
										cars.get(0).checked = true;
										repair_car.setText(cars.get(0).name);
									}
									carList.setAdapter(new ComplainCarAdapter(ComplainActivity.this, cars));
									ivUpDown.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("ComplainActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Const.showToast(ComplainActivity.this, "获取车辆列表失败");
					}
				}), "getCode");
	}

	/**
	 * 投诉类型
	 */
	public void getTagList() {
		String url = Const.SERVER_HOSTS + Const.COMID + Const.API_URL_COMPLAIN_TAGLIST;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply is not parsed here; it is handed to dataHandler with what = 1,
						// so both server replies are parsed in one place.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Const.showToast(ComplainActivity.this, "获取投诉类型失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("phone_num", app.sp.getString("phone", null));
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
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
	 * 提交投诉
	 */
	private void submit() {
		String plate = repair_car.getText().toString().trim();
		final String info = etInfo.getText().toString().trim();
		// The checks run in the order car, type, text, and stop with a toast at the first one that
		// is missing.
		if (plate.equals("")) {
			Const.showToast(this, "请选择车辆");
			return;
		}
		if (type == null) {
			Const.showToast(this, "请选择投诉类型");
			return;
		}
		if (info.equals("")) {
			Const.showToast(this, "请输入投诉内容");
			etInfo.requestFocus();
			return;
		}
		final JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("phone_num", app.sp.getString("phone", null));
			jsondata.put("repair_id", repair_id);
			jsondata.put("car_plate", plate);
			jsondata.put("repair_time", tvTime.getText().toString());
			jsondata.put("complain_type", type.getConfigName());
			jsondata.put("complain_key", type.getKeyCode());
			jsondata.put("info", info);
			jsondata.put("img_list", photos.getImgList());
			jsondata.put("video_url", videoUrl == null ? "" : videoUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is closed by dataHandler case 2 when a non-null reply arrives, or by the
		// error listener.
		progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
		String url = Const.SERVER_HOSTS + Const.COMID + Const.API_URL_COMPLAIN_ADD;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(ComplainActivity.this, "提交失败" + error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", app.sp.getString("token", null));
				params.put("device_type", Const.DEVICE_TYPE);
				params.put("jsonText", jsondata.toString());
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			// A null body is ignored for both message kinds.
			if (response_str == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject jo = new JSONObject(response_str);
					// jo.get returns the raw value, so equals("0") is true only when code arrives
					// as the JSON string "0"; a numeric 0 does not match.
					if (jo.get("code").equals("0")) {
						JSONArray array = jo.getJSONObject("data").getJSONArray("tag_list");
						// A fresh list replaces types, so loading more than once never duplicates
						// entries; the replacement happens only on code "0".
						types = new ArrayList<ComplainBeen>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ComplainBeen been = new ComplainBeen();
							been.setConfigName(obj.getString("configName"));
							been.setKeyCode(obj.getString("keyCode"));
							types.add(been);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				progress.dismiss();
				try {
					JSONObject jo = new JSONObject(response_str);
					// Either way the server's info text is shown; only on success does the screen
					// close, and otherwise the form stays for another try.
					if (jo.get("code").equals("0")) {
						Toast.makeText(ComplainActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ComplainActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// When the reply cannot be parsed, the outcome is unknown, so the user is told
					// to check later rather than told that it failed.
					e.printStackTrace();
					Toast.makeText(ComplainActivity.this, "提交结果未知，请稍后查看", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// progress stays null until a dialog has been shown; dismissing it here keeps a dialog
		// from outliving the Activity.
		if (progress != null) {
			progress.dismiss();
		}
		// Lets PhotoSlots run its own cleanup when the screen goes away.
		photos.onDestroy();
	}
}
