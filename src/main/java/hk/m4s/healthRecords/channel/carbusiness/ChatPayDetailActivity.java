/*
 * Shows the details of one chat payment, either a cancelled payment or a paid/pending one, and
 * fetches its current status and share content from the server. onCreate fills the views from the
 * Intent extras and then fires goSendPayResult and getShare. Each Volley listener passes the raw
 * reply string to dataHandler with what 2 or 1. handleMessage parses the reply and updates the
 * status text or the share fields, and the share button later uses those fields.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPayDetailActivity extends Activity implements View.OnClickListener {
    private MyApplication app;
    private TextView moneys, car_name, car_own, pay_dateile, time_start,
            time_recive, pay_waite, tousu_detile, home_sure;
    private ProgressDialog progress;
    private String state;
    private ImageView w_img;
    private ImageButton back_btn;
    private Button share_button, cancle_button;
    /**
     * tx is the "pay_key" extra and carName the "client_key" extra; both go into the payResult
     * request.
     */
    String tx, carName;
    /**
     * These start empty, so tapping share before the share reply arrives passes empty strings.
     */
    String shareUrl = "";
    String imgUrl = "";
    String title = "";
    /**
     * Stays "" in this class. It is passed to getShare and showShare.
     */
    String id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);

        }
        setContentView(R.layout.activity_waite_money);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        car_own = (TextView) findViewById(R.id.car_own);
        moneys = (TextView) findViewById(R.id.pay_money);
        car_name = (TextView) findViewById(R.id.car_name);
        w_img = (ImageView) findViewById(R.id.w_img);
        time_recive = (TextView) findViewById(R.id.time_recive);
        time_start = (TextView) findViewById(R.id.time_start);
        pay_dateile = (TextView) findViewById(R.id.pay_dateile);
        tousu_detile = (TextView) findViewById(R.id.tousu_detile);
        share_button = (Button) findViewById(R.id.share_button);
        cancle_button = (Button) findViewById(R.id.canale_button);
        // In onCreate only the back button is given this listener.
        back_btn.setOnClickListener(this);
        Intent intent = getIntent();
        tx = intent.getStringExtra("pay_key");
        carName = intent.getStringExtra("client_key");
        String payMoney = intent.getStringExtra("money");
        String pay_time = intent.getStringExtra("pay_time");
        String start_time = intent.getStringExtra("start_time");
        state = intent.getStringExtra("state");

        // State "-1" uses the cancelled layout: pay_time is shown as the cancel time, the start
        // time and owner fields are cleared and the cancel image is set. Any other state shows the
        // pay time and start time when they are present.
        if (state.equals("-1")) {
            if (pay_time != null) {
                time_recive.setVisibility(View.VISIBLE);
                time_recive.setText("撤销时间:" + pay_time);
            } else {
                time_recive.setVisibility(View.GONE);
            }
            car_name.setText("");
            time_start.setVisibility(View.GONE);
            w_img.setImageResource(R.drawable.pay_cancle);
            pay_dateile.setText("该支付已撤销");
            car_own.setText("");
        } else {
            if (pay_time != null) {
                time_recive.setVisibility(View.VISIBLE);
                time_recive.setText("付款时间:" + pay_time);
            } else {
                time_recive.setVisibility(View.GONE);
            }
            if (start_time != null) {
                time_start.setVisibility(View.VISIBLE);
                time_start.setText("发起时间:" + start_time);
            } else {
                time_start.setVisibility(View.GONE);
            }
            // A non-null client key labels the party as car owner and shows the key; otherwise the
            // label reads user with an empty name.
            if (carName != null) {
                car_own.setText("车主");
                car_name.setText(carName);
            } else {
                car_own.setText("用户");
                car_name.setText("");
            }
        }
        // The amount gets a ¥ prefix, for example "20" becomes "¥20". It is set only when the
        // extra exists.
        if (payMoney != null) {
            moneys.setText("¥" + payMoney);
        }
        // Both requests are sent after the views are filled, so their replies can later overwrite
        // pay_dateile and tousu_detile.
        goSendPayResult();
        getShare("1",id);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.home_sure:
                finish();
                break;
            case R.id.share_button:
                Const.showShare(app, app, "10", shareUrl, "", title,id);
                break;

            case R.id.canale_button:
                finish();
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created when the Activity is constructed, on the main thread, so handleMessage updates views
     * there; what 2 is the pay status and what 1 is the share content.
     */
    Handler dataHandler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 完成主界面更新,拿到数据
                case 2:
                    String response_strs = (String) msg.obj;
                    if (response_strs != null) {
                        try {
                            JSONObject response = new JSONObject(response_strs);
                            // This matches only when code is the String "0", because equals
                            // compares the raw value.
                            if (response.get("code").equals("0")) {
                                // data.state "0" shows the unpaid text and any other value shows
                                // the paid text. A missing field throws, which is only logged, and
                                // the text stays as set in onCreate.
                                if (response.getJSONObject("data").getString("state").equals("0")) {
                                    pay_dateile.setText("的车主支付");
                                } else {
                                    pay_dateile.setText("的车主已支付");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    String response_str = (String) msg.obj;
                    if (response_str != null) {
                        try {
                            JSONObject jo = new JSONObject(response_str);
                            // data is read before code is checked, so a reply without data throws
                            // and only gets logged.
                            JSONObject rep = jo.getJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                shareUrl = rep.getString("url");
                                title = rep.getString("remark");
                                tousu_detile.setText(title);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posts token, device_type and a jsonText holding client_key and pay_key, with null or empty
     * values sent as "". Failures are ignored.
     */
    public void goSendPayResult() {
        String url = "http://api.example:20008/server/B10003/im/payResult";
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2;
                        dataHandler.sendMessage(msg);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    // Example: with carName null and tx "abc", jsonText is
                    // {"client_key":"","pay_key":"abc"}.
                    if (carName != null && !carName.equals("")) {
                        jsondata.put("client_key", carName);
                    } else {
                        jsondata.put("client_key", "");
                    }
                    if (tx != null && !tx.equals("")) {
                        jsondata.put("pay_key", tx);
                    } else {
                        jsondata.put("pay_key", "");
                    }
                    params.put("token", app.sp.getString("token", null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Const.TIME_OUT, Const.ORDER and Const.ORDER_TIME are used as the timeout, the retry
        // count and the backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
    /**
     * Only type goes into jsonText; the id argument is not sent. The reply goes to dataHandler
     * with what 1.
     */
    public void getShare(final String type, final String id) {
        String url = "http://api.example:20008/server/B10003/share/shareResult";
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        dataHandler.sendMessage(msg);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    JSONArray arr = new JSONArray();
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("type", type);
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Uses the same retry settings as goSendPayResult.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
}
