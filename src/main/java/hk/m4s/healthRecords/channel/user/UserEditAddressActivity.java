/*
 * Edits the user's delivery address. onCreate fills the text box from app.sp, and the OK button
 * posts a changed, non-blank address to editUserInfo. Only when the server answers code "0" are
 * the local copy in app.sp updated and the screen closed, and UserEditActivity's onResume then
 * shows the new value.
 */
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

public class UserEditAddressActivity extends Activity {
    private MyApplication app;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When MyApplication.getInstance() returns null, the application object is fetched and
        // initialised before app.sp is read.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        this.setContentView(R.layout.activity_user_editaddress);
        ((EditText)this.findViewById(R.id.user_editname_name)).setText(app.sp.getString("address", ""));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.user_editname_ok:
                // The text box uses the user_editname_name id.
                final String name = ((EditText)this.findViewById(R.id.user_editname_name)).getText().toString();
                // Blank or whitespace-only input shows a toast and sends nothing.
                if(name.trim().equals("")){
                    Const.showToast(this, "送货地址不能为空");
                    return ;
                }
                // The trimmed text is compared, so an unchanged address just closes the screen;
                // the untrimmed text is what gets sent and stored.
                if(name.trim().equals(app.sp.getString("address", ""))){
                    finish();
                    return ;
                }
                // A new progress dialog is shown for each submit, and both response listeners
                // dismiss it.
                progress = ProgressDialog.show(this, null, "提交中，请稍候...");
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", Const.DEVICE_TYPE);

                    map.put("token",  app.sp.getString("token", null));
                    // As in the other profile edits, the field is sent as a JSON string in
                    // jsonText, with device_type and token alongside.
                    map.put("jsonText",    new JSONObject()
                            .put("address",name).toString());
                    RequestManager.addRequest(new CustomRequest(Request.Method.POST,
                            "http://img.records-host.example:20008/server/B10003/user/editUserInfo", map,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    progress.dismiss();
                                    try {
                                        // On a non-zero code the screen stays open and shows the
                                        // server's info text, so the user can edit and submit
                                        // again.
                                        if (response.getString("code").equals("0")) {
                                            Const.showToast(
                                                    UserEditAddressActivity.this,
                                                   "修改成功");
                                            app.sp.edit().putString("address",name).apply();
                                            UserEditAddressActivity.this.finish();
                                        } else {
                                            Const.showToast(
                                                    UserEditAddressActivity.this,
                                                    "修改失败："+response.getString("info"));
                                        }
                                    } catch (JSONException e) {
                                        // A reply without code, or a failure reply without info,
                                        // ends up here.
                                        Const.showToast(UserEditAddressActivity.this, "修改失败"+e.getMessage());
                                        e.printStackTrace();
                                    }
                                    Log.e("UserEditAddressActivity", response.toString());
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            Const.showToast(UserEditAddressActivity.this, "修改失败"+error.getMessage());
                            error.printStackTrace();
                        }
                    }), "getCode");
                } catch (JSONException e) {
                    // Building jsonText failed, so no request was queued and only the dialog needs
                    // closing.
                    progress.dismiss();
                    Const.showToast(UserEditAddressActivity.this, "修改失败"+e.getMessage());
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
