/*
 * Tests the home tab, the company phone list, two car-business channels (insurance and albums),
 * the web tab, web page bars and the store map, each after binding PHONE. The helpers find a
 * main-screen tab fragment through the pager's fragment tags, find views by id name within a root,
 * and find car-business menu items by their visible label. Intents sent out of the app are read
 * from app.outside, and requests the app makes are checked in the user's stored callbacks and
 * shares.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.activity.MyActivityActivity;
import hk.m4s.healthRecords.channel.activity.MyActivityDetailActivity;
import hk.m4s.healthRecords.channel.carbusiness.ChannelCarBusinessFragment;
import hk.m4s.healthRecords.channel.gift.GiftActivity;
import hk.m4s.healthRecords.channel.home.ChannelHomeFragment;
import hk.m4s.healthRecords.channel.home.TelActivity;
import hk.m4s.healthRecords.channel.insurance.InDetilActivity;
import hk.m4s.healthRecords.channel.insurance.InsuranceActivity;
import hk.m4s.healthRecords.channel.photoview.PhotoActivity;
import hk.m4s.healthRecords.channel.photoview.PhotoLookActivity;
import hk.m4s.healthRecords.channel.repairs.OrderRepairsActivity;
import hk.m4s.healthRecords.channel.web.ChannelWebFragment;
import hk.m4s.healthRecords.channel.web.WebMapActivity;
import hk.m4s.healthRecords.channel.web.WebViewActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and its phone list, the car-business tab's channels (insurance, albums), web pages and the store map. */
public class HomeTest extends AppRun {

    static final String PHONE = "13800138000";

    /** The main screen's tab fragment of a class (found through the pager adapter's tags). */
    @Override
    protected <T extends Fragment> T tab(Class<T> c) throws Exception {
        // A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
        // first page whose fragment is of class c is returned, and a page not yet created gives
        // null, which isInstance rejects.
        FragmentActivity main = (FragmentActivity) app.top();
        ViewPager pager = (ViewPager) app.view("pager");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no tab " + c.getSimpleName());
    }

