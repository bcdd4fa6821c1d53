package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * 渠道-维修档案（二）：添加维修记录，按车牌、车型和手机号保存
 */
public class RepairAddsActivity extends Activity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	public static Bitmap bmpPhoto;
	public MyApplication app; // 全局app实例
	private ProgressDialog progress;
	private EditText etRemark, etKm;
	private ImageView ivImg1, ivImg2, ivImg3, ivImageAdd;
	private TextView tvTime;
	private boolean clickFlag;
	private ArrayList<RepairParts> partsList = new ArrayList<RepairParts>();
	private final String imgPath1 = "img1.png";
	private final String imgPath2 = "img2.png";
	private final String imgPath3 = "img3.png";
	private FrameLayout layout1, layout2, layout3;
	private String imgUrl1, imgUrl2, imgUrl3;
	private String carTypeId, carPlate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		carTypeId = getIntent().getStringExtra("id");
		carPlate = getIntent().getStringExtra("car_plate");
		setContentView(R.layout.activity_repair_adds);
		((TextView) findViewById(R.id.repair_add_car)).setText(carPlate);
		tvTime = (TextView) findViewById(R.id.repair_add_time);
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
		layout1 = (FrameLayout) ivImg1.getParent();
		layout2 = (FrameLayout) ivImg2.getParent();
		layout3 = (FrameLayout) ivImg3.getParent();
		findViewById(R.id.back).setOnClickListener(this);
		tvTime.setOnClickListener(this);
		ivImageAdd.setOnClickListener(this);
		findViewById(R.id.repair_add_delete1).setOnClickListener(this);
		findViewById(R.id.repair_add_delete2).setOnClickListener(this);
		findViewById(R.id.repair_add_delete3).setOnClickListener(this);
		findViewById(R.id.repair_add_commit).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		try {
			JSONObject data = new JSONObject(app.sp.getString("repair_parts",
					"{}"));
			if (data.has("repaire_list")) {
				JSONArray partsArr = data.getJSONArray("repaire_list");
				for (int i = 0; i < partsArr.length(); i++) {
					RepairParts parts = new RepairParts();
					parts.id = partsArr.getJSONObject(i).getString("item_id");
					parts.name = app.sp.getString("repair_parts" + parts.id
							+ "name", "");
					partsList.add(parts);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gridView.setAdapter(new RepairPartslAdapter(this, partsList));
	}

	/**
	 * 上传图片，返回的字符串为图片地址
	 */
	private void upload(final String imgPath) {
		if (layout1.getVisibility() == View.VISIBLE
				&& layout2.getVisibility() == View.VISIBLE
				&& layout3.getVisibility() == View.VISIBLE) {
			ivImageAdd.setVisibility(View.GONE);
		}
		progress = ProgressDialog.show(this, null, "图片上传中，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		File file = MediaFileManager.makeFile(this, "0", imgPath);
		map.put("comid", Const.COMID);
		RequestManager.addRequest(new MultipartRequest(Const.API_URL_UPLOAD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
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
						Const.showToast(RepairAddsActivity.this,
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.repair_add_time:
			// 控制日历控件弹出次数，防止操作太快
			if (!clickFlag) {
				clickFlag = true;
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
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
			break;
		// 添加图片
		case R.id.repair_add_add:
			if (layout1.getVisibility() == View.VISIBLE
					&& layout2.getVisibility() == View.VISIBLE
					&& layout3.getVisibility() == View.VISIBLE) {
				Const.showToast(this, "您只能添加三张图片");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("添加图片");
				builder.setItems(new String[] { "从相册选择", "拍照" }, this);
				builder.create().show();
			}
			break;
		case R.id.repair_add_delete1:
			layout1.setVisibility(View.GONE);
			imgUrl1 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		case R.id.repair_add_delete2:
			layout2.setVisibility(View.GONE);
			imgUrl2 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		case R.id.repair_add_delete3:
			layout3.setVisibility(View.GONE);
			imgUrl3 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		// 提交
		case R.id.repair_add_commit:
			if (etKm.getText().toString().trim().equals("")) {
				Const.showToast(this, "公里数不能为空");
				etKm.requestFocus();
			} else if (partsNotSelect()) {
				Const.showToast(this, "维修项目未选择");
			} else {
				commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存维修记录
	 */
	private void commit() {
		try {
			JSONArray items = new JSONArray();
			for (int i = 0; i < partsList.size(); i++) {
				RepairParts parts = partsList.get(i);
				if (parts.checked) {
					items.put(new JSONObject().put("item_id", parts.id).put(
							"item_name", parts.name));
				}
			}
			JSONArray imgUrls = new JSONArray();
			if (layout1.getVisibility() == View.VISIBLE && imgUrl1 != null) {
				imgUrls.put(new JSONObject().put("image_url", imgUrl1));
			}
			if (layout2.getVisibility() == View.VISIBLE && imgUrl2 != null) {
				imgUrls.put(new JSONObject().put("image_url", imgUrl2));
			}
			if (layout3.getVisibility() == View.VISIBLE && imgUrl3 != null) {
				imgUrls.put(new JSONObject().put("image_url", imgUrl3));
			}
			JSONObject obj = new JSONObject();
			obj.put("car_plate", carPlate).put("car_type_id", carTypeId)
					.put("phone_num", app.sp.getString("phone", null))
					.put("repair_time", tvTime.getText().toString())
					.put("repair_km", etKm.getText().toString().trim())
					.put("item_list", items.toString());
			if (!etRemark.getText().toString().trim().equals("")) {
				obj.put("remark", etRemark.getText().toString().trim());
			}
			if (imgUrls.length() > 0) {
				obj.put("image_list", imgUrls.toString());
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", "20");
			map.put("token", app.sp.getString("token", null));
			map.put("jsonText", obj.toString());
			progress = ProgressDialog.show(this, null,
					getText(R.string.prodiss_text));
			RequestManager.addRequest(new CustomRequest(Method.POST,
					Const.SERVER_HOSTS + Const.COMID + Const.API_URL_ADD_REPAIRS,
					map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								if (response.getString("code").equals("0")) {
									Const.showToast(RepairAddsActivity.this,
											"保存成功");
									setResult(RESULT_OK);
									finish();
								} else {
									Const.showToast(RepairAddsActivity.this,
											"保存失败：" + response.getString("info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("RepairAddsActivity", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Const.showToast(RepairAddsActivity.this, "保存失败"
									+ error.getMessage());
							error.printStackTrace();
						}
					}), "addRepairs");
		} catch (JSONException e) {
			Const.showToast(this, "保存失败" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 判断维修项目是否选择
	 */
	private boolean partsNotSelect() {
		for (int i = 0; i < partsList.size(); i++) {
			if (partsList.get(i).checked) {
				return false;
			}
		}
		return true;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			tvTime.setText(new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 3) {
			// 裁剪结果在 SOSActivity.bmpPhoto
			Bitmap photo = SOSActivity.bmpPhoto;
			SOSActivity.bmpPhoto = null;
			bmpPhoto = null;
			if (photo != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] byteArray = baos.toByteArray();
				if (layout1.getVisibility() == View.GONE) {
					ivImg1.setImageBitmap(photo);
					layout1.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", imgPath1, byteArray);
					upload(imgPath1);
				} else if (layout2.getVisibility() == View.GONE) {
					ivImg2.setImageBitmap(photo);
					layout2.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", imgPath2, byteArray);
					upload(imgPath2);
				} else if (layout3.getVisibility() == View.GONE) {
					ivImg3.setImageBitmap(photo);
					layout3.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", imgPath3, byteArray);
					upload(imgPath3);
				}
			}
		} else if (requestCode == 0 || requestCode == 1) {
			Bitmap bitmap = null;
			File photo = null;
			boolean isThum = false;
			if (requestCode == 1) {// 拍照
				if (data != null && data.getExtras() != null
						&& data.getExtras().get("data") != null) {
					isThum = true;
					bitmap = (Bitmap) data.getExtras().get("data");
				} else {
					photo = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
							Const.APP_PATH + "tmp.jpg");
				}
			} else {// 相册
				if (data == null || data.getData() == null) {
					return;
				}
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				if (cursor != null) {
					int index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst() && cursor.getString(index) != null) {
						photo = new File(cursor.getString(index));
					}
					cursor.close();
				}
			}
			if (!isThum && photo != null) {
				bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, 800);
				if (requestCode == 1) {
					photo.delete();
				}
			}
			if (bitmap != null) {
				// 裁剪界面先取 SOSActivity.bmpPhoto，清空后才会使用本界面的图片
				SOSActivity.bmpPhoto = null;
				bmpPhoto = bitmap;
				Intent i = new Intent(this, PhotoPickActivity.class);
				PhotoPickView.pickType = 3;
				startActivityForResult(i, 3);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// 从本地相册获取
		case 0:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
			break;
		// 拍照获取
		case 1:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					Const.APP_PATH + "tmp.jpg");
			// 创建photo目录
			if (path.getParentFile().exists() || path.getParentFile().mkdirs()) {
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
			}
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}
}
