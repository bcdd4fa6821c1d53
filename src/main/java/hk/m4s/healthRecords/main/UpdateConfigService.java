/*
 * Keeps the app's cached configuration in SharedPreferences current by running a background loop
 * that, about once a minute, obtains a configuration document, walks its config_list entries by
 * key and writes each changed section into app.sp, deleting and re-downloading icon and advert
 * images as needed. onStartCommand starts the asset-based loop in getConfigs. getConfig is a
 * network variant that posts the stored version tokens with Volley and falls back to getConfigs
 * when a request fails. Most entries carry a value token that is compared with a stored copy, so
 * most sections are rewritten only when that token changes. The loops share the volatile isRunning
 * flag, which onDestroy and the completion check clear, and they stop the service once the Const
 * icon checks and the isAdDownloaded flag all pass.
 */
package hk.m4s.healthRecords.main;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;

import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service whose work runs entirely on threads it spawns; lifecycle callbacks
 * only start those threads or signal them through isRunning. Everything the loops learn is
 * persisted in app.sp or as files rather than kept in fields, so a recreated instance resumes from
 * those stored tokens and files.
 */
public class UpdateConfigService extends Service {
    /**
     * Application object captured in onCreate. Every pass reads and writes preferences through its
     * sp field, and a null app or sp makes the loops stop the service at their next check.
     */
    public MyApplication app;
    /**
     * Loop-control flag read and written from several threads: the worker loops, the Volley
     * response listener, and onStartCommand and onDestroy on the main thread. volatile makes a
     * false written by onDestroy or by the completion check visible to a looping thread when it
     * next tests the while condition. It is also the guard that keeps onStartCommand from starting
     * a second loop while one is recorded as running.
     */
    private volatile boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the manifest to declare MyApplication as the application class;
        // otherwise it throws ClassCastException here, before any loop can start.
        app = (MyApplication) getApplication();
        Log.e("UpdateConfigService", "service onCreate()");
    }

    /**
     * Network variant of the update loop. Each pass posts the stored version tokens to the server
     * and then sleeps a minute without waiting for the reply. The reply is handled later in the
     * Volley listener, which applies the same per-key rules as getConfigs and may stop the
     * service. A failed request hands over to getConfigs, which starts its own asset-reading loop
     * thread.
     */
    private void getConfig() {
        // A separate thread keeps the one-minute sleep and the request building off the main
        // thread, on which service callbacks run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set again inside the thread so the loop runs even when this method is entered
                // without onStartCommand having set the flag first.
                isRunning = true;
                while (isRunning) {
                    // Checked on each pass because the loop outlives individual callbacks; without
                    // app.sp every later preference read would throw, so the service is stopped
                    // and the thread ends instead.
                    if (app == null || app.sp == null) {
                        stopSelf();
                        break;
                    }
                    Log.e("UpdateConfigService", "service running");

                    try {
                        // Form parameters for the POST: the device type constant and a JSON text
                        // describing which configuration the client already holds.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("device_type", Const.DEVICE_TYPE);
                        String jsonText;

                        // Builds the client's view of its configuration. Keys whose sections are
                        // tracked by a stored token send that token (version, loading,
                        // company_tel, sos_tel, share_content, and the repair token for both
                        // repair views); all others send "0". The defaults match the ones used
                        // when comparing tokens in the listener, so a fresh install reports
                        // version 4.0 and 0 for every other key.
                        jsonText = new JSONObject()

                                .put("version", app.sp.getString("config_ver_name", "4.0"))
                                .put("loading", app.sp.getString("config_ad_value", "0"))
                                .put("channel", "0")
                                .put("M4S_HomePageView", "0")
                                .put("company_tel", app.sp.getString("tels_value", "0"))
                                .put("M4S_UserManagerView", "0")
                                .put("sos_tel", app.sp.getString("config_sos_value", "0"))
                                .put("M4S_RepairFileView", app.sp.getString("repair_parts_value", "0"))
                                .put("M4S_RepairTwoView", app.sp.getString("repair_parts_value", "0"))
                                .put("share_content", app.sp.getString("config_share_value", "0"))
                                .put("web_url", "0")
                                .put("M4S_PersonOrderView", "0")
                                .put("M4S_NewCarView", "0")
                                .put("M4S_InsuranceRentView", "0")
                                .put("M4S_PushSetView", "0")
                                .put("M4S_EvaluateView", "0")
                                .put("M4S_ComplainView", "0")
                                .put("M4S_CarQuestionView", "0")
                                .put("M4S_CarClubView", "0")
                                .put("M4S_StoresTwoView", "0")
                                .put("M4S_CarBusiness", "0").
                                        toString();
                        // The JSON is sent as a single string form field next to device_type
                        // rather than as a raw request body.
                        params.put("jsonText", jsonText);
                        Log.e("请求配置文件参数：", params.toString());
                        // Queues the request and returns at once. The loop goes on to sleep
                        // whether or not a reply has arrived, so with a slow server more than one
                        // request may be outstanding, and replies are applied in whatever order
                        // the listener receives them.
                        RequestManager.getRequestQueue().add(new CustomRequest(
                                Request.Method.POST, "http://img.example:20008/server/B10003/system/getConfig", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // Only a response whose code is the string "0" is
                                            // applied. Any other code logs the info field and
                                            // leaves preferences untouched until the next pass. A
                                            // missing code, data or config_list throws
                                            // JSONException, which the empty catch at the end of
                                            // this listener swallows.
                                            if (response.getString("code").equals("0")) {
                                                // Entries are processed in array order. An exception
                                                // in one entry abandons the rest of the list and the
                                                // completion check for this response, because the
                                                // catch wraps the whole loop.
                                                JSONArray config_list = response.getJSONObject("data").getJSONArray("config_list");
                                                int configLen = config_list.length();
                                                for (int i = 0; i < configLen; i++) {
                                                    // Declared final because the advert download thread
                                                    // captures it and reads its value and data after
                                                    // this listener has moved on.
                                                    final JSONObject obj = config_list.getJSONObject(i);
                                                    // An entry without key cannot be dispatched. It is
                                                    // logged and skipped so that getString does not
                                                    // throw and abort the remaining entries.
                                                    if (!obj.has("key")) {
                                                        Log.e("配置文件缺少key参数：", obj.toString());
                                                        continue;
                                                    }
                                                    // Keys are matched exactly in this if-else chain; an
                                                    // entry whose key matches none of the branches is
                                                    // passed over without logging.
                                                    if (obj.getString("key").equals("version")) {
                                                        Log.e("版本", obj.toString());
                                                        // The value field acts as a version token. The
                                                        // version name and download URL are stored only when
                                                        // it differs from the stored one (default "4.0"), so
                                                        // an unchanged version costs one comparison. Both
                                                        // are written in one apply so they stay paired.
                                                        if (!app.sp.getString("config_ver_name", "4.0").equals(obj.getString("value"))) {
                                                            app.sp.edit().
                                                                    putString("config_ver_name", obj.getString("value")).
                                                                    putString("config_ver_url", obj.getJSONObject("data").getString("download_url")).
                                                                    apply();
                                                        }

                                                    } else if (obj.getString("key").equals("share_content")) {
                                                        Log.e("分享文本", obj.toString());
                                                        // Same token rule as the version branch: the share
                                                        // text is replaced only when value changes, and the
                                                        // token and the text are applied together.
                                                        if (!app.sp.getString("config_share_value", "0").equals(obj.getString("value"))) {
                                                            app.sp.edit().
                                                                    putString("config_share_value", obj.getString("value")).
                                                                    putString("config_share_content", obj.getJSONObject("data").getString("share_content")).
                                                                    apply();
                                                        }

                                                    } else if (obj.getString("key").equals("sos_tel")) {
                                                        Log.e("sos电话", obj.toString());
                                                        // The emergency number is refreshed only when the
                                                        // token changes. If data.tel is missing, getString
                                                        // throws before anything is written, leaving the old
                                                        // token in place so a later response is compared
                                                        // again.
                                                        if (!app.sp.getString("config_sos_value", "0").equals(obj.getString("value"))) {
                                                            app.sp.edit().
                                                                    putString("config_sos_value", obj.getString("value")).
                                                                    putString("config_sos_tel", obj.getJSONObject("data").getString("tel")).
                                                                    apply();
                                                        }

                                                    } else if (obj.getString("key").equals("loading")) {
                                                        Log.e("广告", obj.toString());
                                                        // Fast path: when the stored advert token matches
                                                        // and the image file is already on disk, the advert
                                                        // counts as downloaded and the entry is finished. If
                                                        // the token matches but the file is gone, control
                                                        // falls through so the image is fetched again.
                                                        if (app.sp.getString("config_ad_value", "0").equals(obj.getString("value"))) {
                                                            if (MediaFileManager.fileExists(UpdateConfigService.this, "0", "ad.png")) {
                                                                //如果广告配置没有变化且之前下载过图片文件
                                                                app.sp.edit().
                                                                        putBoolean("isAdDownloaded", true).
                                                                        apply();
                                                                // continue ends only this entry; the remaining
                                                                // entries in config_list are still processed.
                                                                continue;
                                                            }
                                                        }
                                                        // Without image_url nothing is downloaded and
                                                        // isAdDownloaded is not changed in this branch, so
                                                        // the completion check depends on that flag having
                                                        // been set before.
                                                        if (obj.getJSONObject("data").has("image_url")) {
                                                            // The download runs on its own thread so the
                                                            // listener returns quickly. That thread writes its
                                                            // outcome whenever the download finishes,
                                                            // independent of the completion check at the end of
                                                            // this response.
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Log.e("广告图片", "开始下载广告图片");
                                                                    byte[] bytes = null;
                                                                    try {
                                                                        // A JSONException while reading image_url leaves
                                                                        // bytes null, which the check below treats like a
                                                                        // failed download.
                                                                        bytes = MediaFileManager.downloadFile(obj.getJSONObject("data").getString("image_url"));
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // Nothing is written when the download yields no
                                                                    // bytes. The stored token stays old, so the next
                                                                    // pass finds a mismatch and starts another download.
                                                                    if (bytes != null) {
                                                                        MediaFileManager.writeFile(UpdateConfigService.this, "0", "ad.png", bytes);
                                                                        try {
                                                                            // The token is stored only after the file has been
                                                                            // written. This is what lets the fast path above
                                                                            // treat a matching token plus an existing ad.png as
                                                                            // up to date.
                                                                            app.sp.edit().
                                                                                    putString("config_ad_value", obj.getString("value")).
                                                                                    putBoolean("isAdDownloaded", true).
                                                                                    apply();
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }).start();
                                                        }

                                                    } else if (obj.getString("key").equals("company_tel")) {
                                                        Log.e("电话", obj.toString());
                                                        // Company numbers are rebuilt only on a token
                                                        // change.
                                                        if (!app.sp.getString("tels_value", "0").equals(obj.getString("value"))) {
                                                            JSONArray tel_list = obj.getJSONObject("data").getJSONArray("tel_list");
                                                            // An empty list writes nothing, not even the token,
                                                            // so the same list is examined again on every later
                                                            // pass.
                                                            if (tel_list != null && tel_list.length() > 0) {
                                                                int telLen = tel_list.length();
                                                                // The flattened form is title, full-width colon,
                                                                // number, with entries joined by commas. For
                                                                // example, entries {A, 111} and {B, 222} give
                                                                // "A：111,B：222". The first entry seeds the string so
                                                                // that no leading comma appears.
                                                                String tels = tel_list.getJSONObject(0).getString("title") + "：" + tel_list.getJSONObject(0).getString("tel");
                                                                for (int j = 1; j < telLen; j++) {
                                                                    tels = tels + "," + tel_list.getJSONObject(j).getString("title") + "：" + tel_list.getJSONObject(j).getString("tel");
                                                                }
                                                                // The token and the flattened list are applied in
                                                                // one edit, so they are stored together.
                                                                app.sp.edit().
                                                                        putString("tels_value", obj.getString("value")).
                                                                        putString("tels", tels).
                                                                        apply();
                                                            }
                                                        }

                                                    } else if (obj.getString("key").equals("M4S_RepairFileView")) {
                                                        Log.e("汽车配件", obj.toString());
                                                        // Repair items are stored as two keys per item built
                                                        // from item_id; for example, item_id 12 gives
                                                        // repair_parts12logo and repair_parts12name.
                                                        if (!app.sp.getString("repair_parts_value", "0").equals(obj.getString("value"))) {
                                                            JSONArray repaire_list = obj.getJSONObject("data").getJSONArray("repaire_list");
                                                            int repaireLen = repaire_list.length();
                                                            SharedPreferences.Editor editor = app.sp.edit();
                                                            // Each iteration calls commit on the shared editor,
                                                            // writing that item's pair synchronously on the
                                                            // listener's thread before the next item is read.
                                                            for (int j = 0; j < repaireLen; j++) {
                                                                JSONObject tmpObj = repaire_list.getJSONObject(j);
                                                                editor.putString("repair_parts" + tmpObj.getString("item_id") + "logo", tmpObj.getString("item_logo")).
                                                                        putString("repair_parts" + tmpObj.getString("item_id") + "name", tmpObj.getString("item_name")).commit();
                                                            }
                                                            // The token and the whole data object as JSON text
                                                            // are applied last. A JSONException midway through
                                                            // the items therefore leaves the old token stored
                                                            // and the section is compared again next pass,
                                                            // although the items committed before the failure
                                                            // remain.
                                                            editor.putString("repair_parts_value", obj.getString("value")).putString("repair_parts", obj.getJSONObject("data").toString()).apply();
                                                        }

                                                    } else if (obj.getString("key").equals("web_url")) {
                                                        Log.e("各种网址", obj.toString());
                                                        // The web link section is rewritten only when its
                                                        // token changes. Each known link name present in
                                                        // data stores four strings from its custom_param.
                                                        if (!app.sp.getString("web_urls_value", "0").equals(obj.getString("value"))) {
                                                            JSONObject tmpObj, urlObj;
                                                            tmpObj = obj.getJSONObject("data");

                                                            // For a link named X, the keys are X_title, X_url,
                                                            // X_top and X_bottom, taken from titlename, url, top
                                                            // and bottom. All four fields are required: a
                                                            // missing one throws and skips the token update
                                                            // further down.
                                                            if (tmpObj.has("agreement_url")) {
                                                                urlObj = tmpObj.getJSONObject("agreement_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("agreement_url_title", urlObj.getString("titlename")).
                                                                        putString("agreement_url_url", urlObj.getString("url")).
                                                                        putString("agreement_url_top", urlObj.getString("top")).
                                                                        putString("agreement_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            // Each remaining block repeats the same mapping for
                                                            // another link name. A link absent from data keeps
                                                            // whatever values were stored for it before.
                                                            if (tmpObj.has("car_knowledge_url")) {
                                                                urlObj = tmpObj.getJSONObject("car_knowledge_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("car_knowledge_url_title", urlObj.getString("titlename")).
                                                                        putString("car_knowledge_url_url", urlObj.getString("url")).
                                                                        putString("car_knowledge_url_top", urlObj.getString("top")).
                                                                        putString("car_knowledge_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("car_news_url")) {
                                                                urlObj = tmpObj.getJSONObject("car_news_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("car_news_url_title", urlObj.getString("titlename")).
                                                                        putString("car_news_url_url", urlObj.getString("url")).
                                                                        putString("car_news_url_top", urlObj.getString("top")).
                                                                        putString("car_news_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("day_luck_url")) {
                                                                urlObj = tmpObj.getJSONObject("day_luck_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("day_luck_url_title", urlObj.getString("titlename")).
                                                                        putString("day_luck_url_url", urlObj.getString("url")).
                                                                        putString("day_luck_url_top", urlObj.getString("top")).
                                                                        putString("day_luck_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("card_share_url")) {
                                                                urlObj = tmpObj.getJSONObject("card_share_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("card_share_url_title", urlObj.getString("titlename")).
                                                                        putString("card_share_url_url", urlObj.getString("url")).
                                                                        putString("card_share_url_top", urlObj.getString("top")).
                                                                        putString("card_share_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("score_url")) {
                                                                urlObj = tmpObj.getJSONObject("score_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("score_url_title", urlObj.getString("titlename")).
                                                                        putString("score_url_url", urlObj.getString("url")).
                                                                        putString("score_url_top", urlObj.getString("top")).
                                                                        putString("score_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("member_url")) {
                                                                urlObj = tmpObj.getJSONObject("member_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("member_url_title", urlObj.getString("titlename")).
                                                                        putString("member_url_url", urlObj.getString("url")).
                                                                        putString("member_url_top", urlObj.getString("top")).
                                                                        putString("member_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }

                                                            if (tmpObj.has("user_guide_url")) {
                                                                urlObj = tmpObj.getJSONObject("user_guide_url").getJSONObject("custom_param");
                                                                app.sp.edit().

                                                                        putString("user_guide_url_title", urlObj.getString("titlename")).
                                                                        putString("user_guide_url_url", urlObj.getString("url")).
                                                                        putString("user_guide_url_top", urlObj.getString("top")).
                                                                        putString("user_guide_url_bottom", urlObj.getString("bottom")).
                                                                        apply();
                                                            }


                                                            // Stored after all links, so the token is saved only
                                                            // when every present link was written without an
                                                            // exception.
                                                            app.sp.edit().
                                                                    putString("web_urls_value", obj.getString("value")).
                                                                    apply();
                                                        }
                                                    } else if (obj.getString("key").equals("channel")) {
                                                        Log.e("插件", obj.toString());
                                                        // Channel entries are processed on every response
                                                        // regardless of the token; only deleting the icons
                                                        // is gated by it.
                                                        JSONArray channel_list = obj.getJSONObject("data").getJSONArray("channel_list");
                                                        // Stays null for an empty list. putString with a
                                                        // null value removes the key, so an empty channel
                                                        // list clears channel_names.
                                                        String channel_names = null;
                                                        int channelLen = channel_list.length();
                                                        for (int j = 0; j < channelLen; j++) {
                                                            final JSONObject channel = channel_list.getJSONObject(j);
                                                            String plugin_name = channel.getString("plugin_name");
                                                            // Builds the ordered plugin name list joined by '-'.
                                                            // For example, [A, M4S_WebView, B] gives
                                                            // "A-M4S_WebView-B", and the position of each name
                                                            // matches the index j used in the per-item keys.
                                                            if (j == 0) {
                                                                channel_names = plugin_name;
                                                            } else {
                                                                channel_names += "-" + plugin_name;
                                                            }
                                                            // Web view channels also carry page settings, stored
                                                            // under M4S_WebView plus the index, such as
                                                            // M4S_WebView1_url for the second entry. Two web
                                                            // view entries at different positions therefore
                                                            // don't overwrite each other.
                                                            if (plugin_name.equals("M4S_WebView")) {
                                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                                app.sp.edit().
                                                                        putString("M4S_WebView" + j + "_title", aboutDetail.getString("titlename")).
                                                                        putString("M4S_WebView" + j + "_url", aboutDetail.getString("url")).
                                                                        putString("M4S_WebView" + j + "_top", aboutDetail.getString("top")).
                                                                        putString("M4S_WebView" + j + "_bottom", aboutDetail.getString("bottom")).
                                                                        apply();
                                                            }
                                                            // The index suffix makes names unique per position.
                                                            // Plugin A at index 0 becomes A0, so its label key
                                                            // is A0_label and its icon file is A0_icon.png.
                                                            final String name = plugin_name + j;
                                                            app.sp.edit().putString(name + "_label", channel.getString("title")).apply();
                                                            // On a token change, each icon in the list is
                                                            // deleted as its entry is visited. The fileExists
                                                            // check below then sees the icon missing and starts
                                                            // a fresh download.
                                                            if (!app.sp.getString("config_channel_value", "0").equals(obj.getString("value"))) {
                                                                //删除所有插件图标，下载最新的
                                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_icon.png");
                                                                // The new token is stored only at the last index,
                                                                // after all entries were visited. An exception
                                                                // earlier in the list leaves the old token, so the
                                                                // deletion is redone next time. An empty list never
                                                                // reaches this line and keeps its old token.
                                                                if (j == channelLen - 1) {
                                                                    app.sp.edit().putString("config_channel_value", obj.getString("value")).apply();
                                                                }
                                                            }

                                                            // Missing icons are fetched on separate threads, one
                                                            // per icon; icons already present are marked
                                                            // downloaded at once.
                                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_icon.png")) {
                                                                // The flag is cleared before the thread starts, so
                                                                // the icon reads as pending until the download
                                                                // finishes and the thread sets it true.
                                                                app.sp.edit().putBoolean(name + "_icon_download", false).apply();
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                        byte[] bytes = null;
                                                                        try {
                                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        // A failed download leaves the flag false and the
                                                                        // file absent, so the next pass downloads it again.
                                                                        if (bytes != null) {
                                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_icon.png", bytes);
                                                                            app.sp.edit().putBoolean(name + "_icon_download", true).apply();
                                                                        }
                                                                    }
                                                                }).start();
                                                            } else {
                                                                // An icon already on disk counts as downloaded
                                                                // without any network call.
                                                                app.sp.edit().putBoolean(name + "_icon_download", true).apply();
                                                            }
                                                        }
                                                        // Written after the loop, so the name list is saved
                                                        // only when every entry was processed.
                                                        app.sp.edit().putString("channel_names", channel_names).apply();
                                                    } else if (obj.getString("key").equals("M4S_HomePageView")) {
                                                        Log.e("轮生活插件", obj.toString());
                                                        // The home page section has two lists. middle_list
                                                        // uses the _home_ key family and bottom_list uses
                                                        // the _home1_ family, each with its own token key.
                                                        JSONArray middle_list = obj.getJSONObject("data").getJSONArray("middle_list");
                                                        String home_channel_names = null;
                                                        String plugin_name;
                                                        int channelLen = middle_list.length();
                                                        for (int j = 0; j < channelLen; j++) {
                                                            final JSONObject channel = middle_list.getJSONObject(j);
                                                            plugin_name = channel.getString("plugin_name");
                                                            if (j == 0) {
                                                                home_channel_names = plugin_name;
                                                            } else {
                                                                home_channel_names += "-" + plugin_name;
                                                            }
                                                            final String name = plugin_name + j;
                                                            // Middle list labels go to the name plus
                                                            // _home_label, for example A0_home_label; its icons
                                                            // go to files such as A0_home_icon.png.
                                                            app.sp.edit().putString(name + "_home_label", channel.getString("title")).apply();
                                                            // Same delete-then-redownload rule as the channels,
                                                            // gated by config_home_channel_value, with the new
                                                            // token stored at the last index.
                                                            if (!app.sp.getString("config_home_channel_value", "0").equals(obj.getString("value"))) {
                                                                //删除所有插件图标，下载最新的
                                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_home_icon.png");
                                                                if (j == channelLen - 1) {
                                                                    app.sp.edit().putString("config_home_channel_value", obj.getString("value")).apply();
                                                                }
                                                            }
                                                            // The name plus _home_icon_download flag follows the
                                                            // same pending-until-written rule.
                                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_home_icon.png")) {
                                                                app.sp.edit().putBoolean(name + "_home_icon_download", false).apply();
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                        byte[] bytes = null;
                                                                        try {
                                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (bytes != null) {
                                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home_icon.png", bytes);
                                                                            app.sp.edit().putBoolean(name + "_home_icon_download", true).apply();
                                                                        }
                                                                    }
                                                                }).start();
                                                            } else {
                                                                app.sp.edit().putBoolean(name + "_home_icon_download", true).apply();
                                                            }
                                                        }
                                                        // Saves the middle list order before the bottom list
                                                        // is read, so an exception in bottom_list still
                                                        // leaves the middle list names saved.
                                                        app.sp.edit().putString("home_channel_names", home_channel_names).apply();
                                                        //bottom_list
                                                        middle_list = obj.getJSONObject("data").getJSONArray("bottom_list");
                                                        // Reset so that the bottom list's name string starts
                                                        // fresh instead of appending to the middle list's
                                                        // names; the other variables are reused for the
                                                        // second loop.
                                                        home_channel_names = null;
                                                        channelLen = middle_list.length();
                                                        // Same per-entry steps as the middle list, using the
                                                        // _home1_ key and file names.
                                                        for (int j = 0; j < channelLen; j++) {
                                                            final JSONObject channel = middle_list.getJSONObject(j);
                                                            Log.e(j + "", channel.toString());
                                                            plugin_name = channel.getString("plugin_name");
                                                            if (j == 0) {
                                                                home_channel_names = plugin_name;
                                                            } else {
                                                                home_channel_names += "-" + plugin_name;
                                                            }

                                                            // Bottom list web views store their settings under
                                                            // the plugin name, index and _home1_. top defaults
                                                            // to "1" when absent, while titlename, url and
                                                            // bottom are required.
                                                            if (plugin_name.equals("M4S_WebView")) {
                                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                                app.sp.edit().
                                                                        putString(plugin_name + j + "_home1_title", aboutDetail.getString("titlename")).
                                                                        putString(plugin_name + j + "_home1_url", aboutDetail.getString("url")).
                                                                        putString(plugin_name + j + "_home1_top", aboutDetail.has("top") ? aboutDetail.getString("top"):"1").
                                                                        putString(plugin_name + j + "_home1_bottom", aboutDetail.getString("bottom")).
                                                                        apply();
                                                            }
                                                            final String name = plugin_name + j;
                                                            app.sp.edit().putString(name + "_home1_label", channel.getString("title")).apply();
                                                            // Bottom list icons use _home1_icon.png files and
                                                            // the config_home1_channel_value token.
                                                            if (!app.sp.getString("config_home1_channel_value", "0").equals(obj.getString("value"))) {
                                                                //删除所有插件图标，下载最新的
                                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_home1_icon.png");
                                                                if (j == channelLen - 1) {
                                                                    app.sp.edit().putString("config_home1_channel_value", obj.getString("value")).apply();
                                                                }
                                                            }
                                                            // Same download rule as the other lists, using the
                                                            // _home1_icon_download flag.
                                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_home1_icon.png")) {
                                                                app.sp.edit().putBoolean(name + "_home1_icon_download", false).apply();
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                        byte[] bytes = null;
                                                                        try {
                                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (bytes != null) {
                                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home1_icon.png", bytes);
                                                                            app.sp.edit().putBoolean(name + "_home1_icon_download", true).apply();
                                                                        }
                                                                    }
                                                                }).start();
                                                            } else {
                                                                app.sp.edit().putBoolean(name + "_home1_icon_download", true).apply();
                                                            }

                                                        }
                                                        // The bottom list order is saved under
                                                        // home1_channel_names.
                                                        app.sp.edit().putString("home1_channel_names", home_channel_names).apply();
                                                    } else if (obj.getString("key").equals("M4S_CarBusiness")) {
                                                        Log.e("车业务插件信息", obj.toString());
                                                        // The car business section reads function_list and
                                                        // follows the same pattern, but keeps its icons in
                                                        // _car_icon.png files with _car_icon_download flags.
                                                        JSONArray middle_list = obj.getJSONObject("data").getJSONArray("function_list");
                                                        String car_channel_names = null;
                                                        String plugin_name;
                                                        int channelLen = middle_list.length();
                                                        for (int j = 0; j < channelLen; j++) {
                                                            final JSONObject channel = middle_list.getJSONObject(j);
                                                            plugin_name = channel.getString("plugin_name");
                                                            if (j == 0) {
                                                                car_channel_names = plugin_name;
                                                            } else {
                                                                car_channel_names += "-" + plugin_name;
                                                            }

                                                            if (plugin_name.equals("M4S_WebView")) {
                                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                                // Web view settings and labels here use the _home1_
                                                                // key names, the same ones the bottom list writes. A
                                                                // car entry with the same plugin name and index as a
                                                                // bottom list entry therefore stores to the same
                                                                // keys, and whichever section comes later in
                                                                // config_list keeps its values.
                                                                app.sp.edit().
                                                                        putString(plugin_name + j + "_home1_title", aboutDetail.getString("titlename")).
                                                                        putString(plugin_name + j + "_home1_url", aboutDetail.getString("url")).
                                                                        putString(plugin_name + j + "_home1_top", aboutDetail.has("top") ? aboutDetail.getString("top"):"1").
                                                                        putString(plugin_name + j + "_home1_bottom", aboutDetail.getString("bottom")).
                                                                        apply();
                                                            }
                                                            final String name = plugin_name + j;
                                                            app.sp.edit().putString(name + "_home1_label", channel.getString("title")).apply();
                                                            // In this listener the car icons are gated by
                                                            // config_home1_channel_value, the token that the
                                                            // bottom list also reads and writes.
                                                            if (!app.sp.getString("config_home1_channel_value", "0").equals(obj.getString("value"))) {
                                                                //删除所有插件图标，下载最新的
                                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_car_icon.png");
                                                                if (j == channelLen - 1) {
                                                                    app.sp.edit().putString("config_home1_channel_value", obj.getString("value")).apply();
                                                                }
                                                            }
                                                            // Same download rule as the other lists, using the
                                                            // _car_icon_download flags.
                                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_car_icon.png")) {
                                                                app.sp.edit().putBoolean(name + "_car_icon_download", false).apply();
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                        byte[] bytes = null;
                                                                        try {
                                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (bytes != null) {
                                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_car_icon.png", bytes);
                                                                            app.sp.edit().putBoolean(name + "_car_icon_download", true).apply();
                                                                        }
                                                                    }
                                                                }).start();
                                                            } else {
                                                                app.sp.edit().putBoolean(name + "_car_icon_download", true).apply();
                                                            }
                                                        }
                                                        // The car list order is saved under
                                                        // car_channel_names.
                                                        app.sp.edit().putString("car_channel_names", car_channel_names).apply();
                                                    } else if (obj.getString("key").equals("M4S_UserManagerView")) {
                                                        Log.e("个人中心插件信息", obj.toString());
                                                        // The personal_list entries are flattened and
                                                        // rewritten on every response, without a token
                                                        // check.
                                                        JSONArray person_list = obj.getJSONObject("data").getJSONArray("personal_list");
                                                        // The first entry is read outside the loop, so an
                                                        // empty personal_list throws here and skips the
                                                        // remaining config entries and the completion check.
                                                        JSONObject person = person_list.getJSONObject(0);
                                                        // Entries become title,type,plugin triples joined by
                                                        // ';'. For example, {Orders, 1, P} followed by
                                                        // {Help, 2, ""} gives "Orders,1,P;Help,2,null".
                                                        String user_items = person.getString("title") + "," + person.getString("type") + "," + person.getString("plugin_name");
                                                        int channelLen = person_list.length();
                                                        for (int j = 1; j < channelLen; j++) {
                                                            person = person_list.getJSONObject(j);
                                                            String plugin_name = person.getString("plugin_name");
                                                            // Only entries after the first get this
                                                            // substitution, so a blank plugin name on the first
                                                            // entry stays an empty third field.
                                                            if (plugin_name == null || plugin_name.equals("")) {
                                                                plugin_name = "null";
                                                            }
                                                            user_items += ";" + person.getString("title") + "," + person.getString("type") + "," + plugin_name;
                                                        }
                                                        app.sp.edit().putString("user_items", user_items).apply();
                                                    }
                                                }

                                                // Completion check: the loop and the service end
                                                // only when the channel, home and home bottom icon
                                                // checks and the advert flag all pass. When it
                                                // fails, the next pass a minute later sends another
                                                // request and checks again.
                                                if (Const.channelIconsDowned(app.sp)
                                                        && Const.homeChannelIconsDowned(app.sp)
                                                        && Const.home1ChannelIconsDowned(app.sp)
                                                        && app.sp.getBoolean("isAdDownloaded", false)) {
                                                    // Clearing the flag ends the while loop at its next
                                                    // test, after the current sleep; stopSelf then leads
                                                    // to onDestroy.
                                                    isRunning = false;
                                                    stopSelf();
                                                }
                                            } else {
                                                // A non-zero code reads info; if info is missing,
                                                // the JSONException is swallowed by the empty catch.
                                                Log.e("配置文件返回错误：", response.getString("info"));
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Every request error starts a new loop thread that reads
                                        // the bundled asset. The network loop keeps running and
                                        // sends another request after its sleep, so both loops can
                                        // update preferences at the same time.
                                        getConfigs();
                                    }
                                }));
                    } catch (Exception ex) {
                        // Failures while building or queueing the request are printed, and the
                        // loop carries on to its sleep instead of ending.
                        ex.printStackTrace();
                    }
                    try {
                        // One minute between passes. An interrupt only cuts the sleep short, after
                        // which the loop tests isRunning again.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signals any running loop to exit. The thread notices at its next while test, so a pass
        // in progress or a sleep finishes first.
        isRunning = false;
        Log.e("UpdateConfigService", "service onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("UpdateConfigService", "service onStartCommand()");
        // Prevents stacked loops: repeated start requests while a loop is recorded as running only
        // log. The flag is set before the thread starts, so a second call arriving in between also
        // finds it set.
        if (!isRunning) {
            isRunning = true;
            getConfigs();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again. That restarts the loop, because a new instance begins with
        // isRunning false.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means there is no binding interface; clients only start and stop this
        // service.
        return null;
    }

    /**
     * Asset variant of the update loop, started by onStartCommand and by the network variant's
     * error listener. Each pass parses the bundled config.json and applies it with the same
     * per-key rules. After the first successful pass most sections are unchanged, so later passes
     * mainly finish pending icon and advert downloads until the completion check stops the
     * service.
     */
    private void getConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set here as well, because the error listener calls this method without going
                // through onStartCommand's guard.
                isRunning = true;
                while (isRunning) {
                    // Same per-pass guard as the network loop: without preferences nothing can be
                    // applied.
                    if (app == null || app.sp == null) {
                        stopSelf();
                        break;
                    }
                    Log.e("UpdateConfigService", "service running");

                    try {

                        // Reads the whole config.json from the app's assets on each pass.
                        String json = Const.getFromAssets(UpdateConfigService.this, "config.json");
                        // A missing or empty asset ends this thread immediately without stopping
                        // the service or clearing isRunning, so onStartCommand will not start
                        // another loop while this instance lives.
                        if (json == null || "".equals(json)) {
                            return;
                        }
                        // Parsed outside the inner try, so malformed asset JSON reaches the outer
                        // catch, is printed, and the loop tries again after sleeping.
                        JSONObject response = new JSONObject(json);
                        try {
                            // The asset uses the same envelope as a server reply: code "0" and
                            // data.config_list.
                            if (response.getString("code").equals("0")) {
                                JSONArray config_list = response.getJSONObject("data").getJSONArray("config_list");
                                int configLen = config_list.length();
                                for (int i = 0; i < configLen; i++) {
                                    // Final for the same reason as in the network loop: the advert
                                    // thread reads it later.
                                    final JSONObject obj = config_list.getJSONObject(i);
                                    if (!obj.has("key")) {
                                        Log.e("配置文件缺少key参数：", obj.toString());
                                        continue;
                                    }
                                    // Same exact-match dispatch on key as the network loop;
                                    // unknown keys are passed over.
                                    if (obj.getString("key").equals("version")) {
                                        Log.e("版本", obj.toString());
                                        if (!app.sp.getString("config_ver_name", "4.0").equals(obj.getString("value"))) {
                                            app.sp.edit().
                                                    putString("config_ver_name", obj.getString("value")).
                                                    putString("config_ver_url", obj.getJSONObject("data").getString("download_url")).
                                                    apply();
                                        }

                                    } else if (obj.getString("key").equals("share_content")) {
                                        Log.e("分享文本", obj.toString());
                                        if (!app.sp.getString("config_share_value", "0").equals(obj.getString("value"))) {
                                            app.sp.edit().
                                                    putString("config_share_value", obj.getString("value")).
                                                    putString("config_share_content", obj.getJSONObject("data").getString("share_content")).
                                                    apply();
                                        }

                                    } else if (obj.getString("key").equals("sos_tel")) {
                                        Log.e("sos电话", obj.toString());
                                        if (!app.sp.getString("config_sos_value", "0").equals(obj.getString("value"))) {
                                            app.sp.edit().
                                                    putString("config_sos_value", obj.getString("value")).
                                                    putString("config_sos_tel", obj.getJSONObject("data").getString("tel")).
                                                    apply();
                                        }

                                    } else if (obj.getString("key").equals("loading")) {
                                        Log.e("广告", obj.toString());
                                        // Same advert fast path: a matching token with ad.png
                                        // present marks the advert done and moves to the next
                                        // entry.
                                        if (app.sp.getString("config_ad_value", "0").equals(obj.getString("value"))) {
                                            if (MediaFileManager.fileExists(UpdateConfigService.this, "0", "ad.png")) {
                                                //如果广告配置没有变化且之前下载过图片文件
                                                app.sp.edit().
                                                        putBoolean("isAdDownloaded", true).
                                                        apply();
                                                continue;
                                            }
                                        }
                                        // Downloads the advert on its own thread and records the
                                        // token and flag only after the file has been written.
                                        if (obj.getJSONObject("data").has("image_url")) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.e("广告图片", "开始下载广告图片");
                                                    byte[] bytes = null;
                                                    try {
                                                        bytes = MediaFileManager.downloadFile(obj.getJSONObject("data").getString("image_url"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (bytes != null) {
                                                        MediaFileManager.writeFile(UpdateConfigService.this, "0", "ad.png", bytes);
                                                        try {
                                                            app.sp.edit().
                                                                    putString("config_ad_value", obj.getString("value")).
                                                                    putBoolean("isAdDownloaded", true).
                                                                    apply();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            // Unlike the network loop, a loading entry without
                                            // image_url counts as downloaded here, so the
                                            // completion check is not held up by an advert that
                                            // has no image.
                                            app.sp.edit().putBoolean("isAdDownloaded", true).apply();
                                        }

                                    } else if (obj.getString("key").equals("company_tel")) {
                                        Log.e("电话", obj.toString());
                                        // Company numbers are flattened to "title：tel" pairs
                                        // joined by commas, and stored with their token only when
                                        // the list is non-empty.
                                        if (!app.sp.getString("tels_value", "0").equals(obj.getString("value"))) {
                                            JSONArray tel_list = obj.getJSONObject("data").getJSONArray("tel_list");
                                            if (tel_list != null && tel_list.length() > 0) {
                                                int telLen = tel_list.length();
                                                String tels = tel_list.getJSONObject(0).getString("title") + "：" + tel_list.getJSONObject(0).getString("tel");
                                                for (int j = 1; j < telLen; j++) {
                                                    tels = tels + "," + tel_list.getJSONObject(j).getString("title") + "：" + tel_list.getJSONObject(j).getString("tel");
                                                }
                                                app.sp.edit().
                                                        putString("tels_value", obj.getString("value")).
                                                        putString("tels", tels).
                                                        apply();
                                            }
                                        }

                                    } else if (obj.getString("key").equals("M4S_RepairFileView")) {
                                        Log.e("汽车配件", obj.toString());
                                        // Repair items are committed one by one as repair_parts
                                        // plus item_id plus logo or name, and the token together
                                        // with the full data JSON is applied last.
                                        if (!app.sp.getString("repair_parts_value", "0").equals(obj.getString("value"))) {
                                            JSONArray repaire_list = obj.getJSONObject("data").getJSONArray("repaire_list");
                                            int repaireLen = repaire_list.length();
                                            SharedPreferences.Editor editor = app.sp.edit();
                                            for (int j = 0; j < repaireLen; j++) {
                                                JSONObject tmpObj = repaire_list.getJSONObject(j);
                                                editor.putString("repair_parts" + tmpObj.getString("item_id") + "logo", tmpObj.getString("item_logo")).
                                                        putString("repair_parts" + tmpObj.getString("item_id") + "name", tmpObj.getString("item_name")).commit();
                                            }
                                            editor.putString("repair_parts_value", obj.getString("value")).putString("repair_parts", obj.getJSONObject("data").toString()).apply();
                                        }

                                    } else if (obj.getString("key").equals("web_url")) {
                                        Log.e("各种网址", obj.toString());
                                        // Web link settings are written per named link only on a
                                        // token change, and the token is saved last, so a failure
                                        // leaves the section to be compared again.
                                        if (!app.sp.getString("web_urls_value", "0").equals(obj.getString("value"))) {
                                            JSONObject tmpObj, urlObj;
                                            tmpObj = obj.getJSONObject("data");

                                            if (tmpObj.has("agreement_url")) {
                                                urlObj = tmpObj.getJSONObject("agreement_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("agreement_url_title", urlObj.getString("titlename")).
                                                        putString("agreement_url_url", urlObj.getString("url")).
                                                        putString("agreement_url_top", urlObj.getString("top")).
                                                        putString("agreement_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("car_knowledge_url")) {
                                                urlObj = tmpObj.getJSONObject("car_knowledge_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("car_knowledge_url_title", urlObj.getString("titlename")).
                                                        putString("car_knowledge_url_url", urlObj.getString("url")).
                                                        putString("car_knowledge_url_top", urlObj.getString("top")).
                                                        putString("car_knowledge_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("car_news_url")) {
                                                urlObj = tmpObj.getJSONObject("car_news_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("car_news_url_title", urlObj.getString("titlename")).
                                                        putString("car_news_url_url", urlObj.getString("url")).
                                                        putString("car_news_url_top", urlObj.getString("top")).
                                                        putString("car_news_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("day_luck_url")) {
                                                urlObj = tmpObj.getJSONObject("day_luck_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("day_luck_url_title", urlObj.getString("titlename")).
                                                        putString("day_luck_url_url", urlObj.getString("url")).
                                                        putString("day_luck_url_top", urlObj.getString("top")).
                                                        putString("day_luck_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("card_share_url")) {
                                                urlObj = tmpObj.getJSONObject("card_share_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("card_share_url_title", urlObj.getString("titlename")).
                                                        putString("card_share_url_url", urlObj.getString("url")).
                                                        putString("card_share_url_top", urlObj.getString("top")).
                                                        putString("card_share_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("score_url")) {
                                                urlObj = tmpObj.getJSONObject("score_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("score_url_title", urlObj.getString("titlename")).
                                                        putString("score_url_url", urlObj.getString("url")).
                                                        putString("score_url_top", urlObj.getString("top")).
                                                        putString("score_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("member_url")) {
                                                urlObj = tmpObj.getJSONObject("member_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("member_url_title", urlObj.getString("titlename")).
                                                        putString("member_url_url", urlObj.getString("url")).
                                                        putString("member_url_top", urlObj.getString("top")).
                                                        putString("member_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }

                                            if (tmpObj.has("user_guide_url")) {
                                                urlObj = tmpObj.getJSONObject("user_guide_url").getJSONObject("custom_param");
                                                app.sp.edit().

                                                        putString("user_guide_url_title", urlObj.getString("titlename")).
                                                        putString("user_guide_url_url", urlObj.getString("url")).
                                                        putString("user_guide_url_top", urlObj.getString("top")).
                                                        putString("user_guide_url_bottom", urlObj.getString("bottom")).
                                                        apply();
                                            }


                                            app.sp.edit().
                                                    putString("web_urls_value", obj.getString("value")).
                                                    apply();
                                        }
                                    } else if (obj.getString("key").equals("channel")) {
                                        Log.e("插件", obj.toString());
                                        // Channel entries are handled on every pass: labels are
                                        // rewritten each time from the asset, and icons are
                                        // deleted only when config_channel_value differs.
                                        JSONArray channel_list = obj.getJSONObject("data").getJSONArray("channel_list");
                                        String channel_names = null;
                                        int channelLen = channel_list.length();
                                        for (int j = 0; j < channelLen; j++) {
                                            final JSONObject channel = channel_list.getJSONObject(j);
                                            String plugin_name = channel.getString("plugin_name");
                                            if (j == 0) {
                                                channel_names = plugin_name;
                                            } else {
                                                channel_names += "-" + plugin_name;
                                            }
                                            if (plugin_name.equals("M4S_WebView")) {
                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                app.sp.edit().
                                                        putString("M4S_WebView" + j + "_title", aboutDetail.getString("titlename")).
                                                        putString("M4S_WebView" + j + "_url", aboutDetail.getString("url")).
                                                        putString("M4S_WebView" + j + "_top", aboutDetail.getString("top")).
                                                        putString("M4S_WebView" + j + "_bottom", aboutDetail.getString("bottom")).
                                                        apply();
                                            }
                                            final String name = plugin_name + j;
                                            app.sp.edit().putString(name + "_label", channel.getString("title")).apply();
                                            // On a token change, each icon file is deleted as its
                                            // entry is visited, and the new token is stored at the
                                            // last index.
                                            if (!app.sp.getString("config_channel_value", "0").equals(obj.getString("value"))) {
                                                //删除所有插件图标，下载最新的
                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_icon.png");
                                                if (j == channelLen - 1) {
                                                    app.sp.edit().putString("config_channel_value", obj.getString("value")).apply();
                                                }
                                            }

                                            // A missing icon gets its flag cleared and its own
                                            // download thread; a present icon is marked done.
                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_icon.png")) {
                                                app.sp.edit().putBoolean(name + "_icon_download", false).apply();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                        byte[] bytes = null;
                                                        try {
                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (bytes != null) {
                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_icon.png", bytes);
                                                            app.sp.edit().putBoolean(name + "_icon_download", true).apply();
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                app.sp.edit().putBoolean(name + "_icon_download", true).apply();
                                            }
                                        }
                                        // An empty list leaves channel_names null, which removes
                                        // the key.
                                        app.sp.edit().putString("channel_names", channel_names).apply();
                                    } else if (obj.getString("key").equals("M4S_HomePageView")) {
                                        Log.e("轮生活插件", obj.toString());
                                        // Middle list of the home page section, stored under the
                                        // _home_ keys and files and gated by
                                        // config_home_channel_value.
                                        JSONArray middle_list = obj.getJSONObject("data").getJSONArray("middle_list");
                                        String home_channel_names = null;
                                        String plugin_name;
                                        int channelLen = middle_list.length();
                                        for (int j = 0; j < channelLen; j++) {
                                            final JSONObject channel = middle_list.getJSONObject(j);
                                            plugin_name = channel.getString("plugin_name");
                                            if (j == 0) {
                                                home_channel_names = plugin_name;
                                            } else {
                                                home_channel_names += "-" + plugin_name;
                                            }
                                            final String name = plugin_name + j;
                                            app.sp.edit().putString(name + "_home_label", channel.getString("title")).apply();
                                            if (!app.sp.getString("config_home_channel_value", "0").equals(obj.getString("value"))) {
                                                //删除所有插件图标，下载最新的
                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_home_icon.png");
                                                if (j == channelLen - 1) {
                                                    app.sp.edit().putString("config_home_channel_value", obj.getString("value")).apply();
                                                }
                                            }
                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_home_icon.png")) {
                                                app.sp.edit().putBoolean(name + "_home_icon_download", false).apply();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                        byte[] bytes = null;
                                                        try {
                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (bytes != null) {
                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home_icon.png", bytes);
                                                            app.sp.edit().putBoolean(name + "_home_icon_download", true).apply();
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                app.sp.edit().putBoolean(name + "_home_icon_download", true).apply();
                                            }
                                        }
                                        app.sp.edit().putString("home_channel_names", home_channel_names).apply();
                                        //bottom_list
                                        middle_list = obj.getJSONObject("data").getJSONArray("bottom_list");
                                        // Restarted for the bottom list, whose names go to
                                        // home1_channel_names.
                                        home_channel_names = null;
                                        channelLen = middle_list.length();
                                        for (int j = 0; j < channelLen; j++) {
                                            final JSONObject channel = middle_list.getJSONObject(j);
                                            Log.e(j + "", channel.toString());
                                            plugin_name = channel.getString("plugin_name");
                                            if (j == 0) {
                                                home_channel_names = plugin_name;
                                            } else {
                                                home_channel_names += "-" + plugin_name;
                                            }

                                            // Bottom list web views: top defaults to "1", and the
                                            // other three fields are required.
                                            if (plugin_name.equals("M4S_WebView")) {
                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                app.sp.edit().
                                                        putString(plugin_name + j + "_home1_title", aboutDetail.getString("titlename")).
                                                        putString(plugin_name + j + "_home1_url", aboutDetail.getString("url")).
                                                        putString(plugin_name + j + "_home1_top", aboutDetail.has("top") ? aboutDetail.getString("top"):"1").
                                                        putString(plugin_name + j + "_home1_bottom", aboutDetail.getString("bottom")).
                                                        apply();
                                            }
                                            final String name = plugin_name + j;
                                            app.sp.edit().putString(name + "_home1_label", channel.getString("title")).apply();
                                            // Bottom list icons are deleted on a change of
                                            // config_home1_channel_value, and the new token is
                                            // stored at the last index.
                                            if (!app.sp.getString("config_home1_channel_value", "0").equals(obj.getString("value"))) {
                                                //删除所有插件图标，下载最新的
                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_home1_icon.png");
                                                if (j == channelLen - 1) {
                                                    app.sp.edit().putString("config_home1_channel_value", obj.getString("value")).apply();
                                                }
                                            }
                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_home1_icon.png")) {
                                                app.sp.edit().putBoolean(name + "_home1_icon_download", false).apply();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                        byte[] bytes = null;
                                                        try {
                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (bytes != null) {
                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home1_icon.png", bytes);
                                                            app.sp.edit().putBoolean(name + "_home1_icon_download", true).apply();
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                app.sp.edit().putBoolean(name + "_home1_icon_download", true).apply();
                                            }

                                        }
                                        app.sp.edit().putString("home1_channel_names", home_channel_names).apply();
                                    } else if (obj.getString("key").equals("M4S_CarBusiness")) {
                                        Log.e("车业务插件信息", obj.toString());
                                        // Car business entries from function_list. Labels and web
                                        // view settings share the _home1_ key names, while icons
                                        // use the _car_ files and flags.
                                        JSONArray middle_list = obj.getJSONObject("data").getJSONArray("function_list");
                                        String car_channel_names = null;
                                        String plugin_name;
                                        int channelLen = middle_list.length();
                                        for (int j = 0; j < channelLen; j++) {
                                            final JSONObject channel = middle_list.getJSONObject(j);
                                            plugin_name = channel.getString("plugin_name");
                                            if (j == 0) {
                                                car_channel_names = plugin_name;
                                            } else {
                                                car_channel_names += "-" + plugin_name;
                                            }

                                            if (plugin_name.equals("M4S_WebView")) {
                                                JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                app.sp.edit().
                                                        putString(plugin_name + j + "_home1_title", aboutDetail.getString("titlename")).
                                                        putString(plugin_name + j + "_home1_url", aboutDetail.getString("url")).
                                                        putString(plugin_name + j + "_home1_top", aboutDetail.has("top") ? aboutDetail.getString("top"):"1").
                                                        putString(plugin_name + j + "_home1_bottom", aboutDetail.getString("bottom")).
                                                        apply();
                                            }
                                            final String name = plugin_name + j;
                                            app.sp.edit().putString(name + "_home1_label", channel.getString("title")).apply();
                                            // Here the car icons use their own token,
                                            // config_car_channel_value, so a change of the bottom
                                            // list token doesn't delete car icons in this loop.
                                            if (!app.sp.getString("config_car_channel_value", "0").equals(obj.getString("value"))) {
                                                //删除所有插件图标，下载最新的
                                                MediaFileManager.delete(UpdateConfigService.this, "0", name + "_car_icon.png");
                                                if (j == channelLen - 1) {
                                                    app.sp.edit().putString("config_car_channel_value", obj.getString("value")).apply();
                                                }
                                            }
                                            // Same rule as the other lists: the flag is cleared,
                                            // then a download thread sets it once the file is
                                            // written.
                                            if (!MediaFileManager.fileExists(UpdateConfigService.this, "0", name + "_car_icon.png")) {
                                                app.sp.edit().putBoolean(name + "_car_icon_download", false).apply();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("插件图标", "开始下载" + name + "插件图标");
                                                        byte[] bytes = null;
                                                        try {
                                                            bytes = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (bytes != null) {
                                                            MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_car_icon.png", bytes);
                                                            app.sp.edit().putBoolean(name + "_car_icon_download", true).apply();
                                                        }
                                                    }
                                                }).start();
                                            } else {
                                                app.sp.edit().putBoolean(name + "_car_icon_download", true).apply();
                                            }
                                        }
                                        // Saves the car list order under car_channel_names.
                                        app.sp.edit().putString("car_channel_names", car_channel_names).apply();
                                    } else if (obj.getString("key").equals("M4S_UserManagerView")) {
                                        Log.e("个人中心插件信息", obj.toString());
                                        JSONArray person_list = obj.getJSONObject("data").getJSONArray("personal_list");
                                        // An empty personal_list throws here; the inner catch
                                        // swallows it, and the remaining entries and the
                                        // completion check are skipped for this pass.
                                        JSONObject person = person_list.getJSONObject(0);
                                        String user_items = person.getString("title") + "," + person.getString("type") + "," + person.getString("plugin_name");
                                        int channelLen = person_list.length();
                                        for (int j = 1; j < channelLen; j++) {
                                            person = person_list.getJSONObject(j);
                                            String plugin_name = person.getString("plugin_name");
                                            if (plugin_name == null || plugin_name.equals("")) {
                                                plugin_name = "null";
                                            }
                                            user_items += ";" + person.getString("title") + "," + person.getString("type") + "," + plugin_name;
                                        }
                                        app.sp.edit().putString("user_items", user_items).apply();
                                    }
                                }

                                // This check also requires the car icons, so the asset loop keeps
                                // running until car icons are present too, which the network
                                // loop's check does not require.
                                if (Const.channelIconsDowned(app.sp)
                                        && Const.homeChannelIconsDowned(app.sp)
                                        && Const.home1ChannelIconsDowned(app.sp)
                                        && Const.carChannelIconsDowned(app.sp)
                                        && app.sp.getBoolean("isAdDownloaded", false)) {
                                    isRunning = false;
                                    stopSelf();
                                }
                            } else {
                                Log.e("配置文件返回错误：", response.getString("info"));
                                // A non-zero code ends this thread without stopping the service;
                                // isRunning stays true.
                                return;
                            }
                        } catch (JSONException e) {
                        }

                    } catch (Exception ex) {
                        // Other failures, including malformed JSON from the asset, are printed,
                        // and the loop continues to its sleep.
                        ex.printStackTrace();
                    }
                    try {
                        // Waits a minute before rereading the asset, giving download threads time
                        // to finish and set their flags before the next completion check.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

}
