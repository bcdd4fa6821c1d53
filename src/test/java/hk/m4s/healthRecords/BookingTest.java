/*
 * Exercises booking a repair from the business channel, the main screen's booking tab, a shop and
 * a shop's web page, and the personal booking lists with paging and withdrawal. Users, their cars
 * and sometimes existing bookings are placed in the backend before binding. Each test then fills
 * in the form, picks a slot for tomorrow, ticks items on the maintenance page, and checks both the
 * screens and the order objects the backend stores.
 */
package hk.m4s.healthRecords;

import hk.m4s.healthRecords.channel.repair.OrderRepairActivity;
import hk.m4s.healthRecords.channel.repair.RepairCordActivity;
import hk.m4s.healthRecords.channel.repair.SelectTimesActivity;
import hk.m4s.healthRecords.channel.repair.UnKeepActivity;
import hk.m4s.healthRecords.channel.repairs.OrderRepairsActivity;
import hk.m4s.healthRecords.channel.repairs.RepairCordsActivity;
import hk.m4s.healthRecords.channel.repairs.ServerDetileActivity;
import hk.m4s.healthRecords.channel.repairs.UnKeepsActivity;
import hk.m4s.healthRecords.channel.user.UserCarAddActivity;
import hk.m4s.healthRecords.channel.web.WebMapActivity;
import android.content.Intent;
import android.view.View;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;

/** Booking a repair, its slot, items and service type, the done page, and the user's bookings (J9-J16). */
public class BookingTest extends RepairRun {

    /**
     * Tomorrow in the default time zone; it is used both to tap the calendar and to build the
     * expected yyyy-MM-dd text, so the two always agree.
     */
    private static Calendar tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    @Test
    public void aBookingWithSlotServiceAndPlanOpensTheDonePageAndIsStored() throws Exception {
        JSONObject user = userWithCars("13800138011", "粤A12345", "1001");
        bindThroughTheApp("13800138011");
        openBusiness("预约维修");
        assertTrue(app.top() instanceof OrderRepairActivity);
        assertEquals("粤A12345", text("repair_car"));
        app.type("repair_car_kilo", "14800");
        app.click("oder_repiare");
        // Submitting before a slot is chosen is refused with a toast.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        app.click("click_times");
        assertTrue(app.top() instanceof SelectTimesActivity);
        pickDay(app.view("calendar"), tomorrow());
        // The first slot of an empty day shows 3 places free.
        assertEquals("可约 3人", textIn(row(app.view("select_times_gird"), 0), "list_item_user_count"));
        app.item("select_times_gird", 0);
        assertTrue(app.top() instanceof OrderRepairActivity);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow().getTime());
        assertEquals(day + " 09:00-10:00", text("repair_car_times"));

        app.click("click_types");
        // Item 1 of the type popup is the fault-repair type.
        itemIn(popup(), "type_listview", 1);
        assertEquals("故障维修", text("repair_car_types"));

        app.click("finshed");
        assertTrue(app.top() instanceof UnKeepActivity);
        // An entered 14800 shows as 15000 km here, as 9500 shows as 10000 km in the shop test.
        assertEquals("15000 km", text("fin_km"));
        tap(in(row(app.view("gridview"), 0), "experience_layout")); // the oil was changed already
        app.click("repair_add_commit");
        app.type("repair_car_beizhu", "刹车有异响");
        app.click("oder_repiare");

