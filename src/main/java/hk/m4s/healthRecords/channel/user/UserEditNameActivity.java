package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改姓名
 */
public class UserEditNameActivity extends Activity {

    private MyApplication app;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        if (app == null){
            app = (MyApplication)getApplication();
            app.init(this);
        }
        setContentView(R.layout.activity_user_editname);
        ((EditText)findViewById(R.id.user_editname_name)).setText(app.sp.getString("name", ""));
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.user_editname_ok:
                final String name = ((EditText)findViewById(R.id.user_editname_name)).getText().toString();
                if (name.trim().equals("")){
                    Const.showToast(this,"姓名不能为空");
                    return;
                }
                if (name.trim().equals(app.sp.getString("name", ""))){
                    finish();
                    return;
                }

                progress = ProgressDialog.show(this, null, "提交中，请稍候...");

                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", Const.DEVICE_TYPE);
                    map.put("token", app.sp.getString("token", null));
                    map.put("jsonText", new JSONObject().put("name", name).toString());

                    RequestManager.addRequest(new CustomRequest(Request.Method.POST,
                            "http://api.service.example:20008/server/B10003/user/editUserInfo", map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            try {
                                if (response.getString("code").equals("0")){
                                    Const.showToast(UserEditNameActivity.this,"修改成功");
                                    MyApplication.getInstance().setUserNickName(name);
                                    app.sp.edit().putString("name", name).apply();
                                    finish();
                                } else {
                                    Const.showToast(UserEditNameActivity.this,"修改失败：" + response.getString("info"));
                                }
                            } catch (JSONException e) {
                                Const.showToast(UserEditNameActivity.this, "修改失败" + e.getMessage());
                                e.printStackTrace();
                            }
                            Log.e("UserEditNameActivity", response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            Const.showToast(UserEditNameActivity.this, "修改失败" + error.getMessage());
                            error.printStackTrace();
                        }
                    }), "getCode");

                } catch (JSONException e) {
                    progress.dismiss();
                    Const.showToast(UserEditNameActivity.this, "修改失败" + e.getMessage());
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
}
