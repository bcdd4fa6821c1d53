/*
 * Runs the finance and insurance channel: it first requests the tag list, shows the tags in a
 * grid, then loads the insurance list for the first tag into a pull-to-refresh XListView. Both
 * network responses are sent to dataHandler as messages, with what 1 for tags and 2 for insurance
 * items, where the JSON is parsed and the adapters are updated. Paging is shared between
 * getCarList, the handler and the list callbacks through three fields: last_id (the cursor sent to
 * the server), isLoad (append rather than replace) and totalCount (the server's total, compared
 * with the rows shown). Tapping a tag reloads for that tag; tapping an item opens InDetilActivity.
 */
package hk.m4s.healthRecords.channel.insurance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.usedcar.UsedBeen;
import hk.m4s.healthRecords.channel.usedcar.UsedCarAdapter;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金融保险频道fragment
 */
@SuppressLint("ValidFragment")
public final class ChannelInsuranceFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Paging cursor sent as "last_id"; "0" asks for the first page. getCarList resets it on a
     * fresh load and the handler sets it to the insurance_id of the last item received.
     */
    private String last_id = "0";
    View view;

    private MyApplication app;
    /**
     * Tag whose items are shown; set from the first tag when tags arrive and from the grid on tap.
     */
    private String tag_id;
    private Context context;
    private ImageButton back_btn;
    private InnerGridView show_tabs;
    /**
     * Adapter for the tag grid; its color_bg field holds the highlighted tab position.
     */
    private UsedCarAdapter adapter;
    /**
     * Tags from the most recent tag-list response.
     */
    private List<UsedBeen> list;
    /**
     * Items from the most recent insurance-list page only; the combined list lives in
     * uAdapter.list.
     */
    private List<InsuranceBeen> uList;
    private XListView listview1;
    private InsuranceItemAdapter uAdapter;
    /**
     * Header text; the no-argument constructor uses the default channel name.
     */
    private String title;
    public ChannelInsuranceFragment(String title) {
        this.title = title;
    }

    public ChannelInsuranceFragment() {
        title = "金融保险";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Application setup runs once per fragment instance, before any request reads app.sp.
        if (app == null){
            app = (MyApplication) getActivity().getApplication();
            app.init(getActivity());
        }

        view = inflater.inflate(R.layout.activity_insurance, container, false);
        back_btn = (ImageButton) view.findViewById(R.id.back_btn);
        // The back button is hidden, and this fragment's onClick does nothing for it.
        back_btn.setVisibility(View.GONE);
        context = getActivity();
        back_btn.setOnClickListener(this);
        show_tabs = (InnerGridView) view.findViewById(R.id.show_tabs);

        listview1 = (XListView) view.findViewById(R.id.listviews);
        listview1.setOnItemClickListener(clickItem);
        show_tabs.setOnItemClickListener(clickItems);
        // Load-more starts off and is switched on only after a response shows the server holds
        // more rows than are shown.
        listview1.setPullLoadEnable(false);
        listview1.setXListViewListener(this);

        TextView title  = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);

        // Resets the header and footer state and stamps the refresh time before any request is
        // made.
        onLoad();

        // 加载标签列表
        getTagList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * POSTs the token, device type and an empty JSON object as jsonText; the response goes to
     * dataHandler as what 1. The error listener is empty, so a failed request leaves the tag grid
     * empty and no item list is loaded.
     */
    public void getTagList() {
        String url = "http://img.service.example:20008/server/B10003/insurance/tagList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 1;
                        dataHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                    System.out.println(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        // Timeout and retry settings come from Const and are the same as for the item list
        // request.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Asks for one page of items for tag_id. When isLoad is false the cursor is reset to "0" so
     * the server starts from the beginning; when true, the last_id saved from the previous page is
     * sent. The response goes to dataHandler as what 2.
     */
    public void getCarList(final String tag_id) {
        if (!isLoad) {
            last_id = "0";
        }
        String url = "http://img.service.example:20008/server/B10003/insurance/insuranceList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 2;
                        dataHandler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the refresh or load-more indicator is stopped and a network
                        // error toast is shown; the list keeps its current rows.
                        onLoad();
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    // tag_id and last_id are wrapped in the jsonText string rather than sent as
                    // separate form fields.
                    jsondata.put("tag_id", tag_id);
                    jsondata.put("last_id", last_id);
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                    System.out.println(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Tag tap: highlights the tapped cell through color_bg, stores its tag_id, and reloads from
     * the first page. Without a tag adapter the stored tag_id is left as it is and reloaded.
     */
    AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (adapter != null) {
                UsedBeen been = adapter.list.get(arg2);
                adapter.color_bg = arg2;
                adapter.notifyDataSetChanged();
                tag_id = been.getTag_id();
            }
            isLoad = false;
            getCarList(tag_id);
        }
    };
    /**
     * Item tap: the position is reduced by one to skip the list's header row, so the first item,
     * at position 1, maps to index 0. The extra keys here must match those read by
     * InDetilActivity.
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String url = null, tel = null;
            Intent carIntent = new Intent(getActivity(), InDetilActivity.class);
            if (uAdapter != null) {
                InsuranceBeen beens = uAdapter.list.get(arg2 - 1);
                url = beens.getWeb_url();
                tel = beens.getTel();
                carIntent.putExtra("tag_id", tag_id);
                carIntent.putExtra("titel", beens.getNames());
                carIntent.putExtra("imgae_url", beens.getUrl());
                carIntent.putExtra("insurance_type_id", beens.getInsurance_type_id());
                carIntent.putExtra("insurance_id", beens.getInsurance_id());
            }
            // tel and url are always put, as null when there is no item adapter.
            carIntent.putExtra("tel", tel);
            carIntent.putExtra("url", url);
            startActivity(carIntent);
        }
    };

    /**
     * Parses both responses. A response counts as success only when "code" equals the string "0";
     * "1" shows the server's "info" text. A code that is neither, or a number rather than a
     * string, matches no branch. "data" is read before the code is checked, so a missing data
     * object ends in the JSONException branch.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String response_str = (String) msg.obj;
                    if (response_str != null) {
                        try {
                            System.out.println(response_str.toString());
                            list = new ArrayList<UsedBeen>();
                            JSONObject jo = new JSONObject(response_str);
                            JSONObject rep = jo.getJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                JSONArray array = rep.getJSONArray("tag_list");
                                // One column per tag, so all tags sit in a single row.
                                show_tabs.setNumColumns(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    UsedBeen been = new UsedBeen();
                                    been.setNames(obj.getString("name"));
                                    been.setTag_id(obj.getString("tag_id"));
                                    list.add(been);
                                }
                                // The grid adapter is created on the first response; later
                                // responses swap its list and refresh it.
                                if (adapter == null) {
                                    adapter = new UsedCarAdapter(context, list);
                                    show_tabs.setAdapter(adapter);
                                } else {
                                    adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                }
                                // Selects the first tag's id and loads its items straight away;
                                // color_bg is not changed here.
                                if (list.size() > 0) {
                                    tag_id = list.get(0).getTag_id();
                                    getCarList(tag_id);
                                }
                            } else if (jo.get("code").equals("1")) {
                                Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    String response_strs = (String) msg.obj;
                    if (response_strs != null) {
                        try {
                            System.out.println(response_strs.toString());
                            uList = new ArrayList<InsuranceBeen>();
                            // The list is new and already empty.
                            uList.clear();
                            JSONObject jo = new JSONObject(response_strs);
                            JSONObject rep = jo.getJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                JSONArray array = rep.getJSONArray("new_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    InsuranceBeen beens = new InsuranceBeen();
                                    beens.setNames(obj.getString("title"));
                                    beens.setTimes(obj.getString("time"));
                                    beens.setCounts(obj.getString("count"));
                                    // The last element's insurance_id becomes the next cursor;
                                    // with items whose ids are 31, 30 and 29 in that order,
                                    // last_id becomes "29".
                                    if (i == array.length() - 1) {
                                        last_id = obj.getString("insurance_id");
                                    }
                                    beens.setUrl(obj.getString("logo"));
                                    beens.setTel(obj.getString("tel"));
                                    beens.setWeb_url(obj.getString("web_url"));
                                    beens.setInsurance_id(obj.getString("insurance_id"));
                                    beens.setInsurance_type_id(obj.getString("insurance_type_id"));
                                    uList.add(beens);
                                }
                                JSONObject reps = rep.getJSONObject("page_info");
                                // Total rows the server reports for this tag, used to decide
                                // whether more pages exist.
                                totalCount = reps.getInt("total_count");
                                // The first successful page creates the adapter with that page as
                                // it is, whatever isLoad is.
                                if (uAdapter == null) {
                                    uAdapter = new InsuranceItemAdapter(context, uList);
                                    listview1.setAdapter(uAdapter);
                                } else {
                                    // A fresh load replaces the rows and a load-more appends them.
                                    // An empty page clears the list on a fresh load but keeps the
                                    // rows on load-more.
                                    if (uList.size() > 0) {
                                        if (!isLoad) {
                                            uAdapter.list = uList;
                                        } else {
                                            listview1.setPullLoadEnable(true);
                                            // The shown rows and the new page are copied into a
                                            // new list, which replaces the adapter's list.
                                            List<InsuranceBeen> plist = new ArrayList<InsuranceBeen>(uAdapter.list);
                                            plist.addAll(uList);
                                            uAdapter.list = plist;
                                        }
                                    } else {
                                        if (!isLoad) {
                                            uAdapter.list = uList;
                                        }
                                        listview1.setPullLoadEnable(false);
                                    }
                                    uAdapter.notifyDataSetChanged();
                                }
                            } else if (jo.get("code").equals("1")) {
                                Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                            // This final check overrides the calls above: with 10 rows shown and
                            // totalCount 25 load-more is enabled, and with 25 of 25 it is off. It
                            // also runs after a code "1" response, using the last known
                            // totalCount.
                            listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
                            // Stops whichever indicator started this request.
                            onLoad();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error also stops the indicators, so the list does not stay
                            // in its loading state.
                            onLoad();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Ends both pull-to-refresh and load-more states and sets the refresh-time label to the
     * current time in the device locale format.
     */
    private void onLoad() {
        listview1.stopRefresh();
        listview1.stopLoadMore();
        listview1.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        getCarList(tag_id);
    }

    /**
     * True only while a load-more request is in flight; getCarList and the handler both read it,
     * so it is set before each getCarList call.
     */
    boolean isLoad = false;
    /**
     * Last total_count from the server; 0 until the first item page arrives.
     */
    int totalCount = 0;
    @Override
    public void onLoadMore() {
        // Load-more asks for the next page only while fewer rows are shown than the server's
        // total; otherwise it sends no request.
        isLoad = true;
        if (uAdapter != null && uAdapter.list.size() < totalCount) {
            getCarList(tag_id);
        }
    }
}
