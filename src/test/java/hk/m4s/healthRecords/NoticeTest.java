/*
 * Seeds the backend's per-user JSON arrays (reminders, gift, activity and purchase records) before
 * the app binds, then walks the user centre through them. It covers the reminder list and detail,
 * answering a reminder, a reminder's gift grid, the push category switches, the guide page, the
 * three record lists and their empty state, and the scanner. user() registers the number with the
 * backend once and returns its record, so tests can seed data before bindThroughTheApp and read
 * back what the app changed. scan() hands the code to the app through a system property for the
 * length of one click.
 */
package hk.m4s.healthRecords;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.carbusiness.ChatActivity;
import hk.m4s.healthRecords.channel.gift.GiftDetailActivity;
import hk.m4s.healthRecords.channel.notice.NoticeDetaileActivity;
import hk.m4s.healthRecords.channel.notice.UserNoticesActivity;
import hk.m4s.healthRecords.channel.user.*;
import hk.m4s.healthRecords.db.UserDao;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static hk.m4s.healthRecords.UserCentreTest.centreView;
import static hk.m4s.healthRecords.UserCentreTest.rowWith;
import static hk.m4s.healthRecords.UserCentreTest.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, push categories, the guide, the records of gifts, activities and goods, and the scanner (J19-J26). */
public class NoticeTest extends AppRun {
    static final String PHONE = "13800138004";

    /**
     * Binds only when no record exists, so repeated calls within a test return the same record and
     * never bind twice.
     */
    private JSONObject user() throws Exception {
        if (backend.userByPhone(PHONE) == null) backend.bind(PHONE);
        return backend.userByPhone(PHONE);
    }

    /**
     * The id also builds the title and content: remind("r2", ...) has title "提醒r2" and content
     * "内容r2". is_read is "1" for read and "0" for unread.
     */
    private static JSONObject remind(String id, String type, String time, String read) throws Exception {
        return new JSONObject().put("notice_id", id).put("title", "提醒" + id).put("content", "内容" + id)
                .put("notice_time", time).put("notice_type", type).put("is_read", read);
    }

    /**
     * Shared start: bind, open the reminders from the user centre's message entry, and confirm
     * that screen is on top.
     */
    private void openReminders() throws Exception {
        bindThroughTheApp(PHONE);
        centreView(app, "user_message").performClick();
        app.settle();
        assertTrue(app.top() instanceof UserNoticesActivity);
    }

    @Test
    public void remindersAreListedNewestFirstAndReadOnceOpened() throws Exception {
        // Whatever is put into this array is what the app lists for the user.
        JSONArray reminds = standin.Backend.listOf(user(), "reminds");
        reminds.put(remind("r1", "1", "2026-11-01 09:00:00", "1"));
        reminds.put(remind("r2", "1", "2026-12-01 09:00:00", "0"));
        openReminders();
        // The row found by r2's content shows r2's title, so both come from the same record.
        assertEquals("提醒r2", ((TextView) rowWith(app, "listview", "内容r2").findViewById(R.id.notice_title)).getText().toString());
        View r2 = rowWith(app, "listview", "提醒r2");
        // r2 starts unread, so its title colour is taken as the unread colour; r1 is read and must
        // differ from it.
        int unread = ((TextView) r2.findViewById(R.id.notice_title)).getCurrentTextColor();
        assertNotEquals(unread, ((TextView) rowWith(app, "listview", "提醒r1").findViewById(R.id.notice_title)).getCurrentTextColor());
        assertTrue(shows(r2, "2026-12-01"));

        r2.performClick();
        app.settle();
        assertTrue(app.top() instanceof NoticeDetaileActivity);
        assertEquals("提醒r2", text("title"));
        assertEquals("内容r2", text("text_content"));
        // Index 1 is r2 because r1 was put first; opening the detail page marks it read on the
        // backend.
        assertEquals("1", user().getJSONArray("reminds").getJSONObject(1).getString("is_read"));
        app.back();
        // Back on the list, r2's title has left the unread colour.
        assertNotEquals(unread, ((TextView) rowWith(app, "listview", "提醒r2").findViewById(R.id.notice_title)).getCurrentTextColor());
    }

    @Test
    public void aReminderIsAnsweredAndAGiftReminderOffersItsGifts() throws Exception {
        JSONArray reminds = standin.Backend.listOf(user(), "reminds");
        // The type "4" reminder shows the my_takes button; the type "3" reminder carries a
        // gift_list that fills the grid.
        reminds.put(remind("r4", "4", "2026-12-02 09:00:00", "0"));
        JSONObject gifts = remind("r3", "3", "2026-12-01 09:00:00", "0");
        gifts.put("gift_list", new JSONArray().put(new JSONObject().put("gift_id", "g1").put("gift_name", "车载香水").put("score", "120")
                .put("left", "8").put("image_url", "http://img.example:20008/upload/gift/g1.png").put("detail_url", "http://img.example:20008/server/B10003/web/gift1.html")));
        reminds.put(gifts);
        openReminders();
        UserCentreTest.tap(app, "listview", "提醒r4");
        assertTrue(app.view("my_takes").isShown());
        app.click("my_takes");
        assertTrue(ShadowToast.showedToast("已记录，我们会尽快与您联系"));
        // Index 0 is r4, the first one put, and answering it stores reply "1".
        assertEquals("1", user().getJSONArray("reminds").getJSONObject(0).getString("reply"));
        app.back();

        UserCentreTest.tap(app, "listview", "提醒r3");
        assertTrue(app.view("score_layout").isShown());
        android.widget.GridView grid = (android.widget.GridView) app.view("girdview");
        // The first cell is built straight from the adapter; its click listener opens the gift
        // detail with the gift's id.
        View gift = grid.getAdapter().getView(0, null, grid);
        assertTrue(shows(gift, "车载香水"));
        gift.performClick();
        app.settle();
        assertTrue(app.top() instanceof GiftDetailActivity);
        assertEquals("g1", app.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void pushCategoriesAreSwitchedOffAndOn() throws Exception {
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, "提醒设置");
        assertTrue(app.top() instanceof UserPushSetActivity);
        View row = rowWith(app, "listview", "活动通知");
        row.findViewById(R.id.push_on).performClick();
        app.settle();
        // Key "3" of push_set belongs to this row's category; the first tap stores "1", and the
        // reopened row then shows the push_off image.
        assertEquals("1", user().getJSONObject("push_set").getString("3"));
        app.back();
        UserCentreTest.row(app, "提醒设置");
        row = rowWith(app, "listview", "活动通知");
        // Two drawables from one resource are different objects, so the test compares the resource
        // id each was created from.
        assertEquals(shadowOf(RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.push_off)).getCreatedFromResId(),
                shadowOf(row.findViewById(R.id.push_on).getBackground()).getCreatedFromResId());
        // A second tap switches the category back, storing "0".
        row.findViewById(R.id.push_on).performClick();
        app.settle();
        assertEquals("0", user().getJSONObject("push_set").getString("3"));
    }

