/*
 * Loads a car's upkeep items from the server, shows them in a grid, and broadcasts back the ones
 * whose check flag is "0". onCreate reads the car id and km from the launching intent and calls
 * getUnKeep, which shows a progress dialog and queues a Volley POST. The success listener passes
 * the raw body to dataHandler, which parses it, sets the km label, and builds or refreshes the
 * adapter. The ischeck field is shared state: each parsed item copies it, and the select-all
 * control in onClick flips it and rewrites every item's flag. The commit button reads the
 * adapter's items, so it sends an empty list until a response has arrived.
 */
package hk.m4s.healthRecords.channel.repairs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;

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

public class UnKeepActivity extends Activity {
    /**
     * Created on the first successful response and reused after that; it stays null until then,
     * which both click branches check.
     */
    private RepairfinishCycleAdapter adapter;
    MyApplication app;
    private ImageView back;
    private TextView commit;
    private InnerGridView grid;
    private TextView km;
    public ProgressDialog progress;
    private ImageView slect_checked;
    String tag_id;
    String tag_km;
    /**
     * Select-all state, "0" or "1". New items copy it, so a reload after a toggle still matches
     * the control.
     */
    String ischeck = "0";
    /**
     * Built on the thread that creates the activity, so parsing and view updates run there; the
     * message object is the raw response body.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            String response_str = (String) msg.obj;
            // Dismissed before parsing, so the dialog closes on every outcome, including a null
            // body or a parse failure.
            UnKeepActivity.this.progress.dismiss();
            if (response_str != null) {
                try {
                    System.out.println(response_str.toString());
                    JSONObject jo = new JSONObject(response_str);
                    // The code must be a JSON string, since a numeric 0 fails this equals check. A
                    // missing "code", "data" or field makes get/getString throw, which ends in the
                    // catch and its toast.
                    if (jo.get("code").equals("0")) {
                        JSONObject data = jo.getJSONObject("data");
                        String prevTitle = data.getString("upkeep_title");
                        // Keeps the text before the first slash. For example, "5000/10000" becomes
                        // "5000" and is shown as "5000 km".
                        prevTitle = prevTitle.split("/")[0];
                        if (prevTitle != null) {
                            km.setText(new StringBuilder(String.valueOf(prevTitle)).append(" km").toString());
                        }
                        JSONArray itemArr1 = data.getJSONArray("upkeep_list");
                        List<UnKeepBeen> items1 = new ArrayList<UnKeepBeen>();
                        for (int i = 0; i < itemArr1.length(); i++) {
                            UnKeepBeen item = new UnKeepBeen();
                            JSONObject itemObj = itemArr1.getJSONObject(i);
                            item.setName(itemObj.getString("name"));
                            item.setType(itemObj.getString("type"));
                            // user_rate is optional. Every other field is required, and one
                            // missing field aborts the whole list.
                            if (itemObj.has("user_rate")) {
                                item.setUser_rate(itemObj.getString("user_rate"));
                            }
                            item.setFlag(itemObj.getString("flag"));
                            item.setId(itemObj.getString("id"));
                            item.setImg(itemObj.getString("img"));
                            item.setIsCheck(ischeck);
                            items1.add(item);
                        }
                        // The first load binds a new adapter to the grid, and later loads swap the
                        // list in place and notify. Both return before the code "1" branch.
                        if (adapter == null) {
                            adapter = new RepairfinishCycleAdapter(UnKeepActivity.this, items1, slect_checked);
                            grid.setAdapter(adapter);
                            return;
                        }
                        adapter.items = items1;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Code "1" shows the server's info text; any other code is ignored without
                    // feedback.
                    if (jo.get("code").equals("1")) {
                        Toast.makeText(UnKeepActivity.this.app, jo.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UnKeepActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = MyApplication.getInstance();
        setContentView(R.layout.activity_repair_finish);
        this.slect_checked = ((ImageView) findViewById(R.id.slect_checked));
        this.km = ((TextView) findViewById(R.id.fin_km));
        this.grid = ((InnerGridView) findViewById(R.id.gridview));
        this.commit = ((TextView) findViewById(R.id.repair_add_commit));
        tag_km = getIntent().getStringExtra("km");
        tag_id = getIntent().getStringExtra("car_id");
        getUnKeep(tag_id, tag_km);
    }

    /**
     * Reuses one ProgressDialog across calls. The request runs asynchronously: results arrive
     * through dataHandler, and failures dismiss the dialog and toast from the error listener.
     */
    public void getUnKeep(final String car_id, final String km) {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "请求中，请稍候...");
        } else {
            progress.show();
        }
        String url = "http://server.example:20008/server/B10003/order/upkeepList";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            public void onResponse(String response) {
                Message msg = new Message();
                msg.obj = response;
                dataHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(UnKeepActivity.this.app, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Form fields are the token from the app's shared preferences (null if absent), the
            // device type, and jsonText holding car_id and km as a JSON string. Any exception is
            // printed, and the map is returned as filled so far.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    params.put("token", app.sp.getString("token", null));
                    jsondata.put("car_id", car_id);
                    jsondata.put("km", km);
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText", jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Timeout, retry count and backoff all come from Const.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
    }

    /**
     * Dispatches on the clicked view's id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.repair_add_commit:
                // Copies only the id of each item whose flag is "0" into fresh objects. With no
                // adapter yet, the list is empty but is still broadcast.
                List<UnKeepBeen> lists = new ArrayList<UnKeepBeen>();
                Intent intents = new Intent();
                if (adapter != null) {
                    for (int i = 0; i < adapter.items.size(); i++) {
                        UnKeepBeen item = new UnKeepBeen();
                        if (adapter.items.get(i).getIsCheck().equals("0")) {
                            item.setId(adapter.items.get(i).getId());
                            lists.add(item);
                        }
                    }
                }
                // The list is an ArrayList, so the cast holds. Receivers must listen for action
                // "oks" and hold the permission named by Const.BROADCAST_PERMISSION.
                intents.putExtra("lists", (Serializable) lists);
                intents.setAction("oks");
                sendBroadcast(intents, Const.BROADCAST_PERMISSION);
                finish();
                break;
            case R.id.check_layout:
                // Flips ischeck, swaps the control's drawable, and forces every item to the new
                // flag before redrawing.
                if (ischeck.equals("0")) {
                    ischeck = "1";
                    slect_checked.setBackgroundResource(R.drawable.check);
                    if (adapter != null) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.items.get(i).setIsCheck("1");
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ischeck = "0";
                    slect_checked.setBackgroundResource(R.drawable.checked);
                    if (adapter != null) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.items.get(i).setIsCheck("0");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
