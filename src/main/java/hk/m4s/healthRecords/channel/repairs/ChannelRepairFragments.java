/*
 * Shows the user's cars and the repair records of the selected car in two list views, and loads
 * both over HTTP with Volley. Each onResume calls getCarList, which fills listView1 with cars,
 * marks the first car as chosen, shows its plate and then calls getRepair for that car to fill
 * listView2. getRepair keeps the car id, plate and type id in fields, and the click handler later
 * passes car_type_id to the cycle and add screens. The plate shown in tvName also serves as the
 * test for whether any car is loaded.
 */
package hk.m4s.healthRecords.channel.repairs;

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

import com.android.volley.Request;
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

@SuppressLint("ValidFragment")
public final class ChannelRepairFragments extends Fragment implements View.OnClickListener {
	private MyApplication app;
	private String title;
	public ChannelRepairFragments() {}  
	/**
	 * The title is kept only in a field. A fragment that the system rebuilds through the
	 * no-argument constructor gets a null title, and its header then shows no text.
	 */
	public ChannelRepairFragments(String title) {
		this.title = title;
	}
	private ListView listView1,listView2;
	private TextView tvNorecord;
	public ImageView ivUpDown;
	public TextView tvName;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        app=MyApplication.getInstance();
    }  
    /**
     * Inflates the layout and sets the header from the title field. It registers this fragment as
     * the click listener for the cycle, add and up/down views, and caches the views that the
     * response handlers update later.
     */
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	// Falls back to the hosting activity's Application and initializes it when getInstance
    	// returned null, since both request methods read the token from app.sp.
    	if(app==null){
			app=(MyApplication)getActivity().getApplication();
			app.init(getActivity());
		}
    	View view = inflater.inflate(R.layout.fragment_channel_repair, container, false);
    	TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);
        view.findViewById(R.id.repair_cycle).setOnClickListener(this);
        view.findViewById(R.id.repair_add).setOnClickListener(this);
        listView1=(ListView) view.findViewById(R.id.listview1);
        listView2=(ListView) view.findViewById(R.id.listview2);
        ivUpDown=(ImageView)view.findViewById(R.id.repair_up_down);
        ivUpDown.setOnClickListener(this);
        tvName=(TextView)view.findViewById(R.id.repair_car);
        tvNorecord=(TextView)view.findViewById(R.id.norecord);
        return view;  
    }
    
	/**
	 * Posts an empty JSON body together with the stored token, which is null when none is saved.
	 * Code "4" sends the user to log in again, code "0" fills the lists, and any other code shows
	 * the server's info text.
	 */
	public void getCarList() {
		Map<String, String> map = new HashMap<>();
		map.put("device_type", Const.DEVICE_TYPE);// 必须值20
		map.put("token", app.sp.getString("token", null));//登录成功后返回的token
		JSONObject obj = new JSONObject();
		map.put("jsonText", obj.toString());
		CustomRequest customRequest = new CustomRequest(
				Request.Method.POST,"http://api.example:20008/server/B10003/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getString("code").equals("4")){
								app.reLogin(getActivity());//重新登录
							} else if(response.getString("code").equals("0")){
								// A success response that has no car_list, or an empty one, goes
								// to hideView. hideView clears the car name, so the click handler
								// then treats the user as having no car.
								if(response.getJSONObject("data").has("car_list")){
									ArrayList<RepairCar> carList=new ArrayList<RepairCar>();
									JSONArray receiveArr = response.getJSONObject("data").getJSONArray("car_list");
									for (int i = 0; i < receiveArr.length(); i++) {
										RepairCar car=new RepairCar();
										JSONObject obj = receiveArr.getJSONObject(i);
										// car_id, car_type_id and car_plate are all required. A
										// missing key throws JSONException, which the catch below
										// only prints, so the screen keeps its previous state.
										car.id=obj.getString("car_id");
										car.car_type_id=obj.getString("car_type_id");
										car.name=obj.getString("car_plate");
										carList.add(car);
									}
									if(carList.size()>0){
										RepariCarAdapter adapter = new RepariCarAdapter(ChannelRepairFragments.this, carList);
										// listView1 starts collapsed with the down arrow showing.
										// The row two parents above the arrow is made visible so
										// the user can expand the car list.
										listView1.setVisibility(View.GONE);
										listView1.setAdapter(adapter);
										ivUpDown.setImageResource(R.drawable.repair_down);
										((LinearLayout) ivUpDown.getParent().getParent()).setVisibility(View.VISIBLE);
										// The first car is preselected: it is flagged checked for
										// the adapter, its plate goes to carName and tvName, and
										// its repairs load at once so listView2 has content
										// whenever a car exists.
										RepairCar car=carList.get(0);
										car.checked=true;
										carName=car.name;
										tvName.setText(car.name);
										getRepair(car.id,car.name,car.car_type_id);//listview2还是要有默认显示
										tvNorecord.setVisibility(View.GONE);
									}else{
										hideView();
									}
								}else{
									hideView();
								}
							} else {
								Const.showToast(getActivity(), response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("ChannelRepairFragment", response.toString());
					}

					// Resets the screen to the no-car state: the name is emptied, the car list is
					// cleared and hidden, the selector row and repair list are hidden, and the
					// no-record text is shown.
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
						Const.showToast(app, "获取车辆失败，请检查网络");
					}
				});
		RequestManager.addRequest(customRequest, "getCode");
	}
    String carName;
	String car_type_id;
	private String carId;
	private String car_plate;
	/**
	 * Stores the id, plate and type id before sending, so the cycle and add buttons use the most
	 * recently requested car even if this request fails. It then posts them with the stored phone
	 * number and last_id "0".
	 */
	public void getRepair(String car_id,String car_plate,String car_type_id) { 
    	carId=car_id;
    	this.car_plate=car_plate;
		this.car_type_id=car_type_id;
		Map<String, String> map = new HashMap<>();
		map.put("device_type", Const.DEVICE_TYPE);// 必须值20
		map.put("token", app.sp.getString("token", null));//登录成功后返回的token
		 JSONObject obj = new JSONObject();
		 try {
			obj.put("car_id", car_id).put("car_plate", car_plate).put("phone_num", app.sp.getString("phone", null)).put("last_id", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 map.put("jsonText", obj.toString());
		 CustomRequest customRequest = new CustomRequest(
                 Request.Method.POST, "http://203.0.113.10:9001/ycyd-interface/B10003/repair/getRepairListData", map,
                 new Response.Listener<JSONObject>() {
                     @Override
                     public void onResponse(JSONObject response) {
                         try {
                                    if (response.has("code")) {
                                        try {
        								    // A code other than "0" hides the repair list and
        								    // shows the server's info text. A response with no
        								    // code at all leaves listView2 unchanged.
        								    if (response.getString("code").equals("0")) {
        								    	if(response.getJSONObject("data").has("repair_list")){
        								    		ArrayList<Repair> carList=new ArrayList<Repair>();
        									    	JSONArray receiveArr = response.getJSONObject("data").getJSONArray("repair_list");
        									    	for (int i = 0; i < receiveArr.length(); i++) {
        									    		Repair car = new Repair();
        									    		JSONObject object = receiveArr.getJSONObject(i);
        									    		car.id=object.getString("repair_id");
        									    		car.time=object.getString("repair_time");
        									    		// Keeps only the text before the first space of
        									    		// repair_time; a value with no space is kept whole.
        									    		if(car.time!=null&&car.time.contains(" ")){
        									    			car.time=car.time.substring(0, car.time.indexOf(" "));
        									    		}
        									    		// repair_km is optional and stays unset when it is
        									    		// absent. commentNum and complainNum are required,
        									    		// so a missing one drops the whole list through the
        									    		// JSONException catch.
        									    		if(object.has("repair_km"))
        									    		car.km=object.getString("repair_km");
        									    		car.commentNum=object.getString("commentNum");
        									    		car.complainNum=object.getString("complainNum");
        									    		carList.add(car);
        									    	}
        									    	if(carList.size()>0){
        									    		RepariAdapter adapter = new RepariAdapter(getActivity(),carList,car_plate);
        											    listView2.setAdapter(adapter);
        												listView2.setVisibility(View.VISIBLE); 
        									    	}else{
        									    		listView2.setVisibility(View.GONE); 
        									    	}
        								    	}else{
        								    		listView2.setVisibility(View.GONE); 
        								    	}
        								    } else {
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
                     }
                 });
		 RequestManager.addRequest(customRequest,"getCode");
    } 
    /**
     * Reloads the cars, and with them the first car's repairs, each time the fragment resumes, so
     * changes made in the launched screens show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCarList();
    }
    @Override
    public void onClick(View v) {  
        switch (v.getId()) {
        case R.id.repair_up_down:
	    		if(listView1.getVisibility()==View.GONE){
					listView1.setVisibility(View.VISIBLE);
					ivUpDown.setImageResource(R.drawable.repair_up);
				}else{
					listView1.setVisibility(View.GONE);
					ivUpDown.setImageResource(R.drawable.repair_down);
				}
        	break;
        case R.id.repair_cycle:
        		// An empty plate means no car is loaded, so the user is sent to add one.
        		// startActivityForResult is called on the activity, so the result for request code
        		// 1000 goes to the activity rather than to this fragment.
        		if(tvName.getText().toString().trim().equals("")){
        			Const.showToast(getActivity(), "请先添加车辆");
        			Intent intent1 = new Intent(getActivity(), UserCarAddActivity.class);
        			getActivity().startActivityForResult(intent1,1000);
        		}else{
        			Intent intent2 = new Intent(getActivity(), RepairCyclesActivity.class);
        			intent2.putExtra("id", car_type_id);
        			getActivity().startActivity(intent2);
        		}
        	break;
        case R.id.repair_add:
        		if(tvName.getText().toString().trim().equals("")){
        			Const.showToast(getActivity(), "请先添加车辆");
        			Intent intent1 = new Intent(getActivity(), UserCarAddActivity.class);
        			getActivity().startActivityForResult(intent1,1000);
        		}else{
        			Intent intent3 = new Intent(getActivity(), RepairAddsActivity.class);
        			// The add screen gets the type id from the last getRepair call and the plate
        			// currently shown in tvName.
        			intent3.putExtra("id", car_type_id);
        			intent3.putExtra("car_plate", tvName.getText().toString());
        			getActivity().startActivityForResult(intent3,1000);
        		}
        	break;
        }
    }
   
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
    }
    
}
