/*
 * Launch router that picks the first screen. With a network connection, a stored "ver" that
 * differs from the app version leads to `WelcomeActivity`, and a missing token leads to
 * `BindPhoneActivity`. Otherwise the app reaches `MainActivity`, either after a one-second ad or
 * after polling until channel icons are downloaded. With no network it goes straight to
 * `BindPhoneActivity`. The `isRunning` flag is shared between the worker threads and `onDestroy`,
 * so a destroyed activity stops them from launching `MainActivity`.
 */
package hk.m4s.healthRecords.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.view.util.MediaFileManager;

import hk.m4s.healthRecords.R;

import java.io.IOException;
import java.io.InputStream;

public class EntranceActivity extends Activity {
	/**
	 * `volatile` so the worker threads see the write made in `onDestroy`.
	 */
	private volatile boolean isRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MyApplication app = (MyApplication) getApplication();
		app.init(this);
		if (Const.isNetworkAvailable(this)) {
			// Compared ignoring case; any mismatch with `versionName` routes through
			// `WelcomeActivity` first.
			if (!app.sp.getString("ver", "").equalsIgnoreCase(
					app.versionName)) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			} else if (app.sp.getString("token", null) == null) {
				Intent intent = new Intent(this, BindPhoneActivity.class);
				startActivity(intent);
				finish();
			} else {
				// If the ad flag is set but the `ad.png` file is absent, the app goes straight to
				// `MainActivity` without the delay.
				if (app.sp.getBoolean("isAdDownloaded", false)) {
					setContentView(R.layout.activity_entrance);
					ImageView ivAd = (ImageView) findViewById(R.id.entrance_ad);
					if (MediaFileManager.fileExists(this, "0", "ad.png")) {
						Bitmap bmtAd = MediaFileManager.readBitmap(this, "0",
								"ad.png");
						ivAd.setImageBitmap(bmtAd);
						isRunning = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Checked after the one-second ad display so that a destroyed
								// activity does not start `MainActivity`.
								if (isRunning) {
									Intent intent = new Intent(EntranceActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}).start();
					} else {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					isRunning = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Polls once a second until all three icon sets report downloaded;
							// `isRunning` going false, here or in `onDestroy`, ends the loop.
							while (isRunning) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (Const.channelIconsDowned(app.sp) && Const.homeChannelIconsDowned(app.sp)
										&& Const.home1ChannelIconsDowned(app.sp)) {
									Intent intent = new Intent(EntranceActivity.this, MainActivity.class);
									startActivity(intent);
									isRunning = false;
									finish();
								}
								Log.e("EntranceActivity", "正在等待第一次下载配置文件");
							}
						}
					}).start();
				}
			}
		} else {
			Intent intent = new Intent(this, BindPhoneActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Back is swallowed so routing cannot be interrupted.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Stops both waiting threads before teardown.
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Decodes a raw resource at 2 bytes per pixel using RGB_565, and closes the stream in
	 * `finally` even if decoding throws.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
