/*
 * Lets a signed-in user replace the bound phone number in two steps: request an SMS verification
 * code for the new number, then send the number and code to the user-edit endpoint. Sending a code
 * is limited to once per minute by a timestamp saved under SEND_TIME in app.sp, so the limit still
 * holds after the screen is closed and reopened, and onCreate resumes a running countdown from it.
 * Countdowns run on background threads that sleep one second per tick and post label updates
 * through handler. After a successful edit, the returned token and profile fields are written back
 * to preferences before the screen closes.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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

/**
 * 用户管理 -> 修改手机号
 */
public class UserEditPhone2Activity extends Activity {
    private MyApplication app;
    private ProgressDialog progress;
    private TextView tvGetCode;
    private EditText etPhone, etCode;
    /**
     * False while a code request is pending or the one-minute window since the last send is open;
     * set back to true by a countdown thread when the window ends, or by a failed send.
     */
    private volatile boolean canGetCode = true;
    private Handler handler;
    /**
     * Length of the resend window in minutes; each check multiplies it by 60 * 1000, so 1 gives
     * 60000 ms.
     */
    private final int minute = 1;
    /**
     * Built from app and used only for the logo and codeurl values after a successful edit, which
     * are saved with commit(), while the other profile fields go through app.sp directly.
     */
    private SpUtil sp;
    /**
     * Preference key holding the time in milliseconds of the last successful code send; onCreate
     * reads it and the countdown thread writes it.
     */
    private final static String SEND_TIME = "sendTime";
    /**
     * Set on every tap of the get-code button and cleared two seconds later by a background
     * thread, so taps in between are dropped before any other check runs.
     */
    private volatile boolean clickFlag;
    /**
     * Set in onDestroy; each countdown thread checks it once per loop and returns, so it stops
     * posting label updates for a finished screen.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        sp = new SpUtil(app);
        // Created on the main thread, so runnables posted from the countdown threads run on the UI
        // thread, where views may be changed.
        handler = new Handler();
        setContentView(R.layout.activity_user_editphone2);
        ((TextView) findViewById(R.id.user_editphone_bind)).setText("修改的手机号：" + app.sp.getString("phone", ""));
        etPhone = (EditText) findViewById(R.id.bindphone_phone);
        etCode = (EditText) findViewById(R.id.bindphone_code);
        tvGetCode = (TextView) findViewById(R.id.bindphone_getcode);

        //如果在一分钟内,则进行标记
        final long sendTime = app.sp.getLong(SEND_TIME, 0);
        // A missing key gives 0, so the difference is far above 60000 and no countdown starts.
        // Example: a send 20000 ms ago gives 20000 < 60000, so the button is locked and the
        // countdown resumes from about 40 seconds.
        if (System.currentTimeMillis() - sendTime < minute * 60 * 1000) {
            canGetCode = false;
            //开启一个子线程,用于显示倒计时
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Posts the remaining time before sleeping, so the label changes at once when
                    // the screen opens, not a second later.
                    do {
                        if (destroyed) {
                            return;
                        }
                        //显示时间
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Remaining seconds use integer division, e.g. elapsed 20500 ms
                                // gives (60000 - 20500) / 1000 = 39.
                                tvGetCode.setText((minute * 60 * 1000 - (System.currentTimeMillis() - sendTime)) / 1000 + getString(R.string.bindphone_get_code1));
                            }
                        });
                        //睡眠1秒
                        try {
                            // An interrupt only cuts one wait short; the loop still ends by
                            // elapsed time, not by the number of ticks.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    while (System.currentTimeMillis() - sendTime < minute * 60 * 1000);
                    //将按钮重置为可点击的状态
                    canGetCode = true;
                    // The flag is cleared first, then the label is restored on the UI thread,
                    // since this thread must not touch views.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            tvGetCode.setText(getString(R.string.bindphone_get_code));
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    public void onClick(View v) {
        // Handles the taps wired to this method for the back, get-code and bind views; other ids
        // do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bindphone_getcode:
                // Checks run in this order: two-second tap filter, resend window, number length,
                // unchanged number.
                if (clickFlag) {
                    return;
                }
                clickFlag = true;
                // 开启一个子线程,用于重置防止连续点击事件
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Two-second window in which further taps are ignored, whatever the
                            // outcome of the request.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        clickFlag = false;
                    }
                }).start();
                if (!canGetCode) {
                    Const.showToast(this, "1分钟内不能重复发送");
                    return;
                }
                // Only the length is checked: 10 characters are rejected, and any 11 or more pass.
                if (etPhone.getText().toString().length() < 11) {
                    Const.showToast(this, "请填写正确的手机号码");
                    etPhone.requestFocus();
                    return;
                }
                // A code is not requested for the number already bound in preferences.
                if (etPhone.getText().toString().equals(app.sp.getString("phone", ""))) {
                    Const.showToast(this,"手机号码没有改变");
                    etPhone.requestFocus();
                    return;
                }
                // Locked before the request goes out, so a tap while it is pending hits the
                // canGetCode check; the error listener and the non-zero-code branch set it back.
                canGetCode = false;
                etCode.requestFocus();
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", Const.DEVICE_TYPE);
                    // The body carries only the new phone inside jsonText; this request sends no
                    // token.
                    map.put("jsonText", new JSONObject().put("phone", etPhone.getText().toString()).toString());
                    RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://api.service.example:20008/server/B10003/user/getVerifyCode", map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // Only a code of "0" counts as sent; any other code shows the
                                // server's info text.
                                if (response.getString("code").equals("0")) {
                                    Const.showToast(UserEditPhone2Activity.this, "短信发送成功，请稍候");
                                    // Shows 60 at once, because the countdown thread below sleeps
                                    // a full second before its first update.
                                    tvGetCode.setText(60 + getString(R.string.bindphone_get_code1));
                                    tvGetCode.invalidate();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //保存发送验证码的时间
                                            final long sendTime = System.currentTimeMillis();
                                            app.sp.edit().putLong(SEND_TIME, sendTime).apply();
                                            Log.e("BindPhoneActivity", response.toString());
                                            do {
                                                //睡眠1秒
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                }
                                                // Checked after each sleep, so a destroyed screen
                                                // gets at most the update for the tick in progress.
                                                if (destroyed) {
                                                    return;
                                                }
                                                //通过handler让控件显示剩余时间
                                                //这里必须handler来调用,在子线程中不能直接操作控件
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Same formula as in onCreate, e.g. 2000 ms after
                                                        // sending it shows 58.
                                                        tvGetCode.setText((minute * 60 * 1000 - (System.currentTimeMillis() - sendTime)) / 1000 + getString(R.string.bindphone_get_code1));
                                                    }
                                                });
                                            }
                                            //当倒计时未结束时,循环继续
                                            while (System.currentTimeMillis() - sendTime < minute * 60 * 1000);
                                            //循环结束后,将按钮状态重置为可点击状态
                                            canGetCode = true;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tvGetCode.setText(getString(R.string.bindphone_get_code));
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    // The server refused to send, so the button is reopened at
                                    // once with no countdown.
                                    canGetCode = true;
                                    Const.showToast(UserEditPhone2Activity.this, "短信发送失败：" + response.getString("info"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Const.showToast(UserEditPhone2Activity.this, "短信发送失败" + error.getMessage());
                            error.printStackTrace();
                            canGetCode = true;
                        }
                    }), "getCode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bindphone_bind:
                // Repeats the number checks from the get-code branch and adds a non-empty code
                // check; the resend window plays no part here.
                if (etPhone.getText().toString().length() < 11) {
                    Const.showToast(this, "请填写正确的手机号码");
                    etPhone.requestFocus();
                    return;
                }
                if (etPhone.getText().toString().equals(app.sp.getString("phone", ""))) {
                    Const.showToast(this,"手机号码没有改变");
                    etPhone.requestFocus();
                    return;
                }
                if (etCode.getText().toString().trim().equals("")) {
                    Const.showToast(this, "验证码不能为空");
                    etCode.requestFocus();
                    return;
                }

                // Dismissed in both listeners and in the catch below, so every finished path
                // removes the dialog.
                progress = ProgressDialog.show(this, null, "修改中，请稍候...");

                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", Const.DEVICE_TYPE);
                    // The saved token identifies the user; if none is stored, getString returns
                    // the null default.
                    map.put("token", app.sp.getString("token", null));
                    map.put("jsonText", new JSONObject()
                            .put("phone", etPhone.getText().toString())
                            .put("verify_code", etCode.getText().toString())
                            .toString());

                    RequestManager.addRequest(new CustomRequest(Request.Method.POST,
                            "http://api.service.example:20008/server/B10003/user/editUserInfo", map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            try {
                                if (response.getString("code").equals("0")) {
                                    Const.showToast(UserEditPhone2Activity.this, "修改成功");
                                    // data must hold a token, otherwise getString throws
                                    // JSONException, which is caught below and leaves the screen
                                    // open.
                                    JSONObject data = response.getJSONObject("data");
                                    // The token is replaced from the response, so later requests
                                    // reading app.sp use the new value.
                                    app.sp.edit().putString("token", data.getString("token")).apply();
                                    // Each optional field is overwritten only when the response
                                    // contains it; absent keys keep their stored values.
                                    if (data.has("phone")) {
                                        app.sp.edit().putString("phone", data.getString("phone")).apply();
                                    }
                                    if (data.has("name")) {
                                        app.sp.edit().putString("name", data.getString("name")).apply();
                                    }
                                    if (data.has("birthday")) {
                                        app.sp.edit().putString("birthday", data.getString("birthday")).apply();
                                    }
                                    if (data.has("logo")) {
                                        // logo and codeurl are written through SpUtil and
                                        // committed one at a time.
                                        sp.putVal("logo",data.getString("logo"));
                                        sp.commit();
                                    }
                                    if (data.has("codeurl")){
                                        sp.putVal("codeurl",data.getString("codeurl"));
                                        sp.commit();
                                    }
                                    if (data.has("address")) {
                                        app.sp.edit().putString("address", data.getString("address")).apply();
                                    }
                                    // The screen closes only on this success path; a refusal or a
                                    // parse error keeps the entered number and code.
                                    finish();
                                } else {
                                    Const.showToast(UserEditPhone2Activity.this, "修改失败：" + response.getString("info"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            Const.showToast(UserEditPhone2Activity.this, "修改失败" + error.getMessage());
                            error.printStackTrace();
                        }
                    }), "getCode");

                } catch (JSONException e) {
                    progress.dismiss();
                    Const.showToast(UserEditPhone2Activity.this, "修改失败" + e.getMessage());
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will <em>only</em> be called if
     * you have selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     * <p/>
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Set first, so threads stop posting before pending callbacks are cleared.
        destroyed = true;
        // Passing null removes every runnable and message already queued on handler, so queued
        // label updates do not run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
