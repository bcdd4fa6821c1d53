/*
 * Shows one remote image full screen: the URL comes from the "url" intent extra, and Volley's
 * NetworkImageView loads it through the shared ImageLoader. onClick closes the screen when it is
 * given the image view.
 */
package com.view.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.volley.RequestManager;

public class PhotoShowActivity extends Activity {
    private ImageLoader imageLoader;
    private NetworkImageView ivImg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshow);
        imageLoader = RequestManager.getImageLoader();
        ivImg=(NetworkImageView)findViewById(R.id.photoshow_photo);
        ivImg.setImageUrl(getIntent().getStringExtra("url"), imageLoader);
    }

    /**
     * Public and takes a View, the form an android:onClick layout attribute calls; ids other than
     * photoshow_photo are ignored.
     */
    public void onClick(View v){
        switch(v.getId()){
            case R.id.photoshow_photo:
                this.finish();
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
