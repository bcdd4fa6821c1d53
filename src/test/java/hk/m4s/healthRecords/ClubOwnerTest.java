/*
 * Tests for the club a user owns: creating it with or without a logo, editing, disbanding and
 * transferring it, deleting a topic, and removing a member. fillTheForm and pickLogo drive the
 * create form up to confirm, and myClub adds the confirm and the return to the tab. The other user
 * (OTHER_PHONE) joins and posts through direct ask(...) calls rather than the UI. ownClub reads
 * back what the server holds for a phone after each step.
 */
package hk.m4s.healthRecords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import hk.m4s.healthRecords.channel.carQuestionView.CarFrinedlistActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CreateCarFriendActivity;
import hk.m4s.healthRecords.channel.carQuestionView.CreateWaitingActivity;
import hk.m4s.healthRecords.channel.carQuestionView.EditCarFriendActivity;
import hk.m4s.healthRecords.channel.carQuestionView.MyCarMeetDetailActivity;
import hk.m4s.healthRecords.channel.carQuestionView.SelectlistActivity;
import hk.m4s.healthRecords.channel.user.UserCarType1Activity;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My own club: create it, open it, edit, disband and transfer it, manage its members (jobs B4-B7). */
public class ClubOwnerTest extends ClubRun {

    /** Fills the create form (name, type, car type as the personal centre's picker leaves it, region) up to confirm. */
    private void fillTheForm(View tab, String name) throws Exception {
        // Opens the create form from the club tab; the caller still has to press confirm.
        tap(tab, "make_car");
        assertTrue(app.top() instanceof CreateCarFriendActivity);
        app.type("create_name", name);
        app.click("clcik_type");
        // Takes the first club type from the list, which is confirmed with btn_confirm1.
        app.item("listview", 0);
        app.click("btn_confirm1");
        // Presets the static car-type result before clicking, so this name and id are what the
        // form takes.
        UserCarType2Activity.carName = "丰田/广汽丰田/汉兰达";
        UserCarType2Activity.carId = "S2001";
        app.click("clcik_car");
        // If the click opened the first picker screen, backing out returns to the form and keeps
        // the preset values.
        if (app.top() instanceof UserCarType1Activity) app.back();
        app.click("clcik_arrera");
        app.click("btn_confirm");
    }

