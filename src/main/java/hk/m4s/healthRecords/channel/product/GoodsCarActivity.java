/*
 * Shows the user's shopping cart and its running total. onCreate posts a cart-list request through
 * the shared Volley queue, and the response string reaches dataHandler as a Message, which parses
 * the JSON into GoodsBeen items. The item list, the total TextView and the select-all icon are
 * handed to GoodsCarItemAdapter, which changes them when rows are toggled, removed or re-counted.
 * The select-all toggle flips every item's flag and recomputes the total, and the checkout button
 * forwards only the checked items to GoodsorderActivity. Every total is the sum of count times
 * unit price, rounded to two decimals by roundDouble.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCarActivity extends Activity implements View.OnClickListener {
    Context context;
    private ListView listview;
    private ImageButton back_btn;
    private TextView title;
    private GoodsCarItemAdapter adapter;
    private TextView total;
    private TextView tips;
    /**
     * Items from the last parsed cart response. It stays null until the first successful response,
     * and the click handlers test for that before using it. On the first load the adapter is given
     * this same list object, so flag changes made there are visible here.
     */
    private List<GoodsBeen> list;
    private ImageView selelct_check;
    /**
     * Select-all state, where "1" means every row is selected. It starts as "1" because each
     * parsed item is marked checked.
     */
    private String ischeck = "1";
    private LinearLayout check_layout;
    /**
     * Public so the adapter can hide or show the checkout button when rows are removed.
     */
    public Button car_shop;
    /**
     * Created in getCarList and dismissed by both the success handler and the error listener, so
     * getCarList must run before either callback fires.
     */
    private ProgressDialog progress;
    private MyApplication app;
    /**
     * Header area above the list. It is public so the adapter can hide it once the cart becomes
     * empty.
     */
    public RelativeLayout tops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        app = MyApplication.getInstance();
        // Falls back to the Application object and initializes it with this activity when the
        // singleton has not been set yet.
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        tops=(RelativeLayout) findViewById(R.id.midllo);

		/*
		 * Back button
		 */

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.name);
        back_btn.setOnClickListener(this);
		/*
		 * Look up views
		 */
        selelct_check = (ImageView) findViewById(R.id.slect_check);
        check_layout = (LinearLayout) findViewById(R.id.check_layout);
        total = (TextView) findViewById(R.id.total);
        tips = (TextView) findViewById(R.id.tips);
        listview = (ListView) findViewById(R.id.listview);
        car_shop = (Button) findViewById(R.id.car_shop);
        context = this;
		/*
		 * Onclick event
		 */
        check_layout.setOnClickListener(this);
        car_shop.setOnClickListener(this);
        // The cart is fetched only here, once per creation; onResume does not fetch it again.
        getCarList();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:// Back button
                finish();
                break;
            // Select-all toggle. If everything was selected, every item is unchecked and the total
            // becomes "0"; otherwise every item is checked and the total is recomputed over the
            // whole list.
            case R.id.check_layout:
                if (ischeck.equals("1")) {
                    total.setText("0");
                    ischeck = "0";
                    selelct_check.setBackgroundResource(R.drawable.check);
                    if (adapter != null) {
                        // Keeps the adapter's checked counter in step, so its per-row toggle can
                        // tell when every row is checked again.
                        adapter.checkNum = 0;
                        for (int i = 0; i < adapter.list.size(); i++) {
                            adapter.list.get(i).setIsCheck("0");
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ischeck = "1";
                    selelct_check.setBackgroundResource(R.drawable.checked);
                    if (adapter != null) {
                        adapter.checkNum = adapter.list.size();
                        for (int i = 0; i < adapter.list.size(); i++) {
                            adapter.list.get(i).setIsCheck("1");
                        }
                        adapter.notifyDataSetChanged();
                    }
                    Double count = 0.0;
                    if (list != null) {
                        for (GoodsBeen item : list) {
                            // Items with an empty price string are skipped, and counts must be
                            // integer strings. For example, counts "2" and "3" with prices "10.5"
                            // and "4" give 2*10.5 + 3*4 = 33.0.
                            if (!item.getMoneys().equals("")) {
                                count += Integer.parseInt(item.getGoods_count())* Double.parseDouble(item.getMoneys());
                            }
                        }
                        total.setText(String.valueOf(roundDouble(count, 2)));
                    }
                }
                break;
            case R.id.car_shop:
                // If the cart never loaded, the button does nothing.
                if (list != null) {
                    Intent in = new Intent(GoodsCarActivity.this,GoodsorderActivity.class);
                    List<GoodsBeen> lists = new ArrayList<GoodsBeen>();
                    // Only items flagged "1" are sent on. The list travels as a Serializable
                    // extra, so its elements must be serializable for the Intent to carry them.
                    for (GoodsBeen items : list) {
                        if (items.getIsCheck().equals("1")) {
                            lists.add(items);
                        }
                    }
                    in.putExtra("list",(Serializable) lists);
                    startActivity(in);
                }
                break;
        }
    }
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {// item Onclick
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the Volley callback's
     * message is handled on that thread. what == 1 carries the raw response string.
     */
    Handler dataHandler = new Handler() {// shopping list handler

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String response_str = (String) msg.obj;
                    // The dialog is dismissed first, so it closes whatever the parse outcome.
                    progress.dismiss();
                    if (response_str != null) {
                        try {
                            System.out.println(response_str.toString());
                            // The list is replaced before the code is checked, so an error
                            // response also leaves an empty new list in this field.
                            list = new ArrayList<GoodsBeen>();
                            JSONObject jo = new JSONObject(response_str);
                            // get returns the raw JSON value, so this matches only when "code" is
                            // the string "0"; a numeric 0 does not match.
                            if (jo.get("code").equals("0")) {
                                JSONObject rep = jo.getJSONObject("data");
                                if (rep.has("cart_list")) {
                                    JSONArray arrays = rep
                                            .getJSONArray("cart_list");
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject obj = arrays.getJSONObject(i);
                                        GoodsBeen item = new GoodsBeen();
                                        // Every field except web_url is read with getString. A
                                        // missing key throws JSONException, which ends parsing at
                                        // that item through the catch below.
                                        item.setGoods_id(obj
                                                .getString("shop_id"));
                                        item.setGoods_name(obj
                                                .getString("title"));
                                        item.setMoneys(obj.getString("price"));
                                        item.setGoods_count(obj.getString("number"));
                                        item.setUrl(obj.getString("logo"));
                                        if (obj.has("web_url")) {
                                            item.setWeb_url(obj.getString("web_url"));
                                        }
                                        // Every item starts checked, which matches ischeck "1" and
                                        // the adapter's initial checkNum equal to the list size.
                                        item.setIsCheck("1");
                                        list.add(item);
                                    }
                                    // For a non-empty cart, the header and checkout button are
                                    // shown and the total covers all items, since all are checked.
                                    if (arrays.length() > 0) {
                                        tops.setVisibility(View.VISIBLE);
                                        car_shop.setVisibility(View.VISIBLE);
                                        Double count = 0.0;
                                        for (GoodsBeen item : list) {
                                            if (!item.getMoneys().equals("")) {
                                                count += Integer
                                                        .parseInt(item
                                                                .getGoods_count())
                                                        * Double.parseDouble(item
                                                        .getMoneys());
                                            }
                                        }
                                        total.setText(String
                                                .valueOf(roundDouble(count, 2)));
                                    } else {
                                        car_shop.setVisibility(View.GONE);
                                        total.setText("0");
                                    }
                                    // The adapter is built once. Later responses swap in the new
                                    // list reference and refresh the rows.
                                    if (adapter == null) {
                                        adapter = new GoodsCarItemAdapter(
                                                GoodsCarActivity.this, list,
                                                total, selelct_check, app);
                                        listview.setAdapter(adapter);
                                    } else {
                                        adapter.list = list;
                                        adapter.notifyDataSetChanged();
                                    }
                                    tips.setVisibility(View.GONE);
                                } else {
                                    tips.setVisibility(View.VISIBLE);
                                    tops.setVisibility(View.GONE);
                                    car_shop.setVisibility(View.GONE);
                                }
                            } else if (jo.get("code").equals("1")) {
                                Toast.makeText(app,
                                        jo.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        car_shop.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Shows a blocking progress dialog and posts the token, device type and an empty JSON object
     * as form parameters. The success listener does not touch views; it forwards the response to
     * dataHandler as message 1.
     */
    public void getCarList() {
        progress = ProgressDialog.show(this, null, "正在获取，请稍候...");
        String url = "http://api.example:20008/server/B10003/shop/cartList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = 1;
                        dataHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                car_shop.setVisibility(View.GONE);
                Toast.makeText(app, "获取失败，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    // The token comes from the application's shared preferences, and is null if it
                    // was never stored.
                    params.put("token", app.sp.getString("token", null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Timeout and retry behaviour come from Const values, in Volley's timeout, max-retries,
        // backoff-multiplier order.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
                Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Rounds half up to scale decimal places by scaling, adding 0.5, flooring and scaling back.
     * For example, 33.456 with scale 2 gives 3345.6 + 0.5 = 3346.1, floor 3346, then /100 = 33.46.
     */
    public static Double roundDouble(double v, int scale) {
        Double s = null;
        try {
            double factor = Math.pow(10, scale);
            s = Math.floor(v * factor + 0.5) / factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
