/*
 * Drives the technician-service screens end to end under Robolectric against an in-process
 * backend, then reads that backend's task records back as JSON to check what the app sent. The
 * @Before method clears both queued payment answers, so any payment a test does not arrange fails.
 * The pay helpers queue the next answer before the click that starts the payment, which is why
 * each one sets it just before send_pay_btn or btn_ok. service walks from the tab to 张师傅's profile
 * and opens a menu entry, and book builds on it to create an on-door task. Several tests keep the
 * object TechApi.lastTask returned and assert on it after later steps, so they rely on it being
 * the record the backend itself updates.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import hk.m4s.healthRecords.channel.carclub.*;
import hk.m4s.healthRecords.chat.ChatHXSDKHelper;
import hk.m4s.healthRecords.main.MyApplication;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;
import standin.TechApi;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** Paid services from a technician's profile: online chat (A9), on-door service (A10), rating (A11), records (A12), complaints (A13). */
public class TechServiceTest extends AppRun {
    /**
     * Shares TechQuestionTest's user, so lastTask and userByPhone look up the same account that
     * openTechTab works with.
     */
    static final String PHONE = TechQuestionTest.PHONE;
    /**
     * The result PayTask hands back on the next call when a payment should succeed; a null result
     * makes the app report 支付失败, as aRefusedOnlinePaymentOpensNoChat shows.
     */
    static final String PAID = "resultStatus={9000};memo={};result={}";

    @Before
    public void billingAnswersUnpaid() {
        // A fresh process's chat helper: the one a former test's application started keeps that application.
        MyApplication.hxSDKHelper = new ChatHXSDKHelper();
        // Both halves of a payment are reset here: the SDK result and the backend's confirmation
        // flag. A test that never calls a pay helper therefore sees an unpaid outcome.
        PayTask.nextResult = null;
        TechApi.providerPaysNext = false;
    }

    /** From the tab to the ranking and the profile of 张师傅 (third by score, a paid technician), then a service of its menu. */
    private void service(int item) throws Exception {
        // Navigation is skipped when the profile is already on top, e.g. after chat_over or a back
        // from the chat, so repeated service calls reopen the menu from the same profile.
        if (!(app.top() instanceof TehnicalInfoActivity)) {
            TechQuestionTest.openTechTab(this);
            app.click("te_layout");
            // Item positions count the list header, so position 3 is data row 2, the row
            // TechnicianTest finds 张师傅 in.
            app.item("list", 3);
        }
        // Checks that the right profile opened before any menu entry is billed.
        assertEquals("张师傅", text("an_usere"));
        app.click("te_business");
        // Entry 0 opens the online chat and entry 1 the on-door booking, as the tests that call
        // this show.
        app.menu(item);
    }

    private void payByAlipay(boolean paid) throws Exception {
        // The SDK answer and the backend flag must agree for the app to show 支付成功; calling with
        // false queues a failure on both sides.
        PayTask.nextResult = paid ? PAID : null;
        TechApi.providerPaysNext = paid;
    }

    /** Books an on-door service with 张师傅 through the form; the waiting screen then shows. */
    private JSONObject book() throws Exception {
        service(1);
        assertTrue(app.top() instanceof GoServiceActivity);
        app.type("address_et", "广州市天河区体育西路1号");
        app.type("question_et", "空调不制冷");
        app.click("send_btn");
        assertTrue(ShadowToast.showedToast("预约成功，请等待技师接单"));
        assertTrue(app.top() instanceof WaiteServiceActivity);
        // The newest task the backend holds for PHONE; right after booking its state is "waiting".
        return TechApi.lastTask(backend, PHONE);
    }

    private void payOnDoor(boolean paid) throws Exception {
        // Opens the pay-type chooser, picks the Alipay entry and confirms it, then queues the
        // answer before send_pay_btn starts the payment.
        app.click("clcik_type");
        app.click("btn_take_zfb");
        app.click("btn_ok");
        payByAlipay(paid);
        app.click("send_pay_btn");
    }

    private void payOnDoorByWeChat() throws Exception {
        app.click("clcik_type");
        app.click("btn_take_wx");
        app.click("btn_ok");
        // An errCode of 0 is the WeChat result the app treats as paid here; the backend flag is
        // set as well so the server side confirms it.
        WXAPIFactory.nextPayErrCode = 0;
        TechApi.providerPaysNext = true;
        app.click("send_pay_btn");
    }

