/*
 * Builds and submits a booking form for car repair or maintenance. It loads the user's cars from
 * the server into a collapsible list and shows one of them as the current car. The booking date
 * and time come from the hosting activity's intent extras, or from SpUtil keys that onResume reads
 * once and then clears. Service types load into a bottom popup each time it opens. The list of
 * items comes from the "oks" broadcast. Submitting posts the form with Volley, and the reply goes
 * through a Handler that shows a toast and, on success, calls Const.showShare with the new order
 * id.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.user.UserCarAddActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约维修保养fragment
 */
@SuppressLint("ValidFragment")
public final class ChannelOrderRepairFragment extends Fragment implements View.OnClickListener {

    /**
     * Header text, set only by the one-argument constructor; it is not saved in arguments, so a
     * fragment the system re-creates through the no-argument constructor has a null title.
     */
    private String title;
    public ImageView back;
    private MyApplication app;
    public TextView repair_car;
    private EditText repair_car_kilo;
    private TextView repair_car_times;
    private RelativeLayout click_times;
    private EditText repair_car_beizhu;
    public ImageView ivUpDown;
    private Button oder_repiare;
    private Button oder_finish;
    private ListView listView;
    private RelativeLayout click_types;
    private View mMenuView;
    public ProgressDialog progress;
    private ReceiveBroadCast receiveBroadCast;
    Context context;
    /**
     * Id of the car shown in repair_car; getCarList sets it, it keeps the user's pick across
     * reloads, and both the order request and UnKeepActivity receive it.
     */
    public String carId;
    SpUtil sp;
    private InnerListView listView1;
    private TextView repair_car_types;
    PopupWindow pop;
    /**
     * Replaced with a new list on every service-list reply; onItemClick reads it by row position
     * to get the chosen tag.
     */
    private List<ServerListBeen> lists;  //服务类型列表
    /**
     * Created on the first non-empty service-list reply and reused after that by swapping its list
     * and notifying it.
     */
    private SelectTypeAdapter adapter;
    //选中的服务类型
    private String car_types_id;
    /**
     * Item selection, set only by ReceiveBroadCast; it stays null until a broadcast arrives, and
     * getAdd turns it into the item_list array.
     */
    List<UnKeepBeen> searchList;

    public ChannelOrderRepairFragment() {
    }

    /**
     * Lets the caller choose the header text without using the arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public ChannelOrderRepairFragment(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView falls back to the activity's Application when this returns null.
        app = MyApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the singleton was not ready, takes the Application from the host activity and
        // initializes it before any request reads app.sp.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
            app.init(getActivity());
        }
        context = getActivity();
        sp = new SpUtil(context);
        View view = inflater.inflate(R.layout.fragment_channel_orderrepair, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);
        repair_car = (TextView) view.findViewById(R.id.repair_car);
        repair_car_kilo = (EditText) view.findViewById(R.id.repair_car_kilo);
        repair_car_times = (TextView) view.findViewById(R.id.repair_car_times);
        repair_car_beizhu = (EditText) view.findViewById(R.id.repair_car_beizhu);
        repair_car_types = (TextView) view.findViewById(R.id.repair_car_types);
        back = (ImageView) view.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        ivUpDown = (ImageView) view.findViewById(R.id.repair_up_down);
        oder_repiare = (Button) view.findViewById(R.id.oder_repiare);
        oder_finish = (Button) view.findViewById(R.id.finshed);
        oder_finish.setOnClickListener(this);
        oder_repiare.setOnClickListener(this);
        ivUpDown.setOnClickListener(this);
        back.setOnClickListener(this);
        listView1 = (InnerListView) view.findViewById(R.id.listview1);
        click_times = (RelativeLayout) view.findViewById(R.id.click_times);
        click_types = (RelativeLayout) view.findViewById(R.id.click_types);
        click_times.setOnClickListener(this);
        click_types.setOnClickListener(this);
        // Initial booking day and time from the host activity's intent; the time extra key is
        // spelled "tiems" and must match the sender.
        yeardates = getActivity().getIntent().getStringExtra("dates");
        times = getActivity().getIntent().getStringExtra("tiems");
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("oks");
        // Only senders holding Const.BROADCAST_PERMISSION can reach the receiver; onDestroyView
        // unregisters it, so each view creation pairs with one removal.
        getActivity().registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);
        // onResume also calls getCarList, so the first display sends two car-list requests.
        getCarList();
        // The label is filled only when both parts exist; with just a day or just a time it stays
        // as inflated.
        if (yeardates != null && times != null) {
            repair_car_times.setText(yeardates + " " + times);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A day or time stored in SpUtil overrides the intent value; an empty string counts as no
        // selection.
        if (sp.getString("selectdates") != null && !sp.getString("selectdates").equals("")) {
            yeardates = sp.getString("selectdates");
        }
        if (sp.getString("selecttimes") != null && !sp.getString("selecttimes").equals("")) {
            times = sp.getString("selecttimes");
        }
        // Either part may have changed above, so the label is rebuilt as "day time" from the
        // current pair.
        if (yeardates != null && times != null) {
            repair_car_times.setText(yeardates + " " + times);
        }
        // Clearing the keys means each stored selection is applied on one resume only; yeardates
        // and times keep the value after that.
        sp.putVal("selectdates", "");
        sp.putVal("selecttimes", "");
        sp.commit();
        getCarList();
    }

    String dates;
    String km;
    String times;
    /**
     * Day and time of the booking, kept apart: the label joins them with a space, and getAdd sends
     * them as the separate "data" and "time" fields.
     */
    String yeardates;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repair_up_down:

