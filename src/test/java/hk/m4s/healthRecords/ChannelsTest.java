/*
 * Tests for the gift, activity, insurance and lease tabs, each driven through real list rows and
 * detail screens after bindThroughTheApp. rows unwraps the header adapter so counts cover data
 * rows only. tapRow fires a listener the row's own adapter set, and pickRow goes through the
 * list's item listener with header rows skipped. Each test then checks what the app wrote, through
 * user(), which reads the backend's record for PHONE, and through calls(...) for requests that
 * must not have been sent.
 */
package hk.m4s.healthRecords;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import hk.m4s.healthRecords.channel.activity.ChannelMyActivityFragment;
import hk.m4s.healthRecords.channel.activity.MyActivityDetailActivity;
import hk.m4s.healthRecords.channel.activity.OrderActivity;
import hk.m4s.healthRecords.channel.carbusiness.SelectUserActivity;
import hk.m4s.healthRecords.channel.gift.ChannelGiftFragment;
import hk.m4s.healthRecords.channel.gift.GiftDetailActivity;
import hk.m4s.healthRecords.channel.insurance.ChannelInsuranceFragment;
import hk.m4s.healthRecords.channel.insurance.InDetilActivity;
import hk.m4s.healthRecords.channel.InsuranceRentView.ChannelInsuranceRentFragment;
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
import hk.m4s.healthRecords.channel.InsuranceRentView.TxiCarActivity;
import hk.m4s.healthRecords.channel.user.UserCarType3Activity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

import static org.junit.Assert.*;

/** Gifts, activities, insurance and lease: the main tabs, their lists, details and what the user does there. */
public class ChannelsTest extends AppRun {

    /**
     * Every test binds this phone, and user() reads the backend record under it, so the two must
     * stay in step.
     */
    static final String PHONE = "13800138000";

    // ---- helpers ----

    View in(Fragment f, String id) {
        // Resolves a view id from its name at run time. The fragment's view must already exist,
        // because getView() is dereferenced directly.
        return f.getView().findViewById(f.getResources().getIdentifier(id, "id", f.getActivity().getPackageName()));
    }

    static Adapter rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // An XListView with header rows wraps its adapter in a HeaderViewListAdapter. Unwrapping
        // it makes getCount and getView(position) count data rows only, so 10 gifts read as 10 and
        // position 0 is the first gift.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Taps a row whose adapter sets its own click listener. */
    void tapRow(AdapterView<?> list, int position) throws Exception {
        // A fresh row is built (null convertView) and clicked, which runs whatever click listener
        // the adapter attached; settle then lets the resulting screen or request finish.
        rows(list).getView(position, null, list).performClick();
        app.settle();
    }

    /** Taps a row of a list with an item listener (the header rows of an XListView come first). */
    void pickRow(AdapterView<?> list, int position) throws Exception {
        // The list's own position counts header rows, so they are added in. With one header row,
        // data row 1 becomes position 2, which is passed as both position and id.
        int at = position + (list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        app.settle();
    }

    /** Another area's endpoint a job here reads, answered in this class only while the branch lacks it. */
    JSONObject user() { return backend.userByPhone(PHONE); }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        // Returns the first object whose key matches; a null array or no match gives null, which
        // the tests use to assert that nothing was recorded.
        for (int i = 0; a != null && i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    // ---- gifts ----

    @Test
    public void aGiftIsExchangedForPointsFromTheGiftTab() throws Exception {
        bindThroughTheApp(PHONE);
        // The score is raised above the gift's price of 200 so the exchange can go through.
        user().put("score", 1000);
        ChannelGiftFragment gifts = tab(ChannelGiftFragment.class);
        AdapterView<?> list = (AdapterView<?>) in(gifts, "listview");
        // Opening the tab loads one page of 10, and onLoadMore appends the remaining 2.
        assertEquals(10, rows(list).getCount()); // the first page, loaded on open
        gifts.onLoadMore();
        app.settle();
        assertEquals(12, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        assertEquals("车载手机支架", ((TextView) first.findViewById(R.id.home_gift_name)).getText().toString());
        assertEquals("200", ((TextView) first.findViewById(R.id.home_gift_score)).getText().toString());

        tapRow(list, 0);
        assertTrue(app.top() instanceof GiftDetailActivity);
        app.click("home_gift_detail_submit");
        app.dialog("positive");
        assertTrue(ShadowToast.showedToast("兑换成功"));
        // 1000 points less the 200-point gift leaves 800.
        assertEquals(800, user().getInt("score"));
        JSONObject record = find(user().getJSONArray("gift_records"), "gift_id", "g1");
        assertEquals("车载手机支架", record.getString("gift_name"));
        assertEquals("0", record.getString("is_get"));
        assertEquals("200", user().getJSONArray("score_records").getJSONObject(0).getString("consume_score"));

        // The list is reloaded from the backend, so the stock shown in the first row reflects the
        // exchange.
        gifts.onRefresh();
        app.settle();
        assertEquals("19", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.home_gift_left)).getText().toString());
    }

    @Test
    public void tooFewPointsExchangeNothing() throws Exception {
        bindThroughTheApp(PHONE);
        // 150 is below the first gift's 200-point price.
        user().put("score", 150);
        AdapterView<?> list = (AdapterView<?>) in(tab(ChannelGiftFragment.class), "listview");
        tapRow(list, 0);
        app.click("home_gift_detail_submit");
        assertEquals("积分不够，您的积分仅剩150", ShadowToast.getTextOfLatestToast());
        // No convertGift call was made, so the shortage is caught in the app before any request.
        assertEquals(0, calls("gift/convertGift"));
        assertEquals(150, user().getInt("score"));
    }

    // ---- activities ----

    @Test
    public void signingUpForAnActivityShowsInTheActivityRecords() throws Exception {
        bindThroughTheApp(PHONE);
        AdapterView<?> list = (AdapterView<?>) in(tab(ChannelMyActivityFragment.class), "listview");
        // Same paging as the gifts: 10 on open, 12 after one load-more.
        assertEquals(10, rows(list).getCount());
        tab(ChannelMyActivityFragment.class).onLoadMore(); // the user pulls up for the next page
        app.settle();
        assertEquals(12, rows(list).getCount());
        View row = rows(list).getView(5, null, list); // 车友讲座第1期, a sign-up
        assertEquals("报名人数：", ((TextView) row.findViewById(R.id.home_activity_count_text)).getText().toString());
        tapRow(list, 5);
        assertTrue(app.top() instanceof MyActivityDetailActivity);
        assertEquals("我要报名", text("home_activity_detail_submit"));
        app.click("home_activity_detail_submit");
        app.dialog("positive");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // After the sign-up the same button switches to the cancel label, and the backend holds a
        // record of type "3" for activity a6.
        assertEquals("我要取消报名", text("home_activity_detail_submit"));
        JSONObject record = find(user().getJSONArray("activity_records"), "activity_id", "a6");
        assertEquals("3", record.getString("type"));
        assertEquals("车友讲座第1期", record.getString("title"));

        app.back();
        // After the refresh, the row's sign-up count reads "1", the user just added.
        tab(ChannelMyActivityFragment.class).onRefresh();
        app.settle();
        row = rows(list).getView(5, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.home_activity_count)).getText().toString());

