/*
 * Shows a car repair-records screen. Each time the fragment resumes it asks the server for the
 * user's cars, fills a collapsible car list, selects the first car and then asks for that car's
 * repair records to fill a second list. The `carId` field and the text of `tvName` are shared
 * state. `getRepair` sets `carId`, and the click handler reads it. An empty `tvName` tells the
 * click handler that no car is loaded, so it sends the user to add one.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.user.UserCarAddActivity;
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

/**
 * The lint suppression is needed because of the constructor that takes a title. When Android
 * recreates a fragment it calls the no-argument constructor, so the title has to come back from
 * saved state instead.
 */
@SuppressLint("ValidFragment")
public final class ChannelRepairFragment extends Fragment implements View.OnClickListener {
	private String title;
	private MyApplication app;
	public ImageView ivUpDown;
	public TextView tvName;
	private ListView listView1, listView2;
	private TextView tvNorecord;
	/**
	 * Stays null until the first `getRepair` call. It is passed as the "id" extra when the cycle
	 * and add screens are opened.
	 */
	private String carId;// 当前carId

	public ChannelRepairFragment() {
	}

	public ChannelRepairFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		// Only fills the title when it is still null, which happens after a recreation through the
		// no-argument constructor.
		if (title == null && savedInstanceState != null) {
			title = savedInstanceState.getString("title");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Falls back to the hosting activity's application object when `getInstance` gave nothing,
		// and initialises it before use.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_repair, container, false);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);

		view.findViewById(R.id.repair_cycle).setOnClickListener(this);
		view.findViewById(R.id.repair_add).setOnClickListener(this);

		listView1 = (ListView) view.findViewById(R.id.listview1);
		listView2 = (ListView) view.findViewById(R.id.listview2);

		ivUpDown = (ImageView) view.findViewById(R.id.repair_up_down);
		ivUpDown.setOnClickListener(this);

		tvName = (TextView) view.findViewById(R.id.repair_car);

		tvNorecord = (TextView) view.findViewById(R.id.norecord);
		return view;
	}

	/**
	 * Posts an empty JSON body together with the device type and the stored token. Code "4"
	 * triggers a re-login. Code "0" builds the car list. Any other code shows the server's "info"
	 * text. A JSON error is only printed, and the views stay as they were.
	 */
	public void getCarList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// Sends a null token if none has been saved.
		map.put("token", app.sp.getString("token", null));

		JSONObject json = new JSONObject();
		map.put("jsonText", json.toString());

