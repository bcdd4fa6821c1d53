/*
 * Shows the signed-in user's profile fields and lets the user change them. Name, nickname, address
 * and phone rows open their own edit screens, while the birthday and avatar are edited here.
 * onResume reads the fields from app.sp and labels each row. A date picked in the dialog is posted
 * to editUserInfo and saved locally on code "0". The avatar runs through doHandlerPhoto, the
 * picker or camera, a crop activity writing to photoUri, and then upload, whose returned URL is
 * sent to editUserInfo as logo.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.view.util.RoundImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the avatar source dialog, so onClick(DialogInterface,int) receives the index of
 * the chosen item.
 */
public class UserEditActivity extends Activity implements DialogInterface.OnClickListener {
	private MyApplication app;
	private ProgressDialog progress;
	SpUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photoUri is restored so that onActivityResult can still find the crop target file after
		// the activity has been recreated.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		app = MyApplication.getInstance();
		// When MyApplication.getInstance() returns null, the application object is fetched and
		// initialised here, before onResume reads app.sp.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp =new SpUtil(app);
		setContentView(R.layout.activity_user_edit);
		set_photo =  (RoundImageView) findViewById(R.id.set_photo);
        // A missing or empty stored logo URL falls back to the bundled default avatar; otherwise
        // that avatar is the placeholder while Picasso loads the URL.
        if(sp.getString("logo")!=null&&!sp.getString("logo").equals("")){
			Picasso.with(app).load(sp.getString("logo")).placeholder(R.drawable.user_avatar_big).into(set_photo);
		}else{
			Picasso.with(app).load(R.drawable.user_avatar_big).into(set_photo);
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the pending camera or crop target is not lost.
		outState.putParcelable("photoUri", photoUri);
	}
	@Override
	protected void onResume() {
		((TextView)this.findViewById(R.id.user_edit_phone)).setText(app.sp.getString("phone", ""));
		// Runs on every return from the edit screens, so an address that UserEditAddressActivity
		// saved into app.sp shows here when the user comes back.
		String name = app.sp.getString("name", "");
		// Name and phone are copied from app.sp into the SpUtil store under name and my_tel, and
		// then committed.
		sp.putVal("name",name);
		sp.putVal("my_tel",app.sp.getString("phone", ""));
		sp.commit();
		// A blank value leaves only the field label; otherwise the value is appended after the
		// label, e.g. a stored name X gives the label, two spaces, then X.
		if(name.trim().equals("")){
			name="姓名";
		}else{
			name="姓名  "+name;
		}
		((TextView)this.findViewById(R.id.user_edit_name)).setText(name);
		String birthday =app.sp.getString("birthday", "");
		if(birthday.trim().equals("")){
			birthday = "生日";
		}else{
			birthday ="生日  "+birthday;
		}
		((TextView)this.findViewById(R.id.user_edit_birthday)).setText(birthday);
		String nickname = app.sp.getString("nickname","");
		if(nickname.trim().equals("")){
			nickname = "昵称";
		}else{
			nickname = "昵称 "+nickname;
		}
		((TextView)this.findViewById(R.id.user_edit_nickname)).setText(nickname);
		String address =app.sp.getString("address", "");
		if(address.trim().equals("")){
			address = "送货地址";
		}else{
			address ="送货地址  "+address;
		}
		((TextView)this.findViewById(R.id.user_edit_address)).setText(address);
		super.onResume();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item index in the chooser built for set_photo: 0 is the album entry and 1
		// is the camera entry.
		switch (which) {
			case 0:
				doHandlerPhoto(PIC_FROM_IMAGE);
				break;
			case 1:
				doHandlerPhoto(PIC_FROM_CAMERA);
				break;
		}
	}

