/*
 * Builds a shop home screen: onCreateView inflates the layout, wires the click handlers and calls
 * getIndex. getIndex posts to the index endpoint through Volley, and its success response reaches
 * dataHandler as a what=1 message. There the JSON fills three sections: the category grid
 * (typeList and MyAdapter), the hot grid (lists and GirdItemAdapter in grid1) and the recommended
 * grid (list and ShopItemAdapter in grid2). onResume shows the number of locally stored cart rows
 * as a badge, and the shop button runs getEdit, which posts those rows and then opens
 * GoodsCarActivity. Both requests share the progress field, and each replaces it with a new
 * dialog.
 */
package hk.m4s.healthRecords.channel.product;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.MyGirdView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title-taking constructor triggers this lint check; when the system recreates the fragment it
 * calls the no-argument constructor, so title falls back to its default.
 */
@SuppressLint("ValidFragment")
public final class ChannelProduceFragment extends Fragment implements View.OnClickListener {
    /**
     * Category entries parsed from tag_list; MyAdapter and clickItem both index it by grid
     * position, so its order defines what each cell opens.
     */
    private List<ShopImageBeen> typeList;
    private InnerGridView grd;
    Context context;
    private LayoutInflater flater;
    DisplayMetrics dm;
    private MyApplication app;
    public MyGirdView grid;
    public MyGirdView grid1;
    public MyGirdView grid2;
    /**
     * Items from groom_list, shown in grid2; a fresh list is built on every index response.
     */
    private List<ShopBeen> list;
    /**
     * Items from hot_list, shown in grid1; a fresh list is built on every index response.
     */
    private List<ShopBeen> lists;
    /**
     * Shared by getIndex and getEdit; each call overwrites it with its own dialog, which the
     * matching response or error handler dismisses.
     */
    private ProgressDialog progress;
    private int[] imgIdArray;
    private ViewPager viewPager;
    /**
     * Created on the first index response; later responses swap its public list field instead of
     * making a new adapter.
     */
    private ShopItemAdapter adapter;
    private GirdItemAdapter adapters;
    View view;
    private TextView msg_number;
    public RelativeLayout layout;
    public RelativeLayout layout2;
    private ImageView shop_btn;
    private ImageButton back_btn;
    /**
     * Shown in the title view; replaced when the one-argument constructor is used.
     */
    private String title = "商城";
    private ListView listview;
    LinearLayout.LayoutParams params;
    public TextView shop_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public ChannelProduceFragment() {

    }

    public ChannelProduceFragment(String title) {
        this.title = title;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object is fetched and initialised only the first time this fragment
        // instance builds its view, not on later view recreations.
        if (null == app) {
            app = (MyApplication) getActivity().getApplication();
            app.init(getActivity());
        }
        view = inflater.inflate(R.layout.activity_shop, container, false);
        context = getActivity();
        back_btn = (ImageButton) view.findViewById(R.id.back_btn);
        msg_number = (TextView) view.findViewById(R.id.msg_number);
        back_btn.setVisibility(View.GONE);
        shop_btn = (ImageView) view.findViewById(R.id.shop_btn);
        shop_btn = (ImageView) view.findViewById(R.id.shop_btn);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        grid1 = (MyGirdView) view.findViewById(R.id.grid);
        grid2 = (MyGirdView) view.findViewById(R.id.grid2);
        layout = (RelativeLayout) view.findViewById(R.id.shop_click1);
        layout2 = (RelativeLayout) view.findViewById(R.id.shop_click2);
        shop_btn.setOnClickListener(this);
        layout.setOnClickListener(this);
        layout2.setOnClickListener(this);
        dm = new DisplayMetrics();
        grd = (InnerGridView) view.findViewById(R.id.dishtype);
        flater = LayoutInflater.from(context);
        grd.setOnItemClickListener(clickItem);
        // Started only after grd, grid1, grid2, layout and layout2 are found, because the response
        // handler writes to all of them; the data arrives after this method has returned.
        getIndex();
        // The local variable shadows the title field, so the field is read through this.title.
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge counts rows returned by findBrandAll; for example 3 rows show "3" and 0 rows
        // hide the badge. It runs on every resume, so returning from the cart screen refreshes it.
        DBManager db = DBManager.getDBManager(app);
        List<ShopBeen> shopList = db.findBrandAll();
        if (shopList.size() > 0) {
            msg_number.setVisibility(View.VISIBLE);
            msg_number.setText(String.valueOf(shopList.size()));
        } else {
            msg_number.setVisibility(View.GONE);
        }

    }

