/*
 * Lets the user book a repair appointment for one of their cars. On creation it posts for the car
 * list and preselects the first car. The date and time come from SelectTimesActivity through
 * shared preferences, the service type from a popup list loaded from the server, and the chosen
 * parts from an "oks" broadcast. Submitting posts all of these to the order endpoint. Volley
 * callbacks pass raw responses to Handlers, which parse the JSON and, on code "0", open
 * ServerDetileActivity and close this screen. The fields carId, yeardates, times, car_types_id and
 * searchList carry state between these steps, and any still unset are null when the order is
 * built.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import hk.m4s.healthRecords.channel.repair.SelectTimesActivity;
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

@SuppressLint("ValidFragment")
public  final  class OrderRepairActivity extends Activity implements View.OnClickListener{

    /**
     * Server id of the selected car, taken from the first entry of the car list in getCarList and
     * sent as car_id with the order and to UnKeepActivity.
     */
    public  String carId;
    public ImageView back;
    private Button oder_repiare,oder_finish;
    Context context;
    public  ProgressDialog progress;
    private RelativeLayout click_times,click_types;
   public TextView repair_car,repair_car_times,repair_car_types;
   public EditText repair_car_kilo,repair_car_beizhu;
    public ImageView ivUpDown;
    private InnerListView listView1;
    /**
     * Parts delivered by ReceiveBroadCast; getAdd sends only their names, and an empty item_list
     * while this is null.
     */
    List<UnKeepBeen> searchList;
    String km;
    /**
     * times and yeardates are read back in onResume from the selecttimes and selectdates
     * preference keys; both must be non-null before the appointment text is shown.
     */
    String times;
    String dates;
    String yeardates;
    private String title;
    SpUtil sp;
    private ReceiveBroadCast receiveBroadCast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        setContentView(R.layout.fragment_channel_orderrepair);
        context = this;
        sp = new SpUtil(context);
        repair_car = (TextView) findViewById(R.id.repair_car);
        repair_car_kilo = (EditText) findViewById(R.id.repair_car_kilo);
        repair_car_times=(TextView) findViewById(R.id.repair_car_times);
        repair_car_types = (TextView) findViewById(R.id.repair_car_types);
        repair_car_beizhu = (EditText) findViewById(R.id.repair_car_beizhu);

        back = (ImageView)findViewById(R.id.back);
        ivUpDown = (ImageView)findViewById(R.id.repair_up_down);
        oder_repiare = (Button)findViewById(R.id.oder_repiare);
        oder_finish = (Button)findViewById(R.id.finshed);
        oder_finish.setOnClickListener(this);

        oder_repiare.setOnClickListener(this);
        ivUpDown.setOnClickListener(this);
        back.setOnClickListener(this);
        listView1 = (InnerListView)findViewById(R.id.listview1);
        click_times = (RelativeLayout) findViewById(R.id.click_times);
        click_types = (RelativeLayout) findViewById(R.id.click_types);
        click_types.setOnClickListener(this);
        click_times.setOnClickListener(this);
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("oks");
        // Delivers "oks" only from senders holding Const.BROADCAST_PERMISSION; onDestroy
        // unregisters this receiver, so registration stays paired with each instance.
        registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);
        getCarList();
    }
    @Override
    public void onResume() {
        super.onResume();

        // A non-empty value overwrites the field and an empty one keeps the previous pick, so
        // coming back from another screen without choosing leaves the earlier date and time in
        // place.
        if(sp.getString("selectdates")!=null&&!sp.getString("selectdates").equals("")){
            yeardates=sp.getString("selectdates");
        }
        if(sp.getString("selecttimes")!=null&&!sp.getString("selecttimes").equals("")){
            times=sp.getString("selecttimes");
        }
        if(yeardates!=null&&times!=null){
            repair_car_times.setText(yeardates+" "+times);
        }
        // The keys are cleared after reading so a later resume does not read the same pick again;
        // the fields keep the values.
        sp.putVal("selectdates","");
        sp.putVal("selecttimes","");
        sp.commit();

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Reachable only after hideView attaches this listener, that is, when the user has no
            // car.
            case R.id.repair_car:
                Intent intents = new Intent(OrderRepairActivity.this,UserCarAddActivity.class);
                startActivityForResult(intents, 1000);
                break;
            case R.id.repair_up_down:
                if(listView1.getVisibility()==View.GONE){
                    listView1.setVisibility(View.VISIBLE);
                    ivUpDown.setImageResource(R.drawable.repair_up);
                }else{
                    listView1.setVisibility(View.GONE);
                    ivUpDown.setImageResource(R.drawable.repair_down);
                }

                break;
            case R.id.click_times:
                Intent timesIntent=new Intent(OrderRepairActivity.this,SelectTimesActivity.class);
                startActivityForResult(timesIntent,1000);
                break;
            case R.id.oder_repiare:
                // The placeholder text comes from hideView and means no car was loaded and carId
                // is unset, so the user is sent to add a car instead of submitting.
                if(repair_car.getText().toString().trim().equals("请添加车辆")){
                    Const.showToast(OrderRepairActivity.this,"请先添加车辆");
                    Intent intent = new Intent(OrderRepairActivity.this,UserCarAddActivity.class);
                    startActivityForResult(intent, 1000);
                    return;
                }
                // The appointment text is filled only once both date and time are known, so an
                // empty text means at least one of them is missing.
                if(repair_car_times.getText().toString().trim().equals("")){
                    Toast.makeText(context, "请选择预约时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(repair_car_kilo.getText().toString().trim().equals("")){
                    Toast.makeText(context, "请填写公里数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(repair_car_beizhu.getText().toString().trim().equals("")){
                    Toast.makeText(context, "请填写备注", Toast.LENGTH_SHORT).show();
                    return;
                }

                km=repair_car_kilo.getText().toString();
                String info=repair_car_beizhu.getText().toString();
                System.out.println(times);
                // Date and time are passed from the fields set in onResume, not parsed from the
                // displayed text.
                getAdd(carId,km,info,yeardates,times);
                break;
            case R.id.finshed:
                if(repair_car.getText().toString().trim().equals("请添加车辆")){
                    Const.showToast(OrderRepairActivity.this,"请先添加车辆");
                    Intent intent = new Intent(OrderRepairActivity.this,UserCarAddActivity.class);
                    startActivityForResult(intent, 1000);
                    return;
                }
                if(repair_car_kilo.getText().toString().equals("")){
                    Const.showToast(OrderRepairActivity.this, "请填写公里数");
                    return;
                }

                // Mileage and carId go to UnKeepActivity as extras; the only path shown for chosen
                // parts to come back is the oks broadcast into searchList.
                Intent keepIntent = new Intent(OrderRepairActivity.this,UnKeepActivity.class);
                keepIntent.putExtra("km",repair_car_kilo.getText().toString());
                keepIntent.putExtra("car_id",carId);
                startActivityForResult(keepIntent, 1000);
                break;
            case R.id.click_types:
                showWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token with an empty JSON body. Code 4 calls app.reLogin, code 0 builds RepairCar
     * entries from data.car_list, and any other code shows info. With at least one car, the list
     * is filled but collapsed and the first car is selected; a missing or empty car_list calls
     * hideView.
     */
    public void getCarList() {
        Map<String,String> map = new HashMap<String,String>();
        map.put("device_type", Const.DEVICE_TYPE);
        // app is assigned in onCreate before getCarList is called, so it is already set here.
        map.put("token",app.sp.getString("token",null));
        map.put("jsonText",new JSONObject().toString());

        RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.repairs.example:20008/server/B10003/car/getCarList"
                , map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("code").equals("4")){
                        app.reLogin(OrderRepairActivity.this);
                        return;
                    }else if(response.getString("code").equals("0")){

                        if (response.getJSONObject("data").has("car_list")) {
                            ArrayList<RepairCar> cars= new ArrayList<RepairCar>();
                            JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
                            for (int i = 0; i < list.length(); i++){
                                RepairCar car = new RepairCar();
                                JSONObject recordObj = list.getJSONObject(i);
                                car.id = recordObj.getString("car_id");
                                car.name = recordObj.getString("car_plate");
                                cars.add(car);
                            }
                            if(cars.size() > 0){
                                RepariCarAdapters adapter = new RepariCarAdapters(OrderRepairActivity.this,cars);
                                listView1.setVisibility(View.GONE);
                                listView1.setAdapter(adapter);
                                ivUpDown.setImageResource(R.drawable.repair_down);
                                ivUpDown.setVisibility(View.VISIBLE);

                                // The first car becomes the default; for plates A and B, carId
                                // gets A's car_id, and checked is set on the same object the
                                // adapter holds.
                                RepairCar car = cars.get(0);
                                car.checked = true;
                                repair_car.setText(car.name);
                                carId = car.id;
                            }else{
                                hideView();
                            }
                        }else{
                            hideView();
                        }
                    }else {
                        Const.showToast(context,response.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parsed or failed branch, including the reLogin early return?
                // No: that return skips it; all other outcomes log the raw response.
                Log.e("ChannelRepairFragment", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Const.showToast(OrderRepairActivity.this, "获取车辆失败，请检查网络");
            }
        }),"getCode");
    }

    /**
     * Shows a progress dialog that is reused across calls, then posts form fields token,
     * device_type and jsonText. jsonText holds car_id, km, info, data (the date), time, tag_id and
     * item_list. Responses go through dataHandler, which dismisses the dialog; network errors
     * dismiss it in the error listener.
     */
    public void getAdd(final String car_id, final String km, final String info, final String data, final String time){

        if(progress==null){
            progress = ProgressDialog.show(OrderRepairActivity.this, null, "预约中，请稍候...");
        }else{
            progress.show();
        }
        String url = "http://img.repairs.example:20008/server/B10003/order/add";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj=response ;
                        dataHandler.sendMessage(msg);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(context, "预约失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    JSONArray items = new JSONArray();
                    // item_list is a JSON array of part names stored as a string inside the outer
                    // JSON; names X and Y give ["X","Y"], and with no broadcast yet it is [].
                    if(searchList != null){
                        for(int i = 0;i < searchList.size();i++){
                            UnKeepBeen parts = searchList.get(i);
                            items.put(parts.getName());
                        }
                    }
                    params.put("token", app.sp.getString("token",null));
                    jsondata.put("car_id",car_id);
                    jsondata.put("km",km);
                    jsondata.put("info",info);
                    jsondata.put("data",data);
                    jsondata.put("time",time);
                    // car_types_id is set only after a type is picked in the popup and is null
                    // otherwise.
                    jsondata.put("tag_id",car_types_id);
                    jsondata.put("item_list",items.toString());
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            };
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and can touch
     * views and start activities.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            // getAdd creates progress before queueing the request, so it exists when a response
            // arrives.
            progress.dismiss();
            if (response_str!=null) {
                try {
                    System.out.println(response_str.toString());
                    JSONObject jo = new JSONObject(response_str);
                    // data is read before the code check, so a reply without a data object lands
                    // in the catch with the dialog closed and no message.
                    JSONObject rep = jo.getJSONObject("data");
                    // Code 0 opens the detail screen with the order's info and order_id and
                    // finishes this one; code 1 shows the server's message; other codes give no
                    // feedback.
                    if(jo.get("code").equals("0")){
                        Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(OrderRepairActivity.this,ServerDetileActivity.class);
                        i.putExtra("info", rep.getString("info"));
                        i.putExtra("title", "预约维修");
                        i.putExtra("order_id", rep.getString("order_id"));
                        i.putExtra("types", "0");
                        startActivity(i);
                        finish();
                    }else if(jo.get("code").equals("1")){
                        Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the window, then unregisters the receiver from
        // onCreate.
        if(progress!=null){
            progress.dismiss();
        }
        if(receiveBroadCast!=null){
            unregisterReceiver(receiveBroadCast);
        }
    }
    private MyApplication app;
    /**
     * Each oks broadcast replaces searchList with the lists extra; the cast is unchecked, so the
     * extra must hold UnKeepBeen items.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            searchList=(List<UnKeepBeen>) intent.getSerializableExtra("lists");
        }

    }
    /**
     * Sets the placeholder that the submit and parts buttons check, makes the car text open
     * UserCarAddActivity, and hides the list and its toggle.
     */
    public void hideView(){
        repair_car.setText("请添加车辆");
        repair_car.setOnClickListener(this);
        listView1.setVisibility(View.GONE);
        listView1.setAdapter(null);
        ivUpDown.setImageResource(R.drawable.repair_down);
        ivUpDown.setVisibility(View.GONE);
    }


	/*
     * 显示窗口
	 */
    private View mMenuView;
    /**
     * The popup view and window are created once and reused. Each opening reapplies the settings,
     * shows the popup at the bottom of the pop view and reloads the type list. Both listeners are
     * set again on every opening, replacing the earlier ones.
     */
    private void showWindow(View parent) {
        // PopupWindow浮动下拉框布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mMenuView == null) {
            mMenuView = inflater.inflate(R.layout.alert_provinces, null);
        }

        if (pop == null) {
            pop = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        listView = (ListView) mMenuView.findViewById(R.id.type_listview);
        pop.setContentView(mMenuView);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.AnimBottom);
        // Translucent dark backdrop; a background drawable on a focusable PopupWindow also lets
        // back and outside touches dismiss it.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pop.setBackgroundDrawable(dw);
        pop.showAtLocation((View) findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        getServerList();
        // 点击弹窗内容区域以外时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A release above pop_layout's top is in the dimmed area and closes the popup;
                // with pop_layout at y=300, a tap ending at 120 dismisses and one at 400 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        pop.dismiss();
                    }
                }
                // Returning true consumes every touch on the content view.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                pop.dismiss();
                // arg2 indexes lists, the same list the adapter was given, so the position maps to
                // the tapped type; tag_name is shown and tag_id is kept for submission.
                if (lists != null &&  lists.size() > 0) {
                    ServerListBeen been = lists.get(arg2);
                    repair_car_types.setText(been.getTag_name()+"");
                    car_types_id=been.getTag_id();
                }


            }
        });

    }
    /**
     * Posts the token with an empty jsonText; the reply is parsed in dataHandlers.
     */
    public void getServerList() {
        String url = "http://img.repairs.example:20008/server/B10003/order/serverList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj=response ;
                        dataHandlers.sendMessage(msg);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the application context for the toast, so it does not depend on
                        // this activity still being shown.
                        Toast.makeText(app, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token",null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            };
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
    /**
     * Service types from the last server reply, read by the popup click handler.
     */
    private List<ServerListBeen> lists;
    private ListView listView;

    private  AdapterView.OnItemClickListener itemsOnClicks = new AdapterView.OnItemClickListener() {
        public  void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            pop.dismiss();
        }

    };
    /**
     * Created lazily by showWindow and reused for later openings.
     */
    PopupWindow pop;
    private SelectTypeAdapter adapter;
    /**
     * tag_id of the chosen service type, sent as tag_id with the order.
     */
    private String car_types_id;
    /**
     * Parses server_list into lists on code 0. The first reply creates SelectTypeAdapter; later
     * replies swap its list and notify, so the ListView keeps one adapter.
     */
    Handler dataHandlers = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            if (response_str!=null) {
                try {
                    // lists is replaced before the code is checked, so after a non-zero code it is
                    // empty and popup taps set nothing.
                    lists = new ArrayList<ServerListBeen>();
                    JSONObject jo = new JSONObject(response_str);
                    JSONObject rep = jo.getJSONObject("data");
                    if(jo.get("code").equals("0")){

                        JSONArray  arrays=rep.getJSONArray("server_list");
                        for (int i = 0; i <arrays.length() ; i++) {
                            JSONObject obj=arrays.getJSONObject(i);
                            ServerListBeen  beens=new ServerListBeen();
                            beens.setTag_name(obj.getString("tag_name"));
                            beens.setTag_id(obj.getString("tag_id"));

                            lists.add(beens);
                        }
                        if(adapter == null){
                            adapter = new SelectTypeAdapter(app,lists);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.list = lists;
                            adapter.notifyDataSetChanged();
                        }
                    }else if(jo.get("code").equals("1")){
                        Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
