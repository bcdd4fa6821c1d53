/*
 * Shows one repair record fetched from the server. onCreate shows a progress dialog and builds a
 * POST whose params are the device type, the stored token and a JSON body carrying the launching
 * Intent's "id" as repair_id. It then queues the request. The success listener fills the date,
 * mileage and description, the repair-item list, the parts list and up to three photos, and
 * reveals sections only when their data is present. The response fills urls, which onClick reads
 * to open the photo viewer for the tapped image.
 */
package hk.m4s.healthRecords.channel.repair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.view.util.PhotoShowActivity;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailActivity extends Activity {
	
	private ImageLoader				imageLoader;
	public MyApplication			app;
	private ProgressDialog			progress;
	/**
	 * Photo URLs by response order, index 0 to 2; onClick reads index 0, 1 or 2 for image 1, 2 or
	 * 3, and a slot stays null until a response fills it.
	 */
	private String[]				urls = new String[3];
	
	private NetworkImageView		ivImg1,ivImg2,ivImg3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the singleton is not set yet, take the Application object and init it, because app.sp
		// is read further down for the token and item names.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		
		imageLoader = RequestManager.getImageLoader();
		// The dialog is dismissed in both the success and the error listener, so it stays up until
		// the request ends either way.
		progress = ProgressDialog.show(this, null, getText(R.string.prodiss_text));
        setContentView(R.layout.activity_repair_detail);
		
        ivImg1 = (NetworkImageView)findViewById(R.id.repair_add_img1);
        ivImg2 = (NetworkImageView)findViewById(R.id.repair_add_img2);
        ivImg3 = (NetworkImageView)findViewById(R.id.repair_add_img3);
        
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", Const.DEVICE_TYPE);
		// A token that was never stored is sent as null.
		params.put("token", app.sp.getString("token", null));
		
		try {
			JSONObject obj = new JSONObject();
			// If building this JSON throws, jsonText is left out of the params but the request is
			// still sent.
			obj.put("repair_id", getIntent().getStringExtra("id"));
			params.put("jsonText", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//request for the actual data.
		CustomRequest request = new CustomRequest(Request.Method.POST, "http://img.repair.example:20008/server/B10003/repair/getRepairDetail", params, 
			new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				try {
					// Only code "0" counts as success; any other code shows the response's "info"
					// text as a toast and leaves the screen unfilled.
					if (response.getString("code").equals("0")) {
						System.out.println("维修详情:"+response);
						JSONObject data = response.getJSONObject("data");
						String date = data.getString("repair_time");
						// Keeps the part before the first space, so a value "A B" is shown as "A";
						// a value with no space is shown whole.
						if (date.contains(" ")) {
							date = date.substring(0, date.indexOf(" "));
						}
						TextView view = (TextView) findViewById(R.id.repair_detail_time);
						view.setText(date);
						
						// Mileage and remark are optional; absent keys leave the layout's own text
						// in place.
						if (data.has("repair_km")) {
							view = (TextView) findViewById(R.id.repair_detail_km);
							view.setText(data.getString("repair_km"));
						}
						
						if (data.has("remark")) {
							view = (TextView) findViewById(R.id.repair_detail_desc);
							view.setText(data.getString("remark"));
							// The description's grandparent row becomes visible only when a remark
							// is present.
							LinearLayout parent = (LinearLayout) view.getParent().getParent();
							parent.setVisibility(View.VISIBLE);
						}
						
						// repair_source "0", or no repair_source at all, means item_list is an
						// array of objects whose item_id is turned into a name; any other source
						// value means item_list is one comma-separated string shown as is.
						if (data.has("repair_source")) {
							if (data.getString("repair_source").equals("0")) {
								JSONArray item_info = data.getJSONArray("item_list");
								ListView listView = (ListView) findViewById(R.id.listview1);
								String[] itemIdAry=new String[item_info.length()];
				                for (int i = 0; i < item_info.length(); i++) {
				                	JSONObject item = item_info.getJSONObject(i);
				                	// Names come from shared preferences, for example item_id "7"
				                	// reads key "repair_parts7name"; an id with no stored name
				                	// gives an empty row.
				                	itemIdAry[i]= app.sp.getString("repair_parts" + item.getString("item_id")+"name", "");
				                }
				                RepairDetailItemAdapter gridAdapter = new RepairDetailItemAdapter(RepairDetailActivity.this, itemIdAry);
				                listView.setAdapter(gridAdapter);
							}
							else {
								String item_info = data.getString("item_list");
								ListView listView = (ListView) findViewById(R.id.listview1);
								// String.split drops trailing empty parts, so "a,b," gives two
								// rows; an empty string gives one empty row.
								String[] itemAry = item_info.split(",");
								String[] itemIdAry=new String[itemAry.length];
								for (int i = 0; i < itemAry.length; i++) {
				                	itemIdAry[i]= itemAry[i];
				                }
				                RepairDetailItemAdapter gridAdapter = new RepairDetailItemAdapter(RepairDetailActivity.this, itemIdAry);
				                listView.setAdapter(gridAdapter);
							}
						}
						else {
							JSONArray item_info = data.getJSONArray("item_list");
							ListView listView = (ListView) findViewById(R.id.listview1);
							String[] itemIdAry=new String[item_info.length()];
			                for (int i = 0; i < item_info.length(); i++) {
			                	JSONObject item = item_info.getJSONObject(i);
			                	itemIdAry[i]= app.sp.getString("repair_parts" + item.getString("item_id")+"name", "");
			                }
			                RepairDetailItemAdapter gridAdapter = new RepairDetailItemAdapter(RepairDetailActivity.this, itemIdAry);
			                listView.setAdapter(gridAdapter);
						}
						
						// The parts list's container becomes visible only when part_list is
						// present; each row keeps part_name and part_count as strings.
						if (data.has("part_list")) {
							JSONArray item_info = data.getJSONArray("part_list");
							ListView listView2 = (ListView) findViewById(R.id.listview2);
							ArrayList<RepairDetailParts> parts = new ArrayList<RepairDetailParts>();
			                for (int i = 0; i < item_info.length(); i++) {
			                	RepairDetailParts part = new RepairDetailParts();
			                	JSONObject item = item_info.getJSONObject(i);
			                	part.name = item.getString("part_name");
			                	part.count = item.getString("part_count");
			                	parts.add(part);
			                }
			        		RepairDetailPartsAdapter gridAdapter2 = new RepairDetailPartsAdapter(RepairDetailActivity.this, parts);
			        		listView2.setAdapter(gridAdapter2);
			        		LinearLayout parent1 = (LinearLayout) listView2.getParent();
			        		parent1.setVisibility(View.VISIBLE);
						}
						
						if (data.has("image_list")) {
							JSONArray item_info = data.getJSONArray("image_list");
			                // At most three images are used, and any extra entries are skipped.
			                // Each URL goes to the first image view that is still GONE, which then
			                // becomes visible.
			                for (int i = 0; i < item_info.length() && i < urls.length; i++) {
			                	JSONObject item = item_info.getJSONObject(i);
			                	String url = item.getString("image_url");
			                	urls[i] =url;
			                	if (ivImg1.getVisibility() == View.GONE) {
			                		ivImg1.setImageUrl(url, imageLoader);
			                		ivImg1.setVisibility(View.VISIBLE);
			                	}
			                	else if (ivImg2.getVisibility() == View.GONE) {
			                		ivImg2.setImageUrl(url, imageLoader);
			                		ivImg2.setVisibility(View.VISIBLE);
			                	}
			                	else if (ivImg3.getVisibility() == View.GONE) {
			                		ivImg3.setImageUrl(url, imageLoader);
			                		ivImg3.setVisibility(View.VISIBLE);
			                	}
			                	
			                }
			                // Reveals the great-grandparent container of the image views once
			                // image_list is present.
			                LinearLayout parent1 = (LinearLayout) ivImg1.getParent().getParent().getParent();
			                parent1.setVisibility(View.VISIBLE);
						}
						
					}
					else {
						Const.showToast(RepairDetailActivity.this, response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("RepairDetailActivity", response.toString());
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure only the dialog is dismissed; the user sees no message.
				progress.dismiss();
				error.printStackTrace();
			}
		});
		
		//add the request to the RequestQueue
		RequestManager.addRequest(request, "getCode");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back finishes the screen. Each image starts the photo viewer with the URL in the matching
	 * urls slot, which is null if the response has not arrived or had fewer images.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
				
			case R.id.repair_add_img1:
				intent = new Intent(this, PhotoShowActivity.class);
				intent.putExtra("url", urls[0]);
				startActivity(intent);
				break;
				
			case R.id.repair_add_img2:
				intent = new Intent(this, PhotoShowActivity.class);
				intent.putExtra("url", urls[1]);
				startActivity(intent);
				break;
				
			case R.id.repair_add_img3:
				intent = new Intent(this, PhotoShowActivity.class);
				intent.putExtra("url", urls[2]);
				startActivity(intent);
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
