/*
 * Shows a row of lease tags in a grid and, below it, a paged pull-to-refresh list of entries for
 * the selected tag. Tapping an entry opens FinalDetilActivity. onCreateView wires the views and
 * calls getTagList. Its response is parsed in dataHandler as message 1, which fills the tag
 * adapter, selects the first tag and calls getCarList. Each getCarList response arrives as message
 * 2 and either replaces the list or, when isLoad was set by onLoadMore, appends to it, moving
 * last_id on to the last row's keycode. Tapping a tag or pulling to refresh resets isLoad and
 * last_id to "0" before fetching again, so paging restarts from the first page.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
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

public class ChannelInsuranceRentFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    View view;
    /**
     * Selected tag id. It is set to the first tag after the tag list loads, or from a grid tap,
     * then sent with every list request and passed on to the detail screen.
     */
    private String tag_id;
    /**
     * Paging cursor sent as last_id; "0" asks for the first page, and each non-empty page replaces
     * it with the keycode of its last row.
     */
    private String last_id = "0";

    private Context context;
    private LeaseTagAdapter adapter;
    private LeaseItemAdapter uAdapter;
    private TextView sale_car;
    private XListView listview1;
    private InnerGridView show_tabs;
    private ImageView back_btn;
    /**
     * True once onLoadMore has run, so the next list response is appended instead of replacing the
     * rows; tag taps and refreshes set it back to false.
     */
    boolean isLoad = false;

    private List<FinancialTag> list;
    private List<FinancialInfo> uList;
    private MyApplication app;
    public ProgressDialog progress;
    String tagName;
    /**
     * total_count from the last list response's page_info; more pages are requested only while the
     * adapter holds fewer rows than this.
     */
    int totalCount = 0;

    /**
     * Default screen title, replaced only when the one-argument constructor is used.
     */
    private String title = "金融租赁";

    public ChannelInsuranceRentFragment(){}

    public ChannelInsuranceRentFragment(String title){
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application object is looked up and initialized once per fragment instance, before
        // any request reads its token.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
            app.init(getActivity());
        }
        view = inflater.inflate(R.layout.activity_financial_lease, container, false);
        context = getActivity();

        back_btn = (ImageView) view.findViewById(R.id.back);
        back_btn.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        show_tabs = (InnerGridView) view.findViewById(R.id.show_tabs);
        sale_car = (TextView) view.findViewById(R.id.sale_car);
        listview1 = (XListView) view.findViewById(R.id.listview);
        listview1.setOnItemClickListener(clickItem);
        show_tabs.setOnItemClickListener(clickItems);
        sale_car.setOnClickListener(this);
        // Pull-to-load stays off until a list response shows fewer loaded rows than totalCount.
        listview1.setPullLoadEnable(false);
        listview1.setXListViewListener(this);
        // Resets the list header state and refresh time before the first fetch; getTagList then
        // drives the tag and list requests in sequence.
        onLoad();
        getTagList();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the detail activity for the tapped entry, passing its url, tel, id, logo and title,
     * the current tag name as both titlename and titleButton, the tag id, and share type "8".
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Taps are ignored until the first list response has created uAdapter.
            if (uAdapter != null) {
                // the list view has a header row, so positions are shifted by one
                FinancialInfo beens = uAdapter.list.get(position - 1);
                String url = beens.getUrl();
                String tel = beens.getTel();
                Intent carIntent = new Intent(getActivity(), FinalDetilActivity.class);
                carIntent.putExtra("tel", tel);
                carIntent.putExtra("url", url);
                carIntent.putExtra("id", beens.getId());
                carIntent.putExtra("image_url", beens.getLogos());
                carIntent.putExtra("share_types", "8");
                carIntent.putExtra("title", beens.getTitle());
                carIntent.putExtra("titlename", tagName);
                carIntent.putExtra("titleButton", tagName);
                carIntent.putExtra("tag_id", tag_id);
                startActivity(carIntent);
            }
        }
    };
    /**
     * Selects a tag: marks it as highlighted through color_bg, stores its id and name, and reloads
     * the list from its first page.
     */
    AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (adapter != null) {
                FinancialTag been = adapter.list.get(position);
                adapter.color_bg = position;
                adapter.notifyDataSetChanged();
                tag_id = been.getTag_id();
                tagName = been.getTag_name();
            }
            // Only tag "2" shows the sale_car button, which opens TxiCarActivity.
            if (tag_id.equals("2")) {
                sale_car.setVisibility(View.VISIBLE);
            } else {
                sale_car.setVisibility(View.GONE);
            }
            isLoad = false;
            last_id = "0";
            getCarList(tag_id);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sale_car:
                Intent in = new Intent(getActivity(), TxiCarActivity.class);
                startActivity(in);
                break;

            default:
                break;
        }
    }

    /*
     * 获取模板类型列表*/
    public void getTagList() {
        // One progress dialog is reused across calls; it is dismissed by the error listener or
        // when message 1 is handled.
        if (progress == null) {
            progress = ProgressDialog.show(getActivity(), null, "请求中，请稍候...");
        } else {
            progress.show();
        }
        String url = "http://api.example:20008/server/B10003/lease/tag";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        // what = 1 sends the raw body to the tag-list branch of dataHandler.
                        msg.what = 1;
                        dataHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // The tag request carries only the token, device type and an empty JSON object
                    // as jsonText.
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Timeout and retry settings come from Const and are shared with the other requests.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Requests one page of entries for a tag. No progress dialog is shown here; on failure the
     * listener only stops the refresh and load-more indicators.
     */
    public void getCarList(String tag_id) {
        String url = "http://api.example:20008/server/B10003/lease/list";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        // what = 2 sends the body to the list branch of dataHandler.
                        msg.what = 2;
                        dataHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    // getParams reads last_id when Volley builds the request body, so the cursor
                    // in use is whatever the field holds at that moment.
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("tag_id", tag_id);
                    jsondata.put("last_id", last_id);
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
     * Parses the responses both request methods post here, so all list and adapter updates happen
     * in this handler.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://模板分类列表
                    progress.dismiss();
                    String response_str = (String) msg.obj;
                    JSONArray array;
                    if (response_str != null) {
                        try {
                            System.out.println(response_str.toString());
                            list = new ArrayList<FinancialTag>();
                            JSONObject jo = new JSONObject(response_str);
                            // data is read before code is checked, so a reply without a data
                            // object throws into the JSONException catch and shows no toast.
                            JSONObject rep = jo.getJSONObject("data");
                            // code is compared as a string: "0" means success, "1" shows the
                            // server's info text, and any other value is ignored.
                            if (jo.get("code").equals("0")) {
                                array = rep.getJSONArray("tag_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    FinancialTag been = new FinancialTag();
                                    been.setTag_name(obj.getString("tag_name"));
                                    been.setTag_id(obj.getString("tag_id"));
                                    list.add(been);
                                }
                                // The first tag response creates and attaches the adapter; later
                                // ones swap in the new list and redraw.
                                if (adapter == null) {
                                    adapter = new LeaseTagAdapter(context, list);
                                    show_tabs.setAdapter(adapter);
                                } else {
                                    adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                }
                                if (list.size() > 0) {
                                    // One grid column per tag keeps all tags in a single row; e.g.
                                    // four tags give four columns.
                                    show_tabs.setNumColumns(list.size());

                                    // The first tag becomes the selection and its list is loaded
                                    // straight away.
                                    tag_id = list.get(0).getTag_id();
                                    tagName = list.get(0).getTag_name();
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
                    JSONArray array1;
                    if (response_strs != null) {
                        try {
                            System.out.println(response_strs.toString());
                            // Each list response is parsed into a fresh list, which either
                            // replaces or is appended to the adapter's rows below.
                            uList = new ArrayList<FinancialInfo>();
                            uList.clear();
                            JSONObject jo = new JSONObject(response_strs);
                            JSONObject rep = jo.getJSONObject("data");
                            if (jo.get("code").equals("0")) {
                                array1 = rep.getJSONArray("lease_list");
                                for (int i = 0; i < array1.length(); i++) {
                                    JSONObject obj = array1.getJSONObject(i);
                                    FinancialInfo beens = new FinancialInfo();
                                    // car_plate, logo, tel and gear are optional. title, time,
                                    // count, id and url are required, and a missing one ends
                                    // parsing in the catch block.
                                    if (obj.has("car_plate")) {
                                        beens.setCar_plate(obj.getString("car_plate"));
                                    } else {
                                        beens.setCar_plate(null);
                                    }
                                    beens.setTitle(obj.getString("title"));
                                    beens.setTimes(obj.getString("time"));
                                    beens.setCares(obj.getString("count"));
                                    if (obj.has("logo")) {
                                        beens.setLogos(obj.getString("logo"));
                                    }
                                    if (obj.has("tel")) {
                                        beens.setTel(obj.getString("tel"));
                                    }
                                    if (obj.has("gear")) {
                                        beens.setGear(obj.getString("gear"));
                                    }
                                    beens.setId(obj.getString("id"));
                                    beens.setUrl(obj.getString("url"));
                                    // Only the last row's keycode becomes the next cursor, so an
                                    // empty page leaves last_id unchanged.
                                    if (i == array1.length() - 1) {
                                        last_id = obj.getString("keycode");
                                    }
                                    uList.add(beens);
                                }
                                JSONObject reps = rep.getJSONObject("page_info");
                                totalCount = reps.getInt("total_count");

                                // The first successful response creates the adapter whatever
                                // isLoad says.
                                if (uAdapter == null) {
                                    uAdapter = new LeaseItemAdapter(context, uList);
                                    listview1.setAdapter(uAdapter);
                                } else {
                                    if (uList.size() > 0) {
                                        // A refresh or tag change replaces the rows. A load-more
                                        // appends to a copy of them, e.g. 10 shown plus a page of
                                        // 10 gives 20.
                                        if (!isLoad) {
                                            uAdapter.list = uList;
                                        } else {
                                            listview1.setPullLoadEnable(true);
                                            List<FinancialInfo> plist = new ArrayList<FinancialInfo>(uAdapter.list);
                                            plist.addAll(uList);
                                            uAdapter.list = plist;
                                        }
                                    } else {
                                        // An empty page clears the rows only for a refresh or tag
                                        // change; after a load-more the existing rows stay.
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
                            // This final check decides pull-to-load whatever was set above and
                            // runs for code "1" too, e.g. 20 loaded of 35 enables it, 35 of 35
                            // disables it.
                            listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
                            // Stops the refresh and load-more indicators once a response has been
                            // parsed.
                            onLoad();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends any running pull-down or pull-up animation and stamps the header with the current local
     * time.
     */
    private void onLoad() {

        listview1.stopRefresh();
        listview1.stopLoadMore();
        listview1.setRefreshTime(new Date().toLocaleString());
    }
    /*
     * 下拉上拉加载
     * */

    @Override
    public void onRefresh() {
        // Pull-down starts over: clears append mode and the cursor, then reloads the current tag.
        isLoad = false;
        last_id = "0";
        getCarList(tag_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the fragment's activity window.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onLoadMore() {
        // Append mode is set first. A request goes out only when the adapter exists and still has
        // fewer rows than totalCount.
        isLoad = true;
        if (uAdapter != null) {
            if (uAdapter.list.size() < totalCount) {
                getCarList(tag_id);
            }
        }
    }


}
