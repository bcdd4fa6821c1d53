/*
 * Shows the screen reached after an in-store task is paid, where the user can confirm the task is
 * finished, call a service number, or open ExitMoneyActivity. onCreate binds the views and then
 * sends two Volley POSTs. The first loads rich text into go_text. The second decides whether the
 * phone icon or the exit button is shown and supplies the phone number. The task key arrives as
 * the "keyCode" extra and is carried into every request and into the next activity. Each request
 * sends the value stored under "phone" as its token, so app must be set by initView before any
 * request is built.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFinishActivity extends Activity implements View.OnClickListener {
    /**
     * Static pointer to the live instance, set in onCreate and cleared in onDestroy only when it
     * still refers to this object.
     */
    public static PayFinishActivity instace;
    private ImageView back;
    private Button finishBtn;
    SpUtil sp;
    private TextView titleName;
    private LinearLayout show_finish;
    private LinearLayout slect_tui;
    private ImageView is_tui;
    private ImageView record;
    private final int MESSAGE_DELAY_FINISH = 256;
    private ImageView web_phone;
    private Button money_exit_btn;
    /**
     * Toggle state for the select_tui row: "0" shows the unchecked image and "1" the checked one,
     * and onClick flips it on each tap.
     */
    private String click_tui = "0";
    private MyApplication app;
    /**
     * Starts empty, so tapping the phone icon does nothing until getShowTaskLine stores a number
     * from the server.
     */
    private String phone = "";
    private TextView go_text;

    private void initView() {
        // app starts null here, so this branch runs on the first call: it takes the application
        // object and initialises it with this activity.
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        titleName = (TextView) findViewById(R.id.web_title);
        go_text = (TextView) findViewById(R.id.go_text);
        back = (ImageView) findViewById(R.id.web_back);
        show_finish = (LinearLayout) findViewById(R.id.finish_service);
        slect_tui = (LinearLayout) findViewById(R.id.select_tui);
        is_tui = (ImageView) findViewById(R.id.is_tui);
        web_phone = (ImageView) findViewById(R.id.web_phone);
        money_exit_btn = (Button) findViewById(R.id.money_exit_btn);
        finishBtn = (Button) findViewById(R.id.send_sure_btn);
        cancleBtn = (Button) findViewById(R.id.cancle_btn);
        back.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        slect_tui.setOnClickListener(this);
        money_exit_btn.setOnClickListener(this);
        web_phone.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        // Task key for this screen. It is sent as "keyCode" when finishing the task and as
        // "taskKey" when asking which controls to show, and it is forwarded to the next activity.
        // It is null when the launching intent has no such extra.
        im_id = getIntent().getStringExtra("keyCode");
    }
    private Button cancleBtn;
    String im_id;
    String video_id;

    /**
     * 线下到店任务-任务完成
     */
    public void getCarTaskOver() {
        // A success code opens ServiceFinishActivity with the same key and leaves this screen
        // open; any other code only shows the server's info text. Network errors show a short
        // toast; null responses produce no feedback.
        String url = Const.PATH + "CarPhoneByData/carOnDoorTaskReach";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject rep = new JSONObject(response);
                                // get returns the raw JSON value, so this matches only when code
                                // arrives as the string "0", not as a number.
                                if (rep.get("code").equals("0")) {
                                    Intent ins = new Intent(PayFinishActivity.this,
                                            ServiceFinishActivity.class);
                                    ins.putExtra("keyCode", im_id);
                                    startActivity(ins);
                                    Toast.makeText(app, rep.getString("info"),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(app, rep.getString("info"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(app, "网络请求失败，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("device_type", Const.DEVICE_TYPE);
                    // The token is read from app.sp under the key "phone", and it is null when
                    // nothing is stored there.
                    params.put("token", app.sp.getString("phone", null));
                    jsondata.put("keyCode", im_id);
                    // The server receives the key wrapped in a JSON string, for example jsonText =
                    // {"keyCode":"A1"} when im_id is "A1".
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

        };

        // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum
        // number of retries and the backoff multiplier, all taken here from Const.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Const.TIME_OUT,
                Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);

    }
    @Override
    public void onClick(View view) {
        // Both web_back and cancle_btn only close this screen, and send_sure_btn is the only click
        // that contacts the server.
        switch (view.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.send_sure_btn:
                getCarTaskOver();
                break;
            case R.id.select_tui:
                // Tapping only swaps the checkbox image and its state; no request is sent from
                // here.
                if (click_tui.equals("0")) {
                    click_tui = "1";
                    is_tui.setImageResource(R.drawable.carclub_checked);
                } else {
                    click_tui = "0";
                    is_tui.setImageResource(R.drawable.carclub_check);
                }
                break;
            case R.id.cancle_btn:
                finish();
                break;
            case R.id.web_phone:
                // The blank check covers both the initial "" and a whitespace-only number from the
                // server. Otherwise ACTION_CALL places the call directly rather than opening the
                // dialler.
                if (phone != null && !phone.trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + phone));
                    startActivity(intent);
                }
                break;
            case R.id.money_exit_btn:
                Intent in = new Intent(PayFinishActivity.this, ExitMoneyActivity.class);
                in.putExtra("keyCode", im_id);
                startActivity(in);
                // This screen is finished right after starting ExitMoneyActivity, so going back
                // from there skips it.
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_sucess);
        instace = this;
        // initView must run before the two requests, because their getParams reads app and their
        // callbacks write to views that initView binds.
        initView();
        GetSysConfig();
        getShowTaskLine();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced instace in its own onCreate, and clearing
        // only on a match keeps that newer reference.
        if (instace == this) {
            instace = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取线下到店任务各环节是否显示拨打电话
     */
    public void getShowTaskLine() {
        String url = Const.PATH + "CarPhoneByData/showTaskLine";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject rep = new JSONObject(response);
                                if (rep.get("code").equals("0")) {
                                    JSONObject obj = rep.getJSONObject("data");
                                    // If isDisplay is missing, both views keep their layout
                                    // visibility. With "0" the phone icon is shown, the exit
                                    // button is hidden and the number is stored; any other value
                                    // does the reverse and leaves phone unchanged.
                                    if (obj.has("isDisplay")) {
                                        if (obj.getString("isDisplay").equals("0")) {
                                            web_phone.setVisibility(View.VISIBLE);
                                            money_exit_btn.setVisibility(View.GONE);
                                            phone = obj.getString("phone");
                                        } else {
                                            web_phone.setVisibility(View.GONE);
                                            money_exit_btn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    Toast.makeText(app, rep.getString("info"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            // Failures are silent here, so the controls keep their layout defaults and phone stays
            // empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone", null));
                    jsondata.put("taskKey", im_id);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Const.TIME_OUT,
                Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }



    public void GetSysConfig() {
        String url = Const.PATH + "CarPhoneByData/getSysConfig";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject rep = new JSONObject(response);
                                // getString turns the code into text, so both "0" and the number 0
                                // from the server pass this check.
                                if (rep.getString("code").equals("0")) {
                                    String content = rep.getJSONObject("data").getString("content");
                                    // content is treated as HTML, so any tags in it become
                                    // formatting rather than visible text.
                                    go_text.setText(Html.fromHtml(content));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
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
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone", null));
                    // Requests config type "4", while PayMoneyActivity asks the same endpoint for
                    // "3".
                    jsondata.put("configType", "4");
                    params.put("jsonText", jsondata.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Const.TIME_OUT,
                Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
}
