/*
 * Drives the app through choosing and binding an adviser, chatting with him and paying his pay
 * requests, and checks the screens, the toasts and what the backend records. Adviser messages are
 * injected with the chat manager's receive call. Pay requests are written straight into the
 * backend user record before the chat opens. Each test first binds a phone through the app, and
 * the phone field selects which user the helpers act on.
 */
package hk.m4s.healthRecords;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import hk.m4s.healthRecords.channel.carbusiness.ChannelCarBusinessFragment;
import hk.m4s.healthRecords.channel.carbusiness.ChannelSelectUserFragent;
import hk.m4s.healthRecords.channel.carbusiness.ChatActivity;
import hk.m4s.healthRecords.channel.carbusiness.ChatOrderActivity;
import hk.m4s.healthRecords.channel.carbusiness.ChatPayDetailActivity;
import hk.m4s.healthRecords.channel.carbusiness.SelectUserActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

import static org.junit.Assert.*;

/** Choosing and binding an adviser, the chat with him (played by the chat stand-in), his pay requests and their details. */
public class AdviserChatTest extends AppRun {

    static final String PHONE = "13800138000";
    /** The user the adviser plays against: a new user, or the customer who holds a value card. */
    String phone = PHONE;

    /**
     * Resolves the id by resource name at run time against the app's package, so the test needs no
     * generated id constants.
     */
    View in(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The row view the list shows at a position (a fresh one when the list has not laid it out). */
    static View row(AdapterView<?> list, int position) {
        // Child indexes count from the first visible row; when no child exists there, the adapter
        // builds a detached row, whose clicks run only listeners set on the row itself.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    /** The adviser (on another phone) asks this user to pay: the request is stored and his chat message arrives. */
    void adviserAsksToPay(String im, String payKey, String money, String type) throws Exception {
        // Stores the pending request with state "0" under pay_requests, creating the array the
        // first time.
        JSONObject user = backend.userByPhone(phone);
        if (!user.has("pay_requests")) user.put("pay_requests", new JSONArray());
        user.getJSONArray("pay_requests").put(new JSONObject().put("pay_key", payKey).put("money", money).put("state", "0").put("info", "小保养"));
        // An incoming text message from the given chat id; its attributes carry the request's key,
        // amount, description and type.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT, im);
        m.addBody(new TextMessageBody("请支付本次保养费用"));
        m.setAttribute("im_type", "1");
        m.setAttribute("pay_key", payKey);
        m.setAttribute("money", money);
        m.setAttribute("info", "小保养");
        m.setAttribute("type", type);
        m.setAttribute("car_plate", "粤B12345");
        m.setAttribute("time", "2026-12-17 09:00");
        EMChatManager.getInstance().receive(RuntimeEnvironment.getApplication(), m);
    }

    /** From the car-business tab to the chat with the bound insurance adviser (刘德文, adviser301). */
    void openChatWithTheBoundAdviser() throws Exception {
        // Binds adviser 301 to group 3 directly in the backend, so row 2 of the list opens his
        // chat without a selection step.
        backend.userByPhone(phone).put("advisers", new JSONObject().put("3", "301"));
        in(tab(ChannelCarBusinessFragment.class).getView(), "chat_iocn").performClick();
        app.settle();
        row((AdapterView<?>) app.view("listview"), 2).performClick();
        app.settle();
        assertTrue(app.top() instanceof ChatActivity);
    }

    /** Taps the text of the chat's last message. */
    void tapLastMessage() throws Exception {
        ListView list = (ListView) app.view("list");
        // Builds a fresh row for the last index, so the tap works even when the list has not laid
        // that row out.
        int last = list.getAdapter().getCount() - 1;
        in(list.getAdapter().getView(last, null, list), "tv_chatcontent").performClick();
        app.settle();
    }

    String lastMessage() {
        ListView list = (ListView) app.view("list");
        View v = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) in(v, "tv_chatcontent")).getText().toString();
    }

