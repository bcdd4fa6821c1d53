/*
 * Shows the payment screen for an order that came from a chat, lets the user choose one of three
 * payment options, submits the order and then completes the payment. The payment is finished
 * through Alipay, WeChat, or for option 3 directly from the server reply. onCreate reads the order
 * from the launching Intent, fills the summary views, saves the same values in SpUtil and opens
 * the chat conversation with the other party. onClick records the chosen option in selectIndex
 * and, on submit, posts it to the order endpoint. The success paths call sendTexts, which adds a
 * "paid" text message carrying the order attributes to that conversation and sends it, and then
 * the screen finishes.
 */
package hk.m4s.healthRecords.channel.carbusiness;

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
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatOrderActivity extends Activity {

    private MyApplication app;
    /**
     * Holds the "pay_key" extra, which is sent as goods_id in the order request and again as the
     * pay_key attribute of the paid message.
     */
    private String id;
    SpUtil sp;
    String money, car_plate, types, start_time;
    private String name;
    /**
     * selectIndex stays 0 until a row is tapped, and 0 blocks submission; 1, 2 and 3 match the
     * rows rlZfb, rlWx and rlCz.
     */
    private int selectIndex, selectCount = 1;
    private RelativeLayout rlZfb, rlWx, rlCz;
    private ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the Activity's own Application object and initialises it when the static
        // instance is not set yet.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(ChatOrderActivity.this);
        }
        sp = new SpUtil(app);
        // Created on the main thread so the Alipay worker thread can post its result back here for
        // the toasts and finish().
        handler = new Handler();
        Intent intent = getIntent();
        id = intent.getStringExtra("pay_key");
        name = intent.getStringExtra("name");
        money = intent.getStringExtra("money");
        toChatUsername = intent.getStringExtra("client_key");
        car_plate = intent.getStringExtra("car_plate");
        types = intent.getStringExtra("types");
        start_time = intent.getStringExtra("time");
        setContentView(R.layout.activity_chat_order);

        ((TextView) findViewById(R.id.home_order_name)).setText(name);
        ((TextView) findViewById(R.id.home_order_tel)).setText(app.sp.getString("phone",""));
        ((TextView) findViewById(R.id.home_order_price)).setText(money);
        // The three payment rows are kept so onClick can swap their backgrounds to mark the
        // selection.
        rlZfb = (RelativeLayout) findViewById(R.id.home_order_zfb);
        rlWx = (RelativeLayout) findViewById(R.id.home_order_wx);
        rlCz = (RelativeLayout) findViewById(R.id.home_order_chuzhi);
        // Built for the same chat partner so that sendTexts can call refreshSelectLast after it
        // adds the paid message.
        adapter = new MessageAdapter(ChatOrderActivity.this,toChatUsername,1,app);
        // Stores each order value under a fixed key and commits them together, so they remain in
        // preferences after this Activity closes.
        sp.putVal("pay_money",money);
        sp.putVal("chat_name",name);
        sp.putVal("chat_key",id);
        sp.putVal("toChatUsername",toChatUsername);
        sp.putVal("car_plate",car_plate);
        sp.putVal("start_time",start_time);
        sp.putVal("types",types);
        sp.commit();
        // sendTexts adds messages to this conversation, so it has to be set here before any
        // payment can complete.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // The stored-value row is shown only when types is "1". Any other non-null value hides it,
        // and a null types leaves the layout's own visibility.
        if (types != null) {
            if (types.equals("1")) {
                rlCz.setVisibility(View.VISIBLE);
            } else {
                rlCz.setVisibility(View.GONE);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For each selection case, a tap on a new row sets selectIndex, gives only that row the
     * list_press_bg1 background and resets the other two. A second tap on the same row changes
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.home_order_zfb:
                if (selectIndex != 1) {
                    selectIndex = 1;
                    rlZfb.setBackgroundResource(R.drawable.list_press_bg1);
                    rlCz.setBackgroundResource(R.drawable.list_press_bg);
                    rlWx.setBackgroundResource(R.drawable.list_press_bg);
                }
                break;
            case R.id.home_order_wx:
                if (selectIndex != 2) {
                    selectIndex = 2;
                    rlCz.setBackgroundResource(R.drawable.list_press_bg);
                    rlZfb.setBackgroundResource(R.drawable.list_press_bg);
                    rlWx.setBackgroundResource(R.drawable.list_press_bg1);
                }
                break;
            case R.id.home_order_chuzhi:
                if (selectIndex != 3) {
                    selectIndex = 3;
                    rlCz.setBackgroundResource(R.drawable.list_press_bg1);
                    rlZfb.setBackgroundResource(R.drawable.list_press_bg);
                    rlWx.setBackgroundResource(R.drawable.list_press_bg);
                }
                break;
            case R.id.home_order_order:
                // Without a chosen option only a toast appears and no request is sent.
                if(selectIndex == 0){
                    Const.showToast(ChatOrderActivity.this, "请选择支付方式");
                } else {
                    // The dialog is dismissed in both the success listener and the error listener
                    // below.
                    progress = ProgressDialog.show(ChatOrderActivity.this, null, "正在提交，请稍候...");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", Const.DEVICE_TYPE);
                    map.put("token", app.sp.getString("token", null));
                    try {
                        // payment is selectIndex minus one, so option 1 sends "0", option 2 sends
                        // "1" and option 3 sends "2". If building the JSON throws, jsonText is
                        // left out of the map and the request is still sent.
                        map.put("jsonText", new JSONObject().put("goods_id", id)
                                .put("goods_source", "2").put("goods_count", "1").put("payment", String.valueOf(selectIndex - 1)).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request is queued with RequestManager under the tag "getCode".
                    RequestManager.addRequest(new CustomRequest(Request.Method.POST,
                            "http://api.example:20008/server/B10003/pay/submitOrder", map,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    progress.dismiss();
                                    try {
                                        System.out.println(jsonObject);
                                        // Only code "0" is treated as accepted. Any other code
                                        // shows the server's info text and closes the screen.
                                        if (jsonObject.getString("code").equals("0")) {
                                            // When data carries payinfo, it is handed to the
                                            // payment SDK chosen by selectIndex. Option 3 with
                                            // payinfo present takes neither branch.
                                            if (jsonObject.getJSONObject("data").has("payinfo")) {
                                                final String payInfo = jsonObject.getJSONObject("data").getString("payinfo");
                                                if(selectIndex == 1){
                                                    // PayTask.pay blocks until the Alipay flow returns,
                                                    // so it runs on a new thread and its result is
                                                    // posted to handler for the UI work.
                                                    Runnable payRunnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PayTask alipay = new PayTask(ChatOrderActivity.this);

                                                            final String result = alipay.pay(payInfo);
                                                            handler.post(new Runnable() {

                                                                @Override
                                                                public void run() {

                                                                    PayResult payResult = new PayResult(result);
                                                                    String resultStatus = payResult.getResultStatus();
                                                                    // "9000" is the success case here: the paid message
                                                                    // is sent and the screen closes. "8000" only reports
                                                                    // that confirmation is pending, and any other status
                                                                    // reports failure; in both of those cases the screen
                                                                    // stays open.
                                                                    if (TextUtils.equals(resultStatus, "9000")) {
                                                                        sendTexts("已支付！", "-1", toChatUsername, car_plate, money, types, name, null, start_time, id);
                                                                        Const.showToast(ChatOrderActivity.this, "支付成功");
                                                                        finish();
                                                                    } else if(TextUtils.equals(resultStatus, "8000")){
                                                                        Const.showToast(ChatOrderActivity.this, "支付结果确认中");
                                                                    } else {
                                                                        Const.showToast(ChatOrderActivity.this, "支付失败");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    };
                                                    Thread payThread = new Thread(payRunnable);
                                                    payThread.start();
                                                } else if (selectIndex == 2) {
                                                    // For option 2, payinfo is itself a JSON string
                                                    // whose fields fill the PayReq. Its appid is also
                                                    // saved to SharedPreferences under "appid" with
                                                    // apply().
                                                    JSONObject payResult = new JSONObject(payInfo);
                                                    PayReq req = new PayReq();
                                                    req.appId = payResult.getString("appid");
                                                    app.sp.edit().putString("appid",req.appId).apply();
                                                    req.partnerId = payResult.getString("partnerid");
                                                    req.prepayId = payResult.getString("prepayid");
                                                    req.packageValue = payResult.getString("package");
                                                    req.nonceStr = payResult.getString("noncestr");
                                                    req.timeStamp = payResult.getString("timestamp");
                                                    req.sign = payResult.getString("sign");

                                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(ChatOrderActivity.this, null);
                                                    // The request reaches WeChat only when the client is
                                                    // installed and supports the API, otherwise a toast
                                                    // is shown. This path neither sends the paid message
                                                    // nor finishes the screen.
                                                    if (!msgApi.isWXAppInstalled()) {
                                                        Const.showToast(ChatOrderActivity.this, "微信客户端未安装");
                                                    } else if (!msgApi.isWXAppSupportAPI()) {
                                                        Const.showToast(ChatOrderActivity.this, "微信客户端版本不支持");
                                                    } else {
                                                        // 将该app注册到微信
                                                        msgApi.registerApp(payResult.getString("appid"));
                                                        msgApi.sendReq(req);
                                                    }
                                                }
                                            } else if(selectIndex == 3){
                                                Const.showToast(ChatOrderActivity.this, jsonObject.getString("info"));
                                                sendTexts("已支付！", "-1", toChatUsername, car_plate, money, types, name, null, start_time, id);
                                                finish();
                                            }
                                        } else {
                                            Const.showToast(ChatOrderActivity.this, "提交失败：" + jsonObject.getString("info"));
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Const.showToast(ChatOrderActivity.this, "提交失败：" + e.toString());
                                        finish();
                                    }
                                    // Runs after every handled reply, including those that have
                                    // already called finish().
                                    Log.e("OrderActivity", jsonObject.toString());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network or HTTP failure dismisses the dialog, shows the error
                            // message and closes the screen.
                            progress.dismiss();
                            Const.showToast(ChatOrderActivity.this, "提交失败" + volleyError.getMessage());
                            volleyError.printStackTrace();
                            finish();
                        }
                    }), "getCode");
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    MessageAdapter adapter;
    private Handler handler;
    private EMConversation conversation;
    /**
     * The "client_key" extra: it names the conversation and is the recipient of every message sent
     * here.
     */
    private String toChatUsername;
    /**
     * First clears en_send, evaluation_id, pay_send and pay_id in SpUtil. Then it builds a text
     * message, attaches only the attributes that are not null, adds the message to the local
     * conversation and sends it. The callers here pass im_type "-1" and a null evaluation_id, so
     * that attribute is left off.
     */
    public void sendTexts(String content,  String im_type, String client_key,
                           String car_plate, String money, String type,
                          String info,String evaluation_id, String times,String pay_key) {
        sp.putVal("en_send","");
        sp.putVal("evaluation_id","");
        sp.putVal("pay_send","");
        sp.putVal("pay_id","");
        sp.commit();
        // Empty content sends nothing, but the preference keys above have already been cleared.
        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            System.out.println(toChatUsername);
            TextMessageBody txtBody = new TextMessageBody(content);
            if (im_type != null) message.setAttribute("im_type", im_type);
            if (client_key != null) message.setAttribute("client_key", client_key);
            if (car_plate != null) message.setAttribute("car_plate", car_plate);
            if (money != null) message.setAttribute("money", money);
            if (type != null) message.setAttribute("type", type);
            if (info != null) message.setAttribute("info", info);
            if (evaluation_id != null) message.setAttribute("evaluation_id", evaluation_id);
            if (times != null) message.setAttribute("time", times);
            if (pay_key != null) message.setAttribute("pay_key", pay_key);
            message.addBody(txtBody); // 设置消息body
            // The recipient comes from the toChatUsername field, not the client_key argument; the
            // callers here pass that same field as client_key.
            message.setReceipt(toChatUsername); // 设置接收人
            // The message is added locally before it is sent so that the adapter's refresh below
            // can show it at once.
            conversation.addMessage(message);
            // Every callback is empty, so a failed delivery is not reported to the user and does
            // not stop the screen from closing.
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            adapter.refreshSelectLast();
            // Both callers call finish() right after this, so the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK);
        }
    }
}
