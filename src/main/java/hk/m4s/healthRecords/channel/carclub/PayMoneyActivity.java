/*
 * Lets the user pick WeChat Pay or Alipay for an in-store task and submits the payment. The task
 * key and price come from the launching intent. The chosen method is held in payType ("0" WeChat,
 * "1" Alipay, "" none) and is sent with the key to carOnDoorPayTask. The server's payInfo then
 * drives the chosen SDK. Alipay runs on a worker thread, reports back through handler and moves to
 * PayFinishActivity on success. WeChat is handed a PayReq, and this screen finishes at once,
 * leaving the task key in preferences. A progress dialog covers the request and is dismissed in
 * both Volley callbacks.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyActivity extends Activity implements View.OnClickListener {
    /**
     * Static pointer to the live instance; onDestroy clears it only if it still refers to this
     * object.
     */
    public static PayMoneyActivity instace;
    private TextView moneys;
    private Button payBtn;
    private ImageView back;
    SpUtil sp;
    private String keyCode;
    private String price;
    private TextView input_type;
    private ProgressDialog progress;
    private ImageView btn_take_wx;
    private ImageView btn_take_zfb;
    /**
     * "" means no method has been chosen, and send_pay_btn refuses to submit while it stays empty.
     * The buttons set "0" for WeChat and "1" for Alipay.
     */
    private String payType = "";
    private final int MESSAGE_DELAY_FINISH = 256;
    private RelativeLayout select_pay;
    private Button btn_cancle;
    private LinearLayout clcik_type;
    private Button btn_ok;
    private TextView go_text;
    private MyApplication app;
    private TextView showCarName;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there; the Alipay
     * worker uses it to get back to the UI.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_tech);
        instace = this;
        // The shared application instance is used first, and getApplication plus init is the
        // fallback when getInstance returns null.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        // This SpUtil is a separate object from app.sp. The WeChat path writes gohomePay and
        // keyCode through it, but writes appid through app.sp.
        sp=new SpUtil(app);
        handler=new Handler();
        keyCode = getIntent().getStringExtra("keyCode");
        // The price is shown as it is in pay_money, with no formatting or check applied, and a
        // missing extra leaves it null.
        price = getIntent().getStringExtra("price");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instace == this) {
            instace = null;
        }
    }

    private void initView() {
        moneys = (TextView) findViewById(R.id.pay_money);
        input_type = (TextView) findViewById(R.id.input_type);
        go_text = (TextView) findViewById(R.id.go_text);
        back = (ImageView) findViewById(R.id.web_back);
        payBtn = (Button) findViewById(R.id.send_pay_btn);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        clcik_type = (LinearLayout) findViewById(R.id.clcik_type);
        select_pay = (RelativeLayout) findViewById(R.id.select_pay);
        btn_take_wx = (ImageView) findViewById(R.id.btn_take_wx);
        btn_take_zfb = (ImageView) findViewById(R.id.btn_take_zfb);
        back.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        clcik_type.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_take_wx.setOnClickListener(this);
        btn_take_zfb.setOnClickListener(this);
        moneys.setText(price);
        GetSysConfig();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.clcik_type:
                // Opens the method chooser. Tapping an icon sets payType and the label but keeps
                // the chooser open until ok, cancel or pay is tapped.
                select_pay.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_ok:
                select_pay.setVisibility(View.GONE);
                break;
            // Cancel drops any choice already made, so the next pay tap shows the "choose a
            // method" toast.
            case R.id.btn_cancle:
                payType = "";
                input_type.setText("请选择支付方式");
                select_pay.setVisibility(View.GONE);
                break;
            case R.id.btn_take_wx:
                payType = "0";
                input_type.setText("微信");
                break;
            case R.id.btn_take_zfb:
                payType = "1";
                input_type.setText("支付宝");
                break;
            case R.id.send_pay_btn:
                // The chooser is hidden before the check, so a pay tap without a method still
                // closes it.
                select_pay.setVisibility(View.GONE);
                if (payType.equals("")) {
                    Const.showToast(app, "请选择支付方式");
                    return;
                }
                showLonging();
                break;
        }
    }

    public void showLonging() {
        // The dialog is built once and reused on later taps. It is shown before the request is
        // sent, so it covers the whole round trip.
        if (progress == null) {
            progress = ProgressDialog
                    .show(this, null, "请求中，请稍候...");
        } else {
            progress.show();
        }
        getCarOnlineCheckTask();
    }

    /**
     * 线下到店支付
     */
    public void getCarOnlineCheckTask() {
        String url = Const.PATH + "CarPhoneByData/carOnDoorPayTask";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first, so it closes whatever the response holds,
                        // including a null body.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (response != null) {
                            try {
                                JSONObject rep = new JSONObject(response);
                                System.out.println(response);
                                if (rep.getString("code").equals("0")) {
                                    final String payInfo = rep.getJSONObject("data").getString("payInfo");
                                    // The branch is picked from payType as it stands when the
                                    // response arrives.
                                    if (payType.equals("1")) {//支付宝支付
                                        Runnable payRunnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                // 构造PayTask 对象
                                                PayTask alipay = new PayTask(PayMoneyActivity.this);
                                                // 调用支付接口，获取支付结果
                                                final String result = alipay.pay(payInfo);
                                                // PayTask.pay blocks this worker thread until Alipay
                                                // returns, and posting to handler moves the toast
                                                // and navigation back to the main thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PayResult payResult = new PayResult(result);
                                                        String resultStatus = payResult.getResultStatus();
                                                        // 判断resultStatus 为9000则代表支付成功
                                                        if (TextUtils.equals(resultStatus, "9000")) {
                                                            Const.showToast(PayMoneyActivity.this, "支付成功");
                                                            // On success the same task key is passed on, so
                                                            // PayFinishActivity works on the same task.
                                                            Intent in=new Intent(PayMoneyActivity.this,PayFinishActivity.class);
                                                            in.putExtra("keyCode",keyCode);
                                                            startActivity(in);
                                                            finish();
                                                        } else {
                                                            // “8000”代表支付结果还在等待确认
                                                            if (TextUtils.equals(resultStatus, "8000")) {
                                                                Const.showToast(PayMoneyActivity.this, "支付结果确认中");

                                                            } else {
                                                                // 其他值判断为支付失败
                                                                Const.showToast(PayMoneyActivity.this, "支付失败");

                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        };
                                        // 支付调用在后台线程执行
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    } else if (payType.equals("0")) {//微信支付
                                        // For WeChat, payInfo is itself a JSON string whose appid,
                                        // partnerid, prepayid, package, noncestr, timestamp and
                                        // sign map one to one onto the PayReq fields.
                                        JSONObject payInfoObj = new JSONObject(payInfo);
                                        PayReq req = new PayReq();
                                        req.appId = payInfoObj.getString("appid");
                                        // appid is saved before the install check, so it is stored
                                        // even when this branch then stops at a toast.
                                        app.sp.edit().putString("appid", req.appId).apply();
                                        req.partnerId = payInfoObj.getString("partnerid");
                                        req.prepayId = payInfoObj.getString("prepayid");
                                        req.packageValue = payInfoObj.getString("package");
                                        req.nonceStr = payInfoObj.getString("noncestr");
                                        req.timeStamp = payInfoObj.getString("timestamp");
                                        req.sign = payInfoObj.getString("sign");
                                        // The API is created without an app id, and registerApp
                                        // below supplies the one from payInfo just before sendReq.
                                        IWXAPI msgApi = WXAPIFactory.createWXAPI(PayMoneyActivity.this, null);

                                        // When WeChat is missing or too old, only a toast is shown
                                        // and this screen stays open so another method can be
                                        // chosen.
                                        if (!msgApi.isWXAppInstalled()) {
                                            Const.showToast(PayMoneyActivity.this, "微信客户端未安装");
                                        } else if (!msgApi.isWXAppSupportAPI()) {
                                            Const.showToast(PayMoneyActivity.this, "微信客户端版本不支持");
                                        } else {
                                            msgApi.registerApp(payInfoObj.getString("appid"));
                                            msgApi.sendReq(req);
                                            // gohomePay "0" and the task key are committed before
                                            // finishing, because this screen does not wait for
                                            // WeChat's result; this class never reads them back.
                                            sp.putVal("gohomePay","0");
                                            sp.putVal("keyCode", keyCode);
                                            sp.commit();
                                            PayMoneyActivity.this.finish();
                                        }
                                    }
                                } else {
                                    // A non-zero code shows the server's info text and then closes
                                    // this screen.
                                    Const.showToast(PayMoneyActivity.this, "提交失败：" + rep.getString("info"));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Const.showToast(PayMoneyActivity.this, "提交失败");
                                finish();
                            }
                            // Runs after every non-null response, including after finish() has
                            // been called.
                            Log.e("OrderActivity", response.toString());
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the dialog: no toast is shown and the screen
                // stays open, so pay can be tapped again.
                if (progress != null) {
                    progress.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone", null));
                    // Body example: jsonText = {"taskKey":"A1","payType":"1"} for key "A1" paid
                    // with Alipay.
                    jsondata.put("taskKey", keyCode);
                    jsondata.put("payType", payType);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier, all from Const.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER,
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
                                if (rep.getString("code").equals("0")) {
                                    String content = rep.getJSONObject("data").getString("content");
                                    // Set as plain text, unlike PayFinishActivity, which renders
                                    // its config content as HTML.
                                    go_text.setText(content);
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
                    // Requests config type "3", while PayFinishActivity asks the same endpoint for
                    // "4".
                    jsondata.put("configType", "3");
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER,
                Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }
}
