package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.MediaFileManager;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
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
 * Asks the technicians a question: its text, up to three photos and the user's location (app.sp
 * "pro", "city", "areaName"). Each photo is scaled and uploaded as soon as it is picked. The
 * question is sent to questionInfo (Const: 添加问题) and then listed by questionList.
 */
public class ClubAskingQuestionActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	public MyApplication app;
	private Context context;
	private ProgressDialog progress;
	private ImageButton backs;
	private EditText question_et;
	private TextView address_text;
	private ImageView img1, img2, img3, add_img;
	private Button send_btn;
	private String intro = "";
	private final String imgPath1 = "img1.png";
	private final String imgPath2 = "img2.png";
	private final String imgPath3 = "img3.png";
	private String imgUrl1, imgUrl2, imgUrl3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carclub_asking_questions);
		context = this;
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		backs = (ImageButton) findViewById(R.id.show_backs);
		address_text = (TextView) findViewById(R.id.address_text);
		question_et = (EditText) findViewById(R.id.question_et);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		add_img = (ImageView) findViewById(R.id.add_img);
		send_btn = (Button) findViewById(R.id.send_btn);
		backs.setOnClickListener(this);
		add_img.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		if (app.sp.getString("city", null) != null) {
			address_text.setText("所在地：" + app.sp.getString("pro", "") + " "
					+ app.sp.getString("city", "") + " " + app.sp.getString("areaName", ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.add_img:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("添加图片");
			builder.setItems(new String[] { "从相册选择", "拍照" }, this);
			builder.show();
			break;
		case R.id.send_btn:
			intro = question_et.getText().toString().trim();
			if (intro.equals("")) {
				Toast.makeText(context, "请描述您的问题", Toast.LENGTH_SHORT).show();
				return;
			}
			showLonding();
			break;
		default:
			break;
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
			Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
			File path = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"/m4s4/B10003/tmp.jpg");
			if (path.getParentFile().exists() || path.getParentFile().mkdirs()) {
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
			}
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		File photo = null;
		if (requestCode == 1) {
			if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				photo = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						"/m4s4/B10003/tmp.jpg");
			}
		} else if (requestCode == 0 && data != null && data.getData() != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String img_path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					if (img_path != null) {
						photo = new File(img_path);
					}
				}
				cursor.close();
			}
		}
		if (bitmap == null && photo != null) {
			bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, 800);
			if (requestCode == 1) {
				photo.delete();
			}
		}
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] byteArray = baos.toByteArray();
			if (img1.getVisibility() == View.GONE) {
				img1.setImageBitmap(bitmap);
				img1.setVisibility(View.VISIBLE);
				MediaFileManager.writeFile(this, "0", imgPath1, byteArray);
				upload(imgPath1);
			} else if (img2.getVisibility() == View.GONE) {
				img2.setImageBitmap(bitmap);
				img2.setVisibility(View.VISIBLE);
				MediaFileManager.writeFile(this, "0", imgPath2, byteArray);
				upload(imgPath2);
			} else if (img3.getVisibility() == View.GONE) {
				img3.setImageBitmap(bitmap);
				img3.setVisibility(View.VISIBLE);
				MediaFileManager.writeFile(this, "0", imgPath3, byteArray);
				upload(imgPath3);
			}
		}
	}

	private void upload(final String imgPath) {
		if (img1.getVisibility() == View.VISIBLE && img2.getVisibility() == View.VISIBLE
				&& img3.getVisibility() == View.VISIBLE) {
			add_img.setVisibility(View.GONE);
		}
		progress = ProgressDialog.show(this, null, "图片上传中，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("comid", "B10003");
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
						add_img.setVisibility(View.VISIBLE);
						Toast.makeText(context, "上传图片失败", Toast.LENGTH_SHORT).show();
						if (imgPath.equals(imgPath1)) {
							img1.setVisibility(View.GONE);
						} else if (imgPath.equals(imgPath2)) {
							img2.setVisibility(View.GONE);
						} else if (imgPath.equals(imgPath3)) {
							img3.setVisibility(View.GONE);
						}
					}
				}, imgPath, file, map), "upload");
	}

	/**
	 * The uploaded images as a JSON array string of {"image_url": url}, as the lists read them.
	 */
	private String getImgUrl() throws JSONException {
		JSONArray array = new JSONArray();
		String[] urls = { imgUrl1, imgUrl2, imgUrl3 };
		for (int i = 0; i < urls.length; i++) {
			if (urls[i] != null && !urls[i].equals("")) {
				array.put(new JSONObject().put("image_url", urls[i]));
			}
		}
		return array.length() > 0 ? array.toString() : "";
	}

	public void showLonding() {
		if (progress == null || !progress.isShowing()) {
			progress = ProgressDialog.show(this, null, "提交中，请稍候...");
		}
		getQuestionInfo();
	}

	/**
	 * 添加问题
	 */
	public void getQuestionInfo() {
		String url = Const.PATH + Const.QuestionInfo;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject rep = new JSONObject(response);
							Toast.makeText(context, rep.getString("info"),
									Toast.LENGTH_SHORT).show();
							if (rep.get("code").equals("0")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", "20");
					params.put("token", app.sp.getString("phone", null));
					// A null location pref drops its key, as in questionQuick.
					jsondata.put("provinceName", app.sp.getString("pro", null));
					jsondata.put("cityName", app.sp.getString("city", null));
					jsondata.put("areaName", app.sp.getString("areaName", null));
					jsondata.put("intro", intro);
					jsondata.put("imgUrl", getImgUrl());
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
