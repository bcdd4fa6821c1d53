/*
 * Shows the signed-in user's profile panel: name and phone, avatar, level, an unread-notice badge,
 * and a list of resource entries parsed from a stored preference string. onCreateView binds the
 * views, fills the level from cache and starts the level request. onResume runs each time the
 * fragment comes back to the front: it refreshes name, phone and avatar and re-queries the unread
 * count. Values are read from two stores, the application's app.sp preferences and a local SpUtil
 * wrapper built over the application. Clicks on the scan, message and user areas open their
 * activities.
 */
package hk.m4s.healthRecords.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.view.util.RoundImageView;
import com.zbar.lib.CaptureActivity;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.notice.UserNoticesActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心Fragment
 */
@SuppressLint("ValidFragment")
public final class ChannelUserFragment extends Fragment implements
        OnClickListener {
    /**
     * Inflated root view; the notice callback looks up the badge views through it, so it must be
     * set before getNoticeCount runs, as onCreateView precedes onResume.
     */
    private View view;
    /**
     * Text put into the header title view in onCreateView.
     */
    private String title;
    private MyApplication app;
    SpUtil sp;
    public ChannelUserFragment(String title) {
        this.title = title;
    }
    /**
     * No-argument form uses the fixed default title; the system relies on this constructor when it
     * recreates the fragment.
     */
    public ChannelUserFragment() {
        this.title = "个人中心";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance may return null; onCreateView then falls back to the Activity's Application
        // and initialises it.
        app = MyApplication.getInstance();
    }

    private ImageView codes;	//扫码按钮
    private RoundImageView user_head ;
    private TextView tvNamePhone ;
    private TextView tvUserLevel ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
            app.init(getActivity());
        }
        // Local wrapper kept for onResume, which reads the logo URL through it rather than through
        // app.sp.
        sp = new SpUtil(app);
        view = inflater.inflate(R.layout.fragment_channel_user, container, false);
        codes = (ImageView) view.findViewById(R.id.codes);
        codes.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.user_user).setOnClickListener(this);
        view.findViewById(R.id.user_message).setOnClickListener(this);
        user_head = (RoundImageView) view.findViewById(R.id.user_avatar) ;
        tvNamePhone = (TextView) view.findViewById(R.id.user_name_phone) ;
        tvUserLevel = (TextView) view.findViewById(R.id.user_grade);
        // The cached level with its label is shown at once and is overwritten when getUserLevel
        // gets code "0" back.
        tvUserLevel.setText( app.sp.getString("user_level", "级别：") ) ;
        getUserLevel();
        //个人资源列表
        ListView listView = (ListView) view.findViewById(R.id.listview) ;
        ArrayList<UserItem> userItems = new ArrayList<UserItem>();
        // With no stored items the method returns here, so the list view gets no adapter at all.
        if( app.sp.getString("user_items", null) == null) return view ;
        // Entries are separated by ';' and each holds label, type and plug name separated by ','.
        // For example "A,1, p1;B,2,p2" gives two items, the first with plug name "p1" after
        // trimming. An entry with fewer than three fields throws ArrayIndexOutOfBoundsException
        // here.
        String[] items = app.sp.getString("user_items", null).split(";");
        for (int i = 0; i < items.length; i++) {
            String[] itemInfos = items[i].split(",") ;
            UserItem item = new UserItem();
            item.label = itemInfos[0] ;
            item.type = itemInfos[1] ;
            item.plugName = itemInfos[2].trim();
            // Labels that getId does not know get icon id 0.
            item.iconID = getId(item.label) ;
            userItems.add(item);
        }
        // The cast requires the host Activity to be a MainActivity.
        UserAdapter adapter = new UserAdapter((MainActivity)getActivity(), userItems);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the default name text and an empty phone, giving the name followed by
        // "()".
        tvNamePhone.setText(app.sp.getString("name", "姓名")+"("+app.sp.getString("phone", "")+")");
        //头像
        if (sp.getString("logo") != null && !sp.getString("logo").equals("")) {
            Picasso.with(app).load(sp.getString("logo"))
                    .placeholder(R.drawable.user_avatar_big).into(user_head);
        } else {
            Picasso.with(app).load(R.drawable.user_avatar_big)
                    .into(user_head);
        }
        //通知数量查询
        getNoticeCount() ;
    }

    /**
     * 查询未读通知数量
     */
    private void getNoticeCount() {
        // Posts device type, the stored token and an empty JSON object as jsonText to the
        // unread-count endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        map.put("token", app.sp.getString("token", null));
        map.put("jsonText", new JSONObject().toString());
        CustomRequest cdr = new CustomRequest(Request.Method.POST, "http://backend.example:20008/server/B10003/remind/unumber", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Code "4" hands control to app.reLogin and returns before any view
                            // change or logging.
                            if (response.getString("code").equals("4")) {
                                app.reLogin(getActivity());
                                return;
                            }
                            if (response.getString("code").equals("0")) {
                                String count = response.getJSONObject("data")
                                        .getString("unread_count");
                                FrameLayout flNumber = (FrameLayout) view
                                        .findViewById(R.id.user_message_number);
                                // A blank or "0" count hides the whole badge frame.
                                if (count.trim().equals("")|| count.trim().equals("0")) {
                                    flNumber.setVisibility(View.GONE);
                                } else {
                                    flNumber.setVisibility(View.VISIBLE);
                                    TextView tvNumber = (TextView) view
                                            .findViewById(R.id.user_message_num);
                                    // Counts longer than two characters are capped for display:
                                    // "120" shows as "99", while "15" shows as is.
                                    if (count.length()> 2) {
                                        count = "99";
                                    }
                                    tvNumber.setText(count);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for every response except code "4", including after a JSON parse
                        // failure.
                        Log.e("ChannelUserFragment：getNotice", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 添加到请求队列中
        RequestManager.addRequest(cdr, "getCode");
    }

    /**
     * 查询用户级别
     */
    private void getUserLevel(){
        // Same request shape as getNoticeCount, sent to the level endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", Const.DEVICE_TYPE);
        map.put("token", app.sp.getString("token", null));
        map.put("jsonText", new JSONObject().toString());
        CustomRequest cdr = new CustomRequest(Request.Method.POST, "http://backend.example:20008/server/B10003/user/getUserLevel", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("code").equals("0")) {
                                String level = response.getJSONObject("data").getString("level");
                                // Adds the same label prefix used as the default in onCreateView,
                                // so the cached and live text look alike.
                                level = "级别："+level ;
                                tvUserLevel.setText(level);
                                // Cached under user_level so the next onCreateView can show it
                                // before the network answers.
                                app.sp.edit().putString("user_level", level).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("ChannelUserFragment：getUserLevel", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 添加到请求队列中
        RequestManager.addRequest(cdr, "getCode");
    }
    /**
     * Matches the full label text exactly against a fixed set of labels and returns the drawable
     * for it; any other label returns 0.
     */
    private int getId(String label){
        if(label.equals("车辆管理")) return R.drawable.user_icon_car;
        else if(label.equals("我的钱包")) return R.drawable.user_icon_vallet;
        else if(label.equals("我的积分")) return R.drawable.user_icon_point;
        else if(label.equals("兑换礼品记录")) return R.drawable.user_icon_gift;
        else if(label.equals("参加活动记录")) return R.drawable.user_icon_activity;
        else if(label.equals("预约维修记录")) return R.drawable.user_iconpersonal;
        else if(label.equals("购买商品记录")) return R.drawable.user_iconbuy_record;
        else if(label.equals("金融设置")) return R.drawable.user_icon_finance;
        else if(label.equals("软件分享")) return R.drawable.user_icon_share;
        else if(label.equals("提醒设置")) return R.drawable.push_record;
        else if(label.equals("投诉记录")) return R.drawable.complain_record;
        else if(label.equals("使用指南")) return R.drawable.user_icon_lookapp ;
        else if(label.equals("推荐企业维修记录")) return R.drawable.comnpy_record ;
        return  0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Handles only the three ids registered in onCreateView; each one starts its Activity from
        // the host.
        switch (v.getId()) {

            case R.id.codes:
                Intent noticeIntent = new Intent(getActivity(),CaptureActivity.class);
                getActivity().startActivity(noticeIntent);
                break;

            case R.id.user_message:
                Intent intent = new Intent(getActivity(), UserNoticesActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.user_user:
                Intent intent1 = new Intent(getActivity(), UserEditActivity.class);
                getActivity().startActivity(intent1);

                break;
        }
    }
}
