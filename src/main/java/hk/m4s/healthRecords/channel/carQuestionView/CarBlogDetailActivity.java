/*
 * Displays a pull-to-refresh XListView of CarFriendsDeBean rows loaded from the userRackingList
 * endpoint. showLonding shows a progress dialog and starts the POST. The response string is handed
 * as a Message to dataHandler, which parses it on the main thread and then creates the adapter,
 * replaces its list, or appends to it. Whether rows are replaced or appended depends on pageIndex
 * and the server's totalCount. onRefresh and onLoadMore only change pageIndex, so a new page is
 * fetched only when getUserRackingList or showLonding is called again.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBlogDetailActivity extends Activity implements
        View.OnClickListener, XListView.IXListViewListener {
    private RelativeLayout join_layout;
    private String flag = "1";
    private TextView jont_text, question, member, title;
    private ImageView tv;
    private ProgressDialog progress;
    public MyApplication app;
    private ImageButton backs;
    private Context context;
    private XListView bank_listView;
    /**
     * Page counter: 1 means the first page. onRefresh resets it and onLoadMore increments it, and
     * dataHandler reads it to choose between replacing and appending rows.
     */
    private int pageIndex = 1;
    private SpUtil sp;
    /**
     * Replaced with a fresh list on every response, so it holds only the latest page.
     */
    private List<CarFriendsDeBean> list;
    private String serach_name = "";
    private CarFDeAdapter adpter;
    private LinearLayout titps_layout;
    private InputMethodManager manager;
    private String isTalk;
    private String subKey;
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_my_blog);
        this.context = this;
        // Falls back to the Activity's own Application and initialises it when no shared instance
        // exists.
        this.app = MyApplication.getInstance();
        if (this.app == null) {
            this.app = ((MyApplication) getApplication());
            this.app.init(CarBlogDetailActivity.this);
        }
        this.sp = new SpUtil(this.context);
        initView();
    }

    public void initView() {
        backs = (ImageButton) findViewById(R.id.show_backs);
        bank_listView = (XListView) findViewById(R.id.te_list);
        title = (TextView) findViewById(R.id.te_title);
        titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
        backs.setOnClickListener(this);
        tv = (ImageView) findViewById(R.id.tv_loaing);
        // Load-more starts off and is turned on only after a later page is appended in
        // dataHandler.
        bank_listView.setPullLoadEnable(false);
        bank_listView.setXListViewListener(this);

        if (join_layout != null) {
            join_layout.setOnClickListener(this);
        }
        onLoad();

    }

    /**
     * Stops both the refresh and load-more indicators and stamps the header with the current local
     * time.
     */
    private void onLoad() {
        bank_listView.stopRefresh();
        bank_listView.stopLoadMore();
        bank_listView.setRefreshTime(new Date().toLocaleString());
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (this.getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void onResume() {
        super.onResume();

    }

    public void showLonding(final String brandKey, final String workTypeKey,
            final String extraKey) {
        // The first call creates and shows the dialog; later calls reuse and re-show the same one.
        if (progress == null) {
            progress = ProgressDialog.show(CarBlogDetailActivity.this, null,
                    "请求中，请稍候...");
        } else {
            progress.show();
        }
        this.getUserRackingList(brandKey, workTypeKey, extraKey);
        

    }

    @Override
    public void onRefresh() {
        // Only resets the counter; no request is sent from here.
        pageIndex = 1;
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.show_backs:
            this.finish();
            break;

        default:
            break;
        }
    }

    /**
     * Posts a request for the user ranking list; the response is handed to dataHandler.
     */
    public void getUserRackingList(final String brandKey,
            final String workTypeKey, final String extraKey) {

        // The endpoint is built from the shared base path in Const.
        String urlString = Const.PATH + "CarPhoneByData/userRackingList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is wrapped in a Message so parsing and view updates
                        // happen in dataHandler.
                        Message message = new Message();
                        message.obj = response;
                        dataHandler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the dialog is closed; the list and adapter are left as
                        // they were.
                        if (progress != null)
                            progress.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                JSONObject json;
                try {
                    json = new JSONObject();
                    map.put("device_type", Const.DEVICE_TYPE);
                    map.put("token", app.sp.getString("phone", null));
                    // With a non-null brandKey, it is sent along with workTypeKey when that is
                    // also non-null. With a null brandKey, an empty brandKey is sent and
                    // workTypeKey is left out.
                    if (brandKey != null) {
                      
                        json.put("brandKey", brandKey);
                        if (workTypeKey != null)
                        json.put("workTypeKey",
                                workTypeKey);
                    }else {
                        json.put("brandKey","");
                    }

                    map.put("jsonText", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        // Timeout, retry count and backoff come from constants in Const.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Read from the top level of each successful response, not from inside data.
     */
    int totalCount = 0;
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            if (response_str != null) {
                try {

                    // The dialog is closed before parsing, so it closes even when parsing later
                    // fails.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    list = new ArrayList<CarFriendsDeBean>();
                    JSONObject result = new JSONObject(response_str);
                    // Success requires code to equal the String "0"; a numeric 0 parses to an
                    // Integer and takes the error branch.
                    if (result.get("code").equals("0")) {
                        JSONObject data = result.getJSONObject("data");
                        // A missing totalCount or data_items throws JSONException, which is only
                        // printed, so the list view is left unchanged.
                        totalCount = result.getInt("totalCount");
                        JSONArray items = data.getJSONArray("data_items");
                        // One bean is added per element of data_items.
                        for (int i = 0; i < items.length(); i++) {
                            items.getJSONObject(i);
                            
                            CarFriendsDeBean bean = new CarFriendsDeBean();
                            list.add(bean);
                        }

                        // The tips layout is hidden and the indicators are stopped only when at
                        // least one row arrived.
                        if (list.size() > 0) {
                            titps_layout.setVisibility(View.GONE);
                            onLoad();

                        }
                        // The first successful response creates the adapter with its rows,
                        // whatever pageIndex is.
                        if (adpter == null) {
                            adpter = new CarFDeAdapter(context, list);
                            bank_listView.setAdapter(adpter);

                        } else {
                            // Page 1 replaces the rows and turns load-more off.
                            if (pageIndex == 1) {
                                adpter.list = list;
                                bank_listView.setPullLoadEnable(false);

                            } else {
                                // Later pages are appended only while pageIndex < totalCount. With
                                // totalCount 3, page 2 is appended and load-more stays on, but
                                // page 3 is dropped because 3 < 3 is false.
                                if (pageIndex < totalCount) {
                                    List<CarFriendsDeBean> bc = new ArrayList<CarFriendsDeBean>(
                                            adpter.list);
                                    bc.addAll(list);
                                    adpter.list = bc;
                                    bank_listView.setPullLoadEnable(true);
                                    titps_layout.setVisibility(View.GONE);
                                }

                            }
                            adpter.notifyDataSetChanged();
                        }

                    } else {
                        // A non-success code shows the server's info text and leaves the list as
                        // it was.
                        Toast.makeText(context, result.getString("info"),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
    };

}
