/*
 * Checks the question tab of the main screen. openTechTab binds a phone, then pages the main
 * ViewPager to the channel named M4S_CarClubView in the stored channel_names list. Tests ask a
 * quick question or a full one with a photo, open and reply to a question, page through replies,
 * and open a knowledge item. The backend's stored questions are read through TechApi.allQuestions,
 * and calls() shows that empty input never reaches the backend.
 */
package hk.m4s.healthRecords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import hk.m4s.healthRecords.channel.carclub.ClubAskingQuestionActivity;
import hk.m4s.healthRecords.channel.carclub.MyAnswerDetialActivity;
import hk.m4s.healthRecords.channel.carclub.MyQuestionDetialActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.TechApi;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "车问" tab's questions: the counters and quick question (A1), asking (A14), the lists and replies (A2, A3), knowledge (A4). */
public class TechQuestionTest extends AppRun {
    /**
     * The number these tests bind; the tab's counters and lists belong to this user.
     */
    static final String PHONE = "13800138000";

    /** Binds through the app and turns to the "车问" tab. */
    static void openTechTab(AppRun t) throws Exception {
        t.bindThroughTheApp(PHONE);
        // channel_names is stored as dash-separated names, and the page index equals the name's
        // position in it; indexOf returns -1 when the name is missing.
        String[] names = t.sp().getString("channel_names", "").split("-");
        ((ViewPager) t.app.view("pager")).setCurrentItem(Arrays.asList(names).indexOf("M4S_CarClubView"));
        t.app.settle();
    }

    private JSONArray questions() throws Exception {
        // Each test asks a single question, so index 0 is always that question.
        return TechApi.allQuestions(backend);
    }

    @Test
    public void aQuickQuestionIsStoredAndCountedOnTheTab() throws Exception {
        openTechTab(this);
        app.type("search_et", "发动机抖动怎么办");
        app.click("send_replay");
        assertTrue(ShadowToast.showedToast("提问成功"));
        assertEquals("", text("search_et"));
        // After one quick question, the total reads 1 while the replied counter stays 0; it only
        // rises after a reply, as a later test shows.
        assertEquals("1", text("all_number"));
        assertEquals("0", text("local_ranking_number"));
        assertEquals("发动机抖动怎么办", questions().getJSONObject(0).getString("intro"));
    }

    @Test
    public void anEmptyQuickQuestionIsNotSent() throws Exception {
        openTechTab(this);
        // Input of only spaces counts as empty, so no questionQuick call is made.
        app.type("search_et", "  ");
        app.click("send_replay");
        assertEquals("请输入您要提问的问题!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("CarPhoneByData/questionQuick"));
    }

    @Test
    public void aQuestionAskedWithAPhotoIsListed() throws Exception {
        openTechTab(this);
        app.click("answter_layout");
        Activity ask = app.top();
        assertTrue(ask instanceof ClubAskingQuestionActivity);
        app.type("question_et", "刹车有异响");
        app.click("add_img");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 拍照
        app.settle();
        // The last outside intent is the camera request. Its result is fed back with a 40 × 30
        // bitmap in the "data" extra, which makes the first image slot visible.
        Intent camera = app.outside.get(app.outside.size() - 1);
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        app.settle();
        assertEquals(View.VISIBLE, app.view("img1").getVisibility());
        app.click("send_btn");
        assertTrue(ShadowToast.showedToast("提问成功"));
        assertTrue(app.top() instanceof MainActivity);

        app.click("question_layout");
        ListView list = (ListView) app.view("te_list");
        // The adapter count minus headers and footers leaves exactly the one question asked.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // imgUrl is stored as a JSON string that holds an array; its first entry's image_url
        // points under the upload path.
        JSONArray imgs = new JSONArray(questions().getJSONObject(0).getString("imgUrl"));
        assertTrue(imgs.getJSONObject(0).getString("image_url").startsWith("http://img.example/upload/files/"));
    }

    @Test
    public void anEmptyQuestionIsNotSent() throws Exception {
        openTechTab(this);
        app.click("answter_layout");
        app.click("send_btn");
        assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("CarPhoneByData/questionInfo"));
    }

    @Test
    public void aQuestionIsReadAndRepliedToThenListedAsReplied() throws Exception {
        openTechTab(this);
        app.type("search_et", "轮胎多久换一次");
        app.click("send_replay");
        app.click("question_layout");
        // Row 0 is the XListView header, so item 1 is the first question.
        app.item("te_list", 1);
        assertTrue(app.top() instanceof MyAnswerDetialActivity);
        assertEquals("轮胎多久换一次", text("an_content"));
        // Opening the detail raises the question's view count from 0 to 1.
        assertEquals(1, questions().getJSONObject(0).getInt("lookNum"));
        app.type("search_users", "一般四到五万公里");
        app.click("tv_loaing");
        // The reply count shown goes to 1, and the reply is stored under the question's replies.
        assertEquals("回复(1)", text("an_counts"));
        assertEquals("一般四到五万公里", questions().getJSONObject(0).getJSONArray("replies").getJSONObject(0).getString("intro"));
        app.back();
        app.back();
        // Back on the tab, the replied counter now reads 1, and the my-answers list shows the same
        // question.
        assertEquals("1", text("local_ranking_number"));

        app.click("my_anstwer_layout");
        app.item("te_list", 1);
        assertTrue(app.top() instanceof MyAnswerDetialActivity);
        assertEquals("轮胎多久换一次", text("an_content"));
    }

    @Test
    public void anEmptyReplyIsNotSent() throws Exception {
        openTechTab(this);
        app.type("search_et", "机油用什么标号");
        app.click("send_replay");
        app.click("question_layout");
        app.item("te_list", 1);
        app.click("tv_loaing");
        assertEquals("请填写要回复内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("CarPhoneByData/questionReply"));
    }

    @Test
    public void repliesPastTheFirstPageAreLoadedFromTheFooter() throws Exception {
        openTechTab(this);
        app.type("search_et", "变速箱换挡顿挫");
        app.click("send_replay");
        JSONArray replies = questions().getJSONObject(0).getJSONArray("replies");
        // Appends 25 replies carrying the fields a stored reply has, so that the question holds
        // more than one page of replies.
        for (int i = 1; i <= 25; i++) // other owners' replies, stored as questionReply stores them
            replies.put(new JSONObject().put("keyCode", "R" + i).put("phone", "13900139000").put("userName", "车友" + i)
                    .put("logoUrl", "").put("intro", "回复" + i).put("createTime", "2026-01-01 10:00:00").put("time", System.currentTimeMillis()));
        app.click("question_layout");
        app.item("te_list", 1);
        ListView list = (ListView) app.view("an_list");
        // The first page shows 20 replies; tapping the footer loads the other 5, for 25.
        assertEquals(20, TechnicianTest.rows(list));
        app.click("xlistview_footer_content"); // pull up: the next page
        assertEquals(25, TechnicianTest.rows(list));
    }

    @Test
    public void aKnowledgeItemShowsItsAcceptedAnswers() throws Exception {
        openTechTab(this);
        app.click("knowlege_layout");
        ListView list = (ListView) app.view("an_list");
        // The knowledge list holds 3 items once headers and footers are excluded. The row is built
        // at the first position after the headers, and its image opens the question detail, which
        // shows 2 accepted answers.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(row.getResources().getIdentifier("answter_img", "id", row.getContext().getPackageName())).performClick();
        app.settle();
        assertTrue(app.top() instanceof MyQuestionDetialActivity);
        assertEquals("被采纳的答案(2)", text("take_answter"));
    }
}