        // Row 3 uses the care wording, and the record it leaves has type "4".
        tapRow(list, 3); // a care activity (type 4)
        assertEquals("我要关爱", text("home_activity_detail_submit"));
        app.click("home_activity_detail_submit");
        app.dialog("positive");
        assertEquals("关爱成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", find(user().getJSONArray("activity_records"), "activity_id", "a4").getString("type"));

        app.back();
        tapRow(list, 2); // an activity with its own buttons
        // Row 2's detail screen builds its own row of three buttons; the first one opens the
        // SelectUserActivity screen.
        android.view.ViewGroup buttons = (android.view.ViewGroup) app.view("lineartLayout");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(3, buttons.getChildCount());
        assertEquals("咨询顾问", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("我要报名", ((TextView) buttons.getChildAt(2)).getText().toString());
        buttons.getChildAt(0).performClick();
        app.settle();
        assertTrue(app.top() instanceof SelectUserActivity);
    }

    @Test
    public void anActivitysOwnSignUpButtonFollowsTheSignUp() throws Exception {
        bindThroughTheApp(PHONE);
        tapRow((AdapterView<?>) in(tab(ChannelMyActivityFragment.class), "listview"), 2);
        // The third of those buttons is kept as a reference, so the label is checked on that same
        // view as it flips to cancel and back.
        TextView signUp = (TextView) ((android.view.ViewGroup) app.view("lineartLayout")).getChildAt(2);
        signUp.performClick();
        app.dialog("positive");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我要取消报名", signUp.getText().toString());
        signUp.performClick();
        app.dialog("positive");
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我要报名", signUp.getText().toString());
    }

