/*
 * Drives the shop screens through Robolectric against the test backend. Each test binds a phone
 * through the app, reaches the shop either by launching ProduceActivity or through the main tab,
 * taps views, and then checks both the screen and the backend's JSON for that user (cart, goods
 * orders, buy records, shares). The local cart is read back through DBManager. Payment outcomes
 * come from the static fields PayTask.nextResult and WXAPIFactory.nextPayErrCode: ShopRun resets
 * them before each test, and the checkout tests set them just before tapping order. Alipay's
 * server callback is imitated by posting to the backend's notify endpoint.
 */
package hk.m4s.healthRecords;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import hk.m4s.healthRecords.channel.product.GoodsCarActivity;
import hk.m4s.healthRecords.channel.product.GoodsEventCarActivity;
import hk.m4s.healthRecords.channel.product.GoodsorderActivity;
import hk.m4s.healthRecords.channel.product.ProduceActivity;
import hk.m4s.healthRecords.channel.product.ProducetypeActivity;
import com.view.pullview.PullToRefreshGridView;
import android.support.v4.app.Fragment;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

/** The shop: home (J6), a category (J7), a goods page (J8), the cart (J9), checkout and pay (J10). */
public class ShopTest extends ShopRun {

    /**
     * The number each shop test binds; backend.userByPhone looks up the same user to read what the
     * app sent.
     */
    static final String PHONE = "13800138003";

