/*
 * Tests of the vehicle list in the personal centre: adding, editing and deleting cars, the date
 * rules on the car screens, and the three-level type picker of brand, series and style. openCars
 * makes the user on the backend, puts the given cars on it, then binds the phone and opens the
 * vehicles row, so the list loads the seeded cars. Rows are found by their text through
 * UserCentreTest's helpers. After each action the test checks the backend's stored car as well as
 * the screen.
 */
package hk.m4s.healthRecords;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.user.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The vehicles of the personal centre and the car-type picker (J11-J14). */
public class VehicleTest extends AppRun {
    static final String PHONE = "13800138002";

    /**
     * These wrappers bind UserCentreTest's helpers to this class's driver.
     */
    private View rowWith(String listId, String text) { return UserCentreTest.rowWith(app, listId, text); }

    private static boolean shows(View v, String text) { return UserCentreTest.shows(v, text); }

    private void tap(String listId, String text) throws Exception {
        rowWith(listId, text).performClick();
        app.settle();
    }

    /**
     * The one-press form, used wherever a date only needs to be set once.
     */
    private void pickDate(String field, int y, int m, int d) throws Exception { pickDate(field, y, m, d, 1); }

    /** Sets FIELD's date and presses OK TIMES times, so that the clock ticks within some of the checks. */
    private void pickDate(String field, int y, int m, int d, int times) throws Exception {
        Thread.sleep(600); // the date fields ignore a second tap within half a second
        app.click(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        // Each extra press calls the dialog's positive handler directly, so the date listener runs
        // again without the dialog closing. For example, times 500 gives 499 direct presses and
        // then the real one through app.dialog, which closes it.
        for (int i = 1; i < times; i++) dialog.onClick(dialog, DatePickerDialog.BUTTON_POSITIVE);
        app.dialog("positive");
    }

    private void openCars(JSONObject... cars) throws Exception {
        // The user must exist on the backend before cars can be put on its list.
        backend.bind(PHONE);
        for (JSONObject car : cars) standin.Backend.listOf(backend.userByPhone(PHONE), "cars").put(car);
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, "车辆管理");
        // The title check confirms the vehicles screen really opened.
        assertEquals("车辆管理", text("title"));
    }

    static JSONObject car(String id, String plate, String styleId) throws Exception {
        // Insurance date, VIN and serial are left empty.
        return new JSONObject().put("car_id", id).put("car_plate", plate).put("car_type_id", styleId).put("buy_time", "2023-4-1")
                .put("average_km", "10000").put("insurance_time", "").put("plate_time", "2023-4-9").put("car_price", "200000")
                .put("vin", "").put("sn", "").put("logo", "bmw.png");
    }

