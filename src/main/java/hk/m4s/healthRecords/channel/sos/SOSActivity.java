/*
 * Runs the standalone rescue screen and owns the submit routine both rescue screens share.
 * onCreate wires three PhotoSlots slots and takes the position from the application's last known
 * location. onActivityResult sends request code 100 to the position fields and every other code to
 * PhotoSlots. The static submit checks for an address, packs location and image list into one JSON
 * string, and posts it with Volley. It then reports back through toasts and the onSent callback.
 */
package hk.m4s.healthRecords.channel.sos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.PhotoSlots;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急救援（独立页面）：位置（地图选点）、现场照片、一键报警、拨打救援电话。
 * bmpPhoto 也是图片裁剪界面的交接位：裁剪前放入原图，裁剪后取回结果（PhotoSlots）。
 */
public class SOSActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it outlives any single screen; ChannelSOSFragment.upload sets it to null once a
	 * cropped result has been taken.
	 */
	public static Bitmap bmpPhoto;
	private MyApplication app;
	private double longitude, latitude;
	private String addr;
	private TextView tvPosition;
	private PhotoSlots photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the application singleton is not ready yet, it is initialized with this activity
		// before any field of app is read below.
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
		ImageView ivImg1 = (ImageView) findViewById(R.id.sos_img1);
		ImageView ivImg2 = (ImageView) findViewById(R.id.sos_img2);
		ImageView ivImg3 = (ImageView) findViewById(R.id.sos_img3);
		ImageView ivImageAdd = (ImageView) findViewById(R.id.sos_add);
		ivImageAdd.setOnClickListener(this);
		// Overriding setBmpPhoto is how PhotoSlots places a bitmap into the static handoff field.
		photos = new PhotoSlots(this, ivImageAdd, 600, true) {
			@Override
			protected void setBmpPhoto(Bitmap bitmap) {
				bmpPhoto = bitmap;
			}
		};
		// The order of the slots defines the indices the delete buttons use: the first is 0 and
		// the third is 2.
		photos.addSlot((View) ivImg1.getParent(), ivImg1, "img1.png")
				.addSlot((View) ivImg2.getParent(), ivImg2, "img2.png")
				.addSlot((View) ivImg3.getParent(), ivImg3, "img3.png");
		findViewById(R.id.sos_delete1).setOnClickListener(this);
		findViewById(R.id.sos_delete2).setOnClickListener(this);
		findViewById(R.id.sos_delete3).setOnClickListener(this);
		findViewById(R.id.sos_commit).setOnClickListener(this);
		findViewById(R.id.sos_call).setOnClickListener(this);
		// 默认使用当前定位
		if (app.addr != null && !app.addr.trim().equals("")) {
			// A blank application address leaves addr null, so submit refuses until a location is
			// picked.
			longitude = app.longitude;
			latitude = app.latitude;
			addr = app.addr;
			tvPosition.setText(addr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sos_position:
			// The picked location comes back in onActivityResult under request code 100.
			startActivityForResult(new Intent(this, SOSPositionActivity.class),
					100);
			break;
		case R.id.sos_add:
			photos.pick();
			break;
		case R.id.sos_delete1:
			photos.remove(0);
			break;
		case R.id.sos_delete2:
			photos.remove(1);
			break;
		case R.id.sos_delete3:
			photos.remove(2);
			break;
		case R.id.sos_commit:
			submit();
			break;
		case R.id.sos_call:
			// A blank stored number only shows a toast. Otherwise ACTION_CALL dials directly,
			// which needs the CALL_PHONE permission.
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
		// On success this screen closes, whereas the fragment version clears its photos instead.
		submit(this, app, longitude, latitude, addr, photos, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * The report both rescue screens send; onSent runs once the backend has it.
	 */
	static void submit(final Activity activity, final MyApplication app, double longitude,
			double latitude, String addr, PhotoSlots photos, final Runnable onSent) {
		// The address is the only required input. If it is null or blank, the method stops here
		// with a toast, before any JSON or dialog is created; photos are optional.
		if (addr == null || addr.trim().equals("")) {
			Const.showToast(activity, "请先选择您的位置");
			return;
		}
		try {
			// An empty image list leaves image_list out of the JSON entirely.
			JSONArray imgUrls = photos.getImgList();
			JSONObject obj = new JSONObject();
			// Coordinates are sent as strings; a longitude of 114.1 becomes "114.1".
			obj.put("longitude", String.valueOf(longitude))
					.put("latitude", String.valueOf(latitude))
					.put("addr", addr);
			if (imgUrls.length() > 0) {
				// The array is stored as its JSON text, so image_list is a string field holding
				// the array rather than a nested array.
				obj.put("image_list", imgUrls.toString());
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			// If no token is stored, null goes into the map as is.
			map.put("token", app.sp.getString("token", null));
			// The whole report travels as one form field holding the JSON text.
			map.put("jsonText", obj.toString());
			// The dialog is created only after the JSON has been built, and each listener below
			// dismisses it.
			final ProgressDialog progress = ProgressDialog.show(activity, null,
					activity.getText(R.string.prodiss_text));
			// Volley delivers both listeners on the main thread, which is why they can touch the
			// dialog and toasts directly.
			RequestManager.addRequest(new CustomRequest(Method.POST,
					Const.SERVER_HOST + Const.COMID + Const.API_URL_SUBMIT_SOS,
					map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								// Code "4" hands off to app.reLogin, and "0" shows a success toast
								// and runs onSent. Any other code shows the server's info text, so
								// onSent runs only on code "0".
								if (response.getString("code").equals("4")) {
									app.reLogin(activity);
								} else if (response.getString("code").equals(
										"0")) {
									Const.showToast(activity,
											"报警信息已提交，请保持电话畅通");
									onSent.run();
								} else {
									Const.showToast(activity, "提交失败："
											+ response.getString("info"));
								}
							} catch (JSONException e) {
								// A response without the expected code or info field ends here
								// without a toast; the dialog has already been dismissed.
								e.printStackTrace();
							}
							Log.e("SOSActivity", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Const.showToast(activity,
									"提交失败" + error.getMessage());
							error.printStackTrace();
						}
					}), "submitSOS");
		} catch (JSONException e) {
			// If building the JSON throws, nothing is queued and no dialog has been shown.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code, photo requests included.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			// Missing coordinate extras fall back to 0. A missing addr sets the field to null but
			// leaves the old label on screen, and submit then refuses.
			longitude = data.getDoubleExtra("longitude", 0);
			latitude = data.getDoubleExtra("latitude", 0);
			addr = data.getStringExtra("addr");
			if (addr != null) {
				tvPosition.setText(addr);
			}
		} else {
			// Every code other than 100 is passed to PhotoSlots, whose pick, capture and crop
			// requests are completed there.
			photos.onActivityResult(requestCode, resultCode, data);
		}
	}
}
