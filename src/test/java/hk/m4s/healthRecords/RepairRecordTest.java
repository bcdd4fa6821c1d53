/*
 * Drives the repair-record screens through the app, with records, complaints and appraisals
 * written straight into the backend user's JSON before the phone is bound through the app. Each
 * test seeds data with userWithCars and record, binds, then taps tabs, rows and buttons and checks
 * the texts the screens draw and, for adds, what the backend stored. Two sets of screens are
 * covered: the repair tab's own list, detail, cycle and add screens, and the repairs-package
 * screens reached from the car-business entry or the maintenance tab. Every test that seeds data
 * does so before bindThroughTheApp.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.view.View;
import hk.m4s.healthRecords.channel.repair.ChannelRepairFragment;
import com.view.util.PhotoShowActivity;
import hk.m4s.healthRecords.channel.repair.RepairAddActivity;
import hk.m4s.healthRecords.channel.repair.RepairCycleActivity;
import hk.m4s.healthRecords.channel.repair.RepairDetailActivity;
import hk.m4s.healthRecords.channel.complain.ComplainActivity;
import hk.m4s.healthRecords.channel.repairs.ChannelRepairFragments;
import hk.m4s.healthRecords.channel.repairs.ComplainDiogActivity;
import hk.m4s.healthRecords.channel.repairs.RepairActivity;
import hk.m4s.healthRecords.channel.repairs.RepairAddsActivity;
import hk.m4s.healthRecords.channel.repairs.RepairCyclesActivity;
import hk.m4s.healthRecords.channel.repairs.RepairDetailsActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import standin.Backend;

import static org.junit.Assert.*;

/** Repair records: the two record tabs, a record's detail, the maintenance cycle, adding a record (J1-J8). */
public class RepairRecordTest extends RepairRun {

    /**
     * Builds one record with a fresh backend id and copies the car's id, plate and type id into
     * it, so the record belongs to that car. The item ids become a JSON array of strings: "1", "2"
     * gives ["1","2"]. repair_source is "0" unless a test overwrites it. The record is appended to
     * the user's repair_records list and the same object is returned, so later put calls (remark,
     * parts, source, video) change the seeded record itself.
     */
    private JSONObject record(JSONObject user, JSONObject car, String date, String km, String... itemIds) throws Exception {
        JSONObject r = new JSONObject().put("repair_id", backend.newId()).put("car_id", car.getString("car_id"))
                .put("car_plate", car.getString("car_plate")).put("car_type_id", car.getString("car_type_id"))
                .put("repair_time", date).put("repair_km", km).put("item_ids", new JSONArray(itemIds))
                .put("image_list", new JSONArray()).put("repair_source", "0");
        Backend.listOf(user, "repair_records").put(r);
        return r;
    }

    /**
     * Two cars are seeded, with two records on the first car and one on the second. The tab opens
     * on the first car, so its list shows two rows. Row 0 is the 2026-9-20 record even though it
     * was seeded second. repair_up_down opens the car list in listview1, and tapping its row 1
     * picks the second car, whose only record is the one at 8000 km.
     */
    @Test
    public void theRecordTabListsTheFirstCarsRecordsAndSwitchesCars() throws Exception {
        JSONObject user = userWithCars("13800138001", "粤A12345", "1001", "粤B67890", "1002");
        record(user, car(user, 0), "2026-3-5", "12000", "1", "2");
        record(user, car(user, 0), "2026-9-20", "17000", "1");
        record(user, car(user, 1), "2026-6-1", "8000", "5");
        bindThroughTheApp("13800138001");
        View tab = tab(ChannelRepairFragment.class).getView();
        assertEquals("粤A12345", textIn(tab, "repair_car"));
        View records = in(tab, "listview2");
        assertEquals(2, rows(records));
        assertEquals("2026-9-20", textIn(row(records, 0), "list_item_repair_time"));
        assertEquals("17000", textIn(row(records, 0), "list_item_repair_km"));

        tap(in(tab, "repair_up_down"));
        tap(row(in(tab, "listview1"), 1));
        assertEquals("粤B67890", textIn(tab, "repair_car"));
        assertEquals(1, rows(in(tab, "listview2")));
        assertEquals("8000", textIn(row(in(tab, "listview2"), 0), "list_item_repair_km"));
    }