	/**
	 * Dispatches on the clicked view's id: it closes the screen, starts an editor activity or
	 * opens a dialog.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.user_edit_name_layout:
				intent = new Intent(this, UserEditNameActivity.class);
				startActivity(intent);
				break;
			case R.id.user_edit_nickname_layout:
				intent = new Intent(this, UserEditNickNameActivity.class);
				startActivity(intent);
				break;
			case R.id.user_edit_code_layout:
				// Shows a dialog with an empty message and a button that only dismisses it.
				MarksAlertDialog.Builder builders = new MarksAlertDialog.Builder(
						this);
				builders.setMessage("");
				builders.setNegativeButton("",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builders.create().show();
				break;
			case R.id.user_edit_address_layout:
				intent = new Intent(this, UserEditAddressActivity.class);
				startActivity(intent);
				break;
			case R.id.user_edit_birthday_layout:
				// With no stored birthday, the picker opens on today's date.
				Calendar ca = Calendar.getInstance(Locale.CHINA);
				Date myDate = new Date();
				ca.setTime(myDate);
				DatePickerDialog dpd;
				String birthday  = app.sp.getString("birthday", "");
				if(birthday==null||birthday.equals("")){
					dpd = new DatePickerDialog(this,
							onDateSetListener, ca.get(Calendar.YEAR),
							ca.get(Calendar.MONTH),
							ca.get(Calendar.DATE));
				}else{
					System.out.println(birthday);
					// Stored birthdays have the form year-month-day with a 1-based month, as
					// onDateSetListener writes them; e.g. "1990-5-7" opens on year 1990, month
					// index 4, day 7. A value without three numeric parts throws here.
					String date[]=birthday.split("-");
					int dates = Integer.parseInt(date[2])-1;
					System.out.println("months:"+dates);
					dpd = new DatePickerDialog(this,
							onDateSetListener, Integer.parseInt(date[0]),
							Integer.parseInt(date[1])-1,
							Integer.parseInt(date[2]));
				}


				DatePicker dp = dpd.getDatePicker();
				dpd.show();
				break;
			case R.id.set_photo:
				// The item order must match onClick(DialogInterface,int): album is index 0 and
				// camera is index 1.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("添加图片");
				builder.setItems(new String[] {
						"从相册选择",
						"拍照"}, this);
				builder.create().show();
				break;
			case R.id.user_edit_phone_layout:
				intent = new Intent(this, UserEditPhone1Activity.class);
				startActivity(intent);
				break;
			case R.id.user_edit_rule:
				intent = new Intent(this, UserRuleActivity.class);
				startActivity(intent);
				break;
		}
	}

	private RoundImageView set_photo;
	/**
	 * Target file for the camera output and the crop output; set by doHandlerPhoto and kept across
	 * recreation.
	 */
	private Uri photoUri;
	private Bitmap bitmap;
	/**
	 * Request codes that route onActivityResult; the camera and album results lead into the crop
	 * step, and the crop code marks the final image.
	 */
	private final int PIC_FROM_CAMERA = 0x10086;//摄像头拍照
	private final int PIC_FROM_LOCALPHOTO = 0x10087;//裁剪
	private final int PIC_FROM_IMAGE = 0x10088;//本地选相片
	/**
	 * Upload file name; upload stores the response as imageUrl only when it is called with this
	 * name.
	 */
	private final String imgPath1="img1.png";
	/**
	 * Static, so the last album bitmap outlives this activity instance.
	 */
	public static Bitmap bmpPhoto = null;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 绑定监听器
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// monthOfYear is 0-based, so adding 1 stores a calendar month without zero padding:
			// year 1990, monthOfYear 4 and day 7 give "1990-5-7".
			final String birthday =new StringBuilder().append(year)
					.append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();
			// Picking the stored date again only shows a toast and sends nothing.
			if(birthday.trim().equals(app.sp.getString("birthday", ""))){
				Const.showToast(UserEditActivity.this, "没有变化");
				return;
			}
			// The progress dialog is created once and then reused for later submissions.
			if(progress==null){
				progress = ProgressDialog.show(UserEditActivity.this, null, "提交中，请稍候...");
			}else{
				progress.show();
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_type", Const.DEVICE_TYPE);

				map.put("token",  app.sp.getString("token", null));
				// The changed field travels as a JSON string in the jsonText form field, alongside
				// device_type and token.
				map.put("jsonText",    new JSONObject()
						.put("birthday", birthday).toString());
				RequestManager.addRequest(new CustomRequest(Request.Method.POST,
						"http://img.records-host.example:20008/server/B10003/user/editUserInfo", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								progress.dismiss();
								try {
									// Only code "0" counts as success; then the row label and
									// app.sp are both updated, so a later onResume shows the new
									// date.
									if (response.getString("code").equals("0")) {
										Const.showToast(
												UserEditActivity.this,
												"修改成功");
										((TextView)findViewById(R.id.user_edit_birthday)).setText("生日："+birthday);
										app.sp.edit().putString("birthday", birthday).apply();
									} else {
										Const.showToast(
												UserEditActivity.this,
												"修改失败："+response.getString("info"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.e("UserEditNameActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progress.dismiss();
								Const.showToast(UserEditActivity.this, "修改失败"+error.getMessage());
								error.printStackTrace();
							}
						}), "getCode");
			} catch (JSONException e) {
				progress.dismiss();
				Const.showToast(UserEditActivity.this, "修改失败"+e.getMessage());
				e.printStackTrace();
			}
		}
	};
	String imageUrl;
	/**
	 * imgPath is the file name sent in the multipart body and files is the local path of the
	 * image. Two requests are chained: the upload answers with the image URL as plain text, and
	 * that URL is then sent as logo to editUserInfo. The local logo and codeurl are stored only
	 * when the second call returns code "0".
	 */
	private void upload(final String imgPath, String files){
		Map<String,String> map= new HashMap<String,String>();
		File file =new File(files);
		map.put("comid", "B10003");

	    RequestManager.addRequest(new MultipartRequest(
	            "http://img.records-host.example/upload/uploadServlet.do",
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
						System.out.println(response);
						// For any other file name, imageUrl keeps its earlier value.
						if(imgPath.equals(imgPath1)){
							imageUrl=response;
						}
						if(progress==null){
							progress = ProgressDialog.show(UserEditActivity.this, null, "提交中，请稍候...");
						}else{
							progress.show();
						}
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("device_type", Const.DEVICE_TYPE);

							map.put("token",  app.sp.getString("token", null));
							map.put("jsonText",    new JSONObject()
									.put("logo", imageUrl).toString());
							RequestManager.addRequest(new CustomRequest(Request.Method.POST,
									"http://img.records-host.example:20008/server/B10003/user/editUserInfo", map,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											progress.dismiss();
											try {
												if (response.getString("code").equals("0")) {
													Const.showToast(
															UserEditActivity.this,
															response.getString("info"));
													// The stored logo is what onCreate loads the next
													// time; codeurl is read from the response's data
													// object.
													sp.putVal("logo",imageUrl);
													sp.putVal("codeurl",response.getJSONObject("data").getString("codeurl"));
													sp.commit();
												} else {
													Const.showToast(
															UserEditActivity.this,
															"修改失败："+response.getString("info"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Log.e("UserEditNameActivity", response.toString());
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									progress.dismiss();
									Const.showToast(UserEditActivity.this, "修改失败"+error.getMessage());
									error.printStackTrace();
								}
							}), "getCode");
						} catch (JSONException e) {
							progress.dismiss();
							Const.showToast(UserEditActivity.this, "修改失败"+e.getMessage());
							e.printStackTrace();
						}
	                }
	            },new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Const.showToast(UserEditActivity.this, "修改失败"+error.getMessage());
					// On upload failure, the avatar view, which already shows the cropped bitmap,
					// is reset to the stored logo or to the default image.
					if(sp.getString("logo")!=null&&!sp.getString("logo").equals("")){
						Picasso.with(app).load(sp.getString("logo")).placeholder(R.drawable.user_avatar_big).into(set_photo);
					}else{
						Picasso.with(app).load(R.drawable.user_avatar_big).into(set_photo);
					}
					error.printStackTrace();
				}},
	            //文件名称
	            imgPath,
	            //文件
	            file, map), "upload");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and request code 100 are ignored.
		if (resultCode == RESULT_OK && requestCode != 100) {
			switch (requestCode) {
				// The camera result falls out of the switch into the crop step below, which edits
				// photoUri in place.
				case PIC_FROM_CAMERA:
					// 拍照完成后进入裁剪
					break;
				// Crop result: the image in photoUri is decoded, shown and uploaded under
				// imgPath1. Returning here keeps the crop step below from starting again.
				case PIC_FROM_LOCALPHOTO:
					// 裁剪完成，显示并上传
					try {
						if (photoUri != null) {
							Bitmap bitmap = decodeUriAsBitmap(photoUri);
							set_photo.setImageBitmap(bitmap);// 显示图片
							upload(imgPath1, photoUri.getPath());
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				case PIC_FROM_IMAGE:
					// Album result: a content URI is shown first, and its bitmap is then written
					// as PNG into photoUri so the crop step below works on that file.
					Uri originalUri = data.getData();
					if (originalUri != null && originalUri.toString().contains("content://")) {
						// 媒体库photo
						set_photo.setImageURI(data.getData());
						bitmap = ((BitmapDrawable) set_photo.getDrawable())
								.getBitmap();
						bmpPhoto = bitmap;
						OutputStream outputStream;
						try {
							outputStream = new FileOutputStream(
									photoUri.getPath());
							bitmap.compress(Bitmap.CompressFormat.PNG,
									100, outputStream);
							outputStream.flush();
							outputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					onActivityResult(PIC_FROM_LOCALPHOTO,
							PIC_FROM_LOCALPHOTO, null);
					break;
				// Unknown request codes skip the crop step.
				default:
					return;
			}
			try {
				// Reached only after the camera case or the album case.
				cropImageUriByTakePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/****
	 * SD卡是否安装
	 */
	public static boolean hasSdcard() {
		// True only for a mounted, writable external storage; a read-only mount gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/*****
	 * 处理拍照/从相册选择
	 */
	private void doHandlerPhoto(int type) {
		try {
			// The path ending in tmp.jpg is created as a directory, and image.jpg inside it is the
			// single target file, so each new photo overwrites the last.
			String path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					+ "/" + "carmanchat/tmp.jpg";
			File temp = new File(path);
			if (!temp.exists()) {
				temp.mkdirs();
			}
			temp = new File(path, "image.jpg");
			if (!temp.exists()) {
				temp.createNewFile();
			}
			photoUri = Uri.fromFile(temp);
			// The album intent carries the same crop extras and output URI as the crop step.
			if (type == PIC_FROM_IMAGE){
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, PIC_FROM_IMAGE);
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent,
						PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			// A failure to create the file or start the intent is only logged, and no picker or
			// camera opens.
			Log.i("HandlerPicError", "处理图片出现错误");
		}
	}
	public Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}

	private void cropImageUriByTakePhoto() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
	}

	/**
	 * Requests a square 600x600 crop written to photoUri instead of returned in the intent, which
	 * is why the crop result is read back from photoUri.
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
	/**
	 * Returns null when the URI cannot be opened; the stream is closed even when decoding throws.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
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
}
