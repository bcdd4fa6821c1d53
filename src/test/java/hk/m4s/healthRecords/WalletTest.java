/*
 * Tests of the wallet screens (cash records, the value card, count cards and tickets), the score
 * screen, the data a dealer's customer finds when binding, and the car-loan setting. user() makes
 * the backend record for this class's phone once and returns it, so a test can seed lists on it
 * before open() binds the phone and taps a personal-centre row. Assertions check the rows by their
 * text through UserCentreTest's helpers and, where the app writes, the backend record. Ticket
 * sharing is finished by a plain HTTP post to the backend, as a friend's browser would send it.
 */
package hk.m4s.healthRecords;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import hk.m4s.healthRecords.channel.carbusiness.ChannelSelectUserFragent;
import hk.m4s.healthRecords.channel.carbusiness.ChatActivity;
import hk.m4s.healthRecords.channel.user.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static hk.m4s.healthRecords.UserCentreTest.rowWith;
import static hk.m4s.healthRecords.UserCentreTest.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallet (cash, value card, count cards, tickets), the score and the car-loan setting (J15-J17). */
public class WalletTest extends AppRun {
    static final String PHONE = "13800138003";

    /** The user as the shops and the score rules left it; the app then binds the same phone. */
    private JSONObject user() throws Exception {
        // The user is bound only when missing, so repeated calls in one test return the same
        // record with its seeded lists.
        if (backend.userByPhone(PHONE) == null) backend.bind(PHONE);
        return backend.userByPhone(PHONE);
    }

    private void open(String row) throws Exception {
        bindThroughTheApp(PHONE);
        UserCentreTest.row(app, row);
    }

    private int count(String listId) {
        // This is the adapter's count, so it includes rows that are not on screen.
        return ((ListView) app.view(listId)).getAdapter().getCount();
    }

    @Test
    public void cashRecordsArePaidOrConsumedInTwoTabs() throws Exception {
        JSONArray pays = standin.Backend.listOf(user(), "pay_records");
        // consume_type "1" puts this record in the consumed tab.
        pays.put(new JSONObject().put("pay_time", "2026-11-02 10:00:00").put("pay_sn", "P1").put("pay_money", "199.00").put("pay_goods", "机油保养套餐").put("consume_type", "1").put("consume_time", "2026-11-05 09:30:00"));
        open("我的钱包");
        assertEquals("我的钱包", text("title"));
        app.click("user_wallet_cash");
        assertTrue(app.top() instanceof UserWalletCashActivity);
        assertEquals(View.GONE, app.view("tips").getVisibility()); // it opens on 已消费, which holds P1
        assertTrue(shows(rowWith(app, "listview2", "P1"), "2026-11-05 09:30:00"));
        // The first tab has no records, so its list is empty and the tips view shows.
        app.click("user_wallet_cash_ok1");
        assertEquals(0, count("listview1"));
        assertEquals(View.VISIBLE, app.view("tips").getVisibility()); // nothing unconsumed
        app.click("user_wallet_cash_ok2");
        assertEquals(View.GONE, app.view("tips").getVisibility());
    }

    @Test
    public void theValueCardShowsBalanceRechargesAndSpending() throws Exception {
        JSONObject card = new JSONObject();
        standin.Backend.listOf(card, "money_record_list").put(new JSONObject().put("time", "2026-10-01 10:00:00").put("money", "500"));
        standin.Backend.listOf(card, "consume_record_list").put(new JSONObject().put("consume_time", "2026-10-08 15:00:00").put("consume_content", "洗车").put("consume_money", "120.5").put("consume_shop", "天河店"));
        user().put("money_card", card);
        open("我的钱包");
        app.click("user_wallet_valuecard");
        assertTrue(app.top() instanceof UserWalletValueCardActivity);
        // The balance is the 500 recharged less the 120.5 spent, shown with two decimals.
        assertEquals("379.50", text("user_wallet_valuecard_money"));
        assertTrue(shows(rowWith(app, "listview1", "2026-10-01 10:00:00"), "500"));
        assertTrue(shows(rowWith(app, "listview2", "洗车"), "天河店"));
    }