    void openShop() throws Exception {
        // Binding comes first so that the shop screens have a logged-in user. The shop home is
        // then launched directly, with the title extra that it shows in its name view.
        bindThroughTheApp(PHONE);
        app.launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ProduceActivity.class.getName()))
                .putExtra("title", "电子商城"));
    }

    /**
     * Counts entries through the adapter the view exposes, so a header or footer wrapper's extra
     * rows would be counted too.
     */
    int count(String id) { return ((AdapterView<?>) app.view(id)).getAdapter().getCount(); }

    /** The goods grid inside a category's pull-to-refresh container. */
    AdapterView<?> goods() { return ((PullToRefreshGridView) app.view("dishtype")).getRefreshableView(); }

    /**
     * The cart's singleton; ShopRun clears its static instance before each test, so this builds a
     * fresh one per test.
     */
    DBManager cart() { return DBManager.getDBManager(RuntimeEnvironment.getApplication()); }

    /** Pulls a pull-to-refresh container up from its end, as a finger does. */
    static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the bottom edge and moves up 150 px per step over four steps, ending
        // 600 px higher; on an 800 px view, y goes 795, 645, 495, 345, 195.
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 150 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The hot goods' tiles open their pages; "加入购物车" puts them in the local cart. */
    void addHotGoodsToCart(int... tiles) throws Exception {
        for (int tile : tiles) {
            // The grid is looked up again on each pass because back has just returned to the shop
            // screen.
            AdapterView<?> hot = (AdapterView<?>) app.view("grid");
            // Builds the tile through the adapter rather than finding it on screen, then clicks
            // its inner click_layout, which is the view that opens the goods page.
            View cell = hot.getAdapter().getView(tile, null, hot);
            cell.findViewById(R.id.click_layout).performClick();
            app.settle();
            assertTrue(app.top() instanceof GoodsEventCarActivity);
            // car_shop is the goods page's add-to-cart button; back then returns to the shop so
            // that the next tile comes from the same grid.
            app.click("car_shop");
            app.back();
        }
    }

    /** Alipay's server tells the merchant's server that an order is paid (its notify_url). */
    void alipayNotifies(String orderId) throws Exception {
        // Goes straight to the backend's port with no proxy. The form body carries only the order
        // number and a success status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/server/B10003/pay/notifyOrderList")
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("out_trade_no=" + URLEncoder.encode(orderId, "UTF-8") + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
        }
        // The backend answers with JSON; a code of "0" in the body is taken to mean the notify was
        // accepted.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"0\""));
    }

    @Test
    public void theShopHomeShowsCategoriesHotAndRecommendedGoods() throws Exception {
        // The home shows 4 categories, 4 hot goods and 5 recommended goods. The cart badge stays
        // hidden while the cart is empty, and the categories are also cached in shared preferences
        // under type_shop, whose tag_list holds the same 4 entries.
        openShop();
        assertEquals("电子商城", text("name"));
        assertEquals(4, count("dishtype"));
        assertEquals(4, count("grid"));
        assertEquals(5, count("grid2"));
        assertEquals(View.GONE, app.view("msg_number").getVisibility());
        assertEquals(4, new JSONObject(sp().getString("type_shop", "")).getJSONObject("data").getJSONArray("tag_list").length());
    }

    @Test
    public void theShopTabShowsTheShopAndOpensTheCart() throws Exception {
        bindThroughTheApp(PHONE);
        MainActivity main = (MainActivity) app.top();
        // MainActivity keeps each tab's fragment in a field; it is read by reflection so that
        // views inside that tab can be found.
        Fragment tab = fragment(main, "produceFragment");
        assertEquals(4, ((AdapterView<?>) in(tab, "dishtype")).getAdapter().getCount());
        assertEquals(4, ((AdapterView<?>) in(tab, "grid")).getAdapter().getCount());
        assertEquals(5, ((AdapterView<?>) in(tab, "grid2")).getAdapter().getCount());
        // shop_click1 opens the hot goods list, titled as asserted below; after back, shop_btn
        // opens the cart.
        in(tab, "shop_click1").performClick();
        app.settle();
        assertEquals("爆款", text("name"));
        app.back();
        in(tab, "shop_btn").performClick();
        app.settle();
        assertTrue(app.top() instanceof GoodsCarActivity);
    }

    @Test
    public void aCategoryPagesItsGoodsAndTheMenuSwitchesCategory() throws Exception {
        openShop();
        // Category 0 opens its own screen with 3 goods. Row 1 of the menu pop-up then switches to
        // another category in place, which holds 2 goods.
        app.item("dishtype", 0);
        assertTrue(app.top() instanceof ProducetypeActivity);
        assertEquals("机油", text("name"));
        assertEquals(3, goods().getAdapter().getCount());
        app.click("shop_btn");
        popupItem(1);
        assertEquals("轮胎", text("name"));
        assertEquals(2, goods().getAdapter().getCount());
        app.back();

        // The recommended list hides the category menu button. Its first page holds 4 goods, and a
        // pull up from the end loads a fifth.
        app.click("shop_click2");
        assertEquals("推荐", text("name"));
        assertEquals(View.GONE, app.view("shop_btn").getVisibility());
        assertEquals(4, goods().getAdapter().getCount());
        // Puts the last of the 4 goods in view, so the pull that follows starts at the grid's end.
        goods().setSelection(3); // scrolled to the end, then pulled up
        app.settle();
        pullUp(app.view("dishtype"));
        app.settle();
        assertEquals(5, goods().getAdapter().getCount());
        // Row 4 is the goods item that the pull loaded; its page receives the goods id as the
        // shop_id extra.
        tap(goods(), 4);
        assertTrue(app.top() instanceof GoodsEventCarActivity);
        assertEquals("S409", app.top().getIntent().getStringExtra("shop_id"));
    }

    @Test
    public void aGoodsPageAddsToTheLocalCartAndShares() throws Exception {
        openShop();
        // Adding one item shows 1 on the shop's cart badge.
        addHotGoodsToCart(0);
        assertEquals("1", text("msg_number"));
        AdapterView<?> hot = (AdapterView<?>) app.view("grid");
        // Reopening the same goods page shows the add button already labelled as added. Tapping it
        // again only toasts, and the cart still holds one row.
        hot.getAdapter().getView(0, null, hot).findViewById(R.id.click_layout).performClick();
        app.settle();
        assertEquals("已加入购物车", text("car_shop"));
        app.click("car_shop");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().getCount());
        // S401 is the id of hot tile 0.
        assertEquals("S401", cart().findBrandAll().get(0).getShop_id());

        // Sharing through the Wechat dialog item is recorded on the backend for this user with
        // source "3".
        app.click("share");
        app.dialog("Wechat");
        JSONObject share = backend.userByPhone(PHONE).getJSONArray("shares").getJSONObject(0);
        assertEquals("3", share.getString("source"));
    }

    @Test
    public void theCartChangesQuantitiesChecksAndDeletesRows() throws Exception {
        openShop();
        // Tile 0 is added first, then tile 1, so the cart opens with 98 + 268 = 366.
        addHotGoodsToCart(0, 1); // 黄壳机油4升 98.00, 全合成机油4升 268.00
        app.click("shop_btn");
        assertTrue(app.top() instanceof GoodsCarActivity);
        ListView rows = (ListView) app.view("listview");
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("366.0", text("total"));

        // Rows are listed newest first, so row 0 is the 268 item and row 1 is the 98 item.
        View first = rows.getAdapter().getView(0, null, rows); // the newest: 全合成机油4升
        // Plus on row 0 makes its quantity 2: 98 + 2 × 268 = 634. Unchecking row 1 then leaves 2 ×
        // 268 = 536.
        first.findViewById(R.id.home_order_add).performClick();
        assertEquals("634.0", text("total"));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.slect_checked).performClick();
        assertEquals("536.0", text("total"));
        // check_layout toggles every row's check box at once, so two taps go from 0 back to 634.
        app.click("check_layout"); // all off
        assertEquals("0", text("total"));
        app.click("check_layout"); // all on
        assertEquals("634.0", text("total"));

        // Deleting row 1 removes the 98 item. That is reflected on the server, which keeps S402
        // with quantity 2, and in the local cart, which keeps one row.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.closed).performClick();
        app.settle();
        assertEquals("536.0", text("total"));
        JSONArray server = backend.userByPhone(PHONE).getJSONArray("cart");
        assertEquals(1, server.length());
        assertEquals("S402", server.getJSONObject(0).getString("shop_id"));
        assertEquals("2", server.getJSONObject(0).getString("number"));
        assertEquals(1, cart().getCount());

        app.back();
        // Reopening the cart shows the same 536, so the quantity of 2 survives the round trip.
        app.click("shop_btn"); // the quantity kept in the local cart goes back to the server
        assertEquals("536.0", text("total"));
    }

    @Test
    public void anEmptyCartSaysSo() throws Exception {
        openShop();
        app.click("shop_btn");
        assertTrue(app.top() instanceof GoodsCarActivity);
        // With nothing in the cart, the tips view is shown and the checkout button is not.
        assertEquals(View.VISIBLE, app.view("tips").getVisibility());
        assertFalse(app.view("car_shop").isShown());
    }

    @Test
    public void checkoutWithAlipayUnpaidThenPaid() throws Exception {
        openShop();
        // Tiles 0 and 2 give 98 + 459 = 557 at checkout.
        addHotGoodsToCart(0, 2); // 黄壳机油4升 98.00, 静音轮胎 459.00
        app.click("shop_btn");
        app.click("car_shop");
        assertTrue(app.top() instanceof GoodsorderActivity);
        assertEquals("总价:557.0", text("total"));
        assertEquals(PHONE, text("home_order_tel"));
        // Ordering before a payment method is chosen only toasts.
        app.click("home_order_order");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        app.click("home_order_zfb");
        // PayTask.nextResult is still null from ShopRun's reset, so the pay ends unpaid. The order
        // already exists on the server with total 557.00, payment "0" and state "0", and both
        // local cart rows are kept.
        app.click("home_order_order");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast()); // the cashier was left unpaid
        JSONObject order = backend.userByPhone(PHONE).getJSONArray("goods_orders").getJSONObject(0);
        assertEquals("557.00", order.getString("total"));
        assertEquals("0", order.getString("payment"));
        assertEquals("0", order.getString("state"));
        assertEquals(2, cart().getCount());

        // With this result string, the next tap reports success, closes the order screen and
        // empties the local cart.
        PayTask.nextResult = "resultStatus={9000};memo={};result={success=\"true\"}";
        app.click("home_order_order");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(app.top() instanceof GoodsorderActivity);
        assertEquals(0, cart().getCount());
        JSONArray orders = backend.userByPhone(PHONE).getJSONArray("goods_orders");
        // Each tap on order creates a new server order; index 0 is the unpaid one and index 1 the
        // one just paid.
        alipayNotifies(orders.getJSONObject(1).getString("order_id"));
        JSONObject user = backend.userByPhone(PHONE);
        // The order's state becomes "1" only after the notify. The notify also writes two buy
        // records, the first being the tyre with quantity 1, and empties the server cart.
        assertEquals("1", user.getJSONArray("goods_orders").getJSONObject(1).getString("state"));
        JSONArray bought = user.getJSONArray("buy_records");
        assertEquals(2, bought.length());
        assertEquals("静音轮胎205/55R16", bought.getJSONObject(0).getString("good_name"));
        assertEquals("1", bought.getJSONObject(0).getString("good_number"));
        assertEquals(0, user.getJSONArray("cart").length());
    }

    @Test
    public void checkoutWithWechatKeepsTheCartUntilPaid() throws Exception {
        openShop();
        addHotGoodsToCart(3); // 车载香水 39.00
        app.click("shop_btn");
        app.click("car_shop");
        app.click("home_order_wx");
        // nextPayErrCode is still -2 from ShopRun's reset. The app returns to the cart, keeps its
        // one row and leaves a server order whose payment is "1", where the Alipay order above has
        // "0".
        app.click("home_order_order"); // WeChat answers: cancelled
        assertTrue(app.top() instanceof GoodsCarActivity);
        assertEquals(1, cart().getCount());
        assertEquals("1", backend.userByPhone(PHONE).getJSONArray("goods_orders").getJSONObject(0).getString("payment"));

        app.click("car_shop");
        app.click("home_order_wx");
        // With 0 the next WeChat pay reports success and the local cart is emptied.
        WXAPIFactory.nextPayErrCode = 0;
        app.click("home_order_order");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cart().getCount());
    }
}
