/*
 * Covers club topics, replies, essence posts, articles and the personal club centre by driving the
 * club tab through the UI. inTheClub opens and joins the first club, then opens its topic list,
 * and most tests start from it or from clubTab. rows returns a list's text as one string; it is
 * checked with contains and also passed as the assertion message so a failure prints the list.
 * Shares and view counts are read back from the backend's records for the user PHONE.
 */
package hk.m4s.healthRecords;

import android.view.View;
import hk.m4s.healthRecords.channel.carQuestionView.CarAskingQuestionActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CarFriendsBlogActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CarMeetDetailActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CarMyActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CarReportActivity;
import hk.m4s.healthRecords.channel.carQuestionView.MyCarBloglActivity;
import hk.m4s.healthRecords.channel.carQuestionView.MyCarMeetAnswerDetialActivity;
import hk.m4s.healthRecords.channel.carQuestionView.MyReportDetailActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Topics and replies, essence posts, articles and my car-club centre (jobs B8-B10, B12). */
public class TopicTest extends ClubRun {

    /** From the tab into the stand-in's club (深圳汉兰达车友会), joined. */
    private View inTheClub() throws Exception {
        // Opens the club list from the tab, picks the club, joins it and opens its topic list;
        // joining comes first because posting and replying are tested on this club.
        View tab = clubTab();
        row(tab, "an_list", 1);
        app.item("te_list", 1);
        app.click("join_car");
        app.item("te_list", 1);
        assertTrue(app.top() instanceof CarMeetDetailActivity);
        return tab;
    }

    @Test
    public void aMemberPostsATopicAndRepliesToIt() throws Exception {
        inTheClub();
        app.click("send_question");
        assertTrue(app.top() instanceof CarAskingQuestionActivity);
        app.type("question_et", "有人周六去梧桐山吗？");
        app.click("send_btn");
        assertTrue(app.top() instanceof CarMeetDetailActivity);
        // The new topic must appear in the club's topic list once the post screen closes.
        assertTrue(rows("te_list"), rows("te_list").contains("有人周六去梧桐山吗？"));

        app.item("te_list", 1);
        assertTrue(app.top() instanceof MyCarMeetAnswerDetialActivity);
        assertEquals("有人周六去梧桐山吗？", text("an_content"));
        assertEquals("回复(0)", text("an_counts"));
        // The reply is typed into the search_users field and sent with tv_loaing; afterwards the
        // count reads 回复(1) and the field is cleared.
        app.type("search_users", "我去，九点出发");
        app.click("tv_loaing");
        assertEquals("回复(1)", text("an_counts"));
        assertEquals("", text("search_users"));
        assertTrue(rows("an_list"), rows("an_list").contains("我去，九点出发"));
        app.click("show_share");
        app.dialog("Wechat");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A topic share is recorded with source "20", while the article share below records source
        // "0".
        JSONObject share = backend.userByPhone(PHONE).getJSONArray("shares").getJSONObject(0);
        assertEquals("20", share.getString("source"));
        assertEquals("Wechat", share.getString("share_type"));
        app.back();
        // Going back refreshes the topic list, which now shows the new reply count.
        assertTrue(rows("te_list"), rows("te_list").contains("回复(1)"));
    }

