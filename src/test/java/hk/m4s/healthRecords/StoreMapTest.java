/*
 * Checks the map screens for stations, the alliance and recommended companies. Each test binds,
 * launches the screen and reads its markers as id-less TextView children of the MapView. Tapping a
 * marker opens an info window, whose fields are checked together with the intents the app sends
 * outside: dial and geo route URIs, recorded in app.outside. The store search narrows the map to
 * the single store picked, and the alliance's menu filters it by kind.
 */
package hk.m4s.healthRecords;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import hk.m4s.healthRecords.channel.web.WebMapActivity;
import hk.m4s.healthRecords.plugin.differentstore.DifferentStoreActivity;
import hk.m4s.healthRecords.plugin.stores.StoresActivity;
import hk.m4s.healthRecords.plugin.stores.StoresSearchActivity;
import hk.m4s.healthRecords.plugin.storetwo.StoreTwoActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The store maps: service stations (J14), the cross-trade alliance (J15), recommended companies (J16), the store search (J17). */
public class StoreMapTest extends ShopRun {

    static final String PHONE = "13800138004";

    /**
     * A null title leaves the extra unset, for a screen that names itself.
     */
    void open(Class<?> screen, String title) throws Exception {
        bindThroughTheApp(PHONE);
        Intent i = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen.getName()));
        if (title != null) i.putExtra("title", title);
        app.launch(i);
    }

    /** The titles of the markers the map shows. */
    List<String> markers() {
        MapView map = (MapView) app.view("bmapsView");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // Only direct children without an id that are TextViews count as markers, so any child
            // view with an id is skipped. Titles are returned in child order.
            if (v.getId() == View.NO_ID && v instanceof TextView) titles.add(((TextView) v).getText().toString());
        }
        return titles;
    }

    void tapMarker(String title) throws Exception {
        MapView map = (MapView) app.view("bmapsView");
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // Matches the exact title. When nothing matches, the test fails and lists the markers
            // that are present.
            if (v.getId() == View.NO_ID && v instanceof TextView && ((TextView) v).getText().toString().equals(title)) {
                v.performClick();
                app.settle();
                return;
            }
        }
        fail("no marker " + title + " in " + markers());
    }

    /** In the store search: types a name, searches and taps the first row found. */
    void search(String name) throws Exception {
        app.click("stores_search");
        app.type("stores_search_content", name);
        app.click("stores_search_search");
        ListView rows = (ListView) app.view("listview");
        // The search must find exactly one row. The row view itself is clicked, not the list item,
        // and the screen then returns to the map.
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        app.settle();
    }

    @Test
    public void serviceStationsShowOnTheMapWithTheirInfoWindowAndRoute() throws Exception {
        open(StoresActivity.class, "服务站点");
        assertEquals("服务站点", text("title"));
        assertEquals(List.of("尖沙咀服务站", "旺角服务站", "中环服务站"), markers());
        tapMarker("旺角服务站");
        assertEquals("旺角服务站", text("map_popup_name"));
        assertEquals("九龙旺角弥敦道600号", text("map_popup_addr"));
        assertEquals("23005678", text("map_popup_phone"));
        // The distance is shown with two decimals and an "m" suffix, measured from the position
        // given in the trailing note.
        assertTrue(text("map_popup_km"), text("map_popup_km").matches("\\d+\\.\\d\\dm")); // 22.3240,114.1680 from 22.3193,114.1694
        app.click("map_popup_dial");
        // app.outside records intents that leave the app; the last one here is the dial intent
        // with a tel: URI.
        assertEquals("tel:23005678", app.outside.get(app.outside.size() - 1).getData().toString());

        app.click("nextweb");
        assertTrue(app.top() instanceof WebMapActivity);
        app.click("web_city"); // the route, in the phone's map app
        // Coordinates appear as plain doubles, so 22.3240 prints as 22.324. The q parameter
        // carries the station's name.
        assertEquals("geo:22.324,114.168?q=旺角服务站", app.outside.get(app.outside.size() - 1).getData().toString());
        app.back();
        // The first back only closes the info window; the second leaves the web map. After that,
        // the popup's name view is gone from the map.
        app.back(); // closes the info window first
        assertTrue(app.top() instanceof StoresActivity);
        assertFalse(((ViewGroup) app.view("bmapsView")).findViewById(R.id.map_popup_name) != null);
    }

    @Test
    public void theStoreSearchShowsOnlyThePickedStation() throws Exception {
        open(StoresActivity.class, "服务站点");
        app.click("stores_search");
        assertTrue(app.top() instanceof StoresSearchActivity);
        // Before any query, the search list holds all 3 stations.
        assertEquals(3, ((ListView) app.view("listview")).getAdapter().getCount());
        app.back();
        search("中环");
        assertTrue(app.top() instanceof StoresActivity);
        assertEquals(List.of("中环服务站"), markers());
        tapMarker("中环服务站");
        // The station has no phone, so tapping dial adds no intent: the count of outside intents
        // stays the same.
        assertEquals("", text("map_popup_phone")); // no phone: the dial button is greyed and does nothing
        int calls = app.outside.size();
        app.click("map_popup_dial");
        assertEquals(calls, app.outside.size());
    }

    @Test
    public void theAllianceMapFiltersByMenuAndBySearch() throws Exception {
        open(DifferentStoreActivity.class, null);
        assertEquals("异业联盟", text("title"));
        assertEquals(List.of("油麻地茶餐厅", "深水埗洗车行", "佐敦精洗中心"), markers());
        assertEquals(2, ((ListView) app.view("menu_list")).getAdapter().getCount());
        // Row 1 of the menu keeps only the two car-wash entries of the three.
        app.item("menu_list", 1); // 洗车
        assertEquals(List.of("深水埗洗车行", "佐敦精洗中心"), markers());
        search("茶餐厅");
        assertTrue(app.top() instanceof DifferentStoreActivity);
        assertEquals(List.of("油麻地茶餐厅"), markers());
        tapMarker("油麻地茶餐厅");
        app.click("nextweb");
        // The alliance's web map gets type "0", and its latitude as a string.
        assertEquals("0", app.top().getIntent().getStringExtra("type"));
        assertEquals("22.317", app.top().getIntent().getStringExtra("latitude"));
    }

    @Test
    public void recommendedCompaniesOfMyCityWithRankingAndBooking() throws Exception {
        open(StoreTwoActivity.class, "推荐企业");
        assertEquals("推荐企业", text("title"));
        // Only the companies of the user's city are shown as markers.
        assertEquals(List.of("九龙汽车维修中心", "港岛汽车服务"), markers()); // the companies of 香港
        tapMarker("九龙汽车维修中心");
        // The info window's fields carry label prefixes, and gpsbutton sends a geo route intent
        // for the company.
        assertEquals("综合排名:1", text("map_popup_totla"));
        assertEquals("上个月维修台次:326", text("map_popup_nextrepaire"));
        assertEquals("业务范围:机修、钣金、喷漆", text("map_popup_addr"));
        assertEquals("电话:23501111", text("map_popup_phone"));
        app.click("gpsbutton");
        assertEquals("geo:22.315,114.17?q=九龙汽车维修中心", app.outside.get(app.outside.size() - 1).getData().toString());
        // Tapping the name opens the web map with type "1", whereas the alliance passes "0".
        app.click("map_popup_name"); // has a web page (off "0")
        assertTrue(app.top() instanceof WebMapActivity);
        assertEquals("1", app.top().getIntent().getStringExtra("type"));
        app.back();

        search("港岛");
        assertEquals(List.of("港岛汽车服务"), markers());
        tapMarker("港岛汽车服务");
        // Tapping the info window itself opens repair booking, with the company's id and name as
        // extras.
        app.click("map_popup");
        assertEquals("hk.m4s.healthRecords.channel.repairs.OrderRepairsActivity", app.top().getClass().getName());
        assertEquals("R2", app.top().getIntent().getStringExtra("compny_id"));
        assertEquals("港岛汽车服务", app.top().getIntent().getStringExtra("compny_name"));
    }
}
