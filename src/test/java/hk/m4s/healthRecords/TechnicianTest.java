/*
 * Checks the technician finder, the ranking list, the profile's follow button and QR code, and the
 * followed-technicians grid by driving the UI and reading list rows through their adapters. rows
 * and rowText count data rows only, skipping header views, while app.item positions include the
 * header, which is why item("list", 1) reaches 李师傅 at row 0.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.carclub.MyTechncalActivity;
import hk.m4s.healthRecords.channel.carclub.QrcodeAlertDialog;
import hk.m4s.healthRecords.channel.carclub.RankingListActivity;
import hk.m4s.healthRecords.channel.carclub.TehnicalInfoActivity;
import hk.m4s.healthRecords.main.Const;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Technicians from the "车问" tab: find (A5), ranking (A6), followed (A7), a profile with follow and QR (A8). */
public class TechnicianTest extends AppRun {

    static int rows(ListView list) {
        // Subtracts header and footer views from the adapter count; with one header and one footer
        // around three technicians it would give 5 - 1 - 1 = 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String rowText(ListView list, int row, String id) {
        android.view.View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        // Looks the view id up by its resource name at run time, so callers pass names such as
        // "an_usere" rather than R fields.
        return ((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void techniciansAreFoundByNameAndByBrand() throws Exception {
        TechQuestionTest.openTechTab(this);
        app.click("search_te");
        ListView list = (ListView) app.view("te_list");
        assertEquals(3, rows(list));
        // The name is typed first and applies only once tv_loaing is clicked; the match 王 narrows
        // three technicians to one.
        app.type("search_users", "王");
        app.click("tv_loaing");
        assertEquals(1, rows(list));
        assertEquals("王师傅", rowText(list, 0, "an_usere"));

        app.click("te_select");
        // Filtering by brand replaces the name search: the brand at position 2 leaves only 张师傅.
        app.menu(1); // 按品牌
        app.item("listview", 2); // 宝马
        assertEquals(1, rows(list));
        assertEquals("张师傅", rowText(list, 0, "an_usere"));
        app.item("te_list", 1);
        assertTrue(app.top() instanceof TehnicalInfoActivity);
        assertEquals("张师傅", text("an_usere"));
    }

    @Test
    public void theFinderOpensWhileTheProvinceListIsNotSaved() throws Exception {
        TechQuestionTest.openTechTab(this);
        // Removes the saved province list from the "m4s" preferences; the finder must still open
        // and list all three technicians.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("m4s", 0).edit().remove("provinceJson").commit(); // not answered yet
        app.click("search_te");
        assertEquals(3, rows((ListView) app.view("te_list")));
    }

    @Test
    public void techniciansAreFoundByTheirDistrict() throws Exception {
        TechQuestionTest.openTechTab(this);
        app.click("search_te");
        app.click("te_select");
        app.menu(0); // 按所在地
        ((kankan.wheel.widget.WheelView) app.view("id_city")).setCurrentItem(1); // 广东省 深圳市, its first district 福田区
        // Confirming the district picked in the wheel leaves the single technician located there.
        app.click("btn_confirm");
        ListView list = (ListView) app.view("te_list");
        assertEquals(1, rows(list));
        assertEquals("王师傅", rowText(list, 0, "an_usere"));
    }

    @Test
    public void theRankingListsTechniciansByScoreWithTheirDistance() throws Exception {
        TechQuestionTest.openTechTab(this);
        app.click("te_layout");
        assertTrue(app.top() instanceof RankingListActivity);
        ListView list = (ListView) app.view("list");
        assertEquals(3, rows(list));
        // Ordered by score, 李师傅 comes first and 张师傅 third.
        assertEquals("李师傅", rowText(list, 0, "ranking_name"));
        assertEquals("张师傅", rowText(list, 2, "ranking_name"));
        assertTrue(rowText(list, 0, "ranking_km").contains("公里"));

        app.back(); // closed, a later "search" broadcast is not its to answer
        // Counts ranking requests before the broadcast; an equal count afterwards shows the closed
        // screen no longer answers "search".
        int asked = calls("CarPhoneByData/userRackingList");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("search"), Const.BROADCAST_PERMISSION);
        app.settle();
        assertEquals(asked, calls("CarPhoneByData/userRackingList"));
    }

    @Test
    public void aFollowedTechnicianIsListedAsFollowedAndShowsHisCode() throws Exception {
        TechQuestionTest.openTechTab(this);
        app.click("te_layout");
        app.item("list", 1);
        assertTrue(app.top() instanceof TehnicalInfoActivity);
        assertEquals("李师傅", text("an_usere"));
        // The follower count starts at 0 and must read 1 once the profile is reopened after
        // following.
        assertEquals("0", text("all_number"));
        app.click("show_codes");
        assertTrue(app.top() instanceof QrcodeAlertDialog);
        app.back();

        app.click("care_te_btn");
        // Following closes the profile and returns to the ranking, so the profile is reopened from
        // there to check the button text.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof RankingListActivity);
        app.item("list", 1);
        assertEquals("已关注", text("care_te_btn"));
        assertEquals("1", text("all_number"));
        app.back();
        app.back();

        app.click("my_layout");
        assertTrue(app.top() instanceof MyTechncalActivity);
        // Exactly one technician is followed at this point, so the grid holds one entry.
        assertEquals(1, ((android.widget.GridView) app.view("show_gird")).getAdapter().getCount());
        app.item("show_gird", 0);
        assertTrue(app.top() instanceof TehnicalInfoActivity);
        assertEquals("李师傅", text("an_usere"));
    }
}
