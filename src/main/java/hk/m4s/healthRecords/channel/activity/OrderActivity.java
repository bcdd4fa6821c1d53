/*
 * Shows an order confirmation for one item described by the launching Intent, lets the user set a
 * quantity from 1 up to a maximum and pick one of two payment rows, then posts the order to the
 * server. selectIndex is shared state across the flow: 0 means no payment row is chosen, 1 means
 * the Alipay row and 2 means the WeChat row. It drives the row highlighting, the "payment" field
 * sent as selectIndex - 1, and which SDK receives the returned payinfo. Alipay's blocking PayTask
 * runs on a worker thread and posts its result back through handler. The WeChat path builds a
 * PayReq from payinfo and finishes the screen after sending it.
 */
package hk.m4s.healthRecords.channel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 *
 */
public class OrderActivity extends Activity
{
    /**
     * Application instance whose shared preferences supply the phone number shown on screen and
     * the token sent with the order.
     */
    private MyApplication app;

    /**
     * id and name come from Intent extras; id is sent as goods_id and name is only displayed.
     */
    private String id, name;
    /**
     * Unit price parsed from the "price" extra; totals are derived from it and selectCount.
     */
    private double price;
    private int maxCount;
    /**
     * selectCount starts at 1 and stays within 1..maxCount. selectIndex stays 0 until a payment
     * row is tapped.
     */
    private int selectCount = 1, selectIndex;

    /**
     * Created on each submit and dismissed first thing in both the success and error listeners.
     */
    private ProgressDialog progress;

    private RelativeLayout rlZfb, rlWx;