    /**
     * The record carries two item ids, one part, one image and a remark. Its time "2026-9-20
     * 10:30" is shown as the date alone. Items 1 and 5 are drawn by name in listview1, and a part
     * count of "1" is drawn as "x 1". Tapping the first image opens PhotoShowActivity, passing the
     * image's URL in the "url" extra.
     */
    @Test
    public void aRecordsDetailShowsItsItemsPartsAndPhotos() throws Exception {
        JSONObject user = userWithCars("13800138002", "粤A12345", "1001");
        JSONObject r = record(user, car(user, 0), "2026-9-20 10:30", "17000", "1", "5").put("remark", "更换机油")
                .put("part_list", new JSONArray().put(new JSONObject().put("part_name", "机油格").put("part_count", "1")))
                .put("image_list", new JSONArray().put(new JSONObject().put("image_url", "http://img.example/upload/files/a.png")));
        bindThroughTheApp("13800138002");
        tap(row(in(tab(ChannelRepairFragment.class).getView(), "listview2"), 0));
        assertTrue(app.top() instanceof RepairDetailActivity);
        assertEquals("2026-9-20", text("repair_detail_time"));
        assertEquals("17000", text("repair_detail_km"));
        assertEquals("更换机油", text("repair_detail_desc"));
        assertEquals("机油", textIn(row(app.view("listview1"), 0), "repair_detail_item_name"));
        assertEquals("刹车片", textIn(row(app.view("listview1"), 1), "repair_detail_item_name"));
        assertEquals("x 1", textIn(row(app.view("listview2"), 0), "repair_detail_parts_count"));
        app.click("repair_add_img1");
        assertTrue(app.top() instanceof PhotoShowActivity);
        assertEquals("http://img.example/upload/files/a.png", app.top().getIntent().getStringExtra("url"));
    }

    /**
     * Searching with no km entered only shows a toast. With 12000 km entered, the screen names
     * 10000 km as this service and 15000 km as the next one. Row 2 of this service's list is the
     * air filter, marked 建议换, and the next service's list has two rows.
     */
    @Test
    public void theCycleLookupShowsThisAndTheNextService() throws Exception {
        userWithCars("13800138003", "粤A12345", "1001");
        bindThroughTheApp("13800138003");
        tap(in(tab(ChannelRepairFragment.class).getView(), "repair_cycle"));
        assertTrue(app.top() instanceof RepairCycleActivity);
        app.click("repair_cycle_search");
        assertEquals("请输入当前公里数", ShadowToast.getTextOfLatestToast());
        app.type("repair_cycle_inputkm", "12000");
        app.click("repair_cycle_search");
        assertEquals("10000公里", text("repair_cycle_km1"));
        assertEquals(5, rows(app.view("listview1"))); // every 5000 and every 10000 km
        assertEquals("空气滤清器", textIn(row(app.view("listview1"), 2), "repair_cycle_name"));
        assertEquals("建议换", textIn(row(app.view("listview1"), 2), "repair_cycle_state"));
        assertEquals("15000公里", text("repair_cycle_km2"));
        assertEquals(2, rows(app.view("listview2")));
    }

