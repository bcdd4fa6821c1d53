/*
 * Screen that submits a three-level choice and a recommend flag for the keyCode passed in the
 * launching intent. The radio group sets judge, tapping the agreement text toggles recommend, and
 * OK shows a progress dialog and posts keyCode, judge and recommend as a JSON string in the form
 * field jsonText. A response whose code is "0" stores en_finish as "0" in SpUtil and closes the
 * screen; network errors and unparsable replies dismiss the dialog and show a toast. Back and
 * cancel just finish.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendEnActivity extends Activity implements View.OnClickListener {
    public MyApplication app;
    private Handler handler;
    private Context context;
    private ImageButton backs;
    private Button go_online, btn_ok, btn_cancle;
    private InputMethodManager manager;
    private SpUtil sp;
    /**
     * Starts at "3", the same value the first radio button sets, so submitting without touching
     * the group sends "3".
     */
    private String judge = "3";//判断数值：1、2、3
    private String recommend = "0";//推荐：0 否，1 是
    private RadioGroup radioGroup;
    private ImageView bindphone_checkbox, user_head;
    private TextView bindphone_agreement, iv_vhat;
    private LinearLayout iv_layout;
    private String im_key;
    private ProgressDialog progress;
    private String logourl;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_online);
        context = this;
        sp = new SpUtil(context);
        app = MyApplication.getInstance();
        // When MyApplication.getInstance returns null, the fallback takes the activity's
        // Application object and runs init(this) on it; getParams later reads app.sp.
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        handler = new Handler();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Sent as-is in the request body and forwarded to TehnicalInfoActivity; it is null if the
        // launching intent did not carry it.
        im_key = getIntent().getStringExtra("keyCode");
        initView();
    }

    public void initView() {
        backs = (ImageButton) findViewById(R.id.show_backs);
        go_online = (Button) findViewById(R.id.go_online);
        user_head = (ImageView) findViewById(R.id.iv_userhead);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        bindphone_checkbox = (ImageView) findViewById(R.id.bindphone_checkbox);
        bindphone_agreement = (TextView) findViewById(R.id.bindphone_agreement);
        iv_layout = (LinearLayout) findViewById(R.id.tv_layout);
        iv_vhat = (TextView) findViewById(R.id.tv_chatcontents);

        backs.setOnClickListener(this);
        bindphone_agreement.setOnClickListener(this);

        go_online.setVisibility(View.GONE);
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        go_online.setOnClickListener(this);


        // A stored logo URL loads with delfut_head as placeholder; a null or empty value shows the
        // default drawable directly.
        if (sp.getString("logo") != null && !sp.getString("logo").equals("")) {
            Picasso.with(context).load(sp.getString("logo")).placeholder(R.drawable.delfut_head).into(user_head);
        } else {
            Picasso.with(context).load(R.drawable.delfut_head).into(user_head);
        }


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The mapping runs in reverse: yj_rb_1 gives "3", yj_rb_2 "2" and yj_rb_3 "1"; any
                // other id leaves judge unchanged.
                switch (i) {
                    case R.id.yj_rb_1:
                        judge = "3";

                        break;
                    case R.id.yj_rb_2:
                        judge = "2";

                        break;
                    case R.id.yj_rb_3:
                        judge = "1";

                        break;
                }

            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_backs:
                finish();
                break;
            case R.id.bindphone_agreement:
                // Only the agreement text has a click listener; each tap flips recommend between
                // "0" and "1" and swaps the checkbox image to match.
                if (recommend.equals("0")) {
                    bindphone_checkbox.setImageResource(R.drawable.carclub_checked);
                    recommend = "1";
                } else {
                    bindphone_checkbox.setImageResource(R.drawable.carclub_check);
                    recommend = "0";
                }
                break;
            case R.id.btn_ok:

                showLonging();
                break;
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.go_online:
                // Opens TehnicalInfoActivity with the same keyCode and type "0", then finishes so
                // pressing back does not return here.
                Intent in = new Intent(context, TehnicalInfoActivity.class);
                in.putExtra("keyCode", im_key);
                in.putExtra("type", "0");
                context.startActivity(in);
                finish();
                break;
            default:
                break;
        }
    }


    private void hideKeyboard() {
        // Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and a view
        // has focus, since the window token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();


    }



    public void showLonging() {

        // The dialog is created on the first tap and reused after that; each call sends one
        // request right after the dialog is shown.
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "请求中，请稍候...");
        } else {
            progress.show();
        }

        getCarOnlineCreateTask();
    }


    public void getCarOnlineCreateTask() {

        // The form body carries device_type, the token read from the phone entry of the app's
        // SpUtil, and jsonText holding keyCode, judge and recommend.
        String url = Const.PATH + "CarPhoneByData/carTaskComplaint";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        if (progress != null) {
                            progress.dismiss();
                        }
                        try {
                            // Only code "0" counts as success, and en_finish is committed before
                            // finish. Any other code leaves the dialog closed and the screen open
                            // with no message. A body that is not JSON or has no code lands in the
                            // catch and shows the failure toast.
                            if (response != null) {
                                JSONObject jo = new JSONObject(response);
                                if (jo.getString("code").equals("0")) {

                                    sp.putVal("en_finish", "0");
                                    sp.commit();
                                    finish();
                                }
                            }

                        } catch (Exception e) {
                            Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts left after all retries arrive here; the dialog is
                // dismissed first so it does not stay over the toast.
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();

                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("token", app.sp.getString("phone", null));
                    jsondata.put("keyCode", im_key);
                    jsondata.put("judge", judge);
                    jsondata.put("recommend", recommend);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    // If building the JSON fails, the map is returned with whatever entries were
                    // already added.
                    e.printStackTrace();
                }
                return params;

            }

        };
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier, in that order, all taken here from Const.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER,
                Const.ORDER_TIME));
        // Queued on the shared queue from MyVolley; Volley delivers both callbacks on the main
        // thread, which lets them touch the dialog and show toasts.
        MyVolley.getRequestQueue().add(postRequest);
    }



}
