/*
 * Shows a technician's profile screen. Each onResume shows a progress dialog and posts the profile
 * request, and its JSON response fills the labels, images and service grid. The same response sets
 * the fields that later taps read: userFriend, im_key, keyCode, onlines, teName, logourl and
 * moneys. The follow button posts a follow request keyed by im_key. The service popup exists only
 * when the intent's type is neither null nor "0"; its items post an online or on-door check whose
 * returned state picks the next screen. Every request is a Volley form POST carrying device_type,
 * token and a jsonText JSON string, and the response handlers dismiss the one shared progress
 * dialog.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chat.EMChatManager;
import com.squareup.picasso.Picasso;
import com.view.util.InnerGridView;
import com.view.util.RoundImageView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, QR image, service label and follow button,
 * dispatching on the view id in onClick.
 */
public class TehnicalInfoActivity extends Activity implements View.OnClickListener {
	private TextView te_business, title, te_user, te_lv, te_brand;
	private ImageButton backs;
	private Context context;
	private TextView intro, te_work, citys, te_money, te_company, select_brand;
	private TextView careNum, presentedNum, serviceNum;
	private TextView huojiang_text, zige_text;
	private Button careTeBtn;
	private ProgressDialog progress;
	public MyApplication app;
	private List<ServiceBean> serviceList;
	private ServiceListAdapter adapter;
	private RoundImageView user_avatar;
	private ImageView lv_img, codes, huojiang, zige;
	/**
	 * Starts as "1", but onCreate replaces it with the intent's "type" extra, which may be null.
	 * The profile response overwrites it again after initView has already decided whether the
	 * popup exists.
	 */
	private String type = "1";
	private SpUtil sp;
	/**
	 * Follow flag from the profile response: "0" lets the user follow, and any other value marks
	 * the button as already followed. It is null until the first response, and while it is null
	 * the follow button does nothing.
	 */
	private String userFriend;
	/**
	 * Key used to follow and to chat: the response's im_key, or its keyCode when im_key is absent.
	 */
	private String im_key;
	private InnerGridView gridView;
	/**
	 * Profile key. It first comes from the intent and is sent in the profile request, then is
	 * replaced by the response's keyCode. Both check requests send it as userInfoKey.
	 */
	private String keyCode;
	private String teName;
	/**
	 * The profile's isStatus value. It stays empty when the response lacks that key, and then the
	 * online-service popup item does nothing.
	 */
	private String onlines = "";
	/**
	 * Set only by an online check that returns state "1". A later state "0" launch passes whatever
	 * value it last held, or this initial empty string.
	 */
	private String taskCodeKey = "";
	private String logourl;
	private String moneys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technical_info);
		context = this;
		sp = new SpUtil(context);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Read before initView, which uses type to decide whether the service popup is built.
		type = getIntent().getStringExtra("type");
		keyCode = getIntent().getStringExtra("keyCode");
		initView();
	}

	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		te_business = (TextView) findViewById(R.id.te_business);
		title = (TextView) findViewById(R.id.te_title);
		te_user = (TextView) findViewById(R.id.an_usere);
		te_lv = (TextView) findViewById(R.id.te_lv);
		te_brand = (TextView) findViewById(R.id.an_brand);
		select_brand = (TextView) findViewById(R.id.select_brand);
		te_work = (TextView) findViewById(R.id.an_job);
		te_money = (TextView) findViewById(R.id.an_money);
		te_company = (TextView) findViewById(R.id.an_company);
		citys = (TextView) findViewById(R.id.an_city);
		careNum = (TextView) findViewById(R.id.all_number);
		presentedNum = (TextView) findViewById(R.id.local_ranking_number);
		intro = (TextView) findViewById(R.id.intro);
		serviceNum = (TextView) findViewById(R.id.service_num);
		huojiang_text = (TextView) findViewById(R.id.huojiang_text);
		zige_text = (TextView) findViewById(R.id.zige_text);
		careTeBtn = (Button) findViewById(R.id.care_te_btn);
		gridView = (InnerGridView) findViewById(R.id.service_grid);
		user_avatar = (RoundImageView) findViewById(R.id.user_avatar);
		lv_img = (ImageView) findViewById(R.id.type_image);
		codes = (ImageView) findViewById(R.id.show_codes);
		huojiang = (ImageView) findViewById(R.id.type_huojiang);
		zige = (ImageView) findViewById(R.id.type_zige);

		title.setText("技师介绍");
		backs.setOnClickListener(this);
		codes.setOnClickListener(this);
		te_business.setOnClickListener(this);
		careTeBtn.setOnClickListener(this);
		// A null type leaves te_business with the layout's own visibility and builds no popup, so
		// taps on it pass the null check in onClick and do nothing.
		if (type != null) {
			if (type.equals("0")) {
				te_business.setVisibility(View.GONE);
			} else {
				te_business.setVisibility(View.VISIBLE);
				initPopWindow();
			}
		}
	}

	private InputMethodManager manager;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.care_te_btn:
			// Nothing happens until the profile has loaded userFriend. For an already followed
			// technician this branch only shows a toast, so no follow request is sent even if the
			// button still gets the tap.
			if (userFriend != null) {
				if (userFriend.equals("0")) {
					getCarFollowUserAdd(im_key);
				} else {
					Toast.makeText(context, "您已关注过此技师!", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.te_business:
			if (titlePopup != null) {
				titlePopup.show(v);
			}
			break;
		case R.id.show_codes:
			// The dialog receives only the follow flag through the intent.
			Intent in = new Intent(this, QrcodeAlertDialog.class);
			in.putExtra("userFriend", userFriend);
			startActivity(in);
			break;

		default:
			break;
		}
	}

	/**
	 * 隐藏输入区
	 */
	private void hideKeyboard() {
		// Hides only when the window's soft input mode is not 2 and some view holds focus, because
		// the window token is taken from the focused view.
		if (getWindow().getAttributes().softInputMode != 2) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 2);
		}
	}

	// 加载框显示
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the profile is fetched again each time the user comes back from
		// a screen opened here, such as chat, payment or the QR dialog.
		showLonging();
	}

	public void showLonging() {
		// One dialog is reused for every request; the first call creates and shows it, and later
		// calls show it again.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getSubjectList();
	}

	/**
	 * 技师信息
	 */
	public void getSubjectList() {
		String url = Const.PATH + "CarPhoneByData/userInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (progress != null) {
							progress.dismiss();
						}
						// A fresh list on each response, so the grid holds only this load's
						// services.
						serviceList = new ArrayList<ServiceBean>();
						try {
							JSONObject responses = new JSONObject(response);
							// get returns the raw value, so this matches only when code is the
							// JSON string "0"; a numeric 0 comes back as an Integer and fails
							// equals. The check requests below use getString, which accepts both
							// forms.
							if (responses.get("code").equals("0")) {
								JSONObject responsess = responses
										.getJSONObject("data");
								te_user.setText(responsess.getString("nickName"));
								teName = responsess.getString("nickName");
								type = responsess.getString("type");
								// Stores the technician's nickname, im_key and avatar URL as a
								// local contact through UserDao before the screen is filled in.
								User user = new User();
								user.setNick(responsess.getString("nickName"));
								user.setClient_Key(responsess
										.getString("im_key"));
								user.setAvatar(responsess.getString("logoUrl"));
								user.setHeader("#");
								UserDao dao = new UserDao(context);
								dao.saveContact(user);

								if (responsess.getString("type").equals("0")) {
									lv_img.setImageResource(R.drawable.type_thnical);
								} else {
									lv_img.setImageResource(R.drawable.ranking_lv);
								}
								// Only the first card's url is loaded. An array that is present
								// but empty leaves both views as the layout set them; only a
								// missing key switches to the text.
								if (responsess.has("rewardCard")) {
									if (responsess.getJSONArray("rewardCard")
											.length() > 0) {
										huojiang.setVisibility(View.VISIBLE);
										huojiang_text
												.setVisibility(View.GONE);
										Picasso
												.with(context)
												.load(
														responsess
																.getJSONArray("rewardCard")
																.getJSONObject(0)
																.getString(
																		"url")
																.toString())
												.placeholder(
														R.drawable.complain_img)
												.into(huojiang);
									}
								} else {
									huojiang.setVisibility(View.GONE);
									huojiang_text.setVisibility(View.VISIBLE);
								}

								if (responsess.has("qualifications")) {
									if (responsess.getJSONArray(
											"qualifications").length() > 0) {
										zige.setVisibility(View.VISIBLE);
										zige_text.setVisibility(View.GONE);
										Picasso
												.with(context)
												.load(
														responsess
																.getJSONArray(
																		"qualifications")
																.getJSONObject(
																		0)
																.getString(
																		"url")
																.toString())
												.placeholder(
														R.drawable.complain_img)
												.into(zige);
									}
								} else {
									zige.setVisibility(View.GONE);
									zige_text.setVisibility(View.VISIBLE);
								}

								if (responsess.has("brandName")) {
									te_brand.setText(responsess
											.getString("brandName"));
								}

								// Both an empty second brand and a missing one show "无".
								if (responsess.has("brandTwoName")) {
									if (responsess.getString("brandTwoName") != null
											&& !responsess.getString(
													"brandTwoName").equals("")) {
										select_brand.setText(responsess
												.getString("brandTwoName"));
									} else {
										select_brand.setText("无");
									}
								} else {
									select_brand.setText("无");
								}

								// getString throws JSONException for a missing key, which skips
								// the rest of this block and lands in the catch. The keys tested
								// with has() first are the optional ones; this one is not.
								te_work.setText(responsess
										.getString("workName"));
								citys.setText(responsess
										.getString("provinceName")
										+ " "
										+ responsess.getString("cityName")
										+ " "
										+ responsess.getString("areaName"));
								// Read only after the earlier labels are set, so a missing key
								// above leaves userFriend unset and the follow button inactive.
								userFriend = responsess
										.getString("userFriend");
								if (userFriend != null) {
									if (userFriend.equals("0")) {
										careTeBtn.setClickable(true);
									} else {
										careTeBtn.setText("已关注");
										careTeBtn.setClickable(false);
									}
								}

								if (responsess.has("im_key")) {
									im_key = responsess.getString("im_key");
								} else {
									im_key = responsess.getString("keyCode");
								}
								keyCode = responsess.getString("keyCode");

								te_company.setVisibility(View.VISIBLE);
								if (responsess.has("companyName")) {
									if (responsess.getString("companyName") != null
											&& !responsess.getString(
													"companyName").equals("")) {
										te_company.setText(responsess
												.getString("companyName"));
									} else {
										te_company.setText("企业名称: 未设置");
									}
								} else {
									te_company.setText("企业名称: 未设置");
								}

								// Only a non-empty logoUrl is copied into logourl for the chat and
								// payment screens. Otherwise the default avatar is shown and
								// logourl keeps its previous value.
								if (responsess.getString("logoUrl") != null
										&& !responsess.getString("logoUrl")
												.equals("")) {
									Picasso.with(context)
											.load(responsess
													.getString("logoUrl"))
											.placeholder(
													R.drawable.user_avatar_big)
											.into(user_avatar);

									logourl = responsess.getString("logoUrl");
								} else {
									Picasso.with(context)
											.load(R.drawable.user_avatar_big)
											.into(user_avatar);
								}

								if (responsess.getString("twoCodeUrl") != null
										&& !responsess.getString("twoCodeUrl")
												.equals("")) {
									Picasso
											.with(context)
											.load(
													responsess
															.getString("twoCodeUrl"))
											.placeholder(R.drawable.test)
											.into(codes);
									// The QR code URL is also saved in preferences under
									// "Carcodeurl" and committed.
									sp.putVal("Carcodeurl", responsess
											.getString("twoCodeUrl"));
									sp.commit();

								} else {
									Picasso.with(context).load(R.drawable.test)
											.into(codes);
								}

								if (responsess.has("intro")) {
									intro.setText(responsess
											.getString("intro"));
								}
								// For example, levelName "A" with isStatus "online" shows "A
								// (在线)", any other status shows "A  (离线)", and with no isStatus
								// the level appears alone.
								if (responsess.has("isStatus")) {
									onlines = responsess.getString("isStatus");
									if (onlines.equals("online")) {
										te_lv
												.setText(responsess
														.getString("levelName")
														+ "  " + "(在线)");
									} else {
										te_lv
												.setText(responsess
														.getString("levelName")
														+ "  " + "(离线)");
									}
								} else {
									te_lv.setText(responsess
											.getString("levelName"));
								}

								// moneys is set only when onlinePrice is present. It is passed on
								// to the chat and payment screens, so without this key those
								// screens get its earlier value or null.
								if (responsess.has("onlinePrice")) {
									te_money.setVisibility(View.VISIBLE);
									te_money.setText("在线服务费: "
											+ responsess
													.getString("onlinePrice")
											+ "元/次");
									moneys = responsess
											.getString("onlinePrice");
								} else {
									te_money.setVisibility(View.GONE);
								}
								careNum.setText(responsess.getString("followNum"));
								presentedNum.setText(responsess
										.getString("recommendNum"));

								// Each entry must have userName and logoUrl; for example, two
								// entries give two ServiceBean items and a count of "2".
								if (responsess.has("serviceList")) {
									JSONArray arry = responsess
											.getJSONArray("serviceList");
									for (int i = 0; i < arry.length(); i++) {
										JSONObject obj = arry.getJSONObject(i);
										ServiceBean bean = new ServiceBean();
										bean.setAn_user_name(obj
												.getString("userName"));
										bean.setLogo(obj.getString("logoUrl"));
										serviceList.add(bean);
									}
								}

								// The adapter is created on the first response. Later loads
								// replace its list field and call notifyDataSetChanged, so the
								// grid keeps the same adapter.
								if (adapter == null) {
									adapter = new ServiceListAdapter(
											TehnicalInfoActivity.this,
											serviceList);
									gridView.setAdapter(adapter);
								} else {
									adapter.list = serviceList;
									adapter.notifyDataSetChanged();
								}

								// An empty list leaves the count text as it was.
								if (serviceList.size() > 0) {
									serviceNum.setText(String
											.valueOf(serviceList.size()));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the POST body. For example, keyCode "K1" gives
				// jsonText {"keyCode":"K1"}; a null keyCode makes put drop the key, so jsonText
				// becomes "{}". token is the stored "phone" preference value.
				Map<String, String> params = new HashMap<String, String>();
				try {
					/**
					 * 将相应参数名放进集合参数
					 */
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("keyCode", keyCode);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			};
		};
		 // The DefaultRetryPolicy arguments are the initial timeout in milliseconds, the maximum
		 // number of retries and the backoff multiplier.
		 postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
		 Const.ORDER, Const.ORDER_TIME));
		 MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 关注技师接口
	 * 
	 * @param key
	 */
	public void getCarFollowUserAdd(final String key) {

		// Shows the shared dialog before posting, and both listeners dismiss it.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = Const.PATH + "CarPhoneByData/carFollowUserAdd";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject responses = new JSONObject(response);
							// On success the server's info message is shown and the screen closes;
							// otherwise only the message is shown and the user stays here.
							if (responses.get("code").equals("0")) {
								Toast.makeText(context,
										responses.getString("info"),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(context,
										responses.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					/**
					 * 将相应参数名放进集合参数
					 */
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// The follow target is the key the click handler passes in, which is im_key.
					jsondata.put("followKey", key);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			};
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	TitlePopup titlePopup;

	/**
	 * The order of addAction fixes the positions handled in onitemClicks: 0 is online service and
	 * 1 is on-door service.
	 */
	private void initPopWindow() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemClicks);
		titlePopup.addAction(new ActionItem(this, "在线服务"));
		titlePopup.addAction(new ActionItem(this, "上门服务"));

	}

	private TitlePopup.OnItemOnClickListener onitemClicks = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			switch (position) {
			case 0:
				// An empty onlines means the profile had no isStatus or has not loaded yet, and
				// the tap does nothing.
				if (onlines != null && !onlines.equals("")) {
					if (onlines.equals("online")) {
						getCarOnlineCheckTask();
					} else {
						Toast.makeText(context, "该技师离线中，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				getCarOnDoorCheckTask();
				break;

			default:
				break;
			}
		}
	};

	TitlePopup titlePopups;

	/**
	 * 在线服务接口
	 */
	public void getCarOnlineCheckTask() {
		// Unlike the follow request, this shows no dialog; it only dismisses one that is already
		// visible.
		String url = Const.PATH + "CarPhoneByData/carOnlineCheckTask";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (progress != null) {
							progress.dismiss();
						}
						if (response != null) {
							JSONObject rep;
							try {
								rep = new JSONObject(response);
								// talkState picks the screen. "0" opens a new chat, "1" reopens
								// the existing chat with its task key and talkCount, and "2"
								// clears the local conversation and opens payment. Any other value
								// opens nothing.
								if (rep.getString("code").equals("0")) {
									JSONObject obj = rep.getJSONObject("data");
									String talkState = obj
											.getString("talkState");
									if (talkState.equals("0")) { // 可以聊天
										Intent in = new Intent(
												TehnicalInfoActivity.this,
												ChatServiceActivity.class);
										in.putExtra("userId", im_key);
										in.putExtra("nickname", teName);
										in.putExtra("logourl", logourl);
										// This is the key stored by an earlier state "1" response,
										// or the empty string if none has arrived.
										in.putExtra("clientKey", taskCodeKey);
										in.putExtra("state", "0");
										in.putExtra("moneys", moneys);
										startActivity(in);
									} else if (talkState.equals("1")) { // 聊天已经创建

										String talkCount = obj
												.getString("talkCount");
										// Kept in the field so a later state "0" launch reuses
										// this key.
										taskCodeKey = obj
												.getString("taskCodeKey");
										Intent in = new Intent(
												TehnicalInfoActivity.this,
												ChatServiceActivity.class);
										in.putExtra("userId", im_key);
										in.putExtra("clientKey", taskCodeKey);
										in.putExtra("state", "1");
										in.putExtra("nickname", teName);
										in.putExtra("logourl", logourl);
										in.putExtra("moneys", moneys);
										in.putExtra("talkCount", talkCount);
										startActivity(in);
									} else if (talkState.equals("2")) { // 需要去支付

										Const.showToast(context, "您的聊天时间已过，如需聊天请支付");
										// Removes the stored chat with this technician before the
										// payment screen opens.
										EMChatManager.getInstance()
												.clearConversation(im_key);// 删除会话
										Intent in = new Intent(
												TehnicalInfoActivity.this,
												GoPayActivity.class);
										in.putExtra("userId", im_key);
										in.putExtra("nickname", teName);
										in.putExtra("logourl", logourl);
										in.putExtra("state", "0");
										in.putExtra("moneys", moneys);
										startActivity(in);
									}
								} else {
									// A non-zero code shows only the server's info message.
									Const.showToast(context, rep.getString("info"));
								}
							} catch (Exception e) {
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					/**
					 * 将相应参数名放进集合参数
					 */
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("userInfoKey", keyCode);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			};
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 上门服务接口
	 */
	public void getCarOnDoorCheckTask() {
		String url = Const.PATH + "CarPhoneByData/carOnDoorCheckTask";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						if (progress != null) {
							progress.dismiss();
						}
						if (response != null) {
							JSONObject rep;
							try {
								rep = new JSONObject(response);
								// talkState "5" opens the waiting screen with only userId. "6"
								// opens payment with the task key and price, "2" or "10" opens
								// GoSendEnActivity with the key, and "0" opens PayFinishActivity
								// with the key.
								if (rep.getString("code").equals("0")) {
									String talkState = rep.getJSONObject("data")
											.getString("talkState");
									String price = rep.getJSONObject("data")
											.getString("price");
									// The screens below act on the task, so they get its key.
									String taskCodeKey = rep.getJSONObject(
											"data").getString("taskCodeKey");
									Intent in = null;
									if (talkState.equals("5")) {

										// 进入等待服务页面
										in = new Intent(
												TehnicalInfoActivity.this,
												WaiteServiceActivity.class);

									} else if (talkState.equals("6")) {
										in = new Intent(
												TehnicalInfoActivity.this,
												PayMoneyActivity.class);
										in.putExtra("keyCode", taskCodeKey);
										in.putExtra("price", price);
									} else if (talkState.equals("2")
											|| talkState.equals("10")) {
										in = new Intent(
												TehnicalInfoActivity.this,
												GoSendEnActivity.class);
										in.putExtra("keyCode", taskCodeKey);
									} else if (talkState.equals("0")) {
										in = new Intent(
												TehnicalInfoActivity.this,
												PayFinishActivity.class);
										in.putExtra("keyCode", taskCodeKey);
									}
									// Whichever of the listed states matched, the chosen screen
									// also gets im_key as userId.
									in.putExtra("userId", im_key);
									startActivity(in);
								} else {
									// A non-zero code opens GoServiceActivity and passes keyCode,
									// not im_key, as userId.
									Intent gin = new Intent(
											TehnicalInfoActivity.this,
											GoServiceActivity.class);
									gin.putExtra("userId", keyCode);
									startActivity(gin);
								}
							} catch (Exception e) {
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					/**
					 * 将相应参数名放进集合参数
					 */
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// Both check requests send the same profile key, so the server tells the
					// online and on-door cases apart by the URL alone.
					jsondata.put("userInfoKey", keyCode);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			};
		};
		// 全局请求列表添加
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));

		// The request joins the same shared queue as the profile and follow requests, and the
		// listeners run when its response or error arrives.
		MyVolley.getRequestQueue().add(postRequest);
	}
}