                // Expands or collapses the car list and swaps the arrow icon to match.
                if (listView1.getVisibility() == View.GONE) {
                    listView1.setVisibility(View.VISIBLE);
                    ivUpDown.setImageResource(R.drawable.repair_up);
                } else {
                    listView1.setVisibility(View.GONE);
                    ivUpDown.setImageResource(R.drawable.repair_down);
                }

                break;
            case R.id.click_times:
                Intent timesIntent = new Intent(getActivity(), SelectTimesActivity.class);
                startActivity(timesIntent);
                break;
            case R.id.oder_repiare:
                // An empty car label means hideView ran because the account has no cars, so the
                // user is sent to add one; onResume reloads the list on return.
                if ("".equals(repair_car.getText().toString().trim())) {
                    Const.showToast(getActivity(), "请先添加车辆");
                    Intent intent1 = new Intent(getActivity(), UserCarAddActivity.class);
                    startActivityForResult(intent1, 1000);
                } else if (repair_car_times.getText().toString().equals("")) {
                    Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
                } else {
                    String km = repair_car_kilo.getText().toString();
                    String info = repair_car_beizhu.getText().toString();
                    // Mileage and notes may be empty and are sent as typed; the service type is
                    // not checked here.
                    getAdd(carId, km, info, yeardates, times);
                }
                break;
            case R.id.finshed:
                // This button also treats the placeholder text as no car, and unlike booking it
                // requires a mileage value.
                if (repair_car.getText().toString().trim().equals("请添加车辆")
                        || "".equals(repair_car.getText().toString().trim())) {
                    Const.showToast(getActivity(), "请先添加车辆");
                    Intent intent1 = new Intent(getActivity(), UserCarAddActivity.class);
                    startActivityForResult(intent1, 1000);
                } else if (repair_car_kilo.getText().toString().equals("")) {

                    Const.showToast(getActivity(), "请填写公里数");
                    break;
                } else {
                    // Opens item selection with the mileage and car id; the chosen items come back
                    // separately through the "oks" broadcast into searchList.
                    Intent finshedIntent = new Intent(getActivity(), UnKeepActivity.class);
                    finshedIntent.putExtra("km", repair_car_kilo.getText().toString());
                    finshedIntent.putExtra("car_id", carId);
                    startActivityForResult(finshedIntent, 1000);
                }
                break;
            case R.id.click_types:
                showWindow(v);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the token with an empty jsonText and rebuilds the car list on the main thread. Code
     * "4" forces a re-login, code "0" parses car_list, and any other code shows the server's info
     * text.
     */
    public void getCarList() {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", Const.DEVICE_TYPE);
        // The token is null when none is stored, and it is sent that way.
        map.put("token", app.sp.getString("token", null));
        JSONObject obj = new JSONObject();
        map.put("jsonText", obj.toString());
        String url = "http://img.service.example:20008/server/B10003/car/getCarList";
        CustomRequest volleyRequest = new CustomRequest(Request.Method.POST,url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("code").equals("4")) {
                                app.reLogin(getActivity());
                            } else {
                                if (response.getString("code").equals("0")) {
                                    // A missing car_list and an empty one both clear the car views
                                    // through hideView.
                                    if(response.getJSONObject("data").has("car_list")){
                                        ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
                                        JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
                                        for(int i = 0 ; i < list.length() ;i++){
                                            RepairCar car =new RepairCar();
                                            JSONObject recordObj = list.getJSONObject(i);
                                            car.id = recordObj.getString("car_id");
                                            car.name = recordObj.getString("car_plate");
                                            cars.add(car);
                                        }
                                        if(cars.size()>0){
                                            RepariCarsAdapters adapter = new RepariCarsAdapters(ChannelOrderRepairFragment.this,cars);
                                            // Each reload shows the list collapsed with the down
                                            // arrow, whatever state it had before.
                                            listView1.setVisibility(View.GONE);
                                            listView1.setAdapter(adapter);
                                            ivUpDown.setImageResource(R.drawable.repair_down);
                                            ivUpDown.setVisibility(View.VISIBLE);
                                            // Example: with cars id "7" and id "9" and carId "9",
                                            // car 9 is checked and shown. On the first load carId
                                            // is null, equals never matches, and car 7 is used.
                                            RepairCar car = cars.get(0);
                                            for (RepairCar c : cars) if (c.id.equals(carId)) car = c; // a reload keeps the picked car
                                            // Marks the chosen car for the adapter, which holds
                                            // the same RepairCar objects.
                                            car.checked = true;
                                            repair_car.setText(car.name);
                                            carId =car.id;
                                        }else{
                                            hideView();
                                        }

                                    }else{
                                        hideView();
                                    }
                                }else{
                                    Const.showToast(context,response.getString("info"));
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        Log.e("ChannelRepairFragment", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On network failure the views are left as they were; only a toast is shown.
                Const.showToast(context, "获取车辆失败，请检查网络");
            }
        });
        // Queued through RequestManager under the "getCode" tag, not through MyVolley like the
        // other requests.
        RequestManager.addRequest(volleyRequest, "getCode");

    }