    @Test
    public void aCarIsAddedWithProvinceTypeAndDates() throws Exception {
        openCars();
        app.click("user_car_addcar");
        assertTrue(app.top() instanceof UserCarAddActivity);
        app.click("user_car_province");
        // The index is looked up in the app's own province array, so the test does not depend on
        // the array's order.
        app.item("gridview", java.util.Arrays.asList(app.top().getResources().getStringArray(R.array.carcodes)).indexOf("粤"));
        assertEquals("粤", text("user_car_province"));
        // Picking a province hides the grid; the next click opens it again and the one after
        // closes it before typing.
        assertEquals(View.GONE, app.view("gridview").getVisibility());
        app.click("user_car_province");
        assertEquals(View.VISIBLE, app.view("gridview").getVisibility()); // the grid opens again
        app.click("user_car_province");
        // Typed in lower case; the stored plate is upper case with the province in front.
        app.type("user_car_carnum", "b12345");

        app.click("user_car_cartypes");
        tap("listview1", "本田");
        tap("listview", "东风本田"); // the wrong series: a style picked, then back to the series
        tap("listview", "240TURBO 劲动版");
        app.back();
        tap("listview", "雅阁");
        app.click("ok");
        assertTrue(ShadowToast.showedToast("请选择车款")); // the style picked in the other series does not count
        app.back();
        tap("listview", "雅阁");
        assertTrue(app.top() instanceof UserCarType3Activity);
        tap("listview", "1.5T 豪华版");
        app.click("ok");
        assertTrue(app.top() instanceof UserCarAddActivity);
        // The type label joins brand, series and style with slashes.
        assertEquals("本田/雅阁/1.5T 豪华版", text("user_car_cartype"));

        // Month index 2 is stored as month 3.
        pickDate("user_car_buytime", 2024, 2, 1);
        // An insurance date before the buy date is refused with a toast.
        pickDate("user_car_insurancetime", 2024, 1, 1);
        assertTrue(ShadowToast.showedToast("日期不能早于购买日期"));
        pickDate("user_car_insurancetime", 2024, 2, 5);
        app.type("user_car_avgkm", "12000");
        app.type("user_car_price", "150000");
        app.type("user_car_vin", "lhgcr2650e8012345");
        app.click("user_car_add_commit");
        assertTrue(ShadowToast.showedToast("保存成功"));

        assertTrue(app.top() instanceof UserCarActivity);
        JSONObject stored = backend.userByPhone(PHONE).getJSONArray("cars").getJSONObject(0);
        assertEquals("粤B12345", stored.getString("car_plate"));
        assertEquals("2024-3-1", stored.getString("buy_time"));
        assertEquals("2024-3-5", stored.getString("insurance_time"));
        // The VIN is stored in upper case.
        assertEquals("LHGCR2650E8012345", stored.getString("vin"));
        // The logo follows the brand picked, not the one in the default car data.
        assertEquals("honda.png", stored.getString("logo"));
        View row = rowWith("listview", "粤B12345");
        assertTrue(shows(row, "本田/雅阁/1.5T 豪华版"));
        assertTrue(shows(row, "2024-3-1"));
    }

    @Test
    public void aPlateShorterThanSixIsRefused() throws Exception {
        openCars();
        app.click("user_car_addcar");
        // Five characters are refused before any addCar request is sent, as the call count shows.
        app.type("user_car_carnum", "B1234");
        app.click("user_car_add_commit");
        assertTrue(ShadowToast.showedToast("车牌号必须为6位"));
        assertEquals(0, calls("car/addCar"));
    }

    @Test
    public void aLongPressDeletesACar() throws Exception {
        openCars(car("c1", "粤A11111", "1008"), car("c2", "粤A22222", "1009"));
        assertEquals(2, ((ListView) app.view("listview")).getAdapter().getCount());
        // A long press opens a confirm dialog; only confirming deletes the car.
        rowWith("listview", "粤A11111").performLongClick();
        app.settle();
        app.dialog("确认");
        assertTrue(ShadowToast.showedToast("删除成功"));
        JSONArray cars = backend.userByPhone(PHONE).getJSONArray("cars");
        assertEquals(1, cars.length());
        assertEquals("c2", cars.getJSONObject(0).getString("car_id"));
        // The list is reloaded after the delete, so it shrinks to the remaining car.
        assertEquals(1, ((ListView) app.view("listview")).getAdapter().getCount());
    }

    @Test
    public void aCarIsEditedFromItsRow() throws Exception {
        openCars(car("c1", "粤A11111", "1005"));
        assertTrue(shows(rowWith("listview", "粤A11111"), "宝马/宝马3系/325Li M运动套装"));
        tap("listview", "粤A11111");
        assertTrue(app.top() instanceof UserCarEditActivity);
        assertEquals("粤", text("user_car_province"));
        assertEquals("A11111", text("user_car_carnum"));
        app.type("user_car_carnum", "A22222");
        app.type("user_car_avgkm", "8000");
        app.click("user_car_cartypes"); // another type picked, then left without OK: the car keeps its own
        tap("listview1", "本田");
        tap("listview", "雅阁");
        tap("listview", "1.5T 豪华版");
        // Three backs leave the style, series and brand screens in turn.
        for (int i = 0; i < 3; i++) app.back();
        assertTrue(app.top() instanceof UserCarEditActivity);
        app.click("user_car_add_commit");
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(app.top() instanceof UserCarActivity);
        JSONObject stored = backend.userByPhone(PHONE).getJSONArray("cars").getJSONObject(0);
        assertEquals("粤A22222", stored.getString("car_plate"));
        assertEquals("8000", stored.getString("average_km"));
        // The type id and the logo stay those of the seeded car, because the picker was left
        // without OK.
        assertEquals("1005", stored.getString("car_type_id"));
        assertEquals("bmw.png", stored.getString("logo"));
        assertTrue(shows(rowWith("listview", "粤A22222"), "宝马/宝马3系/325Li M运动套装"));
    }