    @Test
    public void anAdviserChosenOnTheCarBusinessTabIsBoundAndChattedWith() throws Exception {
        // Cleared first, so messages left by an earlier test cannot become the last message.
        EMChatManager.getInstance().clearConversation("adviser301");
        bindThroughTheApp(PHONE);
        ChannelCarBusinessFragment business = tab(ChannelCarBusinessFragment.class);
        in(business.getView(), "chat_iocn").performClick();
        app.settle();
        assertTrue(app.top() instanceof SelectUserActivity);
        // Submitting with nobody ticked must be refused.
        app.click("submit");
        assertEquals("请选择顾问!", ShadowToast.getTextOfLatestToast());

        AdapterView<?> groups = (AdapterView<?>) app.view("listview");
        // Three adviser groups; index 2 is the insurance group.
        assertEquals(3, groups.getAdapter().getCount());
        View insurance = row(groups, 2);
        assertEquals("保险顾问", ((TextView) in(insurance, "car_cusom")).getText().toString());
        insurance.performClick(); // opens the group's advisers
        GridView advisers = (GridView) in(insurance, "llayoutCustom");
        assertEquals(View.VISIBLE, advisers.getVisibility());
        View adviser = advisers.getAdapter().getView(0, null, advisers);
        assertEquals("刘德文", ((TextView) in(adviser, "select_id")).getText().toString());
        in(adviser, "select_layout").performClick();
        app.click("submit");
        // Exactly one bind call, and the logged request names adviser 301.
        assertTrue(calls("im/bindAdviser") == 1 && backend.log.toString().contains("\"adviser_id\":\"301\""));
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("刘德文", text("title"));

        app.type("et_sendmessage", "你好，我想咨询车险");
        app.click("btn_send");
        assertEquals("你好，我想咨询车险", lastMessage());
        // The adviser's reply arrives while the chat screen is open.
        EMMessage answer = EMMessage.createReceiveMessage(EMMessage.Type.TXT, "adviser301");
        answer.addBody(new TextMessageBody("您好，请问您的车牌号是多少？"));
        EMChatManager.getInstance().receive(RuntimeEnvironment.getApplication(), answer);

        app.back();
        assertTrue(app.top() instanceof SelectUserActivity);
        // Back on the selection list, the group row now shows the bound adviser's name, and
        // tapping it must reopen the same conversation.
        View bound = row((AdapterView<?>) app.view("listview"), 2);
        assertEquals("刘德文", ((TextView) in(bound, "car_cusom_name")).getText().toString());
        bound.performClick();
        app.settle();
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("您好，请问您的车牌号是多少？", lastMessage());
        app.back();
        assertTrue(app.top() instanceof SelectUserActivity); // one chat screen, not two
    }