    @Test
    public void anExpiredActivityIsRefused() throws Exception {
        bindThroughTheApp(PHONE);
        AdapterView<?> list = (AdapterView<?>) in(tab(ChannelMyActivityFragment.class), "listview");
        // Row 4's validity time has passed; the refusal comes without any joinSignUpActivity
        // request.
        tapRow(list, 4);
        app.click("home_activity_detail_submit");
        app.dialog("positive");
        assertEquals("活动已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("activity/joinSignUpActivity"));
    }

    @Test
    public void anActivityIsJoinedOnItsLastValidDay() throws Exception {
        // Reaches the backend's private data object by reflection and sets row 4's vaild_time to
        // 23:59:59 today. This happens before binding, so the app loads the edited fixture. A
        // request then goes out, which shows the expiry check still counts the remaining hours of
        // the day as valid.
        java.lang.reflect.Field data = Backend.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JSONObject) data.get(backend)).getJSONArray("activity_list").getJSONObject(4)
                .put("vaild_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:59");
        bindThroughTheApp(PHONE);
        tapRow((AdapterView<?>) in(tab(ChannelMyActivityFragment.class), "listview"), 4);
        app.click("home_activity_detail_submit");
        app.dialog("positive");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls("activity/joinSignUpActivity"));
    }

    @Test
    public void aPaidActivityIsOrderedAndThePayNotMadeIsShown() throws Exception {
        bindThroughTheApp(PHONE);
        AdapterView<?> list = (AdapterView<?>) in(tab(ChannelMyActivityFragment.class), "listview");
        // Row 1 is a paid activity: confirming opens the order screen instead of signing up.
        tapRow(list, 1);
        app.click("home_activity_detail_submit");
        app.dialog("positive");
        assertTrue(app.top() instanceof OrderActivity);
        assertEquals("空调清洗套餐", text("home_order_name"));
        app.click("home_order_add");
        app.click("home_order_add");
        // The count stops at 3 even if the add button is pressed again.
        app.click("home_order_add"); // at most 3
        assertEquals("3", text("home_order_count"));
        app.click("home_order_zfb");
        app.click("home_order_order");
        app.settle(600, 5000);
        // The payment fails, so the order is stored with state "0" for the three units ordered,
        // and no activity record is made.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JSONObject order = user().getJSONArray("pay_orders").getJSONObject(0);
        assertEquals("297.00", order.getString("money"));
        assertEquals("0", order.getString("state"));
        assertNull(find(user().optJSONArray("activity_records"), "activity_id", "a2"));
        // Nothing is left in PayTask.nextResult after the attempt.
        assertNull(PayTask.nextResult);
    }

    // ---- insurance and lease ----

    @Test
    public void anInsuranceProductOfATagIsRequested() throws Exception {
        bindThroughTheApp(PHONE);
        ChannelInsuranceFragment insurance = tab(ChannelInsuranceFragment.class);
        AdapterView<?> tags = (AdapterView<?>) in(insurance, "show_tabs");
        // Selecting the second tag reloads the product list under it with 3 products.
        pickRow(tags, 1); // 买保险
        AdapterView<?> list = (AdapterView<?>) in(insurance, "listviews");
        assertEquals(3, rows(list).getCount());
        pickRow(list, 1);
        assertTrue(app.top() instanceof InDetilActivity);
        assertEquals("我要买保险", text("my_go"));
        app.click("my_go");
        // The first press stores a request for product i4; the second press only shows the
        // already-submitted toast.
        assertEquals("i4", user().getJSONArray("insurance_requests").getJSONObject(0).getString("insurance_id"));
        app.click("my_go");
        assertEquals("您已提交过申请，请等待顾问联系", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLeaseProductIsRequestedAndACarOfferedForRent() throws Exception {
        bindThroughTheApp(PHONE);
        ChannelInsuranceRentFragment lease = tab(ChannelInsuranceRentFragment.class);
        assertEquals("租赁金融", ((TextView) in(lease, "title")).getText().toString());
        AdapterView<?> list = (AdapterView<?>) in(lease, "listview");
        // The lease tab opens on its first tag with 2 products.
        assertEquals(2, rows(list).getCount());
        pickRow(list, 0);
        assertTrue(app.top() instanceof FinalDetilActivity);
        assertEquals("按揭分期详情", text("web_title"));
        app.click("my_go");
        JSONObject request = user().getJSONArray("common_requests").getJSONObject(0);
        assertEquals("l1", request.getString("id"));
        // A lease request is stored under common_requests with type "2".
        assertEquals("2", request.getString("type"));
        app.back();

        // The third tag shows the sale_car entry for offering one's own car.
        pickRow((AdapterView<?>) in(lease, "show_tabs"), 2); // 汽车租赁
        assertEquals(View.VISIBLE, in(lease, "sale_car").getVisibility());
        // The car-type picker's result is preset in its static fields, so the form opens with this
        // type already filled in.
        UserCarType3Activity.carTypeName = "丰田/凯美瑞/2024款"; // as the car-type picker hands it back
        UserCarType3Activity.carTypeId = "3001";
        in(lease, "sale_car").performClick();
        app.settle();
        assertTrue(app.top() instanceof TxiCarActivity);
        assertEquals("丰田/凯美瑞/2024款", text("user_car_cartype"));
        app.type("user_car_carnum", "A1234");
        app.click("user_car_add_commit");
        // A plate of 5 characters is refused with the six-character rule, and no offer is stored.
        assertEquals("车牌号必须为6位", ShadowToast.getTextOfLatestToast());
        assertNull(user().optJSONArray("lease_offers"));

        app.click("user_car_province");
        // Picking a province from the grid puts its character in front of the number, which gives
        // the stored plate 苏A12345.
        app.item("gridview", 13); // 苏
        app.type("user_car_carnum", "A12345");
        app.type("user_car_km", "30000");
        app.type("user_car_money", "260");
        app.click("user_car_add_commit");
        assertTrue(ShadowToast.showedToast("提交成功"));
        JSONObject offer = user().getJSONArray("lease_offers").getJSONObject(0);
        assertEquals("苏A12345", offer.getString("car_plate"));
        assertEquals("3001", offer.getString("car_type_id"));
        lease.onRefresh();
        app.settle();
        // After the refresh, the tab lists the 2 rental cars plus the 1 offer just made.
        assertEquals(3, rows(list).getCount()); // the two rental cars and the one offered
    }
}
