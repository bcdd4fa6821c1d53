/*
 * Opens the new-car list either by launching its activity with a title extra or through the main
 * screen's tab. It checks price and year sorting, paging by the list footer, opening a row's
 * detail page with its share type, the filter screen whose choices become removable chips, and the
 * price range bar. cars() reads the loaded NewCar objects from the item adapter beneath the list,
 * and styles() turns them into a space-joined id string, so the order and content of the list can
 * be compared in one assertion.
 */
package hk.m4s.healthRecords;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
import hk.m4s.healthRecords.channel.newCar.NewCar;
import hk.m4s.healthRecords.channel.newCar.NewCarActivity;
import hk.m4s.healthRecords.channel.newCar.NewCarItemAdapter;
import hk.m4s.healthRecords.channel.newCar.NewSearch;
import hk.m4s.healthRecords.channel.newCar.NewYearActivity;
import hk.m4s.healthRecords.channel.newCar.SelectItemsAdapter;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.main.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

/** New cars (J1), the filter screen for new cars (J2) with its price range bar (J18). */
public class NewCarTest extends ShopRun {

    /**
     * Every test in this class binds this number.
     */
    static final String PHONE = "13800138001";

    /** The car-business menu opens the new-car list with the configured label as title. */
    Activity openNewCars() throws Exception {
        bindThroughTheApp(PHONE);
        return app.launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NewCarActivity.class.getName()))
                .putExtra("title", "新车在线"));
    }

    /**
     * The adapter's list field is read again on each call, so assertions made after a click see
     * whatever the adapter holds at that moment.
     */
    static List<NewCar> cars(AdapterView<?> list) { return ((NewCarItemAdapter) inner(list)).list; }

    /**
     * Ids are joined with one space and the trailing space is trimmed, so an empty list gives "".
     */
    static String styles(List<NewCar> cars) {
        StringBuilder sb = new StringBuilder();
        for (NewCar c : cars) sb.append(c.getNewcar_id()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void newCarsAreSortedPagedAndARowOpensItsPage() throws Exception {
        openNewCars();
        assertEquals("新车在线", text("title"));
        AdapterView<?> list = (AdapterView<?>) app.view("listview");
        // The first page holds five cars.
        assertEquals("N207 N202 N208 N201 N205", styles(cars(list))); // by price, ascending
        app.click("xlistview_footer_content"); // pull up: the next page
        // The footer click loads the second page, which adds three cars for 8 in all.
        assertEquals(8, cars(list).size());
        assertEquals(View.GONE, app.view("xlistview_footer_content").getVisibility()); // all 8 shown

        app.click("show_price"); // second tap: descending
        assertEquals("N206 N203 N204 N205 N201", styles(cars(list)));
        app.click("show_year");
        // The second space-separated word of a car's style is its model year.
        assertEquals("2015款", cars(list).get(0).getCar_style().split(" ")[1]);

        tap(list, 1);
        assertTrue(app.top() instanceof FinalDetilActivity);
        Intent sent = app.top().getIntent();
        // The title is the last segment of the slash-separated type name, followed by the year and
        // the trim.
        assertEquals("本田/东风本田/CR-V".split("/")[2] + " 2015款 2.0L 两驱都市版", sent.getStringExtra("title"));
        assertEquals("2", sent.getStringExtra("share_types"));
        assertEquals("车型介绍", text("web_title"));
    }

    @Test
    public void theFilterScreenNarrowsTheListAndAChipTakesItsFilterAway() throws Exception {
        openNewCars();
        app.click("search_car");
        assertTrue(app.top() instanceof NewYearActivity);
        app.click("car_year");
        app.item("yearlist", 2);
        assertEquals("2017款", text("car_year_text"));
        app.click("car_style_layout");
        app.item("lvlist", 0);
        assertEquals("紧凑型车", text("car_style"));
        // Chooses the car type by its slash path and its id; the chosen path is then shown as
        // text.
        pickCarType("car_types", "大众/一汽-大众/速腾", "401");
        assertEquals("大众/一汽-大众/速腾", text("car_types_text"));
        app.click("order_car_add_commit");

        assertTrue(app.top() instanceof NewCarActivity);
        AdapterView<?> list = (AdapterView<?>) app.view("listview");
        assertEquals("N202", styles(cars(list)));
        AdapterView<?> chips = (AdapterView<?>) app.view("show_tabs");
        // One chip for each of the three filters chosen.
        assertEquals(3, chips.getAdapter().getCount());
        tap(chips, 1); // the brand chip
        assertEquals("N202 N208", styles(cars(list)));
        // The last request sent to the backend no longer carries car_type_name, so removing the
        // chip drops the brand from the query rather than only hiding it.
        assertFalse(backend.log.get(backend.log.size() - 1).contains("car_type_name"));
        app.click("show_price"); // a sort lists all cars, the chips' filters gone: its next page adds the rest
        app.click("xlistview_footer_content");
        assertEquals(8, cars(list).size());
    }

    @Test
    public void thePriceRangeBarFiltersByPrice() throws Exception {
        openNewCars();
        app.click("search_car");
        View bar = app.view("at_dragView"); // labels 5 10 20 30 50 (万)
        drag(bar, 0.99f, 0.5f); // right thumb to 20
        drag(bar, 0.01f, 0.3f); // left thumb to 10
        assertEquals("10万-20万", text("car_price_text"));
        app.click("order_car_add_commit");
        AdapterView<?> list = (AdapterView<?>) app.view("listview");
        assertEquals("N201 N202 N203 N204 N205", styles(cars(list)));
        // The chips are read from SelectItemsAdapter's list; the price chip is the first entry.
        NewSearch chip = ((SelectItemsAdapter) ((AdapterView<?>) app.view("show_tabs")).getAdapter()).list.get(0);
        assertEquals("价格:10万-20万", chip.getTag_title() + chip.getTag_name());
        // The price range goes to the backend as "lower;upper" in the bar's units, here "10;20".
        assertTrue(backend.log.get(backend.log.size() - 1).contains("\"price\":\"10;20\""));
    }

    @Test
    public void theNewCarTabListsFiltersByYearAndOpensARow() throws Exception {
        bindThroughTheApp(PHONE);
        MainActivity main = (MainActivity) app.top();
        // The new-car list lives in this fragment of the main screen, so its views are looked up
        // inside the fragment.
        Fragment tab = fragment(main, "newCarFragment");
        AdapterView<?> list = (AdapterView<?>) in(tab, "listview");
        assertEquals(5, cars(list).size());
        in(tab, "xlistview_footer_content").performClick();
        app.settle();
        assertEquals(8, cars(list).size());
        pullDown(list); // refresh: the first page again
        app.settle();
        assertEquals("N207 N202 N208 N201 N205", styles(cars(list)));
        in(tab, "search_car").performClick();
        app.settle();
        assertTrue(app.top() instanceof NewYearActivity);
        app.click("car_year");
        app.item("yearlist", 0);
        app.click("order_car_add_commit");
        // Committing the filter returns to the same main screen instance instead of opening the
        // standalone list screen.
        assertSame(main, app.top());
        assertEquals("N205", styles(cars(list)));
        pullDown(list); // refresh keeps the year filter
        app.settle();
        assertEquals("N205", styles(cars(list)));
        tap(list, 1);
        assertEquals("2", app.top().getIntent().getStringExtra("share_types"));
    }
}
