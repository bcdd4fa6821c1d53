/*
 * Robolectric tests that walk the club tab through its screens. The first lists experts and
 * narrows them by a name search. The second joins a club, adds a fellow member as a friend, opens
 * a chat and then deletes the friend. Results are checked on screen, in the local contact list
 * kept by UserDao, and through ask(...) calls to carCheckFriendLog.
 */
package hk.m4s.healthRecords;

import android.view.View;
import hk.m4s.healthRecords.channel.carQuestionView.CarMyActivity;
import hk.m4s.healthRecords.channel.carQuestionView.ContactlistActivity;
import hk.m4s.healthRecords.channel.carQuestionView.ExpertListActivity;
import hk.m4s.healthRecords.channel.carQuestionView.FriendsDeitiActivity;
import hk.m4s.healthRecords.channel.carclub.ChatServiceActivity;
import hk.m4s.healthRecords.db.UserDao;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Experts and car friends (jobs B11, B13). */
public class CarFriendTest extends ClubRun {

    @Test
    public void expertsAreListedAndFoundByName() throws Exception {
        View tab = clubTab();
        tap(tab, "daren_layout");
        assertTrue(app.top() instanceof ExpertListActivity);
        // rows(...) returns a text snapshot of the list, so it is read again after the search
        // instead of reused.
        String rows = rows("show_listView");
        assertTrue(rows, rows.contains("王建国"));
        assertTrue(rows, rows.contains("林小燕"));
        // Typing alone does not filter; the click on tv_loaing starts the search, and only then
        // does the list hold just the matching expert.
        app.type("search_users", "林");
        app.click("tv_loaing");
        rows = rows("show_listView");
        assertTrue(rows, rows.contains("林小燕"));
        assertFalse(rows, rows.contains("王建国"));
    }

    @Test
    public void aClubMateBecomesAFriendToChatWithThenIsDeleted() throws Exception {
        View tab = clubTab();
        // Joins the second club on the tab before anything else, so that the contact list opened
        // below has a club member in it.
        row(tab, "an_list", 1);
        app.item("te_list", 1);
        app.click("join_car");
        app.back();
        tap(tab, "search_my");
        assertTrue(app.top() instanceof CarMyActivity);
        app.click("my_friends");
        assertTrue(app.top() instanceof ContactlistActivity);
        assertTrue(rows("list"), rows("list").contains("王建国"));

        app.item("list", 0);
        assertTrue(app.top() instanceof FriendsDeitiActivity);
        assertEquals("王建国", text("ranking_name"));
        assertEquals("丰田 汉兰达", text("ranking_car"));
        assertEquals("添加为好友", text("care_te_btn"));
        // Until the friendship exists, the chat entry stays hidden; it is only clicked after the
        // add succeeds.
        assertEquals(View.GONE, app.view("new_message").getVisibility());
        app.click("care_te_btn");
        assertEquals("删除好友", text("care_te_btn"));
        // The add is checked twice: in the local contact table keyed by user name, and on the
        // server, where userFriend reads "1".
        assertTrue(new UserDao(RuntimeEnvironment.getApplication()).getContactList().containsKey("u13900000001"));
        assertEquals("1", ask(PHONE, "carCheckFriendLog", new JSONObject().put("friend_username", "u13900000001"))
                .getJSONObject("data").getString("userFriend"));
        // The chat screen gets the friend's user name as its userId extra.
        app.click("new_message");
        assertTrue(app.top() instanceof ChatServiceActivity);
        assertEquals("u13900000001", app.top().getIntent().getStringExtra("userId"));

        app.back();
        assertTrue(app.top() instanceof ContactlistActivity);
        app.item("list", 0);
        assertEquals("删除好友", text("care_te_btn"));
        // Deleting closes the detail screen and returns to the contact list; the server log then
        // reads "0" for the same user.
        app.click("care_te_btn");
        assertTrue(app.top() instanceof ContactlistActivity);
        assertEquals("0", ask(PHONE, "carCheckFriendLog", new JSONObject().put("friend_username", "u13900000001"))
                .getJSONObject("data").getString("userFriend"));
    }
}
