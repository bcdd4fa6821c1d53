/*
 * Binds a list of UserCar objects to list rows showing plate, type name, buy time and an icon.
 * Each row's icon comes from the app's assets folder, scaled by screen density. Tapping a row
 * opens UserCarEditActivity with every car field as an extra, through the owning activity so its
 * onActivityResult reloads the list. A long press asks for confirmation, posts a delete request,
 * and on success removes the car locally and refreshes. The adapter holds the concrete
 * UserCarActivity to reach its app (density, shared preferences) and its progress dialog field.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCarAdapter extends BaseAdapter {

	/**
	 * Same list instance the activity built; deletes remove from it directly.
	 */
	private ArrayList<UserCar> items;

	private UserCarActivity context;
	private class ViewHolder {
		ImageView ivLogo;
		TextView tvNumber;
		TextView tvType;
		TextView tvTime;
	}

	public UserCarAdapter(UserCarActivity context, ArrayList<UserCar> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a freshly built row view with no parent rather than the UserCar at that
		// position.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled; a new row gets its views looked up once and cached in a ViewHolder
		// stored as the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.list_item_user_car_icon);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.list_item_user_car_number);
			holder.tvType = (TextView) convertView.findViewById(R.id.list_item_user_car_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.list_item_user_car_time);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserCar item = items.get(position);
			((ViewHolder) convertView.getTag()).ivLogo.setImageResource(R.drawable.car);
			if(item.logo != null){
				ImageView iv = ((ViewHolder) convertView.getTag()).ivLogo;
				InputStream is = null;
				try {
					is = context.getAssets().open("car_icons/"+item.logo);
				} catch (IOException e) {
					// A missing or unreadable asset leaves is null, so the default icon set above
					// remains.
					e.printStackTrace();
				}
				if(is != null){
					// Icon edge in pixels is round(18.3 × density × 3); for density 2.0 that is
					// round(109.8) = 110.
					int pixels = Math.round(18.3F * context.app.density * 3);
			        Bitmap bitmap = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Scaled to a square of that size without filtering, whatever the source
					// image's aspect ratio.
					bitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, false);
					iv.setImageBitmap(bitmap);
				}
			}
			
			
			TextView tv = ((ViewHolder) convertView.getTag()).tvNumber;
			tv.setText(item.number);
			tv = ((ViewHolder) convertView.getTag()).tvType;
			tv.setText(item.typeName);
			tv = ((ViewHolder) convertView.getTag()).tvTime;
			tv.setText(item.buyTime);
			
			// Listeners are set on every bind so a recycled row acts on the car it now shows,
			// captured as item.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserCarAdapter.this.context,UserCarEditActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("typeName", item.typeName);
					intent.putExtra("typeid", item.typeId);
					intent.putExtra("number", item.number);
					intent.putExtra("buyTime", item.buyTime);
					intent.putExtra("avgKm", item.avgKm);
					intent.putExtra("insuranceTime", item.insuranceTime);
					intent.putExtra("numberTime", item.numberTime);
					intent.putExtra("price", item.price);
					intent.putExtra("vin", item.vin);
					intent.putExtra("sn", item.sn);
					// Started through the activity with request code 2; that activity reloads the
					// list when the editor returns RESULT_OK.
					context.startActivityForResult(intent, 2);
				}
				
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage("确认删除吗？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确认",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {	
									// Replaces the activity's progress field, so the dismiss calls
									// below and the activity's own listeners act on this same
									// dialog.
									UserCarAdapter.this.context.progress = ProgressDialog.show(UserCarAdapter.this.context, null, "提交中，请稍候...");
									Map<String, String> map;
									try {
										map = new HashMap<String, String>();
										map.put("device_type", Const.DEVICE_TYPE);
						            	map.put("token", UserCarAdapter.this.context.app.sp.getString("token", null));
						            	JSONObject obj = new JSONObject();
										// JSONObject.put can throw JSONException; the outer catch
										// then dismisses the dialog and shows the error without
										// sending anything.
										obj.put("car_id", item.id);
						            	map.put("jsonText", obj.toString());
						            	CustomRequest requestJson = new CustomRequest(Request.Method.POST,"http://api.example:20008/server/B10003/car/delCar", map,
						    					new Response.Listener<JSONObject>() {

													@Override
													public void onResponse(JSONObject response) {
														context.progress.dismiss();
														try {
															if(response.getString("code").equals("0")){
																Const.showToast(UserCarAdapter.this.context, "删除成功");
																// Removes by the position captured when this row was
																// bound, then notifyDataSetChanged makes the
																// ListView rebind all visible rows.
																items.remove(position);
																UserCarAdapter.this.notifyDataSetChanged();
															}else{
																Const.showToast(UserCarAdapter.this.context, "删除失败：" +response.getString("info"));
															}
														} catch (JSONException e) {
															// A malformed response only logs here; the dialog
															// has already been dismissed above.
															e.printStackTrace();
														}
														Log.e("UserCarAddActivity", response.toString());
													}
						            		}, 
						            		new Response.ErrorListener(){
												@Override
												public void onErrorResponse(VolleyError error) {
													context.progress.dismiss();
													Const.showToast(UserCarAdapter.this.context, "删除失败" + error.getMessage());
													error.printStackTrace();
												}
						            		});
						            	RequestManager.addRequest(requestJson, "getCode");
									} catch (JSONException e) {
										context.progress.dismiss();
										Const.showToast(UserCarAdapter.this.context, "删除失败" + e.getMessage());
										e.printStackTrace();
									}
								}
							});
					dialog.create().show();
					// Returning true consumes the long press, so the row's click listener does not
					// also open the edit screen.
					return true;
				}
				
			});
		}
		return convertView;
	}
}