    View in(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    String textIn(View root, String id) { return ((TextView) in(root, id)).getText().toString(); }

    /** The car-business menu item that shows a label. */
    void tapChannel(String label) throws Exception {
        // Each menu child's whole subtree is searched, so the label may sit at any depth. fail()
        // ends the test when no item shows it.
        ViewGroup menu = (ViewGroup) in(tab(ChannelCarBusinessFragment.class).getView(), "id_menulayout");
        for (int i = 0; i < menu.getChildCount(); i++)
            if (hasText(menu.getChildAt(i), label)) { menu.getChildAt(i).performClick(); app.settle(); return; }
        fail("no channel " + label);
    }

    static boolean hasText(View v, String text) {
        // Only an exact match of the whole text counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void theHomeTabShowsTheDayItsPromotionsAndOpensItsChannels() throws Exception {
        // The city is set before binding, so the home tab is built with it.
        System.setProperty("app.city", "深圳");
        bindThroughTheApp(PHONE);
        View home = tab(ChannelHomeFragment.class).getView();
        assertEquals("深圳", textIn(home, "home_city"));
        Calendar now = Calendar.getInstance();
        // The day is compared with today's date, so the check holds on whatever day the test runs.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), textIn(home, "home_day"));
        assertEquals("26℃", textIn(home, "home_degree"));
        assertEquals("适宜洗车", textIn(home, "home_wash"));
        assertNotNull(((ImageView) in(home, "home_weather")).getDrawable());

        ViewPager ads = (ViewPager) in(home, "pager1");
        assertEquals(4, ads.getAdapter().getCount()); // the promotions still running
        View first = ((ViewGroup) ads.getChildAt(0)).getChildAt(0); // the page's fragment view (in the support library's frame)
        assertEquals("新春保养礼包免费领", textIn(first, "home_top_title"));
        first.performClick();
        app.settle();
        assertTrue(app.top() instanceof MyActivityDetailActivity);
        assertEquals("我要领取", text("home_activity_detail_submit"));
        app.back();

        in(home, "home_middle2").performClick(); // the second middle icon: 礼品
        app.settle();
        assertTrue(app.top() instanceof GiftActivity);
        assertEquals("礼品", text("title"));
        app.back();
        in(home, "home_middle1").performClick();
        app.settle();
        assertTrue(app.top() instanceof MyActivityActivity);
        assertEquals("活动", text("title"));
        app.click("xlistview_footer_content"); // the second and last page
        assertEquals(View.GONE, app.view("xlistview_footer_content").getVisibility());
        ListView activities = (ListView) app.view("listview");
        // getView goes through the header-wrapped adapter, so the header count is added: the
        // twelfth activity sits at header count plus 11.
        activities.getAdapter().getView(activities.getHeaderViewsCount() + 11, null, activities).performClick();
        app.settle();
        assertTrue(app.top() instanceof MyActivityDetailActivity);
        app.back(); // the list is shown from its first page again, with the rest still to load
        assertEquals(View.VISIBLE, app.view("xlistview_footer_content").getVisibility());
        app.back();

        in(home, "home_news").performClick();
        app.settle();
        assertTrue(app.top() instanceof WebViewActivity);
        // The news icon opens its page in WebViewActivity with the bottom bar shown.
        assertEquals("http://img.example:20008/server/B10003/web/car_news.html",
                shadowOf((WebView) app.view("webview")).getLastLoadedUrl());
        assertEquals(View.VISIBLE, app.view("web_bottom").getVisibility());
    }

    @Test
    public void aCompanyPhoneIsCalledBackFromThePhoneList() throws Exception {
        bindThroughTheApp(PHONE);
        in(tab(ChannelHomeFragment.class).getView(), "home_tel").performClick();
        app.settle();
        assertTrue(app.top() instanceof TelActivity);
        ListView phones = (ListView) app.view("listview");
        // Three numbers are listed, and row 2 is road rescue.
        assertEquals(3, phones.getAdapter().getCount());
        View rescue = phones.getAdapter().getView(2, null, phones);
        assertEquals("道路救援", textIn(rescue, "tel_title"));
        assertEquals("4008009999", textIn(rescue, "tel_number"));
        rescue.performClick();
        app.settle();
        // One tap records a callback for that number in the backend and sends a tel: intent out of
        // the app.
        assertEquals("4008009999", backend.userByPhone(PHONE).getJSONArray("callbacks").getJSONObject(0).getString("phone"));
        assertEquals("tel:4008009999", app.outside.get(app.outside.size() - 1).getData().toString());
    }

    @Test
    public void anInsuranceProductOfTheCarBusinessTabIsSharedAndCalledBack() throws Exception {
        bindThroughTheApp(PHONE);
        tapChannel("保险");
        assertTrue(app.top() instanceof InsuranceActivity);
        assertEquals("保险", text("name"));
        AdapterView<?> list = (AdapterView<?>) app.view("listviews");
        list.performItemClick(null, 2, 2); // the second product of 延保 (row 0 is the list's header)
        app.settle();
        assertTrue(app.top() instanceof InDetilActivity);
        assertEquals("我要延保", text("my_go"));
        app.click("web_phone");
        JSONObject lead = backend.userByPhone(PHONE).getJSONArray("callbacks").getJSONObject(0);
        // The callback carries the product's key, i2, and type, 7. The share below records the
        // same two values under other names.
        assertEquals("i2", lead.getString("html_key"));
        assertEquals("7", lead.getString("html_type"));
        app.click("share");
        // Sharing goes through a chooser dialog, and picking Wechat records the share.
        app.dialog("Wechat");
        JSONObject share = backend.userByPhone(PHONE).getJSONArray("shares").getJSONObject(0);
        assertEquals("7", share.getString("source"));
        assertEquals("i2", share.getString("keycode"));
    }

    @Test
    public void anAlbumOfTheCarBusinessTabOpensItsPhotos() throws Exception {
        bindThroughTheApp(PHONE);
        tapChannel("相册");
        assertTrue(app.top() instanceof PhotoActivity);
        ListView albums = (ListView) app.view("listviews");
        assertEquals(4, albums.getAdapter().getCount());
        View trip = albums.getAdapter().getView(1, null, albums);
        assertEquals("自驾游相册", textIn(trip, "photo_names"));
        // The album opens from the photo_click view inside the row, not from the row itself.
        in(trip, "photo_click").performClick();
        app.settle();
        assertTrue(app.top() instanceof PhotoLookActivity);
        assertEquals("自驾游相册", text("title"));
        // The album has 5 photos, and the caption counts from 1.
        assertEquals(5, ((ViewPager) app.view("viewpager")).getAdapter().getCount());
        assertEquals("自驾游相册 第1张", text("photo_info"));
    }

    @Test
    public void theWebTabShowsTheBarsItsSettingsAskFor() throws Exception {
        bindThroughTheApp(PHONE);
        View web = tab(ChannelWebFragment.class).getView();
        // The web tab shows its title and bottom bar and loads its page from the image host.
        assertEquals("汽车资讯", textIn(web, "web_title"));
        assertEquals(View.VISIBLE, in(web, "web_bottom").getVisibility());
        assertEquals("http://img.example:20008/server/B10003/web/news.html",
                shadowOf((WebView) in(web, "webview")).getLastLoadedUrl());

        app.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "安全页面").putExtra("url", "https://img.example/secure.html"));
        // With only a title and a url in the intent, the page loads as given and web_top stays
        // hidden.
        assertEquals("https://img.example/secure.html", shadowOf((WebView) app.view("webview")).getLastLoadedUrl());
        assertEquals(View.GONE, app.view("web_top").getVisibility());
    }

    @Test
    public void theStoreMapShowsTheStoreAndBooksARepairThere() throws Exception {
        bindThroughTheApp(PHONE);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), WebMapActivity.class) // as StoreTwoActivity sends it
                .putExtra("web_url", "http://img.example:20008/server/B10003/web/store12.html").putExtra("web_tel", "075512345678")
                .putExtra("latitude", "22.5431").putExtra("type", "1").putExtra("compny_id", "S12")
                .putExtra("longitude", "114.0579").putExtra("name", "深圳福田维修中心"));
        assertEquals("商家详情", text("web_title"));
        app.click("web_city");
        // web_city opens the map outside the app with a geo URI built from the intent's latitude,
        // longitude and name.
        Intent map = app.outside.get(app.outside.size() - 1);
        assertEquals("geo:22.5431,114.0579?q=深圳福田维修中心", map.getData().toString());
        // Booking hands the store's compny_id and name on to OrderRepairsActivity.
        app.click("my_repaires");
        assertTrue(app.top() instanceof OrderRepairsActivity);
        assertEquals("S12", app.top().getIntent().getStringExtra("compny_id"));
        assertEquals("深圳福田维修中心", app.top().getIntent().getStringExtra("compny_name"));
    }
}