    private static List<String> serviceKeys(ListView list) {
        // Compares pages by task key rather than by row text, which lets the paging test detect
        // repeated or missing entries.
        return ((MyServiceRecordAdapter) ShopRun.inner(list)).list.stream().map(ServiceBean::getAn_id).collect(Collectors.toList());
    }

    @Test
    public void aFreeChatThenAPaidChatWithATechnician() throws Exception {
        service(0);
        assertTrue(app.top() instanceof ChatServiceActivity);
        // Counting first makes the later before + 2 check exact: one message sent by the user and
        // one reply received.
        int before = EMChatManager.getInstance().getConversation("techt1003").getAllMessages().size();
        app.type("chat_input", "空调有异味");
        app.click("chat_send");
        // Simulates the technician's reply arriving through the chat manager, as a pushed message
        // would.
        EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "techt1003");
        reply.addBody(new TextMessageBody("请清洗蒸发箱"));
        EMChatManager.getInstance().receive(RuntimeEnvironment.getApplication(), reply);
        // Lets the posted UI updates run so the chat list already holds the reply when it is read.
        app.settle();
        ListView chat = (ListView) app.view("chat_list");
        // The newest message is at position getCount() - 1, e.g. position 1 when the list holds
        // two messages.
        View last = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat);
        assertEquals("请清洗蒸发箱", ((android.widget.TextView) last.findViewById(R.id.chat_content)).getText().toString());
        assertEquals(before + 2, EMChatManager.getInstance().getConversation("techt1003").getAllMessages().size());
        app.click("chat_over");
        assertTrue(ShadowToast.showedToast("本次在线服务已结束"));
        assertTrue(app.top() instanceof TehnicalInfoActivity);

        // The free chat is used up, so the same menu entry now leads to the pay screen with a 25 元
        // fee.
        service(0);
        assertTrue(ShadowToast.showedToast("您的聊天时间已过，如需聊天请支付"));
        assertTrue(app.top() instanceof GoPayActivity);
        assertEquals("请先支付25元/次的服务费用", text("pay_moneys"));
        app.click("go_pay");
        app.click("btn_take_zfb");
        // Queued after choosing the pay type but before btn_ok, which is the click that starts the
        // payment.
        payByAlipay(true);
        app.click("btn_ok");
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertTrue(app.top() instanceof ChatServiceActivity);
        JSONObject task = TechApi.lastTask(backend, PHONE);
        assertEquals("paid", task.getString("state"));
        app.back();

        // With the chat paid, the entry opens the chat directly; the tip shows the fee and one
        // dialogue so far.
        service(0);
        assertTrue(app.top() instanceof ChatServiceActivity);
        assertEquals("在线服务费：25元/次  本次服务对话数：1", text("chat_tip"));

        while (!(app.top() instanceof hk.m4s.healthRecords.main.MainActivity)) app.back();
        app.click("service_layout");
        app.item("te_list", 1);
        assertTrue(app.top() instanceof ChatServiceActivity);
        assertEquals(View.VISIBLE, app.view("chat_over").getVisibility());
        app.click("chat_over");
        assertEquals("finished", task.getString("state"));
    }

    @Test
    public void aRefusedOnlinePaymentOpensNoChat() throws Exception {
        TechQuestionTest.openTechTab(this);
        // Opens the pay screen directly with the extras the profile would send: technician chat
        // id, name, state "0" and the fee "25".
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoPayActivity.class).putExtra("userId", "techt1003")
                .putExtra("nickname", "张师傅").putExtra("state", "0").putExtra("moneys", "25"));
        app.click("go_pay");
        app.click("btn_take_zfb");
        app.click("btn_ok");
        // No pay helper was called, so the cleared answers make this payment fail and the task
        // stays unpaid.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof GoPayActivity);
        assertFalse(TechApi.lastTask(backend, PHONE).getBoolean("paid"));
    }

    @Test
    public void anOnDoorServiceIsBookedAcceptedPaidServedAndRated() throws Exception {
        JSONObject task = book();
        assertEquals("waiting", task.getString("state"));
        // app.technician plays the technician's side; accepting moves the user to the pay screen
        // with the 150 元 price.
        app.technician("accept", "");
        assertTrue(app.top() instanceof PayMoneyActivity);
        assertEquals("150", text("pay_money"));

        // A failed attempt keeps the pay screen open, and a retry on that same screen succeeds.
        payOnDoor(false);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof PayMoneyActivity);
        payOnDoor(true);
        assertTrue(app.top() instanceof PayFinishActivity);
        assertEquals(View.VISIBLE, app.view("money_exit_btn").getVisibility());

        app.click("send_sure_btn");
        assertTrue(app.top() instanceof ServiceFinishActivity);
        app.click("send_sure_btn");
        assertTrue(app.top() instanceof GoSendEnActivity);
        // Choosing the second rating button stores judge "2", and ticking the checkbox stores
        // recommend "1".
        app.click("yj_rb_2");
        app.click("bindphone_checkbox");
        app.click("btn_ok");
        assertEquals("2", task.getString("judge"));
        assertEquals("1", task.getString("recommend"));
    }

    @Test
    public void theTechnicianAcceptsAndAsksForARatingWhileTheUserIsOnTheMainScreen() throws Exception {
        // Two backs leave the booking screens, so the accept message reaches the user on the main
        // screen as a dialog to confirm.
        JSONObject task = book();
        app.back();
        app.back();
        app.technician("accept", "");
        app.dialog("确定");
        assertTrue(app.top() instanceof PayMoneyActivity);
        payOnDoorByWeChat();
        assertTrue(app.top() instanceof PayFinishActivity);
        assertTrue(task.getBoolean("paid"));
        app.back();

        app.technician("finish", "已更换空调滤芯");
        app.dialog("确定");
        assertTrue(app.top() instanceof GoSendEnActivity);
        // Submitting without choosing a rating stores judge "3".
        app.click("btn_ok");
        assertEquals("3", task.getString("judge"));

        // Opening 张师傅 again from position 3 shows one completed service on the profile.
        app.item("list", 3);
        assertEquals("1", text("service_num"));
    }

    @Test
    public void anAcceptedServicePaidFromTheProfileCanBeRefundedWithAReason() throws Exception {
        JSONObject task = book();
        app.back();
        // Accepts through the backend with no message to the app, so the profile's on-door entry
        // leads straight to the pay screen instead of a new form.
        TechApi.technician(backend, PHONE, task.getString("keyCode"), "accept", null);
        service(1);
        assertTrue(app.top() instanceof PayMoneyActivity);
        payOnDoor(true);
        assertTrue(app.top() instanceof PayFinishActivity);
        app.click("money_exit_btn");
        assertTrue(app.top() instanceof ExitMoneyActivity);
        // A refund without a reason is refused with a toast before anything is sent.
        app.click("send_te_btn");
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        app.type("question_et", "临时有事不需要了");
        app.click("send_te_btn");
        assertTrue(ShadowToast.showedToast("退款申请已提交"));
        assertTrue(app.top() instanceof TehnicalInfoActivity);
        assertEquals("临时有事不需要了", task.getJSONObject("refund").getString("reason"));
    }

    @Test
    public void aServiceIsRatedOnlyOnce() throws Exception {
        JSONObject task = book();
        app.technician("accept", "");
        payOnDoor(true);
        TechApi.technician(backend, PHONE, task.getString("keyCode"), "finish", "已完成");
        // The first rating is submitted with the default choice; the second launch for the same
        // keyCode tries another rating.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoSendEnActivity.class).putExtra("keyCode", task.getString("keyCode")));
        app.click("btn_ok");
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoSendEnActivity.class).putExtra("keyCode", task.getString("keyCode")));
        app.click("yj_rb_3");
        app.click("btn_ok");
        // The repeated submit leaves the rating screen open and keeps the first judge value.
        assertTrue(app.top() instanceof GoSendEnActivity);
        assertEquals("3", task.getString("judge"));
    }

    @Test
    public void aPaidServiceIsListedAndAComplaintAboutItIsFiledAndShown() throws Exception {
        JSONObject task = book();
        app.technician("accept", "");
        payOnDoor(true);
        TechApi.technician(backend, PHONE, task.getString("keyCode"), "finish", "已补充冷媒，空调制冷正常");
        while (!(app.top() instanceof hk.m4s.healthRecords.main.MainActivity)) app.back();

        app.click("service_layout");
        assertTrue(app.top() instanceof ServiceRecordActivity);
        // Switches the records to on-door services, the type of the task booked above.
        app.click("check_gohome");
        ListView list = (ListView) app.view("te_list");
        assertEquals(1, TechnicianTest.rows(list));
        // Adds the header count to reach the first data row, the same offset rows uses.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("张师傅", ((android.widget.TextView) row.findViewById(R.id.service_name)).getText().toString());
        row.findViewById(R.id.looks_btn).performClick();
        // performClick only posts the activity start; settle runs it so top() returns the new
        // screen.
        app.settle();
        assertTrue(app.top() instanceof LookReportActivity);
        assertEquals("已补充冷媒，空调制冷正常", text("report_content"));
        app.back();
        row.findViewById(R.id.tousu_btn).performClick();
        app.settle();
        assertTrue(app.top() instanceof CarClubComplainActivity);
        app.click("complain_btn");
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        app.item("type_list", 1);
        app.type("complain_et", "技师迟到一小时");
        app.click("complain_btn");
        assertTrue(ShadowToast.showedToast("投诉已提交"));
        assertTrue(app.top() instanceof ServiceRecordActivity);
        app.back();

        app.click("tousu_layout");
        assertTrue(app.top() instanceof ComplainRecordActivity);
        app.item("te_list", 1);
        assertTrue(app.top() instanceof ComplainRecordDateilActivity);
        assertEquals("技师迟到一小时", text("service_content"));
    }

    @Test
    public void moreThanTwentyServiceRecordsAndComplaintsAreLoadedPageByPage() throws Exception {
        TechQuestionTest.openTechTab(this);
        JSONObject user = backend.userByPhone(PHONE);
        // The tasks alternate taskType "0" and "1" by i % 2, so each type gets 25, and only even i
        // gets a complaint key, giving 25 complaints.
        for (int i = 0; i < 50; i++) { // 25 paid services of each type, a complaint about each online one
            String key = "TK" + backend.newId(), complaint = i % 2 == 0 ? "CP" + backend.newId() : "";
            Backend.listOf(user, "tech_tasks").put(new JSONObject().put("keyCode", key).put("taskType", String.valueOf(i % 2)).put("tech", "T1003")
                    .put("im_key", "techt1003").put("userName", "张师傅").put("userType", "1").put("phone", "13900000003").put("price", "25")
                    .put("createTime", "2026-12-01 10:00:00").put("paid", true).put("judge", "0").put("state", "paid").put("complaintKey", complaint));
            if (!complaint.isEmpty()) Backend.listOf(user, "tech_complaints").put(new JSONObject().put("keyCode", complaint).put("createTime", "2026-12-02 10:00:00")
                    .put("userName", "张师傅").put("type", "1").put("connect", "技师迟到" + i).put("state", "0").put("complaintTypeName", "服务态度")
                    .put("imgUrl", "").put("taskKey", key).put("complaintInfoList", new org.json.JSONArray()));
        }

        app.click("service_layout");
        ListView list = (ListView) app.view("te_list");
        List<String> firstPage = serviceKeys(list);
        // The first request returns one page of 20 records.
        assertEquals(20, firstPage.size());
        app.click("xlistview_footer_content"); // pull up: the next page
        // One more page adds the remaining 5: 20 + 5 = 25 rows.
        assertEquals(25, TechnicianTest.rows(list));
        // 25 distinct keys shows the second page repeats nothing from the first.
        assertEquals(25, serviceKeys(list).stream().distinct().count());
        app.click("check_gohome");
        app.click("check_online");
        // Switching types and back reloads only page 1, so the list equals the first page again.
        assertEquals(firstPage, serviceKeys(list)); // page 1 again, no on-door page appended
        app.back();

        app.click("tousu_layout");
        list = (ListView) app.view("te_list");
        app.click("xlistview_footer_content");
        assertEquals(25, TechnicianTest.rows(list));
        // Complaints page the same way: 20 on the first page plus 5, all with distinct keys.
        assertEquals(25, ((MyComplainRecordAdapter) ShopRun.inner(list)).list.stream().map(ComplainBean::getComplain_key).distinct().count());
    }
}
