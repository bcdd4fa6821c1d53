/*
 * Adds a repair record for one car, given by the id and car_plate intent extras. The form holds a
 * date that defaults to today, a mileage, optional remarks, three photo slots and a grid of repair
 * items read from shared preferences. PhotoSlots handles photo picking and removal, and activity
 * results must be forwarded to it. On commit, a mileage and at least one checked item are
 * required. The checked items, photos and fields are then packed into JSON and posted, and a code
 * of "0" ends the activity with RESULT_OK.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道-维修档案（二）：添加维修记录，按车牌、车型和手机号保存；照片由 PhotoSlots 裁剪（读 bmpPhoto）并上传
 */
public class RepairAddsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Because it is static, the last bitmap outlives this activity and is shared by every
	 * instance; the setBmpPhoto override below writes it.
	 */
	public static Bitmap bmpPhoto;
	public MyApplication app; // 全局app实例
	private ProgressDialog progress;
	private EditText etRemark, etKm;
	private TextView tvTime;
	/**
	 * True just after a date dialog opens; a background thread sets it back to false 500 ms later.
	 */
	private boolean clickFlag;
	private ArrayList<RepairParts> partsList = new ArrayList<RepairParts>();
	private PhotoSlots photos;
	/**
	 * carTypeId holds the "id" extra and is sent as car_type_id; carPlate is shown at the top and
	 * sent as car_plate.
	 */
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
		// Calendar.MONTH is 0-based, hence the +1; no field is zero-padded, so the ninth day of
		// the first month ends in -1-9, the same form that onDateSet writes.
		Calendar c = Calendar.getInstance();
		tvTime.setText(new StringBuilder().append(c.get(Calendar.YEAR))
				.append("-").append(c.get(Calendar.MONTH) + 1).append("-")
				.append(c.get(Calendar.DAY_OF_MONTH)).toString());
		etKm = (EditText) findViewById(R.id.repair_add_km);
		etRemark = (EditText) findViewById(R.id.repair_add_remark);
		ImageView ivImg1 = (ImageView) findViewById(R.id.repair_add_img1);
		ImageView ivImg2 = (ImageView) findViewById(R.id.repair_add_img2);
		ImageView ivImg3 = (ImageView) findViewById(R.id.repair_add_img3);
		ImageView ivImageAdd = (ImageView) findViewById(R.id.repair_add_add);
		// The override routes each bitmap that PhotoSlots hands back into the static bmpPhoto.
		photos = new PhotoSlots(this, ivImageAdd, 800, true) {
			@Override
			protected void setBmpPhoto(Bitmap bitmap) {
				bmpPhoto = bitmap;
			}
		};
		// Each slot is given its container (the image's parent), the ImageView and a file name;
		// the call order sets the slot indexes 0, 1 and 2 that the delete buttons use.
		photos.addSlot((View) ivImg1.getParent(), ivImg1, "img1.png")
				.addSlot((View) ivImg2.getParent(), ivImg2, "img2.png")
				.addSlot((View) ivImg3.getParent(), ivImg3, "img3.png");
		findViewById(R.id.back).setOnClickListener(this);
		tvTime.setOnClickListener(this);
		ivImageAdd.setOnClickListener(this);
		findViewById(R.id.repair_add_delete1).setOnClickListener(this);
		findViewById(R.id.repair_add_delete2).setOnClickListener(this);
		findViewById(R.id.repair_add_delete3).setOnClickListener(this);
		findViewById(R.id.repair_add_commit).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		// Items come from the "repair_parts" preference, a JSON object whose repaire_list array
		// holds item_id values. Each name is read from a key built as "repair_parts" + id +
		// "name", e.g. id 7 reads "repair_parts7name", and is empty when that key is absent. With
		// the "{}" default the grid is empty. A malformed entry ends the loop and keeps the items
		// read so far.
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
		// The adapter gets this same list object, and commit and partsNotSelect read the checked
		// flag of these items.
		gridView.setAdapter(new RepairPartslAdapter(this, partsList));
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
				// The picker always opens on today, not on the date currently shown in tvTime.
				DatePickerDialog dialog = new DatePickerDialog(this,
						onDateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				// Allows only today or earlier, so a future repair date cannot be picked.
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
			break;
		// 添加图片
		case R.id.repair_add_add:
			photos.pick();
			break;
		case R.id.repair_add_delete1:
			// Indexes 0 to 2 match the order of the addSlot calls in onCreate.
			photos.remove(0);
			break;
		case R.id.repair_add_delete2:
			photos.remove(1);
			break;
		case R.id.repair_add_delete3:
			photos.remove(2);
			break;
		// 提交
		case R.id.repair_add_commit:
			// Only emptiness after trimming is checked; the mileage is sent as the trimmed text.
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
			// Only checked items are added, each as an object with item_id and item_name.
			JSONArray items = new JSONArray();
			for (int i = 0; i < partsList.size(); i++) {
				RepairParts parts = partsList.get(i);
				if (parts.checked) {
					items.put(new JSONObject().put("item_id", parts.id).put(
							"item_name", parts.name));
				}
			}
			// image_list is sent only when PhotoSlots reports at least one image, and remark only
			// when it is not blank.
			JSONArray imgUrls = photos.getImgList();
			JSONObject obj = new JSONObject();
			// item_list and image_list are put as JSON text, not nested arrays, so they appear as
			// escaped strings inside jsonText. A missing phone preference gives null, and org.json
			// then leaves phone_num out.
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
			// The server gets three form fields: the device type, the stored token and the JSON
			// text.
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			map.put("jsonText", obj.toString());
			// The dialog is shown only after the JSON is built, so a JSONException above leaves no
			// dialog open.
			progress = ProgressDialog.show(this, null,
					getText(R.string.prodiss_text));
			// The request is queued through RequestManager under the tag "addRepairs".
			RequestManager.addRequest(new CustomRequest(Method.POST,
					Const.SERVER_HOSTS + Const.COMID + Const.API_URL_ADD_REPAIRS,
					map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							progress.dismiss();
							try {
								// Only a code string of "0" counts as success; any other code
								// shows the server's info text and keeps the form open.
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
							// The response is logged whatever the outcome.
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

	/**
	 * Writes the picked date in the same unpadded year-month-day form used in onCreate;
	 * monthOfYear is 0-based, hence the +1.
	 */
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
		// Every result is forwarded to PhotoSlots, which acts on the replies to the picks it
		// started.
		photos.onActivityResult(requestCode, resultCode, data);
	}
}
