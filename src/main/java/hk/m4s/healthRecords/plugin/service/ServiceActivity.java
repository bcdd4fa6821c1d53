/*
 * Shows a service page titled with the intent extra "title" and closes it on the back button.
 */
package hk.m4s.healthRecords.plugin.service;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

/**
 * 首页底部宫格 M4S_ServiceView 打开的服务页，标题取自 extra "title"
 */
public class ServiceActivity extends Activity {
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the application singleton is not set yet, the Application object is initialized here
		// so that later code can rely on it.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_service);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; any other view reaching this method does nothing.
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