    @Test
    public void anAdviserTickedAndLeftWithoutSubmitIsNotBoundLater() throws Exception {
        bindThroughTheApp(PHONE);
        View business = tab(ChannelCarBusinessFragment.class).getView();
        in(business, "chat_iocn").performClick();
        app.settle();
        // The tick is made and then left without submit; reopening the screen must show no
        // selection and send no bind.
        View insurance = row((AdapterView<?>) app.view("listview"), 2);
        insurance.performClick();
        GridView advisers = (GridView) in(insurance, "llayoutCustom");
        in(advisers.getAdapter().getView(0, null, advisers), "select_layout").performClick();
        app.back();
        in(business, "chat_iocn").performClick();
        app.settle();
        app.click("submit"); // the list shows nobody ticked
        assertEquals("请选择顾问!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("im/bindAdviser"));
    }

    @Test
    public void theAdviserTabBindsTheChosenAdviser() throws Exception {
        backend.bind(PHONE).getString("token"); // a user who bound the insurance adviser before
        // Group 3 is already bound to adviser 301 before the app starts, so row 2 of the tab goes
        // straight to his chat.
        backend.userByPhone(PHONE).put("advisers", new JSONObject().put("3", "301"));
        bindThroughTheApp(PHONE);
        ChannelSelectUserFragent advisers = tab(ChannelSelectUserFragent.class);
        AdapterView<?> groups = (AdapterView<?>) in(advisers.getView(), "listview");
        row(groups, 2).performClick();
        app.settle();
        assertEquals("刘德文", text("title"));
        // The phone button is shown for a bound adviser.
        assertEquals(View.VISIBLE, app.view("chat_tel").getVisibility());
        app.back();

        // Row 1 is the service group; its second adviser has id 202, as the bind log then shows.
        View service = row(groups, 1);
        service.performClick();
        View pick = in(service, "select_id1"); // the second adviser of 服务顾问
        assertEquals("张美玲", ((TextView) pick).getText().toString());
        pick.performClick();
        in(advisers.getView(), "submit").performClick();
        app.settle();
        assertTrue(backend.log.toString().contains("\"adviser_id\":\"202\""));
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(View.VISIBLE, app.view("chat_tel").getVisibility()); // the adviser's phone came along
    }

    @Test
    public void theAdviserTabStaysUsableWhenTheServerCannotBeReached() throws Exception {
        bindThroughTheApp(PHONE);
        View tab = tab(ChannelSelectUserFragent.class).getView();
        View service = row((AdapterView<?>) in(tab, "listview"), 1);
        service.performClick();
        in(service, "select_id1").performClick();
        // Stopped only after the list has loaded, so the submit is the only call that hits the
        // unreachable server.
        backend.stop();
        in(tab, "submit").performClick();
        app.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the failed bind lets go of the screen

        app.launch(new Intent(app.top(), MainActivity.class)); // its adviser list can't load
        in(tab(ChannelSelectUserFragent.class).getView(), "submit").performClick();
        // With no groups loaded, submit behaves as if nothing were chosen.
        assertEquals("请选择顾问!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPayRequestOfTheAdviserIsPaidFromStoredValueAndItsDetailShowsPaid() throws Exception {
        phone = "13900139000"; // the customer: his value card holds 1032.00
        EMChatManager.getInstance().clearConversation("adviser301");
        bindThroughTheApp(phone);
        // Type "1" is the request type for which the stored-value option is checked as visible;
        // the request is queued before the chat opens, so its message is the last one.
        adviserAsksToPay("adviser301", "PK1", "245.50", "1");
        openChatWithTheBoundAdviser();
        assertTrue(lastMessage().contains("支付金额：¥245.50"));
        tapLastMessage();
        assertTrue(app.top() instanceof ChatOrderActivity);
        assertEquals("小保养", text("home_order_name"));
        assertEquals(View.VISIBLE, app.view("home_order_chuzhi").getVisibility());
        app.click("home_order_chuzhi");
        app.click("home_order_order");
        assertTrue(app.top() instanceof ChatActivity);
        // The backend moves the request's state from 0 to 1.
        assertEquals("1", backend.userByPhone(phone).getJSONArray("pay_requests").getJSONObject(0).getString("state"));
        assertTrue(lastMessage().startsWith("已支付！"));

        tapLastMessage();
        assertTrue(app.top() instanceof ChatPayDetailActivity);
        assertEquals("¥245.50", text("pay_money"));
        assertEquals("的车主已支付", text("pay_dateile"));

        app.back(); // the request's own message again: a paid request is not paid twice
        ListView list = (ListView) app.view("list");
        // The second-to-last row is the original request, because the paid notice was appended
        // after it.
        in(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list), "tv_chatcontent").performClick();
        app.settle();
        app.click("home_order_chuzhi");
        app.click("home_order_order");
        assertEquals("提交失败：该支付已完成", ShadowToast.getTextOfLatestToast());
        // Only one order is recorded despite the second attempt.
        assertEquals(1, backend.userByPhone(phone).getJSONArray("pay_orders").length());

        app.back();
        app.back();
        UserCentreTest.row(app, "我的钱包");
        app.click("user_wallet_valuecard"); // charged once
        // 1032.00 - 245.50 = 786.50, so the card was charged exactly once.
        assertEquals("786.50", text("user_wallet_valuecard_money"));
    }

    @Test
    public void aPayRequestNotPaidStaysUnpaid() throws Exception {
        EMChatManager.getInstance().clearConversation("adviser301");
        bindThroughTheApp(PHONE);
        // Type "0": for this type the stored-value option is checked as hidden.
        adviserAsksToPay("adviser301", "PK2", "120.00", "0");
        openChatWithTheBoundAdviser();
        tapLastMessage();
        assertEquals(View.GONE, app.view("home_order_chuzhi").getVisibility());
        app.click("home_order_order");
        // Ordering with no payment method chosen is refused.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        app.click("home_order_zfb");
        app.click("home_order_order");
        app.settle(600, 5000);
        // A failed payment keeps the user on the order screen and leaves the request at state 0.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ChatOrderActivity);
        assertEquals("0", backend.userByPhone(PHONE).getJSONArray("pay_requests").getJSONObject(0).getString("state"));
    }
}
