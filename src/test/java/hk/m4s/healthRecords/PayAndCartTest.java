/*
 * Adds goods to the local cart by launching the goods page with a ShopBeen extra and tapping its
 * add button. It then plays WeChat's pay answer through WXPayEntryActivity with a chosen error
 * code. Before a payment the tests write the order state into SpUtil, as each order screen would:
 * goods as dash-joined ids, chat-order keys, or technician keys. A success must act on that state
 * and then empty it, while a cancel or failure leaves the cart and the keys as they were.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import hk.m4s.healthRecords.channel.carclub.ChatServiceActivity;
import hk.m4s.healthRecords.channel.product.GoodsEventCarActivity;
import hk.m4s.healthRecords.channel.product.ShopBeen;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.db.DbOpenHelper;
import hk.m4s.healthRecords.util.SpUtil;
import hk.m4s.healthRecords.wxapi.WXPayEntryActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;

/** The local cart (DBManager) filled from the goods pages, and WeChat's pay answer (WXPayEntryActivity). */
public class PayAndCartTest extends AppRun {

    /**
     * Runs both before and after each test, so neither this class's tests nor later ones start
     * with cart singletons bound to an earlier app. The pay code is reset to -2 so a success code
     * set by one test cannot carry over into the next.
     */
    @Before
    @After
    public void freshCartStore() {
        // The cart store's singletons outlive the app between tests in one JVM; each test starts with its own.
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "instance", null);
        WXAPIFactory.nextPayErrCode = -2;
    }

    @Test
    public void goodsAddedFromTheirPagesAreCountedInTheCart() throws Exception {
        bindThroughTheApp("13800138011");
        addToCart("G1", "机油", "199.00");
        // msg_number counts the goods in the cart.
        assertEquals("1", text("msg_number"));
        assertEquals("已加入购物车", text("car_shop"));
        addToCart("G2", "雨刷", "59.00");
        assertEquals("2", text("msg_number"));
        // The same goods added twice only brings the toast back; the cart still holds two rows.
        app.click("car_shop"); // the same goods again
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        List<ShopBeen> cart = cart().findBrandAll();
        assertEquals(2, cart.size());
        // findBrandAll lists the newest row first, so G2 is at index 0.
        assertEquals("G2", cart.get(0).getShop_id());
        assertEquals("雨刷", cart.get(0).getShopnames());
        assertEquals("59.00", cart.get(0).getNewprice());
        assertEquals(2, cart().getCount());
    }

    @Test
    public void paidGoodsLeaveTheCart() throws Exception {
        bindThroughTheApp("13800138012");
        addToCart("G1", "机油", "199.00");
        addToCart("G2", "雨刷", "59.00");
        addToCart("G3", "轮胎", "499.00");
        SpUtil sp = pay(); // as the goods order screen keeps them before paying
        // The dash-joined ids name the paid goods: G1 and G3 leave the cart and G2 stays.
        sp.putVal("goods", "G1-G3");
        sp.commit();
        wechatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        List<ShopBeen> cart = cart().findBrandAll();
        assertEquals(1, cart.size());
        assertEquals("G2", cart.get(0).getShop_id());
        assertEquals("", pay().getString("goods"));
    }

    @Test
    public void aPaidChatOrderTellsTheAdviser() throws Exception {
        bindThroughTheApp("13800138013");
        SpUtil sp = pay(); // as the chat order screen keeps them before paying
        // These keys tell the pay answer which conversation to notify and what money, plate and
        // type to attach to the message.
        sp.putVal("toChatUsername", "adviser101");
        sp.putVal("pay_money", "88.00");
        sp.putVal("car_plate", "粤A12345");
        sp.putVal("types", "1");
        sp.commit();
        wechatAnswers(0);
        List<EMMessage> messages = EMChatManager.getInstance().getConversation("adviser101").getAllMessages();
        EMMessage last = messages.get(messages.size() - 1);
        assertEquals("已支付！", ((TextMessageBody) last.getBody()).getMessage());
        assertEquals("88.00", last.getStringAttribute("money", null));
        assertEquals("粤A12345", last.getStringAttribute("car_plate", null));
        assertEquals("-1", last.getStringAttribute("im_type", null));
        assertEquals("", pay().getString("toChatUsername"));
    }

    @Test
    public void aPaidTechnicianOpensTheChatWithHim() throws Exception {
        bindThroughTheApp("13800138014");
        SpUtil sp = pay(); // as the technician pay screen keeps them before paying
        // payim names the technician to chat with, and goPay is passed on as the chat's "state"
        // extra.
        sp.putVal("payim", "tech7");
        sp.putVal("goPay", "0");
        sp.commit();
        wechatAnswers(0);
        assertTrue(app.top() instanceof ChatServiceActivity);
        assertEquals("tech7", app.top().getIntent().getStringExtra("userId"));
        assertEquals("0", app.top().getIntent().getStringExtra("state"));
        assertEquals("", pay().getString("goPay"));
    }

    @Test
    public void aCancelledOrFailedPayKeepsTheCart() throws Exception {
        bindThroughTheApp("13800138015");
        addToCart("G1", "机油", "199.00");
        SpUtil sp = pay();
        sp.putVal("goods", "G1");
        sp.commit();
        // Clears toasts left by adding goods, so that -2 can be shown to produce none.
        ShadowToast.reset();
        wechatAnswers(-2); // the user cancelled in WeChat: no message
        assertNull(ShadowToast.getTextOfLatestToast());
        wechatAnswers(-1);
        assertEquals("支付失败：支付错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().getCount());
        assertEquals("G1", pay().getString("goods"));
    }

    // ---- helpers ----

    /** The goods page as the shop's lists open it, then "加入购物车". */
    private void addToCart(String id, String name, String price) throws Exception {
        ShopBeen been = new ShopBeen();
        been.setShop_id(id);
        been.setName(name);
        been.setShopnames(name);
        been.setNewprice(price);
        been.setUrl("http://img.example/goods/" + id + ".png");
        been.setWeb_url("http://img.example/goods/" + id + ".html");
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsEventCarActivity.class)
                .putExtra("shop_id", id).putExtra("url", been.getWeb_url()).putExtra("title", name)
                .putExtra("image", been.getUrl()).putExtra("been", been));
        app.click("car_shop");
    }

    /** WeChat answers a pay request the way it does: by opening the app's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) throws Exception {
        // Set before sendReq, so the answer that sendReq triggers carries this code.
        WXAPIFactory.nextPayErrCode = errCode;
        // The request fields hold fixed values; none of them is checked by these tests.
        PayReq req = new PayReq();
        req.appId = "wx0000";
        req.partnerId = "1900000109";
        req.prepayId = "wx201410272009395522657a690389285100";
        req.packageValue = "Sign=WXPay";
        req.nonceStr = "n1";
        req.timeStamp = "1412000000";
        req.sign = "s1";
        WXAPIFactory.createWXAPI(app.top(), req.appId).sendReq(req);
        // Settle lets the entry screen handle the answer and finish before the test looks at what
        // is on top.
        app.settle();
        assertFalse("the pay answer screen closes", app.top() instanceof WXPayEntryActivity);
    }

    /**
     * DBManager keeps one instance, which freshCartStore resets between tests.
     */
    private DBManager cart() {
        return DBManager.getDBManager(RuntimeEnvironment.getApplication());
    }

    /**
     * A new SpUtil is made on each call; the tests rely on it reading what an earlier one
     * committed.
     */
    private SpUtil pay() {
        return new SpUtil(RuntimeEnvironment.getApplication());
    }
}
