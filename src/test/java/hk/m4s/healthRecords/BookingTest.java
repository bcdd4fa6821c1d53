package hk.m4s.healthRecords;

import hk.m4s.healthRecords.channel.repair.OrderRepairActivity;
import hk.m4s.healthRecords.channel.repair.RepairCordActivity;
import hk.m4s.healthRecords.channel.repair.SelectTimesActivity;
import hk.m4s.healthRecords.channel.repair.UnKeepActivity;
import hk.m4s.healthRecords.channel.repairs.ServerDetileActivity;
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

    private static Calendar tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    @Test
    public void aBookingWithSlotServiceAndPlanOpensTheDonePageAndIsStored() throws Exception {
        JSONObject user = userWithCars("13800138011", "粤A12345", "1101");
        bindThroughTheApp("13800138011");
        openBusiness("预约维修");
        assertTrue(app.top() instanceof OrderRepairActivity);
        assertEquals("粤A12345", text("repair_car"));
        app.type("repair_car_kilo", "14800");
        app.click("oder_repiare");
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        app.click("click_times");
        assertTrue(app.top() instanceof SelectTimesActivity);
        pickDay(app.view("calendar"), tomorrow());
        assertEquals("可约 3人", textIn(row(app.view("select_times_gird"), 0), "list_item_user_count"));
        app.item("select_times_gird", 0);
        assertTrue(app.top() instanceof OrderRepairActivity);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow().getTime());
        assertEquals(day + " 09:00-10:00", text("repair_car_times"));

        app.click("click_types");
        itemIn(popup(), "type_listview", 1);
        assertEquals("故障维修", text("repair_car_types"));

        app.click("finshed");
        assertTrue(app.top() instanceof UnKeepActivity);
        assertEquals("15000 km", text("fin_km"));
        tap(in(row(app.view("gridview"), 0), "experience_layout")); // the oil was changed already
        app.click("repair_add_commit");
        app.type("repair_car_beizhu", "刹车有异响");
        app.click("oder_repiare");

        assertTrue(app.top() instanceof ServerDetileActivity);
        assertEquals("成功提交预约维修", text("tousu_name"));
        JSONObject order = user.getJSONArray("repair_orders").getJSONObject(0);
        assertEquals(day, order.getString("data"));
        assertEquals("09:00-10:00", order.getString("time"));
        assertEquals("故障维修", order.getString("tag_name"));
        assertEquals("机油滤清器", order.getString("item_list"));
        assertEquals("刹车有异响", order.getString("info"));
        assertTrue(text("tousu_detile").contains(day + " 09:00-10:00"));
    }
}
