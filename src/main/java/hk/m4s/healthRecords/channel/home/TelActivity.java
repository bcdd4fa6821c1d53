/*
 * Shows a list of phone numbers stored in shared preferences as one comma-separated string, with
 * the saved city and a title taken from the launching intent. The close button finishes the
 * screen.
 */
package hk.m4s.healthRecords.channel.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

public class TelActivity extends Activity {
    private MyApplication app;
    private String[] tels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the application singleton is not set yet, the activity takes its own application
        // object and initialises it before reading preferences from app.sp.
        app = MyApplication.getInstance();
        if (app == null){
            app = (MyApplication) getApplication();
            app.init(this);
        }
        String tel = app.sp.getString("tels", "");
        // A stored value such as "111,222" becomes two list rows; no trimming is done, so spaces
        // around commas stay in the numbers.
        tels = tel.split(",");
        setContentView(R.layout.activity_tel);
        ListView listView = (ListView) findViewById(R.id.listview);
        TelAdapter adapter = new TelAdapter(this, tels);
        listView.setAdapter(adapter);

        // The city label keeps its layout text unless a city has been saved.
        String city = app.sp.getString("city", null);
        if (city != null) {
            ((TextView)findViewById(R.id.city)).setText(city);
        }
        TextView title = (TextView) findViewById(R.id.title);
        // The title comes from the "title" extra of the starting intent.
        title.setText(getIntent().getStringExtra("title"));
    }

    /**
     * Only the close button's id is acted on; any other view id passed here does nothing.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tel_close:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