    @Test
    public void anEmptyReplyIsNotPosted() throws Exception {
        inTheClub();
        app.item("te_list", 2);
        assertEquals("周末大梅沙自驾，欢迎车友报名", text("an_content"));
        assertTrue(rows("an_list"), rows("an_list").contains("林小燕  报名，带家人一起"));
        // Sending with an empty field shows a toast, and no carSubjectReply request is made at
        // all.
        app.click("tv_loaing");
        assertEquals("请填写要回复内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("CarPhoneByData/carSubjectReply"));
    }

    @Test
    public void essencePostsOpenTheirTopic() throws Exception {
        View tab = clubTab();
        tap(tab, "jinghua_layout");
        assertTrue(app.top() instanceof CarFriendsBlogActivity);
        assertEquals("精华帖", text("te_title"));
        // The essence list keeps the essence topic and leaves out the ordinary question topic.
        String rows = rows("te_list");
        assertTrue(rows, rows.contains("周末大梅沙自驾，欢迎车友报名"));
        assertFalse(rows, rows.contains("汉兰达冬季胎压多少合适？"));
        app.item("te_list", 1);
        assertTrue(app.top() instanceof MyCarMeetAnswerDetialActivity);
        assertEquals("王建国", text("an_usere"));
    }

    @Test
    public void testDriveReportsAndModificationArticlesOpenTheirPage() throws Exception {
        View tab = clubTab();
        tap(tab, "qiche_layout");
        assertTrue(app.top() instanceof CarReportActivity);
        assertTrue(rows("te_list"), rows("te_list").contains("轮毂与刹车卡钳改装须知"));
        app.back();
        tap(tab, "shijia_layout");
        assertEquals("试驾报告", text("te_title"));
        // The test-drive list keeps only its own type, so no modification article appears.
        String rows = rows("te_list");
        assertTrue(rows, rows.contains("2027款汉兰达试驾：更安静的城市SUV"));
        assertFalse(rows, rows.contains("改装"));
        app.item("te_list", 2);
        assertTrue(app.top() instanceof MyReportDetailActivity);
        // The page loads the article's html with its keyCode N2 as a query parameter.
        assertEquals("http://img.example:20008/upload/news/2.html?keyCode=N2",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
        // Opening the article raised its lookNum, read from the second item of the type "0"
        // article list, to "1".
        assertEquals("1", ask(PHONE, "carNewsList", new JSONObject().put("type", "0")).getJSONObject("data")
                .getJSONArray("data_items").getJSONObject(1).getString("lookNum"));
        app.click("share");
        app.dialog("QQ");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JSONObject share = backend.userByPhone(PHONE).getJSONArray("shares").getJSONObject(0);
        assertEquals("0", share.getString("source"));
        assertEquals("N2", share.getString("keycode"));
        assertEquals("QQ", share.getString("share_type"));
    }

    @Test
    public void myCentreShowsMyTopicsAndReplies() throws Exception {
        View tab = inTheClub();
        app.click("send_question");
        app.type("question_et", "有人周六去梧桐山吗？");
        app.click("send_btn");
        // Replies to another club topic, so my replies list it while my own new topic appears only
        // under my posts.
        app.item("te_list", 3);
        app.type("search_users", "我也报名");
        app.click("tv_loaing");
        app.back();
        app.back();
        app.back();
        tap(tab, "search_my");
        assertTrue(app.top() instanceof CarMyActivity);
        assertEquals("车友8000", text("car_my_name"));
        // One topic and one reply are counted for this user.
        assertEquals("1", text("send_num"));
        assertEquals("1", text("replay_num"));
        assertTrue(rows("an_list"), rows("an_list").contains("有人周六去梧桐山吗？"));
        app.click("my_sends");
        assertTrue(app.top() instanceof MyCarBloglActivity);
        assertTrue(rows("te_list"), rows("te_list").contains("有人周六去梧桐山吗？"));
        app.back();
        app.click("my_replay");
        String rows = rows("te_list");
        assertTrue(rows, rows.contains("周末大梅沙自驾，欢迎车友报名"));
        assertFalse(rows, rows.contains("梧桐山"));
    }

    @Test
    public void myTopicsPastTheFirstPageLoadOnceAfterASearchOrAReturn() throws Exception {
        View tab = clubTab();
        // Backend calls made directly for club SZ-CF1 create 25 topics without going through the
        // UI.
        ask(PHONE, "carFriendInfoByCarUserInfo", new JSONObject().put("friendInfoKey", "SZ-CF1"));
        for (int i = 1; i <= 25; i++) // newest first: 第25帖 … 第6帖 on page 1, 第5帖 … 第1帖 on page 2
            ask(PHONE, "carCreateSubject", new JSONObject().put("friendInfoKey", "SZ-CF1").put("title", "第" + i + "帖"));
        tap(tab, "search_my");
        app.click("my_sends");
        assertFalse(rows("te_list"), rows("te_list").contains("第5帖"));
        app.click("xlistview_footer_content");
        // One footer click loads page 2, and 第1帖 appears exactly once.
        assertTrue(rows("te_list"), once(rows("te_list"), "第1帖"));

        app.item("te_list", 1);
        assertTrue(app.top() instanceof MyCarMeetAnswerDetialActivity);
        app.back();
        // After opening a topic and returning, a further footer click must not append page 2
        // again: 第1帖, 第5帖 and 第25帖 each appear once.
        app.click("xlistview_footer_content");
        String rows = rows("te_list");
        assertTrue(rows, once(rows, "第1帖") && once(rows, "第5帖") && once(rows, "第25帖"));

        app.type("search_users", "第1"); // 第19帖 … 第10帖 and 第1帖
        app.click("tv_loaing");
        rows = rows("te_list");
        assertTrue(rows, once(rows, "第19帖") && once(rows, "第1帖"));
        assertFalse(rows, rows.contains("第25帖"));
        // The search matches 11 topics, 第1帖 plus 第10帖 to 第19帖, fewer than a page of 20, so no
        // further page is offered and the footer is hidden.
        assertEquals(View.GONE, app.view("xlistview_footer_content").getVisibility());
    }

    private static boolean once(String rows, String title) {
        // A single occurrence is when the first and last index match; the trailing 帖 keeps "第1帖"
        // from matching inside "第11帖".
        return rows.contains(title) && rows.indexOf(title) == rows.lastIndexOf(title);
    }
}
