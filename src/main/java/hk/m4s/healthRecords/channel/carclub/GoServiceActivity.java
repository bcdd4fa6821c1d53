/*
 * Books an on-door service: the form takes an address, a description and up to three photos, then
 * posts them to carOnDoorCreateTask through Volley. Photo picks go through PhotoSlots; each bitmap
 * it hands over is kept in the static bmpPhoto for the clipping page. Tapping send reads and
 * checks both texts, shows the dialog and starts the request, and getParams reads those fields
 * when the body is built. On code "0" the page opens WaiteServiceActivity and finishes.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.PhotoSlots;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books an on-door service with a technician (extra "userId" = the technician's keyCode): service
 * address, what is needed and up to three photos (PhotoSlots; PhotoPickActivity reads bmpPhoto to
 * clip them). The booking is sent to carOnDoorCreateTask; the
 * task then waits for the technician, so the waiting page opens.
 */
public class GoServiceActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so PhotoPickActivity can read it; it is set by the PhotoSlots override in onCreate.
	 */
	public static Bitmap bmpPhoto;
	public MyApplication app;
	private Context context;
	private ProgressDialog progress;
	private ImageButton backs;
	private EditText address_et, question_et;
	private ImageView add_img;
	private Button send_btn;
	private PhotoSlots photos;
	/**
	 * The technician's keyCode from the extra, sent as userInfoKey.
	 */
	private String userId;
	/**
	 * address and intro are set by the send tap and read later by getParams.
	 */
	private String address = "";
	private String intro = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_service);
		context = this;
		app = MyApplication.getInstance();
		// When getInstance returns null, the Application object is cast and initialised, because
		// getParams reads app.sp.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		userId = getIntent().getStringExtra("userId");
		backs = (ImageButton) findViewById(R.id.show_backs);
		address_et = (EditText) findViewById(R.id.address_et);
		question_et = (EditText) findViewById(R.id.question_et);
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		ImageView img3 = (ImageView) findViewById(R.id.img3);
		add_img = (ImageView) findViewById(R.id.add_img);
		send_btn = (Button) findViewById(R.id.send_btn);
		backs.setOnClickListener(this);
		add_img.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		// Passing true and overriding setBmpPhoto is where this differs from
		// ClubAskingQuestionActivity: each bitmap handed to setBmpPhoto is stored in the static
		// field.
		photos = new PhotoSlots(this, add_img, 800, true) {
			@Override
			protected void setBmpPhoto(Bitmap bitmap) {
				bmpPhoto = bitmap;
			}
		};
		photos.addSlot(img1, img1, "img1.png").addSlot(img2, img2, "img2.png")
				.addSlot(img3, img3, "img3.png");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.add_img:
			photos.pick();
			break;
		case R.id.send_btn:
			// Both fields are read and trimmed before any check, and the address is checked first,
			// so an empty address is reported even when the description is also empty.
			address = address_et.getText().toString().trim();
			intro = question_et.getText().toString().trim();
			if (address.equals("")) {
				Toast.makeText(context, "请输入服务地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (intro.equals("")) {
				Toast.makeText(context, "请描述您需要的服务", Toast.LENGTH_SHORT).show();
				return;
			}
			showLonding();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on, so PhotoSlots can handle the picks it started.
		photos.onActivityResult(requestCode, resultCode, data);
	}

	public void showLonding() {
		// A new dialog is made only when none is showing, though each tap still sends a request.
		if (progress == null || !progress.isShowing()) {
			progress = ProgressDialog.show(this, null, "提交中，请稍候...");
		}
		getCarOnDoorCreateTask();
	}

	/**
	 * 上门创建任务
	 */
	public void getCarOnDoorCreateTask() {
		String url = Const.PATH + Const.CarOnDoorCreateTask;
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
							// The waiting page opens before this one finishes, so Back from it
							// skips the booking form.
							if (rep.get("code").equals("0")) {
								startActivity(new Intent(GoServiceActivity.this,
										WaiteServiceActivity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only hides the dialog; the form keeps its input.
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
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// Here userInfoKey carries the technician's key, while ChatServiceActivity
					// sends the peer's chat id under it. JSONObject.put drops the key when the
					// value is null.
					jsondata.put("userInfoKey", userId);
					jsondata.put("address", address);
					jsondata.put("intro", intro);
					jsondata.put("imgUrl", photos.getImgUrl());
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