    @Test
    public void countCardsAndACardsDetailCountWhatWasUsed() throws Exception {
        JSONObject card = new JSONObject().put("count_card_id", "cc1").put("name", "洗车次卡").put("get_time", "2026-01-01").put("begin_count", "10").put("vaild_time", "2027-06-30");
        standin.Backend.listOf(card, "consume_list").put(new JSONObject().put("consume_time", "2026-02-01 10:00:00").put("consume_count", "3").put("consume_shop", "天河店"));
        standin.Backend.listOf(user(), "count_cards").put(card);
        open("我的钱包");
        app.click("user_wallet_secondcard");
        assertTrue(app.top() instanceof UserWalletCountCardActivity);
        View row = rowWith(app, "listview", "洗车次卡");
        // The row shows the card's expiry year.
        assertTrue(shows(row, "2027"));
        row.performClick();
        app.settle();
        assertTrue(app.top() instanceof UserWalletCountCardDetailActivity);
        assertEquals("10", text("user_wallet_countcard_ninittimes"));
        // Times left are the 10 the card began with less the 3 used.
        assertEquals("7", text("user_wallet_countcard_lefttimes"));
        assertTrue(shows(rowWith(app, "listview", "天河店"), "3"));
    }

    @Test
    public void ticketsOpenTheDetailOfTheirState() throws Exception {
        JSONArray tickets = standin.Backend.listOf(user(), "tickets");
        // Ticket states: "0" shows as unused, "1" opens the consumed detail and "2" opens the
        // given-away detail. A state-"0" ticket past its date shows as expired.
        tickets.put(ticket("t1", "保养券", "2099-12-31", "0"));
        tickets.put(ticket("t2", "洗车券", "2099-11-30", "1").put("consume_record", new JSONObject().put("consume_time", "2026-03-01 10:00:00").put("consume_shop", "越秀店")));
        tickets.put(ticket("t3", "美容券", "2099-10-31", "2").put("present_record", new JSONObject().put("present_time", "2026-04-01 10:00:00").put("getter_tel", "13700137000").put("getter_name", "李四")));
        tickets.put(ticket("t4", "旧券", "2020-01-31", "0"));
        open("我的钱包");
        app.click("user_wallet_ticket");
        assertTrue(shows(rowWith(app, "listview", "保养券"), "未使用"));
        // The row shows only the month and day of the expiry.
        assertTrue(shows(rowWith(app, "listview", "保养券"), "12-31"));
        assertTrue(shows(rowWith(app, "listview", "旧券"), "已过期"));

        UserCentreTest.tap(app, "listview", "洗车券");
        assertTrue(app.top() instanceof UserWalletTicketDetail2Activity);
        assertTrue(shows(rowWith(app, "listview", "越秀店"), "2026-03-01 10:00:00"));
        app.back();
        UserCentreTest.tap(app, "listview", "美容券");
        assertTrue(app.top() instanceof UserWalletTicketDetail3Activity);
        assertTrue(shows(rowWith(app, "listview", "李四"), "13700137000"));
        app.back();
        UserCentreTest.tap(app, "listview", "旧券");
        assertTrue(app.top() instanceof UserWalletTicketDetail1Activity);
        // The expired ticket's detail hides the row holding the give button.
        assertEquals(View.GONE, ((View) app.view("user_wallet_ticket_detail_ok").getParent()).getVisibility());
        app.back();
        UserCentreTest.tap(app, "listview", "保养券");
        assertEquals("保养券", text("user_wallet_ticket_detail_name"));
        assertEquals("凭券到店免费保养一次", text("user_wallet_ticket_detail_explain"));
        // An unused, unexpired ticket shows the give button.
        assertTrue(app.view("user_wallet_ticket_detail_ok").isShown());
    }

