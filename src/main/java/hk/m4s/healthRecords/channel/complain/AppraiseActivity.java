/*
 * Shows a rating screen for one repair order. On creation it posts the order key to the params
 * endpoint, and the reply fills a single-choice grid of overall results and a list of star-rated
 * service items. Both Volley listeners wrap their replies in Messages for dataHandlers, what 1 for
 * the loaded form and what 2 for the submit result, so all parsing and view updates happen in
 * handleMessage. Grid taps and star bars write the user's choices into resultValue, itemId and the
 * adapters' lists, and getAdd reads those same values back when the commit view is tapped. A
 * successful submit opens ServerDetileActivity and closes this screen.
 */
package hk.m4s.healthRecords.channel.complain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.view.util.InnerListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repairs.AppraiseBeen;
import hk.m4s.healthRecords.channel.repairs.ServerDetileActivity;
import hk.m4s.healthRecords.channel.repairs.childrenItemsBeen;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 评价
* */
public final class AppraiseActivity extends Activity implements View.OnClickListener,AppraiseAdapter.Listener {
    /**
     * Application singleton whose sp preferences supply the phone number and token sent with both
     * requests.
     */
    private MyApplication app;
    public ImageView backbtn;

    private TextView top_title,body_title,up_textweixiu,take_appraise;
    /**
     * Overall-result entries parsed from total_list and handed to the grid adapter.
     */
    private List<ResultBeen> list;
    /**
     * Service entries parsed from service_list and shown with star bars in listView1.
     */
    private List<childrenItemsBeen> lists;
    private List<AppraiseBeen> alists;
    private InnerListView listView1;
    private AppraiseAdapter adapter;
    private InnerGridView gridView;
    private ResultMapAdapter adapters;