        assertTrue(app.top() instanceof ServerDetileActivity);
        assertEquals("成功提交预约维修", text("tousu_name"));
        // The stored order keeps date and time apart under data and time, and the ticked item's
        // name under item_list.
        JSONObject order = user.getJSONArray("repair_orders").getJSONObject(0);
        assertEquals(day, order.getString("data"));
        assertEquals("09:00-10:00", order.getString("time"));
        assertEquals("故障维修", order.getString("tag_name"));
        assertEquals("机油滤清器", order.getString("item_list"));
        assertEquals("刹车有异响", order.getString("info"));
        assertTrue(text("tousu_detile").contains(day + " 09:00-10:00"));
    }

    @Test
    public void theBookingTabOfTheMainScreenIsTheBookingFormForTheUsersCar() throws Exception {
        JSONObject user = userWithCars("13800138017", "粤A12345", "1001", "粤B67890", "1002");
        bindThroughTheApp("13800138017");
        // The form lives in a main-screen tab, so its views are found inside the fragment's view
        // rather than through the top activity.
        View form = tab(hk.m4s.healthRecords.channel.repair.ChannelOrderRepairFragment.class).getView();
        assertEquals("粤A12345", textIn(form, "repair_car"));
        tap(in(form, "repair_up_down"));
        tap(row(in(form, "listview1"), 1));
        tap(in(form, "click_times"));
        pickDay(app.view("calendar"), tomorrow());
        app.item("select_times_gird", 0);
        assertEquals("粤B67890", textIn(form, "repair_car")); // the picked car stays on return
        ((android.widget.EditText) in(form, "repair_car_kilo")).setText("14800");
        tap(in(form, "finshed"));
        tap(in(row(app.view("gridview"), 0), "experience_layout"));
        app.click("repair_add_commit");
        tap(in(form, "oder_repiare"));
        JSONObject order = user.getJSONArray("repair_orders").getJSONObject(0);
        // The order goes to the second car, the one picked from the dropdown.
        assertEquals(car(user, 1).getString("car_id"), order.getString("car_id"));
        assertEquals("机油滤清器", order.getString("item_list"));
    }

    @Test
    public void myAppointmentsPageOnAndABookingIsWithdrawn() throws Exception {
        JSONObject user = userWithCars("13800138012", "粤A12345", "1001", "粤B67890", "1002");
        String carId = car(user, 0).getString("car_id");
        // Twelve bookings for the first car, at 1000 to 12000 km on consecutive days, so paging
        // can be checked.
        for (int i = 1; i <= 12; i++)
            Backend.listOf(user, "repair_orders").put(new JSONObject().put("keycode", backend.newId()).put("car_id", carId)
                    .put("km", String.valueOf(i * 1000)).put("info", "").put("data", "2026-12-" + (10 + i)).put("time", "09:00-10:00")
                    .put("tag_id", "1").put("tag_name", "常规保养").put("item_list", "机油").put("state", "0"));
        bindThroughTheApp("13800138012");
        openPersonal("预约维修记录");
        assertTrue(app.top() instanceof RepairCordActivity);
        // The first page holds 10 rows with the newest first, so the last seeded booking heads the
        // list.
        assertEquals(10, rows(app.view("listview2")));
        assertEquals("2026-12-22 09:00-10:00", textIn(row(app.view("listview2"), 0), "list_item_user_cord_times"));
        // The footer loads the other 2; row 11 is the first seeded booking, at 1000 km.
        app.click("xlistview_footer_content");
        assertEquals(12, rows(app.view("listview2")));
        assertEquals("1000", textIn(row(app.view("listview2"), 11), "list_item_cord_kilo"));
        app.click("repair_up_down"); // the other car has no bookings
        tap(row(app.view("listview1"), 1));
        assertEquals(0, rows(app.view("listview2")));
        app.click("repair_up_down");
        tap(row(app.view("listview1"), 0));

        // Withdrawing row 0, the newest booking, sets state "3" on the last stored order, index
        // 11.
        tap(in(row(app.view("listview2"), 0), "backout"));
        assertEquals("3", user.getJSONArray("repair_orders").getJSONObject(11).getString("state"));
        assertEquals("撤销", textIn(row(app.view("listview2"), 0), "list_item_cord_state"));
    }

    @Test
    public void aBookingAtAShopIsListedInMyShopOrdersAndWithdrawn() throws Exception {
        JSONObject user = userWithCars("13800138013", "粤A12345", "1001");
        bindThroughTheApp("13800138013");
        // the store map's popup books at its shop
        app.launch(new Intent(app.top(), OrderRepairsActivity.class).putExtra("compny_id", "201").putExtra("compny_name", "广州天河汽车维修中心"));
        // The shop passed in the intent is shown as the booking's shop.
        assertEquals("广州天河汽车维修中心", text("repair_add_chang"));
        app.type("repair_car_kilo", "9500");
        app.click("oder_repiare");
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        app.click("click_times");
        // Confirming the time popup unchanged picks the current day.
        tap(in(popup(), "tv_ok"));
        Calendar now = Calendar.getInstance();
        // Month and day are not zero-padded here, unlike the yyyy-MM-dd text that the slot page
        // produces.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        assertTrue(text("repair_car_times"), text("repair_car_times").startsWith(today + " "));
        app.click("click_types");
        itemIn(popup(), "type_listview", 0);
        assertEquals("常规保养", text("repair_car_types"));
        app.click("finshed");
        assertTrue(app.top() instanceof UnKeepsActivity);
        assertEquals("10000 km", text("fin_km"));
        tap(in(row(app.view("gridview"), 0), "experience_layout"));
        tap(in(row(app.view("gridview"), 1), "experience_layout"));
        app.click("repair_add_commit");
        app.click("oder_repiare");
        assertTrue(toasted("预约已提交至广州天河汽车维修中心，请等待审核"));

        JSONObject order = user.getJSONArray("shop_orders").getJSONObject(0);
        assertEquals("201", order.getString("company_id"));
        assertEquals("1001", order.getString("car_type_id"));
        // Two rows were ticked, yet three names are stored, comma separated.
        assertEquals("空气滤清器,空调滤清器,刹车片", order.getString("repairItem"));
        openPersonal("推荐企业维修记录");
        assertTrue(app.top() instanceof RepairCordsActivity);
        View row = row(app.view("listview2"), 0);
        assertEquals("广州天河汽车维修中心", textIn(row, "list_item_user_company"));
        assertEquals("常规保养", textIn(row, "list_item_cord_type"));
        assertEquals("正在审核", textIn(row, "list_item_cord_state"));
        tap(in(row, "backout"));
        // Read again from the same stored object after the tap: withdrawal sets its state to "3".
        assertEquals("3", order.getString("state"));
        assertEquals("撤销", textIn(row(app.view("listview2"), 0), "list_item_cord_state"));
    }

    @Test
    public void withoutACarTheBookingAsksToAddOne() throws Exception {
        // A user with no cars.
        userWithCars("13800138014");
        bindThroughTheApp("13800138014");
        openBusiness("预约维修");
        assertEquals("请添加车辆", text("repair_car"));
        app.click("oder_repiare");
        assertEquals("请先添加车辆", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof UserCarAddActivity);
        // No order call reaches the backend.
        assertEquals(0, calls("order/add"));
    }

    @Test
    public void fromAShopsWebPageTheShopIsPickedFromTheList() throws Exception {
        JSONObject user = userWithCars("13800138015", "粤A12345", "1001", "粤B67890", "1002");
        bindThroughTheApp("13800138015");
        app.launch(new Intent(app.top(), WebMapActivity.class).putExtra("type", "1").putExtra("name", "港岛汽车服务")
                .putExtra("web_url", "http://img.example:20008/server/B10003/web/company.html?id=R2"));
        app.click("my_repaires");
        assertTrue(app.top() instanceof OrderRepairsActivity);
        assertEquals("港岛汽车服务", text("repair_add_chang"));
        app.click("click_company");
        assertEquals(2, rows(app.view("service_list")));
        app.item("service_list", 1);
        // Picking the second shop replaces the shop that came from the web page.
        assertEquals("深圳南山汽车服务站", text("repair_add_chang"));
        app.type("repair_car_kilo", "9500");
        app.click("finshed");
        tap(in(row(app.view("gridview"), 0), "experience_layout"));
        app.click("repair_add_commit");
        app.click("repair_up_down"); // the items were chosen for the first car
        tap(row(app.view("listview1"), 1));
        app.click("click_times");
        tap(in(popup(), "tv_ok"));
        app.type("repair_car_kilo", "3000");
        app.click("oder_repiare");
        JSONObject order = user.getJSONArray("shop_orders").getJSONObject(0);
        assertEquals("202", order.getString("company_id"));
        assertEquals("深圳南山汽车服务站", order.getString("company_name"));
        assertEquals("1002", order.getString("car_type_id"));
        // Switching car after the items were chosen leaves the stored item list empty.
        assertEquals("", order.getString("repairItem"));
    }

    @Test
    public void aFullSlotCannotBePicked() throws Exception {
        JSONObject user = userWithCars("13800138016", "粤A12345", "1001");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow().getTime());
        // Three bookings in the first slot tomorrow use up its 3 places.
        for (int i = 0; i < 3; i++)
            Backend.listOf(user, "repair_orders").put(new JSONObject().put("keycode", backend.newId()).put("car_id", car(user, 0).getString("car_id"))
                    .put("km", "1000").put("data", day).put("time", "09:00-10:00").put("state", "0"));
        bindThroughTheApp("13800138016");
        openBusiness("预约维修");
        app.click("click_times");
        pickDay(app.view("calendar"), tomorrow());
        assertEquals("已约 3人", textIn(row(app.view("select_times_gird"), 0), "list_item_user_finish"));
        app.item("select_times_gird", 0);
        // Tapping the full slot leaves the slot screen open, and the next slot is taken instead.
        assertTrue(app.top() instanceof SelectTimesActivity);
        app.item("select_times_gird", 1);
        assertTrue(app.top() instanceof OrderRepairActivity);
        assertEquals(day + " 10:00-11:00", text("repair_car_times"));
    }
}