		CustomRequest customReq = new CustomRequest(Method.POST,
				"http://server.example:20008/server/B10003/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Returns early, so the response log at the end is skipped for this
							// code.
							if (response.getString("code").equals("4")) {
								app.reLogin(getActivity());
								return;
							}
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has("car_list")) {

									ArrayList<RepairCar> list = new ArrayList<RepairCar>();

									JSONArray jsonList = response.getJSONObject("data").getJSONArray("car_list");

									// Each entry needs "car_id" and "car_plate". If either is
									// missing, `getString` throws and the whole list is dropped.
									for (int i = 0; i < jsonList.length(); i++) {
										RepairCar car = new RepairCar();
										JSONObject recordObj = jsonList.getJSONObject(i);
										car.id = recordObj.getString("car_id");
										car.name = recordObj.getString("car_plate");
										list.add(car);
									}
									if (list.size() > 0) {
										// The adapter is handed this fragment itself, not only the
										// activity.
										RepariCarAdapter adapter = new RepariCarAdapter(ChannelRepairFragment.this,
												list);
										// The car list starts collapsed with the down arrow. The
										// arrow's grandparent, the car selector row, is then made
										// visible.
										listView1.setVisibility(View.GONE);
										listView1.setAdapter(adapter);
										ivUpDown.setImageResource(R.drawable.repair_down);
										((LinearLayout) ivUpDown.getParent().getParent()).setVisibility(View.VISIBLE);
										// 默认第一个车辆选中
										RepairCar car = list.get(0);
										// Marks the first car as chosen, shows its plate and loads
										// its repairs. The repair list therefore always follows
										// the car list.
										car.checked = true;
										tvName.setText(car.name);
										getRepair(car.id);
										tvNorecord.setVisibility(View.GONE);
									} else {
										// No cars, or no "car_list" key, both lead to the same
										// empty state.
										hideView();
									}

								} else {
									hideView();
								}
							} else {// 失败
								Const.showToast(getActivity(), response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.e("ChannelRepairFragment", response.toString());
					}

					// Clears the plate text, which is what `onClick` checks to redirect to adding
					// a car. It also hides both lists and the selector row and shows the no-record
					// label.
					public void hideView() {
						tvName.setText("");
						listView1.setVisibility(View.GONE);
						listView1.setAdapter(null);
						ivUpDown.setImageResource(R.drawable.repair_down);
						((LinearLayout) ivUpDown.getParent().getParent()).setVisibility(View.GONE);
						listView2.setVisibility(View.GONE);
						tvNorecord.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// On a network error the views keep whatever they showed before.
						Const.showToast(getActivity(), "网络错误，请稍后重试");
					}
				});

		// Both requests in this fragment are queued under the same tag, "getCode".
		RequestManager.addRequest(customReq, "getCode");
	}

	/**
	 * Stores the car id before sending the request, so the buttons use this car even if the
	 * request fails. "last_id" is always "0".
	 */
	public void getRepair(String carId) {
		this.carId = carId;
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));

		JSONObject json = new JSONObject();
		try {
			json.put("car_id", carId).put("last_id", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		map.put("jsonText", json.toString());

		CustomRequest customReq = new CustomRequest(Method.POST,
				"http://server.example:20008/server/B10003/repair/getRepairList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.has("code")) {
								try {
									if (response.getString("code").equals("0")) {
										// A missing "repair_list" key, an empty list and a failure
										// code all hide the repair list. None of them shows the
										// no-record label.
										if (response.getJSONObject("data").has("repair_list")) {

											ArrayList<Repair> list = new ArrayList<Repair>();

											JSONArray jsonList = response.getJSONObject("data").getJSONArray("repair_list");

											for (int i = 0; i < jsonList.length(); i++) {
												Repair car = new Repair();
												JSONObject recordObj = jsonList.getJSONObject(i);
												// "repair_id" and "repair_time" are required.
												// "repair_km" is optional, and `km` keeps its
												// default when it is absent.
												car.id = recordObj.getString("repair_id");

												car.time = recordObj.getString("repair_time");
												// keep only the date part
												if (car.time != null) {
													// Keeps only the text before the first space. For
													// example, a value of "A B" becomes "A", and a value
													// with no space is left as it is.
													if (car.time.contains(" ")) {
														car.time = car.time.substring(0, car.time.indexOf(" "));
													}
												}

												if (recordObj.has("repair_km"))
													car.km = recordObj.getString("repair_km");

												list.add(car);
											}
											if (list.size() > 0) {
												RepariAdapter adapter = new RepariAdapter(getActivity(), list);
												listView2.setAdapter(adapter);
												listView2.setVisibility(View.VISIBLE);
											} else {
												listView2.setVisibility(View.GONE);
											}

										} else {
											listView2.setVisibility(View.GONE);
										}
									} else {// 失败
										listView2.setVisibility(View.GONE);
										Const.showToast(getActivity(), response.getString("info"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.e("ChannelRepairFragment", response.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Const.showToast(getActivity(), "网络错误，请稍后重试");
					}
				});

		RequestManager.addRequest(customReq, "getCode");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cars on every resume, so the lists refresh after returning from the add or
		// cycle screens.
		getCarList();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.repair_up_down:
			// Toggles the car list open or closed and swaps the arrow image to match.
			if (listView1.getVisibility() == View.GONE) {
				listView1.setVisibility(View.VISIBLE);
				ivUpDown.setImageResource(R.drawable.repair_up);
			} else {
				listView1.setVisibility(View.GONE);
				ivUpDown.setImageResource(R.drawable.repair_down);
			}
			break;
		case R.id.repair_cycle:
			// An empty plate means no car is loaded. The user is then sent to add a car, with
			// request code 1000 started on the hosting activity, so the result goes to that
			// activity rather than to this fragment.
			if (tvName.getText().toString().trim().equals("")) {
				Const.showToast(getActivity(), "请先添加车辆");
				intent = new Intent(getActivity(), UserCarAddActivity.class);
				getActivity().startActivityForResult(intent, 1000);
			} else {
				intent = new Intent(getActivity(), RepairCycleActivity.class);
				intent.putExtra("id", carId);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.repair_add:
			if (tvName.getText().toString().trim().equals("")) {
				Const.showToast(getActivity(), "请先添加车辆");
				intent = new Intent(getActivity(), UserCarAddActivity.class);
				getActivity().startActivityForResult(intent, 1000);
			} else {
				// Adding a repair also uses request code 1000 on the activity, while the cycle
				// screen is started without expecting a result.
				intent = new Intent(getActivity(), RepairAddActivity.class);
				intent.putExtra("id", carId);
				getActivity().startActivityForResult(intent, 1000);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in `onCreate`.
		outState.putString("title", title);
	}
}