    @Test
    public void theGuidePageOpens() throws Exception {
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, "使用指南");
        assertEquals("http://img.example:20008/server/B10003/web/user_guide.html?comid=B10003",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
    }

    @Test
    public void giftActivityAndGoodsRecordsListWhatWasStored() throws Exception {
        JSONObject u = user();
        standin.Backend.listOf(u, "gift_records").put(new JSONObject().put("gift_id", "g1").put("image_url", "http://img.example:20008/upload/gift/g1.png")
                .put("gift_name", "车载香水").put("get_time", "2026-10-01 10:00:00").put("is_get", "1"));
        standin.Backend.listOf(u, "activity_records").put(new JSONObject().put("activity_id", "a9").put("image_url", "http://img.example:20008/upload/a9.png")
                .put("title", "冬季安全检测").put("join_time", "2026-11-11 10:00:00").put("type", "3"));
        standin.Backend.listOf(u, "buy_records").put(new JSONObject().put("good_id", "s1").put("image_url", "http://img.example:20008/upload/s1.png")
                .put("good_name", "雨刮器").put("get_time", "2026-11-20 10:00:00").put("good_number", "2").put("is_get", "0"));
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, "兑换礼品记录");
        // Each record row shows the date part of its stored time.
        assertTrue(shows(rowWith(app, "listview", "车载香水"), "2026-10-01"));
        app.back();
        UserCentreTest.row(app, "参加活动记录");
        // An activity record of type "3" is labelled "报名类" in its row.
        assertTrue(shows(rowWith(app, "listview", "冬季安全检测"), "报名类"));
        app.back();
        UserCentreTest.row(app, "购买商品记录");
        // A purchase row shows its good_number.
        assertTrue(shows(rowWith(app, "listview", "雨刮器"), "2"));
    }

    @Test
    public void noGiftsExchangedNorGoodsBoughtShowNoRecord() throws Exception {
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, "兑换礼品记录");
        // A user with no stored records sees the norecord view on both lists.
        assertTrue(app.view("norecord").isShown());
        app.back();
        UserCentreTest.row(app, "购买商品记录");
        assertTrue(app.view("norecord").isShown());
    }

    /**
     * The property is cleared in finally even if the click throws; a system property lasts for the
     * whole JVM, so it would otherwise leak into later scans and tests.
     */
    private void scan(String code) throws Exception {
        System.setProperty("app.scan", code);
        try {
            centreView(app, "codes").performClick();
            app.settle();
        } finally {
            System.clearProperty("app.scan");
        }
    }

    @Test
    public void aScannedActivityCodeShowsItsPageAndSignsIn() throws Exception {
        bindThroughTheApp(PHONE);
        scan("http://img.example:20008/server/B10003/web/activity.html?keyCode=K2026&flag=2");
        assertTrue(app.top() instanceof WebCodeViewActivity);
        assertEquals("http://img.example:20008/server/B10003/web/activity.html?keyCode=K2026&flag=2",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
        app.click("activity_sign");
        // Signing in closes the page and adds an activity record whose title the backend supplies.
        assertFalse(app.top() instanceof WebCodeViewActivity);
        JSONObject record = user().getJSONArray("activity_records").getJSONObject(0);
        assertEquals("周末自驾游报名", record.getString("title"));

        // The same code scanned again finds the user already signed in, so a toast appears and the
        // page stays open.
        scan("http://img.example:20008/server/B10003/web/activity.html?keyCode=K2026&flag=2");
        app.click("activity_sign");
        assertTrue(ShadowToast.showedToast("您已签到"));
        assertTrue(app.top() instanceof WebCodeViewActivity);
    }

    @Test
    public void aScannedAdviserCodeBindsTheAdviserAndOpensTheChat() throws Exception {
        bindThroughTheApp(PHONE);
        scan("http://img.example:20008/server/B10003/adviser?im_id=adviser202&comid=B10003");
        assertTrue(app.top() instanceof FriendBindActivity);
        assertEquals("张美玲", text("user_name_phone"));
        assertEquals("13800002002", text("user_grade"));
        app.click("friend_bind");
        // The bind stores the adviser's id under key "2" of the user's advisers.
        assertEquals("202", user().getJSONObject("advisers").getString("2"));
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("adviser202", app.top().getIntent().getStringExtra("im_key"));
        // The adviser is also saved as a local contact with the nick from the backend.
        assertEquals("张美玲", new UserDao(RuntimeEnvironment.getApplication()).getContactList().get("adviser202").getNick());
    }
}