    /**
     * Shows a blocking progress dialog and posts the order. Success goes through dataHandler,
     * which dismisses the dialog; failure dismisses it directly. The dialog is created once and
     * re-shown on later calls.
     */
    public void getAdd(final String car_id, final String km, final String info, final String data, final String time) {

        if (progress == null) {
            progress = ProgressDialog.show(getActivity(), null, "预约中，请稍候...");
        } else {
            progress.show();
        }

        String url = "http://img.service.example:20008/server/B10003/order/add";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply string is passed to dataHandler, which parses it and dismisses the
                // progress dialog.
                Message msg = new Message();
                msg.obj = response;
                dataHandler.sendMessage(msg);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog must be dismissed here because dataHandler is reached only on
                // success.
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(context, "预约失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                try {
                    JSONObject jsondata = new JSONObject();
                    JSONArray items = new JSONArray();
                    // With no broadcast received yet, the item array stays empty and is sent as
                    // "[]".
                    if (searchList != null) {
                        for (int i = 0; i < searchList.size(); i++) {

                            UnKeepBeen parts = searchList.get(i);
                            try {
                                // An item that fails to serialize is logged and left out; the rest
                                // are still sent.
                                items.put(new JSONObject().put("item_id", parts.getId()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("car_id", car_id);
                    jsondata.put("km", km);
                    jsondata.put("info", info);
                    jsondata.put("data", data);
                    jsondata.put("time", time);
                    // If no service type was picked, car_types_id is null and org.json's put
                    // removes the key, so tag_id is absent from jsonText.
                    jsondata.put("tag_id", car_types_id);
                    // The array is stored as a string inside jsonText, e.g. item_list is
                    // "[{\"item_id\":...}]" and not a nested JSON array.
                    jsondata.put("item_list", items.toString());
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Timeout and retry settings come from Const, the same as getServerList.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }


    /**
     * Runs on the thread that created the fragment. It always dismisses the dialog first, so every
     * reply path clears it, including codes other than "0" and "1".
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            progress.dismiss();
            if (response_str != null) {
                try {
                    System.out.println(response_str.toString());
                    JSONObject jo = new JSONObject(response_str);
                    // get returns the raw value, so this matches only when code is the JSON string
                    // "0", not the number 0.
                    if (jo.get("code").equals("0")) {
                        JSONObject rep = jo.getJSONObject("data");
                        Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                        String url = "";
                        String logo = "";
                        String remark = "";
                        // url, logo and remark are optional and default to empty strings; order_id
                        // is required, and if it is missing the JSONException is logged and
                        // sharing is skipped.
                        if (rep.has("url")) {
                            url = rep.getString("url");
                        }
                        if (rep.has("logo")) {
                            logo = rep.getString("logo");
                        }
                        if (rep.has("remark")) {
                            remark = rep.getString("remark");
                        }
                        Const.showShare(app, app, "0", url, logo, remark, rep.getString("order_id"));

                    } else if (jo.get("code").equals("1")) {
                        Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unregistering keeps a second call from unregistering the same
        // receiver again.
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing when the fragment is destroyed while an
        // order request is pending.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Resets the car area to the no-car state; the empty label it sets is what both order buttons
     * test to send the user to add a car.
     */
    public void hideView() {
        repair_car.setText("");
        listView1.setVisibility(View.GONE);
        listView1.setAdapter(null);
        ivUpDown.setImageResource(R.drawable.repair_down);
        ivUpDown.setVisibility(View.GONE);
    }

    /**
     * 显示popupwindow
     *
     * @param parent
     */
    private void showWindow(View parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mMenuView == null) {
            mMenuView = inflater.inflate(R.layout.alert_provinces, null);
        }

        if (pop == null) {
            pop = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        listView = (ListView) mMenuView.findViewById(R.id.type_listview);
        pop.setContentView(mMenuView);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pop.setBackgroundDrawable(dw);
        pop.showAtLocation((View) getActivity().findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        getServerList();
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of pop_layout, in the dimmed area, closes the popup;
                // returning true consumes every touch on the backdrop.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        pop.dismiss();
                    }
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pop.dismiss();
                // lists can be empty while the adapter still shows rows from an earlier reply, so
                // a click with no data only closes the popup.
                if (lists != null && lists.size() > 0) {
                    ServerListBeen been = lists.get(position);
                    repair_car_types.setText(been.getTag_name() + "");
                    car_types_id = been.getTag_id();
                }
            }
        });
    }

    /**
     * 获取服务类型列表
     */
    public void getServerList() {

        String url = "http://img.service.example:20008/server/B10003/order/serverList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.obj = response;
                dataHandlers.sendMessage(msg);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application context for the toast, so it still shows after the popup or
                // fragment is gone.
                Toast.makeText(app, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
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
     * Parses the service-list reply on the main thread. "data" is read before code is checked, so
     * a reply without it raises a logged JSONException and shows no toast, even for code "1".
     */
    Handler dataHandlers = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            if (response_str != null) {
                try {
                    // lists is replaced before parsing, so a failed or empty reply leaves it empty
                    // while the adapter may still hold the previous rows.
                    lists = new ArrayList<ServerListBeen>();
                    JSONObject jo = new JSONObject(response_str);
                    JSONObject rep = jo.getJSONObject("data");
                    if (jo.get("code").equals("0")) {
                        JSONArray arrays = rep.getJSONArray("server_list");
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject obj = arrays.getJSONObject(i);

                            ServerListBeen beens = new ServerListBeen();

                            beens.setTag_name(obj.getString("tag_name"));
                            beens.setTag_id(obj.getString("tag_id"));

                            lists.add(beens);
                        }
                        if (lists == null || lists.size() <= 0) {
                            ;
                        } else {
                            // The first non-empty reply creates the adapter and binds it to the
                            // popup list; later replies swap the adapter's list and refresh it.
                            if (adapter == null) {
                                adapter = new SelectTypeAdapter(app, lists);
                                listView.setAdapter(adapter);

                            } else {
                                adapter.list = lists;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (jo.get("code").equals("1")) {
                        Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Replaces searchList with the "lists" extra of each "oks" broadcast; a broadcast without that
     * extra resets it to null, so the next order has no items.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            searchList = (List<UnKeepBeen>) intent.getSerializableExtra("lists");


        }
    }
}
