/*
 * Adds a repair record for a car: the user picks a date, enters a kilometre reading and an
 * optional remark, ticks repair items read from cached preferences, and attaches up to three
 * photos. A photo from the gallery or camera comes back in onActivityResult, goes through
 * PhotoPickActivity, and is written to the first free slot's file. It is then uploaded at once by
 * upload, which stores the returned URL for that slot. The commit button checks the input, builds
 * a JSON payload from the checked items and the visible slots, and posts it. The visibility of
 * layout1 to layout3 is the shared state that decides which slot is free, whether the add button
 * shows, and which image URLs are sent.
 */
package hk.m4s.healthRecords.channel.repair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairAddActivity extends Activity implements DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the singleton is not available, the app falls back to getApplication and is
		// initialised, because app.sp is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		carId = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_repair_add);
		tvTime = (TextView) findViewById(R.id.repair_add_time);
		// The default date is today. Calendar.MONTH is 0-based, so 1 is added, and nothing is
		// zero-padded: month index 2 and day 5 give "year-3-5".
		Calendar c = Calendar.getInstance();
		tvTime.setText(new StringBuilder().append(c.get(Calendar.YEAR))
				.append("-").append(c.get(Calendar.MONTH) + 1).append("-")
				.append(c.get(Calendar.DAY_OF_MONTH)).toString());
		etKm = (EditText) findViewById(R.id.repair_add_km);
		etRemark = (EditText) findViewById(R.id.repair_add_remark);
		ivImg1 = (ImageView) findViewById(R.id.repair_add_img1);
		ivImg2 = (ImageView) findViewById(R.id.repair_add_img2);
		ivImg3 = (ImageView) findViewById(R.id.repair_add_img3);
		ivImageAdd = (ImageView) findViewById(R.id.repair_add_add);
		// Each image view's parent FrameLayout is a slot: VISIBLE means the slot holds a photo and
		// GONE means it is free.
		layout1 = (FrameLayout) ivImg1.getParent();
		layout2 = (FrameLayout) ivImg2.getParent();
		layout3 = (FrameLayout) ivImg3.getParent();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		try {
			// Repair items come from the "repair_parts" JSON in preferences, and only item_id is
			// read. With no cached value, "{}" has no "repaire_list" key, so partsList stays empty
			// and the grid gets no adapter.
			JSONObject data = new JSONObject(app.sp.getString("repair_parts",
					"{}"));
			if (data.has("repaire_list")) {
				JSONArray partsArr = data.getJSONArray("repaire_list");
				partsList = new ArrayList<RepairParts>();
				for (int i = 0; i < partsArr.length(); i++) {
					RepairParts parts = new RepairParts();
					parts.id = partsArr.getJSONObject(i).getString("item_id");
					partsList.add(parts);
				}
				RepairPartslAdapter adapter = new RepairPartslAdapter(this,
						partsList);
				gridView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hides the add button once all three slots are filled, then sends the slot's file as a
	 * multipart request tagged "upload". On success the response body becomes that slot's URL. On
	 * failure the slot is hidden again and the add button returns, so commit leaves that photo
	 * out.
	 */
	private void upload(final String imgPath) {
		if (layout1.getVisibility() == View.VISIBLE
				&& layout2.getVisibility() == View.VISIBLE
				&& layout3.getVisibility() == View.VISIBLE) {
			ivImageAdd.setVisibility(View.GONE);
		}
		progress = ProgressDialog.show(this, null,
				"图片上传中，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		// This finds the file that onActivityResult wrote with writeFile, using the same "0"
		// argument and name.
		File file = MediaFileManager.makeFile(this, "0", imgPath);
		map.put("comid", "B10003");
		RequestManager.addRequest(new MultipartRequest("http://img.service.example/upload/uploadServlet.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
						Log.e("上传图片成功：", response);
						// The slot is found by comparing file names, so the URL goes to the slot
						// that started this upload.
						if (imgPath.equals(imgPath1)) {
							imgUrl1 = response;
						} else if (imgPath.equals(imgPath2)) {
							imgUrl2 = response;
						} else if (imgPath.equals(imgPath3)) {
							imgUrl3 = response;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						ivImageAdd.setVisibility(View.VISIBLE);
						Const.showToast(RepairAddActivity.this,
								"上传图片失败：" + error.getMessage());
						if (imgPath.equals(imgPath1)) {
							layout1.setVisibility(View.GONE);
						} else if (imgPath.equals(imgPath2)) {
							layout2.setVisibility(View.GONE);
						} else if (imgPath.equals(imgPath3)) {
							layout3.setVisibility(View.GONE);
						}
						error.printStackTrace();
					}
				}, imgPath, file, map), "upload");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.repair_add_time:
			// 控制日历控件弹出次数，防止操作太快
			if (!clickFlag) {
				clickFlag = true;
				// A background thread clears clickFlag after 500 ms, so taps within that window do
				// not open a second date picker.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(this,
						onDateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				DatePicker datePicker = dialog.getDatePicker();
				// The latest selectable date is now, so a future repair date cannot be picked.
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
			break;
		// 添加图片
		case R.id.repair_add_add:
			// All three slots visible means no slot is free.
			if (layout1.getVisibility() == View.VISIBLE
					&& layout2.getVisibility() == View.VISIBLE
					&& layout3.getVisibility() == View.VISIBLE) {
				Const.showToast(this, "您只能添加三张图片");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("添加图片");
				// The dialog's item index (0 for the gallery, 1 for the camera) is passed to
				// onClick(DialogInterface, int), which uses it as the request code.
				builder.setItems(new String[] { "从相册选择", "拍照" }, this);
				builder.create().show();
			}
			break;
		case R.id.repair_add_delete1:
			// Deleting hides the slot and clears its URL, which frees the slot for the next photo.
			// The add button is shown again in case a full set had hidden it.
			layout1.setVisibility(View.GONE);
			imgUrl1 = null;
			if (ivImageAdd.getVisibility() == View.GONE) {
				ivImageAdd.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.repair_add_delete2:
			layout2.setVisibility(View.GONE);
			imgUrl2 = null;
			if (ivImageAdd.getVisibility() == View.GONE) {
				ivImageAdd.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.repair_add_delete3:
			layout3.setVisibility(View.GONE);
			imgUrl3 = null;
			if (ivImageAdd.getVisibility() == View.GONE) {
				ivImageAdd.setVisibility(View.VISIBLE);
			}
			break;
		// 提交
		case R.id.repair_add_commit:
			// Kilometres are checked first, then that at least one item is ticked. Either failure
			// shows a toast and sends nothing.
			if (etKm.getText().toString().trim().equals("")) {
				Const.showToast(this, "公里数不能为空");
				etKm.requestFocus();
			} else if (partsNotSelect()) {
				Const.showToast(this, "维修项目未选择");
			} else {
				progress = ProgressDialog.show(RepairAddActivity.this, null,
						getText(R.string.prodiss_text));
				JSONArray items = new JSONArray();
				for (int i = 0; i < partsList.size(); i++) {
					RepairParts parts = partsList.get(i);
					if (parts.checked) {
						try {
							items.put(new JSONObject().put("item_id", parts.id));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Image entries follow the slot order 1 to 3 and include only visible slots.
				JSONArray imgUrls = new JSONArray();
				if (layout1.getVisibility() == View.VISIBLE) {
					try {
						imgUrls.put(new JSONObject().put("image_url", imgUrl1));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (layout2.getVisibility() == View.VISIBLE) {
					try {
						imgUrls.put(new JSONObject().put("image_url", imgUrl2));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (layout3.getVisibility() == View.VISIBLE) {
					try {
						imgUrls.put(new JSONObject().put("image_url", imgUrl3));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", Const.DEVICE_TYPE);
					map.put("token", app.sp.getString("token", null));
					JSONObject obj = new JSONObject();

					// item_list and image_list are sent as JSON text nested inside the outer JSON,
					// not as arrays.
					obj.put("car_id", carId)
							.put("repair_time", tvTime.getText().toString())
							.put("repair_km",
									etKm.getText().toString().trim())
							.put("item_list", items.toString());
					if (!etRemark.getText().toString().trim().equals("")) {
						obj.put("remark", etRemark.getText().toString().trim());
					}
					// image_list is added only when at least one slot has a URL.
					if (imgUrl1 != null || imgUrl2 != null || imgUrl3 != null) {
						obj.put("image_list", imgUrls.toString());
					}
					// The form map carries the device type, the stored token and the serialized
					// payload under "jsonText".
					map.put("jsonText", obj.toString());
					Log.e("上传维修档案的接口地址：", "http://img.service.example:20008/server/B10003/repair/addRepair");
					Log.e("上传维修档案数据参数：", obj.toString());
					RequestManager.addRequest(
							new CustomRequest(
									Method.POST,
									"http://img.service.example:20008/server/B10003/repair/addRepair",
									map,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(
												JSONObject response) {
											progress.dismiss();
											try {
												// The server reports success with code "0". Any
												// other code shows the "info" text. On success the
												// activity sets RESULT_OK and then finishes.
												if (response.getString("code")
														.equals("0")) {
													Const.showToast(
															RepairAddActivity.this,
															"保存成功");
													setResult(RESULT_OK);
													finish();
												} else {
													Const.showToast(
															RepairAddActivity.this,
															"保存失败："
																	+ response.getString("info"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Log.e("RepairAddActivity",
													response.toString());
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											progress.dismiss();
											Const.showToast(
													RepairAddActivity.this,
													"保存失败" + error.getMessage());
											error.printStackTrace();
										}
									}), "getCode");
				} catch (JSONException e) {
					progress.dismiss();
					Const.showToast(this, "保存失败" + e.getMessage());
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断维修项目是否选择
	 */
	private boolean partsNotSelect() {
		for (int i = 0; i < partsList.size(); i++) {
			RepairParts parts = partsList.get(i);
			if (parts.checked) {
				return false;
			}
		}
		return true;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// This uses the same unpadded format with a 1-based month as the default date in
			// onCreate.
			String time = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
			tvTime.setText(time);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. The request codes are 0 for the gallery, 1 for the camera
		// and 3 for PhotoPickActivity.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				// The picked bitmap is read from SOSActivity.bmpPhoto, compressed to JPEG at
				// quality 80, shown in the first free slot, written to that slot's file and
				// uploaded. If no slot is free, nothing is written.
				if (SOSActivity.bmpPhoto != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					SOSActivity.bmpPhoto.compress(Bitmap.CompressFormat.JPEG,
							80, baos);
					byte[] byteArray = baos.toByteArray();
					if (layout1.getVisibility() == View.GONE) {
						ivImg1.setImageBitmap(SOSActivity.bmpPhoto);
						layout1.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", imgPath1,
								byteArray);
						upload(imgPath1);
					} else if (layout2.getVisibility() == View.GONE) {
						ivImg2.setImageBitmap(SOSActivity.bmpPhoto);
						layout2.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", imgPath2,
								byteArray);
						upload(imgPath2);
					} else if (layout3.getVisibility() == View.GONE) {
						ivImg3.setImageBitmap(SOSActivity.bmpPhoto);
						layout3.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", imgPath3,
								byteArray);
						upload(imgPath3);
					}
					// Both static bitmaps are cleared, so a later pick does not reuse this bitmap.
					SOSActivity.bmpPhoto = bmpPhoto = null;
				}
			} else {
				Bitmap bitmap = null;
				File photo = null;
				boolean isThum = false;
				switch (requestCode) {
				// 拍照
				case 1:
					// Extras mean the camera returned a bitmap directly. Otherwise the full image
					// is read from the EXTRA_OUTPUT file set in onClick.
					if (data != null && data.getExtras() != null) {
						isThum = true;
						bitmap = (Bitmap) data.getExtras().get("data");
					} else {
						photo = new File(
								Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"/m4s4/B10003/tmp.jpg");
					}
					break;
				// 相册
				case 0:
					// The gallery URI is turned into a file path through the MediaStore DATA
					// column. A null path leaves photo null, so nothing follows.
					if (data != null) {
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = getContentResolver().query(
								uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						actualimagecursor.close();
						if (img_path != null) {
							photo = new File(img_path);
						}
					} else {
						return;
					}
					break;
				}
				// Images taken from a file are decoded with decodeSampledBitmapFromFile at 800.
				// The camera's temporary file is deleted after decoding.
				if (!isThum && photo != null) {
					bitmap = MediaFileManager.decodeSampledBitmapFromFile(
							photo, 800);
					if (requestCode == 1) {
						photo.delete();
					}
				}
				if (bitmap != null) {
					// The bitmap is kept in the static bmpPhoto, and PhotoPickActivity starts in
					// PICK_TYPE_IMGMSG mode. Its result returns as request code 3, which reads
					// SOSActivity.bmpPhoto.
					bmpPhoto = bitmap;
					Intent i = new Intent(this, PhotoPickActivity.class);
					PhotoPickView.pickType = PhotoPickView.PICK_TYPE_IMGMSG;
					startActivityForResult(i, 3);
				}
			}
		}
	}

	/**
	 * This holds the gallery or camera bitmap. It is set before PhotoPickActivity starts and
	 * cleared after request code 3.
	 */
	public static Bitmap bmpPhoto;
	private ProgressDialog progress;
	private EditText etRemark, etKm;
	private ImageView ivImg1, ivImg2, ivImg3, ivImageAdd;
	private TextView tvTime;
	/**
	 * This is true for 500 ms after a date tap.
	 */
	private boolean clickFlag;
	private ArrayList<RepairParts> partsList = new ArrayList<RepairParts>();
	/**
	 * These are the local file names of the three slots. upload and onActivityResult compare
	 * against them to find the slot.
	 */
	private final String imgPath1 = "img1.png";
	private final String imgPath2 = "img2.png";
	private final String imgPath3 = "img3.png";
	private FrameLayout layout1, layout2, layout3;
	public MyApplication app; // 全局app实例
	/**
	 * Each slot's server URL is null until its upload succeeds, and is cleared again when the slot
	 * is deleted. carId is the "id" extra from the launching intent.
	 */
	private String imgUrl1, imgUrl2, imgUrl3, carId;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// 从本地相册获取
		case 0:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
			startActivityForResult(wrapperIntent, 0);
			break;
		// 拍照获取
		case 1:
			Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
			File path = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"/m4s4/B10003/tmp.jpg");
			// 创建photo目录
			if (!path.getParentFile().exists() && !path.getParentFile().mkdir()) {
				intent2.putExtra("orientation", 0);
			} else {
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
			}
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}
}
