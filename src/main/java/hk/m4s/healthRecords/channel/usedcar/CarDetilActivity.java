/*
 * Shows a used-car web page in a ProgressWebView with JavaScript enabled, under a fixed title. The
 * page comes from the "url" extra of the starting intent. Links open inside the same view. The
 * phone button passes the "tel" and "id" extras with "3" to the application's callTel. The back
 * button finishes the activity.
 */
package hk.m4s.healthRecords.channel.usedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.MyApplication;

public class CarDetilActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progress;
    private ImageView web_back,tels;
    private MyApplication app;
    private TextView title;
    /**
     * Read once from the "tel" extra in onCreate; it is null if the extra is missing.
     */
    String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_car);
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        tel = getIntent().getStringExtra("tel");
        web_back = (ImageView) findViewById(R.id.web_back);
        tels = (ImageView) findViewById(R.id.web_phone);
        title = (TextView) findViewById(R.id.web_title);
        ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        title.setText("二手车商城");
        tels.setOnClickListener(this);

        web_back.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading the URL in the same view and returning true keeps every followed link inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(intent.getStringExtra("url"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_phone:
                // The id extra is read again from the intent at click time, while tel was read in
                // onCreate.
                MyApplication.getInstance().callTel(tel,getIntent().getStringExtra("id"),"3");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
