/*
 * Shows the user's complaint records for one of their cars. On creation it fetches the car list,
 * preselects the first car and then requests that car's complaints into a pull-to-refresh list.
 * Replies to the complaint-list request and to the complaint-result request reach dataHandler as
 * messages with what 1 and what 2, and the handler parses the JSON and updates the views. Paging
 * depends on last_id, which each parsed page moves to its last complaint id, and on isLoad, which
 * decides whether a page replaces the rows or is appended to them. ComplainSelectCarAdapter writes
 * the picked car into showCarName, carId and repair_up_down, then calls getRecordList(false).
 */
package hk.m4s.healthRecords.channel.complain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repair.RepairCar;
import hk.m4s.healthRecords.channel.repairs.RepaireCordBeen;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRecordActivity extends Activity implements View.OnClickListener,
        XListView.IXListViewListener {

    private MyApplication app;
    public ImageView back;
    public TextView showCarName, norecord;
    public ProgressDialog progress;
    private RelativeLayout show_repaircar;
    private ComplainCordAdapter adapter;
    /**
     * Holds only the page most recently parsed by dataHandler, because it is recreated on every
     * reply; the adapter keeps the accumulated rows.
     */
    private List<RepaireCordBeen> list;
    /**
     * Set from the first car and by the car adapter on selection, but the record request sends the
     * plate text in showCarName rather than this id.
     */
    public String carId;
    private Context context;
    /**
     * Dropdown list of the user's cars, shown and hidden by repair_up_down.
     */
    private InnerListView listView1;
    /**
     * Complaint records list, with pull-down refresh and pull-up load-more wired to onRefresh and
     * onLoadMore.
     */
    private XListView listview2;
    private String title;
    /**
     * Paging cursor sent as last_id: "0" asks for the first page, and after each non-empty page it
     * holds that page's last complaint_id, so a load-more continues after it.
     */
    String last_id = "0";
    /**
     * True while the pending record request is a load-more whose rows get appended; false when the
     * reply should replace the list.
     */
    boolean isLoad = false;
    public ImageView repair_up_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = MyApplication.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_cord);

        context = this;
        back = (ImageView) findViewById(R.id.back);
        app.pushActivitys(this);
        showCarName = (TextView) findViewById(R.id.repair_car);
        norecord = (TextView) findViewById(R.id.norecord);
        show_repaircar = (RelativeLayout) findViewById(R.id.show_repaircar);
        listView1 = (InnerListView) findViewById(R.id.listview1);
        listview2 = (XListView) findViewById(R.id.listview2);
        back.setOnClickListener(this);
        repair_up_down = (ImageView) findViewById(R.id.repair_up_down);
        repair_up_down.setOnClickListener(this);
        // Load-more stays off until a page has arrived; dataHandler turns it on or off after each
        // page.
        listview2.setPullLoadEnable(false);
        listview2.setXListViewListener(this);
        // Shows the last refresh time that onLoad stored in preferences, or an empty label if none
        // was saved yet.
        listview2.setRefreshTime(app.sp.getString("refresh_time_complain_activity", ""));
        // Only the car list is requested here; complaints are requested once a car is known.
        getCarList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.repair_up_down:
                // Toggles the car dropdown, and the arrow image follows its state.
                if (listView1.getVisibility() == View.GONE) {
                    listView1.setVisibility(View.VISIBLE);
                    repair_up_down.setImageResource(R.drawable.repair_up);
                } else {
                    listView1.setVisibility(View.GONE);
                    repair_up_down.setImageResource(R.drawable.repair_down);
                }
                break;
        }
    }

    /**
     * Posts the token with an empty JSON body to fetch the user's cars. On code "0" with at least
     * one car, it shows the picker collapsed, preselects the first car and requests its
     * complaints. A missing or empty car_list goes to hideView instead.
     */
    public void getCarList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        map.put("token", app.sp.getString("token", null));
        map.put("jsonText", new JSONObject().toString());

        RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.app.example:20008/server/B10003/car/getCarList", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any code other than "0" shows the server's info text and leaves the
                            // views as they were.
                            if (response.getString("code").equals("0")) {
                                if (response.getJSONObject("data").has("car_list")) {
                                    ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
                                    JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
                                    for (int i = 0; i < list.length(); i++) {
                                        RepairCar car = new RepairCar();
                                        JSONObject recordObj = list.getJSONObject(i);
                                        car.id = recordObj.getString("car_id");
                                        car.name = recordObj.getString("car_plate");
                                        cars.add(car);
                                    }
                                    if (cars.size() > 0) {
                                        ComplainSelectCarAdapter adapter = new ComplainSelectCarAdapter(ComplainRecordActivity.this, cars);
                                        show_repaircar.setVisibility(View.VISIBLE);
                                        listView1.setVisibility(View.GONE);
                                        listView1.setAdapter(adapter);
                                        norecord.setVisibility(View.GONE);
                                        repair_up_down.setImageResource(R.drawable.repair_down);
                                        repair_up_down.setVisibility(View.VISIBLE);
                                        // The first car is marked checked so the adapter
                                        // highlights it. Its plate, placed in showCarName, becomes
                                        // the car_plate that getRecordList sends.
                                        RepairCar car = cars.get(0);
                                        car.checked = true;
                                        showCarName.setText(car.name);
                                        carId = car.id;
                                        // isLoad is still false at this point, so this requests
                                        // the first page with last_id "0".
                                        getRecordList(isLoad);
                                    } else {
                                        hideView();
                                    }
                                } else {
                                    hideView();
                                }
                            } else {
                                Const.showToast(context, response.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("ChannelRepairFragment", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network failure shows a fixed toast and requests no complaints.
                        Const.showToast(context, "获取车辆列表失败");
                    }
                }), "getCode");

    }

    /**
     * Requests one page of complaints for the plate shown in showCarName. A fresh load resets
     * last_id to "0" first, so the first page is fetched. The raw reply string goes to dataHandler
     * as what 1. A network error only ends the refresh and load-more indicators through onLoad.
     */
    public void getRecordList(boolean isLoad) {
        this.isLoad = isLoad;
        if (!isLoad) {
            last_id = "0";
        }
        String url = "http://203.0.113.10:9001/ycyd-interface/B10003/complain/list";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("phone_num", app.sp.getString("phone", null));
                    jsondata.put("car_plate", showCarName.getText());
                    jsondata.put("last_id", last_id);
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        // Timeout and retry values come from Const and are shared with getEdite.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);

    }

    /**
     * Parses replies for both requests: what 1 carries a complaint page and what 2 the reply to
     * getEdite.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    String response_str = (String) msg.obj;
                    if (response_str != null) {
                        try {
                            System.out.println(response_str.toString());
                            // Recreated on each reply, so list never holds more than the page just
                            // received.
                            list = new ArrayList<RepaireCordBeen>();
                            JSONObject jo = new JSONObject(response_str);
                            // Only a string code "0" counts as success. Code "1" hides the record
                            // list and shows the info text. Any other code changes nothing and
                            // leaves the refresh indicator running.
                            if (jo.get("code").equals("0")) {
                                JSONObject rep = jo.getJSONObject("data");
                                // Keys read with getString are required, so one missing key throws
                                // and the catch below drops the whole page. Only info,
                                // dispose_info, appraise_info and img_list are optional.
                                JSONArray array = rep.getJSONArray("complain_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    RepaireCordBeen been = new RepaireCordBeen();
                                    been.setComplain_id(obj.getString("complain_id"));
                                    been.setComplain_state(obj.getString("complain_state"));
                                    been.setComplain_type(obj.getString("complain_type"));
                                    if (obj.has("info")) {
                                        been.setInfo(obj.getString("info"));
                                    }
                                    been.setComplete_time(obj.getString("complete_time"));
                                    if (obj.has("dispose_info")) {
                                        JSONArray arr = obj.getJSONArray("dispose_info");
                                        been.setDispose_info(arr);
                                    }
                                    been.setComplain_time(obj.getString("complain_time"));
                                    been.setDispose_time(obj.getString("dispose_time"));
                                    been.setRepair_time(obj.getString("repair_time"));
                                    been.setVideoUrl(obj.getString("video_url"));
                                    if (obj.has("appraise_info")) {
                                        been.setAppraise_info(obj.getString("appraise_info"));
                                    }
                                    if (obj.has("img_list")) {
                                        JSONArray imgArr = obj.getJSONArray("img_list");
                                        been.setImageList(imgArr);
                                    }

                                    // The cursor advances to the last row's complaint_id, and an
                                    // empty array leaves last_id unchanged.
                                    if (i == array.length() - 1) {
                                        last_id = obj.getString("complain_id");
                                    }
                                    list.add(been);
                                }
                                // The first successful reply creates the adapter with this page,
                                // whether or not it was a load-more.
                                if (adapter == null) {
                                    adapter = new ComplainCordAdapter(ComplainRecordActivity.this, list);
                                    listview2.setAdapter(adapter);
                                    listview2.setVisibility(View.VISIBLE);
                                } else {
                                    // For example, if 10 rows are shown and a load-more returns 5,
                                    // adapter.list becomes a new list of the 10 old rows followed
                                    // by the 5 new ones. A refresh that returns 10 rows replaces
                                    // the list outright.
                                    if (list.size() > 0) {
                                        if (!isLoad) {
                                            adapter.list = list;
                                        } else {
                                            listview2.setPullLoadEnable(true);
                                            List<RepaireCordBeen> lists = new ArrayList<RepaireCordBeen>(adapter.list);
                                            lists.addAll(list);
                                            adapter.list = lists;
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty load-more keeps the rows already shown, while
                                        // an empty refresh clears them.
                                        if (!isLoad) {
                                            adapter.list = list;
                                            adapter.notifyDataSetChanged();
                                        }
                                        listview2.setPullLoadEnable(false);
                                    }
                                }
                                // This overrides the setPullLoadEnable calls above, so load-more
                                // ends up enabled exactly when the page just parsed had rows.
                                listview2.setPullLoadEnable(list.size() > 0);
                                onLoad();
                            } else if (jo.get("code").equals("1")) {
                                listview2.setVisibility(View.GONE);
                                Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reply to getEdite: success shows the info text and closes the activity, while
                // any other code only shows the info text.
                case 2:
                    String response_strs = (String) msg.obj;
                    if (response_strs != null) {
                        try {
                            System.out.println(response_strs.toString());
                            JSONObject jo = new JSONObject(response_strs);
                            jo.optJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "提交结果未知，请稍后查看", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Posts the given state for complain_id together with the user's phone number. The reply
     * reaches dataHandler as what 2, and a network error gets no reaction at all.
     */
    public void getEdite(String complain_id, String state) {
        String url = "http://203.0.113.10:9001/ycyd-interface/B10003/complain/result";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = response;
                dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("state", state);
                    jsondata.put("phone_num", app.sp.getString("phone", null));
                    jsondata.put("complain_id", complain_id);

                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);

    }

    /**
     * Puts the screen into the no-car state: clears the plate, hides the picker and the dropdown,
     * detaches the car adapter and shows norecord. The complaint list listview2 is left as it is.
     */
    public void hideView() {
        showCarName.setText("");
        show_repaircar.setVisibility(View.GONE);
        listView1.setVisibility(View.GONE);
        listView1.setAdapter(null);
        norecord.setVisibility(View.VISIBLE);
        repair_up_down.setImageResource(R.drawable.repair_down);
        repair_up_down.setVisibility(View.GONE);
    }

    /**
     * Stores the current time, formatted as two-digit year-month-day and 24-hour time, as the last
     * refresh time. It then stops both XListView indicators and shows that time.
     */
    private void onLoad() {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
        // apply() updates the in-memory preferences at once, so the getString below already
        // returns the new time.
        app.sp.edit().putString("refresh_time_complain_activity", format.format(new Date())).apply();
        listview2.stopRefresh();
        listview2.stopLoadMore();
        listview2.setRefreshTime(app.sp.getString("refresh_time_complain_activity", ""));
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        getRecordList(isLoad);
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        getRecordList(isLoad);
    }
}
