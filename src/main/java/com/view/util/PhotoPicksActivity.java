/*
 * Hosts the crop screen: onCreate loads the layout and, for the avatar, message-image and album
 * pick types, hands UserEditActivity.bmpPhoto to the PhotoPickView and wires five buttons. Each
 * button swaps its background on press and release and runs one view action on click. The use
 * button crops, returns RESULT_OK with the launching intent and finishes; the cropped bitmap
 * itself travels through the static field that clipBitmap writes, not through the intent.
 */
package com.view.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.user.UserEditActivity;
import hk.m4s.healthRecords.main.MyApplication;

public class PhotoPicksActivity extends Activity implements View.OnTouchListener,
        View.OnClickListener {
    private PhotoPickView photoPickView;
    private TextView tvTurnLeft, tvTurnRight, tvUse, tvZoomOut, tvZoomIn;
    public MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the Application object and initialises it when the static instance is not
        // set yet.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        setContentView(R.layout.activity_photoclip);
        // Each handled type reads the same static bitmap; for any other pickType init is not
        // called, so the buttons stay unwired and the view has no bitmap.
        switch (PhotoPickView.pickType) {
            case PhotoPickView.PICK_TYPE_AVATAR:
                init(UserEditActivity.bmpPhoto);
                break;
            case PhotoPickView.PICK_TYPE_IMGMSG:
                init(UserEditActivity.bmpPhoto);
                break;
            case PhotoPickView.PICK_TYPE_ALBUM:
                init(UserEditActivity.bmpPhoto);
                break;
        }
    }

    /**
     * Runs after setContentView so that findViewById can find the views; the view's init comes
     * last, after the buttons are wired.
     */
    private void init(Bitmap bmpPhoto) {
        tvUse = (TextView) findViewById(R.id.photoclip_use);
        tvTurnLeft = (TextView) findViewById(R.id.photoclip_turnleft);
        tvTurnRight = (TextView) findViewById(R.id.photoclip_turnright);
        tvZoomOut = (TextView) findViewById(R.id.photoclip_zoomout);
        tvZoomIn = (TextView) findViewById(R.id.photoclip_zoomin);
        tvUse.setOnTouchListener(this);
        tvUse.setOnClickListener(this);
        tvTurnLeft.setOnTouchListener(this);
        tvTurnLeft.setOnClickListener(this);
        tvTurnRight.setOnTouchListener(this);
        tvTurnRight.setOnClickListener(this);
        tvZoomOut.setOnTouchListener(this);
        tvZoomOut.setOnClickListener(this);
        tvZoomIn.setOnTouchListener(this);
        tvZoomIn.setOnClickListener(this);
        photoPickView = (PhotoPickView) findViewById(R.id.photoclip_photo);
        photoPickView.init(bmpPhoto, app);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only swaps pressed and released backgrounds: drawables ending in 1 on down and in 0 on
        // up.
        switch (v.getId()) {
            case R.id.photoclip_turnleft:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvTurnLeft
                            .setBackgroundResource(R.drawable.photoclip_turnleft1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvTurnLeft
                            .setBackgroundResource(R.drawable.photoclip_turnleft0);
                }
                break;
            case R.id.photoclip_turnright:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvTurnRight
                            .setBackgroundResource(R.drawable.photoclip_turnright1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvTurnRight
                            .setBackgroundResource(R.drawable.photoclip_turnright0);
                }
                break;
            case R.id.photoclip_use:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvUse.setBackgroundResource(R.drawable.facepick_ok1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvUse.setBackgroundResource(R.drawable.facepick_ok0);
                }
                break;
            case R.id.photoclip_zoomout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvZoomOut.setBackgroundResource(R.drawable.photoclip_zoomout1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvZoomOut.setBackgroundResource(R.drawable.photoclip_zoomout0);
                }
                break;
            case R.id.photoclip_zoomin:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvZoomIn.setBackgroundResource(R.drawable.photoclip_zoomin1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tvZoomIn.setBackgroundResource(R.drawable.photoclip_zoomin0);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoclip_turnleft:
                photoPickView.turnLeft();
                break;
            case R.id.photoclip_turnright:
                photoPickView.turnRight();
                break;
            case R.id.photoclip_use:
                // clipBitmap runs before finish so that the static result is in place when the
                // caller receives RESULT_OK.
                photoPickView.clipBitmap();
                // The launching intent is returned unchanged and carries no image data.
                Intent i=this.getIntent();
                setResult(Activity.RESULT_OK, i);
                this.finish();
                break;
            case R.id.photoclip_zoomout:
                photoPickView.zoomOut();
                break;
            case R.id.photoclip_zoomin:
                photoPickView.zoomIn();
                break;
        }
    }

    public void nullClick(View v){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