    /**
     * The checks run in order on commit: the empty km toast comes first, then the no-item toast
     * once km is filled. Grid row 0 saves as item id "1". After a photo is added, img1's parent
     * becomes visible. A successful save returns to MainActivity, and toasted is used because the
     * screen that follows may show a toast of its own. The stored record carries the first car's
     * id and an uploaded image URL, and the tab's list then shows that one record.
     */
    @Test
    public void anAddedRecordWithAPhotoIsListedOnTheTab() throws Exception {
        JSONObject user = userWithCars("13800138004", "粤A12345", "1001");
        bindThroughTheApp("13800138004");
        tap(in(tab(ChannelRepairFragment.class).getView(), "repair_add"));
        assertTrue(app.top() instanceof RepairAddActivity);
        app.click("repair_add_commit");
        assertEquals("公里数不能为空", ShadowToast.getTextOfLatestToast());
        app.type("repair_add_km", "21000");
        app.click("repair_add_commit");
        assertEquals("维修项目未选择", ShadowToast.getTextOfLatestToast());
        tap(row(app.view("gridview"), 0));
        app.type("repair_add_remark", "小保养");
        addPhoto("repair_add_add");
        assertEquals(View.VISIBLE, ((View) app.view("repair_add_img1").getParent()).getVisibility());
        app.click("repair_add_commit");
        assertTrue(toasted("保存成功"));
        assertTrue(app.top() instanceof MainActivity);

        JSONObject saved = user.getJSONArray("repair_records").getJSONObject(0);
        assertEquals(car(user, 0).getString("car_id"), saved.getString("car_id"));
        assertEquals("21000", saved.getString("repair_km"));
        assertEquals("[\"1\"]", saved.getJSONArray("item_ids").toString());
        assertTrue(saved.getJSONArray("image_list").getJSONObject(0).getString("image_url").startsWith("http://img.example/upload/files/"));
        View records = in(tab(ChannelRepairFragment.class).getView(), "listview2");
        assertEquals(1, rows(records));
        assertEquals("21000", textIn(row(records, 0), "list_item_repair_km"));
    }