    @Test
    public void anUnusedTicketIsGivenAwayThroughTheSharePanel() throws Exception {
        standin.Backend.listOf(user(), "tickets").put(ticket("t1", "保养券", "2099-12-31", "0"));
        open("我的钱包");
        app.click("user_wallet_ticket");
        UserCentreTest.tap(app, "listview", "保养券");
        app.click("user_wallet_ticket_detail_ok");
        // The share panel item is picked by its label; the backend records the share with source
        // "2".
        app.dialog("Wechat");
        JSONObject share = backend.userByPhone(PHONE).getJSONArray("shares").getJSONObject(0);
        assertEquals("2", share.getString("source"));
        assertEquals("Wechat", share.getString("share_type"));

        // The friend opens the shared page (card_share_url?comid=B10003&card_id=t1) and takes the ticket.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + backend.port()
                + "/server/B10003/wallet/receiveTicket").openConnection();
        page.setDoOutput(true);
        // The body is a form field named jsonText carrying URL-encoded JSON, and code "0" in the
        // reply means the ticket was taken.
        page.getOutputStream().write(("jsonText=" + java.net.URLEncoder.encode("{\"card_id\":\"t1\",\"getter_tel\":\"13700137000\",\"getter_name\":\"李四\"}", "UTF-8")).getBytes());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":\"0\""));

        app.back();
        // Back out to the wallet and reopen the tickets, so the list is loaded again after the
        // server change.
        app.back();
        app.click("user_wallet_ticket");
        assertTrue(shows(rowWith(app, "listview", "保养券"), "已转赠"));
        UserCentreTest.tap(app, "listview", "保养券");
        // The given ticket now opens the given-away detail with the getter's phone.
        assertTrue(app.top() instanceof UserWalletTicketDetail3Activity);
        assertTrue(shows(rowWith(app, "listview", "李四"), "13700137000"));
    }

    static JSONObject ticket(String id, String title, String valid, String state) throws Exception {
        // Every ticket gets the same get date and explanation; only id, title, expiry and state
        // vary.
        return new JSONObject().put("ticket_id", id).put("title", title).put("get_time", "2026-01-01").put("vaild_time", valid)
                .put("explain", "凭券到店免费保养一次").put("state", state);
    }

    @Test
    public void theScoreShowsBalanceSpendingGainsAndItsRules() throws Exception {
        JSONArray records = standin.Backend.listOf(user(), "score_records");
        records.put(new JSONObject().put("get_time", "2026-09-01 08:00:00").put("get_reason", "完善资料").put("get_score", "300"));
        records.put(new JSONObject().put("consume_time", "2026-09-05 12:30:00").put("consume_reason", "兑换车载香水").put("consume_score", "120"));
        open("我的积分");
        assertEquals("我的积分", text("title"));
        // The balance is the 300 gained less the 120 spent.
        assertEquals("180", text("user_score_score"));
        // listview1 holds spending and listview2 holds gains.
        assertTrue(shows(rowWith(app, "listview1", "兑换车载香水"), "12:30:00"));
        assertTrue(shows(rowWith(app, "listview2", "完善资料"), "300"));
        app.click("user_score_rule");
        assertTrue(app.top() instanceof UserScoreRuleActivity);
        // The score rules page loads its own page for the company id.
        assertEquals("http://img.example:20008/server/B10003/web/score.html?comid=B10003",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
    }

    @Test
    public void theDealersCustomerFindsHisRecordsOnBindingAndAnotherPhoneNone() throws Exception {
        // This phone already has records on the backend as a dealer's customer, which the app
        // finds on binding.
        bindThroughTheApp("13900139000");
        UserCentreTest.row(app, "我的积分");
        assertEquals("1100", text("user_score_score"));
        assertTrue(shows(rowWith(app, "listview2", "购车赠送"), "1000"));
        app.back();
        UserCentreTest.row(app, "购买商品记录"); // two goods he bought in the shop
        assertEquals(2, count("listview"));
        assertTrue(shows(rowWith(app, "listview", "黄壳机油4升"), "购买数量  2"));
        app.back();
        // Row 1 of the advisers tab's list is his bound service adviser.
        View service = AdviserChatTest.row((AdapterView<?>) tab(ChannelSelectUserFragent.class).getView().findViewById(R.id.listview), 1);
        assertTrue(shows(service, "王建国")); // his service adviser, bound
        service.performClick();
        app.settle();
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("王建国", text("title"));
        // user() looks up PHONE, not the phone bound above, so it creates a fresh record here, and
        // that record carries no tickets.
        assertFalse(user().has("tickets"));
    }

    @Test
    public void theCarLoanSettingIsSavedAndReadBack() throws Exception {
        open("金融设置");
        // With no loan saved, the date field shows the prompt text.
        assertEquals("请选择", text("user_finance_date"));
        app.type("user_finance_money", "2000");
        app.type("user_finance_month", "36");
        app.click("user_finance_date");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 0, 15);
        // Month index 0 is saved as month 1, unpadded, as checked below.
        app.dialog("positive");
        app.click("user_finance_save");
        assertTrue(ShadowToast.showedToast("保存成功"));
        JSONObject f = backend.userByPhone(PHONE).getJSONObject("finance");
        assertEquals("2000", f.getString("loan_money"));
        assertEquals("2027-1-15", f.getString("start_time"));

        f.put("loan_money", "12000"); // changed on the server (another device)
        // Opening the row again reads the setting from the server, so the server's change shows.
        UserCentreTest.row(app, "金融设置");
        assertEquals("12000", text("user_finance_money"));
        assertEquals("2027-1-15", text("user_finance_date"));
        assertEquals("36", text("user_finance_month"));
        // A non-numeric amount is refused, and the server keeps its value.
        app.type("user_finance_money", "2万");
        app.click("user_finance_save");
        assertTrue(ShadowToast.showedToast("保存失败：贷款金额不正确"));
        assertEquals("12000", backend.userByPhone(PHONE).getJSONObject("finance").getString("loan_money"));
    }
}
