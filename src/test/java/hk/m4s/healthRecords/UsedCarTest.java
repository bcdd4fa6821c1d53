/*
 * Tests the used-car list and its filter screen, offering the user's own car for sale, and the
 * personalised car order, both as separate screens and as tabs of the main screen. open binds the
 * user through the app, then launches a screen by class name with a "title" extra, which the
 * screens show. cars, ids and rowText read the adapter's backing list and row views, so order and
 * filtering are checked by car id. Submitted offers, orders and callback requests are read back
 * from the backend's record for PHONE.
 */
package hk.m4s.healthRecords;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.view.util.XListView;
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
import hk.m4s.healthRecords.channel.newCar.NewYearActivity;
import hk.m4s.healthRecords.channel.orderCar.OrderCarActivity;
import hk.m4s.healthRecords.channel.usedcar.SaleCarActivity;
import hk.m4s.healthRecords.channel.usedcar.UsedCarActivity;
import hk.m4s.healthRecords.channel.usedcar.UsedItemAdapter;
import hk.m4s.healthRecords.channel.usedcar.UsedItemBeen;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

/** Used cars (J3) with the filter screen for used cars (J2, J18), selling my car (J4), a personalised car order (J5). */
public class UsedCarTest extends ShopRun {

    /**
     * A user of its own, so its sale_cars, car_orders and callbacks arrays hold only what these
     * tests submit.
     */
    static final String PHONE = "13800138002";

