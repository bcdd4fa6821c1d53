/*
 * Builds the home screen from values stored in app.sp: three middle shortcut icons, a row of text
 * links and a bottom grid. It then posts a main-page request whose JSON reply fills an activity
 * banner, the date, the weather and car-related text. A background thread, started from onResume
 * or once the banner has pages, wakes every five seconds, advances the banner through a Handler on
 * the UI thread, and periodically re-requests the main page. The static isPlaying and playThread
 * fields coordinate that thread: onPause clears the flag, and a loop stops once it is no longer
 * playThread.
 */
package hk.m4s.healthRecords.channel.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.activity.MyActivity;
import hk.m4s.healthRecords.channel.activity.MyActivityActivity;
import hk.m4s.healthRecords.channel.gift.GiftActivity;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.channel.web.WebViewActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class ChannelHomeFragment extends Fragment implements View.OnClickListener, Runnable {

	private View view;
	private MyApplication app;
	private TextView tvCity;
	/**
	 * Index of the banner page last selected. The pager listener sets it and the auto-advance step
	 * pre-increments it; it is never reduced, so the modulo in run keeps the page number in range.
	 */
	private int selectedIndex;
	private String title = "轮生活";
	private PageIndicator indicator;
	/**
	 * Static, so every instance shares it. It is true while an auto-advance thread is meant to
	 * run; once it is cleared, the loop exits after its current sleep.
	 */
	private static boolean isPlaying;// 是否播放
	/**
	 * Static count of five-second ticks since the last main-page reload; it is reset when a reload
	 * is issued and when the loop ends.
	 */
	private static int count = 0;
	/**
	 * The one thread allowed to keep looping; replacing it makes any older loop end at its next
	 * check.
	 */
	private static volatile Thread playThread;
	private ArrayList<MyActivity> activities = new ArrayList<MyActivity>();
	private Handler handler;
	private LinearLayout llMiddle;
	private ImageView ivUpDown;
	private String[] channelNames;
	private String[] channelNames1;
	/**
	 * Last reply from the main-page request, kept so that an identical later reply can be skipped
	 * without redrawing.
	 */
	private JSONObject mainPageResponse;

	public ChannelHomeFragment() {
	}

	/**
	 * Sets the header title, which is also passed on to the phone screen; the no-argument
	 * constructor keeps the default title.
	 */
	public ChannelHomeFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here on the UI thread so that Runnables posted from the play thread run on it.
		handler = new Handler();
		// The application is fetched and initialised only once per fragment instance, even when
		// the view is recreated.
		if (this.app == null) {
			this.app = (MyApplication) getActivity().getApplication();
			this.app.init(getActivity());
		}
		view = inflater.inflate(R.layout.fragment_channel_home, container, false);

		// channelNames drives the three middle icons; channelNames1 drives the bottom grid.
		channelNames = Const.getHomeChannelNames(app.sp);
		channelNames1 = Const.getHome1ChannelNames(app.sp);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(this.title);

		tvCity = (TextView) view.findViewById(R.id.home_city);
		((ImageView) view.findViewById(R.id.home_tel)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.home_today)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.home_today)).setText(app.sp.getString("day_luck_url_title", "今日运程"));
		((TextView) view.findViewById(R.id.home_news)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.home_news)).setText(app.sp.getString("car_news_url_title", "汽车新闻"));
		((TextView) view.findViewById(R.id.home_knowledge)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.home_knowledge)).setText(app.sp.getString("car_knowledge_url_title", "汽车知识库"));

		ImageView ivMiddle1 = (ImageView) view.findViewById(R.id.home_middle1);
		ivMiddle1.setOnClickListener(this);
		ImageView ivMiddle2 = (ImageView) view.findViewById(R.id.home_middle2);
		ivMiddle2.setOnClickListener(this);
		ImageView ivMiddle3 = (ImageView) view.findViewById(R.id.home_middle3);
		ivMiddle3.setOnClickListener(this);
		// Only the first three names get an icon, and any further names are ignored here. The file
		// name joins the name, the index and a suffix, so name "A" at index 1 reads
		// "A1_home_icon.png".
		for (int i = 0; i < channelNames.length; i++) {
			Bitmap bmp;
			switch (i) {
			case 0:
				bmp = MediaFileManager.readBitmap(getActivity(), "0", channelNames[i] + i + "_home_icon.png");
				ivMiddle1.setImageBitmap(bmp);
				ivMiddle1.setVisibility(View.VISIBLE);
				break;
			case 1:
				bmp = MediaFileManager.readBitmap(getActivity(), "0", channelNames[i] + i + "_home_icon.png");
				ivMiddle2.setImageBitmap(bmp);
				ivMiddle2.setVisibility(View.VISIBLE);
				break;
			case 2:
				bmp = MediaFileManager.readBitmap(getActivity(), "0", channelNames[i] + i + "_home_icon.png");
				ivMiddle3.setImageBitmap(bmp);
				ivMiddle3.setVisibility(View.VISIBLE);
				break;
			}
		}

		// llMiddle is the block that the up/down arrow shows or hides.
		llMiddle = (LinearLayout) view.findViewById(R.id.home_middle);
		ivUpDown = (ImageView) view.findViewById(R.id.home_up_down);
		ivUpDown.setOnClickListener(this);

		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		ArrayList<HomeBottomItem> bottomItems = new ArrayList<HomeBottomItem>();

		// Each grid entry reads its label and icon under keys built the same way, e.g. plugName +
		// i + "_home1_label". Only web entries also load their title, top, bottom and URL strings.
		for (int i = 0; i < channelNames1.length; i++) {
			HomeBottomItem item = new HomeBottomItem();

			item.position = i;
			item.plugName = this.channelNames1[i];
			item.title = app.sp.getString(item.plugName + i + "_home1_label", "");
			item.img = MediaFileManager.readBitmap(getActivity(), "0", item.plugName + i + "_home1_icon.png");
			if (item.plugName.equals("M4S_WebView")) {
				item.webTitle = app.sp.getString(item.plugName + i + "_home1_title", "");
				item.webTop = app.sp.getString(item.plugName + i + "_home1_top", "");
				item.webBottom = app.sp.getString(item.plugName + i + "_home1_bottom", "");
				item.webUrl = app.sp.getString(item.plugName + i + "_home1_url", "");
			}
			bottomItems.add(item);
		}

		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException.
		HomeBottomGridViewAdapter adapter = new HomeBottomGridViewAdapter((MainActivity) getActivity(), bottomItems);
		gridView.setAdapter(adapter);

		// The request is asynchronous, so the banner and weather views fill in later from the
		// reply.
		getMainPage();

		setCity();

		return view;
	}

	@Override
	public void onResume() {
		// Starts the banner thread only when none is flagged as running. run exits at once if the
		// banner has no pages yet, and the request reply starts it again.
		if (!isPlaying) {
			isPlaying = true;
			playThread = new Thread(this);
			playThread.start();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Only clears the flag; the thread notices after its current five-second sleep and exits.
		isPlaying = false;

		super.onPause();
	}

	public void setCity() {
		// When no city has been saved, the layout's own text is left in place.
		String city = this.app.sp.getString("city", null);
		if (city != null) {
			tvCity.setText(city);
		}
	}

	public void getMainPage() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			// Coordinates are stored as the raw long bits of a double; the default 0 decodes to
			// 0.0.
			double lat = Double.longBitsToDouble(app.sp.getLong("latitude", 0));
			double lng = Double.longBitsToDouble(app.sp.getLong("longitude", 0));
			// A value below 0.1 in either coordinate is sent as empty strings, so 0.0 (nothing
			// saved) posts no location.
			if (lat < 0.1 || lng < 0.1) {
				map.put("jsonText", new JSONObject().put("longitude", "").put("latitude", "").toString());
			} else {
				map.put("jsonText", new JSONObject().put("longitude", lng).put("latitude", lat).toString());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The request is tagged "getCode" for the request manager; failures are only logged.
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://img.app-server.example:20008/server/B10003/wheelLife/getMainPage", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Replies that arrive after the fragment is detached are dropped, because the code
				// below needs the activity and its views.
				if (getActivity() == null) {
					return;
				}
				// A reply identical to the last one changes nothing, so it is skipped by comparing
				// the JSON text of both.
				if (mainPageResponse != null && mainPageResponse.toString().equals(response.toString())) {
					return;
				}
				mainPageResponse = response;
				try {
					// Code "4" sends the user to log in again, and only code "0" updates the
					// screen. Other codes fall through to the log line.
					if (response.getString("code").equals("4")) {
						app.reLogin(getActivity());
						return;
					} else if (response.getString("code").equals("0")) {
						JSONArray activityList = response.getJSONObject("data").getJSONArray("activity_list");
						// The list is rebuilt from scratch so that the banner shows exactly the
						// activities in this reply.
						activities.clear();
						for (int i = 0; i < activityList.length(); i++) {
							MyActivity item = new MyActivity();
							JSONObject activity = activityList.getJSONObject(i);
							item.id = activity.getString("activity_id");
							item.type = activity.getString("type");
							item.title = activity.getString("title");
							item.isJoin = activity.getString("is_join").equals("1");
							item.time = activity.getString("vaild_time");
							// Keeps only the text before the first space, so a value like "X Y"
							// becomes "X".
							if (item.time != null && item.time.contains(" ")) {
								item.time = item.time.substring(0, item.time.indexOf(" "));
							}
							item.imgUrl = activity.getString("image_url");
							item.url = activity.getString("url");
							// Custom buttons are stored as a JSON string, wrapped under a
							// "buttons" key.
							if (activity.has("custom_button_list")) {
								item.buttons = new JSONObject().put("buttons", activity.getJSONArray("custom_button_list")).toString();
							}
							activities.add(item);
						}
						// With no activities, the pager and indicator are left untouched and the
						// play thread is not started.
						if (activities.size() > 0) {
							HomeTopFragmentAdapter adapter = new HomeTopFragmentAdapter(getActivity().getSupportFragmentManager(), activities);
							ViewPager pager = (ViewPager) view.findViewById(R.id.pager1);
							// Keeping as many off-screen pages as there are activities keeps every
							// banner page alive while cycling.
							pager.setOffscreenPageLimit(activities.size());
							pager.setAdapter(adapter);
							indicator = (IconPageIndicator) view.findViewById(R.id.indicator1);
							indicator.setViewPager(pager);
							// Manual swipes update selectedIndex, so the next automatic advance
							// continues from the page the user chose.
							indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int arg0) {
									selectedIndex = arg0;
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}
							});
							// Starts auto-advance now that pages exist, in case the thread from
							// onResume quit early because there were none.
							if (!isPlaying) {
								isPlaying = true;
								playThread = new Thread(ChannelHomeFragment.this);
								playThread.start();
							}
						}

						Calendar c = Calendar.getInstance();
						TextView tvWeek = (TextView) view.findViewById(R.id.home_week);
						// Calendar's day of week is 1-based and starts on Sunday.
						tvWeek.setText(Const.getEnglishWeek(c.get(Calendar.DAY_OF_WEEK)));

						TextView tvMonth = (TextView) view.findViewById(R.id.home_month);
						// MONTH is zero-based, so January (0) is shown as "1".
						tvMonth.setText(String.valueOf(c.get(Calendar.MONTH) + 1));

						TextView tvDay = (TextView) view.findViewById(R.id.home_day);
						tvDay.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

						ImageView ivWeather = (ImageView) view.findViewById(R.id.home_weather);
						InputStream bitmapStream = null;
						try {
							String weather = response.getJSONObject("data").getString("weather_icon");
							// A blank icon name leaves the stream null and the weather image
							// unchanged; a missing asset is logged and treated the same way.
							if (!weather.trim().equals("")) {
								// Names may arrive with or without the extension, so "rain" opens
								// "weather_icons/rain.png".
								if (!weather.endsWith(".png")) {
									weather += ".png";
								}
								bitmapStream = getActivity().getAssets().open("weather_icons/" + weather);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (bitmapStream != null) {
							// The icon is scaled to a 25 dp square; with density 2.0 that is 50 by
							// 50 pixels.
							int width = Math.round(app.density * 25);
							int height = width;
							Bitmap decoded = BitmapFactory.decodeStream(bitmapStream);
							try {
								bitmapStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Bitmap logo = Bitmap.createScaledBitmap(decoded, width, height, false);
							ivWeather.setImageBitmap(logo);
						}

						TextView tvDegree = (TextView) view.findViewById(R.id.home_degree);
						tvDegree.setText(response.getJSONObject("data").getString("weather_temp"));
						TextView tvWash = (TextView) view.findViewById(R.id.home_wash);
						tvWash.setText(response.getJSONObject("data").getString("wash_car"));
						TextView tvLimit = (TextView) view.findViewById(R.id.home_limit);
						// The limit text is optional in the reply; without it, the view keeps its
						// previous text.
						if (response.getJSONObject("data").has("limit_car")) {
							tvLimit.setText(response.getJSONObject("data").getString("limit_car"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("ChannelHomeFragment", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}), "getCode");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The phone screen receives the fragment's title.
		case R.id.home_tel:
			Intent intent = new Intent(getActivity(), TelActivity.class);
			intent.putExtra("title", this.title);
			getActivity().startActivity(intent);
			break;
		// Each text link opens the web view with its title, top, bottom and URL values from
		// preferences. Top and bottom default to "1" and the URL defaults to empty.
		case R.id.home_today:
			Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
			intent1.putExtra("title", app.sp.getString("day_luck_url_title", "今日运程"));
			intent1.putExtra("top", app.sp.getString("day_luck_url_top", "1"));
			intent1.putExtra("bottom", app.sp.getString("day_luck_url_bottom", "1"));
			intent1.putExtra("url", app.sp.getString("day_luck_url_url", ""));
			getActivity().startActivity(intent1);
			break;
		case R.id.home_news:
			Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
			intent2.putExtra("title", app.sp.getString("car_news_url_title", "汽车新闻"));
			intent2.putExtra("top", app.sp.getString("car_news_url_top", "1"));
			intent2.putExtra("bottom", app.sp.getString("car_news_url_bottom", "1"));
			intent2.putExtra("url", app.sp.getString("car_news_url_url", ""));
			getActivity().startActivity(intent2);
			break;
		case R.id.home_knowledge:
			Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
			intent3.putExtra("title", app.sp.getString("car_knowledge_url_title", "汽车知识库"));
			intent3.putExtra("top", app.sp.getString("car_knowledge_url_top", "1"));
			intent3.putExtra("bottom", app.sp.getString("car_knowledge_url_bottom", "1"));
			intent3.putExtra("url", app.sp.getString("car_knowledge_url_url", ""));
			getActivity().startActivity(intent3);
			break;
		// Toggles the middle block and swaps the arrow image to match.
		case R.id.home_up_down:
			if (llMiddle.getVisibility() == View.GONE) {
				llMiddle.setVisibility(View.VISIBLE);
				ivUpDown.setImageResource(R.drawable.home_up);
			} else {
				llMiddle.setVisibility(View.GONE);
				ivUpDown.setImageResource(R.drawable.home_down);
			}
			break;
		// Each middle icon opens the channel at its own index in channelNames.
		case R.id.home_middle1:
			open(this.channelNames[0], 0);
			break;
		case R.id.home_middle2:
			open(this.channelNames[1], 1);
			break;
		case R.id.home_middle3:
			open(this.channelNames[2], 2);
			break;
		}
	}

	/**
	 * Picks the screen by channel name and passes the label saved under name + pos +
	 * "_home_label", with a default title for each screen; any other name does nothing.
	 */
	private void open(String name, int pos) {
		if (name.equals("M4S_RescueView")) {
			Intent intent = new Intent(getActivity(), SOSActivity.class);
			intent.putExtra("title", app.sp.getString(name + pos + "_home_label", "紧急救援"));
			getActivity().startActivity(intent);
		} else if (name.equals("M4S_ActivityView")) {
			Intent intent = new Intent(getActivity(), MyActivityActivity.class);
			intent.putExtra("title", app.sp.getString(name + pos + "_home_label", "优惠活动"));
			getActivity().startActivity(intent);
		} else if (name.equals("M4S_GiftView")) {
			Intent intent = new Intent(getActivity(), GiftActivity.class);
			intent.putExtra("title", app.sp.getString(name + pos + "_home_label", "礼品商城"));
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void run() {
		// With nothing to cycle yet, the flag is cleared so that a later start can proceed.
		if (activities.size() == 0 || indicator == null) {
			isPlaying = false;
			return;
		}

		// Exits when paused, or when a newer thread has replaced this one in playThread.
		while (isPlaying && Thread.currentThread() == playThread) {

			try {
				// An interrupt is only logged, and the loop goes on to advance the banner.
				Thread.sleep(1000 * 5);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Pre-increments, then wraps: with three pages and index 2, it moves to 3 % 3
					// = 0, the first page.
					indicator.setCurrentItem(++selectedIndex % activities.size());
				}
			});
			count++;

			// reload the main page about every three minutes
			if (count >= 3 * 12)
			{
				// Called from this background thread; it only builds and queues the request.
				getMainPage();
				count = 0;
			}
		}

		// Resets the shared tick count so that the next thread starts a fresh reload interval.
		count = 0;
	}
}