    public ProgressDialog progress;
    Context context;
    private TextView mark_tips,remark;
    private TextView appraise_commit;
    /**
     * Filled from the launching Intent and sent as objectKey in both requests.
     */
    private String repair_id="";//订单ID
    private String state="3";
    private String flag="1";
    /**
     * Taken from the loaded form, sent back on submit and passed to the next screen as order_id.
     */
    private String questionId="";
    /**
     * Result value of the grid entry last tapped. It stays empty until a tap, in which case getAdd
     * sends "3" instead.
     */
    private String resultValue="";
    /**
     * Item id of the chosen overall result. It is preset from the entry whose resultValue is "3"
     * when the form loads, and a grid tap replaces it.
     */
    private String itemId="";
    /**
     * Raw service_list item array kept from the last load.
     */
    JSONArray items;
    /**
     * Last non-null list passed to puObj.
     */
    public  List<JSONObject> objs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=MyApplication.getInstance();
        setContentView(R.layout.activity_appraise);
        context=this;
        // A missing extra leaves repair_id null, and JSONObject.put with a null value drops the
        // key, so the requests then go without objectKey.
        repair_id=getIntent().getStringExtra("repair_id");
        backbtn=(ImageView)findViewById(R.id.back);
        top_title=(TextView)findViewById(R.id.top_title);
        body_title=(TextView)findViewById(R.id.body_title);
        up_textweixiu=(TextView)findViewById(R.id.up_textweixiu) ;
        take_appraise=(TextView)findViewById(R.id.take_appraise);
        appraise_commit=(TextView)findViewById(R.id.appraise_commit);
        mark_tips=(TextView)findViewById(R.id.mark_tips);
        remark=(TextView)findViewById(R.id.remark_ed);
        listView1=(InnerListView)findViewById(R.id.body_listview1);
        gridView=(InnerGridView)findViewById(R.id.listview1);
        appraise_commit.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        gridView.setOnItemClickListener(itemsOnClicks);
        // The form loads as soon as the views are bound, and the progress dialog opened here is
        // the one getAdd later reuses.
        getAppraiseList();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * 评价点击事件
     * */
    private AdapterView.OnItemClickListener itemsOnClicks = new AdapterView.OnItemClickListener() {
        // Marks the tapped grid entry as the chosen overall result. Every entry in the adapter's
        // list is first reset to "0", so the tapped one always ends up "1" and only one entry
        // shows as selected. For example, tapping position 2 of four entries leaves clicks as
        // 0,0,1,0. Its resultValue and itemId are copied into the fields that getAdd sends.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<ResultBeen> lists = new ArrayList<ResultBeen>();
            if (adapters!=null){
                for (ResultBeen beens : adapters.list) {
                    beens.setClicks("0");
                    lists.add(beens);
                }
                ResultBeen been=lists.get(position);
                resultValue=been.getResultValue();
                itemId=been.getItemId();
                if (been.getClicks().equals("0")) {
                    been.setClicks("1");
                }else {
                    been.setClicks("0");
                }
                lists.set(position,been);
                adapters.list = lists;
            }
            // Redraws the grid so the highlight follows the new clicks values.
            adapters.notifyDataSetChanged();
        }
    };
    /**
     * 评价列表
     * */
    public  void getAppraiseList(){
        progress = ProgressDialog.show(this, null, "请求中，请稍候...");
        String url = "http://203.0.113.10:9001/ycyd-interface/B10003/appraise/params";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Message msg=new Message();
                msg.obj=response;
                msg.what=1;
                // Hands the raw body to dataHandlers so that parsing for both requests happens in
                // one place.
                dataHandlers.sendMessage(msg);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                if (progress!=null){
                    progress.dismiss();
                }
                Toast.makeText(context,"网络请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the body. The phone number and objectKey travel
                // together as one JSON string under jsonText, next to plain token and device_type
                // fields. If a put throws, the partly filled map is still returned and sent.
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    jsondata.put("phone_num",app.sp.getString("phone",null));
                    jsondata.put("objectKey", repair_id);
                    params.put("token", app.sp.getString("token",null));
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText",jsondata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        //设置联网超时时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER,Const.ORDER_TIME));

        MyVolley.getRequestQueue().add(postRequest);
    }
/**
     * 提交评价
     * */
    public  void getAdd(){
        // Reuses the dialog created by getAppraiseList when it exists, rather than stacking a
        // second one.
        if (progress==null){
            progress = ProgressDialog.show(this, null, "请稍候...");
        }else {
            progress.show();
        }
        String url = "http://203.0.113.10:9001/ycyd-interface/B10003/appraise/add";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Message msg=new Message();
                msg.obj=response;
                msg.what=2;
                dataHandlers.sendMessage(msg);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                if (progress!=null){
                    progress.dismiss();
                }
                Toast.makeText(context,"提交失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    JSONObject jsondata = new JSONObject();
                    JSONArray itemss=new JSONArray();
                    params.put("token",app.sp.getString("token",null));
                    jsondata.put("phone_num", app.sp.getString("phone",null));
                    jsondata.put("questionId",questionId);
                    jsondata.put("objectKey", repair_id);
                        // The first array entry is the chosen overall result. With no grid tap,
                        // resultValue is still empty, so the entry goes as "3" with the itemId
                        // preset from the loaded form.
                        JSONObject obj=new JSONObject();
                        if (resultValue.equals("")) {
                            obj.put("itemId", itemId);
                            obj.put("resultValue", "3");
                            itemss.put(obj);
                        }else {
                            obj.put("itemId", itemId);
                            obj.put("resultValue", resultValue);
                            itemss.put(obj);
                        }
                         // One entry follows per service row, in list order, carrying the value
                         // the star bar wrote. For example, a 4-star rating is sent as "4.0",
                         // while an untouched itemType "0" row keeps its default "5". A row with a
                         // null value gets no resultValue key, because JSONObject.put drops null
                         // values.
                         if (adapter!=null) {
                             for (int i = 0; i < adapter.list.size(); i++) {
                                 JSONObject ob = new JSONObject();
                                 ob.put("itemId", adapter.list.get(i).getItemId());
                                 ob.put("resultValue", adapter.list.get(i).getResultValue());
                                 itemss.put(ob);
                             }
                         }
                    // The item array is nested inside jsonText as a string, not as a JSON array.
                    jsondata.put("arrayJSONString",itemss.toString());
                    params.put("device_type", Const.DEVICE_TYPE);
                    params.put("jsonText",jsondata.toString());
                    System.out.println(params.get("jsonText"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        //设置联网超时时间
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER,Const.ORDER_TIME));

        MyVolley.getRequestQueue().add(postRequest);
    }
/**
 * Receives both replies, and what selects the parser. Each case dismisses progress first and
 * relies on it having been set by the call that sent the request.
 */
@SuppressLint("HandlerLeak") Handler dataHandlers=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    progress.dismiss();
                    String response_str = (String) msg.obj;
                    if (response_str != null)
                    {
                        try
                        {
                            // The lists are rebuilt on every load, so a reply never appends to the
                            // previous one.
                            list =new ArrayList<ResultBeen>();
                            lists=new ArrayList<childrenItemsBeen>();
                            alists=new ArrayList<AppraiseBeen>();
                            JSONObject jo = new JSONObject(response_str);
                            // data is read before code is checked. A reply without a data object
                            // therefore throws JSONException, which is caught and only printed,
                            // with the dialog already closed.
                            JSONObject rep=jo.getJSONObject("data");
                            System.out.println(rep);
                            // code must be the JSON string "0". A numeric code does not equal the
                            // string, so neither branch runs.
                            if (jo.get("code").equals("0"))
                            {
                                // Each header text is optional and keeps its layout default when
                                // its key is absent.
                                if (rep.has("month_comment_count")) {
                                    take_appraise.setText("参与评价量: "+rep.getString("month_comment_count"));
                                }
                                if (rep.has("month_count")) {
                                    up_textweixiu.setText("上月单月维修量: " + rep.getString("month_count"));
                                }
                                if (rep.has("comment_info")) {
                                    remark.setText(rep.getString("comment_info"));
                                }
                                if (rep.has("remark")){
                                    mark_tips.setText(rep.getString("remark"));
                                }
                                // questionId, total_list and service_list are required. A missing
                                // one throws and stops the load after the header texts have been
                                // set.
                                questionId=rep.getString("questionId");
                                JSONObject tobj = rep.getJSONObject("total_list");
                                JSONArray arrays=tobj.getJSONArray("item");
                                for (int i=0; i<arrays.length(); i++){
                                    JSONObject os=arrays.getJSONObject(i);
                                    ResultBeen been=new ResultBeen();
                                    been.setItemId(os.getString("itemId"));
                                    been.setResultName(os.getString("itemName"));
                                     // The entry whose resultValue is "3" starts highlighted, and
                                     // its itemId becomes the default for submit.
                                     if (os.getString("resultValue").equals("3")){
                                         been.setClicks("1");
                                         itemId=os.getString("itemId");
                                    }else {
                                         been.setClicks("0");
                                    }
                                    been.setResultValue(os.getString("resultValue"));
                                    list.add(been);
                                }
                                top_title.setText(tobj.getString("name"));
                                JSONObject sobj= rep.getJSONObject("service_list");
                                JSONArray array=sobj.getJSONArray("item");
                                items=array;
                                for (int i=0; i<array.length(); i++){
                                    JSONObject objs=array.getJSONObject(i);
                                    childrenItemsBeen been=new childrenItemsBeen();
                                    been.setItemId(objs.getString("itemId"));
                                    been.setItemName(objs.getString("itemName"));
                                    been.setItemType(objs.getString("itemType"));
                                    // Rows of itemType "0" start at five stars. Other rows keep a
                                    // null value, which the adapter shows as zero stars.
                                    if (objs.getString("itemType").equals("0")) {
                                        been.setResultValue("5");
                                    }
                                    lists.add(been);
                                }
                                body_title.setText(sobj.getString("name"));
                                // Each adapter is created on the first load and otherwise receives
                                // the new list and redraws. An empty list leaves the old contents
                                // on screen.
                                if (list!=null&&list.size()>0) {
                                    if (adapters == null) {
                                        adapters = new ResultMapAdapter(app, list);
                                        gridView.setAdapter(adapters);
                                } else {
                                        adapters.list = list;
                                        adapters.notifyDataSetChanged();
                                }
                                }
                                if (lists!=null&&lists.size()>0){
                                        if (adapter == null) {
                                            adapter = new AppraiseAdapter(app, lists);
                                            // Registers this activity so the adapter can hand
                                            // lists back through puObj.
                                            adapter.registerListener(AppraiseActivity.this);
                                            listView1.setAdapter(adapter);
                                        } else {
                                            adapter.list = lists;
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                            }else if (jo.get("code").equals("1"))
                            {
                                Toast.makeText(app,jo.getString("info"),Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 2:
                    String response_strs = (String) msg.obj;
                    progress.dismiss();
                    if (response_strs != null)
                    {
                        try
                        {
                            System.out.println(response_strs.toString());
                            JSONObject jo = new JSONObject(response_strs);
                            JSONObject rep=jo.getJSONObject("data");
                            // On success the reply's info is shown as a toast. The detail screen
                            // then opens with questionId as order_id and types "2", and this
                            // screen finishes so Back does not return to the form.
                            if (jo.get("code").equals("0"))
                            {
                                Toast.makeText(context,jo.getString("info"),Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(AppraiseActivity.this, ServerDetileActivity.class);
                                i.putExtra("title","服务评价");
                                i.putExtra("order_id",questionId);
                                i.putExtra("info",rep.getString("info"));
                                i.putExtra("types","2");
                                startActivity(i);
                                finish();

                            }else
                            {
                                // Only code "1" shows the server's message. Any other code leaves
                                // the screen silent with the dialog closed.
                                if (jo.get("code").equals("1")){
                                    Toast.makeText(context,jo.getString("info"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not stay attached after the screen closes while a reply
        // is still pending.
        if (progress!=null){
            progress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.appraise_commit:
                getAdd();
                break;
        }
    }

    @Override
    public void puObj(List<JSONObject> obj) {
        if (obj!=null) {
            objs=obj;
        }
    }
}
