/*
 * Builds the main tabbed screen from a channel list cached in shared preferences, where each
 * channel name picks a fragment type and its index forms the preference keys for its label, icon
 * and settings. onCreate reads these arrays, fires background requests (adviser contacts,
 * push-token upload, a one-time province list) and hands the pager to MyFragmentPagerAdapter,
 * which stores each created fragment in a field. The page-change listener and onActivityResult
 * call into those stored fragments to refresh lists or deliver picked locations and photos. A
 * permission-guarded broadcast receiver turns task notifications into dialogs, and onResume logs
 * the user into the chat server through goBingIM and goIm whenever no chat session exists.
 */
package hk.m4s.healthRecords.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.InsuranceRentView.ChannelInsuranceRentFragment;
import hk.m4s.healthRecords.channel.activity.ChannelMyActivityFragment;
import hk.m4s.healthRecords.channel.carQuestionView.ChannelCarQuestionFragment;
import hk.m4s.healthRecords.channel.carbusiness.CarBean;
import hk.m4s.healthRecords.channel.carbusiness.ChannelCarBusinessFragment;
import hk.m4s.healthRecords.channel.carbusiness.ChannelSelectUserFragent;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.channel.carclub.ChannelCarClubFragment;
import hk.m4s.healthRecords.channel.carclub.GoSendEnActivity;
import hk.m4s.healthRecords.channel.carclub.PayMoneyActivity;
import hk.m4s.healthRecords.channel.gift.ChannelGiftFragment;
import hk.m4s.healthRecords.channel.home.ChannelHomeFragment;
import hk.m4s.healthRecords.channel.insurance.ChannelInsuranceFragment;
import hk.m4s.healthRecords.channel.newCar.ChannelNewCarFragment;
import hk.m4s.healthRecords.channel.orderCar.ChannelOderCarFragment;
import hk.m4s.healthRecords.channel.photoview.ChannelPhotoFragment;
import hk.m4s.healthRecords.channel.product.ChannelProduceFragment;
import hk.m4s.healthRecords.channel.repair.ChannelOrderRepairFragment;
import hk.m4s.healthRecords.channel.repair.ChannelRepairFragment;
import hk.m4s.healthRecords.channel.repairs.ChannelOrderRepairsFragment;
import hk.m4s.healthRecords.channel.repairs.ChannelRepairFragments;
import hk.m4s.healthRecords.channel.sos.ChannelSOSFragment;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.channel.usedcar.ChannelUsedCarFragment;
import hk.m4s.healthRecords.channel.user.ChannelUserFragment;
import hk.m4s.healthRecords.channel.web.ChannelWebFragment;
import hk.m4s.healthRecords.chat.ChatHXSDKHelper;
import hk.m4s.healthRecords.chat.HXSDKHelper;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment fields below stay null until the adapter has built the matching channel, and
 * getItem overwrites them each time it creates a new fragment, so callers reach whichever instance
 * was created last.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate, so it points at the most recently created MainActivity.
	 */
	public static MainActivity instance;
	public MyApplication app;

	private ViewPager pager;

	/**
	 * Ordered channel identifiers; the array index is the page position and is joined to the name
	 * to build preference keys such as "M4S_HomePageView0_label".
	 */
	private String[] channelNames;

	/**
	 * Same length as channelNames; getCount uses this length, so both arrays must stay aligned.
	 */
	private String[] channelLabels;

	/**
	 * Same length as channelNames; an entry stays null when no icon file exists for that channel.
	 */
	private Drawable[] channelIcons;

	private Handler handler;
	
	private ChannelRepairFragment repairFragment;
	private ChannelRepairFragments repairFragments;
	private ChannelUserFragment userFragment;
	private ChannelHomeFragment homeFragment;
	private ChannelCarQuestionFragment carQuestionFragment;
	private ChannelCarClubFragment carClubFragment;
	private ChannelSOSFragment sosFragment;
	private ChannelMyActivityFragment activityFragment;
	private ChannelGiftFragment giftFragment;
	private ChannelCarBusinessFragment carFragment;
	private ChannelSelectUserFragent slectUserFragment;
	private ChannelInsuranceFragment insuFragment;
	private ChannelPhotoFragment photoFragment;
	private ChannelProduceFragment produceFragment;
	private ChannelOrderRepairFragment oderRepairFragment;
	private ChannelOrderRepairsFragment oderRepairsFragment;
	private ChannelUsedCarFragment useedCarFragment;
	private ChannelInsuranceRentFragment insuranceRentFragment;
	private ChannelOderCarFragment orderCarFragment;
	private ChannelNewCarFragment newCarFragment;
	
	SpUtil sp;
	List<CarBean> userlist;
	private ProgressDialog cpd;
	private boolean isDoubleClickBack;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	long exitTime = 0;
	/**
	 * Registers the receiver and starts location before checking the network, then bails out to
	 * BindPhoneActivity when offline; onDestroy undoes the receiver and location steps in both
	 * cases.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the singleton has not been
		// set yet.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp=new SpUtil(app);
		IntentFilter cmdIntentFilter = new IntentFilter("dilog");
		// The receiver is registered on the application context with Const.BROADCAST_PERMISSION,
		// so only senders holding that permission reach it; onDestroy unregisters it.
		app.registerReceiver(broadCastReceiver, cmdIntentFilter, Const.BROADCAST_PERMISSION, null);
		Const.copyIcon(this, R.drawable.ic_launcher, "m4s_icon");
		app.mLocationClient.start();
		if (!Const.isNetworkAvailable(this)) {
			Intent intent=new Intent(this,BindPhoneActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		channelNames = Const.getChannelNames(app.sp);
		// With no channels the method returns after the toast, before setContentView, so the
		// activity shows no layout.
		if (channelNames == null || channelNames.length == 0) {
			Const.showToast(this, "界面框架加载失败");
			return;
		}

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);//普通统计场景类型
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
		channelLabels = new String[channelNames.length];
		channelIcons = new Drawable[channelNames.length];
		for (int i = 0; i < channelNames.length; i++) {
			// For channel "M4S_GiftView" at index 2 the label key is "M4S_GiftView2_label" and the
			// icon file is "M4S_GiftView2_icon.png" in folder "0"; a missing label becomes "".
			channelLabels[i] = app.sp.getString(channelNames[i] + i + "_label", "");
			if (MediaFileManager.fileExists(this, "0", channelNames[i] + i + "_icon.png")) {
				Bitmap bmpIcon = MediaFileManager.readBitmap(this, "0", channelNames[i] + i + "_icon.png");
				// Icons are scaled to 17 dp, e.g. density 2.0 gives Math.round(34.0) = 34 px
				// square; when the result is 1 the bitmap keeps its stored size.
				int len = Math.round(17 * app.density);
				if (len != 1) {
					bmpIcon = Bitmap.createScaledBitmap(bmpIcon, len, len, false);
				}
				channelIcons[i] = new BitmapDrawable(getResources(), bmpIcon);
			}
		}

		handler = new Handler();
		setContentView(R.layout.activity_main);
		// Both calls start network work before the pager exists; their results only update
		// storage, push registration and contacts, not the pages.
		initdata();
		setXin();
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// The province list is fetched only while no cached JSON exists; getProvince stores the
		// response under this key so later launches skip the request.
		if(sp.getString("provinceJson")==null||sp.getString("provinceJson").equals("")){
			getProvince();
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// The offscreen limit equals the channel count, so every page's fragment is created and
		// kept, which is what lets the listener below call the stored fragment fields.
		pager.setOffscreenPageLimit(channelNames.length);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// With one channel the tab strip is hidden and the method returns before the listener is
		// attached, so no page-selection refresh happens.
		if (channelNames.length == 1) {
			((FrameLayout) indicator.getParent()).setVisibility(View.GONE);
			return;
		}
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Maps the selected position back to its channel name and asks that fragment to
			// reload; several channel names deliberately fall into empty branches and trigger
			// nothing.
			public void onPageSelected(int position) {
				String channelName = channelNames[position];
				if (channelName.equals("M4S_HomePageView")) {
					homeFragment.setCity();
				} else if (channelName.equals("M4S_RepairFileView")) {
					repairFragment.getCarList();
				} else if (channelName.equals("M4S_RepairTwoView")) {
					repairFragments.getCarList();
				} else if (channelName.equals("M4S_WebView")
						|| channelName.equals("M4S_UserManagerView")
						|| channelName.equals("M4S_RescueView")) {

				} else if (channelName.equals("M4S_ActivityView")) {
					activityFragment.getActivityList(false);
				} else if (channelName.equals("M4S_GiftView")) {
					giftFragment.getGiftList(false);
				} else if (channelName.equals("M4S_CarBusiness")) {

				}else if (channelName.equals("M4S_CarClubView")) {
					carClubFragment.goCarUser();
				} else if (channelName.equals("M4S_InsuranceRentView")) {
					
				}else if (channelName.equals("M4S_PushSetView")) {
					
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});

	}

	protected void onResume() {
		super.onResume();
		// Each resume retries the chat login while no session exists; goBingIM fetches credentials
		// and passes them to goIm.
		if(!HXSDKHelper.getInstance().isLogined()){
			goBingIM();
		}
		HXSDKHelper.getInstance().notifyForRecevingEvents();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) return;
		// Request codes: 1000 refreshes the car lists, 100 receives a picked location for the SOS
		// page, 3 receives the final photo, 0 is a gallery pick and 1 is a camera capture.
		if (requestCode == 1000) {
			if (repairFragment != null)
				repairFragment.getCarList();
			if (repairFragments != null)
				repairFragments.getCarList();
			if (repairFragments != null)
				repairFragments.getCarList();
		} else if (requestCode == 100) {
			// Missing extras fall back to 0 coordinates; the address label is only updated when an
			// address came back.
			sosFragment.longitude = data.getDoubleExtra("longitude", 0);
			sosFragment.latitude = data.getDoubleExtra("latitude", 0);
			sosFragment.addr = data.getStringExtra("addr");
			if (sosFragment.addr != null)
				sosFragment.tvPosition.setText(sosFragment.addr);
		} else if (requestCode == 3) {
			// The photo arrives through the static SOSActivity.bmpPhoto rather than through the
			// intent.
			if (SOSActivity.bmpPhoto != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();  
				// The bitmap is compressed to JPEG at quality 80; the same bytes are written to
				// folder "0" and uploaded by file name.
				SOSActivity.bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				byte[] byteArray = stream.toByteArray();
				// Fills the first hidden slot of three: if layout1 is visible and layout2 is gone,
				// the photo goes to ivImg2 as "img2.png"; when all three are visible the photo is
				// not shown or uploaded.
				if (sosFragment.layout1.getVisibility() == View.GONE) {
					sosFragment.ivImg1.setImageBitmap(SOSActivity.bmpPhoto);
					sosFragment.layout1.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", "img1.png", byteArray);
					sosFragment.upload("img1.png");
				} else if (sosFragment.layout2.getVisibility() == View.GONE) {
					sosFragment.ivImg2.setImageBitmap(SOSActivity.bmpPhoto);
					sosFragment.layout2.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", "img2.png", byteArray);
					sosFragment.upload("img2.png");
				} else if (sosFragment.layout3.getVisibility() == View.GONE) {
					sosFragment.ivImg3.setImageBitmap(SOSActivity.bmpPhoto);
					sosFragment.layout3.setVisibility(View.VISIBLE);
					MediaFileManager.writeFile(this, "0", "img3.png", byteArray);
					sosFragment.upload("img3.png");
				}
			}
		} else if (requestCode == 0 || requestCode == 1) {
			Bitmap bitmap = null;
			File photo = null;
			boolean isThum = false;
			switch (requestCode) {
			case 0:
				if (data != null) {
					// Resolves the gallery content URI to a filesystem path through the MediaStore
					// DATA column, reading only the first row.
					Uri uri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					actualimagecursor.close();
					if (img_path != null)
						photo = new File(img_path);
				} else return;
				break;
			case 1:
				// A camera result with data carries only the thumbnail in the "data" extra, used
				// as is; without data the full image is read from the fixed DCIM temp path.
				if (data != null) {
					bitmap = (Bitmap) data.getExtras().get("data");
					isThum = true;
				} else
					photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/m4s4/B10003/tmp.jpg");
				break;
			default:break;
			}
			// Full-size files are decoded with a sample target of 600; the camera temp file is
			// deleted once decoded, while gallery files are left in place.
			if (!isThum && photo != null) {
				bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, 600);
				if (requestCode == 1) {
					photo.delete();
				}
			}
			if (bitmap != null) {
				// The bitmap is parked in the static field and PhotoPickActivity is started with
				// request code 3, whose result returns to the code-3 branch above.
				SOSActivity.bmpPhoto = bitmap;
				Intent i = new Intent(this, PhotoPickActivity.class); 
				PhotoPickView.pickType = PhotoPickView.PICK_TYPE_IMGMSG;
				startActivityForResult(i, 3);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client started in onCreate and removes the receiver registered there.
		app.mLocationClient.stop();
		if (broadCastReceiver != null)
			app.unregisterReceiver(broadCastReceiver);
	}

	/**
	 * Builds one fragment per channel name; FragmentPagerAdapter calls getItem only when a page
	 * has no existing fragment.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each known name creates its fragment with a label from preferences, falling back to a
		 * string resource or literal, and saves it in the matching field; "M4S_PushSetView" and
		 * unknown names get an empty Fragment.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = null;
			String channelName = channelNames[position];
			if (channelName.equals("M4S_HomePageView")) {
				homeFragment = new ChannelHomeFragment(app.sp.getString(channelName + position + "_label", getString(R.string.home_title)));
				fragment = homeFragment;
			} else if (channelName.equals("M4S_CarQuestionView")) {
				carQuestionFragment=new ChannelCarQuestionFragment(app.sp.getString(channelName + position + "_label", "车问"));
				fragment = carQuestionFragment;
			}else if(channelName.equals("M4S_CarClubView")) {
				carClubFragment=new ChannelCarClubFragment(app.sp.getString(channelName + position + "_label", "车友会"));
				fragment=carClubFragment;
			}else if (channelName.equals("M4S_RepairFileView")) {
				repairFragment = new ChannelRepairFragment(app.sp.getString(channelName+position+"_label",getString(R.string.repair_title)));
				fragment = repairFragment;
			} else if (channelName.equals("M4S_RepairTwoView")) {
				repairFragments = new ChannelRepairFragments(app.sp.getString(channelName+position+"_label",getString(R.string.repair_title)));
				fragment = repairFragments;
			} else if (channelName.equals("M4S_WebView")) {
				// The web page is configured only through its arguments: title and url default to
				// "", top and bottom flags default to "1".
				fragment = new ChannelWebFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", app.sp.getString("M4S_WebView" + position + "_title", ""));
				bundle.putString("top", app.sp.getString("M4S_WebView" + position + "_top", "1"));
				bundle.putString("bottom", app.sp.getString("M4S_WebView" + position + "_bottom", "1"));
				bundle.putString("url", app.sp.getString("M4S_WebView" + position + "_url", ""));
				fragment.setArguments(bundle);
			} else if (channelName.equals("M4S_UserManagerView")) {
				userFragment = new ChannelUserFragment(app.sp.getString(channelName + position + "_label", getString(R.string.user_title)));
				fragment = userFragment;
			} else if (channelName.equals("M4S_RescueView")) {
				sosFragment = new ChannelSOSFragment(app.sp.getString(channelName + position + "_label", getString(R.string.sos_title)));
				fragment = sosFragment;
			} else if (channelName.equals("M4S_ActivityView")) {
				activityFragment = new ChannelMyActivityFragment(app.sp.getString(channelName + position + "_label", getString(R.string.activity_title)));
				fragment = activityFragment;
			} else if (channelName.equals("M4S_GiftView")) {
				giftFragment = new ChannelGiftFragment(app.sp.getString(channelName + position + "_label", getString(R.string.gift_title)));
				fragment = giftFragment;
			} else if (channelName.equals("M4S_CarBusiness")) {
				carFragment = new ChannelCarBusinessFragment(app.sp.getString(channelName + position + "_label", getString(R.string.car_business)));
				fragment = carFragment;
			}else if(channelName.equals("M4S_ChatView")) {
				slectUserFragment=new ChannelSelectUserFragent(app.sp.getString(channelName + position + "_label", getString(R.string.slect_user)));
				fragment=slectUserFragment;
			}else if(channelName.equals("M4S_InsuranceView")) {
				insuFragment=new ChannelInsuranceFragment(app.sp.getString(channelName + position + "_label", getString(R.string.insurance_title)));
				fragment=insuFragment;
			}else if(channelName.equals("M4S_PhotoView")) {
				photoFragment=new ChannelPhotoFragment(app.sp.getString(channelName + position + "_label", getString(R.string.photo_title)));
				fragment=photoFragment;
			}else if(channelName.equals("M4S_ProductView")) {
				produceFragment=new ChannelProduceFragment(app.sp.getString(channelName + position + "_label", getString(R.string.shop_title)));
				fragment=produceFragment;
			}else if(channelName.equals("M4S_OrderRepairView")) {
				oderRepairFragment = new ChannelOrderRepairFragment(app.sp.getString(channelName+position+"_label",getString(R.string.order_repairtitle)));
				fragment=oderRepairFragment;
			}else if(channelName.equals("M4S_UsedCarView")){
				useedCarFragment = new ChannelUsedCarFragment(app.sp.getString(channelName+position+"_label",getString(R.string.used_cartitle)));
				fragment = useedCarFragment;
			}else if (channelName.equals("M4S_PushSetView")) {
				
			}else if(channelName.equals("M4S_InsuranceRentView")) {
				insuranceRentFragment = new ChannelInsuranceRentFragment(app.sp.getString(channelName+position+"_label",getString(R.string.in_title)));
				fragment=insuranceRentFragment;
			}else if(channelName.equals("M4S_PersonOrderView")) {
				orderCarFragment = new ChannelOderCarFragment(app.sp.getString(channelName+position+"_label",getString(R.string.order_car_title)));
				fragment=orderCarFragment;
			}else if(channelName.equals("M4S_NewCarView")){
				newCarFragment=new ChannelNewCarFragment(app.sp.getString(channelName+position+"_label","新车在线"));
				fragment=newCarFragment;
			}
			return fragment != null ? fragment : new Fragment();
		}

		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside channelLabels; labels are upper-cased with the
			// China locale.
			return channelLabels[position % channelLabels.length].toUpperCase(Locale.CHINA);
		}

		public int getIconResId(int index) {
			return 0;
		}

		public Drawable getIconDrawable(int index) {
			Drawable drawable = null;
			try {
				// Returns null when the channel has no icon; an index outside the array is caught
				// and also yields null.
				if (channelIcons != null && channelIcons.length != 0) {
					drawable = channelIcons[index];
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}

		public int getCount() {
			// Uses the labels array, which onCreate sized to channelNames, so the page count
			// equals the channel count.
			return channelLabels.length;
		}
	}

	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at 10000 ms shows the toast, one at 11500 ms
		// finishes, but one at 12500 ms shows the toast again and resets the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(app, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Compares the stored "config_ver_name" (default "4.0") with the installed version name
	 * ignoring case; any difference posts an update dialog to the main thread through handler.
	 */
	private void checkNewVersion() {
		new Thread(new Runnable() {
			public void run() {
				String version = app.sp.getString("config_ver_name", "4.0");
				if (version.equalsIgnoreCase(app.versionName.trim())) return;
				handler.post(new Runnable() {
					public void run() {
						System.out.println("检测到新版本");
						final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("版本更新");
						builder.setMessage("发现新版本" + version + ",是否下载更新？");
						builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String url = null;
								try {
									// The stored download URL is URL-decoded first; an empty
									// result stops with a toast instead of enqueueing.
									url = URLDecoder.decode(app.sp.getString("config_ver_url", ""), "utf-8");
								} catch (UnsupportedEncodingException ignore) {}
								if (url == null || url.equals("")) {
									Const.showToast(MainActivity.this, "下载地址为空");
									return;
								}
								try {
									Uri resource = Uri.parse(url);
									DownloadManager.Request request = new DownloadManager.Request(resource);
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
									request.setAllowedOverRoaming(false);
									MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
									String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
									request.setMimeType(mimeString);
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
									request.setVisibleInDownloadsUi(true);
									request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "tmp.apk");
									request.setTitle("M4S4");
									// A previous tmp.apk is removed before enqueueing, so the file
									// the completion receiver checks is the one fetched by this
									// download.
									final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tmp.apk");
									if (file.exists()) {
										file.delete();
									}
									final long downloadId = downloadManager.enqueue(request);
									registerReceiver(new BroadcastReceiver() {
										public void onReceive(Context context, Intent intent) {
											// Download-complete broadcasts for other downloads are
											// ignored by comparing their id with the enqueued one.
											if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
												return;
											}
											// The APK is only handed to the installer when its
											// package name and signatures match this app;
											// otherwise the file is deleted and a toast shown.
											if (!hasOwnSignature(file)) {
												file.delete();
												Const.showToast(MainActivity.this, "安装包校验失败");
												return;
											}
											Intent i = new Intent(Intent.ACTION_VIEW);  
											i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
											startActivity(i);
										}
									}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
								} catch (Exception e) {
									// Any failure while building or enqueueing the download opens
									// the download provider's app-details settings, falling back
									// to the general app list when that screen is unavailable.
									Const.showToast(MainActivity.this, "需要开启下载管理程序");
									try {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:com.android.providers.downloads"));
										startActivity(intent);
									} catch (ActivityNotFoundException ex) {
										e.printStackTrace();
										Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
										startActivity(intent);
									}
								}
							}
						});
						builder.setNegativeButton("稍后再说", null);
						builder.show();
					}
				});
			}
		}).start();
	}

	/**
	 * Reads signatures from the APK file and from the installed package; returns true only when
	 * the archive declares this package name and both signature arrays are equal element by
	 * element. An unreadable archive or one without signatures returns false.
	 */
	private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Posts the device type and stored token to the adviser-list endpoint and forwards the JSON
	 * response to dataHandler as message 1; request errors and setup exceptions are dropped.
	 */
	void initdata() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			CustomRequest loginRequest = new CustomRequest(Request.Method.POST, "http://api.example:20008/server/B10003/im/adviserList", map, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 1;
					dataHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {

				}
			});
			RequestManager.addRequest(loginRequest, "getCode");
		} catch (Exception e) {
		}
	}
	/**
	 * Parses adviser groups on the main thread. "data" is read before the code check, so a
	 * response without it goes to the JSONException catch.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject response_str = (JSONObject) msg.obj;
				if(response_str!=null){
					try {
						List<User> userlists=new ArrayList<>();
						System.out.println(response_str.toString());
						JSONObject res=response_str.getJSONObject("data");
						// Only code "0" is processed; each group becomes a CarBean holding its raw
						// adviser array, and each adviser becomes both a CarBean and a chat User.
						if(response_str.get("code").equals("0")){
							JSONArray array=res.getJSONArray("adviser_list");
							for(int i=0;i<array.length();i++){
								JSONObject obj=array.getJSONObject(i);
								CarBean map=new CarBean();
								map.setType(obj.getString("type"));
								map.setIsBind(obj.getString("ifbind"));
								map.setCar_type_name(obj.getString("title"));
								JSONArray arrays=obj.getJSONArray("advisers");
								map.setJson(arrays);
								// userlist is replaced for every group, so after the loop it holds
								// only the last group's advisers, while userlists gathers Users
								// from all groups.
								userlist=new ArrayList<>();
								for(int j=0;j<arrays.length();j++){
									JSONObject job=arrays.getJSONObject(j);
									CarBean maps=new CarBean();
									maps.setCar_selectuser(job.getString("username"));
									maps.setCar_id(job.getString("adviser_id"));
									if(job.has("logo")){
										maps.setCar_user_head(job.getString("logo"));
									}
									// "im_id" becomes both the CarBean's IM key and the User's
									// username; "logo" and "tel" are optional and skipped when
									// absent.
									maps.setIm_key(job.getString("im_id"));
									if(job.has("tel")){
										maps.setTel(job.getString("tel"));
									}
									maps.setIscheck("0");
									User user=new User();
									user.setUsername(job.getString("im_id"));
									user.setNick(job.getString("username"));
									if(job.has("logo")){
										user.setAvatar(job.getString("logo"));
									}
									userlists.add(user);
									userlist.add(maps);
								}
							}
							// Every adviser User is passed to UserDao in one saveContactList call
							// after parsing.
							UserDao dao=new UserDao(app);
							dao.saveContactList(userlists);
 						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	/**
	 * Registers for push only when a login token is stored; on success the push token is sent as
	 * {"push_token": ...} in jsonText alongside the device type and login token.
	 */
	public void setXin(){
		if(app.sp.getString("token",null)!=null){
			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.e("信鸽推送成功", "token:"+data.toString());
					// 上报服务器接口
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("device_type", Const.DEVICE_TYPE);
						map.put("token", app.sp.getString("token",null));
						JSONObject json=new JSONObject().put("push_token", data.toString());
						map.put("jsonText", json.toString());
						RequestQueue queue=RequestManager.getRequestQueue();
						queue.add(new CustomRequest(Request.Method.POST, "http://api.example:20008/server/B10003/user/submitPushToken", map, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.e("信鸽推送注册服务器接口返回",response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
							}
						}));
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					// Registration failure is only logged; no retry is made here.
					Log.e("信鸽推送失败", data.toString());
				}
			});
		}
	}
	/**
	 * Logs in to the chat server only when both credentials are non-null; on success they are
	 * saved in MyApplication, then groups, conversations and the current nickname are loaded.
	 */
	public void goIm(final String username,final String pass){
		if(username!=null&&pass!=null){
			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(username, pass, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					MyApplication.getInstance().setUserName(username);
					MyApplication.getInstance().setPassword(pass);
					try {
						List<String> usernames = EMChatManager.getInstance().getContactUserNames();
						System.out.println(usernames.toString());
						Map<String, User> userlist=new HashMap<String, User>();
						for(String username:usernames){
							User user=new User();
							user.setUsername(username);
							userlist.put(username, user);
						}
						// 获取群聊列表
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 更新当前用户的nickname
						EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick);
					} catch (Exception e) {
						// Any failure after login logs the chat session out and shows a failure
						// toast, with the UI work posted through runOnUiThread.
						e.printStackTrace();
						// 取好友或者群聊失败，退出登录
						runOnUiThread(new Runnable() {
							public void run() {
								ChatHXSDKHelper.getInstance().logout(true,null);
								Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
				}
				@Override
				public void onProgress(int progress, String status) {

				}
				@Override
				public void onError(final int code, final String message) {
					// Login errors show a toast with the server message appended, posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}	
	}
	BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only the "dilog" action; the "type" extra chooses the dialog, and a null or
			// unrecognised type shows nothing.
			if (intent.getAction().equals("dilog")) {
				final String keyCode=intent.getStringExtra("keyCode");
				String type=intent.getStringExtra("type");
				final String price=intent.getStringExtra("price");
				if(type!=null){
					// "task1" offers payment and passes keyCode and price to PayMoneyActivity.
					if(type.equals("task1")){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("提示")
						.setMessage("该技师已接单，请支付费用")
						.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent intent=new Intent(MainActivity.this, PayMoneyActivity.class);
												intent.putExtra("keyCode", keyCode);
												intent.putExtra("price", price);
												startActivity(intent);
											}
										})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}})
						.show();
					}else if(type.equals("judge")){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("提示")
						.setMessage("该技师邀请您给他评价")
						.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent intent=new Intent(MainActivity.this, GoSendEnActivity.class);
												intent.putExtra("keyCode",keyCode);
												startActivity(intent);
											}
										})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}})
						.show();
					}else if(type.equals("taskNo")){
						String content=intent.getStringExtra("content");
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("提示")
						.setMessage(content)
						.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}})
						.show();
					}
					else if(type.equals("returnPay") || type.equals("overOnLine")){
						String content=intent.getStringExtra("content");
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("提示")
						.setMessage(content)
						.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,int which) {
												
												dialog.dismiss();
											}
										})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}})
						.show();
					}
				}
			}
		}
	};
	
	/**
	 * 获取城市省市县列表
	 */
	public void getProvince(){
		// Sends the stored phone number as {"phone_num": ...} in jsonText; the whole raw response
		// is cached under "provinceJson", which onCreate checks before calling again.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("device_type", Const.DEVICE_TYPE);
			map.put("token", app.sp.getString("token", null));
			JSONObject json=new JSONObject().put("phone_num", app.sp.getString("phone", null));
			map.put("jsonText", json.toString());
			RequestQueue queue=RequestManager.getRequestQueue();
			queue.add(new CustomRequest(Request.Method.POST,Const.PATH + "PhoneByData/provinceCityAreaList",
					 map, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							sp.putVal("provinceJson",response.toString());
							sp.commit();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}}));
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取绑定信息
	 */
	public void goBingIM() {
		// Reuses a single progress dialog across calls; every response and error path dismisses
		// it.
		if (cpd == null) {
			cpd=ProgressDialog.show(this, null, "正在获取联系人列表，请稍候...");
		}else
			cpd.show();
		String url=Const.PATH+"CarPhoneByData/bingIM";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(cpd!=null)
							cpd.dismiss();
						if(response!=null){
							try {
								JSONObject obj=new JSONObject(response);
								// Only code "0" leads to a login; the "data" object must carry
								// "username" and "password", else the catch dismisses the dialog
								// and logs.
								if(obj.get("code").equals("0")){
									JSONObject resp=obj.getJSONObject("data");
									goIm(resp.getString("username"),resp.getString("password"));
								}
							} catch (Exception e) {
								if(cpd!=null){
									cpd.dismiss();
								}
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(cpd!=null){
							cpd.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("token", null));
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// 设置超时和重新测试次数
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// The timeout and retry counts come from Const and apply to this request only.
		MyVolley.getRequestQueue().add(postRequest);
	}
}
