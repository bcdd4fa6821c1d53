/*
 * Shows a car owner's repair records, one car at a time. getCarList posts the stored token and
 * fills the collapsible car list, then picks the first car and passes it to getRepair. getRepair
 * stores that car's id, plate and type id in fields and posts a second request whose records fill
 * listView2. In either reply, code "4" sends the user to log in again and other non-zero codes
 * show the server's info text. The stored carId controls later reloads: onResume fetches the
 * records again once a car is known, and onActivityResult fetches the car list again only while no
 * car has been found.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

/**
 * 渠道-维修档案
 */
public final class RepairActivity extends Activity implements View.OnClickListener {
    private MyApplication app;
    private String title;
    public ImageView back, ivUpDown;
    public TextView tvName;
    private ListView listView1, listView2;
    private TextView tvNorecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.fragment_channel_repair);
        // The local TextView hides the field of the same name, so this.title below reads the
        // String field, not this view.
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(this.title);

        findViewById(R.id.repair_cycle).setOnClickListener(this);
        findViewById(R.id.repair_add).setOnClickListener(this);

        listView1 = (ListView) findViewById(R.id.listview1);
        listView2 = (ListView) findViewById(R.id.listview2);
        ivUpDown = (ImageView) findViewById(R.id.repair_up_down);
        // When the launching Intent has a "title" extra, it replaces the text set just above;
        // otherwise the fixed default title is shown.
        if (getIntent().getStringExtra("title") != null) {
            title.setText(this.getIntent().getStringExtra("title") );
        } else {
            title.setText("维修档案");
        }
        back = (ImageView) findViewById(R.id.back);
        ivUpDown.setOnClickListener(this);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        tvName = (TextView) findViewById(R.id.repair_car);
        tvNorecord = (TextView) findViewById(R.id.norecord);
        // The two taps that need a car check tvName's text, which is empty until this request
        // returns a car.
        getCarList();
    }

    public void getCarList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        map.put("token", app.sp.getString("token", null));
        // The car list request sends an empty JSON object, "{}", so it is chosen by the token
        // alone.
        map.put("jsonText", new JSONObject().toString());

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://img.carservice.example:20008/server/B10003/car/getCarList", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "code" or "data" key throws JSONException, which the catch
                            // below only prints, so the screen stays as it was.
                            if (response.getString("code").equals("4")) {
                                app.reLogin(RepairActivity.this);
                                return;
                            } else if (response.getString("code").equals("0")) {
                                if (response.getJSONObject("data").has("car_list")) {
                                    ArrayList<RepairCar> cars = new ArrayList<>();
                                    JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
                                    for (int i = 0; i < list.length(); i++) {
                                        RepairCar car = new RepairCar();
                                        JSONObject recordObj = list.getJSONObject(i);
                                        // getString throws on any missing key, so one bad entry
                                        // drops the whole list, not just that car.
                                        car.id = recordObj.getString("car_id");
                                        car.car_type_id = recordObj.getString("car_type_id");
                                        car.name = recordObj.getString("car_plate");
                                        cars.add(car);
                                    }
                                    if (cars.size() > 0) {
                                        ReparisCarAdapter adapter = new ReparisCarAdapter(RepairActivity.this, cars);
                                        // The list starts collapsed with the down arrow, the same
                                        // pair of states that the repair_up_down toggle in onClick
                                        // switches between.
                                        listView1.setVisibility(View.GONE);
                                        listView1.setAdapter(adapter);
                                        ivUpDown.setImageResource(R.drawable.repair_down);
                                        ((LinearLayout) ivUpDown.getParent().getParent()).setVisibility(View.VISIBLE);
                                        // The first car returned is selected by default and its
                                        // plate is shown; getRepair then loads its records.
                                        RepairCar car = cars.get(0);
                                        car.checked = true;
                                        carName = car.name;
                                        tvName.setText(car.name);
                                        getRepair(car.id, car.name, car.car_type_id);
                                        tvNorecord.setVisibility(View.GONE);
                                    } else {
                                        hideView();
                                    }
                                } else {
                                    hideView();
                                }
                            } else {
                                Const.showToast(RepairActivity.this, response.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This log runs after every branch except the re-login branch, which
                        // returns early.
                        Log.e("ChannelRepairFragment", response.toString());
                    }

                    // Clearing tvName makes both action buttons send the user to the add-car
                    // screen instead of the repair screens.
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
                Const.showToast(RepairActivity.this, "获取车辆失败，请检查网络");
            }
        }
        );
        // The car list and repair requests are both queued under the same tag.
        RequestManager.addRequest(request, "getCode");
    }
    /**
     * These fields hold the last car passed to getRepair; a non-null carId means a car has been
     * selected and drives the reloads in onResume and onActivityResult.
     */
    private String carId;
    String carName;
    private String car_plate;
    String car_type_id;
    public void getRepair(String carId, String car_plate, String car_type_id) {
        this.carId = carId;
        this.car_plate = car_plate;
        this.car_type_id = car_type_id;
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        map.put("token", app.sp.getString("token", null));
        try {
            // If building this JSON fails, "jsonText" is left out of the map and the request is
            // still sent.
            map.put("jsonText", new JSONObject().put("car_id", carId).put("car_plate", car_plate)
                    .put("phone_num", app.sp.getString("phone", null))
                    .put("last_id","0").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "http://203.0.113.10:9001/ycyd-interface/B10003/repair/getRepairListData", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("code").equals("4")) {
                                app.reLogin(RepairActivity.this);
                            } else {
                                try {
                                    if (response.getString("code").equals("0")) {
                                        if (response.getJSONObject("data").has("repair_list")) {
                                            ArrayList<Repair> repairs = new ArrayList<>();
                                            JSONArray list = response.getJSONObject("data").getJSONArray("repair_list");
                                            for (int i = 0; i < list.length(); i++) {
                                                Repair car = new Repair();
                                                JSONObject recordObj = list.getJSONObject(i);
                                                car.id = recordObj.getString("repair_id");
                                                car.time = recordObj.getString("repair_time");
                                                // Everything from the first space on is cut off, so
                                                // a date-and-time value keeps only its date part; a
                                                // value with no space is left as it is.
                                                if (car.time != null && car.time.contains(" ")) {
                                                    car.time = car.time.substring(0, car.time.indexOf(" "));
                                                }
                                                // repair_km is optional and leaves km unset, but
                                                // commentNum and complainNum are required and throw
                                                // if absent.
                                                if (recordObj.has("repair_km"))
                                                    car.km = recordObj.getString("repair_km");
                                                car.commentNum = recordObj.getString("commentNum");
                                                car.complainNum = recordObj.getString("complainNum");
                                                repairs.add(car);
                                            }
                                            if (repairs.size() > 0) {
                                                // The adapter gets the plate passed to this call,
                                                // captured by the listener, rather than the
                                                // car_plate field, which a later call may have
                                                // changed.
                                                RepariAdapter adapter = new RepariAdapter(RepairActivity.this, repairs, car_plate);
                                                listView2.setAdapter(adapter);
                                                listView2.setVisibility(View.VISIBLE);
                                            } else
                                                listView2.setVisibility(View.GONE);
                                        } else
                                            listView2.setVisibility(View.GONE);
                                    } else {
                                        // On a non-zero code other than "4", the old records are
                                        // hidden and the server's info text is shown.
                                        listView2.setVisibility(View.GONE);
                                        Const.showToast(RepairActivity.this, response.getString("info"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("ChannelRepairFragment", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed; listView2 keeps whatever it showed before.
                error.printStackTrace();
            }
        }
        );
        RequestManager.addRequest(request, "getCode");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 is used for both the add-car and add-repair screens. The car list is fetched
        // again only while no car has been selected; once a car exists, onResume reloads its
        // records instead.
        if (requestCode == 1000 && carId == null) {
            getCarList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first creation carId is still null, so this does not repeat the request onCreate
        // starts.
        if (carId != null) {
            // The plate comes from the shown text, which matches the car whose records were last
            // loaded.
            getRepair(carId, tvName.getText().toString(), car_type_id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repair_up_down:
                // listView1's visibility decides the state: GONE expands the list and shows the up
                // arrow, anything else collapses it.
                if (listView1.getVisibility() == View.GONE) {
                    listView1.setVisibility(View.VISIBLE);
                    ivUpDown.setImageResource(R.drawable.repair_up);
                } else {
                    listView1.setVisibility(View.GONE);
                    ivUpDown.setImageResource(R.drawable.repair_down);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.repair_cycle:
                // An empty plate means no car was loaded. In that case the user is sent to add
                // one, and the result with code 1000 starts a new car list fetch.
                if (tvName.getText().toString().trim().equals("")) {
                    Const.showToast(this, "请先添加车辆");
                    Intent intent = new Intent(this, UserCarAddActivity.class);
                    startActivityForResult(intent, 1000);
                } else {
                    Intent intent = new Intent(this, RepairCyclesActivity.class);
                    // The car type id goes under the extra key "id".
                    intent.putExtra("id",car_type_id);
                    startActivity(intent);
                }
                break;
            case R.id.repair_add:
                if (tvName.getText().toString().trim().equals("")) {
                    Const.showToast(this, "请先添加车辆");
                    Intent intent = new Intent(this, UserCarAddActivity.class);
                    startActivityForResult(intent, 1000);
                } else {
                    Intent intent = new Intent(this, RepairAddsActivity.class);
                    intent.putExtra("id",car_type_id);
                    intent.putExtra("car_plate",tvName.getText().toString());
                    // This starts the activity for a result with the same code 1000, so on return
                    // onResume reloads the records, since carId is already set.
                    startActivityForResult(intent, 1000);
                }

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
