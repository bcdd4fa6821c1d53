package hk.m4s.healthRecords;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import hk.m4s.healthRecords.channel.insurance.InDetilActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;

/** The shared jobs other screens call: location, share, call-back. */
public class SharedJobsTest extends AppRun {

    @After
    public void clearPosition() {
        System.clearProperty("app.latitude");
        System.clearProperty("app.longitude");
        System.clearProperty("app.city");
    }

    @Test
    public void theDevicesPositionReachesTheKeysTheScreensRead() throws Exception {
        System.setProperty("app.latitude", "23.1291");
        System.setProperty("app.longitude", "113.2644");
        System.setProperty("app.city", "广州");
        bindThroughTheApp("13800138001");
        tab("M4S_HomePageView");
        assertEquals("广州", text("home_city"));
        assertEquals(23.1291, Double.longBitsToDouble(sp().getLong("latitude", 0)), 1e-9);
        assertEquals(113.2644, Double.longBitsToDouble(sp().getLong("longitude", 0)), 1e-9);
        assertTrue(sp().getString("addr", "").startsWith("广州"));
        assertEquals("油尖旺区", sp().getString("areaName", null));
    }

    @Test
    public void aShareOnAPickedPlatformIsStoredWithThatPlatform() throws Exception {
        bindThroughTheApp("13800138002");
        tab("M4S_UserManagerView");
        clickRow("软件分享");
        String panel = app.screen();
        for (String p : new String[]{"QZone", "QQ", "Wechat", "WechatMoments", "取消"}) assertTrue(panel, panel.contains('"' + p + '"'));
        assertEquals(0, calls("share/shareActivity")); // nothing is sent before a platform is picked
        app.dialog("WechatMoments");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JSONArray shares = backend.userByPhone("13800138002").getJSONArray("shares");
        assertEquals(1, shares.length());
        JSONObject share = shares.getJSONObject(0);
        assertEquals("1", share.getString("source"));
        assertEquals("WechatMoments", share.getString("share_type"));
    }

    @Test
    public void aCancelledShareIsNotSent() throws Exception {
        bindThroughTheApp("13800138003");
        tab("M4S_UserManagerView");
        clickRow("软件分享");
        app.dialog("取消");
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, calls("share/shareActivity"));
        assertFalse(backend.userByPhone("13800138003").has("shares"));
    }

    @Test
    public void aCallBackFromAnInsuranceDetailIsStoredAndDialled() throws Exception {
        bindThroughTheApp("13800138004");
        openInsuranceDetail();
        app.click("web_phone");
        JSONObject lead = backend.userByPhone("13800138004").getJSONArray("callbacks").getJSONObject(0);
        assertEquals("4008001234", lead.getString("phone"));
        assertEquals("INS7", lead.getString("html_key"));
        assertEquals("4", lead.getString("html_type"));
        Intent dialled = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, dialled.getAction());
        assertEquals("tel:4008001234", dialled.getData().toString());
    }

    @Test
    public void aCallBackTheServerRefusesIsNotDialled() throws Exception {
        bindThroughTheApp("13800138005");
        backend.bind("13800138005"); // bound again elsewhere: this device's token is no longer known
        openInsuranceDetail();
        int outside = app.outside.size();
        app.click("web_phone");
        assertEquals(1, calls("wheelLife/callTel"));
        assertEquals(outside, app.outside.size());
        assertFalse(backend.userByPhone("13800138005").has("callbacks"));
    }

    // ---- helpers ----

    /** The insurance detail as InsuranceActivity opens it from its list. */
    private void openInsuranceDetail() throws Exception {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), InDetilActivity.class)
                .putExtra("tag_id", "2").putExtra("titel", "交强险").putExtra("imgae_url", "http://img.example/ins.png")
                .putExtra("insurance_type_id", "1").putExtra("insurance_id", "INS7").putExtra("tel", "4008001234")
                .putExtra("url", "http://img.example:20008/html/insurance.html?keycode=INS7&comid=B10003"));
    }

    private void tab(String plugin) throws Exception {
        int i = Arrays.asList(sp().getString("channel_names", "").split("-")).indexOf(plugin);
        ((ViewPager) app.view("pager")).setCurrentItem(i);
        app.settle();
    }

    /** Taps the row of a list on the screen that shows this text, as the user does. */
    private void clickRow(String label) throws Exception {
        View row = findRow(app.top().getWindow().getDecorView(), label);
        assertNotNull("no row " + label, row);
        row.performClick();
        app.settle();
    }

    private static View findRow(View v, String label) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, label)) return row;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((ViewGroup) v).getChildAt(i), label);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
