/*
 * Crop screen for a photo that a calling activity has left in its static bmpPhoto field. onCreate
 * hands the first photo it finds to PhotoPickView and then clears every such field. Five text
 * buttons each carry two listeners from this class: onTouch swaps their pressed and released
 * backgrounds, and onClick rotates or zooms the view, or clips the photo and returns RESULT_OK.
 * Both listeners exist only after init has run, so no button reacts when onCreate found no photo.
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
import hk.m4s.healthRecords.channel.carQuestionView.CarAskingQuestionActivity;
import hk.m4s.healthRecords.channel.carclub.GoServiceActivity;
import hk.m4s.healthRecords.channel.complain.ComplainActivity;
import hk.m4s.healthRecords.channel.repair.RepairAddActivity;
import hk.m4s.healthRecords.channel.repairs.RepairAddsActivity;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.main.MyApplication;

@SuppressWarnings("deprecation")
public class PhotoPickActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Comes from the singleton when one exists, otherwise from getApplication; either way it is
	 * passed to PhotoPickView.init.
	 */
	public MyApplication app;
	private PhotoPickView photoPickView;
	private TextView tvTurnLeft, tvTurnRight, tvUse, tvZoomIn, tvZoomOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// When getInstance yields null, the application object is cast to MyApplication and
		// init(this) is called on it before use.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Must precede init, because init looks up every button and the photo view in this layout.
		setContentView(R.layout.activity_photoclip);
		// Use the first photo left by one of the calling screens
		switch (PhotoPickView.pickType) {
		// The avatar, image-message and album cases check the same sources in the same order, and
		// the first non-null bitmap wins. For any other pickType, or when every source is null, init
		// never runs: the buttons get no listeners and photoPickView stays null.
		case PhotoPickView.PICK_TYPE_AVATAR:
			if(SOSActivity.bmpPhoto!=null){
				init(SOSActivity.bmpPhoto);
			}else if(ComplainActivity.bmpPhoto!=null){
				init(ComplainActivity.bmpPhoto);
			}else if(RepairAddsActivity.bmpPhoto!=null){
				init(RepairAddsActivity.bmpPhoto);
			}else if(RepairAddActivity.bmpPhoto!=null){
				init(RepairAddActivity.bmpPhoto);
			}else if(GoServiceActivity.bmpPhoto!=null){
				init(GoServiceActivity.bmpPhoto);
			}else if(CarAskingQuestionActivity.bmpPhoto!=null){
				init(CarAskingQuestionActivity.bmpPhoto);
			}
			break;
		case PhotoPickView.PICK_TYPE_IMGMSG:
			if(SOSActivity.bmpPhoto!=null){
				init(SOSActivity.bmpPhoto);
			}else if(ComplainActivity.bmpPhoto!=null){
				init(ComplainActivity.bmpPhoto);
			}else if(RepairAddsActivity.bmpPhoto!=null){
				init(RepairAddsActivity.bmpPhoto);
			}else if(RepairAddActivity.bmpPhoto!=null){
				init(RepairAddActivity.bmpPhoto);
			}else if(GoServiceActivity.bmpPhoto!=null){
				init(GoServiceActivity.bmpPhoto);
			}else if(CarAskingQuestionActivity.bmpPhoto!=null){
				init(CarAskingQuestionActivity.bmpPhoto);
			}
			break;
		case PhotoPickView.PICK_TYPE_ALBUM:
			if(SOSActivity.bmpPhoto!=null){
				init(SOSActivity.bmpPhoto);
			}else if(ComplainActivity.bmpPhoto!=null){
				init(ComplainActivity.bmpPhoto);
			}else if(RepairAddsActivity.bmpPhoto!=null){
				init(RepairAddsActivity.bmpPhoto);
			}else if(RepairAddActivity.bmpPhoto!=null){
				init(RepairAddActivity.bmpPhoto);
			}else if(GoServiceActivity.bmpPhoto!=null){
				init(GoServiceActivity.bmpPhoto);
			}else if(CarAskingQuestionActivity.bmpPhoto!=null){
				init(CarAskingQuestionActivity.bmpPhoto);
			}
			break;
		}
		// The view holds the photo now; no caller's photo stays behind for a later crop.
		SOSActivity.bmpPhoto = ComplainActivity.bmpPhoto = RepairAddsActivity.bmpPhoto = RepairAddActivity.bmpPhoto = GoServiceActivity.bmpPhoto = CarAskingQuestionActivity.bmpPhoto = null;
	}

	/**
	 * Called at most once per onCreate, with a bitmap already known to be non-null. The view
	 * lookups and listener wiring happen here rather than in onCreate, which is why a screen
	 * without a photo has inert buttons.
	 */
	private void init(Bitmap bmpPhoto) {
		tvUse = (TextView) findViewById(R.id.photoclip_use);
		tvTurnLeft = (TextView) findViewById(R.id.photoclip_turnleft);
		tvTurnRight = (TextView) findViewById(R.id.photoclip_turnright);
		tvZoomOut = (TextView) findViewById(R.id.photoclip_zoomout);
		tvZoomIn = (TextView) findViewById(R.id.photoclip_zoomin);
		// Each button gets the same activity as both touch and click listener; the two handlers
		// pick their action by switching on the view id.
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
		// The photo goes to the view before any click can reach turnLeft, zoomIn or clipBitmap,
		// which all dereference photoPickView.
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

	/**
	 * Ignores its argument and has no effect.
	 */
	public void nullClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP change a background. Down shows the drawable ending in 1,
		// up restores the one ending in 0, and any other action, such as a move, leaves the
		// background unchanged.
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
				tvZoomOut
						.setBackgroundResource(R.drawable.photoclip_zoomout1);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				tvZoomOut
						.setBackgroundResource(R.drawable.photoclip_zoomout0);
			}
			break;
		case R.id.photoclip_zoomin:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tvZoomIn
						.setBackgroundResource(R.drawable.photoclip_zoomin1);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				tvZoomIn
						.setBackgroundResource(R.drawable.photoclip_zoomin0);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still runs its own click
		// handling and onClick fires on release.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every branch calls photoPickView, which init sets before registering this listener.
		switch (v.getId()) {
		case R.id.photoclip_turnleft:
			photoPickView.turnLeft();
			break;
		case R.id.photoclip_turnright:
			photoPickView.turnRight();
			break;
		// Clipping runs before finish, while the view and its bitmap still belong to a live
		// activity.
		case R.id.photoclip_use:
			photoPickView.clipBitmap();
			// The launching intent is sent back unchanged as result data; this method adds no
			// extras to it.
			Intent i = getIntent();
			this.setResult(RESULT_OK, i);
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

	/**
	 * Adds nothing to the superclass handling, and the activity keeps no state of its own across
	 * the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