    /**
     * The two section headers open ProducetypeActivity with fixed tag ids, "-1" for the hot
     * section and "-2" for the recommended section, in place of a server tag id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_btn:
                getEdit();
                break;
            case R.id.shop_click1:
                Intent carIntent = new Intent(getActivity(), ProducetypeActivity.class);
                carIntent.putExtra("tag_id", "-1");
                carIntent.putExtra("title_chage", "爆款");
                startActivity(carIntent);
                break;
            case R.id.shop_click2:
                Intent carIntents = new Intent(getActivity(), ProducetypeActivity.class);
                carIntents.putExtra("tag_id", "-2");
                carIntents.putExtra("title_chage", "推荐");
                startActivity(carIntents);
                break;

        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (null != viewPager)
            viewPager.invalidate();
    }


    public void onPageSelected(int position) {

    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Position maps straight into typeList, matching the order MyAdapter draws, and the cell's
     * server tag_id and title are passed on as extras.
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent carIntent = new Intent(getActivity(), ProducetypeActivity.class);
            ShopImageBeen sib = typeList.get(position);
            carIntent.putExtra("tag_id", sib.getId());
            carIntent.putExtra("title_chage", sib.getName());
            startActivity(carIntent);
        }
    };

    /**
     * Draws the category cells; every call inflates a new guid_item and does not reuse
     * convertView. getCount reads typeList directly, so this adapter is only set once typeList has
     * been built.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = flater.inflate(R.layout.guid_item, null);
            ImageView view1 = (ImageView) view.findViewById(R.id.icons);
            TextView gr_name = (TextView) view.findViewById(R.id.gr_name);
            if (null != typeList) {
                ShopImageBeen sib = typeList.get(position);
                gr_name.setText(sib.getName());
                MyImageLoader.instance().listLoaderImages(sib.getUrl(), view1, 0);
            }
            return view;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

    }

    /**
     * Sends the locally stored cart to the server and then opens GoodsCarActivity. The cart screen
     * opens after any successful HTTP reply, even when code is not "0" or the body fails to parse;
     * only a network error stops it.
     */
    public void getEdit() {
        progress = ProgressDialog.show(getActivity(), null, "正在获取，请稍候...");
        final String url = "http://api.records-server.example:20008/server/B10003/shop/cartEdit";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progress != null) {
                    progress.dismiss();
                }
                System.out.println(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    jo.optJSONObject("data");
                    // Success needs code to equal the string "0"; any other value shows the
                    // server's info text before the navigation below.
                    if (!jo.get("code").equals("0")) {
                        Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent ins = new Intent(getActivity(), GoodsCarActivity.class);
                startActivity(ins);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(app, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it builds the form body, so the cart rows are read then
            // rather than when getEdit runs.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    DBManager db = DBManager.getDBManager(app);
                    List<ShopBeen> shopList = db.findBrandAll();
                    JSONArray arrs = new JSONArray();
                    // Each row becomes a two-element array of shop id and quantity, with "1" when
                    // the quantity is null; for example rows (12, null) and (7, "3") give
                    // [["12","1"],["7","3"]].
                    for (ShopBeen been : shopList) {
                        JSONArray arr = new JSONArray();
                        arr.put(0, been.getShop_id());
                        arr.put(1, been.getNumbers() != null ? been.getNumbers() : "1");
                        arrs.put(arr);
                    }
                    // cart_info holds the array's string form, so jsonText nests an encoded string
                    // inside JSON, such as {"cart_info":"[[\"12\",\"1\"]]"}.
                    jsondata.put("cart_info", arrs.toString());
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                    System.out.println(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

        };
        // Timeout and retry settings come from Const and are the same ones getIndex uses.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment, and
     * its UI work happens there. The only message it handles is what=1 from getIndex.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String response_str = (String) msg.obj;
                    // Dismisses the dialog that getIndex created before it queued the request.
                    progress.dismiss();
                    if (null != response_str) {
                        try {
                            System.out.println(response_str.toString());
                            typeList = new ArrayList<ShopImageBeen>();
                            list = new ArrayList<ShopBeen>();
                            lists = new ArrayList<ShopBeen>();
                            JSONObject jo = new JSONObject(response_str);
                            if (jo.get("code").equals("0")) {
                                JSONObject rep = jo.getJSONObject("data");
                                JSONArray array = rep.getJSONArray("tag_list");
                                // The raw response is cached in shared preferences under type_shop
                                // only when at least one category came back.
                                if (array.length() > 0) {
                                    app.sp.edit().putString("type_shop", response_str).apply();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    ShopImageBeen sib = new ShopImageBeen();
                                    sib.setId(obj.getString("tag_id"));
                                    sib.setName(obj.getString("title"));
                                    sib.setUrl(obj.getString("logo"));
                                    typeList.add(sib);
                                }
                                // One column per category keeps every category on a single row;
                                // for example 5 tags give 5 columns.
                                grd.setNumColumns(array.length());
                                grd.setAdapter(new MyAdapter());
                                JSONArray arrays = rep.getJSONArray("hot_list");
                                // The hot section header is hidden when hot_list is empty, so its
                                // tap target disappears too.
                                if (arrays.length() > 0) {
                                    layout.setVisibility(View.VISIBLE);
                                } else {
                                    layout.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject obj = arrays.getJSONObject(i);
                                    ShopBeen item = new ShopBeen();
                                    item.setName(obj.getString("title"));
                                    // discount_price and people_number are optional. The other
                                    // fields use getString, so a missing one throws JSONException,
                                    // which stops parsing and leaves any later section unfilled.
                                    if(obj.has("discount_price")){
                                        item.setNewprice(obj.getString("discount_price"));
                                    }
                                    if(obj.has("people_number")) {
                                        item.setCounts(obj.getString("people_number"));
                                    }
                                    item.setOldprice(obj.getString("old_price"));
                                    item.setShop_id(obj.getString("shop_id"));
                                    item.setWeb_url(obj.getString("web_url"));
                                    item.setUrl(obj.getString("logo"));
                                    lists.add(item);
                                }
                                // A new list is attached to the existing adapter before
                                // notifyDataSetChanged, so the grid shows only the latest
                                // response.
                                if (null == adapters) {
                                    adapters = new GirdItemAdapter(context, lists);
                                    grid1.setAdapter(adapters);
                                } else {
                                    adapters.list = lists;
                                    adapters.notifyDataSetChanged();
                                }
                                // Same item shape as hot_list, but collected into list and shown
                                // through ShopItemAdapter in grid2.
                                JSONArray arrs = rep.getJSONArray("groom_list");
                                if (arrs.length() > 0) {
                                    layout2.setVisibility(View.VISIBLE);
                                } else {
                                    layout2.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < arrs.length(); i++) {
                                    JSONObject obj = arrs.getJSONObject(i);
                                    ShopBeen item = new ShopBeen();
                                    item.setName(obj.getString("title"));
                                    if(obj.has("discount_price")){
                                        item.setNewprice(obj.getString("discount_price"));
                                    }
                                    if(obj.has("people_number")) {
                                        item.setCounts(obj.getString("people_number"));
                                    }
                                    item.setOldprice(obj.getString("old_price"));
                                    item.setShop_id(obj.getString("shop_id"));
                                    item.setWeb_url(obj.getString("web_url"));
                                    item.setUrl(obj.getString("logo"));
                                    list.add(item);
                                }
                                if (null == adapter) {
                                    adapter = new ShopItemAdapter(context, list);
                                    grid2.setAdapter(adapter);
                                } else {
                                    adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (jo.get("code").equals("1")) {

                                Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Loads the shop home data. It sends the token, the device type and an empty JSON object as
     * jsonText, which serialises to "{}". Success is passed to dataHandler for parsing, and an
     * error dismisses the dialog and shows a network toast.
     */
    public void getIndex() {
        progress = ProgressDialog.show(getActivity(), null, "正在获取，请稍候...");
        final String url = "http://api.records-server.example:20008/server/B10003/shop/index";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // what=1 matches the only case dataHandler handles; a different value would drop
                // the response and leave the dialog open.
                Message msg = new Message();
                msg.obj = response;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(app, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {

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
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
