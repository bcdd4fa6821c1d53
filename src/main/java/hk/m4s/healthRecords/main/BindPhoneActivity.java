/*
 * Binds a phone number to the user's account in two steps: request an SMS code, then submit the
 * phone number and that code. Both requests are POSTs through `RequestManager`, each carrying
 * `device_type` plus a `jsonText` JSON body. A one-minute resend cooldown is held in `canGetCode`
 * and persisted as a millisecond timestamp in `app.sp`, so a recreated screen resumes the
 * countdown in `onCreate`. Background threads tick the button label once a second through
 * `handler`. A successful bind copies the returned account fields into preferences, chooses a
 * display nickname and opens `EntranceActivity`, while `goIm` separately logs into the chat SDK
 * and loads its groups and conversations.
 */
package hk.m4s.healthRecords.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.chat.ChatHXSDKHelper;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity {

	private MyApplication app;
	private SpUtil sp;
	private EditText etPhone;
	private EditText etCode;
	private TextView tvGetCode;
	private TextView tvBind;
	/**
	 * False while a cooldown runs or a code request is in flight; set back to true by the
	 * countdown thread or by any failure path.
	 */
	private boolean canGetCode = true;
	private Handler handler;
	/**
	 * Cooldown length in minutes; each check multiplies it by 60000 to get milliseconds.
	 */
	private final int minute = 1;
	private ProgressDialog progress;
	/**
	 * Preference key for the time of the last successful code send; the literal "sendTime" written
	 * after a send is the same key.
	 */
	private static final String SEND_TIME = "sendTime";
	private CheckBox cbAgreement;
	/**
	 * Filled from the bind response and used only to choose the nickname passed to
	 * `setUserNickName`.
	 */
	String name = null, nickname = null, phones = null;
	/**
	 * Number dialled by the no-network dialog.
	 */
	String sosPhone = "10000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		handler = new Handler();
		setContentView(R.layout.activity_bindphone);
		// The dialog does not stop setup: OK only closes it, while the other button places a call
		// to `sosPhone` via `ACTION_CALL`.
		if (!Const.isNetworkAvailable(this)) {// 检测网络
			AlertDialog.Builder ibuilder = new AlertDialog.Builder(this);
			ibuilder.setMessage("当前网络不好，请检查网络");
			ibuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			ibuilder.setNegativeButton("拨打电话",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + sosPhone));
							BindPhoneActivity.this.startActivity(intent);
						}
					});
			ibuilder.create().show();
		}
		etPhone = (EditText) findViewById(R.id.bindphone_phone);
		etCode = (EditText) findViewById(R.id.bindphone_code);

		cbAgreement = (CheckBox) findViewById(R.id.bindphone_checkbox);
		// Only changes the bind button's look; the bind click checks `isChecked` again itself.
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					tvBind.setBackgroundResource(R.drawable.selector_btnbg_orange);
				else
					tvBind.setBackgroundResource(R.drawable.btnbg_disable);
			}
		});

		tvGetCode = (TextView) findViewById(R.id.bindphone_getcode);
		tvBind = (TextView) findViewById(R.id.bindphone_bind);
		// Resumes an unfinished cooldown after recreation, for example a send 20000 ms ago gives
		// 20000 < 60000, so the countdown continues. A missing value (0) gives a huge elapsed time
		// and no countdown.
		long sendTime = app.sp.getLong(SEND_TIME, 0);
		if (System.currentTimeMillis() - sendTime < (minute * 60000)) {
			canGetCode = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Remaining seconds use integer division: with 20500 ms elapsed,
								// (60000 - 20500) / 1000 = 39.
								tvGetCode.setText(((minute * 60000) - (System
										.currentTimeMillis() - sendTime)) / 1000
										+ (getString(R.string.bindphone_get_code1)));
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} while (System.currentTimeMillis() - sendTime < (minute * 60000));
					// Once the minute has passed, sending is allowed again and the label is
					// restored on the UI thread.
					canGetCode = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							tvGetCode
									.setText(getString(R.string.bindphone_get_code));
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Debounce for the get-code button: set on the first tap and cleared by a thread after 2 s,
	 * and taps in between do nothing.
	 */
	private boolean clickFlag;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_getcode:
			if (!clickFlag) {
				clickFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();
				// During the cooldown a tap only shows a message.
				if (!canGetCode) {
					Const.showToast(this, "1分钟内不能重复发送");
				} else {
					{// 获取验证码
						// Only the length is checked here; anything under 11 characters is
						// rejected, and longer or non-numeric input is passed on.
						if (etPhone.getText().toString().length() < 11) {
							Const.showToast(this, "请填写正确的手机号码");
							etPhone.requestFocus();
							break;
						}
						// The cooldown flag is set before the request is sent, so repeat taps are
						// blocked while it is pending, and the label shows 60 at once.
						canGetCode = false;
						etCode.requestFocus();
						tvGetCode.setText("60"
								+ getString(R.string.bindphone_get_code1));
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("device_type", Const.DEVICE_TYPE);
							map.put("jsonText",
									new JSONObject().put("phone",
											etPhone.getText().toString())
											.toString());
							// Both this request and the bind request are queued under the tag
							// "getCode".
							RequestManager
									.addRequest(
											new CustomRequest(Request.Method.POST,
													"http://server.example:20008/server/B10003/user/getVerifyCode",
													map,
													new Response.Listener<JSONObject>() {
														@Override
														public void onResponse(
																final JSONObject response) {
															try {
																// A code of "0" means the SMS was sent; only then is
																// the send time stored, so a failed send leaves no
																// persisted cooldown.
																if (response
																		.getString(
																				"code")
																		.equals("0")) {
																	Const.showToast(
																			BindPhoneActivity.this,
																			"短信发送成功，请稍候");
																	new Thread(
																			new Runnable() {
																				@Override
																				public void run() {
																					final long sendTime = System
																							.currentTimeMillis();
																					// Persisted so that `onCreate` can resume this
																					// countdown if the activity is recreated.
																					app.sp.edit()
																							.putLong(
																									"sendTime",
																									sendTime)
																							.apply();
																					Log.e("BindPhoneActivity",response.toString());
																					// Each pass sleeps first and then updates the label,
																					// and the loop ends once 60000 ms have passed since
																					// `sendTime`.
																					do {
																						try {
																							Thread.sleep(1000);
																						} catch (InterruptedException e) {
																						}
																						handler.post(new Runnable() {
																							@Override
																							public void run() {
																								tvGetCode
																										.setText(((minute * 60000) - (System
																												.currentTimeMillis() - sendTime)) / 1000
																												+ (getString(R.string.bindphone_get_code1)));
																							}
																						});
																					} while (System
																							.currentTimeMillis()
																							- sendTime < (minute * 60000));
																					canGetCode = true;
																					handler.post(new Runnable() {
																						@Override
																						public void run() {
																							tvGetCode
																									.setText(getString(R.string.bindphone_get_code));
																						}
																					});
																				}
																			})
																			.start();
																} else {
																	// A non-zero code lifts the cooldown at once so the
																	// user can retry.
																	Const.showToast(
																			BindPhoneActivity.this,
																			"短信发送失败");
																	canGetCode = true;
																	tvGetCode
																			.setText(getString(R.string.bindphone_get_code));
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(
																VolleyError error) {
															// A transport error resets the button the same way a
															// non-zero code does.
															Const.showToast(
																	BindPhoneActivity.this,
																	"短信发送失败");
															error.printStackTrace();
															canGetCode = true;
															tvGetCode
																	.setText(getString(R.string.bindphone_get_code));
														}
													}), "getCode");
						} catch (JSONException e) {
							// Reached if the request body cannot be built; the button is reset as
							// on any other failure.
							Const.showToast(BindPhoneActivity.this, "短信发送失败");
							e.printStackTrace();
							canGetCode = true;
							tvGetCode.setText(getString(R.string.bindphone_get_code));
						}
					}
				}
			}
			break;
		case R.id.bindphone_agreement:
			Intent it1 = new Intent(this, AgreementActivity.class);
			startActivity(it1);
			break;
		case R.id.bindphone_bind:
			// While the agreement box is unchecked, the bind tap does nothing and shows no
			// message.
			if (cbAgreement.isChecked()) {
				if (etPhone.getText().toString().length() < 11) {
					Const.showToast(this, "请填写正确的手机号码");
					etPhone.requestFocus();
					break;
				}
				// Whitespace-only codes count as empty.
				if (etCode.getText().toString().trim().equals("")) {
					Const.showToast(this, "验证码不能为空");
					etCode.requestFocus();
					break;
				}
				// Every outcome below dismisses this dialog: a response, an error, or a JSON
				// exception while building the request.
				progress = ProgressDialog.show(this, null, "绑定中，请稍候...");
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", Const.DEVICE_TYPE);
					map.put("jsonText", new JSONObject()
							.put("phone", etPhone.getText().toString())
							.put("verify_code", etCode.getText().toString())
							.toString());
					RequestManager.addRequest(new CustomRequest(
							Request.Method.POST, "http://server.example:20008/server/B10003/user/bindPhone",
							map, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									progress.dismiss();	
									try {
										// On code "0", the fields read with `getString` (token,
										// phone, client_key, imusername, impass) must be present.
										// If one is missing, the exception jumps to the catch and
										// skips navigation; the optional fields are guarded by
										// `has`.
										if (response.getString("code").equals("0")) {
											Const.showToast(
													BindPhoneActivity.this,
													"绑定成功");
											JSONObject jo = response
													.getJSONObject("data");
											app.sp.edit()
													.putString("token",
															jo.getString("token"))
													.putString("phone",
															jo.getString("phone"))
													.apply();
											// `client_key` is stored under the preference name
											// "key".
											app.sp.edit()
													.putString("key",
															jo.getString("client_key"))
													.apply();
											phones = jo.getString("phone");
											if (jo.has("name")) {
												app.sp.edit()
														.putString("name",
																jo.getString("name"))
														.apply();
												name = jo.getString("name");
											}
											if (jo.has("infokey"))
												app.sp.edit()
														.putString("infokey",
																jo.getString("infokey"))
														.apply();
											if (jo.has("nickname")) {
												app.sp.edit()
														.putString("nickname",
																jo.getString("nickname"))
														.apply();
												nickname = jo
														.getString("nickname");
											}
											// Nickname priority is `nickname`, then `name`, then
											// the phone number.
											if (nickname != null) {
												MyApplication.getInstance().setUserNickName(
														nickname);
											} else if (name != null) {
												MyApplication.getInstance().setUserNickName(
														name);
											} else {
												MyApplication.getInstance().setUserNickName(
														phones);
											}
											if (jo.has("birthday"))
												app.sp.edit()
														.putString("birthday",
																jo.getString("birthday"))
														.apply();
											// `logo` and `codeurl` are written through the
											// `SpUtil` wrapper instead of `app.sp` and committed
											// after each put.
											if (jo.has("logo")) {
												sp.putVal("logo",
														jo.getString("logo"));
												sp.commit();
											}
											if (jo.has("codeurl")) {
												sp.putVal("codeurl",
														jo.getString("codeurl"));
												sp.commit();
											}
											app.sp.edit()
													.putString("imusername",
															jo.getString("imusername"))
													.apply();
											app.sp.edit()
													.putString("impass",
															jo.getString("impass"))
													.apply();
											if (jo.has("address")) {
												app.sp.edit()
														.putString("address",
																jo.getString("address"))
														.apply();
											}

											// `EntranceActivity` decides the next screen from the
											// token just saved.
											Intent it = new Intent(
													BindPhoneActivity.this,
													EntranceActivity.class);
											startActivity(it);
											BindPhoneActivity.this.finish();
										} else {
											Const.showToast(
													BindPhoneActivity.this,
													"绑定失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// 响应中含有token和密码，只记录返回码
									Log.e("BindPhoneActivity",
											"code: " + response.optString("code"));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									progress.dismiss();	
									Const.showToast(BindPhoneActivity.this,
											"绑定失败");
									error.printStackTrace();
								}
							}), "getCode");
				} catch (JSONException e) {
					progress.dismiss();
					Const.showToast(this, "绑定失败" + e.getMessage());
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Does nothing unless both credentials are non-null. On a successful login it saves the
	 * credentials, pushes the nickname and loads groups and conversations before opening
	 * `EntranceActivity`; any exception there logs out of chat and shows a failure toast instead.
	 */
	public void goIm(final String username, final String pass) {
		if (username != null && pass != null) {
			EMChatManager.getInstance().login(username, pass,
					new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							MyApplication.getInstance().setUserName(username);
							MyApplication.getInstance().setPassword(pass);
							// 第一次登录或者之前logout后再登录，加载所有本地群和会话
							try {
								List<String> usernames = EMChatManager
										.getInstance().getContactUserNames();
								System.out.println(usernames.toString());
								// 需要是当前登录用户的好友
								Map<String, User> userlist = new HashMap<String, User>();
								// Builds a `User` per contact name from the chat SDK, keyed by
								// that name.
								for (String username : usernames) {
									User user = new User();
									user.setUsername(username);
									userlist.put(username, user);
								}
								// The nickname is cached in the static `currentUserNick` and sent
								// to the chat server; a refusal is only logged.
								MyApplication.currentUserNick = MyApplication.getInstance()
										.getUsernNickName();
								boolean updatenick = EMChatManager
										.getInstance()
										.updateCurrentUserNick(
												MyApplication.currentUserNick);
								if (!updatenick) {
									EMLog.e("LoginActivity",
											"update current user nick fail");
								}
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								Intent it = new Intent(BindPhoneActivity.this,
										EntranceActivity.class);
								startActivity(it);
								BindPhoneActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
								// The logout and the toast are posted to the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										ChatHXSDKHelper.getInstance().logout(
												true, null);
										Toast.makeText(
												getApplicationContext(),
												R.string.login_failure_failed,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}

						@Override
						public void onProgress(int progress, String status) {}

						@Override
						public void onError(int code, final String message) {
							// A chat login error shows the message but still moves on to
							// `EntranceActivity`.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									System.out.println(message);
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.Login_failed)
													+ message, Toast.LENGTH_SHORT).show();
									Intent it = new Intent(
											BindPhoneActivity.this,
											EntranceActivity.class);
									startActivity(it);
									BindPhoneActivity.this.finish();
								}
							});
						}
					});
		}
	}
}