    /** Picks a photo from the gallery for the logo: the gallery and the crop screen write the file the app names. */
    private void pickLogo() throws Exception {
        app.click("create_car");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        app.settle();
        // The pick and then the crop are each answered in order, since the crop request is only
        // made once the pick result has come back.
        for (String action : new String[]{Intent.ACTION_PICK, "com.android.camera.action.CROP"}) {
            // Each time, the most recently launched outside intent must be the one expected.
            Intent asked = app.outside.get(app.outside.size() - 1);
            assertEquals(action, asked.getAction());
            // Writes a small PNG to the output URI the app named, because the app reads the image
            // from that file and not from the returned intent, which is left empty.
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, f);
            }
            shadowOf(app.top()).receiveResult(asked, Activity.RESULT_OK, new Intent());
            app.settle();
        }
    }

    /**
     * Creates a club with no logo and returns to the main screen, giving back the tab view for
     * later taps.
     */
    private View myClub(String name) throws Exception {
        View tab = clubTab();
        fillTheForm(tab, name);
        app.click("confirm");
        app.back();
        return tab;
    }

    /** The tab shows the clubs anew when the main screen comes back (here from my car-club centre). */
    private void refresh(View tab) throws Exception {
        // Opening and leaving my car-club centre makes the main screen come back and reload the
        // clubs.
        tap(tab, "search_my");
        app.back();
    }

    private JSONObject ownClub(String phone) throws Exception {
        JSONArray own = ask(phone, "carFriendAndSubjectList", new JSONObject()).getJSONObject("data").getJSONArray("friendInfoList");
        // The phone's first owned club, or null when it owns none.
        return own.length() == 0 ? null : own.getJSONObject(0);
    }

    @Test
    public void aCreatedClubWithItsLogoIsMyClub() throws Exception {
        View tab = clubTab();
        fillTheForm(tab, "深圳新能源车友会");
        pickLogo();
        app.click("confirm");
        assertTrue(app.top() instanceof CreateWaitingActivity);
        JSONObject club = ownClub(PHONE);
        assertEquals("深圳新能源车友会", club.getString("name"));
        // A logo URL under the upload path shows the picked image was uploaded with the club.
        assertTrue(club.getString("logoUrl"), club.getString("logoUrl").startsWith("http://img.example/upload/files/"));
        JSONObject stored = ask(PHONE, "carFriendInfoByKey", new JSONObject().put("friendInfoKey", club.getString("keyCode"))).getJSONObject("data");
        assertEquals("丰田/广汽丰田/汉兰达", stored.getString("carTypeName"));
        assertEquals("S2001", stored.getString("carTypeKey"));
        assertEquals("广东省", stored.getString("provinceName"));
        assertEquals("SUV车友会", stored.getString("subjectTitle"));

        app.back();
        assertTrue(app.top() instanceof MainActivity);
        // Once a club is owned, the tab shows it in make_slect under its name.
        assertEquals(View.VISIBLE, tab.findViewById(id("make_slect")).getVisibility());
        assertEquals("深圳新能源车友会", ((android.widget.TextView) tab.findViewById(id("select_name"))).getText().toString());
        tap(tab, "make_slect");
        assertTrue(app.top() instanceof MyCarMeetDetailActivity);
        assertEquals("我的车友会", text("te_title"));
        assertEquals("深圳新能源车友会", text("jon_text"));
    }

    @Test
    public void aClubNeedsAName() throws Exception {
        View tab = clubTab();
        fillTheForm(tab, "  ");
        app.click("confirm");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("CarPhoneByData/carFriendInfoAdd"));
        assertNull(ownClub(PHONE));
    }

    @Test
    public void theOwnerDeletesATopicOfHisClub() throws Exception {
        View tab = myClub("深圳新能源车友会");
        String key = ownClub(PHONE).getString("keyCode");
        // The other user joins the new club and posts a topic in it directly on the server.
        ask(OTHER_PHONE, "carFriendInfoByCarUserInfo", new JSONObject().put("friendInfoKey", key));
        ask(OTHER_PHONE, "carCreateSubject", new JSONObject().put("friendInfoKey", key).put("title", "充电桩哪里多？"));
        refresh(tab);
        tap(tab, "make_slect");
        assertTrue(rows("te_list"), rows("te_list").contains("充电桩哪里多？"));
        AdapterView<?> list = (AdapterView<?>) app.view("te_list");
        // The long-press listener is called directly; its confirm dialog is then accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        app.dialog("positive");
        assertEquals("话题:0", text("replay_num"));
        assertFalse(rows("te_list"), rows("te_list").contains("充电桩哪里多？"));
        // The topic count drops to "0" both on screen and on the server.
        assertEquals("0", ownClub(PHONE).getString("subjectNum"));
    }

    @Test
    public void theOwnerEditsThenDisbandsHisClub() throws Exception {
        View tab = myClub("深圳新能源车友会");
        tap(tab, "make_slect");
        app.click("join_car");
        assertTrue(app.top() instanceof EditCarFriendActivity);
        assertEquals("深圳新能源车友会", text("input_name"));
        assertEquals("SUV车友会", text("input_type"));
        app.type("input_name", "深圳电动车友会");
        app.click("clcik_type");
        // Switching to the third type changes subjectTitle, as read back from the server below.
        app.item("listview", 2);
        app.click("btn_confirm1");
        pickLogo();
        app.click("confirm");
        JSONObject club = ask(PHONE, "carFriendInfoByKey", new JSONObject().put("friendInfoKey", ownClub(PHONE).getString("keyCode"))).getJSONObject("data");
        assertEquals("深圳电动车友会", club.getString("name"));
        assertEquals("新能源车友会", club.getString("subjectTitle"));
        assertTrue(club.getString("logoUrl").startsWith("http://img.example/upload/files/"));

        // Disbanding goes through the same edit screen; once it is confirmed the phone owns no
        // club, and the tab shows make_car again.
        app.click("join_car");
        app.click("care_te_btn");
        app.dialog("positive");
        assertNull(ownClub(PHONE));
        app.back();
        assertEquals(View.GONE, tab.findViewById(id("make_slect")).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(id("make_car")).getVisibility());
    }

    @Test
    public void theOwnerTransfersHisClubToAMember() throws Exception {
        View tab = myClub("深圳新能源车友会");
        String key = ownClub(PHONE).getString("keyCode");
        // The other user joins so there is a member to hand the club to.
        ask(OTHER_PHONE, "carFriendInfoByCarUserInfo", new JSONObject().put("friendInfoKey", key));
        tap(tab, "make_slect");
        app.click("join_car");
        app.click("clcik_owner");
        assertTrue(app.top() instanceof SelectlistActivity);
        assertTrue(rows("list"), rows("list").contains("车友0009"));
        GridView grid = (GridView) app.view("list");
        // Selecting the first member is done through its image view, not through the grid's item
        // listener.
        grid.getAdapter().getView(0, null, grid).findViewById(id("img")).performClick();
        app.click("care_te_btn");
        assertEquals("车友会已转让给车友0009", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(ownClub(PHONE));
        // The same club key is now owned by the other user, while the first user stays in it as a
        // member.
        assertEquals(key, ownClub(OTHER_PHONE).getString("keyCode"));
        assertEquals(key, ask(PHONE, "carFriendAndSubjectList", new JSONObject()).getJSONObject("data")
                .getJSONArray("myFriendInfoList").getJSONObject(0).getString("keyCode"));
    }

    @Test
    public void aClubIsNotTransferredToNobody() throws Exception {
        View tab = myClub("深圳新能源车友会");
        ask(OTHER_PHONE, "carFriendInfoByCarUserInfo", new JSONObject().put("friendInfoKey", ownClub(PHONE).getString("keyCode")));
        tap(tab, "make_slect");
        app.click("join_car");
        app.click("clcik_owner");
        // Confirming without a selection only shows a dialog; no transfer request is sent and the
        // ownership stays the same.
        app.click("care_te_btn");
        assertEquals("请选择要转让的车友", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, calls("CarPhoneByData/carUserFriendTransfer"));
        assertNotNull(ownClub(PHONE));
    }

    @Test
    public void theOwnerRemovesAMemberWhoJoined() throws Exception {
        View tab = myClub("深圳新能源车友会");
        String key = ownClub(PHONE).getString("keyCode");
        ask(OTHER_PHONE, "carFriendInfoByCarUserInfo", new JSONObject().put("friendInfoKey", key));
        refresh(tab);
        tap(tab, "make_slect");
        // The count of 2 includes the owner, while the member list title counts 1 other member.
        assertEquals("成员:2", text("send_num"));
        app.click("send_num");
        assertTrue(app.top() instanceof CarFrinedlistActivity);
        assertEquals("我的车友(1)", text("message_title"));
        assertTrue(rows("list"), rows("list").contains("车友0009"));
        GridView grid = (GridView) app.view("list");
        grid.getAdapter().getView(0, null, grid).findViewById(id("user_select")).performClick();
        app.settle();
        // After the removal, the dialog button returns to the club detail screen.
        app.dialog("重新选择车友");
        assertTrue(app.top() instanceof MyCarMeetDetailActivity);
        // The server's people list for the club is now empty, and peopleNum is back to "1".
        assertEquals(0, ask(PHONE, "carFriendInfoPeopleList", new JSONObject().put("friendInfoKey", key))
                .getJSONObject("data").getJSONArray("data_items").length());
        assertEquals("1", ownClub(PHONE).getString("peopleNum"));
    }
}