    /**
     * Created in onCreate on the UI thread so the Alipay worker thread can post its result back to
     * the UI.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Falls back to the Activity's own Application and initialises it when no shared instance
        // is set yet.
        app = MyApplication.getInstance();
        if (app == null)
        {
            app = (MyApplication) this.getApplication();
            app.init(this);
        }

        handler = new Handler();

        Intent intent = this.getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        // The "price" and "max" extras arrive as strings; a missing or non-numeric value makes
        // parsing throw here, before any view is set.
        price = Double.parseDouble(intent.getStringExtra("price"));
        maxCount = Integer.parseInt(intent.getStringExtra("max"));

        setContentView(R.layout.activity_order);

        ((TextView) this.findViewById(R.id.home_order_name)).setText(name);
        ((TextView) this.findViewById(R.id.home_order_tel)).setText(app.sp.getString("phone", ""));
        ((TextView) this.findViewById(R.id.home_order_count)).setText(String.valueOf(selectCount));
        ((TextView) this.findViewById(R.id.home_order_price)).setText(String.valueOf(price));
        ((TextView) this.findViewById(R.id.home_order_total)).setText("(共1份)" + price * selectCount);

        // Both rows are kept so each selection can restore the other row's unselected background.
        rlZfb = (RelativeLayout) this.findViewById(R.id.home_order_zfb);
        rlWx = (RelativeLayout) this.findViewById(R.id.home_order_wx);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Handles every tappable view on this screen by id; the ids that are not listed fall through
     * to default and do nothing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            this.finish();
            break;
        case R.id.home_order_zfb:
            // Repaints only when the choice changes. list_press_bg1 marks the chosen row and
            // list_press_bg the other one.
            if (selectIndex != 1)
            {
                selectIndex = 1;
                rlZfb.setBackgroundResource(R.drawable.list_press_bg1);
                rlWx.setBackgroundResource(R.drawable.list_press_bg);
            }
            break;
        case R.id.home_order_wx:
            if (selectIndex != 2)
            {
                selectIndex = 2;
                rlZfb.setBackgroundResource(R.drawable.list_press_bg);
                rlWx.setBackgroundResource(R.drawable.list_press_bg1);
            }
            break;
        case R.id.home_order_reduce:
            // Quantity never goes below 1, so a tap at 1 is ignored silently.
            if (selectCount > 1)
            {
                // Totals use BigDecimal so the text shows an exact product. For example, price 0.1
                // × 3 as doubles gives 0.30000000000000004, while
                // BigDecimal.valueOf(0.1).multiply(3) prints 0.3.
                selectCount--;
                ((TextView) this.findViewById(R.id.home_order_count)).setText(String.valueOf(selectCount));
                ((TextView) this.findViewById(R.id.home_order_total)).setText("(共" + selectCount + "份)" + BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(selectCount)).toPlainString());
            }
            break;
        case R.id.home_order_add:
            // Quantity is capped at maxCount; a tap at the cap shows the limit instead of
            // incrementing.
            if (selectCount < maxCount)
            {
                selectCount++;
                ((TextView) this.findViewById(R.id.home_order_count)).setText(String.valueOf(selectCount));
                ((TextView) this.findViewById(R.id.home_order_total)).setText("(共" + selectCount + "份)" + BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(selectCount)).toPlainString());
            }
            else
            {
                Const.showToast(this, "最大购买数量为" + maxCount + "份");
            }
            break;
        case R.id.home_order_order:
            // Submitting without a payment row only shows a toast; no request is built.
            if (selectIndex == 0)
            {
                Const.showToast(this, "请选择支付方式");
            }
            else
            {
                progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
                final Map<String, String> map = new HashMap<String, String>();
                map.put("device_type", Const.DEVICE_TYPE);
                // The token is null if none was stored; it is sent as it is.
                map.put("token", app.sp.getString("token", null));
                try
                {
                    JSONObject json = new JSONObject();
                    json.put("goods_id", id);
                    json.put("goods_source", "0");
                    json.put("goods_count", String.valueOf(selectCount));
                    // Maps the row choice to the server's code: Alipay (1) sends "0" and WeChat
                    // (2) sends "1".
                    json.put("payment", String.valueOf(selectIndex - 1));
                    map.put("jsonText", json.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Posts device_type, token and jsonText to the submitOrder endpoint. The request
                // is queued in RequestManager under the tag "getCode".
                RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.shop.example:20008/server/B10003/pay/submitOrder", map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj)
                    {
                        // The dialog is dismissed before parsing, so it closes whatever the
                        // outcome.
                        progress.dismiss();
                        JSONObject jsonObj = null;
                        try
                        {
                            // A code of "0" means the order was created and data.payinfo holds the
                            // payment payload. Any other code shows the server's info text and
                            // closes the screen.
                            if (obj.getString("code").equals("0"))
                            {
                                jsonObj = obj.getJSONObject("data");
                                final String payInfo = jsonObj.getString("payinfo");
                                // selectIndex is read when the response arrives, so it reflects
                                // the row chosen at that moment.
                                if (selectIndex == 1)
                                {
                                    // PayTask.pay blocks until the Alipay flow ends, so it runs on
                                    // a new Thread, and only the result handling is posted back
                                    // through handler.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            PayTask alipay = new PayTask(OrderActivity.this);
                                            final String result = alipay.pay(payInfo);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    PayResult payResult = new PayResult(result);

                                                    String resultInfo = payResult.getResultStatus();
                                                    // "9000" is success and closes the screen. "8000"
                                                    // means the result is still being confirmed and
                                                    // keeps the screen open. Any other status shows a
                                                    // failure and also keeps the screen open.
                                                    if (TextUtils.equals(resultInfo, "9000"))
                                                    {
                                                        Const.showToast(OrderActivity.this, "支付成功");
                                                        OrderActivity.this.finish();
                                                    }
                                                    else if (TextUtils.equals(resultInfo, "8000"))
                                                    {
                                                        Const.showToast(OrderActivity.this, "支付结果确认中");
                                                    }
                                                    else
                                                    {
                                                        Const.showToast(OrderActivity.this, "支付失败");
                                                    }
                                                }
                                            });

                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                                else if (selectIndex == 2)
                                {
                                    // For WeChat, payinfo is itself a JSON string. Each getString
                                    // throws JSONException when a key is absent, which lands in
                                    // the catch below and closes the screen.
                                    JSONObject json = new JSONObject(payInfo);
                                    PayReq request = new PayReq();
                                    request.appId = json.getString("appid");
                                    // The appid is written to preferences under "appid" before the
                                    // install checks, so it is stored even when no request is
                                    // sent.
                                    app.sp.edit().putString("appid", request.appId).apply();
                                    request.partnerId = json.getString("partnerid");
                                    request.prepayId = json.getString("prepayid");
                                    request.packageValue = json.getString("package");
                                    request.nonceStr = json.getString("noncestr");
                                    request.timeStamp = json.getString("timestamp");
                                    request.sign = json.getString("sign");
                                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderActivity.this, null);
                                    // A missing or unsupported WeChat client only shows a toast
                                    // and leaves the screen open, so the user can switch to the
                                    // other payment row.
                                    if (!msgApi.isWXAppInstalled())
                                    {
                                        Const.showToast(OrderActivity.this, "微信客户端未安装");
                                    }
                                    else if (!msgApi.isWXAppSupportAPI())
                                    {
                                        Const.showToast(OrderActivity.this, "微信客户端版本不支持");
                                    }
                                    else
                                    {
                                        // The app is registered with the appid from payinfo just
                                        // before sending. The screen finishes right after sendReq
                                        // without waiting for a payment result.
                                        msgApi.registerApp(json.getString("appid"));
                                        msgApi.sendReq(request);
                                        OrderActivity.this.finish();
                                    }
                                }
                            }
                            else
                            {
                                // A failure code shows the server's info message and closes the
                                // screen.
                                Const.showToast(OrderActivity.this, "提交失败：" + obj.getString("info"));
                                OrderActivity.this.finish();
                            }
                        }
                        catch (JSONException e)
                        {
                            // Any malformed or incomplete response shows the exception text and
                            // closes the screen.
                            e.printStackTrace();
                            Const.showToast(OrderActivity.this, "提交失败：" + e.toString());
                            OrderActivity.this.finish();
                        }

                        // The raw response is logged at error level after handling, on every path.
                        Log.e("OrderActivity", obj.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e)
                    {
                        // A network or server error dismisses the dialog, shows the message and
                        // closes the screen.
                        progress.dismiss();
                        Const.showToast(OrderActivity.this, "提交失败" + e.getMessage());
                        e.printStackTrace();
                        OrderActivity.this.finish();
                    }
                }), "getCode");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