    void open(Class<?> screen, String title) throws Exception {
        bindThroughTheApp(PHONE);
        // The title extra is what the filter screen later shows as its own title, 二手车商城.
        app.launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen.getName())).putExtra("title", title));
    }

    static List<UsedItemBeen> cars(AdapterView<?> list) { return ((UsedItemAdapter) inner(list)).list; }

    static String ids(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (UsedItemBeen c : cars(list)) sb.append(c.getUsedcar_id()).append(' ');
        // Joins the car ids with spaces and trims the trailing one, e.g. "U308 U306".
        return sb.toString().trim();
    }

    static String rowText(AdapterView<?> list, int position, String id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void usedCarsAreSortedFilteredByBodyColourAndPriceAndARowOpensItsPage() throws Exception {
        open(UsedCarActivity.class, "二手车商城");
        AdapterView<?> list = (AdapterView<?>) app.view("listview");
        assertEquals("U308 U306 U301 U303 U304", ids(list)); // by price, ascending
        assertEquals("2013-9/76000公里", rowText(list, 1, "used_kilo"));
        assertEquals("56000元", rowText(list, 1, "used_money"));
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("m4s", 0);
        // The used-car parameters are saved under used_car_json, and new_car_json stays absent.
        assertTrue(saved.getString("used_car_json", "").contains("\"color\"")); // the used-car parameters
        assertFalse(saved.contains("new_car_json")); // not put in place of the new-car ones
        // show_year changes the sort order, and the ids show the new order.
        app.click("show_year");
        assertEquals("U306 U303 U301 U308 U302", ids(list));

        app.click("search_car");
        assertTrue(app.top() instanceof NewYearActivity);
        assertEquals("二手车商城", text("title"));
        app.click("car_style_layout");
        app.item("lvlist", 0); // 紧凑型车
        app.item("gridview", 0); // white
        // Dragging to 0.99 of the bar sets the price range to 0万-10万.
        drag(app.view("seekBar_used"), 0.99f, 0.5f); // price 0-10 (万)
        assertEquals("0万-10万", text("car_price_text"));
        app.click("order_car_add_commit");

        assertTrue(app.top() instanceof UsedCarActivity);
        // With body type, colour and price all applied, only U301 is left.
        assertEquals("U301", ids(list));
        AdapterView<?> chips = (AdapterView<?>) app.view("show_tabs");
        assertEquals(3, chips.getAdapter().getCount());
        // Tapping the colour chip drops that filter, which widens the result to three cars.
        tap(chips, 2); // the colour chip
        assertEquals("U301 U304 U308", ids(list));

        tap(list, 2);
        assertTrue(app.top() instanceof FinalDetilActivity);
        assertEquals("二手车车型介绍", text("web_title"));
        assertEquals("3", app.top().getIntent().getStringExtra("share_types"));
        assertEquals("日产/东风日产/轩逸", app.top().getIntent().getStringExtra("title"));
        // A callback is recorded with the dealer's number, the car's id U304 as html_key and
        // html_type "3".
        app.click("web_phone"); // the dealer calls back
        JSONObject callback = backend.userByPhone(PHONE).getJSONArray("callbacks").getJSONObject(0);
        assertEquals("4008001234", callback.getString("phone"));
        assertEquals("U304", callback.getString("html_key"));
        assertEquals("3", callback.getString("html_type"));
    }

    @Test
    public void theUsedCarTabIsFilteredAndARowOpensAUsedCarPage() throws Exception {
        bindThroughTheApp(PHONE);
        MainActivity main = (MainActivity) app.top();
        Fragment tab = fragment(main, "useedCarFragment");
        AdapterView<?> list = (AdapterView<?>) in(tab, "listview");
        assertEquals(5, cars(list).size());
        assertEquals("2013-9/76000公里", rowText(list, 1, "used_kilo"));
        in(tab, "search_car").performClick();
        app.settle();
        assertTrue(app.top() instanceof NewYearActivity);
        app.click("car_style_layout");
        app.item("lvlist", 1); // 中型车
        drag(app.view("seekBar_used"), 0.99f, 0.5f); // price 0-10 (万)
        app.click("order_car_add_commit");
        // Submitting the filter closes the filter screen and returns to the same main activity,
        // whose tab now shows the filtered list.
        assertSame(main, app.top());
        assertEquals("U306", ids(list));
        ((XListView.IXListViewListener) tab).onRefresh(); // pulled down: the filter stays
        app.settle();
        assertEquals("U306", ids(list));
        tap(list, 1);
        Intent sent = app.top().getIntent();
        // The row opens its page with tag_id "-2", share_types "3" and the car's brand path as
        // title.
        assertEquals("-2", sent.getStringExtra("tag_id"));
        assertEquals("3", sent.getStringExtra("share_types"));
        assertEquals("丰田/广汽丰田/凯美瑞", sent.getStringExtra("title"));
    }

    @Test
    public void iOfferMyCarForSale() throws Exception {
        open(UsedCarActivity.class, "二手车商城");
        app.click("sale_car");
        assertTrue(app.top() instanceof SaleCarActivity);
        app.click("user_car_province");
        app.item("gridview", 2); // 沪
        app.type("user_car_carnum", "a12345");
        app.type("user_car_km", "35000");
        app.click("user_car_buytime");
        app.dialog("positive");
        pickCarType("user_car_cartypes", "本田/东风本田/CR-V", "303");
        assertEquals("本田/东风本田/CR-V", text("user_car_cartype"));
        // The plate is built from the province chip and the typed text in upper case: 沪 + A12345.
        app.click("user_car_add_commit");

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof UsedCarActivity);
        JSONObject offer = backend.userByPhone(PHONE).getJSONArray("sale_cars").getJSONObject(0);
        assertEquals("沪A12345", offer.getString("car_plate"));
        assertEquals("303", offer.getString("car_type_id"));
        assertEquals("35000", offer.getString("km"));
        // Only the format of the picked date is checked.
        assertTrue(offer.getString("buy_time").matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
    }

    @Test
    public void aCarOfferNeedsAPlate() throws Exception {
        open(SaleCarActivity.class, null);
        app.type("user_car_km", "35000");
        app.click("user_car_add_commit");
        assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
        // A missing plate stops the offer before any addCar request is made.
        assertEquals(0, calls("secondCar/addCar"));
    }

    @Test
    public void iOrderAUsedCarToMyWishes() throws Exception {
        open(OrderCarActivity.class, "个性化订车");
        assertEquals("个性化订车", text("title"));
        app.click("order_car_add_commit");
        // The first missing choice reported is the car brand.
        assertEquals("车品牌未选择", ShadowToast.getTextOfLatestToast());

        app.click("old_car");
        pickCarType("user_car_cartypes", "丰田/广汽丰田/凯美瑞", "502");
        app.click("order_car_type_select");
        popupItem(1); // 中型车
        app.click("order_car_pailiang_select");
        popupItem(2); // 2.0L
        app.item("gridview", 1); // black
        // Dragging to 0.99 of this bar sets 0-20万, stored as "0;20".
        drag(app.view("order_car_price_click"), 0.99f, 0.75f); // price 0-20 (万)
        assertEquals("中型车", text("order_car_type_text"));
        app.click("order_car_add_commit");

        assertTrue(ShadowToast.showedToast("成功")); // the backend's info, then the screen closes
        assertFalse(app.top() instanceof OrderCarActivity);
        JSONArray orders = backend.userByPhone(PHONE).getJSONArray("car_orders");
        JSONObject o = orders.getJSONObject(0);
        // Ordering after choosing old_car stores type "1"; the tab's new-car order below stores
        // "0".
        assertEquals("1", o.getString("type"));
        assertEquals("丰田/广汽丰田/凯美瑞", o.getString("car_type_name"));
        assertEquals("502", o.getString("car_type_id"));
        assertEquals("B2", o.getString("car_body"));
        assertEquals("D3", o.getString("disp"));
        assertEquals("C2", o.getString("color"));
        assertEquals("0;20", o.getString("price"));
    }

    @Test
    public void theCarOrderTabOrdersANewCar() throws Exception {
        bindThroughTheApp(PHONE);
        MainActivity main = (MainActivity) app.top();
        Fragment tab = fragment(main, "orderCarFragment");
        in(tab, "order_car_add_commit").performClick();
        assertEquals("车型未选择", ShadowToast.getTextOfLatestToast());
        // Queues the answer the car-type picker will return, here id 401.
        pickCarType(null, "大众/一汽-大众/速腾", "401"); // the tab's picker answers through UserCarType3Activity
        in(tab, "user_car_cartypes").performClick();
        app.settle();
        while (app.top() != main) app.back();
        assertEquals("大众/一汽-大众/速腾", ((TextView) in(tab, "user_car_cartype")).getText().toString());
        // A second queued pick is taken by the rental screen, so the tab must still hold 401 when
        // it submits.
        pickCarType(null, "本田/东风本田/CR-V", "501"); // meanwhile a car for rent takes another pick
        app.launch(new Intent(main, hk.m4s.healthRecords.channel.InsuranceRentView.TxiCarActivity.class));
        app.back();
        in(tab, "order_car_type_select").performClick();
        popupItem(0); // 紧凑型车
        // Body type 紧凑型车 is stored as B1, while 中型车 above was stored as B2.
        in(tab, "order_car_add_commit").performClick();
        app.settle();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = backend.userByPhone(PHONE).getJSONArray("car_orders").getJSONObject(0);
        assertEquals("0", o.getString("type"));
        assertEquals("401", o.getString("car_type_id"));
        assertEquals("B1", o.getString("car_body"));
    }
}