    /**
     * The seeded record is a shop record (repair_source "1") with an address, one other item and a
     * video. An appraisal with the same repair_id is also seeded, which is why tapping fuwu leaves
     * the detail on top. Here km is drawn with a " km" suffix, and other items are listed in
     * listview3. The complaint screen receives the record's date and the car's plate as the "time"
     * and "carName" extras.
     */
    @Test
    public void theCarBusinessRecordListOpensAShopRecordWithItsVideoAndComplaint() throws Exception {
        JSONObject user = userWithCars("13800138005", "粤A12345", "1001");
        record(user, car(user, 0), "2026-9-20", "17000", "1").put("repair_source", "1").put("address", "广州天河汽车维修中心")
                .put("other_list", new JSONArray().put(new JSONObject().put("other_name", "四轮定位")))
                .put("video_url", "http://img.example/upload/files/v.mp4");
        // The id is read back from the stored list because record generated it, and the appraisal
        // must carry the same repair_id to match the record.
        String repairId = user.getJSONArray("repair_records").getJSONObject(0).getString("repair_id");
        Backend.listOf(user, "appraisals").put(new JSONObject().put("repair_id", repairId)); // rated already
        bindThroughTheApp("13800138005");
        openBusiness("保养档案");
        assertTrue(app.top() instanceof RepairActivity);
        // The latest backend request is the one the list made when it opened, and it must carry
        // the phone that was bound.
        assertTrue(backend.log.get(backend.log.size() - 1).contains("13800138005")); // the bound phone, not a literal one
        tap(row(app.view("listview2"), 0));
        assertTrue(app.top() instanceof RepairDetailsActivity);
        assertEquals("广州天河汽车维修中心", text("repair_detail_chang"));
        assertEquals("17000 km", text("repair_detail_km"));
        assertEquals("机油", textIn(row(app.view("listview1"), 0), "repair_detail_item_name"));
        assertEquals("四轮定位", textIn(row(app.view("listview3"), 0), "repair_detail_item_name"));
        assertEquals(View.VISIBLE, app.view("show_layout").getVisibility());
        app.click("re_click_area");
        // app.outside collects intents sent outside the app, so its last entry is the player
        // request made by re_click_area.
        Intent play = app.outside.get(app.outside.size() - 1);
        assertEquals("http://img.example/upload/files/v.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        app.click("fuwu");
        assertTrue(app.top() instanceof RepairDetailsActivity);
        app.click("tousu");
        assertTrue(app.top() instanceof ComplainActivity);
        assertEquals("2026-9-20", app.top().getIntent().getStringExtra("time"));
        assertEquals("粤A12345", app.top().getIntent().getStringExtra("carName"));
    }

    /**
     * On this screen, the cycle request is made with the first car's type id, 1001, which the
     * logged request body must contain. It returns the same 10000 and 15000 km services as the
     * repair tab's lookup.
     */
    @Test
    public void theCarBusinessCycleLookupAsksByCarType() throws Exception {
        userWithCars("13800138006", "粤A12345", "1001");
        bindThroughTheApp("13800138006");
        openBusiness("保养档案");
        app.click("repair_cycle");
        assertTrue(app.top() instanceof RepairCyclesActivity);
        app.type("repair_cycle_inputkm", "12000");
        app.click("repair_cycle_search");
        assertTrue(backend.log.get(backend.log.size() - 1).contains("\"car_type_id\":\"1001\""));
        assertEquals("10000公里", text("repair_cycle_km1"));
        assertEquals("15000公里", text("repair_cycle_km2"));
        assertEquals(2, rows(app.view("listview2")));
    }

    /**
     * The maintenance tab's add screen starts with the first car's plate already filled in. Only
     * km is typed, so commit stops at the item check. Grid row 2 saves as item id "3", and the one
     * photo added gives a one-entry image_list.
     */
    @Test
    public void aRecordAddedOnTheMaintenanceTabIsListedThere() throws Exception {
        JSONObject user = userWithCars("13800138007", "粤A12345", "1001");
        bindThroughTheApp("13800138007");
        tap(in(tab(ChannelRepairFragments.class).getView(), "repair_add"));
        assertTrue(app.top() instanceof RepairAddsActivity);
        assertEquals("粤A12345", text("repair_add_car"));
        app.type("repair_add_km", "9000");
        app.click("repair_add_commit");
        assertEquals("维修项目未选择", ShadowToast.getTextOfLatestToast());
        tap(row(app.view("gridview"), 2));
        addPhoto("repair_add_add");
        app.click("repair_add_commit");
        assertTrue(toasted("保存成功"));
        JSONObject saved = user.getJSONArray("repair_records").getJSONObject(0);
        assertEquals("[\"3\"]", saved.getJSONArray("item_ids").toString());
        assertEquals(1, saved.getJSONArray("image_list").length());
        View records = in(tab(ChannelRepairFragments.class).getView(), "listview2");
        assertEquals(1, rows(records));
        assertEquals("9000", textIn(row(records, 0), "list_item_repair_km"));
    }

    /**
     * Complaint c1 has state "1" and c2 has state "5". Tapping complain_ok on c1 shows the
     * not-yet-closed toast, and the dialog screen stays on top. positiveButton is clicked before
     * c2 is launched. Tapping complain_no on c2 closes the screen and stores appraise_info "1" on
     * c2, while c1 gets no appraise_info at all.
     */
    @Test
    public void aClosedComplaintIsRatedAndAnOpenOneIsNot() throws Exception {
        JSONObject user = userWithCars("13800138008", "粤A12345", "1001");
        JSONArray complains = Backend.listOf(user, "complains");
        complains.put(new JSONObject().put("complain_id", "c1").put("complain_state", "1").put("car_plate", "粤A12345"));
        complains.put(new JSONObject().put("complain_id", "c2").put("complain_state", "5").put("car_plate", "粤A12345"));
        bindThroughTheApp("13800138008");
        app.launch(new Intent(app.top(), ComplainDiogActivity.class).putExtra("complain_id", "c1"));
        app.click("complain_ok");
        assertEquals("投诉尚未结案", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ComplainDiogActivity);
        app.click("positiveButton");

        app.launch(new Intent(app.top(), ComplainDiogActivity.class).putExtra("complain_id", "c2"));
        app.click("complain_no");
        assertFalse(app.top() instanceof ComplainDiogActivity);
        assertEquals("1", complains.getJSONObject(1).getString("appraise_info"));
        assertFalse(complains.getJSONObject(0).has("appraise_info"));
    }
}