    /** On the car screen that shows: both dates on the buy date Y-M-D are taken, a day before it (DAY of M) is refused. */
    private void buyDateIsTheFirstDay(int y, int m, int d, int dayBefore) throws Exception {
        ShadowToast.reset();
        // Both date fields are set to the buy date with 500 presses, so the clock moves during the
        // check.
        pickDate("user_car_insurancetime", y, m, d, 500);
        pickDate("user_car_numbertime", y, m, d, 500);
        assertFalse(ShadowToast.showedToast("日期不能早于购买日期"));
        // Built as the display shows it: the month is one-based and nothing is padded.
        String buy = y + "-" + (m + 1) + "-" + d;
        assertEquals(buy, text("user_car_insurancetime"));
        assertEquals(buy, text("user_car_numbertime"));
        // The refused date is day dayBefore of the month index before m. For example, month index
        // 2 with day 29 gives the 29th of month index 1, the last day of the month before the buy
        // date.
        pickDate("user_car_numbertime", y, m - 1, dayBefore);
        assertTrue(ShadowToast.showedToast("日期不能早于购买日期"));
        // The refused pick leaves the field's earlier value.
        assertEquals(buy, text("user_car_numbertime"));
    }

    @Test
    public void aDateOnTheBuyDateIsTakenAndTheDayBeforeRefusedOnBothScreens() throws Exception {
        openCars(car("c1", "粤A11111", "1005"));
        app.click("user_car_addcar");
        // On the add screen the buy date must be set first, since both other dates are checked
        // against it.
        pickDate("user_car_buytime", 2024, 2, 1);
        buyDateIsTheFirstDay(2024, 2, 1, 29);
        // Back from the add screen to the list, so the seeded car's row can be opened for the edit
        // screen.
        app.back();
        tap("listview", "粤A11111"); // bought 2023-4-1
        buyDateIsTheFirstDay(2023, 3, 1, 31);
    }

    @Test
    public void otherScreensPickASeriesThroughTheBrandListAndItsIndex() throws Exception {
        backend.bind(PHONE);
        bindThroughTheApp(PHONE);
        // As the club, car-order and new-car screens open it.
        Intent pick = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), UserCarType1Activity.class.getName()))
                .putExtra("selectCarType", "1");
        app.launch(pick);
        ListView abc = (ListView) app.view("listview2");
        // The index list has one entry per initial plus the starred one.
        assertEquals(7, abc.getAdapter().getCount()); // ☆ A B D F R T
        // Index row 3 is D, and clicking it selects brand position 3 in the brand list.
        abc.getAdapter().getView(3, null, abc).performClick();
        assertEquals(3, ((ListView) app.view("listview1")).getSelectedItemPosition()); // 大众, the first under D
        tap("listview1", "宝马");
        tap("listview", "宝马3系");
        // The chosen series is left in static fields of the series screen, and the picker closes
        // without opening a style screen.
        assertEquals("宝马/华晨宝马/宝马3系", UserCarType2Activity.carName);
        assertEquals("201", UserCarType2Activity.carId);
        assertFalse(app.top() instanceof UserCarType1Activity);

        app.launch(pick); // the second time the list comes from the cached copy
        String asked = "";
        // The log is read under its own lock, and the last getCarType request is kept.
        synchronized (backend.log) { for (String c : backend.log) if (c.startsWith("car/getCarType ")) asked = c; }
        assertTrue(asked, asked.contains("20261201"));
        // The brand list is filled again on the second opening.
        assertEquals(7, ((ListView) app.view("listview1")).getAdapter().getCount());
    }
}
