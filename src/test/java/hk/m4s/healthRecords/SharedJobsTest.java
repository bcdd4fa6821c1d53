/*
 * Checks the shared location, share and call-back jobs as other screens trigger them. The device
 * position is set through the app.latitude, app.longitude, app.city and app.address system
 * properties. The share tests capture System.out, where a share prints its parameters, and count
 * backend calls by path. The call-back tests read the user's callbacks list and the last outside
 * intent.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import org.json.JSONArray;
import org.json.JSONObject;
import hk.m4s.healthRecords.channel.insurance.InDetilActivity;
import hk.m4s.healthRecords.channel.repairs.ServerDetileActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.Assert.*;

/** The shared jobs other screens call: location, share, call-back. */
public class SharedJobsTest extends AppRun {

    /**
     * System properties are global to the JVM, so without this clearing a position set by one test
     * would still be there in the next test.
     */
    @After
    public void clearPosition() {
        System.clearProperty("app.latitude");
        System.clearProperty("app.longitude");
        System.clearProperty("app.city");
        System.clearProperty("app.address");
    }

    /**
     * Latitude and longitude are stored in preferences as the long bits of a double, hence
     * Double.longBitsToDouble. The stored address begins with the city given. areaName comes back
     * as 油尖旺区 although no area was set.
     */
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

    /**
     * Only a latitude and an address without a city are set, so addr holds the address unchanged.
     */
    @Test
    public void aPositionWhoseAddressLacksTheCityIsStoredWhole() throws Exception {
        System.setProperty("app.latitude", "22.2988");
        System.setProperty("app.address", "九龙弥敦道");
        bindThroughTheApp("13800138006");
        assertEquals(22.2988, Double.longBitsToDouble(sp().getLong("latitude", 0)), 1e-9);
        assertEquals("九龙弥敦道", sp().getString("addr", null));
    }

    /**
     * The panel lists four platforms plus cancel, and nothing is sent until one is picked.
     * System.out is swapped for a UTF-8 stream with autoflush and restored in finally, so a
     * failing pick cannot leave output redirected. The printed titleUrl is the page URL with the
     * user's client_key, type=QQ_share and comid appended. The stored share records source "4",
     * the insurance id and the platform.
     */
    @Test
    public void aShareOnAPickedPlatformIsPostedWithTheUsersKeyAndStored() throws Exception {
        bindThroughTheApp("13800138002");
        openInsuranceDetail();
        app.click("share");
        String panel = app.screen();
        for (String p : new String[]{"QZone", "QQ", "Wechat", "WechatMoments", "取消"}) assertTrue(panel, panel.contains('"' + p + '"'));
        assertEquals(0, calls("share/shareActivity")); // nothing is sent before a platform is picked
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            app.dialog("QQ");
        } finally {
            System.setOut(out);
        }
        String key = backend.userByPhone("13800138002").getString("client_key");
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("SHARE QQ: title=车主俱乐部, text=交强险, "
                + "url=http://img.example:20008/html/insurance.html?keycode=INS7&comid=B10003, "
                + "titleUrl=http://img.example:20008/html/insurance.html?keycode=INS7&comid=B10003&key=" + key + "&type=QQ_share&comid=B10003"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JSONArray shares = backend.userByPhone("13800138002").getJSONArray("shares");
        assertEquals(1, shares.length());
        JSONObject share = shares.getJSONObject(0);
        assertEquals("4", share.getString("source"));
        assertEquals("INS7", share.getString("keycode"));
        assertEquals("QQ", share.getString("share_type"));
    }

    /**
     * The booking result page is opened with the application as context. Picking 取消 shows the
     * cancel toast, closes the panel, makes no share call and leaves the user without a shares
     * key.
     */
    @Test
    public void aCancelledShareIsNotSent() throws Exception {
        bindThroughTheApp("13800138003");
        // the repair booking's result page, as the booking screen opens it; it shares with the app as context
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ServerDetileActivity.class).putExtra("info", "预约成功")
                .putExtra("title", "预约维修").putExtra("order_id", "R1").putExtra("types", "0"));
        app.click("share_button");
        app.dialog("取消");
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, calls("share/shareActivity"));
        assertFalse(backend.userByPhone("13800138003").has("shares"));
    }

    /**
     * web_phone stores a call-back whose phone comes from the tel extra and whose html_key comes
     * from insurance_id, with html_type "4". It then sends an ACTION_CALL intent for that number.
     */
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

    /**
     * Binding the phone again drops this device's token. The callTel request is still made once,
     * but no dial intent is sent and no call-back is stored.
     */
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
        // The url carries keycode INS7 and comid B10003, which the share test expects back in the
        // printed url and titleUrl.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), InDetilActivity.class)
                .putExtra("tag_id", "2").putExtra("titel", "交强险").putExtra("imgae_url", "http://img.example/ins.png")
                .putExtra("insurance_type_id", "1").putExtra("insurance_id", "INS7").putExtra("tel", "4008001234")
                .putExtra("url", "http://img.example:20008/html/insurance.html?keycode=INS7&comid=B10003"));
    }

    /**
     * Finds the plugin's position in the "-"-separated channel_names preference and selects that
     * page on the pager directly, without tapping the indicator. indexOf returns -1 for a name
     * that is not listed.
     */
    private void tab(String plugin) throws Exception {
        int i = Arrays.asList(sp().getString("channel_names", "").split("-")).indexOf(plugin);
        ((ViewPager) app.view("pager")).setCurrentItem(i);
        app.settle();
    }
}
