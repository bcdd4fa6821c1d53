package hk.m4s.healthRecords.channel.sos;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急救援（独立页面）：位置（地图选点）、现场照片、一键报警、拨打救援电话。
 * bmpPhoto 也是图片裁剪界面的交接位：裁剪前放入原图，裁剪后取回结果。
 */
public class SOSActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	public static Bitmap bmpPhoto;
	private MyApplication app;
	private double longitude, latitude;
	private String addr;
	private TextView tvPosition;
	private View layout1, layout2, layout3;
	private ImageView ivImg1, ivImg2, ivImg3, ivImageAdd;
	private String imgUrl1, imgUrl2, imgUrl3;
	private ProgressDialog progress;
	private final String imgPath1 = "img1.png";
	private final String imgPath2 = "img2.png";
	private final String imgPath3 = "img3.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_sos);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (getIntent().getStringExtra("title") != null) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		} else {
			tvTitle.setText("紧急救援");
		}
		findViewById(R.id.back).setOnClickListener(this);
		tvPosition = (TextView) findViewById(R.id.sos_position);
		tvPosition.setOnClickListener(this);
		ivImg1 = (ImageView) findViewById(R.id.sos_img1);
		ivImg2 = (ImageView) findViewById(R.id.sos_img2);
		ivImg3 = (ImageView) findViewById(R.id.sos_img3);
		layout1 = (View) ivImg1.getParent();
		layout2 = (View) ivImg2.getParent();
		layout3 = (View) ivImg3.getParent();
		ivImageAdd = (ImageView) findViewById(R.id.sos_add);
		ivImageAdd.setOnClickListener(this);
		findViewById(R.id.sos_delete1).setOnClickListener(this);
		findViewById(R.id.sos_delete2).setOnClickListener(this);
		findViewById(R.id.sos_delete3).setOnClickListener(this);
		findViewById(R.id.sos_commit).setOnClickListener(this);
		findViewById(R.id.sos_call).setOnClickListener(this);
		// 默认使用当前定位
		if (app.addr != null && !app.addr.trim().equals("")) {
			longitude = app.longitude;
			latitude = app.latitude;
			addr = app.addr;
			tvPosition.setText(addr);
		}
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
		map.put("comid", Const.COMID);
		File file = MediaFileManager.makeFile(this, "0", imgPath);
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
						Const.showToast(SOSActivity.this,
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
		case R.id.sos_position:
			startActivityForResult(new Intent(this, SOSPositionActivity.class),
					100);
			break;
		case R.id.sos_add:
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
		case R.id.sos_delete1:
			layout1.setVisibility(View.GONE);
			imgUrl1 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		case R.id.sos_delete2:
			layout2.setVisibility(View.GONE);
			imgUrl2 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		case R.id.sos_delete3:
			layout3.setVisibility(View.GONE);
			imgUrl3 = null;
			ivImageAdd.setVisibility(View.VISIBLE);
			break;
		case R.id.sos_commit:
			submit();
			break;
		case R.id.sos_call:
			String tel = app.sp.getString(Const.SP_CONFIG_SOS_TEL, "");
			if (tel.trim().equals("")) {
				Const.showToast(this, "暂无救援电话");
			} else {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传报警信息：位置和现场照片
	 */
	private void submit() {
		if (addr == null || addr.trim().equals("")) {
			Const.showToast(this, "请先选择您的位置");
			return;
		}
		try {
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
			obj.put("longitude", String.valueOf(longitude))
					.put("latitude", String.valueOf(latitude))
					.put("addr", addr);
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
					Const.SERVER_HOST + Const.COMID + Const.API_URL_SUBMIT_SOS,
					map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								if (response.getString("code").equals("4")) {
									app.reLogin(SOSActivity.this);
								} else if (response.getString("code").equals(
										"0")) {
									Const.showToast(SOSActivity.this,
											"报警信息已提交，请保持电话畅通");
									finish();
								} else {
									Const.showToast(SOSActivity.this, "提交失败："
											+ response.getString("info"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("SOSActivity", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Const.showToast(SOSActivity.this,
									"提交失败" + error.getMessage());
							error.printStackTrace();
						}
					}), "submitSOS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			longitude = data.getDoubleExtra("longitude", 0);
			latitude = data.getDoubleExtra("latitude", 0);
			addr = data.getStringExtra("addr");
			if (addr != null) {
				tvPosition.setText(addr);
			}
		} else if (requestCode == 3) {
			// 裁剪结果
			Bitmap photo = bmpPhoto;
			bmpPhoto = null;
			if (photo != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				byte[] byteArray = stream.toByteArray();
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
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(),
						proj, null, null, null);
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
				bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, 600);
				if (requestCode == 1) {
					photo.delete();
				}
			}
			if (bitmap != null) {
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
