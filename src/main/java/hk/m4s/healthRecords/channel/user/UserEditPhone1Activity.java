package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

/**
 * 用户管理 -> 修改手机号第一步
 */
public class UserEditPhone1Activity extends Activity {
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();
        if (app == null){
            app = (MyApplication)getApplication();
            app.init(this);
        }
        setContentView(R.layout.activity_user_editphone1);
        ((TextView)findViewById(R.id.user_editphone_bind)).setText("绑定的手机号：" + app.sp.getString("phone", ""));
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
            case R.id.user_editphone_change:
                Intent intent = new Intent(UserEditPhone1Activity.this,UserEditPhone2Activity.class);
                startActivity(intent);
                finish();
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
