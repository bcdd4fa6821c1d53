/*
 * Third step of car selection: shows the models of one series and commits the user's choice.
 * onCreate posts the "pid" extra to the car style endpoint and fills the list from the reply.
 * Static fields hold the selection: the adapter writes the Tmp values and the highlighted icon
 * while the user browses. Pressing ok copies the Tmp values into carTypeName, carTypeId and logo
 * and closes this screen and the brand and series screens.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCarType3Activity extends Activity {
    /**
     * The icon view currently showing the selected mark; null means no model is selected, and ok
     * checks for that.
     */
    public static ImageView ivIcon;
    /**
     * Working value "brand/series/model" that the adapters build up; it is copied to carTypeName
     * and then cleared on ok.
     */
    public static String carTypeNameTmp = "";
    public static String carTypeName = "";
    /**
     * Committed model id, set from carTypeIdTmp only when ok is pressed.
     */
    public static String carTypeId = "";
    public static String carTypeIdTmp = "";
    /**
     * Committed brand logo asset name; logoTmp is set by the brand list and copied here on ok.
     */
    public static String logo;
    public static String logoTmp;
    public MyApplication app;
    public ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }

        // Reset on each creation, because a highlighted view left from an earlier visit to this
        // screen would otherwise let ok pass with no model chosen.
        ivIcon = null;
        // Shown before the request starts; both the success and the error listener dismiss it.
        progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
        setContentView(R.layout.activity_user_car_type3);
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        // The token comes from shared preferences and is null if none has been stored.
        map.put("token", app.sp.getString("token", null));
        JSONObject obj;
        try {
            obj = new JSONObject();
            // The body field jsonText carries a JSON object with the series id passed by the
            // series screen.
            obj.put("pid", getIntent().getStringExtra("pid"));
            map.put("jsonText", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST is queued under the tag "getCode". Its reply is handled on the callback
        // listeners below, after onCreate has returned.
        RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.example:20008/server/B10003/car/getCarStyle", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                JSONObject object;
                JSONArray arrTypes;
                try {
                    // Code "0" means success: data.carstyle_list is mapped into UserCarType3
                    // items, in reply order, which the adapter relies on to group rows by year.
                    if (response.getString("code").equals("0")) {
                        object = response.getJSONObject("data");
                        arrTypes = object.getJSONArray("carstyle_list");

                        ListView listView = (ListView) findViewById(R.id.listview);
                        ArrayList<UserCarType3> carType1s = new ArrayList<>();
                        for (int i = 0; i < arrTypes.length(); i++) {
                            UserCarType3 type1 = new UserCarType3();

                            JSONObject type1Obj = arrTypes.getJSONObject(i);
                            type1.id = type1Obj.getString("id");
                            type1.name = type1Obj.getString("carstype_name");
                            type1.year = type1Obj.getString("carstype_year");
                            carType1s.add(type1);
                        }
                        UserCarType3Adapter adapter = new UserCarType3Adapter(UserCarType3Activity.this, carType1s);
                        listView.setAdapter(adapter);
                    } else {
                        // Any other code shows the server's info text and closes the screen.
                        Const.showToast(UserCarType3Activity.this, "" + response.getString("info"));
                        UserCarType3Activity.this.finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.e(UserCarType3Activity.class.getSimpleName(), response.toString());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error closes the screen, and the previous selection state is
                // left unchanged.
                progress.dismiss();
                error.printStackTrace();
                UserCarType3Activity.this.finish();
            }
        }), "getCode");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles taps on the back and ok views; back closes only this screen, leaving the selection
     * uncommitted.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                if (ivIcon == null) {
                    Const.showToast(this, "请选择车款");
                } else {
                    // Committing the Tmp values and clearing carTypeNameTmp means a later browse
                    // starts from the brand prefix again.
                    carTypeName = carTypeNameTmp;
                    carTypeNameTmp = "";
                    carTypeId = carTypeIdTmp;
                    logo = logoTmp;
                    finish();
                    // The series and brand screens are finished too, if their instances are set,
                    // so the flow returns to where brand selection began.
                    if (UserCarType2Activity.instance != null) {
                        UserCarType2Activity.instance.finish();
                    }
                    if (UserCarType1Activity.instance != null) {
                        UserCarType1Activity.instance.finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
