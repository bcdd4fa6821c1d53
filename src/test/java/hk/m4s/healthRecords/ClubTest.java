/*
 * Drives the club tab through the screens. Each test starts from clubTab(), which binds PHONE and
 * turns the main pager to the club page. Lists are read as text with rows(), and clubs are counted
 * by the "成员:" label each club row carries. Actions by other members, and checks of what the
 * backend stored, go straight to the club interface through ask(). The tests cover the type list
 * and a type's clubs, paging and search, restoring the main screen after it is rebuilt, and
 * joining then leaving a club, checked on screen and in storage.
 */
package hk.m4s.healthRecords;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import hk.m4s.healthRecords.channel.carQuestionView.CarFriendsDetailActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CarMeetDetailActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "车友会" tab: club types, the clubs of one type, joining and leaving a club (jobs B1-B3). */
public class ClubTest extends ClubRun {

    @Test
    public void theTabListsTheClubTypesAndATypeListsItsClubs() throws Exception {
        View tab = clubTab();
        assertEquals(View.VISIBLE, tab.findViewById(id("make_car")).getVisibility());
        assertEquals(View.GONE, tab.findViewById(id("make_slect")).getVisibility());
        String types = rows("an_list");
        // A type row reads as its name with the club count in brackets, then its description,
        // joined by the space rows() puts after each visible text.
        assertTrue(types, types.contains("SUV车友会(1) 城市SUV与越野SUV车主的圈子"));
        assertTrue(types, types.contains("新能源车友会(0)"));

        // Position 1 opens the SUV type, because row() uses the list's own positions, header rows
        // included.
        row(tab, "an_list", 1);
        assertTrue(app.top() instanceof CarFriendsDetailActivity);
        assertEquals("SUV车友会", text("te_title"));
        assertTrue(rows("te_list"), rows("te_list").contains("深圳汉兰达车友会 成员:2人 话题:2"));
        // Searching this SUV list for a term none of its clubs match makes titps_layout visible.
        app.type("search_users", "新能源");
        app.click("tv_loaing");
        assertEquals(View.VISIBLE, app.view("titps_layout").getVisibility());
    }

    @Test
    public void aTypeWithMoreThanAPageOfClubsLoadsMoreAndASearchOrAReturnStartsAgain() throws Exception {
        View tab = clubTab();
        // Each call uses a new phone, 13700001001 to 13700001024, so each club has its own owner
        // and one member. ask() binds a phone first if the backend does not know it.
        for (int i = 1; i <= 24; i++) // 25 SUV clubs with 深圳汉兰达车友会, each from its owner's phone
            ask("1370000" + (1000 + i), "carFriendInfoAdd", new JSONObject().put("name", "越野会" + i).put("subjectTypeKey", "ST1"));
        row(tab, "an_list", 1);
        // The first page holds 20 of the 25 clubs.
        assertEquals(20, clubs());
        app.click("xlistview_footer_content"); // pull up: the next page
        assertEquals(25, clubs());
        assertTrue(rows("te_list"), rows("te_list").contains("越野会24 成员:1人"));

        // Opening a club and coming back reloads page one. 20 rather than 45 shows the old rows
        // are replaced, not appended to.
        app.item("te_list", 1);
        app.back();
        assertEquals(20, clubs()); // the first page again, each club once

        // Both pages are loaded before the search, so the count dropping from 25 to 6 shows the
        // search replaces the loaded rows.
        app.click("xlistview_footer_content");
        app.type("search_users", "越野会2");
        app.click("tv_loaing");
        assertEquals(6, clubs()); // 越野会2, 越野会20-24
        assertTrue(rows("te_list"), rows("te_list").contains("越野会2 成员:1人"));
    }

    @Test
    public void theMainScreenRebuiltByTheSystemBringsBackTheClubTab() throws Exception {
        clubTab();
        app.top().recreate(); // as when the system restores the app
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        // After the rebuild, the type list is shown again with its counts, not left empty.
        assertTrue(rows("an_list"), rows("an_list").contains("SUV车友会(1)"));
    }

    /** How many clubs the club list shows. */
    private int clubs() { return rows("te_list").split("成员:").length - 1; }

    @Test
    public void aJoinedClubIsAmongMyClubsUntilILeaveIt() throws Exception {
        View tab = clubTab();
        row(tab, "an_list", 1);
        // Position 1 of te_list opens 深圳汉兰达车友会, the club the type list showed with 2 members.
        app.item("te_list", 1);
        assertTrue(app.top() instanceof CarMeetDetailActivity);
        assertEquals("深圳汉兰达车友会", text("te_title"));
        assertTrue(rows("te_list"), rows("te_list").contains("汉兰达冬季胎压多少合适？"));
        // shijia_layout opens the club's own list of posts under the club's name.
        app.click("shijia_layout");
        assertEquals("深圳汉兰达车友会", text("tv_titles"));
        assertTrue(rows("freind_ques_list_view"), rows("freind_ques_list_view").contains("周末大梅沙自驾，欢迎车友报名"));
        app.back();
        // Joining shows a 成功 toast, returns to the club list and raises the member count from 2 to
        // 3.
        app.click("join_car");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof CarFriendsDetailActivity);
        assertTrue(rows("te_list"), rows("te_list").contains("成员:3人"));

        app.back();
        assertTrue(app.top() instanceof MainActivity);
        // The tab's horizontal strip holds one child per joined club, so after this single join it
        // has exactly one, and tapping it opens that club.
        View strip = ((android.view.ViewGroup) tab.findViewById(id("id_horizontalScrollView"))).getChildAt(0);
        assertEquals(1, ((android.view.ViewGroup) strip).getChildCount());
        ((android.view.ViewGroup) strip).getChildAt(0).performClick();
        app.settle();
        assertTrue(app.top() instanceof CarMeetDetailActivity);
        // As a member, the club screen offers send_question and hides join_car.
        assertEquals(View.VISIBLE, app.view("send_question").getVisibility());
        assertEquals(View.GONE, app.view("join_car").getVisibility());

        // Leaving takes the first row of the show_exit popup menu and then the 确定 confirmation.
        app.click("show_exit");
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(menu.getContentView(), "title_list", 0);
        app.dialog("确定");
        assertTrue(app.top() instanceof MainActivity);
        // Leaving is checked in storage through the interface, and in the strip, which empties
        // without the tab being reopened.
        JSONObject home = ask(PHONE, "carFriendAndSubjectList", new JSONObject()).getJSONObject("data");
        assertEquals(0, home.getJSONArray("myFriendInfoList").length());
        assertEquals(0, ((android.view.ViewGroup) strip).getChildCount());
    }
}
