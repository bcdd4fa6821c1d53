/*
 * Builds one tab page: it inflates its layout, finds its views and routes every click to one
 * onClick, which either opens another activity or submits the typed question. Each time the
 * fragment resumes it queues three POST requests on the shared Volley queue. One fills the reply
 * and question counts. The other two save the raw brand-list and work-type-list responses through
 * SpUtil. Submitting stores the trimmed text in intro, which the request's getParams reads when
 * the body is built. A successful submit clears the input and calls goCarUser again so the counts
 * refresh.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title comes through the constructor and is kept in a field, not in the arguments
 * Bundle, so the lint check on fragment constructors is suppressed; a fragment the system
 * rebuilds takes the tab's default title.
 */
@SuppressLint("ValidFragment")
public class ChannelCarClubFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; every findViewById call below searches inside it.
	 */
	private View view;
	/**
	 * Set only by a constructor and copied into the R.id.title text view during onCreateView.
	 */
	private String title;
	private TextView questionNum;
	private TextView replyNum;
	private InputMethodManager manager;
	private LinearLayout knowlege_layout, my_anstwer_layout, answter_layout,
			service_layout, tousu_layout, te_layout, my_layout;
	private LinearLayout question_layout;
	private ImageView send_replay;
	private TextView search_te;
	private EditText search_et;
	/**
	 * Trimmed question text. onClick writes it just before goQuestionQuick, and getParams reads it
	 * when the request body is built.
	 */
	private String intro = "";
	private MyApplication app;
	private SpUtil sp;
	/**
	 * Created on the first submit and reused after that; both the success listener and the error
	 * listener of goQuestionQuick dismiss it.
	 */
	private ProgressDialog cpd;

	@SuppressLint("ValidFragment")
	public ChannelCarClubFragment(String title) {
		this.title = title;

	}

	/**
	 * Used when no title is passed, for example when the system recreates the fragment, so the
	 * page shows the default tab title.
	 */
	public ChannelCarClubFragment() {
		this.title = "车友会";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the singleton is not available yet, the activity's Application is cast and
		// initialised with the activity, so the app field is set before any request reads it.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		// Store for the cached list responses. The login token is read separately from app.sp.
		sp=new SpUtil(app);

		this.view = inflater.inflate(R.layout.fragment_channel_carreplay, container,
				false);
		search_te = (TextView) view.findViewById(R.id.search_te);
		search_et = (EditText) view.findViewById(R.id.search_et);
		replyNum = (TextView) this.view
				.findViewById(R.id.local_ranking_number);
		questionNum = (TextView) this.view.findViewById(R.id.all_number);
		te_layout = (LinearLayout) this.view.findViewById(R.id.te_layout);
		my_layout = (LinearLayout) this.view.findViewById(R.id.my_layout);
		answter_layout = (LinearLayout) this.view
				.findViewById(R.id.answter_layout);
		question_layout = (LinearLayout) this.view
				.findViewById(R.id.question_layout);
		knowlege_layout = (LinearLayout) this.view
				.findViewById(R.id.knowlege_layout);

		my_anstwer_layout = (LinearLayout) this.view
				.findViewById(R.id.my_anstwer_layout);
		service_layout = (LinearLayout) this.view
				.findViewById(R.id.service_layout);
		tousu_layout = (LinearLayout) this.view
				.findViewById(R.id.tousu_layout);
		send_replay=(ImageView)this.view.findViewById(R.id.send_replay);
		((TextView) this.view.findViewById(R.id.title)).setText(title);
		
		 // Kept for ShowKeyboard, which uses it to close the soft keyboard when a question is
		 // submitted.
		 manager = (InputMethodManager) getActivity()
				 .getSystemService  
				(Context.INPUT_METHOD_SERVICE);
		 
		 // All ten clickable views share this fragment as their listener; onClick tells them apart
		 // by view id.
		 tousu_layout.setOnClickListener(this);
		 my_anstwer_layout.setOnClickListener(this);
		 answter_layout.setOnClickListener(this);
		 knowlege_layout.setOnClickListener(this);
		 service_layout.setOnClickListener(this);
		 send_replay.setOnClickListener(this);
		 search_te.setOnClickListener(this);
		 te_layout.setOnClickListener(this);
		 my_layout.setOnClickListener(this);
		 question_layout.setOnClickListener(this);
		return view;
	}
	@Override
	public void onResume() {
		// The counts and both cached lists are requested again on every resume, so returning from
		// any activity opened below shows fresh numbers. The three requests are independent and
		// write to different targets, so their responses may arrive in any order.
		super.onResume();
		goCarUser();
		goBrandList();
		goWorkList();
	}
	@Override
	public void onClick(View v) {
		// Every case except send_replay only starts an activity; a click from any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.tousu_layout:
			Intent toan = new Intent(getActivity(),
					ComplainRecordActivity.class);
			  getActivity().startActivity(toan);
			break;
		case R.id.search_te:
			Intent in = new Intent(getActivity(),
					MyTehnicalDetailActivity.class);
			  getActivity().startActivity(in);
			break;

		case R.id.send_replay:
			// Text that is empty or only spaces (for example "   " trims to "") shows a prompt and
			// returns before any dialog or request is created.
			if(search_et.getText().toString().trim().equals("")){
				Toast.makeText(app, "请输入您要提问的问题!", Toast.LENGTH_SHORT).show();
			 return;
			}
			ShowKeyboard(v);
		    // Must be assigned before goQuestionQuick queues the request, because getParams reads
		    // this field rather than receiving the text as an argument.
		    intro=search_et.getText().toString().trim();
			goQuestionQuick();
			break;
		case R.id.te_layout:
			Intent ins = new Intent(getActivity(),
					RankingListActivity.class);
			  getActivity().startActivity(ins);
			break;
		case R.id.my_layout:
			Intent myins = new Intent(getActivity(),
					MyTechncalActivity.class);
			  getActivity().startActivity(myins);
			break;
		case R.id.answter_layout:
			Intent an = new Intent(getActivity(),
					ClubAskingQuestionActivity.class);
			  getActivity().startActivity(an);

			break;
		case R.id.question_layout:
			Intent qan = new Intent(getActivity(),
					QuestListActivity.class);
			  getActivity().startActivity(qan);

			break;
		case R.id.my_anstwer_layout:
			Intent quan = new Intent(getActivity(),
					MyAnswerActivity.class);
			  getActivity().startActivity(quan);

			break;
		case R.id.service_layout:
			Intent sean = new Intent(getActivity(),
					ServiceRecordActivity.class);
			  getActivity().startActivity(sean);
			break;
			
		case R.id.knowlege_layout:
			Intent knan = new Intent(getActivity(),
					MyQuestionActivity.class);
			  getActivity().startActivity(knan);
			break;
		}
	}

	/**
	 * Posts to carUserInfo. When code is "0", it copies data.replyNum and data.questionNum into
	 * the two counters. A network error is ignored, and a parse failure is printed, leaving the
	 * previous text on screen.
	 */
	public void goCarUser() {

		String url = Const.PATH + "CarPhoneByData/carUserInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);

								// The test passes only when code is the JSON string "0"; any other
								// value, numbers included, leaves both counters unchanged.
								if (obj.get("code").equals("0")) {
									JSONObject resp = obj.getJSONObject("data");


									// An empty string is shown as "0". Any other value goes
									// through getString, so a numeric 12 is displayed as "12".
									if (resp.get("replyNum").equals("")) {
										replyNum.setText("0");

									}else{
										replyNum.setText(resp.getString("replyNum"));
									}
									
									if (resp.get("questionNum").equals("")) {

										questionNum.setText("0");
									}else{
										questionNum.setText(resp.getString("questionNum"));	
									}


								}
							}
						} catch (Exception e) {
							e.printStackTrace();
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
					JSONObject jsondata = new JSONObject();
					// jsonText is an empty JSON object here; the token comes from the "phone"
					// entry of app.sp.
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// All four requests use the same timeout and retry values from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
		
	}
	
	/**
	 * Shows a progress dialog, then posts the question together with the stored province, city and
	 * area names.
	 */
	private void goQuestionQuick(){

		// ProgressDialog.show both creates and displays the dialog, so later submits only need to
		// show the same instance again.
		if (cpd == null) {
			cpd = ProgressDialog.show(getActivity(), null, "提交中，请稍候...");
		} else {
			cpd.show();
		}

		String url =  Const.PATH+"CarPhoneByData/questionQuick";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing, so it closes even when the
						// response is not valid JSON.
						if (cpd != null) {
							cpd.dismiss();
						}
		
							if (response != null) {
							
								JSONObject obj;
								try {
									obj = new JSONObject(response);
									// On code "0", the server's info message is shown, the input
									// is cleared and the counters are refreshed. On any other
									// code, only the message is shown and the typed text is kept.
									if (obj.get("code").equals("0")) {
										Toast.makeText(app, obj.getString("info"), Toast.LENGTH_SHORT).show();
										search_et.setText("");
										goCarUser();
									} else {
										Toast.makeText(app, obj.getString("info"), Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
								
							

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only closes the dialog; no message appears, and the
						// input still holds the question so it can be sent again.
						if (cpd != null) {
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
					params.put("token", app.sp.getString("phone", null));
					// With org.json, putting a null value removes that key, so any location entry
					// that is missing from app.sp is left out of jsonText.
					jsondata.put("provinceName", app.sp.getString("pro", null));
					jsondata.put("cityName", app.sp.getString("city", null));
					jsondata.put("areaName", app.sp.getString("areaName", null));
					jsondata.put("intro", intro);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	
		
	}
	/**
	 * Posts to brandList and saves the whole response text under the "brandList" key without
	 * parsing it. An error leaves whatever value was saved before.
	 */
	private void goBrandList() {
		String URL = Const.PATH+"PhoneByData/brandList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
                       // Both putVal and commit run on every response, even one the server marks
                       // as failed, since nothing is checked here.
                       sp.putVal("brandList", response);
                       sp.commit();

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
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// Here the token is placed inside jsonText instead of being sent as its own
					// parameter, unlike the other three requests.
					jsondata.put("token", app.sp.getString("phone", null));

					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
	
	/**
	 * Same flow as goBrandList, but the response is saved under "workList" and the token is sent
	 * as a top-level parameter with an empty jsonText.
	 */
	private void goWorkList() {
		String URL = Const.PATH+"PhoneByData/workTypeList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						sp.putVal("workList", response);
						sp.commit();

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
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("phone", null));
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	   /**
		 * Hides the soft keyboard unless the window keeps it hidden.
		 */
	    public void ShowKeyboard(View v) {  
	        // The whole softInputMode value is compared. A mode such as SOFT_INPUT_STATE_HIDDEN
	        // (0x02) combined with SOFT_INPUT_ADJUST_RESIZE (0x10) gives 0x12, which is not equal,
	        // so the keyboard is still hidden in that case.
	        if(getActivity().getWindow().getAttributes().softInputMode !=   
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
	            // The window token comes from the focused view; with no focused view, nothing is
	            // hidden.
	            if (getActivity().getCurrentFocus() != null)  
	            	manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),  
	            		InputMethodManager.HIDE_NOT_ALWAYS);  
	        }
	     
	        }
}
